/*
 * Checks how AnnotatedIoTRequest turns a request object into a cloud call: the class annotations
 * give the path, API version and auth type, and the @QueryName fields give the parameter map. The
 * tests cover primitives, which become text; empty or null text and null values, which are dropped
 * at the top level; boxed numbers and lists, which are passed unchanged; and nested objects, which
 * become maps of their own. A class without a path, or a field with an empty name, yields no
 * request at all, and then path and params are null.
 */
package com.zennetra.picamera.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;
import com.zennetra.picamera.iotrequest.DeviceBindingListRequestInfo;
import com.zennetra.picamera.iotrequest.home.QueryDeviceByHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Cloud API requests built from the annotated request classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotatedIoTRequestTest {

    @Test
    public void deviceListQueryBecomesAPathWithParams() {
        QueryDeviceByHome query = new QueryDeviceByHome();
        query.setHomeId("home-1");
        query.setPageNo(1);
        query.setPageSize(20);
        // An empty room id is set on purpose, so the test can show it is dropped just like the
        // product key that is never set.
        query.setRoomId("");

        AnnotatedIoTRequest<QueryDeviceByHome> request = new AnnotatedIoTRequest<>(query);
        assertTrue(request.hasRequest());
        assertSame(query, request.getRequest());
        assertEquals("/living/home/device/query", request.getPath());
        assertEquals("1.0.0", request.getAPIVersion());
        assertEquals("iotAuth", request.getAuthType());

        Map<String, Object> params = request.getParams();
        assertEquals("home-1", params.get("homeId"));
        // primitives go as text, even 0 and false
        assertEquals("1", params.get("pageNo"));
        assertEquals("20", params.get("pageSize"));
        // boundControlGroup is never set, so its default false still shows up, written out as
        // "false".
        assertEquals("false", params.get("boundControlGroup"));
        // empty or null text is left out
        assertFalse(params.containsKey("roomId"));
        assertFalse(params.containsKey("productKey"));
    }

    @Test
    public void boxedNumbersKeepTheirTypeAndNullOnesAreLeftOut() {
        DeviceBindingListRequestInfo info = new DeviceBindingListRequestInfo();
        info.setIotId("dev");
        AnnotatedIoTRequest<DeviceBindingListRequestInfo> request = new AnnotatedIoTRequest<>(info);
        // With owned left null, the key is left out altogether rather than sent with a null value.
        assertFalse(request.getParams().containsKey("owned"));

        info.setOwned(1);
        request = new AnnotatedIoTRequest<>(info);
        // A boxed Integer is passed through as an Integer, unlike the primitive page fields, which
        // become "1" and "20".
        assertEquals(Integer.valueOf(1), request.getParams().get("owned"));
    }

    public static class Range {
        @QueryName(name = "from")
        Long start = 5L;
        String label = "day";
        Boolean flag;
        /**
         * This is a static field, so it does not belong to any one instance and never appears in
         * the nested map.
         */
        static int ignored = 3;
    }

    @Path("/test/nested")
    @ApiVersion("2.0")
    @AuthType("iotAuth")
    public static class Nested {
        @QueryName(name = "ids")
        List<String> ids = Arrays.asList("a", "b");
        @QueryName(name = "range")
        Range range = new Range();
        @QueryName(name = "missing")
        Range missing;
    }

    @Test
    public void listsPassAsTheyAreAndObjectsAreFlattened() {
        Nested nested = new Nested();
        Map<String, Object> params = new AnnotatedIoTRequest<>(nested).getParams();
        // Same instance: the list is put into the map as it is, not copied or joined into text.
        assertSame(nested.ids, params.get("ids"));
        // A null object field is dropped at the top level.
        assertFalse(params.containsKey("missing"));

        @SuppressWarnings("unchecked")
        Map<String, Object> range = (Map<String, Object>) params.get("range");
        // The annotated field is stored under its @QueryName name, "from", and keeps its Long
        // type.
        assertEquals(5L, range.get("from"));
        assertEquals("day", range.get("label"));
        // Inside a flattened object, unannotated fields go in under their own field names, and a
        // null value is kept as a key. This differs from the top level, where nulls are dropped.
        assertTrue(range.containsKey("flag"));
        assertNull(range.get("flag"));
        assertFalse(range.containsKey("ignored"));
    }

    @ApiVersion("1.0")
    @AuthType("iotAuth")
    public static class NoPath {
        @QueryName(name = "a")
        String a = "x";
    }

    @Path("/p")
    @ApiVersion("1.0")
    @AuthType("iotAuth")
    public static class EmptyName {
        /**
         * An empty parameter name is enough to reject the whole class, even though its path,
         * version and auth type are all present.
         */
        @QueryName(name = "")
        int a;
    }

    @Test
    public void classesMissingAnAnnotationOrANameBuildNoRequest() {
        AnnotatedIoTRequest<NoPath> noPath = new AnnotatedIoTRequest<>(new NoPath());
        assertFalse(noPath.hasRequest());
        assertNull(noPath.getPath());
        assertNull(noPath.getParams());

        assertFalse(new AnnotatedIoTRequest<>(new EmptyName()).hasRequest());
    }
}
