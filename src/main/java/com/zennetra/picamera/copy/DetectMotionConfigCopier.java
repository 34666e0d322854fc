/*
 * Copies a GenericValue wrapping a DetectMotionConfig. convert returns a new wrapper and assign
 * writes the time and a new bean into a wrapper the caller supplies. Each copies the bean by
 * passing every source getter result to the matching setter, with no further copy of the values.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

public class DetectMotionConfigCopier implements Converter{

    @Override
    public Object convert(@NonNull Object src) {
        GenericValue gSrc = (GenericValue)src;
        GenericValue gDest = new GenericValue();
        gDest.setTime(gSrc.getTime());
        DetectMotionConfig srcArray = null;
        DetectMotionConfig destArray = null;

        // When the source value is null, setValue is not called, leaving the new wrapper with the
        // source time and its initial value.
        if(gSrc.getValue()!=null) {
            destArray = new DetectMotionConfig();

            srcArray = (DetectMotionConfig)gSrc.getValue();

            // Properties not listed here keep a new DetectMotionConfig's defaults in the copy;
            // this list and the one in assign must stay in step.
            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setBlink(srcArray.getBlink());
            destArray.setIndoor(srcArray.getIndoor());
            destArray.setDuration(srcArray.getDuration());
            destArray.setEnable(srcArray.getEnable());
            destArray.setLevel(srcArray.getLevel());
            destArray.setThresh(srcArray.getThresh());
            destArray.setWhiteLight(srcArray.getWhiteLight());
            destArray.setAlarmEnable(srcArray.getAlarmEnable());
            destArray.setAlarmType(srcArray.getAlarmType());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());

            gDest.setValue(destArray);
        }
        return gDest;
    }

    @Override
    public void assign(@NonNull Object destObj, @NonNull Object srcObj) {
        GenericValue gSrc = (GenericValue)srcObj;
        GenericValue gDest = (GenericValue)destObj;
        gDest.setTime(gSrc.getTime());
        DetectMotionConfig srcArray = null;
        DetectMotionConfig destArray = null;

        if(gSrc.getValue()!=null) {
            // A new bean replaces the wrapped one rather than updating it, so references to the
            // earlier bean do not see the change.
            destArray = new DetectMotionConfig();

            srcArray = (DetectMotionConfig)gSrc.getValue();

            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setBlink(srcArray.getBlink());
            destArray.setIndoor(srcArray.getIndoor());
            destArray.setDuration(srcArray.getDuration());
            destArray.setEnable(srcArray.getEnable());
            destArray.setLevel(srcArray.getLevel());
            destArray.setThresh(srcArray.getThresh());
            destArray.setWhiteLight(srcArray.getWhiteLight());
            destArray.setAlarmEnable(srcArray.getAlarmEnable());
            destArray.setAlarmType(srcArray.getAlarmType());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());

            gDest.setValue(destArray);
        }else{
            // Clears the destination when the source has no value.
            gDest.setValue(null);
        }
    }
}
