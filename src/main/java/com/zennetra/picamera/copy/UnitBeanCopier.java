/*
 * Duplicates a GenericValue whose payload is ImageSettings, copying the timestamp and rebuilding
 * the settings from brightness, contrast, saturation, sharpness, flip, white balance and default
 * value. convert fills a new wrapper and assign fills an existing one. In both, the destination
 * receives a new ImageSettings instead of sharing the source's.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.ImageSettings;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

public class UnitBeanCopier implements Converter {
    @Override
    public Object convert(@NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue copy = new GenericValue();
        copy.setTime(src.getTime());
        // A null payload leaves the copy's value unset. A payload of another type throws
        // ClassCastException at the cast below.
        if (src.getValue() != null) {
            ImageSettings img = new ImageSettings();
            ImageSettings imageSettings = (ImageSettings) src.getValue();
            img.setBrightness(imageSettings.getBrightness());
            img.setContrast(imageSettings.getContrast());
            img.setSaturation(imageSettings.getSaturation());
            img.setSharpness(imageSettings.getSharpness());
            img.setFlip(imageSettings.getFlip());
            img.setWhiteBalance(imageSettings.getWhiteBalance());
            // A field added to ImageSettings must also be added here and in assign; otherwise
            // copies lose it.
            img.setDefaultValue(imageSettings.getDefaultValue());
            copy.setValue(img);
        }
        return copy;
    }

    @Override
    public void assign(@NonNull Object dest, @NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue dst = (GenericValue) dest;
        dst.setTime(src.getTime());
        if (src.getValue() != null) {
            ImageSettings img = new ImageSettings();
            ImageSettings imageSettings = (ImageSettings) src.getValue();
            img.setBrightness(imageSettings.getBrightness());
            img.setContrast(imageSettings.getContrast());
            img.setSaturation(imageSettings.getSaturation());
            img.setSharpness(imageSettings.getSharpness());
            img.setFlip(imageSettings.getFlip());
            img.setWhiteBalance(imageSettings.getWhiteBalance());
            img.setDefaultValue(imageSettings.getDefaultValue());
            dst.setValue(img);
        }else {
            dst.setValue(null);
        }
    }
}
