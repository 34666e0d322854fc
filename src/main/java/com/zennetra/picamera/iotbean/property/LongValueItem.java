/*
 * Wraps one long property value with the base item data; the JSON key is "value" as for the other
 * numeric items.
 */
package com.zennetra.picamera.iotbean.property;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class LongValueItem extends BaseValueItem {
    @SerializedName("value")
    @FieldName("value")
    private long value;   // 数值

    public LongValueItem() {
    }

    public LongValueItem(LongValueItem origin) {
        this.copyFrom(origin);
    }

    /**
     * Copies the base part, then value; with a null origin value becomes 0L, so a copy made from
     * null never keeps an earlier number.
     */
    public void copyFrom(LongValueItem origin) {
        super.copyFrom(origin);
        if (origin != null) {
            this.value = origin.value;
        } else {
            this.value = 0;
        }
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
