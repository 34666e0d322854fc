/*
 * Models one row of an alarm sound list: a section title (TYPE_NAME), a numeric value
 * (TYPE_VALUE), a sound backed by an AlarmVoiceInfo (TYPE_SOUND) or an add button (TYPE_ADD).
 * isSameAs, getKey and getDisplayName each read only the fields that matter for the row's type, so
 * which setters a caller must use depends on that type.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.text.TextUtils;

import com.zennetra.picamera.skyhttp.model.AlarmVoiceInfo;

public class AlarmSoundItem {

    public static final int TYPE_NAME = 1;
    public static final int TYPE_VALUE = 2;
    public static final int TYPE_SOUND = 3;
    public static final int TYPE_ADD = 4;

    /**
     * Kept until setValue is called; getKey on a value row would then return "-10000".
     */
    private int value = -10000;
    private String defaultText = "";
    private String name;
    private int type;
    private AlarmVoiceInfo device;

    public AlarmSoundItem() {
    }

    public AlarmSoundItem(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setDevice(AlarmVoiceInfo device) {
        this.device = device;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Types must match first; then value rows compare values, sound rows compare device ids with
     * both devices non-null, title rows compare name against the other's display name, and any
     * other type, such as the add row, matches on type alone.
     */
    public boolean isSameAs(AlarmSoundItem other) {
        if (other == null) {
            return false;
        }
        if (this.type == other.getType()) {
            if (type == TYPE_VALUE) {
                if (other.getValue() == value) {
                    return true;
                }
            } else if (type == TYPE_SOUND) {
                if (other.getDevice() != null && device != null &&
                        TextUtils.equals(device.getId(), other.getDevice().getId())) {
                    return true;
                }
            } else if (type == TYPE_NAME) {
                if (TextUtils.equals(name, other.getDisplayName())) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Gives the key the adapter compares with its selected key: the device id for sound rows, the
     * value as text for value rows (5 gives "5"), and the empty default text for any other type.
     */
    public String getKey() {
        if (type == TYPE_SOUND) {
            return device.getId();
        } else if (type == TYPE_VALUE) {
            return String.valueOf(value);
        }
        return defaultText;
    }

    public AlarmVoiceInfo getDevice() {
        return device;
    }

    /**
     * An attached device's voice name wins over the name field.
     */
    public String getDisplayName() {
        if (device != null) {
            return device.getVoiceName();
        }
        return name;
    }
}
