/*
 * Holds one double property value, serialized under the JSON key "value", on top of the shared
 * BaseValueItem data, with a copy constructor and copyFrom for duplicating another item.
 */
package com.zennetra.picamera.iotbean.property;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class DoubleValueItem extends BaseValueItem {
    @SerializedName("value")
    @FieldName("value")
    private double value;   // 数值

    public DoubleValueItem() {
    }

    public DoubleValueItem(DoubleValueItem origin) {
        this.copyFrom(origin);
    }

    /**
     * A null origin resets value to 0, so new DoubleValueItem(null) yields 0.0; the base fields go
     * through super.copyFrom either way.
     */
    public void copyFrom(DoubleValueItem origin) {
        super.copyFrom(origin);
        if (origin != null) {
            this.value = origin.value;
        } else {
            this.value = 0;
        }
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
