package com.melneza.magnezio;

/**
 * Restarts the idle wait after a recoverable engine error.
 */
final class IdleResetRunnable implements Runnable {
    final MagnezioEventHandler handler;

    IdleResetRunnable(MagnezioEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Stopping first makes the idle wait start again from its full length.
        handler.activity.stopIdleTimer();
        handler.activity.startIdleTimer();
    }
}
