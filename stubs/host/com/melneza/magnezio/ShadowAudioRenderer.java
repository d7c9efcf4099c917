/*
 * Stand-in for the native engine's audio log (the engine library is not here): NDKAudioLog goes to
 * the Android log under the engine's tag.
 */
package com.melneza.magnezio;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioRenderer.class)
public class ShadowAudioRenderer {
    @Implementation
    protected static void NDKAudioLog(String text) {
        Log.d("mgone_boot", text);
    }
}
