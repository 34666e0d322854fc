package com.zennetra.picamera.nvr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.view.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.cloud.StandinCloud;

/**
 * Live view of an NVR of the stand-in cloud opened from its home row: the recorder's channel list
 * matches its two cameras to channels, the first channel plays in the pager and swiping plays the
 * next. The four-window entry shows the channels in four players. A recorder that is not online
 * cannot list its channels, and the screen tells that no channel has a device.
 */
@RunWith(RobolectricTestRunner.class)
public class NvrLiveJobTest {
    private static final String NVR = "iot-nvr-0001";
    private static final int CAMERAS = 2;
    private StandinCloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = StandinCloud.start(0);
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
        cloud.state.device(NVR).owner = cloud.state.newAccount("13800000001").id;
    }

    @After
    public void stopCloud() {
        System.clearProperty(ServerSetting.PROPERTY);
        cloud.stop();
    }

    private static CameraInfo device(String iotId, String name, String productKey, String type) {
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId(iotId);
        info.setProductKey(productKey);
        info.setDeviceName(name);
        info.setNickName(name);
        info.setStatus(1);
        info.setOwned((byte) 1);
        TbDeviceProductInfo product = new TbDeviceProductInfo();
        product.setDeviceType(type);
        product.setManufacturerCode("22");
        product.setProductKey(productKey);
        CameraInfo camera = new CameraInfo(info);
        camera.setDeviceProductInfo(product);
        return camera;
    }

    /** The recorder with its cameras in the device store, as the device list leaves them. */
    private static CameraInfo recorderWithCameras() {
        CameraInfo nvr = device(NVR, "SKY03NVR0001", "pkNvr", "NVR");
        List<CameraInfo> all = new ArrayList<>(Collections.singletonList(nvr));
        List<DeviceSummary> subs = new ArrayList<>();
        for (int i = 1; i <= CAMERAS; i++) {
            all.add(device(NVR + "-ch" + i, "SKY03NVR0001CH" + i, "pkNvrChannel", "IPC"));
            subs.add(new Gson().fromJson("{\"iotId\":\"" + NVR + "-ch" + i + "\",\"productKey\":\"pkNvrChannel\","
                    + "\"deviceName\":\"SKY03NVR0001CH" + i + "\",\"status\":1}", DeviceSummary.class));
        }
        nvr.setSubDevices(subs);
        App.getInstance().getDeviceStore().setCameraList(all);
        return nvr;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static NVRActivity open() throws InterruptedException {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NVRActivity.launch(home, recorderWithCameras());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NVRActivity.class.getName(), intent.getComponent().getClassName());
        NVRActivity activity = Robolectric.buildActivity(NVRActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void firstChannelPlaysAndSwipingPlaysTheNext() throws Exception {
        NVRActivity activity = open();
        TextView title = activity.findViewById(R.id.view_title_layout_title);
        assertEquals(activity.getString(R.string.channel) + 1, title.getText().toString());
        assertConnectedAndPlaying(activity.getPlayerPresenter().getPlayerView(), "SKY03NVR0001CH1");

        activity.getViewPager().setCurrentItem(activity.getViewPager().getCurrentItem() + 1, false);
        settle();
        assertEquals(activity.getString(R.string.channel) + 2, title.getText().toString());
        assertConnectedAndPlaying(activity.getPlayerPresenter().getPlayerView(), "SKY03NVR0001CH2");
    }

    @Test
    public void fourWindowsShowTheChannels() throws Exception {
        NVRActivity activity = open();
        EntryView multi = activity.findViewById(R.id.view_multi_channel);
        multi.performClick();
        settle();

        ViewGroup page = activity.getViewPager().findViewById(R.id.layout_nvr_four_player);
        int[] windows = {R.id.layout_nvr_window_1, R.id.layout_nvr_window_2};
        for (int i = 0; i < CAMERAS; i++) {
            ViewGroup window = page.findViewById(windows[i]);
            assertConnectedAndPlaying((BaseNVRPlayerView) window.getChildAt(0), "SKY03NVR0001CH" + (i + 1));
        }
        assertEquals(activity.getString(R.string.single_window),
                ((TextView) multi.findViewById(R.id.view_entry_title)).getText().toString());
    }

    @Test
    public void recorderNotOnlineShowsNoChannel() throws Exception {
        cloud.state.device(NVR).owner = null;
        NVRActivity activity = open();
        assertEquals(0, activity.getChannelManager().getChannelCount());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals(activity.getString(R.string.there_is_not_any_device_in_channel), toast.getText().toString());
    }

    /** The player showed it was connecting to the channel's camera, then its picture. */
    private static void assertConnectedAndPlaying(BaseNVRPlayerView player, String camera) {
        TextView connecting = (TextView) ((ViewGroup) player.findViewById(R.id.view_connecting)).getChildAt(1);
        assertEquals(player.getContext().getString(R.string.connecting) + " " + camera,
                connecting.getText().toString());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.view_connecting).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.view_failed).getVisibility());
    }
}
