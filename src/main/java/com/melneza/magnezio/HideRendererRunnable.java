/*
 * Makes the video renderer invisible. When created with the stop flag, it first stops the
 * renderer's decoder and marks the playback controller inactive; otherwise decoding is left
 * running.
 */
package com.melneza.magnezio;

import android.view.View;

final class HideRendererRunnable implements Runnable {
    private final boolean canStop;
    final MelnezaNativePlayer owner;

    HideRendererRunnable(final MelnezaNativePlayer owner, boolean couldStop) {
        this.owner = owner;
        this.canStop = couldStop;
    }

    @Override
    public final void run() {
        if (this.canStop) {
            this.owner.mediaRenderer.stop();
            this.owner.playbackController.setActive(false);
        }
        this.owner.mediaRenderer.setVisibility(View.INVISIBLE);
    }
}
