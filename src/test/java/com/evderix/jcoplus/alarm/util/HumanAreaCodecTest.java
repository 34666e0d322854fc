/*
 * Checks HumanAreaCodec against DeviceAlarmUtil's grid of 18 rows by 22 columns. A motion area is
 * a rectangle of inclusive cell indexes, encoded as rows of '0' and '1' followed by commas and
 * decoded back to its bounds. A human area is a free grid of cells that must come back cell for
 * cell.
 */
package com.evderix.jcoplus.alarm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evderix.jcoplus.setting.util.DeviceAlarmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Alarm areas drawn over the picture, written to and read from the device's cell grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HumanAreaCodecTest {

    /**
     * A key missing from the decoded map yields null and fails the matching assertion.
     */
    private static void assertArea(Map<String, Integer> area, int left, int top, int right, int bottom) {
        assertEquals(Integer.valueOf(left), area.get("leftIndex"));
        assertEquals(Integer.valueOf(top), area.get("topIndex"));
        assertEquals(Integer.valueOf(right), area.get("rightIndex"));
        assertEquals(Integer.valueOf(bottom), area.get("bottomIndex"));
    }

    @Test
    public void aMotionRectangleRoundTripsThroughTheGrid() {
        String grid = HumanAreaCodec.encodeMotionArea(2, 3, 10, 8);
        // Each row is COL_NUM characters plus a comma, and the last row keeps its comma too.
        assertEquals(DeviceAlarmUtil.ROW_NUM * (DeviceAlarmUtil.COL_NUM + 1), grid.length());
        String[] rows = grid.split(",");
        // Rows 2 and 9 lie just outside top 3 and bottom 8, so both bounds are shown to be
        // inclusive. Columns 2 through 10 give nine '1' characters: 2 + 9 + 11 = 22.
        assertEquals("0000000000000000000000", rows[2]);
        assertEquals("0011111111100000000000", rows[3]);
        assertEquals("0011111111100000000000", rows[8]);
        assertEquals("0000000000000000000000", rows[9]);

        assertArea(HumanAreaCodec.decodeMotionArea(grid), 2, 3, 10, 8);
        // one cell
        assertArea(HumanAreaCodec.decodeMotionArea(HumanAreaCodec.encodeMotionArea(5, 5, 5, 5)), 5, 5, 5, 5);
    }

    @Test
    public void noMarkedCellMeansTheWholePicture() {
        // An empty string and the inverted rectangle left 1 > right 0 both mark no cell. Decoding
        // then falls back to the whole grid, 0..21 by 0..17.
        assertArea(HumanAreaCodec.decodeMotionArea(""), 0, 0, 21, 17);
        assertArea(HumanAreaCodec.decodeMotionArea(HumanAreaCodec.encodeMotionArea(1, 1, 0, 0)), 0, 0, 21, 17);
    }

    @Test
    public void aHumanGridRoundTrips() {
        // Null decodes to ROW_NUM rows of '0', which the test then edits.
        char[][] cells = HumanAreaCodec.decodeHumanArea(null);
        assertEquals(DeviceAlarmUtil.ROW_NUM, cells.length);
        assertEquals('0', cells[17][21]);
        // Marks two opposite corners and an inner cell, so the round trip covers both edges and
        // the middle.
        cells[0][0] = '1';
        cells[17][21] = '1';
        cells[9][4] = '1';

        char[][] back = HumanAreaCodec.decodeHumanArea(HumanAreaCodec.encodeHumanArea(cells));
        for (int row = 0; row < cells.length; row++) {
            assertArrayEquals(cells[row], back[row]);
        }
    }
}
