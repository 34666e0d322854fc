/*
 * Translates bitrate-mode keys (VBR, CBR and INTE) to localized display text and back. Both
 * lookups first rebuild the shared map from string resources. Either lookup returns its argument
 * unchanged when there is no match.
 */
package com.zennetra.picamera.nvrsetting.bitrate;

import android.text.TextUtils;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

import java.util.HashMap;
import java.util.Map;

public class BitrateLabels {
    public static Map<String, String> labels;

    public static String getLabel(String key) {
        initLabels();
        // Unknown keys and empty labels fall through to the key itself, so getLabel("XYZ") returns
        // "XYZ".
        String ret = labels.get(key);
        if(!TextUtils.isEmpty(ret)) {
            return ret;
        }

        return key;
    }

    private static void initLabels() {
        labels = new HashMap<>();
        labels.put("VBR", App.getInstance().getString(R.string.vbr));
        labels.put("CBR", App.getInstance().getString(R.string.cbr));
        labels.put("INTE", App.getInstance().getString(R.string.intelligent_bitrate));
    }

    public static String getKeyForLabel(String value) {
        initLabels();
        for(Map.Entry<String, String> entry : labels.entrySet()) {
            if(TextUtils.equals(entry.getValue(), value)) {
                return entry.getKey();
            }
        }

        return value;
    }
}
