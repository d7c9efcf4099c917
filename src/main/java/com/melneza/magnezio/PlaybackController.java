package com.melneza.magnezio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows connectivity changes for the activity, and whether the hardware video path is active.
 */
final class PlaybackController extends BroadcastReceiver {
    final MagnezioActivity activity;
    /**
     * Static, so setActive on any instance and setOverlayVisible all write this one flag.
     */
    static boolean active;

    PlaybackController(MagnezioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any broadcast received makes the activity re-read the Wi-Fi state; the intent's contents
        // are never looked at.
        activity.updateWifiState(false);
    }

    /** Without a hardware renderer the hardware video path is off. */
    static void setOverlayVisible(boolean visible) {
        active = visible;
    }

    /** Playback starts or resumes on whichever video path is active; nothing to switch here. */
    static void start() {
    }

    static void resume() {
    }

    final void setActive(boolean isActive) {
        active = isActive;
    }
}
