package com.melneza.magnezio;

/**
 * The network queue overflowed: playback of the source is restarted.
 */
final class NetQueueRunnable implements Runnable {
    final MagnezioEventHandler handler;

    NetQueueRunnable(MagnezioEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Handled as a playback reset, not as a stop like the end-of-stream case.
        handler.activity.onPlaybackReset();
    }
}
