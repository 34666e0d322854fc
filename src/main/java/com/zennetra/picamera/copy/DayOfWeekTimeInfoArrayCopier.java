/*
 * Copies a GenericValue wrapping a DayOfWeekTimeInfo array, giving the destination its own array;
 * convert returns a new wrapper and assign updates one the caller holds.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

public class DayOfWeekTimeInfoArrayCopier implements Converter{

    @Override
    public Object convert(@NonNull Object src) {
        GenericValue gSrc = (GenericValue)src;
        GenericValue gDest = new GenericValue();
        gDest.setTime(gSrc.getTime());
        DayOfWeekTimeInfo[] srcArray = null;
        DayOfWeekTimeInfo[] destArray = null;

        if(gSrc.getValue()!=null) {
            srcArray = (DayOfWeekTimeInfo[])gSrc.getValue();
            destArray = new DayOfWeekTimeInfo[srcArray.length];
            // arraycopy copies element references, so both arrays point to the same
            // DayOfWeekTimeInfo objects; for a 7-element source the copy is a new length-7 array
            // of those same objects.
            System.arraycopy(gSrc.getValue(), 0, destArray, 0, srcArray.length);
            gDest.setValue(destArray);
        }
        return gDest;
    }

    @Override
    public void assign(@NonNull Object destObj, @NonNull Object srcObj) {
        GenericValue gSrc = (GenericValue)srcObj;
        GenericValue gDest = (GenericValue)destObj;
        gDest.setTime(gSrc.getTime());
        DayOfWeekTimeInfo[] srcArray = null;
        DayOfWeekTimeInfo[] destArray = null;

        if(gSrc.getValue()!=null) {
            srcArray = (DayOfWeekTimeInfo[])gSrc.getValue();
            destArray = new DayOfWeekTimeInfo[srcArray.length];
            System.arraycopy(gSrc.getValue(), 0, destArray, 0, srcArray.length);
            gDest.setValue(destArray);
        }else{
            // A null source value clears the destination here, while convert in that case never
            // sets a value.
            gDest.setValue(null);
        }
    }
}
