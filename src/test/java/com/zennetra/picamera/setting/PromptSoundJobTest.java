/*
 * Runs the settings' prompt sound screen in Robolectric with recording permission granted. The
 * settings item starts the sound screen, built here from the started intent, and two recordings
 * are made in turn through its record dialog. Each confirmed recording must land byte for byte in
 * custom_message_sound.amr in the app's files directory. Then picking the system sound must leave
 * the default prompt unselected.
 */
package com.zennetra.picamera.setting;

import static org.junit.Assert.assertArrayEquals;
import static com.zennetra.picamera.StandinHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The message prompt sound: recorded in the settings and kept as the app's custom prompt. */
@RunWith(RobolectricTestRunner.class)
public class PromptSoundJobTest {

    @Test
    public void aRecordedPromptSoundIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GeneralSettingActivity settings = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        settings.findViewById(R.id.view_prompt_sound).performClick();
        // Robolectric only records a started activity, so the test takes the intent and builds the
        // sound screen from it.
        Intent toSound = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageSoundActivity.class.getName(), toSound.getComponent().getClassName());

        MessageSoundActivity sound = Robolectric.buildActivity(MessageSoundActivity.class, toSound).setup().get();
        recordAndConfirm(sound, "first voice");
        // The second recording replaces the first; the byte check inside compares with the newest
        // one.
        recordAndConfirm(sound, "second voice");

        // the system's sound is chosen in place of the default one
        tap(sound.findViewById(R.id.view_default_prompt));
        tap(sound.findViewById(R.id.view_system_prompt_sound));
        assertTrue(sound.findViewById(R.id.view_system_prompt_sound).isSelected());
        assertFalse(sound.findViewById(R.id.view_default_prompt).isSelected());
    }

    private static void recordAndConfirm(MessageSoundActivity sound, String voice) throws Exception {
        sound.findViewById(R.id.view_record_sound).performClick();
        // Lets the dialog's fragment transaction run so it can be found by its tag.
        ShadowLooper.idleMainLooper();
        SoundRecordDialog dialog = (SoundRecordDialog) sound.getSupportFragmentManager()
                .findFragmentByTag("recordSoundDialog");
        assertTrue(dialog.isVisible());
        TextView record = dialog.getView().findViewById(R.id.view_record);
        View confirm = dialog.getView().findViewById(R.id.view_confirm);
        assertEquals(View.VISIBLE, record.getVisibility());
        // Before any recording there is nothing to confirm.
        assertEquals(View.GONE, confirm.getVisibility());

        record.performClick();
        // The first click starts recording and turns the button into a stop control.
        assertEquals(sound.getString(R.string.video_stop_record), record.getText().toString());
        // The host has no microphone: what it would have taken goes into the recording's file.
        byte[] recorded = ("#!AMR-WB\n" + voice).getBytes("UTF-8");
        // Written while recording is on, before the second click stops it, so the file holds these
        // bytes when it is kept.
        Files.write(new File(dialog.outputFilePath).toPath(), recorded);
        record.performClick();
        // Stopping a recording offers the confirm button.
        assertEquals(View.VISIBLE, confirm.getVisibility());

        confirm.performClick();
        ShadowLooper.idleMainLooper();
        // The kept prompt must be exactly the bytes written, with no header added or stripped.
        assertArrayEquals(recorded, Files.readAllBytes(new File(sound.getFilesDir(), "custom_message_sound.amr").toPath()));
        // Confirming hides the dialog rather than removing it, so the next recordAndConfirm finds
        // it again by tag.
        assertTrue(dialog.isHidden());
    }
}
