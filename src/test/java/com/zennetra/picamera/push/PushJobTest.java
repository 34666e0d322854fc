package com.zennetra.picamera.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.skyhttp.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

import standin.cloud.CloudState;
import standin.cloud.PushPart;
import standin.cloud.StandinCloud;

/**
 * A signed-in account on Home: its push service connects to the stand-in cloud's broker, and a
 * friend request the cloud pushes shows its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private StandinCloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = StandinCloud.start(0);
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
    }

    @After
    public void stopCloud() {
        System.clearProperty(ServerSetting.PROPERTY);
        cloud.stop();
    }

    @Test
    public void friendRequestPushedByTheCloudShowsItsDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudState.Account me = cloud.state.newAccount("13800000001");
        CloudState.Account friend = cloud.state.newAccount("13800000002");
        friend.nickName = "Ann";
        SessionManager.getInstance().setLoginUser(new LoginUser(me.openId, me.id, "token-1", "refresh-1", me.phone, null));
        App.getInstance().getDbSession().getUserDao().insert(
                new UserEntity(me.id, me.openId, "Me", me.phone, null, null, "86", new Date(), null));

        // Home binds the app's push service, which Robolectric hands over as the service's own binder.
        MqttService push = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), push.onBind(null));
        HomeActivity.launchWithBanner(app, true, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Fragment dialog = null;
        long end = System.currentTimeMillis() + 15000;
        while (dialog == null && System.currentTimeMillis() < end) {
            if (push.isConnected()) {
                cloud.part(PushPart.class).friendRequest(me, friend);
            }
            for (int i = 0; i < 10 && dialog == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = home.getSupportFragmentManager().findFragmentByTag("message_dialog");
            }
        }
        assertNotNull(dialog);
        assertEquals("Friend request", ((TextView) dialog.getView().findViewById(R.id.view_title)).getText().toString());
        assertEquals("Ann wants to add you as a friend",
                ((TextView) dialog.getView().findViewById(R.id.view_hint)).getText().toString());
    }
}
