/*
 * Checks that SkyIPCPropertyValue fills one typed holder, with its value and time, for each known
 * property in a cloud reply. parse reads a whole reply: it skips unknown names, leaves absent
 * properties null, and reports false if any entry fails while still reading the rest. update
 * applies a pushed change to just the properties it names. fillPredictValue copies holders from
 * another value of the same type into the properties that are still null.
 */
package com.zennetra.picamera.iotbean.propertyvalue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A camera's cloud properties ({"Name":{"value":..,"time":..}}) read into its property holder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkyIPCPropertyValueTest {

    /**
     * The text must hold a JSON object; getAsJsonObject throws on anything else.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /**
     * The reply mixes an int, a string, a double, an int array and an array of plan objects. It
     * also has one name the class does not know, and parse still returns true with it present.
     */
    private static final String PROPERTIES = "{"
            + "\"MotionDetectSensitivity\":{\"value\":3,\"time\":1700000000001},"
            + "\"WifiSSID\":{\"value\":\"home\",\"time\":1700000000002},"
            + "\"StorageTotalCapacity\":{\"value\":29.5,\"time\":1},"
            + "\"EncryptTypeList\":{\"value\":[1,2],\"time\":2},"
            + "\"AlarmNotifyPlan\":{\"value\":[{\"BeginTime\":0,\"EndTime\":3600,\"DayOfWeek\":1,"
            + "\"RepeatDays\":\"mon,tue\",\"Enable\":1}],\"time\":3},"
            + "\"Unknown\":{\"value\":1,\"time\":4}}";

    @Test
    public void propertiesReplyFillsTheHolders() {
        SkyIPCPropertyValue value = new SkyIPCPropertyValue();
        assertTrue(value.parse(json(PROPERTIES)));

        assertEquals(3, value.getMotionDetectSensitivity().getValue());
        assertEquals(1700000000001L, value.getMotionDetectSensitivity().getTime());
        assertEquals("home", value.getWifiSSID().getValue());
        assertEquals(1700000000002L, value.getWifiSSID().getTime());
        // A delta of 0 demands an exact match; 29.5 can be stored exactly as a double.
        assertEquals(29.5, value.getStorageTotalCapacity().getValue(), 0);
        assertArrayEquals(new int[]{1, 2}, value.getEncryptTypeList().getValue());
        DayOfWeekTimeInfo[] plan = value.getAlarmNotifyPlan().getValue();
        // Each plan object is mapped field by field into a DayOfWeekTimeInfo, so EndTime 3600
        // comes back from getEndTime.
        assertEquals(3600, plan[0].getEndTime());
        assertEquals("mon,tue", plan[0].getRepeatDays());
        // absent from the reply
        assertNull(value.getAlarmSwitch());
    }

    @Test
    public void aBadPropertyFailsTheParseButNotTheOthers() {
        SkyIPCPropertyValue value = new SkyIPCPropertyValue();
        // Text ("on") where AlarmSwitch expects a number makes parse return false as a whole.
        assertFalse(value.parse(json("{\"AlarmSwitch\":{\"value\":\"on\",\"time\":1},"
                + "\"SpeakerSwitch\":{\"value\":1},"
                + "\"MicSwitch\":{\"value\":1,\"time\":5}}")));
        // The failed property is left null rather than given a partial value.
        assertNull(value.getAlarmSwitch());
        // A good entry that comes after the bad one is still read, so one failure does not stop
        // the parse.
        assertEquals(1, value.getMicSwitch().getValue());
    }

    @Test
    public void aPushedChangeUpdatesOneProperty() {
        SkyIPCPropertyValue value = new SkyIPCPropertyValue();
        value.parse(json(PROPERTIES));

        // Only the named property changes; the sensitivity goes from 3 to 5 while the WifiSSID set
        // earlier stays.
        assertTrue(value.update(json("{\"MotionDetectSensitivity\":{\"value\":5,\"time\":1700000009999}}")));
        assertEquals(5, value.getMotionDetectSensitivity().getValue());
        assertEquals("home", value.getWifiSSID().getValue());

        // An unknown name, or an entry that is not a {value,time} object, makes update return
        // false.
        assertFalse(value.update(json("{\"NoSuchProperty\":{\"value\":5,\"time\":1}}")));
        assertFalse(value.update(json("{\"AlarmSwitch\":1}")));
    }

    @Test
    public void missingPropertiesAreTakenFromThePrediction() {
        // The prediction holds AlarmSwitch, which the real reply lacks, and a sensitivity of 1
        // that differs from the reply's 3.
        SkyIPCPropertyValue predicted = new SkyIPCPropertyValue();
        predicted.parse(json("{\"AlarmSwitch\":{\"value\":1,\"time\":0},"
                + "\"MotionDetectSensitivity\":{\"value\":1,\"time\":0}}"));

        SkyIPCPropertyValue value = new SkyIPCPropertyValue();
        value.parse(json(PROPERTIES));
        assertTrue(value.fillPredictValue(predicted));

        // The missing holder is taken over as the very same object from the prediction, not a
        // copy.
        assertSame(predicted.getAlarmSwitch(), value.getAlarmSwitch());
        // A property the reply already set keeps its own value, 3, not the predicted 1.
        assertEquals(3, value.getMotionDetectSensitivity().getValue());
        // A prediction of another property-value class is refused with false.
        assertFalse(value.fillPredictValue(new JCOIPCPropertyValue()));
    }
}
