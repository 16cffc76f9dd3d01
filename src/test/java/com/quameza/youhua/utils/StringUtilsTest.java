/*
 * Unit tests for StringUtils covering byte-size formatting with one decimal place, lenient number
 * parsing with fallback values, app-name trimming and float rounding.
 */
package com.quameza.youhua.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void bytesKeepOneDecimal() {
        assertEquals("100B", StringUtils.formatBytes(100));
        assertEquals("100", StringUtils.formatBytes(100, false));
        // 1536 / 1024 = 1.5 gives "1.5KB"; formatBytesInK takes kilobytes, so 2048 becomes "2.0M".
        assertEquals("1.5KB", StringUtils.formatBytes(1536));
        assertEquals("1.5GB", StringUtils.formatBytes(1536L * 1024 * 1024));
        assertEquals("2.0M", StringUtils.formatBytesInK(2048));
    }

    @Test
    public void numbersParseOrFallBack() {
        // The first run of digits is taken, so "v12.3" gives 12 and "-7" loses its sign; a string
        // with no digits returns the fallback.
        assertEquals(12, StringUtils.extractPositiveInteger("v12.3", -1));
        assertEquals(7, StringUtils.extractPositiveInteger("-7", 0));
        assertEquals(5, StringUtils.extractPositiveInteger("abc", 5));
        assertEquals(3, StringUtils.parseInt("x", 3));
        assertEquals(12, StringUtils.parseInt("12"));
        assertEquals(9L, StringUtils.parseLong(null, 9));
        assertEquals(0f, StringUtils.parseFloat(null), 0f);
        assertEquals(0f, StringUtils.parseFloat("x"), 0f);
        assertEquals(1.5f, StringUtils.parseFloat("1.5"), 0f);
    }

    @Test
    public void namesAndFloatsAreTrimmedAndRounded() {
        // Only leading spaces, including the non-breaking one, are removed; the trailing space
        // stays.
        assertEquals("app ", StringUtils.trimAppName("\u00A0 app "));
        assertEquals("app", StringUtils.trimAppName("app"));
        // Half rounds up here: 1.25 at one place gives "1.3", and 2.6 at zero places gives "3".
        assertEquals("1.3", StringUtils.formatFloat(1.25f, 1).toString());
        assertEquals("3", StringUtils.formatFloat(2.6f, 0).toString());
    }
}
