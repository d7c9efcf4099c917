package com.melneza.magnezio;

/**
 * Rebuilds the layout and player, then resumes at the saved position.
 */
final class ResumePlaybackRunnable implements Runnable {
    final MagnezioActivity activity;

    ResumePlaybackRunnable(MagnezioActivity aActivity) {
        activity = aActivity;
    }

    @Override
	public final void run() {
        activity.endOfStreamReached = false;

        activity.refreshOverlay();
        MagnezioActivity.clearResetPending(activity);

        activity.player.init();

        MelnezaNativePlayer.openPlayer();

        activity.videoView.prepare();

        // A saved position of exactly 1.0 (the end) resumes at 0.0; no saved state also resumes at 0.0.
        if (activity.resumeState != null && activity.resumeState.position == 1.0f) {
            activity.resumeState.position = 0.0f;
        }
        activity.player.play(activity.resumeState != null? activity.resumeState.position : 0.0);

        // Rendering starts here only for an activity started with a URI.
        if (activity.hasLaunchUri()) {
            activity.videoView.startRendering();
        }

        activity.startIdleTimer();
        MagnezioActivity.startStatsTimer(activity);
    }
}
