/*
 * Host stand-in: there is no GL context under Robolectric, so GLES20 calls do nothing. Beside
 * Robolectric's own answers (ShadowGLES20) this keeps the last viewport set and counts the draws,
 * which is where a frame would show.
 */
package stubs;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowViewportGLES20 extends ShadowGLES20 {
    public static volatile int[] viewport;
    public static volatile int draws;

    public static void reset() {
        viewport = null;
        draws = 0;
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        viewport = new int[] {x, y, width, height};
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws++;
    }
}
