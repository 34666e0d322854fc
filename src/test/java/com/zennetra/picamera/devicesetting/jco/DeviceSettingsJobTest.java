package com.zennetra.picamera.devicesetting.jco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Settings of a cloud camera of the JCP command line: opened from the camera as the app does,
 * then the wide dynamic range switch of the image screen is turned on, which sends the JCP
 * command to the device through the IoT thing-model service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSettingsJobTest.IotCloud.class,
        instrumentedPackages = "com.aliyun.alink.linksdk.tmp.device.panel")
public class DeviceSettingsJobTest {

    /** The IoT cloud on this machine: answers the device panel as a JCP camera would. */
    @Implements(PanelDevice.class)
    public static class IotCloud {
        static final List<String> services = new CopyOnWriteArrayList<>();

        @Implementation
        public boolean isInit() {
            return true;
        }

        @Implementation
        public void getProperties(IPanelCallback callback) {
            callback.onComplete(true, "{\"code\":200,\"data\":{}}");
        }

        @Implementation
        public void invokeService(String params, IPanelCallback callback) {
            services.add(params);
            String command = JsonParser.parseString(params).getAsJsonObject()
                    .getAsJsonObject("args").get("jcpParams").getAsString();
            String result = "[Success]";
            if (command.startsWith("devappopt -act list")) {
                result = "[Success]wdr=1;fd=1;mirror=1;tf=1";
            } else if (command.startsWith("vicfg -act list")) {
                result = "[Success]stren=128;reverse=0";
            }
            JsonObject data = new JsonObject();
            data.addProperty("result", result);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.add("data", data);
            callback.onComplete(true, reply.toString());
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger tap on the row, as the rows take their clicks from touch events. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CameraInfo jcpCamera() {
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId("iot-jcp-1");
        info.setProductKey("pkJcp");
        info.setDeviceName("cam-jcp-1");
        info.setNickName("Porch");
        info.setStatus(1);
        info.setOwned((byte) 1);
        TbDeviceProductInfo product = new TbDeviceProductInfo();
        product.setDeviceType("IPC");
        product.setManufacturerCode("22");
        product.setProductKey("pkJcp");
        CameraInfo camera = new CameraInfo(info);
        camera.setDeviceProductInfo(product);
        return camera;
    }

    @Test
    public void turningOnWideDynamicRangeSendsTheJcpCommand() throws Exception {
        CameraInfo camera = jcpCamera();
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(camera));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PicameraUtils.openDeviceSettings(host, camera);
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(JSettingsActivity.class.getName(), settings.getComponent().getClassName());

        JSettingsActivity settingsScreen = Robolectric.buildActivity(JSettingsActivity.class, settings).setup().get();
        settle();
        tap(settingsScreen.findViewById(R.id.view_setting_image));
        Intent image = shadowOf(settingsScreen).getNextStartedActivity();
        assertEquals(JSettingImageActivity.class.getName(), image.getComponent().getClassName());

        JSettingImageActivity imageScreen = Robolectric.buildActivity(JSettingImageActivity.class, image).setup().get();
        settle();
        TurnOnOffSettingItemView wdr = imageScreen.findViewById(R.id.view_wide_dynamic);
        assertEquals(View.VISIBLE, wdr.getVisibility());
        assertFalse(wdr.isChecked());

        IotCloud.services.clear();
        tap(wdr);
        settle();

        assertTrue(wdr.isChecked());
        assertEquals(1, IotCloud.services.size());
        JsonObject sent = JsonParser.parseString(IotCloud.services.get(0)).getAsJsonObject();
        assertEquals("iot-jcp-1", sent.get("iotId").getAsString());
        assertEquals("DataServicesByJCP", sent.get("identifier").getAsString());
        assertEquals("vicfg -act set -stren 255",
                sent.getAsJsonObject("args").get("jcpParams").getAsString());
    }
}
