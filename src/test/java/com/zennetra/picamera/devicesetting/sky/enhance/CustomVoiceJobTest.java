package com.zennetra.picamera.devicesetting.sky.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.InputDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.AlarmSoundListResp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.StandinCloud;

/** A custom alarm voice made from typed words: the cloud speaks them and keeps the voice under its name. */
@RunWith(RobolectricTestRunner.class)
public class CustomVoiceJobTest {
    private static final String CAMERA = "iot-sky-ipc-0001";

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinCloud cloud = StandinHost.startCloud();
        cloud.state.device(CAMERA).owner = cloud.state.newAccount("13700000201").id;
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @Test
    public void typedWordsAreSavedAsAVoiceOfTheAccount() throws Exception {
        HomeActivity home = StandinHost.loginBySms("13700000201");
        CameraInfo camera = StandinHost.await(() -> App.getInstance().getDeviceStore().getDevice(CAMERA));
        CustomAlarmSoundActivity.startForResult(home, camera, 1);
        CustomAlarmSoundActivity custom = StandinHost.next(home, CustomAlarmSoundActivity.class);

        custom.findViewById(R.id.view_edit_word).performClick();
        ((EditText) custom.findViewById(R.id.view_editor)).setText("Please leave the garden");
        custom.findViewById(R.id.view_right).performClick();
        ShadowLooper.idleMainLooper();
        InputDialog name = (InputDialog) custom.getSupportFragmentManager().findFragmentByTag("renameDialog");
        ((EditText) name.getView().findViewById(R.id.view_editor)).setText("Garden");
        name.getView().findViewById(R.id.view_right).performClick();
        String saved = custom.getString(R.string.save_success);
        assertEquals(saved, StandinHost.await(() -> saved.equals(StandinHost.toast()) ? saved : null));

        AlarmSoundListResp voices = RetrofitProvider.getAppGatewayApi().getVoiceList().blockingFirst();
        assertEquals(1, voices.getVoiceInfoList().size());
        assertEquals("Garden", voices.getVoiceInfoList().get(0).getVoiceName());
        assertTrue(voices.getVoiceInfoList().get(0).getFileUrl().endsWith(".pcm"));
    }
}
