/*
 * Checks how BasePanelCallback.onComplete(success, payload) turns one IoT panel reply into exactly
 * one PanelResponse. The payload may be JSON text or a fastjson JSONObject. Recorder overrides the
 * hooks for checking the code and parsing the data, which tests can switch off, and it collects
 * every response passed to deliverResult. The tests cover a normal reply, a failed call, the hooks
 * turned off, and payloads that are null, an array or cut short.
 */
package com.zennetra.picamera.iotdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Device property replies from the IoT panel turned into one PanelResponse each. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasePanelCallbackTest {

    /**
     * checkCode and parseData begin as true and are changed before onComplete by the test that
     * turns the hooks off.
     */
    private static class Recorder extends BasePanelCallback {
        final List<PanelResponse> results = new ArrayList<>();
        boolean checkCode = true;
        boolean parseData = true;

        @Override
        public boolean isCheckJsonCode200() {
            return checkCode;
        }

        @Override
        public boolean shouldParseData() {
            return parseData;
        }

        @Override
        public boolean isSuccessOnly() {
            // Fixed to false in every test, including the one whose delivered response reports a
            // failed call.
            return false;
        }

        @Override
        public void deliverResult(@NonNull PanelResponse resObject) {
            results.add(resObject);
        }

        /**
         * Fails unless exactly one response was delivered, and does not remove it, so a test can
         * call it several times.
         */
        PanelResponse only() {
            assertEquals(1, results.size());
            return results.get(0);
        }
    }

    /**
     * The data field holds one property in the {value,time} form; rawContent must come back byte
     * for byte as this text.
     */
    private static final String REPLY = "{\"code\":200,\"id\":\"r1\",\"message\":\"ok\",\"localizedMsg\":\"done\","
            + "\"data\":{\"NightShot\":{\"value\":1,\"time\":1700000000000}}}";

    @Test
    public void propertyReplyIsReadIntoTheResponse() {
        Recorder callback = new Recorder();
        callback.onComplete(true, REPLY);

        PanelResponse response = callback.only();
        assertTrue(response.isSuccess());
        assertEquals(200, response.getCode());
        assertEquals("r1", response.getId());
        assertEquals("ok", response.getMessage());
        assertEquals("done", response.getLocalizedMsg());
        // getDataElement returns a Gson element, so the data read by fastjson is handed on in Gson
        // form.
        assertEquals(1, response.getDataElement().getAsJsonObject()
                .getAsJsonObject("NightShot").get("value").getAsInt());
        assertEquals(REPLY, response.getRawContent());
    }

    @Test
    public void aFailedCallKeepsTheErrorCodeAndMessage() {
        // The error arrives as a fastjson object rather than as text, and its id is a number, 7.
        JSONObject error = new JSONObject();
        error.put("code", 9201);
        error.put("message", "device offline");
        error.put("id", 7);

        Recorder callback = new Recorder();
        callback.onComplete(false, error);

        PanelResponse response = callback.only();
        // The success flag comes from onComplete's first argument, while the code and message come
        // from the payload.
        assertFalse(response.isSuccess());
        assertEquals(9201, response.getCode());
        assertEquals("device offline", response.getMessage());
        // an id that is not text is not taken
        assertNull(response.getId());
    }

    @Test
    public void hooksSkipTheCodeAndTheData() {
        Recorder callback = new Recorder();
        callback.checkCode = false;
        callback.parseData = false;
        callback.onComplete(true, REPLY);

        PanelResponse response = callback.only();
        // With the code check off, code stays 0 even though the reply says 200; with data parsing
        // off, the data element stays null; the message is read either way.
        assertEquals(0, response.getCode());
        assertNull(response.getDataElement());
        assertEquals("ok", response.getMessage());
    }

    @Test
    public void unreadablePayloadsStillDeliverOneResponse() {
        Recorder empty = new Recorder();
        // A null payload is still delivered, with "{}" as raw content and a message that says it
        // was empty.
        empty.onComplete(true, null);
        assertEquals("{}", empty.only().getRawContent());
        assertTrue(empty.only().getMessage().contains("empty"));

        Recorder array = new Recorder();
        // A JSON array is not an object, so no field is read; only the raw text is kept.
        array.onComplete(false, "[1,2]");
        assertEquals("[1,2]", array.only().getRawContent());
        assertEquals(0, array.only().getCode());
        assertNull(array.only().getMessage());

        Recorder broken = new Recorder();
        // JSON that is cut short still gives a response; the success flag is the one passed in,
        // and there is no data.
        broken.onComplete(true, "{\"code\":");
        assertTrue(broken.only().isSuccess());
        assertNull(broken.only().getDataElement());
    }
}
