/*
 * Playback modes, checked by the overlay button; Playing is set when video starts streaming.
 */
package com.melneza.magnezio;

public enum PlaybackState {
    Started, Playing, Stopped, Paused, FastForwarding, Rewinding
}
