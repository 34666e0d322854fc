/*
 * Checks PVRVideoDataManager for SD card playback. One test feeds it a month's record flags and
 * asks which days have records and at what midnights. The other gives it per-day lists of time
 * items and reads back one sorted timeline without repeats. Each test builds its own manager, so
 * nothing is shared between them.
 */
package com.zennetra.picamera.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennetra.picamera.bean.aliprotocol.MonthRecordFlagsInfo;
import com.zennetra.picamera.pvr.PVRTimeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** SD-card playback: which days of a month have records, and the day's timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PVRVideoDataManagerTest {

    /**
     * A fixed zone keeps the expected midnight values the same on any machine.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    @Test
    public void monthFlagsTellTheDaysWithRecords() {
        PVRVideoDataManager<PVRTimeItem> manager = new PVRVideoDataManager<>("test");
        MonthRecordFlagsInfo march = new MonthRecordFlagsInfo("202403");
        // One character per day, 31 in all: a '1' at index 1 and at index 30 marks the 2nd and the
        // 31st.
        march.setRecordFlagsArray("0100000000000000000000000000001".toCharArray());
        manager.putMonthDateList("202403", march);

        assertTrue(manager.hasMonthDateList("202403"));
        assertTrue(manager.hasPVRVideoOnDate("20240302"));
        assertTrue(manager.hasPVRVideoOnDate("20240331"));
        // The first day's flag is '0'. A day in the next month has no stored flags, so it is false
        // as well.
        assertFalse(manager.hasPVRVideoOnDate("20240301"));
        assertFalse(manager.hasPVRVideoOnDate("20240402"));

        // 2024-03-02 and 2024-03-31, 00:00 UTC
        assertArrayEquals(new long[]{1709337600000L, 1711843200000L}, manager.getMonthDateList("202403", UTC));
        // A month with no stored flags gives an empty array, not null.
        assertEquals(0, manager.getMonthDateList("202404", UTC).length);
    }

    @Test
    public void dayListsJoinOneSortedTimelineWithoutRepeats() {
        PVRVideoDataManager<PVRTimeItem> manager = new PVRVideoDataManager<>("test");
        // The item (100, 200) is in both days' lists, and each list is out of order.
        manager.putPVRTimeItemList("2024-03-02", Arrays.asList(new PVRTimeItem(500, 600), new PVRTimeItem(100, 200)));
        manager.putPVRTimeItemList("2024-03-01", Arrays.asList(new PVRTimeItem(100, 200), new PVRTimeItem(10, 20)));

        List<PVRTimeItem> timeline = manager.getTotalItemList();
        // Four items go in; the shared one is kept once, sorted by start time as 10, 100, 500.
        assertEquals(3, timeline.size());
        assertEquals(10, timeline.get(0).getStartTime());
        assertEquals(100, timeline.get(1).getStartTime());
        assertEquals(500, timeline.get(2).getStartTime());

        // A single day's list still holds both of its items, and a day never stored gives an empty
        // list.
        assertEquals(2, manager.getPVRTimeItemList("2024-03-01").size());
        assertTrue(manager.getPVRTimeItemList("2024-03-03").isEmpty());

        // clear drops the day lists, so the earlier day is no longer known.
        manager.clear();
        assertFalse(manager.hasPVRTimeItemList("2024-03-01"));
    }
}
