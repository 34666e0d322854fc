package com.zennetra.picamera.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.skyhttp.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Alarm messages: the home screen's message tab asks the cloud for the account's alarm events
 * (the IoT platform is not reachable here, so the tab tells so and shows no events), and an
 * event opens the SD card playback at the event's time, as the tab's rows do.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessageJobTest {

    /** An online IPC camera of the account, as the device list puts it in the device store. */
    private static CameraInfo addCamera(String iotId) {
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId(iotId);
        info.setProductKey("pkMsg");
        info.setDeviceName("dnMsg");
        info.setNickName("Yard");
        info.setStatus((byte) 1);
        info.setOwned((byte) 1);
        CameraInfo camera = new CameraInfo(info);
        TbDeviceProductInfo product = new TbDeviceProductInfo();
        product.setDeviceType("IPC");
        product.setManufacturerCode("22");
        product.setProductKey("pkMsg");
        camera.setDeviceProductInfo(product);
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(camera));
        return camera;
    }

    @Test
    public void messageTabReportsUnreachableEventList() {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().setLoginUser(
                new LoginUser("open-1", "user-1", "token-1", "refresh-1", "13800000001", null));
        addCamera("iot-msg-1");
        // The home screen binds the app's push service; Robolectric hands it the service's own binder.
        MqttService push = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), push.onBind(null));
        HomeActivity.launchWithBanner(app, true, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper();
        int toasts = ShadowToast.shownToastCount();

        home.findViewById(R.id.view_message).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
        }
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals(home.getString(R.string.request_error),
                ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_no_msg_hint).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.view_message_list).getVisibility());
    }

    @Test
    public void alarmEventOpensPlaybackAtItsTime() {
        CameraInfo camera = addCamera("iot-msg-1");
        long eventTime = System.currentTimeMillis() - 3600000L;
        // an event as the cloud's message page carries it
        AlarmMessage message = new Gson().fromJson(
                "{\"iotId\":\"iot-msg-1\",\"gmtCreate\":" + eventTime + "}", AlarmMessage.class);
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.launchWithMessage(tab, camera, message);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(PVRActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("iot-msg-1", intent.getStringExtra("extra_iot_id"));

        PVRActivity activity = Robolectric.buildActivity(PVRActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // the time ruler stands at the event
        TextView time = activity.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_time);
        assertEquals(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(eventTime)),
                time.getText().toString());
    }
}
