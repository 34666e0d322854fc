/*
 * Checks CameraProperties, which turns a JSON object into typed holders. Each key is a property
 * name mapped to an object with a value and a time, and the holders are read back through getters
 * or by name through getValueObject. parseJson fills the state from a full property set, update
 * replaces a single property from a pushed change, and both report success as a boolean. The cases
 * cover an int, a double, a string, a nested motion-detection object and an array of plan entries.
 * They also cover how unknown names, entries without a value object, and values of the wrong type
 * are reported.
 */
package com.zennetra.picamera.data.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The device state the camera screens read: properties from the cloud and pushed changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraPropertiesTest {

    /**
     * Parses the text with Gson and casts the result to a JsonObject; text that is not a JSON
     * object throws here, before the code under test runs.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /**
     * Five properties, each with its own time from 100 to 104, so a check can tell which entry a
     * holder came from; MotionDetect's value is a nested object and MotionDetectPlan's value is an
     * array.
     */
    private static final String PROPERTIES = "{"
            + "\"AlarmSwitch\":{\"value\":1,\"time\":100},"
            + "\"StorageTotalCapacity\":{\"value\":59.5,\"time\":101},"
            + "\"WifiSSID\":{\"value\":\"home\",\"time\":102},"
            + "\"MotionDetect\":{\"value\":{\"enable\":1,\"thresh\":4,\"mbdesc\":\"111,\",\"timestrategy\":\"0:1,\"},\"time\":103},"
            + "\"MotionDetectPlan\":{\"value\":[{\"BeginTime\":60,\"EndTime\":120,\"RepeatDays\":\"sun\"}],\"time\":104}}";

    @Test
    public void cloudPropertiesFillTheState() {
        CameraProperties state = new CameraProperties();
        assertTrue(state.parseJson(json(PROPERTIES)));

        assertEquals(1, state.getAlarmSwitch().getValue());
        assertEquals(100, state.getAlarmSwitch().getTime());
        assertEquals(59.5, state.getStorageTotalCapacity().getValue(), 0);
        assertEquals("home", ((GenericValue<?>) state.getValueObject("WifiSSID")).getValue());

        DetectMotionConfig motion = state.getMotionDetect().getValue();
        assertEquals(4, motion.getThresh());
        assertEquals("111,", motion.getMbDesc());
        assertEquals("0:1,", motion.getTimeStrategy());
        assertEquals(120, state.getMotionDetectPlan().getValue()[0].getEndTime());
        // MotionDetectSensitivity is absent from the input, so its holder stays null rather than
        // being created empty.
        assertNull(state.getMotionDetectSensitivity());
    }

    @Test
    public void aPushedChangeReplacesOnlyItsProperty() {
        CameraProperties state = new CameraProperties();
        state.parseJson(json(PROPERTIES));

        // Only AlarmSwitch changes, from value 1 at time 100 to value 0 at time 200, while
        // MotionDetect keeps the thresh 4 from the first parse.
        assertTrue(state.update(json("{\"AlarmSwitch\":{\"value\":0,\"time\":200}}")));
        IntValue alarm = (IntValue) state.getValueObject("AlarmSwitch");
        assertEquals(0, alarm.getValue());
        assertEquals(200, alarm.getTime());
        assertEquals(4, state.getMotionDetect().getValue().getThresh());

        // An unknown property name and an entry that is a bare number instead of a value/time
        // object both make update return false, and no holder is created for the unknown name.
        assertFalse(state.update(json("{\"Nothing\":{\"value\":0,\"time\":1}}")));
        assertFalse(state.update(json("{\"AlarmSwitch\":0}")));
        assertNull(state.getValueObject("Nothing"));
    }

    @Test
    public void badValuesFailTheParse() {
        CameraProperties state = new CameraProperties();
        // AlarmSwitch holds a string where an int is expected, so parseJson returns false and
        // leaves that holder null, yet SpeakerSwitch is still parsed: one bad entry does not stop
        // the rest.
        assertFalse(state.parseJson(json("{\"AlarmSwitch\":{\"value\":\"on\",\"time\":1},"
                + "\"SpeakerSwitch\":{\"value\":1,\"time\":2}}")));
        assertNull(state.getAlarmSwitch());
        assertEquals(1, ((IntValue) state.getValueObject("SpeakerSwitch")).getValue());
    }
}
