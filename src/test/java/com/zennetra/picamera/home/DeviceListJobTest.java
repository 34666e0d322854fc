package com.zennetra.picamera.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.db.CacheManager;
import com.zennetra.picamera.db.CacheRecord;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.home.search.SearchDeviceActivity;
import com.zennetra.picamera.home.tabcamera.CameraItemView;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.nvr.NVRActivity;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.skyhttp.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The home screen lists the account's stored devices and a tap on a row opens its live view; an
 * account without devices is offered to add one.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {

    @Test
    public void storedDevicesAreListedAndARowOpensLiveView() {
        Application app = RuntimeEnvironment.getApplication();
        storeDevices();

        HomeActivity home = startHome(app);

        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        // the banner header and the two stored devices
        waitForItems(list, 3);
        assertEquals(3, list.getAdapter().getItemCount());
        CameraItemView camera = row(list, 1);
        assertEquals("Porch", ((TextView) camera.findViewById(R.id.view_title_text)).getText().toString());
        CameraItemView recorder = row(list, 2);
        assertEquals("Garage", ((TextView) recorder.findViewById(R.id.view_title_text)).getText().toString());

        camera.findViewById(R.id.view_cover).performClick();
        Intent live = shadowOf(app).getNextStartedActivity();
        assertNotNull(live);
        assertEquals(CameraActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("iot-cam", live.getStringExtra("extra_iot_id"));
        // the live screen finds its camera in the device store by that id
        assertNotNull(App.getInstance().getDeviceStore().findCameraInfo("iot-cam"));

        recorder.findViewById(R.id.view_cover).performClick();
        Intent nvr = shadowOf(app).getNextStartedActivity();
        assertEquals(NVRActivity.class.getName(), nvr.getComponent().getClassName());
        assertEquals("iot-nvr", nvr.getStringExtra("extra_iot_id"));
    }

    @Test
    public void anAccountWithoutDevicesIsOfferedToAddOne() {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().setLoginUser(
                new LoginUser("open-1", "user-1", "token-1", "refresh-1", "13800000001", null));
        HomeActivity home = startHome(app);

        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        assertEquals(1, list.getAdapter().getItemCount()); // the banner alone
        View add = home.findViewById(R.id.view_add_device_button);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanCamera2QRCodeActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void searchFindsAStoredDeviceByNameAndOpensItsLiveView() {
        storeDevices();
        // what the device loader does first when the store is empty
        App.getInstance().getDeviceStore().loadFromDatabase();

        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.view_search)).setText("gar");
        RecyclerView list = search.findViewById(R.id.view_device_list);
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent nvr = shadowOf(search).getNextStartedActivity();
        assertEquals(NVRActivity.class.getName(), nvr.getComponent().getClassName());
        assertEquals("iot-nvr", nvr.getStringExtra("extra_iot_id"));

        // the keyword is kept and offered on the next search
        search.finish();
        SearchDeviceActivity again = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        ViewGroup history = again.findViewById(R.id.view_flex_history);
        assertEquals(1, history.getChildCount());
    }

    /** Starts the home screen as the splash screen does, asking for the device list to be loaded. */
    private static HomeActivity startHome(Application app) {
        // The home screen binds the app's push service; Robolectric hands it the service's own binder.
        MqttService push = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), push.onBind(null));
        HomeActivity.launchWithBanner(app, true, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** A signed-in account with a camera and a recorder, stored as the device loader stores them. */
    private static void storeDevices() {
        SessionManager.getInstance().setLoginUser(
                new LoginUser("open-1", "user-1", "token-1", "refresh-1", "13800000001", null));
        App.getInstance().getDbSession().getTbDeviceProductInfoDao().insertInTx(
                product("IPC", "pk-cam"), product("NVR", "pk-nvr"));
        CacheRecord record = new CacheRecord();
        record.setAppId(22307);
        record.setTimestamp(System.currentTimeMillis());
        record.setPhoneNo("13800000001");
        record.setCacheKey("AliDeviceList");
        record.setContent(new Gson().toJson(Arrays.asList(
                device("iot-cam", "pk-cam", "Porch", "NONE"), device("iot-nvr", "pk-nvr", "Garage", "GATEWAY"))));
        CacheManager.getInstance().insert(record);
    }

    /** The row of the list at this adapter position (0 is the banner), scrolled into view. */
    private static CameraItemView row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return (CameraItemView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper until the device loader's background run has filled the list. */
    private static void waitForItems(RecyclerView list, int count) {
        long end = System.currentTimeMillis() + 20000;
        while (list.getAdapter().getItemCount() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static TbDeviceProductInfo product(String type, String aliProductKey) {
        return new TbDeviceProductInfo(type, "m", "mc", "M1", "03", "maker", "sp-" + aliProductKey, "dk", "did", "sn",
                aliProductKey, null);
    }

    private static DeviceInfo2 device(String iotId, String productKey, String nickName, String netType) {
        DeviceInfo2 d = new DeviceInfo2();
        d.setIotId(iotId);
        d.setProductKey(productKey);
        d.setDeviceName("dn-" + iotId);
        d.setNickName(nickName);
        d.setNetType(netType);
        d.setNodeType("DEVICE");
        d.setStatus(1);
        d.setOwned((byte) 1);
        return d;
    }
}

