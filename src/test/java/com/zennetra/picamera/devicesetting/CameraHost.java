package com.zennetra.picamera.devicesetting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/** The camera settings job tests' part: a camera of the stand-in cloud bound to a new account, its settings opened from Home. */
public final class CameraHost {
    private static int accounts;
    /** The phone of the account last logged in. */
    public static String phone;

    private CameraHost() {
    }

    /** Binds the camera to a new account, logs in by SMS and opens the settings of its row on Home. */
    public static <T extends Activity> T openSettings(String iotId, Class<T> hub) throws InterruptedException {
        phone = "1390000" + String.format("%04d", ++accounts);
        StandinHost.cloud.state.device(iotId).owner = StandinHost.cloud.state.newAccount(phone).id;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens a former test left open started these
        }
        HomeActivity home = StandinHost.loginBySms(phone);
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        View row = waitFor(() -> list.findViewHolderForAdapterPosition(1) == null ? null
                : list.findViewHolderForAdapterPosition(1).itemView);
        row.findViewById(R.id.view_setting).performClick();
        return settled(StandinHost.next(home, hub));
    }

    /** Taps a row and builds the screen it opens, once that screen has its answers. */
    public static <T extends Activity> T open(Activity screen, int row, Class<T> next) throws InterruptedException {
        StandinHost.tap(screen.findViewById(row));
        return settled(StandinHost.next(screen, next));
    }

    /** Runs the main looper, its clock going with the real one, until the value is there (null after 10 s). */
    public static <V> V waitFor(Supplier<V> value) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            V v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** Lets the screen's requests come back. */
    public static <T extends Activity> T settled(T screen) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        View loading = screen.findViewById(R.id.view_loading);
        if (waitFor(() -> loading == null || loading.getVisibility() != View.VISIBLE) == null) {
            throw new AssertionError(screen.getClass().getSimpleName() + " still loading (toast " + StandinHost.toast() + ")");
        }
        return screen;
    }

    /** A view of the dialog the screen shows. */
    public static <V extends View> V inDialog(FragmentActivity screen, int id) {
        ShadowLooper.idleMainLooper();
        V found = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            View root = f.getView() != null ? f.getView()
                    : f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    ? ((DialogFragment) f).getDialog().getWindow().getDecorView() : null;
            V v = root == null ? null : root.findViewById(id);
            found = v != null ? v : found;
        }
        if (found == null) {
            throw new AssertionError("no dialog view on " + screen.getClass().getSimpleName());
        }
        return found;
    }

    /** Presses a button of the dialog the screen shows. */
    public static void press(FragmentActivity screen, int button) throws InterruptedException {
        inDialog(screen, button).performClick();
        settled(screen);
    }
}
