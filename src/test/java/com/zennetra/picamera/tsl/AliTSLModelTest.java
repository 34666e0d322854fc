/*
 * Feeds thing model JSON replies into AliTSLModel.parse and checks both the parsed model and the
 * camera features CommonDeviceCapacity offers from it. One full reply exercises int, enum and
 * array properties, one event and one service. Variants of it check which replies parse as
 * invalid.
 */
package com.zennetra.picamera.tsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.iotdevice.ipc.CommonDeviceCapacity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A camera's thing model from the cloud, and the features the app offers from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AliTSLModelTest {

    /**
     * Code 200 with profile product key pk1. The properties array holds three objects and a bare
     * 7, the events hold AlarmEvent, and the services hold PTZActionControl. The enum specs list
     * their keys out of order: 2, 0, 1.
     */
    private static final String MODEL = "{\"code\":200,\"data\":{\"schema\":\"s\",\"link\":\"l\","
            + "\"profile\":{\"productKey\":\"pk1\",\"deviceName\":\"cam\"},"
            + "\"properties\":["
            + "{\"identifier\":\"ImageFlipState\",\"accessMode\":\"rw\",\"dataType\":{\"type\":\"int\","
            + "\"specs\":{\"min\":\"0\",\"max\":\"1\",\"step\":\"1\",\"unit\":\"\"}}},"
            + "{\"identifier\":\"StreamVideoQuality\",\"dataType\":{\"type\":\"enum\","
            + "\"specs\":{\"2\":\"1080P\",\"0\":\"360P\",\"1\":\"720P\"}}},"
            + "{\"identifier\":\"EncryptTypeList\",\"dataType\":{\"type\":\"array\","
            + "\"specs\":{\"size\":\"8\",\"item\":{\"type\":\"int\"}}}},"
            + "7],"
            + "\"events\":[{\"identifier\":\"AlarmEvent\",\"name\":\"alarm\"}],"
            + "\"services\":[{\"identifier\":\"PTZActionControl\",\"method\":\"m\"}]}}";

    @Test
    public void featuresFollowTheThingModel() {
        AliTSLModel model = AliTSLModel.parse(MODEL);
        assertTrue(model.isValid());
        // Only the three object entries become properties; the bare 7 is not counted.
        assertEquals(3, model.getProperties().size());

        CommonDeviceCapacity capacity = new CommonDeviceCapacity(model);
        assertEquals("pk1", capacity.getProductKey());
        // Image flip follows the ImageFlipState property and PTZ the PTZActionControl service;
        // neither alarm switch nor voice intercom has an entry here.
        assertTrue(capacity.isSupportImageFlip());
        assertTrue(capacity.isSupportPTZControl());
        assertFalse(capacity.isSupportAlarmSwitch());
        assertFalse(capacity.isSupportVoiceIntercom());

        List<NamedItem> resolutions = capacity.getResolutionInfoList();
        assertEquals(3, resolutions.size());
        // Resolutions come out by id, 0 to 2, not in the JSON's key order, so 360P comes first and
        // id 2 last.
        assertEquals("360P", resolutions.get(0).getName());
        assertEquals(2, resolutions.get(2).getId());
    }

    @Test
    public void dataTypesKeepTheirSpecs() {
        AliTSLModel model = AliTSLModel.parse(MODEL);
        DataType flip = model.getProperties().get(0).getDataType();
        // The int specs' max and step, given as the strings "1", are read as numbers.
        assertEquals(1, flip.getIntSpecific().getMax());
        assertEquals(1, flip.getIntSpecific().getStep());
        // An int property has no enum specs.
        assertNull(flip.getEnumSpecific());

        DataType list = model.getProperties().get(2).getDataType();
        // The array size "8" and its item type are kept from the specs.
        assertEquals(8, list.getArraySpecific().getSize());
        assertEquals("int", list.getArraySpecific().getItem().getType());
    }

    @Test
    public void aFailedReplyGivesAnInvalidEmptyModel() {
        // A code given as a string, with empty data, gives an invalid model whose property list is
        // empty rather than null.
        AliTSLModel failed = AliTSLModel.parse("{\"code\":\"200\",\"data\":{}}");
        assertFalse(failed.isValid());
        assertTrue(failed.getProperties().isEmpty());
        assertFalse(AliTSLModel.parse("{\"code\":401,\"data\":{}}").isValid());
        // no services
        assertFalse(AliTSLModel.parse(MODEL.replace("[{\"identifier\":\"PTZActionControl\",\"method\":\"m\"}]", "[]"))
                .isValid());
    }
}
