/*
 * Checks that Gson reads alarm message pages and push messages. Their extData.extParam arrives as
 * JSON text inside the outer JSON, yet ends up as an object with typed getters. The page test also
 * sorts the messages with their own Comparable ordering.
 */
package com.zennetra.picamera.iotresponse.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Alarm message pages from the cloud, whose extParam arrives as JSON text inside the JSON. */
public class AlarmPushMessageTest {

    /**
     * The first entry's extParam is an escaped JSON string, and its appKey is 4000000000, above
     * the int range. The second entry has no extParam at all.
     */
    private static final String PAGE = "{\"nextToken\":0,\"maxResults\":20,\"data\":["
            + "{\"id\":2,\"gmtCreate\":1700000600000,\"appKey\":4000000000,\"iotId\":\"cam\","
            + "\"extData\":{\"nickName\":\"Door\",\"extParam\":\"{\\\"alarmType\\\":3,\\\"eventId\\\":\\\"ev-9\\\"}\"}},"
            + "{\"id\":1,\"gmtCreate\":1700000000000,\"extData\":{\"nickName\":\"Yard\"}}]}";

    @Test
    public void aPageOfAlarmsIsReadWithItsEncodedEventDetails() {
        AlarmMessagePage page = new Gson().fromJson(PAGE, AlarmMessagePage.class);
        assertEquals(Integer.valueOf(0), page.getNextToken());
        assertEquals(2, page.getData().size());

        AlarmPushMessage alarm = page.getData().get(0);
        // The appKey is compared with a long, so the value past Integer.MAX_VALUE must be read
        // whole.
        assertEquals(4000000000L, alarm.getAppKey());
        assertEquals("Door", alarm.getExtData().getNickName());
        assertEquals(3, alarm.getExtData().getExtParam().getAlarmType());
        assertEquals("ev-9", alarm.getExtData().getExtParam().getEventId());
        // With no extParam in the JSON, the getter returns null rather than an empty object.
        assertNull(page.getData().get(1).getExtData().getExtParam());

        List<AlarmPushMessage> sorted = new ArrayList<>(page.getData());
        // The sort copies into a new list, so the page's own order, with id 2 first, is left
        // alone.
        Collections.sort(sorted);
        // After sorting, the entry with id 1 and the earlier gmtCreate comes first.
        assertEquals(1700000000000L, sorted.get(0).getGmtCreate());
    }

    @Test
    public void pushMessagesUnwrapTheirExtParamTheSameWay() {
        // PushMessage's extParam is also a string holding JSON, and it is decoded to an object
        // with an eventType the same way.
        String json = "{\"id\":5,\"extData\":{\"extParam\":\"{\\\"eventType\\\":2}\"}}";
        PushMessage message = new Gson().fromJson(json, PushMessage.class);
        assertEquals(2, message.getExtData().getExtParam().getEventType());
    }
}
