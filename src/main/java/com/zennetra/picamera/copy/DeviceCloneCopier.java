/*
 * Converter for IntValue settings. convert returns a new IntValue built from the source through
 * its IntValue-taking constructor, while assign overwrites an existing destination in place
 * through copyIntFrom.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.IntValue;

public class DeviceCloneCopier implements Converter {
    @Override
    public Object convert(@NonNull Object source) {
        IntValue src = (IntValue) source;
        return new IntValue(src);
    }

    @Override
    public void assign(@NonNull Object dest, @NonNull Object source) {
        // Both arguments are cast without checks, so any other type throws ClassCastException.
        IntValue src = (IntValue) source;
        IntValue dst = (IntValue) dest;
        dst.copyIntFrom(src);
    }
}
