/*
 * Checks that EscapeUnescape's paired calls undo each other: encode and decode in UTF-8 and
 * GB2312, and escape and unescape on mixed scripts with spaces and %.
 */
package com.mellelin.mmap.commons;

import static org.junit.Assert.*;

import org.junit.Test;

public class EscapeUnescapeTest {

    @Test
    public void encodingsRoundTrip() {
        for (String charset : new String[] {"UTF-8", "GB2312"}) {
            assertEquals("AZaz中文", EscapeUnescape.decode(EscapeUnescape.encode("AZaz中文", charset), charset));
            // Each decoded keyword comes back followed by a space, the last one too.
            assertEquals("AZ 中文 az ", EscapeUnescape.decodeKeywords(EscapeUnescape.encodeKeyWords("AZ 中文 az", charset), charset));
        }
        assertEquals("AZaz 09,中文%שלום", EscapeUnescape.unescape(EscapeUnescape.escape("AZaz 09,中文%שלום")));
    }
}
