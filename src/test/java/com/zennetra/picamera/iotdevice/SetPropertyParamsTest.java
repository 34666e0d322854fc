/*
 * Checks the property-set body SetPropertyParams serialises: an "items" object keyed by property
 * name, followed by the device's iotId. Single items keep the order they were first added in, and
 * adding a name again replaces its value in place. setItems swaps the whole items object for one
 * serialised object.
 */
package com.zennetra.picamera.iotdevice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The property-set body a camera setting is written to the cloud with. */
public class SetPropertyParamsTest {

    public static class Span {
        int begin = 3600;
        String name = "night";
    }

    @Test
    public void itemsAndDeviceIdFormOneJsonBody() {
        // Seven addItem calls give six entries, because the second NightShot replaces the first.
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId("dev-1");
        params.addItem("MotionDetectSensitivity", 3);
        params.addItem("NightShot", true);
        params.addItem("Ratio", 1.5f);
        params.addItem("Name", "gate");
        // Objects are added with their class and serialised as nested JSON, with fields in
        // declaration order: begin first, then name.
        params.addItem("Plan", new Span(), Span.class);
        // A null object is kept, and written as JSON null.
        params.addItem("Gone", null, Span.class);
        params.addItem("NightShot", false);

        assertEquals(6, params.getParamsSize());
        // NightShot keeps its first position but holds the later value, false; Ratio 1.5f comes
        // out as 1.5.
        assertEquals("{\"items\":{\"MotionDetectSensitivity\":3,\"NightShot\":false,\"Ratio\":1.5,"
                        + "\"Name\":\"gate\",\"Plan\":{\"begin\":3600,\"name\":\"night\"},\"Gone\":null},"
                        + "\"iotId\":\"dev-1\"}",
                params.toJsonString());
    }

    @Test
    public void wholeItemsReplaceTheSingleOnes() {
        SetPropertyParams params = new SetPropertyParams();
        params.addItem("A", 1);
        params.setItems(new Span(), Span.class);
        // The earlier item A is gone, and with no iotId set, that key is left out of the body.
        assertEquals("{\"items\":{\"begin\":3600,\"name\":\"night\"}}", params.toJsonString());

        params.setItems(null, Span.class);
        // A null whole-items object is written as "items":null rather than being dropped.
        assertEquals("{\"items\":null}", params.toJsonString());
    }
}
