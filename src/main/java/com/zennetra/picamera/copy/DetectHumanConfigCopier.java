/*
 * Copies a GenericValue wrapping a DetectHumanConfig: convert returns a new wrapper and assign
 * overwrites the time and value of an existing one. Both build a fresh DetectHumanConfig and fill
 * it by passing each source getter result to the matching setter, with no further copy of those
 * results. Arguments are cast without checks, so a wrapper holding another type throws
 * ClassCastException.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

public class DetectHumanConfigCopier implements Converter{

    @Override
    public Object convert(@NonNull Object src) {
        GenericValue gSrc = (GenericValue)src;
        GenericValue gDest = new GenericValue();
        gDest.setTime(gSrc.getTime());
        DetectHumanConfig srcArray = null;
        DetectHumanConfig destArray = null;

        // With a null source value, convert returns a wrapper on which only the time has been set.
        if(gSrc.getValue()!=null) {
            destArray = new DetectHumanConfig();

            srcArray = (DetectHumanConfig)gSrc.getValue();


            // A property missing from this list keeps a new DetectHumanConfig's default in the
            // copy, and the list in assign must match it for both paths to agree.
            destArray.setAlarmEnable(srcArray.getAlarmEnable());
            destArray.setAlarmType(srcArray.getAlarmType());
            destArray.setBlink(srcArray.getBlink());
            destArray.setDrag(srcArray.getDrag());
            destArray.setDuration(srcArray.getDuration());
            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setHumanDistance(srcArray.getHumanDistance());
            destArray.setLevel(srcArray.getLevel());
            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setIndoor(srcArray.getIndoor());
            destArray.setScreenEnable(srcArray.getScreenEnable());
            destArray.setThresh(srcArray.getThresh());
            destArray.setWhiteLight(srcArray.getWhiteLight());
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
        DetectHumanConfig srcArray = null;
        DetectHumanConfig destArray = null;

        if(gSrc.getValue()!=null) {
            // assign swaps in this new bean instead of filling the existing one, so code holding
            // the old bean keeps the old values.
            destArray = new DetectHumanConfig();

            srcArray = (DetectHumanConfig)gSrc.getValue();


            destArray.setAlarmEnable(srcArray.getAlarmEnable());
            destArray.setAlarmType(srcArray.getAlarmType());
            destArray.setBlink(srcArray.getBlink());
            destArray.setDrag(srcArray.getDrag());
            destArray.setDuration(srcArray.getDuration());
            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setHumanDistance(srcArray.getHumanDistance());
            destArray.setLevel(srcArray.getLevel());
            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setIndoor(srcArray.getIndoor());
            destArray.setScreenEnable(srcArray.getScreenEnable());
            destArray.setThresh(srcArray.getThresh());
            destArray.setWhiteLight(srcArray.getWhiteLight());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());

            gDest.setValue(destArray);
        }else{
            // A null source value clears the destination value here.
            gDest.setValue(null);
        }
    }
}
