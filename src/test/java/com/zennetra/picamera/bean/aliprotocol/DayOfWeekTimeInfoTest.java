/*
 * Checks how DayOfWeekTimeInfo stores repeat days and how it decides that two weekly periods
 * clash. Robolectric runs with the plain framework Application rather than the manifest's
 * application class. Periods are built from a begin second and an end second of the day, plus a
 * comma list of day names.
 */
package com.zennetra.picamera.bean.aliprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** Weekly alarm and record periods: their repeat days and the overlap checks of the period editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DayOfWeekTimeInfoTest {

    /**
     * The third constructor argument is always 0 here.
     */
    private static DayOfWeekTimeInfo period(int begin, int end, String days) {
        DayOfWeekTimeInfo info = new DayOfWeekTimeInfo(begin, end, 0);
        info.setRepeatDays(days);
        return info;
    }

    @Test
    public void repeatDaysAreWrittenInListOrderAndReadBackSorted() {
        DayOfWeekTimeInfo info = new DayOfWeekTimeInfo();
        // The days are given unsorted (3, 1, 0), and the asserts below show that 0 is sun, 1 is
        // mon and 3 is wed.
        info.setDayOfWeekList(new ArrayList<>(Arrays.asList(3, 1, 0)));
        assertEquals("wed,mon,sun", info.getRepeatDays());
        assertEquals(Arrays.asList(0, 1, 3), info.getDayOfWeekList());

        // An empty list clears the days to null, not to an empty string.
        info.setDayOfWeekList(new ArrayList<Integer>());
        assertNull(info.getRepeatDays());
        assertFalse(info.hasRepeatDays());

        assertTrue(DayOfWeekTimeInfo.isAllDay(DayOfWeekTimeInfo.createDefault()));
        // Covering 0 to 86399 on only two days does not count as all day.
        assertFalse(DayOfWeekTimeInfo.isAllDay(new DayOfWeekTimeInfo[]{period(0, 86399, "mon,tue")}));
    }

    @Test
    public void periodsOverlapOnlyOnASharedDayAndTime() {
        DayOfWeekTimeInfo morning = period(3600, 7200, "mon,wed");
        // 7000 to 9000 starts before the morning period ends at 7200, on the shared wed.
        assertTrue(morning.overlaps(period(7000, 9000, "wed")));
        // touching is not overlapping
        assertFalse(morning.overlaps(period(7200, 9000, "mon")));
        assertFalse(morning.overlaps(period(3600, 7200, "tue")));
        // A period with no days clashes with nothing.
        assertFalse(morning.overlaps(period(3600, 7200, null)));
    }

    @Test
    public void aPeriodPastSaturdayMidnightWrapsToSunday() {
        // 82800 to 90000 runs past 86400, into sun 0 to 3600. So it meets sun 0 to 1800 but only
        // touches 3600 to 7200.
        DayOfWeekTimeInfo lateSaturday = period(82800, 90000, "sat");
        assertTrue(lateSaturday.overlaps(period(0, 1800, "sun")));
        assertFalse(lateSaturday.overlaps(period(3600, 7200, "sun")));
    }

    @Test
    public void periodsTooCloseToEachOtherAreFound() {
        DayOfWeekTimeInfo existing = period(7500, 9000, "fri");
        // With a 600 s minimum gap, 7200 to 7500 leaves only 300 s and is too close, while 6800 to
        // 7500 leaves 700 s and is fine.
        assertTrue(existing.overlapsWithInterval(period(3600, 7200, "fri"), 600));
        assertFalse(existing.overlapsWithInterval(period(3600, 6800, "fri"), 600));
    }
}
