package com.zennetra.picamera.nvrsetting;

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
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NVR settings opened from the recorder as the app does; in the advanced part the timed reboot
 * is switched on, which sends the JCP command to the recorder through the IoT thing-model service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NvrSettingsJobTest.IotCloud.class,
        instrumentedPackages = "com.aliyun.alink.linksdk.tmp.device.panel")
public class NvrSettingsJobTest {

    /** The IoT cloud on this machine: answers the device panel as the recorder would. */
    @Implements(PanelDevice.class)
    public static class IotCloud {
        static final List<String> commands = new CopyOnWriteArrayList<>();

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
            String command = JsonParser.parseString(params).getAsJsonObject()
                    .getAsJsonObject("args").get("jcpParams").getAsString();
            commands.add(command);
            String result = "[Success]";
            if (command.equals("autoreboot -act list")) {
                result = "[Success]enable=0;day=7;hour=3";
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

    /** A finger tap on the row, as the setting rows take their clicks from touch events. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CameraInfo nvr() {
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId("iot-nvr-1");
        info.setProductKey("pkNvr");
        info.setDeviceName("nvr-1");
        info.setNickName("Shop NVR");
        info.setNetType("GATEWAY");
        info.setStatus(1);
        info.setOwned((byte) 1);
        TbDeviceProductInfo product = new TbDeviceProductInfo();
        product.setDeviceType("NVR");
        product.setManufacturerCode("22");
        product.setProductKey("pkNvr");
        CameraInfo camera = new CameraInfo(info);
        camera.setDeviceProductInfo(product);
        return camera;
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void switchingOnTimedRebootSendsItToTheRecorder() throws Exception {
        CameraInfo recorder = nvr();
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(recorder));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PicameraUtils.openDeviceSettings(host, recorder);
        NvrSettingsActivity settings = next(host, NvrSettingsActivity.class);
        settle();

        tap(settings.findViewById(R.id.view_setting_advance));
        NvrSettingAdvanceActivity advance = next(settings, NvrSettingAdvanceActivity.class);
        settle();

        tap(advance.findViewById(R.id.view_shutdown_setting));
        NvrSettingRebootActivity reboot = next(advance, NvrSettingRebootActivity.class);
        settle();
        TurnOnOffSettingItemView timedReboot = reboot.findViewById(R.id.view_timing_reboot);
        assertFalse(timedReboot.isChecked());

        IotCloud.commands.clear();
        tap(timedReboot);
        settle();

        assertTrue(timedReboot.isChecked());
        assertEquals(Collections.singletonList("autoreboot -act set -enable 1"), IotCloud.commands);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals(reboot.getString(R.string.setting_success), toast.getText().toString());
    }
}
