/*
 * Timed wrapper around a long, mapped to JSON under value alongside the inherited time.
 */
package com.zennetra.picamera.settingmodel;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class LongValue extends TimedValue {

    public LongValue() {

    }

    public LongValue(LongValue other) {
        copyLongFrom(other);
    }

    @SerializedName("value")
    @FieldName("value")
    private long value;

    /**
     * Copies time through TimedValue.copyFrom and then the number; a null source resets both to 0,
     * so new LongValue(null) does not throw.
     */
    public void copyLongFrom(LongValue other) {
        super.copyFrom(other);
        this.value = other != null ? other.value : 0;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
