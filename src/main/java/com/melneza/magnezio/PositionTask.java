package com.melneza.magnezio;

import java.util.TimerTask;

/**
 * Refreshes the trickplay controls (progress, play state, titles) on the UI thread.
 */
final class PositionTask extends TimerTask {
    final MagnezioActivity activity;

    PositionTask(MagnezioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A new runnable per tick, so the timer thread never touches views itself.
        activity.runOnUiThread(new ActivityRefreshRunnable(activity));
    }
}
