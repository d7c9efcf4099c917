/*
 * Stand-in for the native engine's demuxer as the GL video renderer reads it (the engine library
 * is not here): whether and how it was started, and what it knows of the video stream, which a
 * test sets as a stream would: frame size, aspect ratio (16:9 until told) and the serial of the
 * latest frame. It decodes nothing.
 */
package com.melneza.magnezio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.melneza.magnezio.VideoRenderer")
public class ShadowVideoRenderer extends ShadowMgGLYUVShader {
    public static volatile String demuxerPath;
    public static volatile boolean withAudio;
    public static volatile int width, height, serial;
    public static volatile float aspectW, aspectH;

    static {
        reset();
    }

    public static void reset() {
        demuxerPath = null;
        withAudio = false;
        width = height = serial = 0;
        aspectW = 16;
        aspectH = 9;
        locked = false;
        locks = 0;
    }

    @Implementation
    protected void NDKdemuxerStart(String path, boolean audio) {
        demuxerPath = path;
        withAudio = audio;
    }

    @Implementation protected int NDKdemuxerGetSerial() { return serial; }
    @Implementation protected int NDKdemuxerGetWidth() { return width; }
    @Implementation protected int NDKdemuxerGetHeight() { return height; }
    @Implementation protected float NDKdemuxerGetAspectW() { return aspectW; }
    @Implementation protected float NDKdemuxerGetAspectH() { return aspectH; }
}
