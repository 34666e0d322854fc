/*
 * Builds CameraInfo objects from a DeviceInfo2 plus an optional product record and feeds lists of
 * them to CameraInfoManager. It checks which entries the manager keeps, which of those reach the
 * home tab, and that a later update refreshes a known device in place instead of replacing it.
 */
package com.zennetra.picamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.friend.DeviceInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The device list: which bound devices the app shows, and on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class CameraInfoManagerTest {

    /**
     * When maker is null the camera gets no product record; otherwise type fills the first slot of
     * TbDeviceProductInfo and maker the fifth, with every other slot empty.
     */
    private static CameraInfo camera(String iotId, String name, String netType, String maker, String type) {
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId(iotId);
        info.setNickName(name);
        info.setNetType(netType);
        CameraInfo camera = new CameraInfo(info);
        if (maker != null) {
            camera.setDeviceProductInfo(new TbDeviceProductInfo(type, "", "", "", maker, "", "", "", "", "", "", ""));
        }
        return camera;
    }

    @Test
    public void onlySupportedDevicesAreListedAndKnownOnesKeptInPlace() {
        CameraInfoManager manager = new CameraInfoManager();
        CameraInfo door = camera("door", "Door", "WIFI", "03", "IPC");
        CameraInfo nvr = camera("nvr", "Recorder", "GATEWAY", "22", "NVR");
        // Of these seven entries only door (maker 03, IPC) and nvr (maker 22, NVR) are kept. Maker
        // 05, type BOX, the null entry, the empty iotId and the missing product record are all
        // dropped.
        manager.updateCameraInfoList(Arrays.asList(
                camera("other", "Other brand", "WIFI", "05", "IPC"),
                door,
                camera("box", "Box", "WIFI", "03", "BOX"),
                null,
                camera("", "No id", "WIFI", "03", "IPC"),
                camera("bare", "No product", "WIFI", null, null),
                nvr));

        assertEquals(Arrays.asList("door", "nvr"), manager.getIotIds());
        // the recorder is listed, but its channels stand on the home tab instead
        assertEquals(1, manager.getHomeCameraInfoList().size());
        assertSame(door, manager.getHomeCameraInfoList().get(0));

        // A second list with only "door" keeps the first CameraInfo object and gives it the new
        // nickname, and nvr is gone because the new list leaves it out.
        manager.updateCameraInfoList(Arrays.asList(camera("door", "Front door", "WIFI", "03", "IPC")));
        assertSame(door, manager.getCameraInfoByAliIotId("door"));
        assertEquals("Front door", door.getNickName());
        assertEquals(1, manager.size());
    }
}
