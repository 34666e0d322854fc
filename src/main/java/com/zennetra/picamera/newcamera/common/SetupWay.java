/*
 * Lists the network-setup methods a camera can support, each pairing the tag string used in a
 * product's network-config mode list with a localized label; callers turn a list of tags into
 * methods with filterByTags or map one tag with fromTag.
 */
package com.zennetra.picamera.newcamera.common;

import android.text.TextUtils;

import androidx.annotation.IdRes;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum SetupWay {
    /**
     * Labels are read from App resources when the enum class initializes, so the App instance must
     * exist before any constant is first touched.
     */
    ACOUSTIC("Soundwave", App.getInstance().getString(R.string.sound_wave_config_network), -1),
    HOT_POINT("hotPoint", App.getInstance().getString(R.string.hot_point_config_network), -1),
    QR_CODE("QRcode", App.getInstance().getString(R.string.qr_code_config_network), -1);

    public static final int INVALID_ID = -1;

    private String tag;
    private String label;
    private @IdRes
    int resId;

    SetupWay(String tag, String label, @IdRes int resId) {
        this.tag = tag;
        this.label = label;
        this.resId = resId;
    }

    /**
     * Returns matches in enum declaration order, not tag order; a tag listed twice adds its method
     * twice, unknown tags are skipped, and a null list throws.
     */
    public static List<SetupWay> filterByTags(List<String> tags) {
        List<SetupWay> ways = new ArrayList<>();
        for (SetupWay way : EnumSet.allOf(SetupWay.class)) {
            for (String tag : tags) {
                if (TextUtils.equals(tag, way.tag)) {
                    ways.add(way);
                }
            }
        }

        return ways;
    }

    /**
     * Unknown or null tags fall back to QR_CODE instead of returning null.
     */
    public static SetupWay fromTag(String tag) {
        for(SetupWay way : EnumSet.allOf(SetupWay.class)) {
            if (TextUtils.equals(tag, way.tag)) {
                return way;
            }
        }

        return SetupWay.QR_CODE;
    }

    public int getResId() {
        return resId;
    }

    /**
     * Constants are singletons, so these setters change the value for every user of that constant.
     */
    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "Way{" +
                "name='" + label + '\'' +
                ", id=" + resId +
                '}';
    }
}
