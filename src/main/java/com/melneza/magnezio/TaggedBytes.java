package com.melneza.magnezio;

/**
 * A byte payload labelled with a tag and a stream index.
 */
final class TaggedBytes {
    public byte tag;
    public byte streamIndex;
    public byte[] data;

    TaggedBytes(byte tag, byte streamIndex, byte... data) {
        this.tag = tag;
        this.streamIndex = streamIndex;
        this.data = data;
    }
}
