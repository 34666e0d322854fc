/*
 * Duplicates a GenericValue whose payload is a ModeSetting, copying the timestamp and rebuilding
 * the ModeSetting from its duration and mode. convert fills a new wrapper. assign overwrites an
 * existing wrapper and replaces its payload object instead of mutating the one dest already holds.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

public class NestedBeanCopier implements Converter {
    @Override
    public Object convert(@NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue copy = new GenericValue();
        copy.setTime(src.getTime());
        // A null payload leaves the new wrapper's value unset.
        if (src.getValue() != null) {
            ModeSetting mode = new ModeSetting();
            ModeSetting modeSetting = (ModeSetting) src.getValue();
            mode.setDuration(modeSetting.getDuration());
            mode.setMode(modeSetting.getMode());
            copy.setValue(mode);
        }
        return copy;
    }

    @Override
    public void assign(@NonNull Object dest, @NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue dst = (GenericValue) dest;
        dst.setTime(src.getTime());
        if (src.getValue() != null) {
            ModeSetting mode = new ModeSetting();
            ModeSetting modeSetting = (ModeSetting) src.getValue();
            mode.setDuration(modeSetting.getDuration());
            mode.setMode(modeSetting.getMode());
            dst.setValue(mode);
        }else {
            dst.setValue(null);
        }
    }
}
