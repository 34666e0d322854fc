package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.onvif.LanCameraScreens.click;
import static com.zennetra.picamera.onvif.LanCameraScreens.enterAccount;
import static com.zennetra.picamera.onvif.LanCameraScreens.openLanList;
import static com.zennetra.picamera.onvif.LanCameraScreens.openLiveView;
import static com.zennetra.picamera.onvif.LanCameraScreens.row;
import static com.zennetra.picamera.onvif.LanCameraScreens.toast;
import static com.zennetra.picamera.onvif.LanCameraScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.StandinCloud;

/**
 * The LAN list finds the camera on this machine (WS-Discovery), asks for its account when the
 * camera refuses the anonymous call, and opens its live view playing the camera's RTSP stream.
 */
@RunWith(RobolectricTestRunner.class)
public class OnvifJobTest {
    private StandinCloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = LanCameraScreens.startCloud();
    }

    @After
    public void stopCloud() {
        LanCameraScreens.stopCloud(cloud);
    }

    @Test
    public void theFoundCameraOpensItsLiveViewPlayingWithTheRightPassword() {
        CameraOnvifActivity live = openLiveView(cloud);

        assertEquals(View.GONE, live.findViewById(R.id.view_onvif_player_loading).getVisibility());
        assertEquals("03C301000000000A1B2C3D", live.getDevice().getName());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        OnvifActivityV2 list = openLanList(cloud);
        View camera = row(list.findViewById(R.id.view_device_list), cloud.baseUrl());
        click(camera);
        enterAccount(list, "Admin4321");

        waitFor("the refusal", () -> list.getString(R.string.error_request_device_info).equals(toast()));
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("", ((TextView) camera.findViewById(R.id.view_lan_device_name)).getText().toString());
    }
}
