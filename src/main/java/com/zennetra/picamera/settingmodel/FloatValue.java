/*
 * Timed wrapper around a float, mapped to JSON under value alongside the inherited time.
 */
package com.zennetra.picamera.settingmodel;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class FloatValue extends TimedValue {
    public FloatValue() {

    }

    public FloatValue(FloatValue other) {
        copyFloatFrom(other);
    }

    @SerializedName("value")
    @FieldName("value")
    private float value;

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Copies time through TimedValue.copyFrom and then the number; a null source resets both to 0,
     * so new FloatValue(null) does not throw.
     */
    public void copyFloatFrom(FloatValue other) {
        super.copyFrom(other);
        this.value = other != null ? other.value : 0;
    }

    public float getValue() {
        return value;
    }
}
