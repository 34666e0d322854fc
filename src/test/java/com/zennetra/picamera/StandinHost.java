package com.zennetra.picamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.newcamera.InputOneTextActivity;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.login.LoginMessageCodeActivity;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.utils.DeviceUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import standin.cloud.AccountPart;
import standin.cloud.StandinCloud;

/** What the job tests share: the stand-in cloud on a free port and the host's part around the screens. */
public final class StandinHost {
    public static StandinCloud cloud;
    /** The screens next() and loginBySms() opened that are still open. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private StandinHost() {
    }

    /** Starts the stand-in cloud in this test JVM and points the app's server setting at it. */
    public static StandinCloud startCloud() throws Exception {
        cloud = StandinCloud.start(0);
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
        return cloud;
    }

    public static void stopCloud() {
        cloud.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    /**
     * A call of the test's own or a device's own to the stand-in cloud (as /standin/ota/publish, or
     * /panel/{iotId}/{op}, the device as the app reaches it): a JSON body posted, its JSON answer.
     */
    public static JsonObject post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Where a camera's pan-tilt head points, as it answers QueryPTZLocation: {x, y}. */
    public static JsonObject ptz(String iotId) throws IOException {
        return post("/panel/" + iotId + "/invokeService", "{\"identifier\":\"QueryPTZLocation\"}").getAsJsonObject("data");
    }

    public static AccountPart accounts() {
        return cloud.part(AccountPart.class);
    }

    /**
     * A past time (whole seconds) up to ms before now and on today, the day the playback screens
     * show: not before a second past midnight. In the day's last minute and first two it first waits
     * until the new day is two minutes old, so the day does not change under the test and a ruler
     * snapped to the minute still finds the recording.
     */
    public static long earlierToday(long ms) throws InterruptedException {
        Calendar day = Calendar.getInstance();
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        long midnight = day.getTimeInMillis();
        day.add(Calendar.DATE, 1);
        long now = System.currentTimeMillis();
        if (now < midnight + 120_000 || now > day.getTimeInMillis() - 60_000) {
            Thread.sleep((now < midnight + 120_000 ? midnight : day.getTimeInMillis()) + 120_000 - now);
            return earlierToday(ms);
        }
        return Math.max(now - ms, midnight + 1000) / 1000 * 1000;
    }

    /** Runs the main looper until the value is there (the app's requests run on its own threads). */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        return null;
    }

    public static void type(Activity screen, int inputView, String text) {
        ((EditText) screen.findViewById(inputView).findViewById(R.id.view_input_text)).setText(text);
    }

    public static void agree(Activity screen) {
        ((CheckBox) screen.findViewById(R.id.view_checkbox)).setChecked(true);
    }

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    /** The activity the screen started next, built as Android would. */
    public static <T extends Activity> T next(Activity screen, Class<T> type) throws InterruptedException {
        Intent intent = await(() -> shadowOf(screen).getNextStartedActivity());
        if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + " (toast " + toast() + ")");
        }
        if (type == HomeActivity.class && !homeOpen()) {
            // HomeActivity binds the push service: the host hands it the service's own binder. A
            // Home opened while another is open binds the service that runs, as Android does (a
            // second one would connect anew, still connecting when the test may end).
            Application app = RuntimeEnvironment.getApplication();
            MqttService push = Robolectric.buildService(MqttService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, MqttService.class), push.onBind(null));
        }
        return open(Robolectric.buildActivity(type, intent));
    }

    /** Whether a Home screen of this test's app is open, its push service bound. */
    private static boolean homeOpen() {
        for (ActivityController<?> screen : screens) {
            Activity open = (Activity) screen.get();
            if (open instanceof HomeActivity && !open.isFinishing() && !open.isDestroyed()
                    && open.getApplication() == RuntimeEnvironment.getApplication()) {
                return true;
            }
        }
        return false;
    }

    private static <T extends Activity> T open(ActivityController<T> screen) {
        screens.add(screen);
        return setup(screen).get();
    }

    /**
     * setup() with the window's first layout done before the messages queued while the screen
     * opened are handled, as a phone lays a screen out within a frame of opening it: visible()
     * adds the window, then handles the queue from its front.
     */
    public static <T extends Activity> ActivityController<T> setup(ActivityController<T> screen) {
        View window = screen.create().start().postCreate(null).resume().get().getWindow().getDecorView();
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(
                () -> ReflectionHelpers.callInstanceMethod(window.getParent(), "doTraversal"));
        return screen.visible().topActivityResumed(true);
    }

    /**
     * Closes the screens opened so far, as signing out or leaving the app does (otherwise they
     * would stay resumed, working for an account that is gone, next to the new screens).
     */
    public static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
        ShadowLooper.idleMainLooper();
    }

    /** The back key on a screen next() opened: it finishes and is closed. */
    public static void back(Activity screen) {
        screen.onBackPressed();
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The app to the background and back while a screen next() opened shows. */
    public static void away(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().stop().restart().resume();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the button that sends an SMS code and returns the new code the phone got. */
    public static String sms(String phone, View send) throws InterruptedException {
        String before = accounts().lastSmsCode(phone);
        send.performClick();
        return await(() -> {
            String code = accounts().lastSmsCode(phone);
            return code != null && !code.equals(before) ? code : null;
        });
    }

    /** Logs in from the SMS code screen with the code the stand-in sent, and returns the home screen. */
    public static HomeActivity loginBySms(String phone) throws InterruptedException {
        DeviceUtils.setProtocolAgreed(App.getInstance(), true);
        LoginMessageCodeActivity login = open(Robolectric.buildActivity(LoginMessageCodeActivity.class));
        type(login, R.id.view_phone_no_input, phone);
        type(login, R.id.view_message_code_input, sms(phone, login.findViewById(R.id.view_send_message_code)));
        agree(login);
        login.findViewById(R.id.view_confirm).performClick();
        return next(login, HomeActivity.class);
    }

    /** The device turned on its side or upright, the screen handling the change itself. */
    public static void turn(ActivityController<?> screen, boolean landscape) {
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        Configuration config = new Configuration(screen.get().getResources().getConfiguration());
        config.orientation = landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        screen.configurationChange(config);
    }

    /** A finger tap, for the rows that take their clicks from touches. */
    public static void tap(View v) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Types the serial on the scan screen Home's add button opens. */
    public static ScanCamera2QRCodeActivity typeSerial(HomeActivity home, String serial) throws Exception {
        home.findViewById(R.id.view_add_device_button).performClick();
        ScanCamera2QRCodeActivity scan = next(home, ScanCamera2QRCodeActivity.class);
        scan.findViewById(R.id.view_manual_input).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(scan).getNextStartedActivityForResult();
        InputOneTextActivity input = next(scan, InputOneTextActivity.class);
        ((EditText) input.findViewById(R.id.view_input_text)).setText(serial);
        input.findViewById(R.id.view_confirm).performClick();
        shadowOf(scan).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        return scan;
    }
}
