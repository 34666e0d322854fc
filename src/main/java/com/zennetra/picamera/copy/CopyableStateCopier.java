/*
 * Adapts DoubleValue to the Converter interface: convert builds a new instance through the copy
 * constructor, and assign copies into an existing one through copyDoubleFrom.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.DoubleValue;

public class CopyableStateCopier implements Converter{

    @Override
    public Object convert(@NonNull Object src) {
        return new DoubleValue((DoubleValue)src);
    }

    @Override
    public void assign(@NonNull Object destObj, @NonNull Object srcObj) {
        DoubleValue destState = (DoubleValue)destObj;
        DoubleValue srcState = (DoubleValue)srcObj;
        destState.copyDoubleFrom(srcState);
    }
}
