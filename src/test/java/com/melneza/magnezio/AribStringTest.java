/*
 * Checks AribString: aribToUtf decodes EUC-JP bytes, turns two-byte table codes into their symbols
 * and drops trailing arrows, while toAscii turns full-width text into ASCII.
 */
package com.melneza.magnezio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AribStringTest {
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void tableCodeBecomesItsSymbolAndTheRestIsEucJp() throws Exception {
        // EUC-JP text with one table code appended, so the decoder must switch between both kinds
        // of bytes within one buffer.
        byte[] text = "ニュース".getBytes("EUC-JP");
        byte[] arib = new byte[text.length + 2];
        System.arraycopy(text, 0, arib, 0, text.length);
        arib[text.length] = (byte) 0xfe;     // row 0x5e
        arib[text.length + 1] = (byte) 0xe1; // cell 0x41: circled one
        assertEquals("ニュース①", AribString.aribToUtf(arib, 0, arib.length));
    }

    @Test
    public void trailingArrowIsRemoved() throws Exception {
        byte[] arib = ("番組→").getBytes("EUC-JP");
        assertEquals("番組", AribString.aribToUtf(arib, 0, arib.length));
    }

    @Test
    public void fullWidthUrlBecomesAscii() {
        assertEquals("http://a.jp/", AribString.toAscii("ｈｔｔｐ：／／ａ．ｊｐ／"));
    }

    @Test
    public void asciiBesideATableCodeIsCopiedByteForByte() {
        // Single ASCII bytes on both sides of the table code come through unchanged and in place.
        byte[] arib = bytes('N', 'H', 'K', 0xfe, 0xe1, '7');
        assertEquals("NHK①7", AribString.aribToUtf(arib, 0, arib.length));
    }

    @Test
    public void trailingDoubleArrowRemovesEveryDoubleArrow() throws Exception {
        // A double arrow at the end makes the decoder remove the middle one as well.
        byte[] arib = "次回⇒予告⇒".getBytes("EUC-JP");
        assertEquals("次回予告", AribString.aribToUtf(arib, 0, arib.length));
    }

    @Test
    public void toAsciiKeepsOnlyFullWidthCharactersOrLeavesPlainText() {
        // Where full-width characters are present, only they are kept, turned into ASCII; text
        // with none is returned as it is.
        assertEquals("HP:http://a.jp/", AribString.toAscii("番組ＨＰ：ｈｔｔｐ：／／ａ．ｊｐ／"));
        assertEquals("http://a.jp/", AribString.toAscii("http://a.jp/"));
    }
}
