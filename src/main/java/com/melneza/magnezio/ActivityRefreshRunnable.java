/*
 * Wraps the activity's refreshOverlay call in a Runnable so it can be posted or scheduled.
 */
package com.melneza.magnezio;

final class ActivityRefreshRunnable implements Runnable {
    final MagnezioActivity activity;

    ActivityRefreshRunnable(MagnezioActivity aActivity) {
        activity = aActivity;
    }

    @Override
	public final void run() {
        activity.refreshOverlay();
    }
}
