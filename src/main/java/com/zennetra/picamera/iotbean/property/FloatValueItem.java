/*
 * Wraps a single float property reading, serialized under the JSON key "value", plus whatever
 * BaseValueItem carries.
 */
package com.zennetra.picamera.iotbean.property;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class FloatValueItem extends BaseValueItem {
    @SerializedName("value")
    @FieldName("value")
    private float value;   // 数值

    public FloatValueItem() {
    }

    public FloatValueItem(FloatValueItem origin) {
        this.copyFrom(origin);
    }

    /**
     * Base data is copied first, then value takes origin's float, or 0 for a null origin; for
     * example copyFrom(null) after setValue(45.5f) leaves 0.0f rather than keeping 45.5f.
     */
    public void copyFrom(FloatValueItem origin) {
        super.copyFrom(origin);
        if (origin != null) {
            this.value = origin.value;
        } else {
            this.value = 0;
        }
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
