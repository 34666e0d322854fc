/*
 * Tests friends and sharing against the shared cloud state, with new accounts made by each test.
 * The first test adds a friend from the friends screen and checks that tapping the friend's row
 * brings up a delete prompt. The second test, as the owner of "iot-jco-ipc-0001", adds a friend
 * from the share screen in the camera's advanced settings and confirms the share. It then logs in
 * as the friend, accepts the notice, renames the camera, and checks the friend's Home.
 * AddFriendActivity's results are handed back with receiveResult, and signOut ends each account's
 * session before another login.
 */
package com.zennetra.picamera.friend;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static com.zennetra.picamera.StandinHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.devicesetting.CameraHost;
import com.zennetra.picamera.devicesetting.jco.JAdvanceSettingActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingsActivity;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.CameraItemView;
import com.zennetra.picamera.mine.NoticeActivity;
import com.zennetra.picamera.skyhttp.SessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudState;

/**
 * Sharing a camera: its owner shares it from the camera's settings with a friend added there, whose
 * notices offer it; accepted there, it is on the friend's Home.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /**
     * Closes every open screen, then clears the app session and logs out of the login SDK, so the
     * next loginBySms starts with no account signed in.
     */
    private static void signOut() {
        StandinHost.closeScreens();
        SessionManager.getInstance().clear();
        LoginBusiness.logout(null);
    }

    @Test
    public void friendAddedFromTheFriendsScreenIsToldSoAndTappedAsksToDelete() throws Exception {
        CloudState state = StandinHost.cloud.state;
        // The friend's account is made first, so its phone number can be typed in to add it.
        CloudState.Account friend = state.newAccount("13700000004");
        HomeActivity home = StandinHost.loginBySms(state.newAccount("13700000003").phone);
        home.findViewById(R.id.view_settings).performClick();
        // Idling lets the settings tab finish setting up before its friend manager row is clicked.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.view_friend_manager).performClick();
        FriendManagerActivity friendScreen = next(home, FriendManagerActivity.class);
        friendScreen.findViewById(R.id.view_add_friend).performClick();
        AddFriendActivity add = next(friendScreen, AddFriendActivity.class);
        ((EditText) add.findViewById(R.id.view_input_phone_number)).setText(friend.phone);
        add.findViewById(R.id.view_add_friend).performClick();
        String added = add.getString(R.string.add_friend_success);
        // Adding goes through the cloud, so the success toast is awaited.
        assertNotNull(await(() -> added.equals(StandinHost.toast())));
        // back on the friends screen, a tap on the friend's row asks to delete the friend
        shadowOf(friendScreen).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView friends = friendScreen.findViewById(R.id.view_friend_list);
        // The list has to hold exactly the one friend before its row is tapped.
        View row = await(() -> friends.getChildCount() == 1 ? friends.getChildAt(0) : null);
        row.performClick();
        // The hint is read from the dialog that inDialog finds on the friends screen.
        assertEquals(friendScreen.getString(R.string.delete_friend_dialog_hint),
                ((TextView) CameraHost.inDialog(friendScreen, R.id.view_hint)).getText().toString());
        // Signs out so the other test's login starts fresh.
        signOut();
    }

    @Test
    public void cameraSharedWithAFriendIsAcceptedThere() throws Exception {
        CloudState state = StandinHost.cloud.state;
        CloudState.Account owner = state.newAccount("13700000001");
        CloudState.Account friend = state.newAccount("13700000002");
        // The camera's owner and name are set in the cloud before login, so the owner's Home lists
        // it and the friend's notice can name it.
        state.device("iot-jco-ipc-0001").owner = owner.id;
        state.device("iot-jco-ipc-0001").nickName = "Porch";

        // the owner shares the camera from its settings with a friend added there
        HomeActivity home = StandinHost.loginBySms(owner.phone);
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        // The test waits for two items and takes the second one, the camera's row.
        CameraItemView row = await(() -> list.getAdapter().getItemCount() == 2
                ? (CameraItemView) list.getChildAt(1) : null);
        row.findViewById(R.id.view_setting).performClick();
        JSettingsActivity settings = next(home, JSettingsActivity.class);
        tap(settings.findViewById(R.id.view_setting_advance));
        JAdvanceSettingActivity advanced = next(settings, JAdvanceSettingActivity.class);
        tap(advanced.findViewById(R.id.view_share_device));
        FriendShareActivity share = next(advanced, FriendShareActivity.class);
        share.findViewById(R.id.view_add_friend).performClick();
        AddFriendActivity add = next(share, AddFriendActivity.class);
        ((EditText) add.findViewById(R.id.view_input_phone_number)).setText(friend.phone);
        add.findViewById(R.id.view_add_friend).performClick();
        // The add screen closes once the friend is added, and only then is its result passed back.
        assertNotNull(await(add::isFinishing));
        shadowOf(share).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView friends = share.findViewById(R.id.view_friend_list);
        View friendRow = await(() -> friends.getChildCount() == 1 ? friends.getChildAt(0) : null);
        // A friend added by phone number is listed by that number.
        assertEquals(friend.phone, ((TextView) friendRow.findViewById(R.id.view_friend_name)).getText().toString());
        // The share confirmation is shown in a popup window, so its button is found through the
        // application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_confirm_button).performClick();
        String done = share.getString(R.string.share_success);
        assertNotNull(await(() -> done.equals(StandinHost.toast())));
        // The owner signs out so that the friend can log in on the same app.
        signOut();

        // the friend finds the notice and accepts it; the camera is then theirs to see and name
        HomeActivity friendHome = StandinHost.loginBySms(friend.phone);
        friendHome.findViewById(R.id.view_settings).performClick();
        ShadowLooper.idleMainLooper();
        friendHome.findViewById(R.id.layout_system_notice).performClick();
        NoticeActivity notices = next(friendHome, NoticeActivity.class);
        RecyclerView noticeList = notices.findViewById(R.id.view_notice_list);
        // The first notice is read only once the list has an adapter.
        View notice = await(() -> noticeList.getAdapter() != null ? noticeList.getChildAt(0) : null);
        assertNotNull(notice);
        // The notice names the camera by the nickname its owner gave it.
        assertTrue(((TextView) notice.findViewById(R.id.view_description)).getText().toString().contains("Porch"));
        notice.findViewById(R.id.view_agree).performClick();
        RenamedDeviceActivity rename = next(notices, RenamedDeviceActivity.class);
        // Agreeing alone records the share in the cloud, before any rename.
        assertTrue(state.device("iot-jco-ipc-0001").sharedWith.contains(friend.id));
        ((EditText) rename.findViewById(R.id.view_device_name)).setText("Gate");
        rename.findViewById(R.id.view_complete).performClick();
        // The rename screen closes once the friend's name for the camera is saved.
        assertNotNull(await(rename::isFinishing));

        // the friend's Home, opened again, lists the shared camera by the friend's name for it
        HomeActivity.launchWithBanner(friendHome, true, null);
        // launchWithBanner starts a new Home, which next picks up from the old one.
        HomeActivity again = next(friendHome, HomeActivity.class);
        RecyclerView friendList = again.findViewById(R.id.layout_vertical_view);
        assertNotNull(await(() -> friendList.getAdapter().getItemCount() == 2));
        // The second row may not be bound yet; scrolling to it and idling binds it, so
        // findViewHolderForAdapterPosition does not return null.
        friendList.scrollToPosition(1);
        ShadowLooper.idleMainLooper();
        CameraItemView shared = (CameraItemView) friendList.findViewHolderForAdapterPosition(1).itemView;
        // The friend's Home shows the name the friend gave, not the owner's nickname.
        assertEquals("Gate", ((TextView) shared.findViewById(R.id.view_title_text)).getText().toString());
    }
}
