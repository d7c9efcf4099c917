/*
 * Stand-in for the native engine's YUV frame lock (the engine library is not here): the renderer
 * holds it while it sizes and draws a frame. It keeps whether it is held and how often it was taken.
 */
package com.melneza.magnezio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.melneza.magnezio.MgGLYUVShader")
public class ShadowMgGLYUVShader {
    public static volatile boolean locked;
    public static volatile int locks;

    @Implementation
    protected void NDKlockYUV(boolean lock) {
        if (lock) {
            locks++;
        }
        locked = lock;
    }
}
