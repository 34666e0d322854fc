/*
 * Checks how JcpUtils turns camera replies into data. "[Success]" and "[Error]" replies become
 * JcpResult values, "key=value;" records become maps, and maps fill classes whose fields carry
 * JCPSerializedName. Separately, comma-separated "key:value" text is split, and alarm-time
 * strategies are encoded as one bitmask per week day and parsed back, both as raw ints and as
 * DayOfWeekTimeInfo slots.
 */
package com.zennetra.picamera.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.jco.bean.JCPPreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Camera command replies as the device classes read them, and the alarm-time week strategy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JcpUtilsTest {

    @Test
    public void presetReplyRecordsBecomePresets() {
        // The Java escapes leave a literal backslash-r backslash-n text at the end rather than a
        // line break; parsing still yields "1" for "enable = 1", with the spaces trimmed.
        JcpResult reply = JcpUtils.parseResult("[Success]index=0; enable = 1;status=2;\\r\\n");
        assertTrue(reply.isSuccess());
        Map<String, String> params = reply.toParamMap();
        assertEquals("1", params.get("enable"));

        // String values are converted to the int fields of JCPPreset: index 0, enable 1.
        JCPPreset preset = JcpUtils.createFromMap(JCPPreset.class, params);
        assertEquals(0, preset.getIndex());
        assertEquals(1, preset.getEnable());
    }

    @Test
    public void replyParamsAndErrors() {
        JcpResult result = new JcpResult("x");
        // Traced: a repeated "a" keeps its last value 3, "flag" without '=' maps to "", "=x" with
        // no key is dropped and "c=" gives "", leaving four keys.
        result.setData("a=1; b = 2;flag;=x;c=;a=3");
        Map<String, String> map = result.toParamMap();
        assertEquals("3", map.get("a"));
        assertEquals("2", map.get("b"));
        assertEquals("", map.get("flag"));
        assertEquals("", map.get("c"));
        assertEquals(4, map.size());

        // The text after "[Error]" becomes the error message, and "no such cmd" is recognised by
        // isNoSuchCommand.
        JcpResult error = JcpUtils.parseResult("[Error]no such cmd");
        assertFalse(error.isSuccess());
        assertEquals("no such cmd", error.getErrorMsg());
        assertTrue(error.isNoSuchCommand());

        // Without either prefix the reply is not a success, carries no data and keeps its whole
        // text as content.
        JcpResult other = JcpUtils.parseResult("busy");
        assertFalse(other.isSuccess());
        assertNull(other.getData());
        assertFalse(other.isNoSuchCommand());
        assertEquals("busy", other.getContent());
    }

    /**
     * The field defaults show which values createFromMap overwrites and which it leaves alone.
     */
    public static class SampleConfig {
        @JCPSerializedName("name")
        String name = "old";
        @JCPSerializedName("level")
        int level = 7;
        @JCPSerializedName(value = "enable", isMustExists = true)
        boolean enable;
    }

    @Test
    public void absentOptionalTextBecomesEmptyAndRequiredFailsTheParse() {
        Map<String, String> data = new HashMap<>();
        data.put("enable", "true");
        data.put("level", "-1");
        // Traced: the absent name becomes "" instead of keeping "old", the level "-1" leaves the
        // default 7, and "true" sets enable.
        SampleConfig config = JcpUtils.createFromMap(SampleConfig.class, data);
        assertEquals("", config.name);
        assertEquals(7, config.level);
        assertTrue(config.enable);

        // Once the required enable key is gone, createFromMap returns null instead of a partly
        // filled object.
        data.remove("enable");
        assertNull(JcpUtils.createFromMap(SampleConfig.class, data));
    }

    @Test
    public void keyValuePairsSplitAtTheFirstColon() {
        // Traced: " 0 : 5 " trims to "0" and "5", "a:b:c" splits only at its first colon, ":x"
        // with an empty key is dropped, "1:" is kept whole as a key with value "", and empty items
        // vanish.
        Map<String, String> pairs = JcpUtils.parseKeyValuePairs(" 0 : 5 ,a:b:c,:x,1:,,", ",");
        assertEquals("5", pairs.get("0"));
        assertEquals("b:c", pairs.get("a"));
        assertEquals("", pairs.get("1:"));
        assertEquals(3, pairs.size());
    }

    @Test
    public void weekDaysSurviveTheUnsignedRoundTrip() {
        // Masks are written unsigned: -1 becomes 4294967295, and 0x80FFFFFF would read 2164260863.
        // Parsing maps those numbers back to the same signed ints.
        int[] days = {-1, 0, 1792, 16777215, 0x80FFFFFF, 5, 6};
        String text = JcpUtils.toWeekDaysString(days);
        assertTrue(text.startsWith("0:4294967295,1:0,2:1792,"));
        assertArrayEquals(days, JcpUtils.parseWeekDays(text));

        assertNull(JcpUtils.parseWeekDays(null));
        // Key 7 in place of 6, a non-numeric value, or null input each make parseWeekDays return
        // null.
        assertNull(JcpUtils.parseWeekDays("0:1,1:1,2:1,3:1,4:1,5:1,7:1"));
        assertNull(JcpUtils.parseWeekDays("0:1,1:1,2:1,3:1,4:1,5:1,6:on"));
        // Traced: day 0 at 16777215 (all 24 hour bits) and day 1 at 2164260863 count as the
        // default even with junk after them.
        assertTrue(JcpUtils.isDefaultStrategy("0:16777215,1:2164260863,junk"));
        assertFalse(JcpUtils.isDefaultStrategy(text));
    }

    @Test
    public void hourBlocksEncodeToADayMaskAndBack() {
        List<Integer[]> blocks = new ArrayList<>();
        blocks.add(new Integer[]{0, 0});
        blocks.add(new Integer[]{8, 10});
        // Hours 0 and 8 through 10 set bits 0, 8, 9 and 10: 1 + 256 + 512 + 1024 = 1793 for day 2.
        assertEquals("2:1793", JcpUtils.encodeStrategy(2, blocks));

        // Traced: day 2's mask yields one slot from 28800 to 36000 seconds, "9:1" a slot of 0 to
        // 0, and "x" none.
        DayOfWeekTimeInfo[] slots = JcpUtils.parseTimeStrategies("2:1793,9:1,x");
        assertEquals(2, slots.length);
        assertEquals(2, slots[0].getDayOfWeek());
        assertEquals(8 * 3600, slots[0].getBeginTime());
        assertEquals(10 * 3600, slots[0].getEndTime());
        assertEquals(0, slots[1].getBeginTime());
        assertEquals(0, slots[1].getEndTime());
        assertEquals(0, JcpUtils.bitmaskToInt(new ArrayList<Integer[]>()));
    }
}
