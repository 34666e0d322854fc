/*
 * Timed wrapper around an int, mapped to JSON under value, with extra getters that return the same
 * number under other names.
 */
package com.zennetra.picamera.settingmodel;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class IntValue extends TimedValue {
    public IntValue() {

    }

    public IntValue(IntValue other) {
        copyIntFrom(other);
    }

    @SerializedName("value")
    @FieldName("value")
    private int value;

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * A null source resets time and value to 0; the copyFrom inherited from TimedValue would copy
     * only the time.
     */
    public void copyIntFrom(IntValue other) {
        super.copyFrom(other);
        this.value = other != null ? other.value : 0;
    }

    public int getValue() {
        return value;
    }

    // Other names the screens read the value under.

    public int getStatus() {
        return getValue();
    }

    public int getQualityIndex() {
        return getValue();
    }

    /** 1 is on. */
    public boolean isEnabled() {
        // Any value other than 1, including 0 and 2, reads as off.
        return getValue() == 1;
    }
}
