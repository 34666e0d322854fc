package com.zennetra.picamera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program in its host, Robolectric: the manifest's launcher activity, through the
 * manifest's Application class, then prints the text the first screen shows.
 * Not a test (its name matches no surefire include): run with
 * mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        android.app.Application host = RuntimeEnvironment.getApplication();
        ApplicationInfo info = host.getApplicationInfo();
        Intent intent = host.getPackageManager().getLaunchIntentForPackage(host.getPackageName());
        if (intent == null) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        String appClass = info.className;
        String launcher = intent.getComponent().getClassName();
        for (String name : new String[] {appClass, launcher}) {
            if (!isBuilt(name)) {
                System.out.println(name + " is not in the build yet (see the pom's exclude list):"
                        + " the launcher cannot be started.");
                return;
            }
        }
        android.app.Application app = Class.forName(appClass)
                .asSubclass(android.app.Application.class).getDeclaredConstructor().newInstance();
        RuntimeEnvironment.setApplication(app);
        app.onCreate();
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + intent.getComponent().flattenToShortString()
                + " (application " + appClass + ")");
        print(activity.getWindow().getDecorView());
    }

    private static boolean isBuilt(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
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
