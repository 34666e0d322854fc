/*
 * Serves as a Converter for GenericValue wrappers holding a DeviceLightConfig. convert builds a
 * new wrapper and assign rewrites an existing one; both copy the time first and then, if a value
 * is present, build a new bean from the source getters. Arguments are cast without checks, so
 * other types throw ClassCastException.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.DeviceLightConfig;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

/**
 * Copies a GenericValue that wraps a DeviceLightConfig, taking the time and a field-by-field copy of
 * the bean. Getter results are passed on without further copying.
 */
public class SnapshotBeanCopier implements Converter{

    @Override
    public Object convert(@NonNull Object src) {
        GenericValue gSrc = (GenericValue)src;
        GenericValue gDest = new GenericValue();
        gDest.setTime(gSrc.getTime());
        DeviceLightConfig srcArray = null;
        DeviceLightConfig destArray = null;

        // A null source value leaves setValue uncalled, so the result holds the source time and
        // the initial value of a new GenericValue.
        if(gSrc.getValue()!=null) {
            destArray = new DeviceLightConfig();

            srcArray = (DeviceLightConfig)gSrc.getValue();


            // Eight properties are copied; any other DeviceLightConfig property keeps its default
            // in the copy, and assign repeats the same list, so both must be changed together.
            destArray.setEnable(srcArray.getEnable());
            destArray.setLevel(srcArray.getLevel());
            destArray.setThresh(srcArray.getThresh());
            destArray.setAlarmEnable(srcArray.getAlarmEnable());
            destArray.setAlarmType(srcArray.getAlarmType());
            destArray.setSwitchEnable(srcArray.getSwitchEnable());
            destArray.setWhiteLightDuration(srcArray.getWhiteLightDuration());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());
            gDest.setValue(destArray);
        }
        return gDest;
    }

    /**
     * Swaps in a new DeviceLightConfig instead of updating the existing one. A null source value clears
     * the destination value.
     */
    @Override
    public void assign(@NonNull Object destObj, @NonNull Object srcObj) {
        GenericValue gSrc = (GenericValue)srcObj;
        GenericValue gDest = (GenericValue)destObj;
        // The time is written even when the source value is null.
        gDest.setTime(gSrc.getTime());
        DeviceLightConfig srcArray = null;
        DeviceLightConfig destArray = null;

        if(gSrc.getValue()!=null) {
            destArray = new DeviceLightConfig();

            srcArray = (DeviceLightConfig)gSrc.getValue();


            destArray.setEnable(srcArray.getEnable());
            destArray.setLevel(srcArray.getLevel());
            destArray.setThresh(srcArray.getThresh());
            destArray.setAlarmEnable(srcArray.getAlarmEnable());
            destArray.setAlarmType(srcArray.getAlarmType());
            destArray.setSwitchEnable(srcArray.getSwitchEnable());
            destArray.setWhiteLightDuration(srcArray.getWhiteLightDuration());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());

            gDest.setValue(destArray);
        }else{
            gDest.setValue(null);
        }
    }
}
