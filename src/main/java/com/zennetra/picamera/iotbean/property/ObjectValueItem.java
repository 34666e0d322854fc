/*
 * Generic holder for a property value of type T, such as the String device type; its value field
 * is marked @IgnoreJsonORM and there is no copyFrom.
 */
package com.zennetra.picamera.iotbean.property;

import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ObjectValueItem<T> extends BaseValueItem {

    @FieldName("value")
    @IgnoreJsonORM
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
