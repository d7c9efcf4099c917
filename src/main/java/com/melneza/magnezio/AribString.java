/*
 * Converts byte strings in an EUC-JP-based encoding to Java strings. A static table overrides some
 * two-byte codes in a few rows with fixed UTF-8 byte sequences. aribToUtf runs replace twice over
 * the same range. The first pass only counts output bytes; if any table entry matched, a second
 * pass writes into a buffer of exactly that size, and otherwise the whole range is decoded as
 * EUC-JP in one call. Codes outside the table go through putEucChar and eucToUtf, and a trailing
 * marker is stripped from the result. toAscii separately reduces text to the ASCII counterparts of
 * the characters it recognises.
 */
package com.melneza.magnezio;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Every member is static, so all conversions share the one table built when the class loads;
 * nothing here changes after class initialization ends.
 */
public final class AribString {
    /**
     * Read by the table block below to decide whether to dump the table, and passed by the public
     * aribToUtf as its debug flag. It is private and not assigned anywhere in this class, so both
     * uses stay off unless this initializer is edited.
     */
    private static boolean verbose = false;
    /**
     * Must be declared before both static blocks below, because Java runs static initializers in
     * text order. The next block reads it to shrink tableSize, and the table block reads it to
     * decide whether the entry for row 0x5d, cell 0x59 is written and at which slot the entries
     * after it start.
     */
    private static boolean trimTable = true;

    // two-byte codes of a few common symbols
    static byte[] spaceBytes = new byte[] {(byte) 0xa1, (byte) 0xa1};
    static byte[] bulletBytes= new byte[] {(byte) 0xa2, (byte) 0xa2};
    static byte[] markBytes  = new byte[] {(byte) 0xa2, (byte) 0xa3};

    /**
     * Number of populated entries, not a capacity: replace scans indices 0 to tableSize - 1 and
     * reads members of each slot, so this must equal the number of entries the table block writes.
     * With trimTable true it ends at 552.
     */
    static int tableSize = 553; // 0 -> 552

    static { // trimming leaves out one table entry
        // Runs before entries is allocated below, so the array is created at the reduced length;
        // placed after that field, this block would leave the array one slot longer than the
        // entries written.
        if (trimTable) {
            // One less slot matches the one entry the table block skips when trimTable is true.
            tableSize--;
        }
    }

    /**
     * Lookup table searched linearly by replace in index order. Each element is built from a row
     * byte, a cell byte and then the output bytes, and replace reads back its row, cell and data
     * members. Index order decides which entry wins when a row and cell pair appears twice.
     */
    static TaggedBytes[] entries = new TaggedBytes[tableSize];

    static {
        // 1st and 2nd arg are the ARIB code, 3 and after are UTF-8 code
        entries[0] = new TaggedBytes((byte) 0x01, (byte) 0x21, (byte) 0xef, (byte) 0xbd, (byte) 0x9e);
        // Row 13 comes from lead byte 0xad. Its entries run contiguously over cells 1 to 20, each
        // a three-byte payload; a cell outside this run, such as 21, finds no entry and is decoded
        // as EUC-JP instead.
        entries[1] = new TaggedBytes((byte) 0x0d, (byte) 0x01, (byte) 0xe2, (byte) 0x91, (byte) 0xa0);
        entries[2] = new TaggedBytes((byte) 0x0d, (byte) 0x02, (byte) 0xe2, (byte) 0x91, (byte) 0xa1);
        entries[3] = new TaggedBytes((byte) 0x0d, (byte) 0x03, (byte) 0xe2, (byte) 0x91, (byte) 0xa2);
        entries[4] = new TaggedBytes((byte) 0x0d, (byte) 0x04, (byte) 0xe2, (byte) 0x91, (byte) 0xa3);
        entries[5] = new TaggedBytes((byte) 0x0d, (byte) 0x05, (byte) 0xe2, (byte) 0x91, (byte) 0xa4);
        entries[6] = new TaggedBytes((byte) 0x0d, (byte) 0x06, (byte) 0xe2, (byte) 0x91, (byte) 0xa5);
        entries[7] = new TaggedBytes((byte) 0x0d, (byte) 0x07, (byte) 0xe2, (byte) 0x91, (byte) 0xa6);
        entries[8] = new TaggedBytes((byte) 0x0d, (byte) 0x08, (byte) 0xe2, (byte) 0x91, (byte) 0xa7);
        entries[9] = new TaggedBytes((byte) 0x0d, (byte) 0x09, (byte) 0xe2, (byte) 0x91, (byte) 0xa8);
        entries[10] = new TaggedBytes((byte) 0x0d, (byte) 0x0a, (byte) 0xe2, (byte) 0x91, (byte) 0xa9);
        entries[11] = new TaggedBytes((byte) 0x0d, (byte) 0x0b, (byte) 0xe2, (byte) 0x91, (byte) 0xaa);
        entries[12] = new TaggedBytes((byte) 0x0d, (byte) 0x0c, (byte) 0xe2, (byte) 0x91, (byte) 0xab);
        entries[13] = new TaggedBytes((byte) 0x0d, (byte) 0x0d, (byte) 0xe2, (byte) 0x91, (byte) 0xac);
        entries[14] = new TaggedBytes((byte) 0x0d, (byte) 0x0e, (byte) 0xe2, (byte) 0x91, (byte) 0xad);
        entries[15] = new TaggedBytes((byte) 0x0d, (byte) 0x0f, (byte) 0xe2, (byte) 0x91, (byte) 0xae);
        entries[16] = new TaggedBytes((byte) 0x0d, (byte) 0x10, (byte) 0xe2, (byte) 0x91, (byte) 0xaf);
        entries[17] = new TaggedBytes((byte) 0x0d, (byte) 0x11, (byte) 0xe2, (byte) 0x91, (byte) 0xb0);
        entries[18] = new TaggedBytes((byte) 0x0d, (byte) 0x12, (byte) 0xe2, (byte) 0x91, (byte) 0xb1);
        entries[19] = new TaggedBytes((byte) 0x0d, (byte) 0x13, (byte) 0xe2, (byte) 0x91, (byte) 0xb2);
        entries[20] = new TaggedBytes((byte) 0x0d, (byte) 0x14, (byte) 0xe2, (byte) 0x91, (byte) 0xb3);
        // Row 0x55 = 85 starts here, reached from lead byte 0xf5: 0xf5 & 0x7f = 0x75 = 117, and
        // 117 - 32 = 85. Its cells run from 1 to 0x5e without gaps.
        entries[21] = new TaggedBytes((byte) 0x55, (byte) 0x01, (byte) 0xe3, (byte) 0x90, (byte) 0x82);
        // Payload lengths vary within a row: a lead byte of 0xf0 opens a four-byte UTF-8 sequence,
        // so this entry carries four bytes where its neighbours carry three. replace adds
        // payload.length to the output size, so mixed lengths need no special handling.
        entries[22] = new TaggedBytes((byte) 0x55, (byte) 0x02, (byte) 0xf0, (byte) 0xa0, (byte) 0x85, (byte) 0x98);
        entries[23] = new TaggedBytes((byte) 0x55, (byte) 0x03, (byte) 0xe4, (byte) 0xbb, (byte) 0xbd);
        entries[24] = new TaggedBytes((byte) 0x55, (byte) 0x04, (byte) 0xe4, (byte) 0xbb, (byte) 0xbf);
        entries[25] = new TaggedBytes((byte) 0x55, (byte) 0x05, (byte) 0xe4, (byte) 0xbe, (byte) 0x9a);
        entries[26] = new TaggedBytes((byte) 0x55, (byte) 0x06, (byte) 0xe4, (byte) 0xbf, (byte) 0x89);
        entries[27] = new TaggedBytes((byte) 0x55, (byte) 0x07, (byte) 0xe5, (byte) 0x82, (byte) 0x9c);
        entries[28] = new TaggedBytes((byte) 0x55, (byte) 0x08, (byte) 0xe5, (byte) 0x84, (byte) 0x9e);
        entries[29] = new TaggedBytes((byte) 0x55, (byte) 0x09, (byte) 0xe5, (byte) 0x86, (byte) 0xbc);
        entries[30] = new TaggedBytes((byte) 0x55, (byte) 0x0a, (byte) 0xe3, (byte) 0x94, (byte) 0x9f);
        entries[31] = new TaggedBytes((byte) 0x55, (byte) 0x0b, (byte) 0xe5, (byte) 0x8c, (byte) 0x87);
        entries[32] = new TaggedBytes((byte) 0x55, (byte) 0x0c, (byte) 0xe5, (byte) 0x8d, (byte) 0xa1);
        entries[33] = new TaggedBytes((byte) 0x55, (byte) 0x0d, (byte) 0xe5, (byte) 0x8d, (byte) 0xac);
        entries[34] = new TaggedBytes((byte) 0x55, (byte) 0x0e, (byte) 0xe8, (byte) 0xa9, (byte) 0xb9);
        entries[35] = new TaggedBytes((byte) 0x55, (byte) 0x0f, (byte) 0xf0, (byte) 0xa0, (byte) 0xae, (byte) 0xb7);
        entries[36] = new TaggedBytes((byte) 0x55, (byte) 0x10, (byte) 0xe5, (byte) 0x91, (byte) 0x8d);
        entries[37] = new TaggedBytes((byte) 0x55, (byte) 0x11, (byte) 0xe5, (byte) 0x92, (byte) 0x96);
        entries[38] = new TaggedBytes((byte) 0x55, (byte) 0x12, (byte) 0xe5, (byte) 0x92, (byte) 0x9c);
        entries[39] = new TaggedBytes((byte) 0x55, (byte) 0x13, (byte) 0xe5, (byte) 0x92, (byte) 0xa9);
        entries[40] = new TaggedBytes((byte) 0x55, (byte) 0x14, (byte) 0xe5, (byte) 0x94, (byte) 0x8e);
        entries[41] = new TaggedBytes((byte) 0x55, (byte) 0x15, (byte) 0xe5, (byte) 0x95, (byte) 0x8a);
        entries[42] = new TaggedBytes((byte) 0x55, (byte) 0x16, (byte) 0xe5, (byte) 0x99, (byte) 0xb2);
        entries[43] = new TaggedBytes((byte) 0x55, (byte) 0x17, (byte) 0xe5, (byte) 0x9b, (byte) 0xa4);
        entries[44] = new TaggedBytes((byte) 0x55, (byte) 0x18, (byte) 0xe5, (byte) 0x9c, (byte) 0xb3);
        entries[45] = new TaggedBytes((byte) 0x55, (byte) 0x19, (byte) 0xe5, (byte) 0x9c, (byte) 0xb4);
        entries[46] = new TaggedBytes((byte) 0x55, (byte) 0x1a, (byte) 0xe5, (byte) 0xa1, (byte) 0x9a);
        entries[47] = new TaggedBytes((byte) 0x55, (byte) 0x1b, (byte) 0xe5, (byte) 0xa2, (byte) 0x80);
        entries[48] = new TaggedBytes((byte) 0x55, (byte) 0x1c, (byte) 0xe5, (byte) 0xa7, (byte) 0xa4);
        entries[49] = new TaggedBytes((byte) 0x55, (byte) 0x1d, (byte) 0xe5, (byte) 0xa8, (byte) 0xa3);
        entries[50] = new TaggedBytes((byte) 0x55, (byte) 0x1e, (byte) 0xe5, (byte) 0xa9, (byte) 0x95);
        entries[51] = new TaggedBytes((byte) 0x55, (byte) 0x1f, (byte) 0xe5, (byte) 0xaf, (byte) 0xac);
        entries[52] = new TaggedBytes((byte) 0x55, (byte) 0x20, (byte) 0xef, (byte) 0xa8, (byte) 0x91);
        entries[53] = new TaggedBytes((byte) 0x55, (byte) 0x21, (byte) 0xe3, (byte) 0x9f, (byte) 0xa2);
        entries[54] = new TaggedBytes((byte) 0x55, (byte) 0x22, (byte) 0xe5, (byte) 0xba, (byte) 0xac);
        entries[55] = new TaggedBytes((byte) 0x55, (byte) 0x23, (byte) 0xe5, (byte) 0xbc, (byte) 0xb4);
        entries[56] = new TaggedBytes((byte) 0x55, (byte) 0x24, (byte) 0xe5, (byte) 0xbd, (byte) 0x85);
        entries[57] = new TaggedBytes((byte) 0x55, (byte) 0x25, (byte) 0xe5, (byte) 0xbe, (byte) 0xb7);
        entries[58] = new TaggedBytes((byte) 0x55, (byte) 0x26, (byte) 0xe6, (byte) 0x80, (byte) 0x97);
        entries[59] = new TaggedBytes((byte) 0x55, (byte) 0x27, (byte) 0xef, (byte) 0xa9, (byte) 0xab);
        entries[60] = new TaggedBytes((byte) 0x55, (byte) 0x28, (byte) 0xe6, (byte) 0x84, (byte) 0xb0);
        entries[61] = new TaggedBytes((byte) 0x55, (byte) 0x29, (byte) 0xe6, (byte) 0x98, (byte) 0xa4);
        entries[62] = new TaggedBytes((byte) 0x55, (byte) 0x2a, (byte) 0xe6, (byte) 0x9b, (byte) 0x88);
        entries[63] = new TaggedBytes((byte) 0x55, (byte) 0x2b, (byte) 0xe6, (byte) 0x9b, (byte) 0x99);
        entries[64] = new TaggedBytes((byte) 0x55, (byte) 0x2c, (byte) 0xe6, (byte) 0x9b, (byte) 0xba);
        entries[65] = new TaggedBytes((byte) 0x55, (byte) 0x2d, (byte) 0xe6, (byte) 0x9b, (byte) 0xbb);
        entries[66] = new TaggedBytes((byte) 0x55, (byte) 0x2e, (byte) 0xe6, (byte) 0xa1, (byte) 0x92);
        entries[67] = new TaggedBytes((byte) 0x55, (byte) 0x2f, (byte) 0xe9, (byte) 0xbf, (byte) 0x84);
        entries[68] = new TaggedBytes((byte) 0x55, (byte) 0x30, (byte) 0xe6, (byte) 0xa4, (byte) 0x91);
        entries[69] = new TaggedBytes((byte) 0x55, (byte) 0x31, (byte) 0xe6, (byte) 0xa4, (byte) 0xbb);
        entries[70] = new TaggedBytes((byte) 0x55, (byte) 0x32, (byte) 0xe6, (byte) 0xa9, (byte) 0x85);
        entries[71] = new TaggedBytes((byte) 0x55, (byte) 0x33, (byte) 0xe6, (byte) 0xaa, (byte) 0x91);
        entries[72] = new TaggedBytes((byte) 0x55, (byte) 0x34, (byte) 0xe6, (byte) 0xab, (byte) 0x9b);
        entries[73] = new TaggedBytes((byte) 0x55, (byte) 0x35, (byte) 0xf0, (byte) 0xa3, (byte) 0x8f, (byte) 0x8c);
        entries[74] = new TaggedBytes((byte) 0x55, (byte) 0x36, (byte) 0xf0, (byte) 0xa3, (byte) 0x8f, (byte) 0xbe);
        entries[75] = new TaggedBytes((byte) 0x55, (byte) 0x37, (byte) 0xf0, (byte) 0xa3, (byte) 0x97, (byte) 0x84);
        entries[76] = new TaggedBytes((byte) 0x55, (byte) 0x38, (byte) 0xe6, (byte) 0xaf, (byte) 0xb1);
        entries[77] = new TaggedBytes((byte) 0x55, (byte) 0x39, (byte) 0xe6, (byte) 0xb3, (byte) 0xa0);
        entries[78] = new TaggedBytes((byte) 0x55, (byte) 0x3a, (byte) 0xe6, (byte) 0xb4, (byte) 0xae);
        entries[79] = new TaggedBytes((byte) 0x55, (byte) 0x3b, (byte) 0xe6, (byte) 0xb5, (byte) 0xb7);
        entries[80] = new TaggedBytes((byte) 0x55, (byte) 0x3c, (byte) 0xe6, (byte) 0xb6, (byte) 0xbf);
        entries[81] = new TaggedBytes((byte) 0x55, (byte) 0x3d, (byte) 0xe6, (byte) 0xb7, (byte) 0x8a);
        entries[82] = new TaggedBytes((byte) 0x55, (byte) 0x3e, (byte) 0xe6, (byte) 0xb7, (byte) 0xb8);
        entries[83] = new TaggedBytes((byte) 0x55, (byte) 0x3f, (byte) 0xe6, (byte) 0xb8, (byte) 0x9a);
        entries[84] = new TaggedBytes((byte) 0x55, (byte) 0x40, (byte) 0xe6, (byte) 0xbd, (byte) 0x9e);
        entries[85] = new TaggedBytes((byte) 0x55, (byte) 0x41, (byte) 0xe6, (byte) 0xbf, (byte) 0xb9);
        entries[86] = new TaggedBytes((byte) 0x55, (byte) 0x42, (byte) 0xe7, (byte) 0x81, (byte) 0xa4);
        entries[87] = new TaggedBytes((byte) 0x55, (byte) 0x43, (byte) 0xef, (byte) 0xa9, (byte) 0xac);
        entries[88] = new TaggedBytes((byte) 0x55, (byte) 0x44, (byte) 0xf0, (byte) 0xa4, (byte) 0x8b, (byte) 0xae);
        entries[89] = new TaggedBytes((byte) 0x55, (byte) 0x45, (byte) 0xe7, (byte) 0x85, (byte) 0x87);
        entries[90] = new TaggedBytes((byte) 0x55, (byte) 0x46, (byte) 0xe7, (byte) 0x87, (byte) 0x81);
        entries[91] = new TaggedBytes((byte) 0x55, (byte) 0x47, (byte) 0xe7, (byte) 0x88, (byte) 0x80);
        entries[92] = new TaggedBytes((byte) 0x55, (byte) 0x48, (byte) 0xe7, (byte) 0x8e, (byte) 0x9f);
        entries[93] = new TaggedBytes((byte) 0x55, (byte) 0x49, (byte) 0xe7, (byte) 0x8e, (byte) 0xa8);
        entries[94] = new TaggedBytes((byte) 0x55, (byte) 0x4a, (byte) 0xe7, (byte) 0x8f, (byte) 0x89);
        entries[95] = new TaggedBytes((byte) 0x55, (byte) 0x4b, (byte) 0xe7, (byte) 0x8f, (byte) 0x96);
        entries[96] = new TaggedBytes((byte) 0x55, (byte) 0x4c, (byte) 0xe7, (byte) 0x90, (byte) 0x9b);
        entries[97] = new TaggedBytes((byte) 0x55, (byte) 0x4d, (byte) 0xe7, (byte) 0x90, (byte) 0xa1);
        entries[98] = new TaggedBytes((byte) 0x55, (byte) 0x4e, (byte) 0xe7, (byte) 0x90, (byte) 0xa2);
        entries[99] = new TaggedBytes((byte) 0x55, (byte) 0x4f, (byte) 0xe7, (byte) 0x90, (byte) 0xa6);
        entries[100] = new TaggedBytes((byte) 0x55, (byte) 0x50, (byte) 0xe7, (byte) 0x90, (byte) 0xaa);
        entries[101] = new TaggedBytes((byte) 0x55, (byte) 0x51, (byte) 0xe7, (byte) 0x90, (byte) 0xac);
        entries[102] = new TaggedBytes((byte) 0x55, (byte) 0x52, (byte) 0xe7, (byte) 0x90, (byte) 0xb9);
        entries[103] = new TaggedBytes((byte) 0x55, (byte) 0x53, (byte) 0xe7, (byte) 0x91, (byte) 0x8b);
        entries[104] = new TaggedBytes((byte) 0x55, (byte) 0x54, (byte) 0xe3, (byte) 0xbb, (byte) 0x9a);
        entries[105] = new TaggedBytes((byte) 0x55, (byte) 0x55, (byte) 0xe7, (byte) 0x95, (byte) 0xb5);
        entries[106] = new TaggedBytes((byte) 0x55, (byte) 0x56, (byte) 0xe7, (byte) 0x96, (byte) 0x81);
        entries[107] = new TaggedBytes((byte) 0x55, (byte) 0x57, (byte) 0xe7, (byte) 0x9d, (byte) 0xb2);
        entries[108] = new TaggedBytes((byte) 0x55, (byte) 0x58, (byte) 0xe4, (byte) 0x82, (byte) 0x93);
        entries[109] = new TaggedBytes((byte) 0x55, (byte) 0x59, (byte) 0xe7, (byte) 0xa3, (byte) 0x88);
        entries[110] = new TaggedBytes((byte) 0x55, (byte) 0x5a, (byte) 0xe7, (byte) 0xa3, (byte) 0xa0);
        entries[111] = new TaggedBytes((byte) 0x55, (byte) 0x5b, (byte) 0xe7, (byte) 0xa5, (byte) 0x87);
        entries[112] = new TaggedBytes((byte) 0x55, (byte) 0x5c, (byte) 0xe7, (byte) 0xa6, (byte) 0xae);
        entries[113] = new TaggedBytes((byte) 0x55, (byte) 0x5d, (byte) 0xe9, (byte) 0xbf, (byte) 0x86);
        entries[114] = new TaggedBytes((byte) 0x55, (byte) 0x5e, (byte) 0xe4, (byte) 0x84, (byte) 0x83);
        // Row 0x56 = 86, reached from lead byte 0xf6, covers cells 1 to 0x2b only; higher cells in
        // this row have no entry and go through EUC-JP decoding.
        entries[115] = new TaggedBytes((byte) 0x56, (byte) 0x01, (byte) 0xe9, (byte) 0xbf, (byte) 0x85);
        entries[116] = new TaggedBytes((byte) 0x56, (byte) 0x02, (byte) 0xe7, (byte) 0xa7, (byte) 0x9a);
        entries[117] = new TaggedBytes((byte) 0x56, (byte) 0x03, (byte) 0xe7, (byte) 0xa8, (byte) 0x9e);
        entries[118] = new TaggedBytes((byte) 0x56, (byte) 0x04, (byte) 0xe7, (byte) 0xad, (byte) 0xbf);
        entries[119] = new TaggedBytes((byte) 0x56, (byte) 0x05, (byte) 0xe7, (byte) 0xb0, (byte) 0xb1);
        entries[120] = new TaggedBytes((byte) 0x56, (byte) 0x06, (byte) 0xe4, (byte) 0x89, (byte) 0xa4);
        entries[121] = new TaggedBytes((byte) 0x56, (byte) 0x07, (byte) 0xe7, (byte) 0xb6, (byte) 0x8b);
        entries[122] = new TaggedBytes((byte) 0x56, (byte) 0x08, (byte) 0xe7, (byte) 0xbe, (byte) 0xa1);
        entries[123] = new TaggedBytes((byte) 0x56, (byte) 0x09, (byte) 0xe8, (byte) 0x84, (byte) 0x98);
        entries[124] = new TaggedBytes((byte) 0x56, (byte) 0x0a, (byte) 0xe8, (byte) 0x84, (byte) 0xba);
        entries[125] = new TaggedBytes((byte) 0x56, (byte) 0x0b, (byte) 0xef, (byte) 0xa9, (byte) 0xad);
        entries[126] = new TaggedBytes((byte) 0x56, (byte) 0x0c, (byte) 0xe8, (byte) 0x8a, (byte) 0xae);
        entries[127] = new TaggedBytes((byte) 0x56, (byte) 0x0d, (byte) 0xe8, (byte) 0x91, (byte) 0x9b);
        entries[128] = new TaggedBytes((byte) 0x56, (byte) 0x0e, (byte) 0xe8, (byte) 0x93, (byte) 0x9c);
        entries[129] = new TaggedBytes((byte) 0x56, (byte) 0x0f, (byte) 0xe8, (byte) 0x93, (byte) 0xac);
        entries[130] = new TaggedBytes((byte) 0x56, (byte) 0x10, (byte) 0xe8, (byte) 0x95, (byte) 0x99);
        entries[131] = new TaggedBytes((byte) 0x56, (byte) 0x11, (byte) 0xe8, (byte) 0x97, (byte) 0x8e);
        entries[132] = new TaggedBytes((byte) 0x56, (byte) 0x12, (byte) 0xe8, (byte) 0x9d, (byte) 0x95);
        entries[133] = new TaggedBytes((byte) 0x56, (byte) 0x13, (byte) 0xe8, (byte) 0x9f, (byte) 0xac);
        entries[134] = new TaggedBytes((byte) 0x56, (byte) 0x14, (byte) 0xe8, (byte) 0xa0, (byte) 0x8b);
        entries[135] = new TaggedBytes((byte) 0x56, (byte) 0x15, (byte) 0xe8, (byte) 0xa3, (byte) 0xb5);
        entries[136] = new TaggedBytes((byte) 0x56, (byte) 0x16, (byte) 0xe8, (byte) 0xa7, (byte) 0x92);
        entries[137] = new TaggedBytes((byte) 0x56, (byte) 0x17, (byte) 0xe8, (byte) 0xab, (byte) 0xb6);
        entries[138] = new TaggedBytes((byte) 0x56, (byte) 0x18, (byte) 0xe8, (byte) 0xb7, (byte) 0x8e);
        entries[139] = new TaggedBytes((byte) 0x56, (byte) 0x19, (byte) 0xe8, (byte) 0xbe, (byte) 0xbb);
        entries[140] = new TaggedBytes((byte) 0x56, (byte) 0x1a, (byte) 0xe8, (byte) 0xbf, (byte) 0xb6);
        entries[141] = new TaggedBytes((byte) 0x56, (byte) 0x1b, (byte) 0xe9, (byte) 0x83, (byte) 0x9d);
        entries[142] = new TaggedBytes((byte) 0x56, (byte) 0x1c, (byte) 0xe9, (byte) 0x84, (byte) 0xa7);
        entries[143] = new TaggedBytes((byte) 0x56, (byte) 0x1d, (byte) 0xe9, (byte) 0x84, (byte) 0xad);
        entries[144] = new TaggedBytes((byte) 0x56, (byte) 0x1e, (byte) 0xe9, (byte) 0x86, (byte) 0xb2);
        entries[145] = new TaggedBytes((byte) 0x56, (byte) 0x1f, (byte) 0xe9, (byte) 0x88, (byte) 0xb3);
        entries[146] = new TaggedBytes((byte) 0x56, (byte) 0x20, (byte) 0xe9, (byte) 0x8a, (byte) 0x88);
        entries[147] = new TaggedBytes((byte) 0x56, (byte) 0x21, (byte) 0xe9, (byte) 0x8c, (byte) 0xa1);
        entries[148] = new TaggedBytes((byte) 0x56, (byte) 0x22, (byte) 0xe9, (byte) 0x8d, (byte) 0x88);
        entries[149] = new TaggedBytes((byte) 0x56, (byte) 0x23, (byte) 0xe9, (byte) 0x96, (byte) 0x92);
        entries[150] = new TaggedBytes((byte) 0x56, (byte) 0x24, (byte) 0xe9, (byte) 0x9b, (byte) 0x9e);
        entries[151] = new TaggedBytes((byte) 0x56, (byte) 0x25, (byte) 0xe9, (byte) 0xa4, (byte) 0x83);
        entries[152] = new TaggedBytes((byte) 0x56, (byte) 0x26, (byte) 0xe9, (byte) 0xa5, (byte) 0x80);
        entries[153] = new TaggedBytes((byte) 0x56, (byte) 0x27, (byte) 0xe9, (byte) 0xab, (byte) 0x99);
        entries[154] = new TaggedBytes((byte) 0x56, (byte) 0x28, (byte) 0xe9, (byte) 0xaf, (byte) 0x96);
        entries[155] = new TaggedBytes((byte) 0x56, (byte) 0x29, (byte) 0xe9, (byte) 0xb7, (byte) 0x97);
        entries[156] = new TaggedBytes((byte) 0x56, (byte) 0x2a, (byte) 0xe9, (byte) 0xba, (byte) 0xb4);
        entries[157] = new TaggedBytes((byte) 0x56, (byte) 0x2b, (byte) 0xe9, (byte) 0xba, (byte) 0xb5);
        // Row 0x5a = 90, from lead byte 0xfa, is the first of the rows 90 to 94 that replace
        // admits with a single range test rather than separate comparisons.
        entries[158] = new TaggedBytes((byte) 0x5a, (byte) 0x01, (byte) 0xe2, (byte) 0x9b, (byte) 0x8c);
        entries[159] = new TaggedBytes((byte) 0x5a, (byte) 0x02, (byte) 0xe2, (byte) 0x9b, (byte) 0x8d);
        entries[160] = new TaggedBytes((byte) 0x5a, (byte) 0x03, (byte) 0xe2, (byte) 0x9d, (byte) 0x97);
        entries[161] = new TaggedBytes((byte) 0x5a, (byte) 0x04, (byte) 0xe2, (byte) 0x9b, (byte) 0x8f);
        entries[162] = new TaggedBytes((byte) 0x5a, (byte) 0x05, (byte) 0xe2, (byte) 0x9b, (byte) 0x90);
        entries[163] = new TaggedBytes((byte) 0x5a, (byte) 0x06, (byte) 0xe2, (byte) 0x9b, (byte) 0x91);
        // Cell 0x07 has no entry, and further on neither do cells 0x0c to 0x0f, 0x12, 0x13 and
        // 0x29 to 0x2c. A code in such a gap is not rejected; it is decoded as EUC-JP through
        // putEucChar like any code outside the table.
        entries[164] = new TaggedBytes((byte) 0x5a, (byte) 0x08, (byte) 0xe2, (byte) 0x9b, (byte) 0x92);
        entries[165] = new TaggedBytes((byte) 0x5a, (byte) 0x09, (byte) 0xe2, (byte) 0x9b, (byte) 0x95);
        entries[166] = new TaggedBytes((byte) 0x5a, (byte) 0x0a, (byte) 0xe2, (byte) 0x9b, (byte) 0x93);
        entries[167] = new TaggedBytes((byte) 0x5a, (byte) 0x0b, (byte) 0xe2, (byte) 0x9b, (byte) 0x94);
        entries[168] = new TaggedBytes((byte) 0x5a, (byte) 0x10, (byte) 0xf0, (byte) 0x9f, (byte) 0x85, (byte) 0xbf);
        entries[169] = new TaggedBytes((byte) 0x5a, (byte) 0x11, (byte) 0xf0, (byte) 0x9f, (byte) 0x86, (byte) 0x8a);
        entries[170] = new TaggedBytes((byte) 0x5a, (byte) 0x14, (byte) 0xe2, (byte) 0x9b, (byte) 0x96);
        entries[171] = new TaggedBytes((byte) 0x5a, (byte) 0x15, (byte) 0xe2, (byte) 0x9b, (byte) 0x97);
        entries[172] = new TaggedBytes((byte) 0x5a, (byte) 0x16, (byte) 0xe2, (byte) 0x9b, (byte) 0x98);
        entries[173] = new TaggedBytes((byte) 0x5a, (byte) 0x17, (byte) 0xe2, (byte) 0x9b, (byte) 0x99);
        entries[174] = new TaggedBytes((byte) 0x5a, (byte) 0x18, (byte) 0xe2, (byte) 0x9b, (byte) 0x9a);
        entries[175] = new TaggedBytes((byte) 0x5a, (byte) 0x19, (byte) 0xe2, (byte) 0x9b, (byte) 0x9b);
        entries[176] = new TaggedBytes((byte) 0x5a, (byte) 0x1a, (byte) 0xe2, (byte) 0x9b, (byte) 0x9c);
        entries[177] = new TaggedBytes((byte) 0x5a, (byte) 0x1b, (byte) 0xe2, (byte) 0x9b, (byte) 0x9d);
        entries[178] = new TaggedBytes((byte) 0x5a, (byte) 0x1c, (byte) 0xe2, (byte) 0x9b, (byte) 0x9e);
        entries[179] = new TaggedBytes((byte) 0x5a, (byte) 0x1d, (byte) 0xe2, (byte) 0x9b, (byte) 0x9f);
        entries[180] = new TaggedBytes((byte) 0x5a, (byte) 0x1e, (byte) 0xe2, (byte) 0x9b, (byte) 0xa0);
        entries[181] = new TaggedBytes((byte) 0x5a, (byte) 0x1f, (byte) 0xe2, (byte) 0x9b, (byte) 0xa1);
        entries[182] = new TaggedBytes((byte) 0x5a, (byte) 0x20, (byte) 0xe2, (byte) 0xad, (byte) 0x95);
        entries[183] = new TaggedBytes((byte) 0x5a, (byte) 0x21, (byte) 0xe3, (byte) 0x89, (byte) 0x88);
        entries[184] = new TaggedBytes((byte) 0x5a, (byte) 0x22, (byte) 0xe3, (byte) 0x89, (byte) 0x89);
        entries[185] = new TaggedBytes((byte) 0x5a, (byte) 0x23, (byte) 0xe3, (byte) 0x89, (byte) 0x8a);
        entries[186] = new TaggedBytes((byte) 0x5a, (byte) 0x24, (byte) 0xe3, (byte) 0x89, (byte) 0x8b);
        entries[187] = new TaggedBytes((byte) 0x5a, (byte) 0x25, (byte) 0xe3, (byte) 0x89, (byte) 0x8c);
        entries[188] = new TaggedBytes((byte) 0x5a, (byte) 0x26, (byte) 0xe3, (byte) 0x89, (byte) 0x8d);
        entries[189] = new TaggedBytes((byte) 0x5a, (byte) 0x27, (byte) 0xe3, (byte) 0x89, (byte) 0x8e);
        entries[190] = new TaggedBytes((byte) 0x5a, (byte) 0x28, (byte) 0xe3, (byte) 0x89, (byte) 0x8f);
        entries[191] = new TaggedBytes((byte) 0x5a, (byte) 0x2d, (byte) 0xe2, (byte) 0x92, (byte) 0x91);
        entries[192] = new TaggedBytes((byte) 0x5a, (byte) 0x2e, (byte) 0xe2, (byte) 0x92, (byte) 0x92);
        entries[193] = new TaggedBytes((byte) 0x5a, (byte) 0x2f, (byte) 0xe2, (byte) 0x92, (byte) 0x93);
        // From here many payloads are wrapped in bytes 91 and 93, the same values aribToUtf warns
        // about when it finds them in the input. A wrapped payload is longer than the two input
        // bytes it replaces, which is why replace must count the output before the buffer is
        // allocated.
        entries[194] = new TaggedBytes((byte) 0x5a, (byte) 0x30, (byte) 91,         (byte) 72,         (byte) 86,         (byte) 93); // [HV]
        entries[195] = new TaggedBytes((byte) 0x5a, (byte) 0x31, (byte) 91,         (byte) 83,         (byte) 68,         (byte) 93); // [SD]
        // This entry repeats row 0x5a, cell 0x31 from the line above. replace breaks on the first
        // match in index order, so the entry above is what the lookup returns for this code;
        // swapping the two lines changes the converted output.
        entries[196] = new TaggedBytes((byte) 0x5a, (byte) 0x31, (byte) 0xf0, (byte) 0x9f, (byte) 0x85, (byte) 0x8c);
        // A wrapped payload can enclose a three-byte UTF-8 sequence between 91 and 93, giving five
        // bytes in all.
        entries[197] = new TaggedBytes((byte) 0x5a, (byte) 0x32, (byte) 91,         (byte) 0xef, (byte) 0xbc, (byte) 0xb0, (byte) 93);
        entries[198] = new TaggedBytes((byte) 0x5a, (byte) 0x33, (byte) 91,         (byte) 0xef, (byte) 0xbc, (byte) 0xb7, (byte) 93);
        entries[199] = new TaggedBytes((byte) 0x5a, (byte) 0x34, (byte) 91,         (byte) 77,         (byte) 86,         (byte) 93); // [MV]
        entries[200] = new TaggedBytes((byte) 0x5a, (byte) 0x35, (byte) 91,         (byte) 0xe6, (byte) 0x89, (byte) 0x8b, (byte) 93);
        entries[201] = new TaggedBytes((byte) 0x5a, (byte) 0x36, (byte) 91,         (byte) 0xe5, (byte) 0xad, (byte) 0x97, (byte) 93);
        entries[202] = new TaggedBytes((byte) 0x5a, (byte) 0x37, (byte) 91,         (byte) 0xe5, (byte) 0x8f, (byte) 0x8c, (byte) 93);
        entries[203] = new TaggedBytes((byte) 0x5a, (byte) 0x38, (byte) 91,         (byte) 0xe3, (byte) 0x83, (byte) 0x87, (byte) 93);
        entries[204] = new TaggedBytes((byte) 0x5a, (byte) 0x39, (byte) 91,         (byte) 0xef, (byte) 0xbc, (byte) 0xb3, (byte) 93);
        entries[205] = new TaggedBytes((byte) 0x5a, (byte) 0x3a, (byte) 91,         (byte) 0xe4, (byte) 0xba, (byte) 0x8c, (byte) 93);
        entries[206] = new TaggedBytes((byte) 0x5a, (byte) 0x3b, (byte) 91,         (byte) 0xe5, (byte) 0xa4, (byte) 0x9a, (byte) 93);
        entries[207] = new TaggedBytes((byte) 0x5a, (byte) 0x3c, (byte) 91,         (byte) 0xe8, (byte) 0xa7, (byte) 0xa3, (byte) 93);
        entries[208] = new TaggedBytes((byte) 0x5a, (byte) 0x3d, (byte) 91,         (byte) 83,         (byte) 83,         (byte) 93); // [SS]
        entries[209] = new TaggedBytes((byte) 0x5a, (byte) 0x3e, (byte) 91,         (byte) 0xef, (byte) 0xbc, (byte) 0xa2, (byte) 93);
        entries[210] = new TaggedBytes((byte) 0x5a, (byte) 0x3f, (byte) 91,         (byte) 0xef, (byte) 0xbc, (byte) 0xae, (byte) 93);
        entries[211] = new TaggedBytes((byte) 0x5a, (byte) 0x40, (byte) 0xe2, (byte) 0xac, (byte) 0x9b);
        entries[212] = new TaggedBytes((byte) 0x5a, (byte) 0x41, (byte) 0xe2, (byte) 0xac, (byte) 0xa4);
        entries[213] = new TaggedBytes((byte) 0x5a, (byte) 0x42, (byte) 91,         (byte) 0xe5, (byte) 0xa4, (byte) 0xa9, (byte) 93);
        entries[214] = new TaggedBytes((byte) 0x5a, (byte) 0x43, (byte) 91,         (byte) 0xe4, (byte) 0xba, (byte) 0xa4, (byte) 93);
        entries[215] = new TaggedBytes((byte) 0x5a, (byte) 0x44, (byte) 91,         (byte) 0xe6, (byte) 0x98, (byte) 0xa0, (byte) 93);
        entries[216] = new TaggedBytes((byte) 0x5a, (byte) 0x45, (byte) 91,         (byte) 0xe7, (byte) 0x84, (byte) 0xa1, (byte) 93);
        entries[217] = new TaggedBytes((byte) 0x5a, (byte) 0x46, (byte) 91,         (byte) 0xe6, (byte) 0x96, (byte) 0x99, (byte) 93);
        // Wrapped and unwrapped payloads are interleaved within the row, so the wrapping belongs
        // to each entry's own data, not to a range of cells.
        entries[218] = new TaggedBytes((byte) 0x5a, (byte) 0x47, (byte) 0xe2, (byte) 0x9a, (byte) 0xbf);
        entries[219] = new TaggedBytes((byte) 0x5a, (byte) 0x48, (byte) 91,         (byte) 0xe5, (byte) 0x89, (byte) 0x8d, (byte) 93);
        entries[220] = new TaggedBytes((byte) 0x5a, (byte) 0x49, (byte) 91,         (byte) 0xe5, (byte) 0xbe, (byte) 0x8c, (byte) 93);
        entries[221] = new TaggedBytes((byte) 0x5a, (byte) 0x4a, (byte) 91,         (byte) 0xe5, (byte) 0x86, (byte) 0x8d, (byte) 93);
        entries[222] = new TaggedBytes((byte) 0x5a, (byte) 0x4b, (byte) 91,         (byte) 0xe6, (byte) 0x96, (byte) 0xb0, (byte) 93);
        entries[223] = new TaggedBytes((byte) 0x5a, (byte) 0x4c, (byte) 91,         (byte) 0xe5, (byte) 0x88, (byte) 0x9d, (byte) 93);
        entries[224] = new TaggedBytes((byte) 0x5a, (byte) 0x4d, (byte) 91,         (byte) 0xe7, (byte) 0xb5, (byte) 0x82, (byte) 93);
        entries[225] = new TaggedBytes((byte) 0x5a, (byte) 0x4e, (byte) 91,         (byte) 0xe7, (byte) 0x94, (byte) 0x9f, (byte) 93);
        entries[226] = new TaggedBytes((byte) 0x5a, (byte) 0x4f, (byte) 91,         (byte) 0xe8, (byte) 0xb2, (byte) 0xa9, (byte) 93);
        entries[227] = new TaggedBytes((byte) 0x5a, (byte) 0x50, (byte) 91,         (byte) 0xe5, (byte) 0xa3, (byte) 0xb0, (byte) 93);
        entries[228] = new TaggedBytes((byte) 0x5a, (byte) 0x51, (byte) 91,         (byte) 0xe5, (byte) 0x90, (byte) 0xb9, (byte) 93);
        entries[229] = new TaggedBytes((byte) 0x5a, (byte) 0x52, (byte) 91,         (byte) 80,         (byte) 80,         (byte) 86, (byte) 93); // [PPV]
        entries[230] = new TaggedBytes((byte) 0x5a, (byte) 0x53, (byte) 0xe3, (byte) 0x8a, (byte) 0x99);
        // A payload is not limited to one character: this one holds two three-byte UTF-8
        // sequences, six bytes in total, and replace copies it as one block.
        entries[231] = new TaggedBytes((byte) 0x5a, (byte) 0x54, (byte) 0xe3, (byte) 0x81, (byte) 0xbb, (byte) 0xe3, (byte) 0x81, (byte) 0x8b);
        // Row 0x5b = 91 starts here, reached from lead byte 0xfb.
        entries[232] = new TaggedBytes((byte) 0x5b, (byte) 0x01, (byte) 0xe2, (byte) 0x9b, (byte) 0xa3);
        entries[233] = new TaggedBytes((byte) 0x5b, (byte) 0x02, (byte) 0xe2, (byte) 0xad, (byte) 0x96);
        entries[234] = new TaggedBytes((byte) 0x5b, (byte) 0x03, (byte) 0xe2, (byte) 0xad, (byte) 0x97);
        entries[235] = new TaggedBytes((byte) 0x5b, (byte) 0x04, (byte) 0xe2, (byte) 0xad, (byte) 0x98);
        entries[236] = new TaggedBytes((byte) 0x5b, (byte) 0x05, (byte) 0xe2, (byte) 0xad, (byte) 0x99);
        entries[237] = new TaggedBytes((byte) 0x5b, (byte) 0x06, (byte) 0xe2, (byte) 0x98, (byte) 0x93);
        entries[238] = new TaggedBytes((byte) 0x5b, (byte) 0x07, (byte) 0xe3, (byte) 0x8a, (byte) 0x8b);
        entries[239] = new TaggedBytes((byte) 0x5b, (byte) 0x08, (byte) 0xe3, (byte) 0x80, (byte) 0x92);
        entries[240] = new TaggedBytes((byte) 0x5b, (byte) 0x09, (byte) 0xe2, (byte) 0x9b, (byte) 0xa8);
        entries[241] = new TaggedBytes((byte) 0x5b, (byte) 0x0a, (byte) 0xe3, (byte) 0x89, (byte) 0x86);
        entries[242] = new TaggedBytes((byte) 0x5b, (byte) 0x0b, (byte) 0xe3, (byte) 0x89, (byte) 0x85);
        entries[243] = new TaggedBytes((byte) 0x5b, (byte) 0x0c, (byte) 0xe2, (byte) 0x9b, (byte) 0xa9);
        entries[244] = new TaggedBytes((byte) 0x5b, (byte) 0x0d, (byte) 0xe0, (byte) 0xbf, (byte) 0x96);
        entries[245] = new TaggedBytes((byte) 0x5b, (byte) 0x0e, (byte) 0xe2, (byte) 0x9b, (byte) 0xaa);
        entries[246] = new TaggedBytes((byte) 0x5b, (byte) 0x0f, (byte) 0xe2, (byte) 0x9b, (byte) 0xab);
        entries[247] = new TaggedBytes((byte) 0x5b, (byte) 0x10, (byte) 0xe2, (byte) 0x9b, (byte) 0xac);
        entries[248] = new TaggedBytes((byte) 0x5b, (byte) 0x11, (byte) 0xe2, (byte) 0x99, (byte) 0xa8);
        entries[249] = new TaggedBytes((byte) 0x5b, (byte) 0x12, (byte) 0xe2, (byte) 0x9b, (byte) 0xad);
        entries[250] = new TaggedBytes((byte) 0x5b, (byte) 0x13, (byte) 0xe2, (byte) 0x9b, (byte) 0xae);
        entries[251] = new TaggedBytes((byte) 0x5b, (byte) 0x14, (byte) 0xe2, (byte) 0x9b, (byte) 0xaf);
        entries[252] = new TaggedBytes((byte) 0x5b, (byte) 0x15, (byte) 0xe2, (byte) 0x9a, (byte) 0x93);
        entries[253] = new TaggedBytes((byte) 0x5b, (byte) 0x16, (byte) 0xe2, (byte) 0x9c, (byte) 0x88);
        entries[254] = new TaggedBytes((byte) 0x5b, (byte) 0x17, (byte) 0xe2, (byte) 0x9b, (byte) 0xb0);
        entries[255] = new TaggedBytes((byte) 0x5b, (byte) 0x18, (byte) 0xe2, (byte) 0x9b, (byte) 0xb1);
        entries[256] = new TaggedBytes((byte) 0x5b, (byte) 0x19, (byte) 0xe2, (byte) 0x9b, (byte) 0xb2);
        entries[257] = new TaggedBytes((byte) 0x5b, (byte) 0x1a, (byte) 0xe2, (byte) 0x9b, (byte) 0xb3);
        // Cell 0x1b has no entry in this row, so that code decodes as EUC-JP.
        entries[258] = new TaggedBytes((byte) 0x5b, (byte) 0x1c, (byte) 0xe2, (byte) 0x9b, (byte) 0xb5);
        entries[259] = new TaggedBytes((byte) 0x5b, (byte) 0x1d, (byte) 91,         (byte) 0xef, (byte) 0xbc, (byte) 0xa8, (byte) 93);
        entries[260] = new TaggedBytes((byte) 0x5b, (byte) 0x1e, (byte) 0xe2, (byte) 0x92, (byte) 0xb9);
        entries[261] = new TaggedBytes((byte) 0x5b, (byte) 0x1f, (byte) 0xe2, (byte) 0x93, (byte) 0x88);
        entries[262] = new TaggedBytes((byte) 0x5b, (byte) 0x20, (byte) 0xe2, (byte) 0x9b, (byte) 0xb6);
        entries[263] = new TaggedBytes((byte) 0x5b, (byte) 0x21, (byte) 91,         (byte) 0xef, (byte) 0xbc, (byte) 0xb0, (byte) 93);
        // Wrapped entries may also hold only plain ASCII letters, as the trailing comments show,
        // four bytes in total.
        entries[264] = new TaggedBytes((byte) 0x5b, (byte) 0x22, (byte) 91,         (byte) 73,         (byte) 67,         (byte) 93); // [IC]
        entries[265] = new TaggedBytes((byte) 0x5b, (byte) 0x23, (byte) 91,         (byte) 83,         (byte) 65,         (byte) 93); // [SA]
        entries[266] = new TaggedBytes((byte) 0x5b, (byte) 0x24, (byte) 91,         (byte) 80,         (byte) 65,         (byte) 93); // [PA]
        entries[267] = new TaggedBytes((byte) 0x5b, (byte) 0x25, (byte) 91,         (byte) 0xef, (byte) 0xbc, (byte) 0xaa, (byte) 93);
        entries[268] = new TaggedBytes((byte) 0x5b, (byte) 0x26, (byte) 0xe2, (byte) 0x9b, (byte) 0xb7);
        entries[269] = new TaggedBytes((byte) 0x5b, (byte) 0x27, (byte) 0xe2, (byte) 0x9b, (byte) 0xb8);
        entries[270] = new TaggedBytes((byte) 0x5b, (byte) 0x28, (byte) 0xe2, (byte) 0x9b, (byte) 0xb9);
        entries[271] = new TaggedBytes((byte) 0x5b, (byte) 0x29, (byte) 0xe2, (byte) 0x9b, (byte) 0xba);
        entries[272] = new TaggedBytes((byte) 0x5b, (byte) 0x2a, (byte) 91,         (byte) 0xef, (byte) 0xbc, (byte) 0xac, (byte) 93);
        entries[273] = new TaggedBytes((byte) 0x5b, (byte) 0x2b, (byte) 0xe2, (byte) 0x98, (byte) 0x8e);
        entries[274] = new TaggedBytes((byte) 0x5b, (byte) 0x2c, (byte) 0xe2, (byte) 0x9b, (byte) 0xbb);
        entries[275] = new TaggedBytes((byte) 0x5b, (byte) 0x2d, (byte) 0xe2, (byte) 0x9b, (byte) 0xbc);
        entries[276] = new TaggedBytes((byte) 0x5b, (byte) 0x2e, (byte) 0xe2, (byte) 0x9b, (byte) 0xbd);
        entries[277] = new TaggedBytes((byte) 0x5b, (byte) 0x2f, (byte) 0xe2, (byte) 0x9b, (byte) 0xbe);
        entries[278] = new TaggedBytes((byte) 0x5b, (byte) 0x30, (byte) 91,         (byte) 0xef, (byte) 0xbc, (byte) 0xad, (byte) 93);
        entries[279] = new TaggedBytes((byte) 0x5b, (byte) 0x31, (byte) 0xe2, (byte) 0x9b, (byte) 0xbf);
        // Row 0x5c = 92 starts here, reached from lead byte 0xfc.
        entries[280] = new TaggedBytes((byte) 0x5c, (byte) 0x01, (byte) 0xe2, (byte) 0x9e, (byte) 0xa1);
        entries[281] = new TaggedBytes((byte) 0x5c, (byte) 0x02, (byte) 0xe2, (byte) 0xac, (byte) 0x85);
        entries[282] = new TaggedBytes((byte) 0x5c, (byte) 0x03, (byte) 0xe2, (byte) 0xac, (byte) 0x86);
        entries[283] = new TaggedBytes((byte) 0x5c, (byte) 0x04, (byte) 0xe2, (byte) 0xac, (byte) 0x87);
        entries[284] = new TaggedBytes((byte) 0x5c, (byte) 0x05, (byte) 0xe2, (byte) 0xac, (byte) 0xaf);
        entries[285] = new TaggedBytes((byte) 0x5c, (byte) 0x06, (byte) 0xe2, (byte) 0xac, (byte) 0xae);
        entries[286] = new TaggedBytes((byte) 0x5c, (byte) 0x07, (byte) 0xe5, (byte) 0xb9, (byte) 0xb4);
        entries[287] = new TaggedBytes((byte) 0x5c, (byte) 0x08, (byte) 0xe6, (byte) 0x9c, (byte) 0x88);
        entries[288] = new TaggedBytes((byte) 0x5c, (byte) 0x09, (byte) 0xe6, (byte) 0x97, (byte) 0xa5);
        entries[289] = new TaggedBytes((byte) 0x5c, (byte) 0x0a, (byte) 0xe5, (byte) 0x86, (byte) 0x86);
        entries[290] = new TaggedBytes((byte) 0x5c, (byte) 0x0b, (byte) 0xe3, (byte) 0x8e, (byte) 0xa1);
        entries[291] = new TaggedBytes((byte) 0x5c, (byte) 0x0c, (byte) 0xe3, (byte) 0x8e, (byte) 0xa5);
        entries[292] = new TaggedBytes((byte) 0x5c, (byte) 0x0d, (byte) 0xe3, (byte) 0x8e, (byte) 0x9d);
        entries[293] = new TaggedBytes((byte) 0x5c, (byte) 0x0e, (byte) 0xe3, (byte) 0x8e, (byte) 0xa0);
        entries[294] = new TaggedBytes((byte) 0x5c, (byte) 0x0f, (byte) 0xe3, (byte) 0x8e, (byte) 0xa4);
        // A payload may be plain ASCII; here the two single bytes 48 and 46 shown by the trailing
        // comment.
        entries[295] = new TaggedBytes((byte) 0x5c, (byte) 0x10, (byte) 48,         (byte) 46); // 0.
        // Second entry for row 0x5c, cell 0x10. The linear search stops at the ASCII entry above,
        // so this one only takes effect if that entry is removed or moved below it. The same
        // ordering rule applies to cells 0x20 and 0x57 in this row.
        entries[296] = new TaggedBytes((byte) 0x5c, (byte) 0x10, (byte) 0xf0, (byte) 0x9f, (byte) 0x84, (byte) 0x80);
        entries[297] = new TaggedBytes((byte) 0x5c, (byte) 0x11, (byte) 0xe2, (byte) 0x92, (byte) 0x88);
        entries[298] = new TaggedBytes((byte) 0x5c, (byte) 0x12, (byte) 0xe2, (byte) 0x92, (byte) 0x89);
        entries[299] = new TaggedBytes((byte) 0x5c, (byte) 0x13, (byte) 0xe2, (byte) 0x92, (byte) 0x8a);
        entries[300] = new TaggedBytes((byte) 0x5c, (byte) 0x14, (byte) 0xe2, (byte) 0x92, (byte) 0x8b);
        entries[301] = new TaggedBytes((byte) 0x5c, (byte) 0x15, (byte) 0xe2, (byte) 0x92, (byte) 0x8c);
        entries[302] = new TaggedBytes((byte) 0x5c, (byte) 0x16, (byte) 0xe2, (byte) 0x92, (byte) 0x8d);
        entries[303] = new TaggedBytes((byte) 0x5c, (byte) 0x17, (byte) 0xe2, (byte) 0x92, (byte) 0x8e);
        entries[304] = new TaggedBytes((byte) 0x5c, (byte) 0x18, (byte) 0xe2, (byte) 0x92, (byte) 0x8f);
        entries[305] = new TaggedBytes((byte) 0x5c, (byte) 0x19, (byte) 0xe2, (byte) 0x92, (byte) 0x90);
        entries[306] = new TaggedBytes((byte) 0x5c, (byte) 0x1a, (byte) 0xe6, (byte) 0xb0, (byte) 0x8f);
        entries[307] = new TaggedBytes((byte) 0x5c, (byte) 0x1b, (byte) 0xe5, (byte) 0x89, (byte) 0xaf);
        entries[308] = new TaggedBytes((byte) 0x5c, (byte) 0x1c, (byte) 0xe5, (byte) 0x85, (byte) 0x83);
        entries[309] = new TaggedBytes((byte) 0x5c, (byte) 0x1d, (byte) 0xe6, (byte) 0x95, (byte) 0x85);
        entries[310] = new TaggedBytes((byte) 0x5c, (byte) 0x1e, (byte) 0xe5, (byte) 0x89, (byte) 0x8d);
        entries[311] = new TaggedBytes((byte) 0x5c, (byte) 0x1f, (byte) 0xe6, (byte) 0x96, (byte) 0xb0);
        entries[312] = new TaggedBytes((byte) 0x5c, (byte) 0x20, (byte) 48,         (byte) 44); // 0,
        entries[313] = new TaggedBytes((byte) 0x5c, (byte) 0x20, (byte) 0xf0, (byte) 0x9f, (byte) 0x84, (byte) 0x81);
        entries[314] = new TaggedBytes((byte) 0x5c, (byte) 0x21, (byte) 49,         (byte) 44); // 1,
        entries[315] = new TaggedBytes((byte) 0x5c, (byte) 0x22, (byte) 50,         (byte) 44); // 2,
        entries[316] = new TaggedBytes((byte) 0x5c, (byte) 0x23, (byte) 51,         (byte) 44); // 3,
        entries[317] = new TaggedBytes((byte) 0x5c, (byte) 0x24, (byte) 52,         (byte) 44); // 4,
        entries[318] = new TaggedBytes((byte) 0x5c, (byte) 0x25, (byte) 53,         (byte) 44); // 5,
        entries[319] = new TaggedBytes((byte) 0x5c, (byte) 0x26, (byte) 54,         (byte) 44); // 6,
        entries[320] = new TaggedBytes((byte) 0x5c, (byte) 0x27, (byte) 55,         (byte) 44); // 7,
        entries[321] = new TaggedBytes((byte) 0x5c, (byte) 0x28, (byte) 56,         (byte) 44); // 8,
        entries[322] = new TaggedBytes((byte) 0x5c, (byte) 0x29, (byte) 57,         (byte) 44); // 9,
        entries[323] = new TaggedBytes((byte) 0x5c, (byte) 0x2a, (byte) 0xe3, (byte) 0x88, (byte) 0xb3);
        entries[324] = new TaggedBytes((byte) 0x5c, (byte) 0x2b, (byte) 0xe3, (byte) 0x88, (byte) 0xb6);
        entries[325] = new TaggedBytes((byte) 0x5c, (byte) 0x2c, (byte) 0xe3, (byte) 0x88, (byte) 0xb2);
        entries[326] = new TaggedBytes((byte) 0x5c, (byte) 0x2d, (byte) 0xe3, (byte) 0x88, (byte) 0xb1);
        entries[327] = new TaggedBytes((byte) 0x5c, (byte) 0x2e, (byte) 0xe3, (byte) 0x88, (byte) 0xb9);
        entries[328] = new TaggedBytes((byte) 0x5c, (byte) 0x2f, (byte) 0xe3, (byte) 0x89, (byte) 0x84);
        entries[329] = new TaggedBytes((byte) 0x5c, (byte) 0x30, (byte) 0xe2, (byte) 0x96, (byte) 0xb6);
        entries[330] = new TaggedBytes((byte) 0x5c, (byte) 0x31, (byte) 0xe2, (byte) 0x97, (byte) 0x80);
        entries[331] = new TaggedBytes((byte) 0x5c, (byte) 0x32, (byte) 0xe3, (byte) 0x80, (byte) 0x96);
        entries[332] = new TaggedBytes((byte) 0x5c, (byte) 0x33, (byte) 0xe3, (byte) 0x80, (byte) 0x97);
        entries[333] = new TaggedBytes((byte) 0x5c, (byte) 0x34, (byte) 0xe2, (byte) 0x9f, (byte) 0x90);
        // Two-byte payloads appear here: a lead byte of 0xc2 starts a two-byte UTF-8 sequence.
        entries[334] = new TaggedBytes((byte) 0x5c, (byte) 0x35, (byte) 0xc2, (byte) 0xb2);
        entries[335] = new TaggedBytes((byte) 0x5c, (byte) 0x36, (byte) 0xc2, (byte) 0xb3);
        // Parenthesised ASCII payloads in this row use bytes 40 and 41, as the trailing comments
        // show.
        entries[336] = new TaggedBytes((byte) 0x5c, (byte) 0x37, (byte) 40,         (byte) 67,         (byte) 68,         (byte) 41); // (CD)
        entries[337] = new TaggedBytes((byte) 0x5c, (byte) 0x38, (byte) 40,         (byte) 118,        (byte) 110,        (byte) 41); // (vn)
        entries[338] = new TaggedBytes((byte) 0x5c, (byte) 0x39, (byte) 40,         (byte) 111,        (byte) 98,         (byte) 41); // (ob)
        entries[339] = new TaggedBytes((byte) 0x5c, (byte) 0x3a, (byte) 40,         (byte) 99,         (byte) 98,         (byte) 41); // (cb)
        // This payload has no closing byte 41; the next cell's payload begins where it ends, and
        // the same holds for cells 0x4c, 0x4e, 0x50, 0x52 and 0x54. replace handles each code on
        // its own, so the two parts appear together only when both codes occur in order in the
        // input.
        entries[340] = new TaggedBytes((byte) 0x5c, (byte) 0x3b, (byte) 40,         (byte) 99,         (byte) 101); // (ce
        entries[341] = new TaggedBytes((byte) 0x5c, (byte) 0x3c, (byte) 109,        (byte) 98,         (byte) 41); // mb)
        entries[342] = new TaggedBytes((byte) 0x5c, (byte) 0x3d, (byte) 40,         (byte) 104,        (byte) 112,        (byte) 41); // (hp)
        entries[343] = new TaggedBytes((byte) 0x5c, (byte) 0x3e, (byte) 40,         (byte) 98,         (byte) 114,        (byte) 41); // (br)
        entries[344] = new TaggedBytes((byte) 0x5c, (byte) 0x3f, (byte) 40,         (byte) 112,        (byte) 41); // (p)
        entries[345] = new TaggedBytes((byte) 0x5c, (byte) 0x40, (byte) 40,         (byte) 115,        (byte) 41); // (s)
        entries[346] = new TaggedBytes((byte) 0x5c, (byte) 0x41, (byte) 40,         (byte) 109,        (byte) 115,        (byte) 41); // (ms)
        entries[347] = new TaggedBytes((byte) 0x5c, (byte) 0x42, (byte) 40,         (byte) 116,        (byte) 41); // (t)
        entries[348] = new TaggedBytes((byte) 0x5c, (byte) 0x43, (byte) 40,         (byte) 98,         (byte) 115,        (byte) 41); // (bs)
        entries[349] = new TaggedBytes((byte) 0x5c, (byte) 0x44, (byte) 40,         (byte) 98,         (byte) 41); // (b)
        entries[350] = new TaggedBytes((byte) 0x5c, (byte) 0x45, (byte) 40,         (byte) 116,        (byte) 98,         (byte) 41); // (tb)
        entries[351] = new TaggedBytes((byte) 0x5c, (byte) 0x46, (byte) 40,         (byte) 116,        (byte) 112,        (byte) 41); // (tp)
        entries[352] = new TaggedBytes((byte) 0x5c, (byte) 0x47, (byte) 40,         (byte) 100,        (byte) 115,        (byte) 41); // (ds)
        entries[353] = new TaggedBytes((byte) 0x5c, (byte) 0x48, (byte) 40,         (byte) 97,         (byte) 103,        (byte) 41); // (ag)
        entries[354] = new TaggedBytes((byte) 0x5c, (byte) 0x49, (byte) 40,         (byte) 101,        (byte) 103,        (byte) 41); // (eg)
        entries[355] = new TaggedBytes((byte) 0x5c, (byte) 0x4a, (byte) 40,         (byte) 118,        (byte) 111,        (byte) 41); // (vo)
        entries[356] = new TaggedBytes((byte) 0x5c, (byte) 0x4b, (byte) 40,         (byte) 102,        (byte) 108,        (byte) 41); // (fl)
        entries[357] = new TaggedBytes((byte) 0x5c, (byte) 0x4c, (byte) 40,         (byte) 107,        (byte) 101); // (ke
        entries[358] = new TaggedBytes((byte) 0x5c, (byte) 0x4d, (byte) 121,        (byte) 41); // y)
        entries[359] = new TaggedBytes((byte) 0x5c, (byte) 0x4e, (byte) 40,         (byte) 115,        (byte) 97); // (sa
        entries[360] = new TaggedBytes((byte) 0x5c, (byte) 0x4f, (byte) 120,        (byte) 41); // x)
        entries[361] = new TaggedBytes((byte) 0x5c, (byte) 0x50, (byte) 40,         (byte) 115,        (byte) 121); // (sy
        entries[362] = new TaggedBytes((byte) 0x5c, (byte) 0x51, (byte) 110,        (byte) 41); // n)
        entries[363] = new TaggedBytes((byte) 0x5c, (byte) 0x52, (byte) 40,         (byte) 111,        (byte) 114); // (or
        entries[364] = new TaggedBytes((byte) 0x5c, (byte) 0x53, (byte) 103,        (byte) 41); // g)
        entries[365] = new TaggedBytes((byte) 0x5c, (byte) 0x54, (byte) 40,         (byte) 112,        (byte) 101); // (pe
        entries[366] = new TaggedBytes((byte) 0x5c, (byte) 0x55, (byte) 114,        (byte) 41); // r)
        entries[367] = new TaggedBytes((byte) 0x5c, (byte) 0x56, (byte) 0xc2, (byte) 0xae);
        entries[368] = new TaggedBytes((byte) 0x5c, (byte) 0x57, (byte) 0xc2, (byte) 0xa9);
        // Another duplicated pair, row 0x5c, cell 0x57: the entry above is found first and
        // returned.
        entries[369] = new TaggedBytes((byte) 0x5c, (byte) 0x57, (byte) 0xf0, (byte) 0x9f, (byte) 0x84, (byte) 0xab);
        entries[370] = new TaggedBytes((byte) 0x5c, (byte) 0x58, (byte) 0xe3, (byte) 0x89, (byte) 0x87);
        entries[371] = new TaggedBytes((byte) 0x5c, (byte) 0x59, (byte) 68,         (byte) 74); // DJ
        entries[372] = new TaggedBytes((byte) 0x5c, (byte) 0x5a, (byte) 91,         (byte) 0xe6, (byte) 0xbc, (byte) 0x94, (byte) 93);
        entries[373] = new TaggedBytes((byte) 0x5c, (byte) 0x5b, (byte) 0xe2, (byte) 0x84, (byte) 0xbb);
        // Row 0x5d = 93 starts here, reached from lead byte 0xfd.
        entries[374] = new TaggedBytes((byte) 0x5d, (byte) 0x01, (byte) 0xe3, (byte) 0x88, (byte) 0xaa);
        entries[375] = new TaggedBytes((byte) 0x5d, (byte) 0x02, (byte) 0xe3, (byte) 0x88, (byte) 0xab);
        entries[376] = new TaggedBytes((byte) 0x5d, (byte) 0x03, (byte) 0xe3, (byte) 0x88, (byte) 0xac);
        entries[377] = new TaggedBytes((byte) 0x5d, (byte) 0x04, (byte) 0xe3, (byte) 0x88, (byte) 0xad);
        entries[378] = new TaggedBytes((byte) 0x5d, (byte) 0x05, (byte) 0xe3, (byte) 0x88, (byte) 0xae);
        entries[379] = new TaggedBytes((byte) 0x5d, (byte) 0x06, (byte) 0xe3, (byte) 0x88, (byte) 0xaf);
        entries[380] = new TaggedBytes((byte) 0x5d, (byte) 0x07, (byte) 0xe3, (byte) 0x88, (byte) 0xb0);
        entries[381] = new TaggedBytes((byte) 0x5d, (byte) 0x08, (byte) 0xe3, (byte) 0x88, (byte) 0xb7);
        entries[382] = new TaggedBytes((byte) 0x5d, (byte) 0x09, (byte) 0xe3, (byte) 0x8d, (byte) 0xbe);
        entries[383] = new TaggedBytes((byte) 0x5d, (byte) 0x0a, (byte) 0xe3, (byte) 0x8d, (byte) 0xbd);
        entries[384] = new TaggedBytes((byte) 0x5d, (byte) 0x0b, (byte) 0xe3, (byte) 0x8d, (byte) 0xbc);
        entries[385] = new TaggedBytes((byte) 0x5d, (byte) 0x0c, (byte) 0xe3, (byte) 0x8d, (byte) 0xbb);
        entries[386] = new TaggedBytes((byte) 0x5d, (byte) 0x0d, (byte) 0xe2, (byte) 0x84, (byte) 0x96);
        entries[387] = new TaggedBytes((byte) 0x5d, (byte) 0x0e, (byte) 0xe2, (byte) 0x84, (byte) 0xa1);
        entries[388] = new TaggedBytes((byte) 0x5d, (byte) 0x0f, (byte) 0xe3, (byte) 0x80, (byte) 0xb6);
        entries[389] = new TaggedBytes((byte) 0x5d, (byte) 0x10, (byte) 0xe2, (byte) 0x9a, (byte) 0xbe);
        entries[390] = new TaggedBytes((byte) 0x5d, (byte) 0x11, (byte) 91,         (byte) 0xe6, (byte) 0x9c, (byte) 0xac, (byte) 93);
        entries[391] = new TaggedBytes((byte) 0x5d, (byte) 0x12, (byte) 91,         (byte) 0xe4, (byte) 0xb8, (byte) 0x89, (byte) 93);
        entries[392] = new TaggedBytes((byte) 0x5d, (byte) 0x13, (byte) 91,         (byte) 0xe4, (byte) 0xba, (byte) 0x8c, (byte) 93);
        entries[393] = new TaggedBytes((byte) 0x5d, (byte) 0x14, (byte) 91,         (byte) 0xe5, (byte) 0xae, (byte) 0x89, (byte) 93);
        entries[394] = new TaggedBytes((byte) 0x5d, (byte) 0x15, (byte) 91,         (byte) 0xe7, (byte) 0x82, (byte) 0xb9, (byte) 93);
        entries[395] = new TaggedBytes((byte) 0x5d, (byte) 0x16, (byte) 91,         (byte) 0xe6, (byte) 0x89, (byte) 0x93, (byte) 93);
        entries[396] = new TaggedBytes((byte) 0x5d, (byte) 0x17, (byte) 91,         (byte) 0xe7, (byte) 0x9b, (byte) 0x97, (byte) 93);
        entries[397] = new TaggedBytes((byte) 0x5d, (byte) 0x18, (byte) 91,         (byte) 0xe5, (byte) 0x8b, (byte) 0x9d, (byte) 93);
        entries[398] = new TaggedBytes((byte) 0x5d, (byte) 0x19, (byte) 91,         (byte) 0xe6, (byte) 0x95, (byte) 0x97, (byte) 93);
        entries[399] = new TaggedBytes((byte) 0x5d, (byte) 0x1a, (byte) 91,         (byte) 0xef, (byte) 0xbc, (byte) 0xb3, (byte) 93);
        entries[400] = new TaggedBytes((byte) 0x5d, (byte) 0x1b, (byte) 91,         (byte) 0xe6, (byte) 0x8a, (byte) 0x95, (byte) 93);
        entries[401] = new TaggedBytes((byte) 0x5d, (byte) 0x1c, (byte) 91,         (byte) 0xe6, (byte) 0x8d, (byte) 0x95, (byte) 93);
        entries[402] = new TaggedBytes((byte) 0x5d, (byte) 0x1d, (byte) 91,         (byte) 0xe4, (byte) 0xb8, (byte) 0x80, (byte) 93);
        // Cell 0x1e is absent from this row, so it falls back to EUC-JP.
        entries[403] = new TaggedBytes((byte) 0x5d, (byte) 0x1f, (byte) 91,         (byte) 0xe4, (byte) 0xb8, (byte) 0x89, (byte) 93);
        entries[404] = new TaggedBytes((byte) 0x5d, (byte) 0x20, (byte) 91,         (byte) 0xe9, (byte) 0x81, (byte) 0x8a, (byte) 93);
        entries[405] = new TaggedBytes((byte) 0x5d, (byte) 0x21, (byte) 91,         (byte) 0xe5, (byte) 0xb7, (byte) 0xa6, (byte) 93);
        entries[406] = new TaggedBytes((byte) 0x5d, (byte) 0x22, (byte) 91,         (byte) 0xe4, (byte) 0xb8, (byte) 0xad, (byte) 93);
        entries[407] = new TaggedBytes((byte) 0x5d, (byte) 0x23, (byte) 91,         (byte) 0xe5, (byte) 0x8f, (byte) 0xb3, (byte) 93);
        entries[408] = new TaggedBytes((byte) 0x5d, (byte) 0x24, (byte) 91,         (byte) 0xe6, (byte) 0x8c, (byte) 0x87, (byte) 93);
        entries[409] = new TaggedBytes((byte) 0x5d, (byte) 0x25, (byte) 91,         (byte) 0xe8, (byte) 0xb5, (byte) 0xb0, (byte) 93);
        entries[410] = new TaggedBytes((byte) 0x5d, (byte) 0x26, (byte) 91,         (byte) 0xe6, (byte) 0x89, (byte) 0x93, (byte) 93);
        entries[411] = new TaggedBytes((byte) 0x5d, (byte) 0x27, (byte) 0xe2, (byte) 0x84, (byte) 0x93);
        entries[412] = new TaggedBytes((byte) 0x5d, (byte) 0x28, (byte) 0xe3, (byte) 0x8e, (byte) 0x8f);
        entries[413] = new TaggedBytes((byte) 0x5d, (byte) 0x29, (byte) 0xe3, (byte) 0x8e, (byte) 0x90);
        entries[414] = new TaggedBytes((byte) 0x5d, (byte) 0x2a, (byte) 0xe3, (byte) 0x8f, (byte) 0x8a);
        entries[415] = new TaggedBytes((byte) 0x5d, (byte) 0x2b, (byte) 0xe3, (byte) 0x8e, (byte) 0x9e);
        entries[416] = new TaggedBytes((byte) 0x5d, (byte) 0x2c, (byte) 0xe3, (byte) 0x8e, (byte) 0xa2);
        entries[417] = new TaggedBytes((byte) 0x5d, (byte) 0x2d, (byte) 0xe3, (byte) 0x8d, (byte) 0xb1);
        // Cells 0x2e and 0x2f are absent from this row.
        entries[418] = new TaggedBytes((byte) 0x5d, (byte) 0x30, (byte) 0xc2, (byte) 0xbd);
        entries[419] = new TaggedBytes((byte) 0x5d, (byte) 0x31, (byte) 0xe2, (byte) 0x86, (byte) 0x89);
        entries[420] = new TaggedBytes((byte) 0x5d, (byte) 0x32, (byte) 0xe2, (byte) 0x85, (byte) 0x93);
        entries[421] = new TaggedBytes((byte) 0x5d, (byte) 0x33, (byte) 0xe2, (byte) 0x85, (byte) 0x94);
        entries[422] = new TaggedBytes((byte) 0x5d, (byte) 0x34, (byte) 0xc2, (byte) 0xbc);
        entries[423] = new TaggedBytes((byte) 0x5d, (byte) 0x35, (byte) 0xc2, (byte) 0xbe);
        entries[424] = new TaggedBytes((byte) 0x5d, (byte) 0x36, (byte) 0xe2, (byte) 0x85, (byte) 0x95);
        entries[425] = new TaggedBytes((byte) 0x5d, (byte) 0x37, (byte) 0xe2, (byte) 0x85, (byte) 0x96);
        entries[426] = new TaggedBytes((byte) 0x5d, (byte) 0x38, (byte) 0xe2, (byte) 0x85, (byte) 0x97);
        entries[427] = new TaggedBytes((byte) 0x5d, (byte) 0x39, (byte) 0xe2, (byte) 0x85, (byte) 0x98);
        entries[428] = new TaggedBytes((byte) 0x5d, (byte) 0x3a, (byte) 0xe2, (byte) 0x85, (byte) 0x99);
        entries[429] = new TaggedBytes((byte) 0x5d, (byte) 0x3b, (byte) 0xe2, (byte) 0x85, (byte) 0x9a);
        entries[430] = new TaggedBytes((byte) 0x5d, (byte) 0x3c, (byte) 0xe2, (byte) 0x85, (byte) 0x90);
        entries[431] = new TaggedBytes((byte) 0x5d, (byte) 0x3d, (byte) 0xe2, (byte) 0x85, (byte) 0x9b);
        entries[432] = new TaggedBytes((byte) 0x5d, (byte) 0x3e, (byte) 0xe2, (byte) 0x85, (byte) 0x91);
        entries[433] = new TaggedBytes((byte) 0x5d, (byte) 0x3f, (byte) 0xe2, (byte) 0x85, (byte) 0x92);
        entries[434] = new TaggedBytes((byte) 0x5d, (byte) 0x40, (byte) 0xe2, (byte) 0x98, (byte) 0x80);
        entries[435] = new TaggedBytes((byte) 0x5d, (byte) 0x41, (byte) 0xe2, (byte) 0x98, (byte) 0x81);
        entries[436] = new TaggedBytes((byte) 0x5d, (byte) 0x42, (byte) 0xe2, (byte) 0x98, (byte) 0x82);
        entries[437] = new TaggedBytes((byte) 0x5d, (byte) 0x43, (byte) 0xe2, (byte) 0x9b, (byte) 0x84);
        entries[438] = new TaggedBytes((byte) 0x5d, (byte) 0x44, (byte) 0xe2, (byte) 0x98, (byte) 0x96);
        entries[439] = new TaggedBytes((byte) 0x5d, (byte) 0x45, (byte) 0xe2, (byte) 0x98, (byte) 0x97);
        entries[440] = new TaggedBytes((byte) 0x5d, (byte) 0x46, (byte) 0xe2, (byte) 0x9b, (byte) 0x89);
        entries[441] = new TaggedBytes((byte) 0x5d, (byte) 0x47, (byte) 0xe2, (byte) 0x9b, (byte) 0x8a);
        entries[442] = new TaggedBytes((byte) 0x5d, (byte) 0x48, (byte) 0xe2, (byte) 0x99, (byte) 0xa6);
        entries[443] = new TaggedBytes((byte) 0x5d, (byte) 0x49, (byte) 0xe2, (byte) 0x99, (byte) 0xa5);
        entries[444] = new TaggedBytes((byte) 0x5d, (byte) 0x4a, (byte) 0xe2, (byte) 0x99, (byte) 0xa3);
        entries[445] = new TaggedBytes((byte) 0x5d, (byte) 0x4b, (byte) 0xe2, (byte) 0x99, (byte) 0xa0);
        entries[446] = new TaggedBytes((byte) 0x5d, (byte) 0x4c, (byte) 0xe2, (byte) 0x9b, (byte) 0x8b);
        entries[447] = new TaggedBytes((byte) 0x5d, (byte) 0x4d, (byte) 0xe2, (byte) 0xa8, (byte) 0x80);
        entries[448] = new TaggedBytes((byte) 0x5d, (byte) 0x4e, (byte) 0xe2, (byte) 0x80, (byte) 0xbc);
        entries[449] = new TaggedBytes((byte) 0x5d, (byte) 0x4f, (byte) 0xe2, (byte) 0x81, (byte) 0x89);
        entries[450] = new TaggedBytes((byte) 0x5d, (byte) 0x50, (byte) 0xe2, (byte) 0x9b, (byte) 0x85);
        entries[451] = new TaggedBytes((byte) 0x5d, (byte) 0x51, (byte) 0xe2, (byte) 0x98, (byte) 0x94);
        entries[452] = new TaggedBytes((byte) 0x5d, (byte) 0x52, (byte) 0xe2, (byte) 0x9b, (byte) 0x86);
        entries[453] = new TaggedBytes((byte) 0x5d, (byte) 0x53, (byte) 0xe2, (byte) 0x98, (byte) 0x83);
        entries[454] = new TaggedBytes((byte) 0x5d, (byte) 0x54, (byte) 0xe2, (byte) 0x9b, (byte) 0x87);
        entries[455] = new TaggedBytes((byte) 0x5d, (byte) 0x55, (byte) 0xe2, (byte) 0x9a, (byte) 0xa1);
        entries[456] = new TaggedBytes((byte) 0x5d, (byte) 0x56, (byte) 0xe2, (byte) 0x9b, (byte) 0x88);
        // index marks the first slot after the fixed-position entries. It is 458 when the table is
        // trimmed because the optional entry below is not written, and everything after it is
        // filled through index++, so both layouts pack the array without holes.
        int index = 458;
        // Cell 0x57 has no entry; the run continues at 0x58.
        entries[457] = new TaggedBytes((byte) 0x5d, (byte) 0x58, (byte) 0xe2, (byte) 0x9a, (byte) 0x9e);
        // With trimTable false, the row 0x5d, cell 0x59 entry takes slot 458 and every later entry
        // moves up by one, which the 553 slots left by the earlier block then hold exactly.
        if (!trimTable) {
            index = 459;
            entries[458] = new TaggedBytes((byte) 0x5d, (byte) 0x59, (byte) 0xe2, (byte) 0x9a, (byte) 0x9f);
        }
        // From here on each write post-increments index, so a line can be added or removed here
        // without renumbering; only the final count against tableSize has to hold.
        entries[index++] = new TaggedBytes((byte) 0x5d, (byte) 0x5a, (byte) 0xe2, (byte) 0x99, (byte) 0xac);
        // Row 0x5e = 94 comes from lead byte 0xfe and is the last row replace looks up. A lead
        // byte of 0xff gives (0x7f) - 32 = 95, outside the 90 to 94 range, so such codes are
        // always decoded as EUC-JP.
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x01, (byte) 0xe2, (byte) 0x85, (byte) 0xa0);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x02, (byte) 0xe2, (byte) 0x85, (byte) 0xa1);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x03, (byte) 0xe2, (byte) 0x85, (byte) 0xa2);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x04, (byte) 0xe2, (byte) 0x85, (byte) 0xa3);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x05, (byte) 0xe2, (byte) 0x85, (byte) 0xa4);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x06, (byte) 0xe2, (byte) 0x85, (byte) 0xa5);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x07, (byte) 0xe2, (byte) 0x85, (byte) 0xa6);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x08, (byte) 0xe2, (byte) 0x85, (byte) 0xa7);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x09, (byte) 0xe2, (byte) 0x85, (byte) 0xa8);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x0a, (byte) 0xe2, (byte) 0x85, (byte) 0xa9);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x0b, (byte) 0xe2, (byte) 0x85, (byte) 0xaa);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x0c, (byte) 0xe2, (byte) 0x85, (byte) 0xab);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x0d, (byte) 0xe2, (byte) 0x91, (byte) 0xb0);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x0e, (byte) 0xe2, (byte) 0x91, (byte) 0xb1);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x0f, (byte) 0xe2, (byte) 0x91, (byte) 0xb2);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x10, (byte) 0xe2, (byte) 0x91, (byte) 0xb3);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x11, (byte) 0xe2, (byte) 0x91, (byte) 0xb4);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x12, (byte) 0xe2, (byte) 0x91, (byte) 0xb5);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x13, (byte) 0xe2, (byte) 0x91, (byte) 0xb6);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x14, (byte) 0xe2, (byte) 0x91, (byte) 0xb7);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x15, (byte) 0xe2, (byte) 0x91, (byte) 0xb8);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x16, (byte) 0xe2, (byte) 0x91, (byte) 0xb9);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x17, (byte) 0xe2, (byte) 0x91, (byte) 0xba);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x18, (byte) 0xe2, (byte) 0x91, (byte) 0xbb);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x19, (byte) 0xe2, (byte) 0x91, (byte) 0xbc);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x1a, (byte) 0xe2, (byte) 0x91, (byte) 0xbd);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x1b, (byte) 0xe2, (byte) 0x91, (byte) 0xbe);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x1c, (byte) 0xe2, (byte) 0x91, (byte) 0xbf);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x1d, (byte) 0xe3, (byte) 0x89, (byte) 0x91);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x1e, (byte) 0xe3, (byte) 0x89, (byte) 0x92);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x1f, (byte) 0xe3, (byte) 0x89, (byte) 0x93);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x20, (byte) 0xe3, (byte) 0x89, (byte) 0x94);
        // These payloads wrap a three-byte UTF-8 sequence in bytes 40 and 41, the parentheses
        // shown in the row 0x5c comments, five bytes in all.
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x21, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xa1, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x22, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xa2, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x23, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xa3, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x24, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xa4, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x25, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xa5, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x26, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xa6, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x27, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xa7, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x28, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xa8, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x29, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xa9, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x2a, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xaa, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x2b, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xab, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x2c, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xac, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x2d, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xad, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x2e, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xae, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x2f, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xaf, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x30, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xb0, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x31, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xb1, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x32, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xb2, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x33, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xb3, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x34, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xb4, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x35, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xb5, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x36, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xb6, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x37, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xb7, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x38, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xb8, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x39, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xb9, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x3a, (byte) 40, (byte) 0xef, (byte) 0xbc, (byte) 0xba, (byte) 41);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x3b, (byte) 0xe3, (byte) 0x89, (byte) 0x95);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x3c, (byte) 0xe3, (byte) 0x89, (byte) 0x96);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x3d, (byte) 0xe3, (byte) 0x89, (byte) 0x97);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x3e, (byte) 0xe3, (byte) 0x89, (byte) 0x98);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x3f, (byte) 0xe3, (byte) 0x89, (byte) 0x99);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x40, (byte) 0xe3, (byte) 0x89, (byte) 0x9a);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x41, (byte) 0xe2, (byte) 0x91, (byte) 0xa0);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x42, (byte) 0xe2, (byte) 0x91, (byte) 0xa1);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x43, (byte) 0xe2, (byte) 0x91, (byte) 0xa2);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x44, (byte) 0xe2, (byte) 0x91, (byte) 0xa3);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x45, (byte) 0xe2, (byte) 0x91, (byte) 0xa4);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x46, (byte) 0xe2, (byte) 0x91, (byte) 0xa5);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x47, (byte) 0xe2, (byte) 0x91, (byte) 0xa6);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x48, (byte) 0xe2, (byte) 0x91, (byte) 0xa7);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x49, (byte) 0xe2, (byte) 0x91, (byte) 0xa8);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x4a, (byte) 0xe2, (byte) 0x91, (byte) 0xa9);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x4b, (byte) 0xe2, (byte) 0x91, (byte) 0xaa);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x4c, (byte) 0xe2, (byte) 0x91, (byte) 0xab);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x4d, (byte) 0xe2, (byte) 0x91, (byte) 0xac);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x4e, (byte) 0xe2, (byte) 0x91, (byte) 0xad);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x4f, (byte) 0xe2, (byte) 0x91, (byte) 0xae);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x50, (byte) 0xe2, (byte) 0x91, (byte) 0xaf);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x51, (byte) 0xe2, (byte) 0x9d, (byte) 0xb6);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x52, (byte) 0xe2, (byte) 0x9d, (byte) 0xb7);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x53, (byte) 0xe2, (byte) 0x9d, (byte) 0xb8);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x54, (byte) 0xe2, (byte) 0x9d, (byte) 0xb9);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x55, (byte) 0xe2, (byte) 0x9d, (byte) 0xba);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x56, (byte) 0xe2, (byte) 0x9d, (byte) 0xbb);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x57, (byte) 0xe2, (byte) 0x9d, (byte) 0xbc);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x58, (byte) 0xe2, (byte) 0x9d, (byte) 0xbd);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x59, (byte) 0xe2, (byte) 0x9d, (byte) 0xbe);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x5a, (byte) 0xe2, (byte) 0x9d, (byte) 0xbf);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x5b, (byte) 0xe2, (byte) 0x93, (byte) 0xab);
        entries[index++] = new TaggedBytes((byte) 0x5e, (byte) 0x5c, (byte) 0xe2, (byte) 0x93, (byte) 0xac);
        // The last write does not increment index, so index ends as the position of the final
        // entry: 458 plus 93 increments gives 551 when trimmed, and 459 plus 93 gives 552
        // otherwise.
        entries[index] = new TaggedBytes((byte) 0x5e, (byte) 0x5d, (byte) 0xe3, (byte) 0x89, (byte) 0x9b);
        // Checks the entry count: index + 1 must equal tableSize, for example 551 + 1 = 552 when
        // trimmed. A mismatch is only logged and class loading continues. Too many writes would
        // already have thrown during the assignments above, and too few would leave null slots at
        // the end that replace still reads member by member.
        if (index + 1 != tableSize) {
            Log.e("ARIBString", "initialization failure");
        }
        // Debug dump of the whole table, run only when verbose is true.
        if (verbose) {
            // dump the table as UTF-8 bytes
            for (int n = 0; n < tableSize; n++) {
                try {
                    // Decodes each payload as UTF-8, then re-encodes it with the platform default
                    // charset through getBytes(), so the logged bytes differ from data only if
                    // that default is not UTF-8.
                    byte[] bytes = new String(entries[n].data, 0, entries[n].data.length, "UTF-8").getBytes();
                    // Built up by string concatenation, one formatted byte per step.
                    String s = new String();
                    for (int k = 0; k < bytes.length; k++) {
                        // The format %1$2x pads with spaces, not zeros: byte 0x05 prints as ", 0x
                        // 5", while 0xe2 prints as ", 0xe2" because the formatter renders a
                        // negative byte as its unsigned value.
                        s += String.format(", 0x%1$2x", bytes[k]);
                    }
                    // Each line has the form of a constructor call, with row and cell as decimal
                    // ints followed by the hex bytes of the payload.
                    Logger.infoWithTag("ARIBString", "new ARIBTable(" + (int) entries[n].row + ", " + (int) entries[n].cell + s + ");");
                } catch (Exception e) {
                    // A failure on one entry is printed and the dump moves on to the next entry.
                    e.printStackTrace();
                }
            }
        }
    }

    // markers removed from the end of converted text
    private static final byte[] doubleArrowBytes = new byte[] {(byte) 0xe2, (byte) 0x87, (byte) 0x92};
    private static final byte[] arrowBytes = new byte[] {(byte) 0xe2, (byte) 0x86, (byte) 0x92};
    /**
     * Decoded once at class load and compared against the end of each converted string in
     * aribToUtf. These fields must stay below their byte arrays, because static fields initialize
     * in text order.
     */
    private static final String doubleArrow = fromUtf8(doubleArrowBytes);
    private static final String arrow = fromUtf8(arrowBytes);

    /**
     * Converts ARIB bytes to UTF-8, counting only when dst is null.
     * Returns the output length, or 0 if no table entry was used.
     */
    private static int replace(byte[] src, int offset, int length, byte[] dst) {
        // end is exclusive, so a length of 0 runs no iterations and the method returns 0.
        int end = length + offset;
        // Set only on a table hit, never for an EUC-JP fallback pair or a copied byte; it alone
        // decides whether the counted length or 0 is returned.
        boolean replaced = false;
        // Doubles as the count in the first pass and the write position in the second, so both
        // passes must advance it by the same amounts.
        int outLen = 0;
        while (offset < end) {
            // A byte with the high bit set starts a two-byte code only if its partner lies inside
            // the range. A lone high byte in the last position fails this test and is copied
            // unchanged below, like an ASCII byte.
            if ((src[offset] & 0x80) != 0 && offset + 1 < end) {
                // Both bytes are reduced by clearing the high bit and subtracting 32: lead byte
                // 0xfc gives 0x7c - 32 = 92, and second byte 0xa1 gives 0x21 - 32 = 1. A second
                // byte without its high bit yields the same cell, and second bytes 0x80 to 0x9f
                // give negative cells, which match no entry.
                byte row = (byte) ((src[offset] & 0x7f) - 32);
                byte cell = (byte) ((src[offset + 1] & 0x7f) - 32);
                byte[] payload = null;
                // Only the rows that have entries are searched, so every other two-byte code skips
                // the linear scan. Entries added for a new row also need this test widened, or
                // they will never be looked up.
                if (row == 1 || row == 13 || row == 85 || row == 86 || (90 <= row && row <= 94)) {
                    // Linear search in index order; the first matching entry wins, which settles
                    // duplicated row and cell pairs.
                    for (int n = 0; n < tableSize; n++) {
                        if (row == entries[n].row && cell == entries[n].cell) {
                            payload = entries[n].data;
                            break;
                        }
                    }
                }
                if (payload != null) {
                    // In the counting pass dst is null and only outLen advances; in the writing
                    // pass the payload goes to the current output position.
                    if (dst != null) {
                        copyFromTo(payload, dst, outLen);
                    }
                    // outLen grows by the payload size, not by the two input bytes, since payloads
                    // here range from two to eight bytes.
                    outLen = payload.length + outLen;
                    replaced = true;
                } else {
                    // A pair without a table entry is decoded as EUC-JP. putEucChar writes only
                    // when dst is non-null and returns the UTF-8 length either way, so both passes
                    // advance identically.
                    outLen = putEucChar(dst, outLen, src, offset) + outLen;
                }
                // Both bytes of the pair are consumed whether the pair was replaced or decoded.
                offset += 2;
                continue;
            }
            // ASCII bytes and a trailing lone high byte are copied as they are: one byte in, one
            // byte out.
            if (dst != null) {
                dst[outLen] = src[offset];
            }
            outLen++;
            offset++;
        }
        // Returns 0 when nothing came from the table, even if bytes were copied; the caller takes
        // 0 to mean decode the whole range as EUC-JP. Example: input 0x41, 0xad, 0xa1 copies 0x41
        // (outLen 1), then finds row 13, cell 1 and adds its three-byte payload, returning 4;
        // input 0x41 alone returns 0.
        return replaced ? outLen : 0;
    }

    /** Decodes one two-byte EUC-JP character and writes its UTF-8 bytes; returns their count. */
    private static int putEucChar(byte[] dst, int dstPos, byte[] src, int srcPos) {
        // Stays 0 when decoding yields null or encoding throws, so the pair then adds no output
        // bytes.
        int written = 0;
        // Decodes exactly the two bytes at srcPos; replace calls this only when srcPos + 1 lies
        // inside its range. A pair that is not valid EUC-JP comes back from the String constructor
        // as the charset's replacement text rather than as an error.
        String s = eucToUtf(src, srcPos, 2);
        if (s != null) {
            try {
                // The count of UTF-8 bytes, not of characters, is returned, because replace sizes
                // its output buffer in bytes.
                byte[] bytes = s.getBytes("UTF-8");
                if (dst != null) {
                    copyFromTo(bytes, dst, dstPos);
                }
                written = bytes.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return written;
    }

    /**
     * Encodes s as EUC-JP, then keeps only the characters found in fullWidthToAscii's lookup
     * string, each mapped to ASCII; all other characters are dropped from the result. If none
     * match, the original s is returned unchanged rather than an empty string.
     */
    public static String toAscii(String s) {
        try {
            String ascii = fullWidthToAscii(s.getBytes("EUC-JP"));
            if (ascii != null) {
                s = ascii;
            }
        } catch (Exception e) {}
        return s;
    }

    /**
     * Decodes a whole array as UTF-8. The null result is reached only if the charset name is
     * rejected, which the Java platform's required charsets rule out for UTF-8.
     */
    private static String fromUtf8(byte[] bytes) {
        String s;
        try {
            s = new String(bytes, 0, bytes.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * Public entry point; it passes verbose as the debug flag, so logging follows the same switch
     * as the table dump. Returns null for a null array or when conversion throws.
     */
    public static String aribToUtf(byte[] arib, int offset, int length) {
        return aribToUtf(arib, offset, length, verbose);
    }

    /**
     * Works in a fixed order: bracket check, two-pass conversion or plain EUC-JP decoding,
     * optional logging, then removal of a trailing marker.
     */
    private static String aribToUtf(byte[] arib, int offset, int length, boolean debug) {
        if (arib != null) {
            // square brackets are not expected in the input
            for (int n = 0; n < length; n++) {
                // Bytes 91 and 93 also wrap many table payloads, so a bracket already present in
                // the input could not be told apart from one added by the table. The check only
                // logs, and conversion carries on.
                if (arib[n + offset] == 91 || arib[n + offset] == 93) {
                    Log.e("ARIBString", "Huh?");
                }
            }
        }
        String s;
        if (arib != null) {
            try {
                // First pass with no buffer; returns the exact output size, or 0 when no table
                // entry applies.
                int size = replace(arib, offset, length, null);
                if (size == 0) {
                    // No table hit: the range is decoded as EUC-JP in one call and the second pass
                    // is skipped.
                    s = eucToUtf(arib, offset, length);
                } else {
                    // The buffer is sized from the first pass, so both passes must walk the input
                    // identically; copyFromTo logs if a write would run past its end.
                    byte[] utf8 = new byte[size];
                    // A size difference is only logged; the buffer is decoded as it stands.
                    if (replace(arib, offset, length, utf8) != size) {
                        Log.e("ARIBString", "replace() mismatch");
                    }
                    // The assembled bytes are UTF-8 whether they came from payloads, EUC-JP
                    // fallback or copied ASCII, so one decode yields the string. A lone high byte
                    // copied from the end of the range is not valid UTF-8 and decodes as the
                    // replacement character.
                    s = fromUtf8(utf8);
                }
            } catch (Exception e) {
                // Any runtime failure during conversion, such as an index outside arib, ends with
                // a null result.
                e.printStackTrace();
                s = null;
            }
        } else {
            s = null;
        }
        if (s != null) {
            // Logs the result together with the input and output bytes formatted by dumpHex.
            if (debug) {
                Log.i("ARIBString", "aribToUtf: " + s);
                Log.i("ARIBString", "aribToUtf: [in]" + dumpHex(arib, offset, length));
                try {
                    byte[] bytes = s.getBytes("UTF-8");
                    Log.i("ARIBString", "aribToUtf: [out]" + dumpHex(bytes, 0, bytes.length));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Only one marker is handled per call. If the text ends with doubleArrow, every
            // occurrence of it is removed, not just the last, and any arrow stays. arrow is
            // removed, again everywhere, only when the text does not end with doubleArrow.
            // replaceAll treats the marker as a regular expression pattern.
            if (s.endsWith(doubleArrow)) {
                s = s.replaceAll(doubleArrow, "");
            } else if (s.endsWith(arrow)) {
                s = s.replaceAll(arrow, "");
            }
        }
        return s;
    }

    /**
     * Copies all of src into dst starting at dstPos. An overflow is logged first; System.arraycopy
     * then throws before writing anything, the exception is printed, and dst is left unchanged by
     * this call.
     */
    private static void copyFromTo(byte[] src, byte[] dst, int dstPos) {
        if (src.length + dstPos > dst.length) {
            Log.e("ARIBString", "copy_from_to src[" + src.length + "] -> dst[" + dstPos + "/" + dst.length + "]");
        }
        try {
            System.arraycopy(src, 0, dst, dstPos, src.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps only the full-width characters of the EUC-JP text, mapped to ASCII; null if none. */
    private static String fullWidthToAscii(byte[] euc) {
        // Declared outside the loop so the loop can scan the decoded text one char at a time.
        int n = 0;
        // Stays null until the first match, which lets toAscii tell text with no recognised
        // characters apart from a real result.
        String s = null;
        try {
            // The bytes from toAscii are decoded back with the same charset, so the scan runs over
            // the original characters.
            String text = new String(euc, 0, euc.length, "EUC-JP");
            for (; n < text.length(); n++) {
                // A character's position in this string selects the character at the same position
                // in the ASCII string below. A character not found gives -1 and is skipped, so
                // unmatched characters vanish from the result.
                int indexOf = "\u3000\uff01\u201d\uff03\uff04\uff05\uff06\u2019\uff08\uff09\uff0a\uff0b\u3001\u30fc\uff0e\uff0f\uff10\uff11\uff12\uff13\uff14\uff15\uff16\uff17\uff18\uff19\uff1a\uff1b\uff1c\uff1d\uff1e\uff1f\uff20\uff21\uff22\uff23\uff24\uff25\uff26\uff27\uff28\uff29\uff2a\uff2b\uff2c\uff2d\uff2e\uff2f\uff30\uff31\uff32\uff33\uff34\uff35\uff36\uff37\uff38\uff39\uff3a\u3010\uff3c\u3011\uff3e\uff3f\uff40\uff41\uff42\uff43\uff44\uff45\uff46\uff47\uff48\uff49\uff4a\uff4b\uff4c\uff4d\uff4e\uff4f\uff50\uff51\uff52\uff53\uff54\uff55\uff56\uff57\uff58\uff59\uff5a\uff5b\uff5c\uff5d\u301c"
                        .indexOf(text.charAt(n));
                if (indexOf >= 0) {
                    if (s == null) {
                        s = "";
                    }
                    // The ASCII string runs in code order from space to tilde, so position 0
                    // yields a space and position 16 yields the digit 0.
                    s += " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
                            .charAt(indexOf);
                }
            }
            // On an exception the characters mapped so far are returned, or null if none had been
            // found.
            return s;
        } catch (Exception e) {}
        return s;
    }

    /**
     * Decodes length bytes from offset as EUC-JP. The range check only logs; the String
     * constructor then throws for a slice outside the array, and that exception reaches the
     * caller's handler.
     */
    private static String eucToUtf(byte[] euc, int offset, int length) {
        if (offset + length > euc.length) {
            Log.e("ARIBString", "eucToUtf euc[" + offset + " / " + euc.length + "]");
        }
        if (euc != null) {
            try {
                // Returns null instead when the runtime has no EUC-JP charset.
                return new String(euc, offset, length, "EUC-JP");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Formats each byte as a space, 0x and two zero-padded hex digits, so bytes 0x05 and 0xe2 give
     * " 0x05 0xe2". The leading space lets the result follow a log label directly.
     */
    private static String dumpHex(byte[] bytes, int offset, int length) {
        String s = new String();
        for (int n = 0; n < length; n++) {
            s += " " + String.format("0x%02x", bytes[offset + n]);
        }
        return s;
    }
}
