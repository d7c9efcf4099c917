package com.melneza.magnezio;

/**
 * Acts on a click on the play/pause button over the video: the activity toggles between
 * playing and paused.
 */
public interface ActionListener {
    /**
     * Takes no argument; the activity decides from its own state whether to play or pause.
     */
    void activate();
}
