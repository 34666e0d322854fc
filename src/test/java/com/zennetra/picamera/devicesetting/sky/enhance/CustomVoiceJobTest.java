/*
 * Logs in as the owner of CAMERA and makes a voice from typed words on the custom alarm sound
 * screen. It names the voice in the rename dialog, then asks the cloud's gateway API for the voice
 * list, which must hold just that voice as a ".pcm" file. On the trigger sound screen it switches
 * the sound on and picks the voice, then checks the camera's "CustomedVoice" motion slot through
 * motionVoice. It picks "Alarm" back, checks that the slot was emptied, and checks which row a
 * reopened list marks. row finds list rows by title among the RecyclerView's attached children.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.CameraHost;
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

import standin.cloud.DevicePart;
import standin.cloud.StandinCloud;

/**
 * A custom alarm voice made from typed words: the cloud speaks them and keeps the voice under its
 * name, and the camera takes it as the sound of an alarm type.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomVoiceJobTest {
    /**
     * The startCloud below makes a new account the owner of this camera, so the login in the test
     * finds it.
     */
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
        // The camera has to be loaded into the app's device store before the screens can be
        // started with it.
        CameraInfo camera = StandinHost.await(() -> App.getInstance().getDeviceStore().getDevice(CAMERA));
        CustomAlarmSoundActivity.startForResult(home, camera, 1);
        CustomAlarmSoundActivity custom = StandinHost.next(home, CustomAlarmSoundActivity.class);

        custom.findViewById(R.id.view_edit_word).performClick();
        ((EditText) custom.findViewById(R.id.view_editor)).setText("Please leave the garden");
        custom.findViewById(R.id.view_right).performClick();
        // Idling lets the rename dialog fragment be added, so the lookup by tag finds it.
        ShadowLooper.idleMainLooper();
        InputDialog name = (InputDialog) custom.getSupportFragmentManager().findFragmentByTag("renameDialog");
        ((EditText) name.getView().findViewById(R.id.view_editor)).setText("Garden");
        name.getView().findViewById(R.id.view_right).performClick();
        String saved = custom.getString(R.string.save_success);
        // await gets null until the success toast shows, and then gets the text to compare.
        assertEquals(saved, StandinHost.await(() -> saved.equals(StandinHost.toast()) ? saved : null));

        // The call goes straight to the gateway API and blocks for its first reply, so it reads
        // what the cloud saved, not the screen.
        AlarmSoundListResp voices = RetrofitProvider.getAppGatewayApi().getVoiceList().blockingFirst();
        // The account was made new in startCloud, so exactly one voice means the one just saved.
        assertEquals(1, voices.getVoiceInfoList().size());
        assertEquals("Garden", voices.getVoiceInfoList().get(0).getVoiceName());
        assertTrue(voices.getVoiceInfoList().get(0).getFileUrl().endsWith(".pcm"));

        // the motion alarm's sound, switched on, offers the voice; chosen, the camera plays it for motion
        EnhanceSettingAlarmSoundActivity.launch(home, camera, EnhanceSettingAlarmSoundActivity.TRIGGER_SOUND, 0);
        EnhanceSettingAlarmSoundActivity sound = StandinHost.next(home, EnhanceSettingAlarmSoundActivity.class);
        // The list is used only once loading has ended.
        StandinHost.await(() -> sound.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        // The sound has to be switched on before the list offers the voice.
        sound.findViewById(R.id.view_alarm_sound_switch).performClick();
        RecyclerView list = sound.findViewById(R.id.view_sound_list);
        View garden = StandinHost.await(() -> row(list, "Garden"));
        garden.performClick();
        String id = voices.getVoiceInfoList().get(0).getId();
        // The id is matched in the slot's JSON text as "id":"<id>"; status 1 means the voice is in
        // use.
        assertNotNull(StandinHost.await(() -> motionVoice().toString().contains("\"id\":\"" + id + "\"")
                && motionVoice().get("status").getAsInt() == 1));
        // the screen reads the camera again a second later and marks the voice chosen
        assertNotNull(CameraHost.waitFor(() -> row(list, "Garden") != null && row(list, "Garden").isSelected()));
        // and only its row: the built-in sounds, "Dog barking" among them, are not
        assertFalse(row(list, "Dog barking").isSelected());

        // the sound set before, chosen back, ends the voice: the camera's slot is emptied
        row(list, "Alarm").performClick();
        // An emptied slot has status 0 and an empty id.
        assertNotNull(StandinHost.await(() -> motionVoice().get("status").getAsInt() == 0
                && motionVoice().get("id").getAsString().isEmpty()));
        // The screen is left so that a fresh launch, not this screen, shows what the camera holds.
        StandinHost.back(sound);
        // and the list opened again marks the sound, not the voice
        EnhanceSettingAlarmSoundActivity.launch(home, camera, EnhanceSettingAlarmSoundActivity.TRIGGER_SOUND, 0);
        RecyclerView again = StandinHost.next(home, EnhanceSettingAlarmSoundActivity.class).findViewById(R.id.view_sound_list);
        // "Garden" must be listed before the selection is judged, so the voice still shows but is
        // no longer chosen.
        assertNotNull(CameraHost.waitFor(() -> row(again, "Garden") != null && row(again, "Alarm").isSelected()));
        assertFalse(row(again, "Garden").isSelected());
    }

    /** The camera's custom voice slot for motion detection. */
    private static JsonObject motionVoice() {
        // Walks the camera's "CustomedVoice" array in the cloud and returns the first slot whose
        // type is "MD"; an array with no such slot fails the test with an AssertionError.
        for (JsonElement slot : StandinHost.cloud.part(DevicePart.class).property(CAMERA, "CustomedVoice").getAsJsonArray()) {
            if ("MD".equals(slot.getAsJsonObject().get("type").getAsString())) {
                return slot.getAsJsonObject();
            }
        }
        throw new AssertionError("no motion slot");
    }

    /**
     * Only the RecyclerView's attached children are searched, so a row scrolled out of view is not
     * found and null comes back, which callers that await keep polling on.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.view_main_title);
            // contentEquals compares the view's CharSequence text without converting it to a
            // String first.
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
