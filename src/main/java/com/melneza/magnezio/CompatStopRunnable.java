package com.melneza.magnezio;

/**
 * Compat mode: stops playback once the stream has ended, as the stop button does.
 */
final class CompatStopRunnable implements Runnable {
    final MagnezioEventHandler handler;

    CompatStopRunnable(MagnezioEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Goes through the stop button's own handler, so both stops behave alike.
        handler.activity.onStopRequested();
    }
}
