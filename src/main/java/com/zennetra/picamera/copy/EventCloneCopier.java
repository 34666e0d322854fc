/*
 * Converter for LongValue settings. convert returns a new LongValue built from the source through
 * its LongValue-taking constructor, while assign overwrites an existing destination in place
 * through copyLongFrom.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.LongValue;

public class EventCloneCopier implements Converter {
    @Override
    public Object convert(@NonNull Object source) {
        LongValue src = (LongValue) source;
        return new LongValue(src);
    }

    @Override
    public void assign(@NonNull Object dest, @NonNull Object source) {
        // Both arguments are cast without checks, so any other type throws ClassCastException.
        LongValue src = (LongValue) source;
        LongValue dst = (LongValue) dest;
        dst.copyLongFrom(src);
    }
}
