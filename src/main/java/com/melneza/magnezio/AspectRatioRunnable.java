/*
 * Sets the renderer's aspect from the engine's ratio code and redoes its layout. When the player
 * has no hardware renderer it does nothing.
 */
package com.melneza.magnezio;

import android.graphics.RectF;

/**
 * Applies the stream's aspect ratio code (2 is 4:3, any other 16:9) to the hardware renderer.
 */
final class AspectRatioRunnable implements Runnable {
    final MagnezioEventHandler handler;
    private final int ratio;

    AspectRatioRunnable(MagnezioEventHandler handler, int ratio) {
        this.handler = handler;
        this.ratio = ratio;
    }

    @Override
    public final void run() {
        MediaRenderer renderer = handler.activity.player.mediaRenderer;
        if (renderer != null) {
            renderer.aspectWidth = ratio == 2 ? 4 : 16;
            renderer.aspectHeight = ratio == 2 ? 3 : 9;
            RectF bounds = renderer.normalizedRect;
            // Hands the current bounds back unchanged so the renderer lays itself out again with
            // the new ratio.
            renderer.setNormalizedBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }
}
