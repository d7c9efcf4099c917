package com.melneza.magnezio;

/**
 * A touch seek that runs once the seek bar has been quiet for a while.
 */
final class SeekRunnable implements Runnable {
    final MagnezioActivity activity;
    private final float position;
    /**
     * Only ever set to true, so a fired runnable stays fired.
     */
    private boolean fired;

    SeekRunnable(MagnezioActivity activity, float position) {
        this.activity = activity;
        this.position = position;
    }

    final boolean isFired() {
        return fired;
    }

    @Override
    public final void run() {
        // Set before seeking, so isFired is already true while seekTo runs.
        fired = true;
        activity.seekTo(position);
    }
}
