/*
 * Timed wrapper around a double, mapped to JSON under value alongside the inherited time.
 */
package com.zennetra.picamera.settingmodel;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class DoubleValue extends TimedValue {
    public DoubleValue() {

    }

    public DoubleValue(DoubleValue other) {
        copyDoubleFrom(other);
    }

    @SerializedName("value")
    @FieldName("value")
    private double value;

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Copies time through TimedValue.copyFrom and then the number; a null source resets both to 0,
     * so new DoubleValue(null) does not throw.
     */
    public void copyDoubleFrom(DoubleValue other) {
        super.copyFrom(other);
        this.value = other != null ? other.value : 0;
    }

    public double getValue() {
        return value;
    }
}
