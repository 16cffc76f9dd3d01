/*
 * Pins the text and numbers produced by DataFactory's size, speed and chart helpers, with exact
 * expected strings. MB is 1024 × 1024 bytes, so every expected value can be traced from binary
 * units.
 */
package com.quameza.youhua.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataFactoryTest {
    private static final long MB = 1024 * 1024;

    @Test
    public void unitsRoundAsDocumented() {
        // Whole kilobytes are shown here: 1000 bytes give 0KB and 1536 give 2KB, while megabytes
        // keep one decimal when the value is not whole.
        assertEquals("0KB", DataFactory.unitHandler(1000));
        assertEquals("2KB", DataFactory.unitHandler(1536));
        assertEquals("1.5MB", DataFactory.unitHandler(3 * MB / 2));
        assertEquals("2MB", DataFactory.unitHandler(2 * MB));
        assertEquals("0", DataFactory.unitformat(1000));
        assertEquals("2", DataFactory.unitformat(1536));
        assertEquals("1.5", DataFactory.unitformat(3 * MB / 2));
        assertEquals("K", DataFactory.unit(1536));
        assertEquals("M", DataFactory.unit(MB));
        assertArrayEquals(new float[] {1.5f, 0f}, DataFactory.formatByteToMb(new long[] {3 * MB / 2, 1000}), 0f);
        // 4096 × 1024 × 1024 is 4294967296, which only fits because the result is a long.
        assertEquals(4294967296L, DataFactory.unittobyte(4096));
    }

    @Test
    public void fitMbGbSwitchesToGAndTruncatesWholeValues() {
        assertEquals("0M", DataFactory.formatByteToFitMbGb(0));
        assertEquals("1.5M", DataFactory.formatByteToFitMbGb(3 * MB / 2));
        assertEquals("2M", DataFactory.formatByteToFitMbGb(2 * MB));
        // 1.9 MB with zero decimals gives 1M, so the value is cut rather than rounded.
        assertEquals("1M", DataFactory.formatByteToFitMbGb(19 * MB / 10, 0));
        assertEquals("1.05M", DataFactory.formatByteToFitMbGb(105 * MB / 100, 2));
        // The switch to G happens at 1000 MB: 1000 MB prints as 1G.
        assertEquals("1G", DataFactory.formatByteToFitMbGb(1000 * MB));
    }

    @Test
    public void chartNumbersAddHeadroom() {
        // A peak of 80 gives a chart maximum of 100, and an all-zero chart still gets 10.
        assertEquals(100, DataFactory.getChartMaxNum(80, 0));
        assertEquals(10, DataFactory.getChartMaxNum(0, 0));
        assertEquals(2, DataFactory.getMaxRowNum(14));
    }

    @Test
    public void speedsAndByteSizes() {
        assertEquals("0K/s", DataFactory.formatFlowSpeed(0));
        // 102 bytes is about 0.0996 K, so the text is <0.1K/s instead of 0K/s.
        assertEquals("<0.1K/s", DataFactory.formatFlowSpeed(102));
        assertEquals("1.5K/s", DataFactory.formatFlowSpeed(1536));
        // 20.88 K prints as 20K/s, so the fraction is dropped here.
        assertEquals("20K/s", DataFactory.formatFlowSpeed(20 * 1024 + 900));
        assertEquals("1.5M/s", DataFactory.formatFlowSpeed(3 * MB / 2));
        assertEquals("500B", DataFactory.formatBytesWithUnit(500, true));
        assertEquals("2MB", DataFactory.formatBytesWithUnit(2 * MB, true));
        assertEquals("100B", DataFactory.formatBytes(100, true));
        assertEquals("2K", DataFactory.formatBytes(1536, false));
        // Just over 1.5 MB gives 2MB through formatBytes, while 1.5 GB keeps its decimal.
        assertEquals("2MB", DataFactory.formatBytes(3 * MB / 2 + 1, true));
        assertEquals("1.5GB", DataFactory.formatBytes(1536 * MB, true));
    }
}
