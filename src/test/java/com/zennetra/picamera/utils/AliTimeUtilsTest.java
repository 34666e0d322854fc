package com.zennetra.picamera.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/** The day and month texts and day times that SD-card and cloud playback query records with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AliTimeUtilsTest {

    @Test
    public void dateTextSplitsIntoMonthAndDay() {
        assertEquals("202402", AliTimeUtils.dateText2MonthText("20240229"));
        assertEquals("29", AliTimeUtils.dateText2day("20240229"));
        assertEquals("", AliTimeUtils.dateText2MonthText("2024022"));
        assertEquals("", AliTimeUtils.dateText2day("2024-02-29"));
    }

    @Test
    public void monthDaysStartAtMidnightOfTheFirstInTheGivenZone() {
        long[] days = AliTimeUtils.getDateTimes("202403", TimeZone.getTimeZone("GMT+08:00"));
        // 2024-03-01 00:00 at UTC+8 is 2024-02-29 16:00 UTC
        assertEquals(1709222400000L, days[0]);
        assertEquals(1709222400000L + 9 * 86400000L, days[9]);
        // one midnight a day of the month: March's 31st is there, February 2024 stops at the 29th
        assertEquals(31, days.length);
        assertEquals(29, AliTimeUtils.getDateTimes("202402", TimeZone.getTimeZone("GMT+08:00")).length);

        assertEquals(0, AliTimeUtils.getDateTimes("March", TimeZone.getDefault()).length);
    }
}
