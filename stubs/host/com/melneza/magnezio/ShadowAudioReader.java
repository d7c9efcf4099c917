/*
 * Stand-in for the native engine's decoded audio (the engine library is not here): JNIreadPCM
 * hands on the PCM a test queued, in order; an empty array queued reads as an engine error (-1).
 */
package com.melneza.magnezio;

import java.util.concurrent.ConcurrentLinkedDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.melneza.magnezio.AudioReader")
public class ShadowAudioReader {
    public static final ConcurrentLinkedDeque<short[]> pcm = new ConcurrentLinkedDeque<>();
    public static volatile boolean opened, closed;

    @Resetter
    public static void reset() {
        pcm.clear();
        opened = closed = false;
    }

    @Implementation protected void JNIinitPCM() { opened = true; }
    @Implementation protected void JNItermPCM() { closed = true; }

    @Implementation
    protected int JNIreadPCM(short[] data, int offset, int length) {
        short[] next = pcm.poll();
        if (next == null) {
            return 0;
        }
        if (next.length == 0) {
            return -1;
        }
        int count = Math.min(length, next.length);
        System.arraycopy(next, 0, data, offset, count);
        if (count < next.length) {
            short[] rest = new short[next.length - count];
            System.arraycopy(next, count, rest, 0, rest.length);
            pcm.addFirst(rest);
        }
        return count;
    }
}
