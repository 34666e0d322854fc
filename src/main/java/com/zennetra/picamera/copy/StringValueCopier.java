/*
 * Copies a GenericValue holding a String, passing the timestamp and value straight across. Sharing
 * the String is enough because Strings are immutable. The cast throws ClassCastException for a
 * non-String payload, while null passes through.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

public class StringValueCopier implements Converter {
    @Override
    public Object convert(@NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue<String> copy = new GenericValue<>();
        copy.setTime(src.getTime());
        copy.setValue((String) src.getValue());
        return copy;
    }

    @Override
    public void assign(@NonNull Object dest, @NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue dst = (GenericValue) dest;
        dst.setTime(src.getTime());
        dst.setValue((String) src.getValue());
    }
}
