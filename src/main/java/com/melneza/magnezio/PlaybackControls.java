package com.melneza.magnezio;

/**
 * Playback commands and state that the trickplay controls and the layout ask of the activity.
 */
public interface PlaybackControls {
    void scheduleSeek(float position, boolean isTouchEvent);
    void onSeekStart();
    void resumeAfterSeek(float position);
    void setPlaybackRate(float speed);
    void onPauseRequested();
    void onPlayRequested();
    void onStopRequested();
    void onNextRequested();
    void onPreviousRequested();
    void onRewindRequested();
    void onShowOverlay();
    void onToggleControls();
    boolean isPlayingNow();
    /**
     * The position is a float, the same type scheduleSeek and resumeAfterSeek take.
     */
    float getPosition();
    String getEventTitle();
    String getSourceTitle();
    /**
     * Returns an int step, while setPlaybackRate takes a float speed.
     */
    int getSpeed();
}
