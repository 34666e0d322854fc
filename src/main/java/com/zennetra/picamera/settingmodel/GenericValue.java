/*
 * Timed wrapper around a value of any type T, adding an availability check and an update that
 * stamps the current time.
 */
package com.zennetra.picamera.settingmodel;

import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * 支持泛型的ValueModel类
 */
@TargetJsonORM
public class GenericValue<T> extends TimedValue {
    @FieldName("value")
    @IgnoreJsonORM
    private T value;

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /** A value has been reported. */
    public boolean isAvailable() {
        // Needs a non-null value and a time of at least 0; a fresh instance that is given a value
        // keeps time 0 and so already counts as available.
        return getValue() != null && isValid();
    }

    public boolean isSupported() {
        return isAvailable();
    }

    public long getTimestamp() {
        return getTime();
    }

    /** Sets a newly read value, stamped with the current time. */
    public void update(T value) {
        setValue(value);
        setTime(System.currentTimeMillis());
    }
}
