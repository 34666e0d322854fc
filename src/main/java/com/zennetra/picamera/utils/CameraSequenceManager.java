/*
 * Keeps the order of the home list as one comma-joined string of iotIds in a private
 * SharedPreferences file, with one entry for each last-login phone number. saveSequence writes the
 * whole order and getSequence reads it back in the same order.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order the user dragged the cameras of the home list into, kept as iotIds per account.
 */
public class CameraSequenceManager {
    private static final String PREFS = "camera_sequence";

    private static final CameraSequenceManager INSTANCE = new CameraSequenceManager();

    private CameraSequenceManager() {
    }

    public static CameraSequenceManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing phone number gives the bare key "sequence_", so every account without a known
     * number shares that one entry.
     */
    private String key() {
        String phone = DeviceUtils.getLastLoginPhoneNo(App.getInstance());
        return "sequence_" + (phone == null ? "" : phone);
    }

    public void saveSequence(List<CameraInfo> cameras) {
        List<String> ids = new ArrayList<>();
        if (cameras != null) {
            for (CameraInfo camera : cameras) {
                if (camera != null && camera.getDeviceIotId() != null) {
                    ids.add(camera.getDeviceIotId());
                }
            }
        }
        // Cameras that are null or have no iotId are skipped, so the stored ids may be fewer than
        // the cameras passed in. For example, ids A and B are stored as "A,B", and an empty list
        // stores "". apply() writes in the background.
        prefs().edit().putString(key(), TextUtils.join(",", ids)).apply();
    }

    /**
     * The saved iotIds, first to last; empty when nothing was saved.
     */
    public List<String> getSequence() {
        String saved = prefs().getString(key(), "");
        if (TextUtils.isEmpty(saved)) {
            return new ArrayList<>();
        }
        // Splitting "A,B" gives [A, B]. The copy into an ArrayList lets callers change the list,
        // which Arrays.asList alone would not allow.
        return new ArrayList<>(Arrays.asList(saved.split(",")));
    }
}
