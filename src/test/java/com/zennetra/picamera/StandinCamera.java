package com.zennetra.picamera;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.skyhttp.SessionManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import standin.cloud.CloudState;

/**
 * The Sky camera of the stand-in cloud bound to a signed-in account, stored on the phone as Home's
 * device list stores it (the cloud is started with StandinHost).
 */
public final class StandinCamera {
    public static final String IOT_ID = "iot-sky-ipc-0001";
    public static CloudState.Account account;

    private StandinCamera() {
    }

    public static CameraInfo bindAndSignIn() throws InterruptedException {
        account = StandinHost.cloud.state.newAccount("13800000007");
        StandinHost.cloud.state.device(IOT_ID).owner = account.id;
        StandinHost.cloud.state.device(IOT_ID).nickName = "Hall";
        SessionManager.getInstance().setLoginUser(
                new LoginUser(account.openId, account.id, "token-7", "refresh-7", account.phone, null));
        LoginBusiness.authCodeLogin(account.openId, null);
        StandinHost.await(LoginBusiness::isLogin);
        return storeRow("Hall");
    }

    /** The Sky camera online and owned, as the device list puts its row in the device store. */
    public static CameraInfo storeRow(String nickName) {
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId(IOT_ID);
        info.setLegacyIotId(IOT_ID);
        info.setProductKey("pkSkyIpc");
        info.setDeviceName("SKY03IPC0001");
        info.setNickName(nickName);
        info.setStatus((byte) 1);
        info.setOwned((byte) 1);
        CameraInfo camera = new CameraInfo(info);
        TbDeviceProductInfo product = new TbDeviceProductInfo();
        product.setDeviceType("IPC");
        product.setManufacturerCode("03");
        product.setProductKey("pkSkyIpc");
        camera.setDeviceProductInfo(product);
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(camera));
        return camera;
    }

    /** What the camera itself tells the cloud (its device-side calls), e.g. "event". */
    public static void report(String what, String json) throws Exception {
        report(IOT_ID, what, json);
    }

    /** The same, told by another device of the stand-in cloud. */
    public static void report(String iotId, String what, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                StandinHost.cloud.baseUrl() + "/device/" + iotId + "/" + what).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError(what + ": " + c.getResponseCode());
        }
    }
}
