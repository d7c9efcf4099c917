/*
 * Commits the activity's last info again by making it pending and clearing the active slot first.
 */
package com.melneza.magnezio;

final class ResetAfterRelayoutRunnable implements Runnable {
    final MagnezioActivity activity;

    ResetAfterRelayoutRunnable(MagnezioActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public final void run() {
        activity.pendingInfo = activity.lastInfo;
        activity.activeInfo = null;
        activity.commitPendingInfo();
    }
}
