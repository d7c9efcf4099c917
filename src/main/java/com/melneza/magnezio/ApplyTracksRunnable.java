package com.melneza.magnezio;

/**
 * Sends the same track choice with key 0 and then key 1; primaryStream is always true.
 */
final class ApplyTracksRunnable implements Runnable {
    private final int audioTrackIndex;
    private final boolean includeSubtitles;
    private final boolean primaryStream;
    final MelnezaNativePlayer owner;

    ApplyTracksRunnable(final MelnezaNativePlayer owner, int audioTrackIndex, boolean includeSubtitles) {
        this.owner = owner;
        this.audioTrackIndex = audioTrackIndex;
        this.includeSubtitles = includeSubtitles;
        this.primaryStream = true;
    }

    @Override
    public final void run() {
        this.owner.sendKey(0, this.audioTrackIndex, this.includeSubtitles);
        this.owner.sendKey(1, this.audioTrackIndex, this.includeSubtitles);
    }
}
