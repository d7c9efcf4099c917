package com.melneza.magnezio;

/**
 * Moves the hardware video to the bounds the engine reports, as fractions of the view.
 */
final class VideoBoundsRunnable implements Runnable {
    final MelnezaNativePlayer owner;
    private final float left, top, width, height;

    VideoBoundsRunnable(MelnezaNativePlayer owner, float left, float top, float width, float height) {
        this.owner = owner;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        // The engine gives width and height, but the renderer takes right and bottom, so they are
        // added to left and top.
        owner.mediaRenderer.setNormalizedBounds(left, top, left + width, top + height);
    }
}
