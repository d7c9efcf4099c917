package com.melneza.magnezio;

/**
 * A byte payload labelled with the row and cell of the ARIB character code it stands for.
 */
final class TaggedBytes {
    public byte row;
    public byte cell;
    public byte[] data;

    TaggedBytes(byte row, byte cell, byte... data) {
        this.row = row;
        this.cell = cell;
        this.data = data;
    }
}
