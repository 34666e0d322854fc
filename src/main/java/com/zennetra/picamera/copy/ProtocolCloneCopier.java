/*
 * Converter for FloatValue settings. convert returns a new FloatValue built from the source
 * through its FloatValue-taking constructor, while assign overwrites an existing destination in
 * place through copyFloatFrom.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.FloatValue;

public class ProtocolCloneCopier implements Converter {
    @Override
    public Object convert(@NonNull Object source) {
        FloatValue src = (FloatValue) source;
        return new FloatValue(src);
    }

    @Override
    public void assign(@NonNull Object dest, @NonNull Object source) {
        // Both arguments are cast without checks, so any other type throws ClassCastException.
        FloatValue src = (FloatValue) source;
        FloatValue dst = (FloatValue) dest;
        dst.copyFloatFrom(src);
    }
}
