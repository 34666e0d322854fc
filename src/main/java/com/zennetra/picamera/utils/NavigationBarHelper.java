package com.zennetra.picamera.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;

/**
 * Reads the navigation bar of the screen an activity is on.
 */
public class NavigationBarHelper {
    private final Activity activity;

    public NavigationBarHelper(Activity activity) {
        this.activity = activity;
    }

    public BarInfo getBarInfo() {
        return new BarInfo(hasNavigationBar() ? readNavigationBarHeight() : 0);
    }

    /** The bar shows when the real screen is taller or wider than the area the app may use. */
    private boolean hasNavigationBar() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return real.y != usable.y || real.x != usable.x;
    }

    private int readNavigationBarHeight() {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static class BarInfo {
        private final int navigationBarHeight;

        BarInfo(int navigationBarHeight) {
            this.navigationBarHeight = navigationBarHeight;
        }

        /** Height in pixels, 0 when the screen shows no navigation bar. */
        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }
    }
}
