package com.zennetra.picamera.uploadlog;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Feedback from the Me tab: the app's log goes up with the description the user writes. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    /**
     * Stops the shared cloud after every test in the class has run.
     */
    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @Test
    public void theLogAndTheFeedbackReachTheCloud() throws Exception {
        HomeActivity home = StandinHost.loginBySms("13600000003");
        home.findViewById(R.id.view_settings).performClick();
        // Drains what is queued on the main looper so the settings page is in place before
        // view_upload_log is clicked.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.view_upload_log).performClick();
        UploadLogActivity upload = next(home, UploadLogActivity.class);
        ((EditText) upload.findViewById(R.id.view_input_description)).setText("The porch camera went dark");
        upload.findViewById(R.id.view_submit).performClick();

        TextView state = upload.findViewById(R.id.view_upload_state);
        String success = upload.getString(R.string.log_upload_success);
        // The upload finishes later, so the text is polled through await rather than read at once;
        // contentEquals compares the view's CharSequence with the string.
        assertEquals(Boolean.TRUE, await(() -> success.contentEquals(state.getText())));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.layout_upload_result).getVisibility());

        List<JsonObject> logs = StandinHost.accounts().uploadedLogs();
        // One submit must leave exactly one log in the cloud for this account.
        assertEquals(1, logs.size());
        JsonObject log = logs.get(0);
        // A positive logFileSize shows that a log file went up with the form, not just the text.
        assertTrue(log.get("logFileSize").getAsInt() > 0);
        // the contact defaults to the account's number
        assertEquals("13600000003", log.get("phoneNumber").getAsString());
        // The check uses endsWith rather than equals, so the uploaded description may carry text
        // ahead of what was typed.
        assertTrue(log.get("description").getAsString().endsWith("The porch camera went dark"));
    }
}
