/*
 * A sample buffer holding count / 2 shorts, so 4096 gives 2048; length starts at 0.
 */
package com.melneza.magnezio;

final class ShortChunk {
    short[] samples;
    int length;

    ShortChunk(int count) {
        this.samples = new short[count / 2];
        this.length = 0;
    }
}
