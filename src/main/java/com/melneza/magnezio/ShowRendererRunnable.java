/*
 * Makes the video renderer visible. When created with the start flag, it then marks the playback
 * controller active and starts the renderer, which either builds a decoder or hands the surface to
 * native code.
 */
package com.melneza.magnezio;

import android.view.View;

final class ShowRendererRunnable implements Runnable {
    private final boolean canStart;
    final MelnezaNativePlayer owner;
    
    ShowRendererRunnable(final MelnezaNativePlayer owner, boolean canStart) {
        this.owner = owner;
        this.canStart = canStart;
    }
    
    @Override
    public final void run() {
        this.owner.mediaRenderer.setVisibility(View.VISIBLE);
        if (this.canStart) {
            this.owner.playbackController.setActive(true);
            this.owner.mediaRenderer.start();
        }
    }
}
