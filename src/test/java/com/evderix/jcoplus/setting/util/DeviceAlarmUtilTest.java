/*
 * Checks DeviceAlarmUtil in both directions. A RecordPlan of days and text hours becomes seven
 * "day:mask," entries, and such a command is parsed back into a plan. Unchosen days get mask 0,
 * and a chosen day's mask has bit h set for each covered hour h plus bit 31.
 */
package com.evderix.jcoplus.setting.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evderix.jcoplus.setting.model.RecordPlan;
import com.evderix.jcoplus.setting.model.Weekday;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/** The alarm detection time of LAN cameras: a week of hour masks written from and read into a plan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceAlarmUtilTest {

    /**
     * The hours are set as text because RecordPlan keeps start and end time as strings.
     */
    private static RecordPlan plan(List<Weekday> days, String start, String end) {
        RecordPlan plan = new RecordPlan();
        plan.setWeek(days);
        plan.setStart_time(start);
        plan.setEnd_time(end);
        return plan;
    }

    @Test
    public void chosenDaysAndHoursRoundTrip() {
        // Hours 8..17 give 2^18 − 2^8 = 261888, and adding 2^31 = 2147483648 gives 2147745536.
        // Monday and Wednesday take indexes 1 and 3.
        String cmd = DeviceAlarmUtil.createMotionTimeCmd(
                plan(Arrays.asList(Weekday.Monday, Weekday.Wednesday), "8", "17"));
        // hours 8..17 set, plus the flag bit 31; index 0 is Sunday
        assertEquals("0:0,1:2147745536,2:0,3:2147745536,4:0,5:0,6:0,", cmd);

        RecordPlan back = new RecordPlan();
        DeviceAlarmUtil.calculateDetectTime(cmd, back);
        assertEquals(Arrays.asList(Weekday.Monday, Weekday.Wednesday), back.getWeek());
        assertEquals("8", back.getStart_time());
        assertEquals("17", back.getEnd_time());
    }

    @Test
    public void aRangeOverMidnightGuardsTheNight() {
        List<Weekday> everyday = Arrays.asList(Weekday.Monday, Weekday.Tuesday, Weekday.Wednesday,
                Weekday.Thursday, Weekday.Friday, Weekday.Saturday, Weekday.Sunday);
        // The end hour is lower than the start hour, so the range wraps. Bits 0..6 give 127 and
        // bits 22 and 23 give 12582912, so the mask is 2147483648 + 12582912 + 127 = 2160066687.
        String cmd = DeviceAlarmUtil.createMotionTimeCmd(plan(everyday, "22", "6"));
        // hours 0..6 and 22..23
        assertEquals("0:2160066687,", cmd.substring(0, 13));

        RecordPlan back = new RecordPlan();
        DeviceAlarmUtil.calculateDetectTime(cmd, back);
        assertEquals("22", back.getStart_time());
        assertEquals("6", back.getEnd_time());
        // Compared as sets, since the test doesn't fix the order in which the days come back.
        assertEquals(EnumSet.copyOf(everyday), EnumSet.copyOf(back.getWeek()));

        // A full day is 2^24 − 1 = 16777215, plus 2^31, which gives 2164260863 on each of the
        // seven days.
        assertEquals("0:2164260863,1:2164260863,2:2164260863,3:2164260863,4:2164260863,5:2164260863,6:2164260863,",
                DeviceAlarmUtil.createMotionTimeCmd(plan(everyday, "0", "23")));
    }

    @Test
    public void emptyTimeMeansAllDayEveryDayAndShortTextChangesNothing() {
        RecordPlan plan = plan(Arrays.asList(Weekday.Friday), "1", "2");
        // Two entries are fewer than seven, so the plan keeps Friday and hour 1.
        DeviceAlarmUtil.calculateDetectTime("0:1,1:1", plan);
        assertEquals(Arrays.asList(Weekday.Friday), plan.getWeek());
        assertEquals("1", plan.getStart_time());

        // Empty text resets the plan to all seven days, 0 to 23.
        DeviceAlarmUtil.calculateDetectTime("", plan);
        assertEquals(7, plan.getWeek().size());
        assertEquals("0", plan.getStart_time());
        assertEquals("23", plan.getEnd_time());
    }

    @Test
    public void aPlanWithNoDayCopies() {
        // Weekday.None must survive copy() as a one-element week.
        RecordPlan copy = plan(Arrays.asList(Weekday.None), "8", "17").copy();
        assertEquals(Arrays.asList(Weekday.None), copy.getWeek());
    }
}
