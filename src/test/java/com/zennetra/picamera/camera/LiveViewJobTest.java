package com.zennetra.picamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.friend.DeviceInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * Live view of an Ali IoT camera: the device row opens CameraActivity with the camera's iot id;
 * the screen builds its player and, with no device reachable, shows its connecting/failed state.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobTest {

    static CameraInfo addCamera(String iotId) {
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId(iotId);
        info.setProductKey("pkLive");
        info.setDeviceName("dnLive");
        info.setNickName("Hall");
        info.setStatus((byte) 1);
        info.setOwned((byte) 1);
        CameraInfo camera = new CameraInfo(info);
        TbDeviceProductInfo product = new TbDeviceProductInfo();
        product.setDeviceType("IPC");
        product.setManufacturerCode("22");
        product.setProductKey("pkLive");
        camera.setDeviceProductInfo(product);
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(camera));
        return camera;
    }

    @Test
    public void openLiveViewShowsPlayerState() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraInfo camera = addCamera("iot-live-1");
        CameraActivity.launch(home, camera);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("iot-live-1", intent.getStringExtra("extra_iot_id"));

        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        CameraActivity activity = controller.get();
        assertNotNull(activity.getPlayerView());
        dump(activity.getWindow().getDecorView(), "");
    }

    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? activity_name(v) : "";
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + t);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }
    static String activity_name(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "?"; }
    }
}
