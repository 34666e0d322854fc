/*
 * Checks JCPUtils, the helpers for the LAN camera reply text "[Success]k=v;k=v;". It tests parsing
 * replies into a result and then into annotated beans, looking up single properties, and the day
 * plans in which each day's hours are the low 24 bits of a number. A day plan "d:bits" becomes a
 * list of hour slots and back again, and a week strategy has to name all seven days.
 */
package com.zennetra.picamera.jco.jcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The text reply protocol of LAN (JCO) cameras: replies, beans filled from them, week plans. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JCPUtilsTest {

    @Test
    public void motionDetectReplyFillsTheSettingsBean() {
        // The leading space is allowed. The text after the last semicolon is the literal
        // characters backslash r backslash n, and it does not end up in any value.
        JCPResult result = JCPUtils.parseResult(
                " [Success]enable=1;thresh=3;mbdesc=a=b;level=x;timestrategy=0:16777215;\\r\\n");
        assertTrue(result.isSuccess());

        Map<String, String> pairs = result.getResultParamPair();
        JCPMotionDetectInfo info = JCPUtils.parse(JCPMotionDetectInfo.class, pairs);

        assertEquals(1, info.getEnable());
        assertEquals(3, info.getThresh());
        // The value is split at the first '=' only, so "mbdesc=a=b" gives "a=b".
        assertEquals("a=b", info.getMbdesc());
        // not a number: the field keeps its default
        assertEquals(0, info.getLevel());
        // The key timestrategy fills the field read through getTimeStrategy.
        assertEquals("0:16777215", info.getTimeStrategy());
    }

    @Test
    public void errorAndMalformedReplies() {
        JCPResult error = JCPUtils.parseResult("[Error]code=5;");
        assertFalse(error.isSuccess());
        // For an error reply, data is the text after the tag and there is no error message.
        assertEquals("code=5;", error.getData());
        assertNull(error.getErrorMsg());

        JCPResult garbage = JCPUtils.parseResult("hello");
        assertFalse(garbage.isSuccess());
        // Text with no [Success] or [Error] tag gives no data but does give an error message;
        // blank text does too.
        assertNull(garbage.getData());
        assertTrue(garbage.getErrorMsg() != null);

        JCPResult empty = JCPUtils.parseResult("  ");
        assertFalse(empty.isSuccess());
        assertTrue(empty.getErrorMsg() != null);
    }

    @Test
    public void propertyLookupMatchesTheWholeName() {
        String reply = "[Success]ab=2;a=1;";
        // Names are matched whole: looking up "a" skips "ab=2", and "b" finds nothing even though
        // "ab" contains it.
        assertEquals("1", JCPUtils.getPropertyFromResponseResult("a", reply));
        assertEquals("2", JCPUtils.getPropertyFromResponseResult("ab", reply));
        assertNull(JCPUtils.getPropertyFromResponseResult("b", reply));
        assertNull(JCPUtils.getPropertyFromResponseResult("a", null));
        // Only the first '=' splits a pair, so the value "x?a=1" comes back whole.
        assertEquals("x?a=1", JCPUtils.getPropertyFromResponseResult("a", "[Success]a=x?a=1;"));
    }

    public static class Base {
        @JCPSerializedName("name")
        String baseName = "unset";
        @JCPSerializedName("on")
        boolean on;
    }

    /**
     * Child and Base both map a field to "name", and the subclass field alone receives it. The
     * "id" field is marked as required.
     */
    public static class Child extends Base {
        @JCPSerializedName("name")
        String childName;
        @JCPSerializedName(value = "id", isMustExists = true)
        long id;
    }

    @Test
    public void subclassNameWinsAndRequiredNamesMustBePresent() {
        Map<String, String> data = new HashMap<>();
        data.put("name", "cam");
        // "TRUE" in capitals still sets the boolean.
        data.put("on", "TRUE");
        // 4294967296 is 2^32, which does not fit in an int, so the long field must be parsed as a
        // long.
        data.put("id", "4294967296");
        Child child = JCPUtils.parse(Child.class, data);
        assertEquals("cam", child.childName);
        assertEquals("unset", child.baseName);
        assertTrue(child.on);
        assertEquals(4294967296L, child.id);

        data.remove("id");
        // Without the required "id", parse returns null instead of a partly filled bean.
        assertNull(JCPUtils.parse(Child.class, data));
    }

    /**
     * Each pair of ints is boxed into an Integer[] {first hour, last hour}, the shape
     * getPeriodString reads.
     */
    private static List<Integer[]> ranges(int[]... hours) {
        List<Integer[]> list = new ArrayList<>();
        for (int[] h : hours) {
            list.add(new Integer[]{h[0], h[1]});
        }
        return list;
    }

    @Test
    public void dayPlanEncodesHourRangesAsBitsAndDecodesBack() {
        // hours 0-2 and 8-12: bits 0..2 and 8..12
        String period = JCPUtils.getPeriodString(3, ranges(new int[]{0, 2}, new int[]{8, 12}));
        // Bits 0 to 2 sum to 7 and bits 8 to 12 sum to 7936, so 7 + 7936 = 7943 after the day
        // "3:".
        assertEquals("3:7943", period);
        // overlapping ranges: hour 7 lies only in the later one
        assertEquals("3:8191", JCPUtils.getPeriodString(3, ranges(new int[]{8, 12}, new int[]{0, 9})));
        // With no ranges, all 32 characters are '0'.
        assertEquals("00000000000000000000000000000000", JCPUtils.getHoursBinary32Bit(null));

        // In "7:5", day 7 adds no slot, nor does "bad", so only days 3 and 4 give slots. In
        // "4:8388608", the number is 2^23.
        DayOfWeekTimeInfo[] plan = JCPUtils.covertJCPPlanString(period + ",7:5,bad,4:8388608");
        assertEquals(3, plan.length);
        // The two runs of day 3 come out with hours 8 to 12 first and hours 0 to 2 second.
        assertSlot(plan[0], 3, 8, 12);
        assertSlot(plan[1], 3, 0, 2);
        // hour 23 alone
        assertSlot(plan[2], 4, 23, 23);
        // An empty string gives null, not an empty array.
        assertNull(JCPUtils.covertJCPPlanString(""));
    }

    private static void assertSlot(DayOfWeekTimeInfo info, int day, int beginHour, int endHour) {
        assertEquals(day, info.getDayOfWeek());
        // Slot times are seconds from midnight, hour * 3600.
        assertEquals(beginHour * 3600, info.getBeginTime());
        assertEquals(endHour * 3600, info.getEndTime());
    }

    @Test
    public void weekStrategyTextRoundTripsAndRejectsMissingDays() {
        // Seven values for days 0 to 6; the first is 2^32 - 1, beyond the int range.
        long[] week = {4294967295L, 0, 1, 2, 3, 4, 16777215};
        String text = JCPUtils.generateWeekDaysArray2TimeStrategyText(week);
        // Each day is written as "day:value," with a trailing comma after the last one.
        assertEquals("0:4294967295,1:0,2:1,3:2,4:3,5:4,6:16777215,", text);
        assertArrayEquals(week, JCPUtils.parseWeekDays(text));

        // A day index outside 0 to 6, a value that is not a number, or fewer than seven days all
        // give null.
        assertNull(JCPUtils.parseWeekDays("0:1,1:1,2:1,3:1,4:1,5:1,9:1"));
        assertNull(JCPUtils.parseWeekDays("0:1,1:1,2:1,3:1,4:1,5:1,6:x"));
        assertNull(JCPUtils.parseWeekDays("0:1,1:1"));
    }

    @Test
    public void allDayPlansAndCapacityFlags() {
        // 2164260863 is 2^31 + 16777215; all 24 hour bits are set, and the higher bit does not
        // change the answer.
        assertTrue(JCPUtils.isAllDaysValid("0:16777215,1:2164260863"));
        // 255 covers hours 0 to 7 only, so that day is not all-day, and an empty plan is not
        // either.
        assertFalse(JCPUtils.isAllDaysValid("0:16777215,1:255"));
        assertFalse(JCPUtils.isAllDaysValid(""));

        // The text is trimmed, and only "1" counts as supported; other text and null do not.
        assertTrue(JCPUtils.isSupportCapacity(" 1 "));
        assertFalse(JCPUtils.isSupportCapacity("2"));
        assertFalse(JCPUtils.isSupportCapacity("yes"));
        assertFalse(JCPUtils.isSupportCapacity(null));
    }
}
