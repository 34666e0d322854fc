/*
 * Starts a StandinCloud before each test and points ServerSetting at it through a system property.
 * It binds the shared camera id to a new account and undoes the property and the cloud after the
 * test. The test puts one camera with a full product record into the app's device store and opens
 * settings through PicameraUtils, as the app does. It taps the name row and checks two of the
 * record's fields on the info screen's model rows. Robolectric only records started activities, so
 * each recorded intent is built into its screen by hand, and settle and tap pump the main looper
 * between steps.
 */
package com.zennetra.picamera.devicesetting.jco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.utils.PicameraUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.cloud.StandinCloud;

/**
 * Device information of a cloud camera: the settings screen's name row opens it, and its model
 * rows show the vendor's product record that the device list loaded for the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoJobTest {
    private StandinCloud cloud;

    @Before
    public void startCloud() throws Exception {
        // The property must hold the cloud's base URL before any screen is built, so the app's
        // requests reach this cloud; the camera id comes from DeviceSettingsJobTest.
        cloud = StandinCloud.start(0);
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
        cloud.state.device(DeviceSettingsJobTest.CAMERA).owner = cloud.state.newAccount("13800000001").id;
    }

    @After
    public void stopCloud() {
        // Clearing the property before stopping keeps a later test from being pointed at a cloud
        // that is no longer running.
        System.clearProperty(ServerSetting.PROPERTY);
        cloud.stop();
    }

    /**
     * Twenty-five rounds of a 20 ms real sleep followed by a main looper drain, about half a
     * second in all, so replies from other threads get posted to the main thread and then handled.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sends a down event and an up event 50 ms apart at (1, 1) instead of calling performClick,
     * then drains the looper so the click's started intent is recorded.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rightTitle(View row) {
        return ((TextView) row.findViewById(R.id.view_right_title)).getText().toString();
    }

    @Test
    public void deviceInfoShowsTheProductRecordOfTheCamera() throws Exception {
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId(DeviceSettingsJobTest.CAMERA);
        info.setProductKey("pkJcoIpc");
        info.setDeviceName("JCO22IPC0001");
        info.setNickName("Garden");
        info.setStatus(1);
        info.setOwned((byte) 1);
        // The constructor takes the fields in a fixed order; the test later expects SC-J2 on the
        // model row and JCOIPC-J2 on the inside-model row.
        TbDeviceProductInfo product = new TbDeviceProductInfo("IPC", "JCOIPC-J2", "J2", "SC-J2",
                "22", "JCO", "pkJcoIpc", "JCO22IPC0001", "dev-jco-ipc-0001", "SN22IPC00000000001", "pkJcoIpc", "JCO22IPC0001");
        CameraInfo camera = new CameraInfo(info);
        camera.setDeviceProductInfo(product);
        // The camera is placed in the device store, as the device list would place it, so the
        // screens opened below find this product record.
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(camera));

        // A bare activity serves only as the starting point for openDeviceSettings; the intent it
        // records is taken next.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PicameraUtils.openDeviceSettings(host, camera);
        Intent settings = shadowOf(host).getNextStartedActivity();
        JSettingsActivity settingsScreen = Robolectric.buildActivity(JSettingsActivity.class, settings).setup().get();
        settle();
        // The settings screen is settled first so its own requests have finished before the name
        // row is tapped.
        tap(settingsScreen.findViewById(R.id.view_setting_name));
        Intent infoIntent = shadowOf(settingsScreen).getNextStartedActivity();
        assertEquals(JSettingDeviceInfoActivity.class.getName(), infoIntent.getComponent().getClassName());

        JSettingDeviceInfoActivity infoScreen =
                Robolectric.buildActivity(JSettingDeviceInfoActivity.class, infoIntent).setup().get();
        settle();
        assertEquals("SC-J2", rightTitle(infoScreen.findViewById(R.id.view_model)));
        assertEquals("JCOIPC-J2", rightTitle(infoScreen.findViewById(R.id.view_inside_model)));
    }
}
