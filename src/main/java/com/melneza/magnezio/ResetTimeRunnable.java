package com.melneza.magnezio;

/**
 * Passes media time zero to the tweet overlay, which it takes as the start of the video.
 */
final class ResetTimeRunnable implements Runnable {
    final MagnezioActivity activity;

    ResetTimeRunnable(MagnezioActivity aActivity) {
        activity = aActivity;
    }

    @Override
	public final void run() {
        MagnezioActivity.notifyVideoPosition(0L);
    }
}
