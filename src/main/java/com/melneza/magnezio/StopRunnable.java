package com.melneza.magnezio;

/**
 * Stops playback once the stream has ended and asks the user to confirm.
 */
final class StopRunnable implements Runnable {
    final MagnezioActivity activity;

    /**
     * Lets the event handler and the idle timer share one stop step.
     */
    StopRunnable(MagnezioEventHandler handler) {
        this(handler.activity);
    }

    StopRunnable(MagnezioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Playback is stopped before the dialog is shown.
        activity.stopPlayback();
        MagnezioActivity.showStopPlayingDialog(activity);
    }
}
