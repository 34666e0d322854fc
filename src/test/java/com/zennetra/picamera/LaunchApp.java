package com.zennetra.picamera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.picamera.push.MqttService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;

import standin.cloud.StandinCloud;

/**
 * Starts the program in its host, Robolectric: the manifest's launcher activity, through the
 * manifest's Application class, then prints the text the first screen shows. The servers are the
 * stand-in cloud, started here, unless the picamera.server property names others.
 * Not a test (its name matches no surefire include): run with
 * mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class LaunchApp {

    @Test
    public void launch() {
        for (String name : new String[] {"com.zennetra.picamera.App", "com.zennetra.picamera.SplashActivity"}) {
            try {
                Class.forName(name, false, LaunchApp.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println(name + " is not in the build yet (see the pom's exclude list),"
                        + " so the launcher cannot be started.");
                return;
            }
        }
        // The servers the app reaches: the stand-in cloud in this JVM, unless picamera.server names one.
        StandinCloud cloud = null;
        if (ServerSetting.base() == null) {
            try {
                cloud = StandinCloud.start(0);
            } catch (java.io.IOException e) {
                throw new AssertionError("the stand-in cloud did not start", e);
            }
            System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
        }
        System.out.println("Servers at " + ServerSetting.base() + (cloud != null ? " (the stand-in cloud)" : ""));
        try {
            Result result = new JUnitCore().run(Host.class);
            for (Failure failure : result.getFailures()) {
                throw new AssertionError(failure.getMessage(), failure.getException());
            }
        } finally {
            if (cloud != null) {
                cloud.stop();
            }
        }
    }

    /** The host's part: Robolectric builds the App named in the manifest, then the launcher. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The service the app binds (HomeActivity binds MqttService) gets the real service's binder.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                    Robolectric.buildService(MqttService.class).create().get().onBind(null));
            // The phone's location is on and allowed, and the LAN camera's access point is in Wi-Fi range.
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
                    Collections.singletonList(ShadowScanResult.newInstance("SKY-IPC-A1B2C3D", "02:11:22:33:44:55",
                            "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("Started " + intent.getComponent().flattenToShortString()
                    + " (application " + app.getClass().getName() + ")");
            // A launcher that hands on and finishes at once (a splash): the host starts what it asked for.
            Intent next;
            for (int hops = 0; hops < 5 && activity.isFinishing()
                    && (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; hops++) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                ShadowLooper.idleMainLooper();
                System.out.println("Then " + next.getComponent().flattenToShortString());
            }
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println(t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
