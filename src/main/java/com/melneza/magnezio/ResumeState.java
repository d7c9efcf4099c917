/*
 * Built from the activity when its state is saved, then written by writeTo under fixed keys, which
 * a restore must read back by the same names.
 */
package com.melneza.magnezio;

import android.os.Bundle;

/**
 * The playback state kept across a recreate: source, player state code (0 stopped, 3 paused,
 * 4 fast forward, 5 rewind), fast-forward step and position.
 */
final class ResumeState {
    int channel;
    String url;
    int playerState;
    int ffScale;
    float position;

    ResumeState(MagnezioActivity activity) {
        channel = activity.currentSource.channel;
        url = activity.requestedSource.url;
        switch (activity.getPlayerState()) {
        case Stopped: playerState = 0; break;
        case Paused: playerState = 3; break;
        // A fast-forward at negative native speed is saved as rewind (5). Any state not listed,
        // such as playing, is saved as 1.
        case FastForwarding: playerState = activity.player.NDKgetSpeed() < 0 ? 5 : 4; break;
        case Rewinding: playerState = 5; break;
        default: playerState = 1; break;
        }
        // Without the overlay, the step defaults to 1.
        ffScale = activity.overlay != null ? activity.overlay.getSpeed() : 1;
        position = activity.getPositionValue();
    }

    void writeTo(Bundle bundle) {
        bundle.putInt("LastChannel", channel);
        bundle.putString("LastURL", url);
        bundle.putInt("PlayerState", playerState);
        bundle.putInt("ffScale", ffScale);
        bundle.putFloat("position", position);
    }
}
