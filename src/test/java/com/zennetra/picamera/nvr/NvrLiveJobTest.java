package com.zennetra.picamera.nvr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.view.EntryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Live view of an NVR opened from its home row: the recorder's channel list matches its two
 * cameras to channels, the first channel plays in the pager, and since no stream can be had the
 * player goes from connecting to failed. The four-window entry shows the channels in four players.
 * A recorder whose channel list cannot be read tells that no channel has a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NvrLiveJobTest.IotCloud.class,
        instrumentedPackages = "com.aliyun.alink.linksdk.tmp.device.panel")
public class NvrLiveJobTest {

    /** The IoT cloud on this machine: the recorder lists its channels, other commands fail. */
    @Implements(PanelDevice.class)
    public static class IotCloud {
        static boolean recorderOnline = true;

        @Implementation
        public boolean isInit() {
            return true;
        }

        @Implementation
        public void getProperties(IPanelCallback callback) {
            callback.onComplete(false, null);
        }

        @Implementation
        public void invokeService(String params, IPanelCallback callback) {
            if (recorderOnline && params.contains("ChannelInfo")) {
                StringBuilder list = new StringBuilder();
                for (int i = 1; i <= CAMERAS; i++) {
                    list.append(i > 1 ? "," : "").append("{\"ChannelNumber\":").append(i)
                            .append(",\"DeviceName\":\"cam-").append(i).append("\",\"ProductKey\":\"pkCam\"}");
                }
                callback.onComplete(true, "{\"code\":200,\"data\":{\"ChannelList\":[" + list + "]}}");
            } else {
                callback.onComplete(true, "{\"code\":500,\"message\":\"offline\"}");
            }
        }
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

    private static final int CAMERAS = 4;

    /** The recorder with its four cameras in the device store, as the device list leaves them. */
    private static CameraInfo recorderWithCameras() {
        CameraInfo nvr = device("iot-nvr-live", "nvr-live", "pkNvr", "NVR");
        List<CameraInfo> all = new ArrayList<>(Collections.singletonList(nvr));
        List<DeviceSummary> subs = new ArrayList<>();
        for (int i = 1; i <= CAMERAS; i++) {
            all.add(device("iot-cam-" + i, "cam-" + i, "pkCam", "IPC"));
            subs.add(new Gson().fromJson("{\"iotId\":\"iot-cam-" + i + "\",\"productKey\":\"pkCam\","
                    + "\"deviceName\":\"cam-" + i + "\",\"status\":1}", DeviceSummary.class));
        }
        nvr.setSubDevices(subs);
        App.getInstance().getDeviceStore().setCameraList(all);
        return nvr;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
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
    public void firstChannelPlaysAndFails() throws Exception {
        NVRActivity activity = open();
        TextView title = activity.findViewById(R.id.view_title_layout_title);
        assertEquals(activity.getString(R.string.channel) + 1, title.getText().toString());

        assertConnectedThenFailed(activity.getPlayerPresenter().getPlayerView(), "cam-1");

        // swiping on plays the next channel
        activity.getViewPager().setCurrentItem(activity.getViewPager().getCurrentItem() + 1, false);
        settle();
        assertEquals(activity.getString(R.string.channel) + 2, title.getText().toString());
        assertConnectedThenFailed(activity.getPlayerPresenter().getPlayerView(), "cam-2");
    }

    @Test
    public void fourWindowsShowFourChannels() throws Exception {
        NVRActivity activity = open();
        EntryView multi = activity.findViewById(R.id.view_multi_channel);
        multi.performClick();
        settle();

        ViewGroup page = activity.getViewPager().findViewById(R.id.layout_nvr_four_player);
        int[] windows = {R.id.layout_nvr_window_1, R.id.layout_nvr_window_2,
                R.id.layout_nvr_window_3, R.id.layout_nvr_window_4};
        for (int i = 0; i < 4; i++) {
            ViewGroup window = page.findViewById(windows[i]);
            assertConnectedThenFailed((BaseNVRPlayerView) window.getChildAt(0), "cam-" + (i + 1));
        }
        assertEquals(activity.getString(R.string.single_window),
                ((TextView) multi.findViewById(R.id.view_entry_title)).getText().toString());
    }

    @Test
    public void recorderWithoutChannelListShowsNoChannel() throws Exception {
        IotCloud.recorderOnline = false;
        try {
            NVRActivity activity = open();
            assertEquals(0, activity.getChannelManager().getChannelCount());
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
            assertEquals(activity.getString(R.string.there_is_not_any_device_in_channel), toast.getText().toString());
        } finally {
            IotCloud.recorderOnline = true;
        }
    }

    /** The player showed it was connecting to the channel's camera, then that the stream failed. */
    private static void assertConnectedThenFailed(BaseNVRPlayerView player, String camera) {
        TextView connecting = (TextView) ((ViewGroup) player.findViewById(R.id.view_connecting)).getChildAt(1);
        assertEquals(player.getContext().getString(R.string.connecting) + " " + camera,
                connecting.getText().toString());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.view_connecting).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.view_failed).getVisibility());
    }
}
