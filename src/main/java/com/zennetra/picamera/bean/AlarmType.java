/*
 * Maps the numeric alarm codes carried by alarm records to a localized label and an icon resource
 * for display. Each constant reads its label from the App string resources when the enum class is
 * first initialized, so App.getInstance() must already return a usable instance by then. After the
 * constants are built, a static table keyed by code is filled from them once. fromCode and
 * fromRecord both resolve through that table and return OTHER for any code it lacks.
 */
package com.zennetra.picamera.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;

import java.util.EnumSet;

public enum AlarmType {
    MOVE(App.getInstance().getString(R.string.alarm_type_move_detection), 1, R.drawable.news_icon_move),
    BOUNDARY(App.getInstance().getString(R.string.alarm_type_crossing_boarder_detection), 5, R.drawable.news_icon_crossline),
    ZONE(App.getInstance().getString(R.string.alarm_type_area_intrusion_detection), 6, R.drawable.news_icon_area),
    CRY(App.getInstance().getString(R.string.alarm_type_cry_or_abnormal_noise), 11, R.drawable.news_icon_cry),
    HUMAN(App.getInstance().getString(R.string.alarm_type_human_shape_detection), 3, R.drawable.news_icon_activity),
    ACTIVITY(App.getInstance().getString(R.string.alarm_type_some_one_activity), 8, R.drawable.news_icon_activity),
    OCCLUSION(App.getInstance().getString(R.string.occlusion_detect), 12, R.drawable.news_icon_video),
    /**
     * Shares OCCLUSION's label and icon under a second code, so records with either code 12 or
     * 10010 look the same.
     */
    OCCLUSION1(App.getInstance().getString(R.string.occlusion_detect), 10010, R.drawable.news_icon_video),
    PHONECALL(App.getInstance().getString(R.string.alarm_phone_call), -1000, R.drawable.news_icon_callme),
    OTHER(App.getInstance().getString(R.string.alarm_type_other), 0, R.drawable.news_icon_move),
    PET(App.getInstance().getString(R.string.alarm_pet), 11018, R.drawable.news_icon_pet),
    CAR(App.getInstance().getString(R.string.alarm_car), 10005, R.drawable.news_icon_car);

    private String label;
    private int code;
    private int iconRes;
    private AlarmType(String label, int code, int iconRes) {
        this.label = label;
        this.code = code;
        this.iconRes = iconRes;
    }

    public int getCode() {
        return code;
    }

    /**
     * Keyed by each constant's code, so two constants with one code would leave only the later one
     * reachable; the codes listed above are all distinct.
     */
    private static final SparseArray<AlarmType> byCode = new SparseArray<>();

    static {
        // Runs after every constant has been constructed, because enum constants are initialized
        // before the static fields that follow them.
        for(AlarmType type: EnumSet.allOf(AlarmType.class)) {
            byCode.put(type.code, type);
        }
    }

    @Deprecated
    public static AlarmType fromCode(int code) {
        // SparseArray.get yields null for an absent key; for example code 7 is not listed, so it
        // falls back to OTHER.
        AlarmType type = byCode.get(code);
        return (type == null) ? OTHER : type;
    }

    public static AlarmType fromRecord(AlarmMessage record) {
        // Code 0 is split by title: a title equal to the localized phone-call string gives
        // PHONECALL, and any other title, null included, gives OTHER.
        if(record.getAlarmType() == 0) {
            if(TextUtils.equals(record.getTitle(), App.getInstance().getString(R.string.alarm_phone_call))) {
                return PHONECALL;
            } else {
                return OTHER;
            }
        } else {
            // A nonzero code goes through the table, e.g. 6 gives ZONE and 10005 gives CAR, while
            // an unlisted value such as 2 gives OTHER.
            AlarmType type = byCode.get(record.getAlarmType());
            return (type == null) ? OTHER : type;
        }
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }
}
