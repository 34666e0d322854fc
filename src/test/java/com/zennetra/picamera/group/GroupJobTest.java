/*
 * Exercises camera groups through the UI. Accounts and their devices are set up directly in
 * StandinHost.cloud.state, then the user signs in, opens GroupActivity from the settings tab,
 * names a group and fills it in GroupDetailActivity. Rows are found by their titles and tapped
 * with raw touch events on their right icon, and each lookup first idles around a short sleep so
 * that posted list updates are shown. After picking, the group list's count and the greenDAO
 * device table are checked. A second test registers adapter observers to show that closed screens
 * get no further change notices.
 */
package com.zennetra.picamera.group;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudState;

/** Camera groups: made from the Me tab, filled with the account's cameras, kept on the device rows. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @Test
    public void aGroupMadeFromTheMeTabHoldsTheTwoCamerasPicked() throws Exception {
        // an account with three cameras
        CloudState.Account me = StandinHost.cloud.state.newAccount("13600000021");
        String[][] cameras = {{"iot-sky-ipc-0001", "Porch"}, {"iot-jco-ipc-0001", "Garage"}, {"iot-4g-ipc-0001", "Garden"}};
        // Each device gets this account as owner and a nickname, which becomes the row title
        // matched later.
        for (String[] camera : cameras) {
            StandinHost.cloud.state.device(camera[0]).owner = me.id;
            StandinHost.cloud.state.device(camera[0]).nickName = camera[1];
        }
        HomeActivity home = StandinHost.loginBySms(me.phone);
        RecyclerView devices = home.findViewById(R.id.layout_vertical_view);
        // Polls until the home list shows the three cameras plus one more item.
        await(() -> devices.getAdapter().getItemCount() == 4);

        home.findViewById(R.id.view_settings).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.layout_group_manager).performClick();
        GroupActivity groups = next(home, GroupActivity.class);
        groups.findViewById(R.id.view_floating_button).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) groups.findViewById(R.id.view_editor)).setText(" Outside ");
        // The name was typed with spaces around it, and the title checked below is "Outside", so
        // the name is trimmed on confirm.
        groups.findViewById(R.id.view_confirm).performClick();
        GroupDetailActivity detail = next(groups, GroupDetailActivity.class);
        assertEquals("Outside", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        RecyclerView others = detail.findViewById(R.id.view_other_camera_list);
        RecyclerView members = detail.findViewById(R.id.view_current_group_list);
        // A new group starts empty: all three cameras are offered in the other-camera list and
        // none is a member.
        assertEquals(3, others.getAdapter().getItemCount());
        assertEquals(0, members.getAdapter().getItemCount());

        // Each right-icon tap moves that camera from others to members, so after two taps one
        // camera is left in others and two are members.
        tapRightIcon(row(others, "Porch"));
        tapRightIcon(row(others, "Garden"));
        assertEquals(1, others.getAdapter().getItemCount());
        assertEquals("", ((TextView) row(others, "Garage").findViewById(R.id.view_hint_title)).getText().toString());
        assertEquals(2, members.getAdapter().getItemCount());
        assertNotNull(row(members, "Porch"));
        assertNotNull(row(members, "Garden"));

        // the group list counts the two cameras, and the device rows keep the group
        RecyclerView list = groups.findViewById(R.id.view_device_group_list);
        // The list in the still-open GroupActivity has updated behind the detail screen. Its first
        // row shows the group and, through group_manager_device_format, the count 2.
        idle();
        CommonSettingItemWithHintView item = (CommonSettingItemWithHintView) list.getChildAt(0);
        assertEquals("Outside", ((TextView) item.findViewById(R.id.view_main_title)).getText().toString());
        assertEquals(groups.getString(R.string.group_manager_device_format, 2),
                ((TextView) item.findViewById(R.id.view_hint_title)).getText().toString());
        // Membership is stored on the device rows: exactly two rows of the device table carry
        // GroupName "Outside".
        assertEquals(2, App.getInstance().getDbSession().getDeviceDao().queryBuilder()
                .where(TbDeviceDao.Properties.GroupName.eq("Outside")).count());
    }

    @Test
    public void aGroupScreenClosedIsNoLongerToldOfGroupChanges() throws Exception {
        CloudState.Account me = StandinHost.cloud.state.newAccount("13600000022");
        HomeActivity home = StandinHost.loginBySms(me.phone);
        home.findViewById(R.id.view_settings).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.layout_group_manager).performClick();
        GroupActivity groups = next(home, GroupActivity.class);
        GroupDetailActivity detail = newGroup(groups, "Inside");
        // A one-element array lets the anonymous observers change a count held by an effectively
        // final local.
        int[] told = new int[1];
        // Observers go on both detail lists and on the first GroupActivity's group list; only
        // onChanged calls are counted.
        for (RecyclerView list : new RecyclerView[]{detail.findViewById(R.id.view_current_group_list),
                detail.findViewById(R.id.view_other_camera_list), groups.findViewById(R.id.view_device_group_list)}) {
            list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    told[0]++;
                }
            });
        }
        // Both screens are closed before a second group is made from a fresh GroupActivity; any
        // notice still reaching their adapters would push told above 0.
        StandinHost.back(detail);
        StandinHost.back(groups);

        home.findViewById(R.id.layout_group_manager).performClick();
        newGroup(next(home, GroupActivity.class), "Upstairs");
        assertEquals(0, told[0]);
    }

    /** A group named on the group list's add button; its detail screen opens. */
    private static GroupDetailActivity newGroup(GroupActivity groups, String name) throws InterruptedException {
        // Clicking the add button and idling brings up view_editor and view_confirm, which are
        // looked up on the group activity itself.
        groups.findViewById(R.id.view_floating_button).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) groups.findViewById(R.id.view_editor)).setText(name);
        groups.findViewById(R.id.view_confirm).performClick();
        return next(groups, GroupDetailActivity.class);
    }

    private static void idle() {
        // The first idle runs posted work, the sleep lets 50 ms pass, and the second idle runs
        // whatever came due in that time.
        ShadowLooper.idleMainLooper();
        SystemClock.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    /** The row of the list whose title is the camera's name. */
    private static View row(RecyclerView list, String name) {
        // Idles first so rows reflect the latest adapter change; only attached children are
        // searched, so a row off screen gives null.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.view_main_title);
            // contentEquals compares the name with the TextView's CharSequence without turning it
            // into a String.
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
        // The icon's centre is converted into row coordinates from the two window positions. For
        // example, an icon at (900, 420) inside a row at (0, 400), with a 48 by 48 icon, gives
        // (924, 44).
        float x = at[0] - rowAt[0] + icon.getWidth() / 2f;
        float y = at[1] - rowAt[1] + icon.getHeight() / 2f;
        // DOWN and UP share a down time and UP comes 50 ms later, well short of a long press, so
        // the row sees a tap at that point.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles so the move between lists is shown before the caller looks rows up.
        idle();
    }
}
