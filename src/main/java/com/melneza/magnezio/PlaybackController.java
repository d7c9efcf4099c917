package com.melneza.magnezio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows connectivity changes for the activity, and whether the hardware video path is active.
 */
final class PlaybackController extends BroadcastReceiver {
    final MagnezioActivity activity;
    static boolean overlayVisible;
    static boolean active;

    PlaybackController(MagnezioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.updateWifiState(false);
    }

    static void setOverlayVisible(boolean visible) {
        overlayVisible = visible;
    }

    static void start() {
        overlayVisible = active;
    }

    static void resume() {
        overlayVisible = active;
    }

    final void setActive(boolean isActive) {
        active = isActive;
        overlayVisible = isActive;
    }
}
