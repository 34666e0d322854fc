package com.zennetra.picamera.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.db.CacheManager;
import com.zennetra.picamera.db.CacheRecord;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Camera groups: made from the Me tab, filled with the account's cameras, kept on the device rows. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {

    @Test
    public void aGroupMadeFromTheMeTabHoldsTheTwoCamerasPicked() {
        Application app = RuntimeEnvironment.getApplication();
        storeCameras("Porch", "Garage", "Garden");
        HomeActivity home = startHome(app);
        long end = System.currentTimeMillis() + 20000;
        while (App.getInstance().getDeviceStore().getCameraList().size() < 3 && System.currentTimeMillis() < end) {
            idle();
        }

        home.findViewById(R.id.view_settings).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.layout_group_manager).performClick();
        Intent toGroups = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), toGroups.getComponent().getClassName());

        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, toGroups).setup().get();
        groups.findViewById(R.id.view_floating_button).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) groups.findViewById(R.id.view_editor)).setText(" Outside ");
        groups.findViewById(R.id.view_confirm).performClick();
        Intent toDetail = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, toDetail).setup().get();
        assertEquals("Outside", ((TextView) detail.findViewById(R.id.b1_title_text)).getText().toString());
        RecyclerView others = detail.findViewById(R.id.view_other_camera_list);
        RecyclerView members = detail.findViewById(R.id.view_current_group_list);
        assertEquals(3, others.getAdapter().getItemCount());
        assertEquals(0, members.getAdapter().getItemCount());

        tapRightIcon(row(others, "Porch"));
        tapRightIcon(row(others, "Garden"));
        assertEquals(1, others.getAdapter().getItemCount());
        assertEquals(2, members.getAdapter().getItemCount());
        assertNotNull(row(members, "Porch"));
        assertNotNull(row(members, "Garden"));

        // the group list counts the two cameras, and the device rows keep the group
        RecyclerView list = groups.findViewById(R.id.view_device_group_list);
        idle();
        CommonSettingItemWithHintView item = (CommonSettingItemWithHintView) list.getChildAt(0);
        assertEquals("Outside", ((TextView) item.findViewById(R.id.view_main_title)).getText().toString());
        assertEquals(app.getString(R.string.group_manager_device_format, 2),
                ((TextView) item.findViewById(R.id.view_hint_title)).getText().toString());
        assertEquals(2, App.getInstance().getDbSession().getDeviceDao().queryBuilder()
                .where(TbDeviceDao.Properties.GroupName.eq("Outside")).count());
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
        SystemClock.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    /** The row of the list whose title is the camera's name. */
    private static View row(RecyclerView list, String name) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.view_main_title);
            if (name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A tap on the row's right icon, the only part of the row that answers. */
    private static void tapRightIcon(View row) {
        View icon = row.findViewById(R.id.view_right_icon);
        int[] at = new int[2];
        int[] rowAt = new int[2];
        icon.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        float x = at[0] - rowAt[0] + icon.getWidth() / 2f;
        float y = at[1] - rowAt[1] + icon.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Starts the home screen as the splash screen does, asking for the device list to be loaded. */
    private static HomeActivity startHome(Application app) {
        MqttService push = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), push.onBind(null));
        HomeActivity.launchWithBanner(app, true, null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** A signed-in account with these cameras, stored as the device loader stores its list. */
    private static void storeCameras(String... names) {
        SessionManager.getInstance().setLoginUser(
                new LoginUser("open-1", "user-1", "token-1", "refresh-1", "13800000001", null));
        App.getInstance().getDbSession().getTbDeviceProductInfoDao().insert(new TbDeviceProductInfo(
                "IPC", "m", "mc", "M1", "03", "maker", "sp-pk-cam", "dk", "did", "sn", "pk-cam", null));
        DeviceInfo2[] devices = new DeviceInfo2[names.length];
        for (int i = 0; i < names.length; i++) {
            devices[i] = new DeviceInfo2();
            devices[i].setIotId("iot-" + i);
            devices[i].setProductKey("pk-cam");
            devices[i].setDeviceName("dn-" + i);
            devices[i].setNickName(names[i]);
            devices[i].setNetType("NONE");
            devices[i].setNodeType("DEVICE");
            devices[i].setStatus(1);
            devices[i].setOwned((byte) 1);
        }
        CacheRecord record = new CacheRecord();
        record.setAppId(22307);
        record.setTimestamp(System.currentTimeMillis());
        record.setPhoneNo("13800000001");
        record.setCacheKey("AliDeviceList");
        record.setContent(new Gson().toJson(Arrays.asList(devices)));
        CacheManager.getInstance().insert(record);
    }
}
