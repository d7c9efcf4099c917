package com.melneza.magnezio;

/**
 * Seeks playback to timestamp zero.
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
