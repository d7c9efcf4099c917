package com.melneza.magnezio;

import java.util.TimerTask;

/**
 * Fires when no video has started within the idle time: playback is stopped and the user told.
 */
final class IdleTimerTask extends TimerTask {
    final MagnezioActivity activity;

    IdleTimerTask(MagnezioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A TimerTask runs on the timer's thread, but the stop and the dialog must run on the UI
        // thread.
        activity.runOnUiThread(new StopRunnable(activity));
    }
}
