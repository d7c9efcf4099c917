/*
 * Base for video frame sources: subclasses fill width, height, serial and aspect in refresh, and
 * callers read them through the final getters.
 */
package com.melneza.magnezio;

public abstract class VideoReader {
    protected int serial;
    protected int width;
    protected int height;

    /**
     * Aspect starts at 16:9 and size at 0 until a subclass sets them.
     */
    protected float aspectW = 16.0f;
    protected float aspectH = 9.0f;

    abstract boolean hasSize();

    abstract boolean refresh();

    public final int getSerial() {
        return this.serial;
    }

    public final float getAspectW() {
        return aspectW;
    }

    public final float getAspectH() {
        return aspectH;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
