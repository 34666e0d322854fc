/*
 * Runs the same per-test cloud setup as DeviceInfoJobTest, which reuses CAMERA from this class.
 * openImageSettings goes from PicameraUtils through the settings screen to the image screen: it
 * checks each recorded intent's target, builds that screen with Robolectric and settles the
 * looper. The first test turns wide dynamic range on and reads it back from a newly opened image
 * screen. leftWhileLoadingAndBack builds and stops a screen while holding the cloud camera's
 * monitor, then resumes it once the monitor is released. The three tests that use it require that
 * the screen is no longer loading afterwards.
 */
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

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.devicesetting.jco.alarm.vgline.JVGLineScenarioActivity;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.function.BiConsumer;

import standin.cloud.DevicePart;
import standin.cloud.StandinCloud;

/**
 * Settings of a cloud camera of the JCP command line, bound to an account of the stand-in cloud:
 * opened from the camera as the app does, the wide dynamic range switch of the image screen is
 * turned on, which sends the JCP command to the camera; the screen opened again reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobTest {
    private StandinCloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = StandinCloud.start(0);
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
        cloud.state.device(CAMERA).owner = cloud.state.newAccount("13800000001").id;
    }

    @After
    public void stopCloud() {
        System.clearProperty(ServerSetting.PROPERTY);
        cloud.stop();
    }

    /**
     * The iot id that startCloud binds to an account and that jcpCamera gives the camera;
     * DeviceInfoJobTest reads it too.
     */
    static final String CAMERA = "iot-jco-ipc-0001";

    /**
     * Twenty-five rounds of a 20 ms sleep followed by a looper drain give replies from other
     * threads about half a second to be posted and handled.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger tap on the row, as the rows take their clicks from touch events. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bound camera as the device list puts it in the device store. */
    static CameraInfo jcpCamera() {
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId(CAMERA);
        info.setProductKey("pkJcoIpc");
        info.setDeviceName("JCO22IPC0001");
        info.setNickName("Porch");
        info.setStatus(1);
        info.setOwned((byte) 1);
        // Unlike the record in DeviceInfoJobTest, this product record carries only device type,
        // manufacturer code and product key.
        TbDeviceProductInfo product = new TbDeviceProductInfo();
        product.setDeviceType("IPC");
        product.setManufacturerCode("22");
        product.setProductKey("pkJcoIpc");
        CameraInfo camera = new CameraInfo(info);
        camera.setDeviceProductInfo(product);
        return camera;
    }

    private static JSettingImageActivity openImageSettings(CameraInfo camera) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PicameraUtils.openDeviceSettings(host, camera);
        // openDeviceSettings only records an intent on the host; the assertion checks that it
        // picked JSettingsActivity for this camera before the screen is built from it.
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(JSettingsActivity.class.getName(), settings.getComponent().getClassName());

        JSettingsActivity settingsScreen = Robolectric.buildActivity(JSettingsActivity.class, settings).setup().get();
        settle();
        // The settings screen was settled first, so the image row is tapped on a screen that has
        // finished loading.
        tap(settingsScreen.findViewById(R.id.view_setting_image));
        Intent image = shadowOf(settingsScreen).getNextStartedActivity();
        assertEquals(JSettingImageActivity.class.getName(), image.getComponent().getClassName());

        JSettingImageActivity imageScreen = Robolectric.buildActivity(JSettingImageActivity.class, image).setup().get();
        settle();
        return imageScreen;
    }

    @Test
    public void wideDynamicRangeTurnedOnIsReadBackFromTheCamera() throws Exception {
        CameraInfo camera = jcpCamera();
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(camera));

        JSettingImageActivity imageScreen = openImageSettings(camera);
        TurnOnOffSettingItemView wdr = imageScreen.findViewById(R.id.view_wide_dynamic);
        assertEquals(View.VISIBLE, wdr.getVisibility());
        // The switch starts off, so seeing it checked after the tap shows a change and not a
        // leftover state.
        assertFalse(wdr.isChecked());

        tap(wdr);
        settle();
        assertTrue(wdr.isChecked());
        // The screen is finished and a new one is opened, so the second check reads the value the
        // camera reports through the cloud instead of this view's state.
        imageScreen.finish();

        TurnOnOffSettingItemView again = openImageSettings(camera).findViewById(R.id.view_wide_dynamic);
        assertTrue(again.isChecked());
    }

    @Test
    public void imageRowsWorkWhenTheScreenWasLeftWhileLoading() throws Exception {
        // Tapping the sound row on the returned screen shows that its rows still respond after the
        // interrupted load.
        JSettingImageActivity screen = leftWhileLoadingAndBack(JSettingImageActivity.class,
                (host, camera) -> JSettingImageActivity.start(host, camera));
        tap(screen.findViewById(R.id.view_setting_volume));
        assertEquals(JSettingSoundActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void advancedSettingsLeftWhileLoadingAreReadyOnReturn() throws Exception {
        leftWhileLoadingAndBack(JAdvanceSettingActivity.class, (host, camera) -> JAdvanceSettingActivity.start(host, camera));
    }

    @Test
    public void lineScenarioLeftWhileLoadingIsReadyOnReturn() throws Exception {
        leftWhileLoadingAndBack(JVGLineScenarioActivity.class,
                (host, camera) -> JVGLineScenarioActivity.start(host, camera, new JCPCrossBorderDetectInfo()));
    }

    /**
     * Starts a screen of the camera while the camera is slow to tell its capacity: the user leaves meanwhile, and comes
     * back once it has. The screen is then no longer loading.
     */
    private <T extends Activity> T leftWhileLoadingAndBack(Class<T> type, BiConsumer<Activity, CameraInfo> start)
            throws Exception {
        CameraInfo camera = jcpCamera();
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(camera));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host, camera);
        ActivityController<T> screen;
        // The screen is built, paused and stopped while this monitor is held; per the method's
        // doc, the camera is slow to tell its capacity and the user has left before it answers.
        synchronized (cloud.part(DevicePart.class).camera(CAMERA)) {
            screen = Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup();
            screen.pause().stop();
        }
        settle();
        // Restart, start and resume bring the stopped screen back; the following settle lets any
        // pending reply run first.
        screen.restart().start().resume();
        settle();
        // The loading view is expected to be INVISIBLE, not GONE, once loading is over.
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.view_loading).getVisibility());
        return screen.get();
    }
}
