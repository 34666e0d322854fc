/*
 * Produces GenericValue copies holding a DetectPetConfig through the Converter interface: convert
 * returns a fresh wrapper, while assign overwrites the time and value of a wrapper the caller
 * already holds. Both cast their arguments without checks, so passing anything but a GenericValue,
 * or one whose value is not a DetectPetConfig, throws ClassCastException.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

/**
 * Copies a GenericValue that wraps an DetectPetConfig, taking the time and a field-by-field copy of the
 * bean. Getter results go straight to the setters without further copying.
 */
public class AlarmBeanCopier implements Converter{

    /**
     * When the source value is null, setValue is never called, so the returned wrapper carries the
     * source time and whatever value a new GenericValue starts with.
     */
    @Override
    public Object convert(@NonNull Object src) {
        GenericValue gSrc = (GenericValue)src;
        GenericValue gDest = new GenericValue();
        // The time is copied before the null check, so it is carried over whether or not a value
        // is present.
        gDest.setTime(gSrc.getTime());
        DetectPetConfig srcArray = null;
        DetectPetConfig destArray = null;

        if(gSrc.getValue()!=null) {
            destArray = new DetectPetConfig();

            srcArray = (DetectPetConfig)gSrc.getValue();


            // Each line hands the source getter result to the matching setter of the new bean; a
            // property not listed here keeps the default of a new DetectPetConfig in the copy, and
            // the list in assign must be kept in step with this one.
            destArray.setAlarmEnable(srcArray.getAlarmEnable());
            destArray.setAlarmType(srcArray.getAlarmType());
            destArray.setBlink(srcArray.getBlink());
            destArray.setDrag(srcArray.getDrag());
            destArray.setDuration(srcArray.getDuration());
            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setHumanDistance(srcArray.getHumanDistance());
            destArray.setLevel(srcArray.getLevel());
            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setIndoorMode(srcArray.getIndoorMode());
            destArray.setScreenEnable(srcArray.getScreenEnable());
            destArray.setThreshold(srcArray.getThreshold());
            destArray.setWhiteLight(srcArray.getWhiteLight());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());

            gDest.setValue(destArray);
        }
        return gDest;
    }

    /**
     * Builds a new DetectPetConfig and replaces the wrapped value rather than filling the existing bean,
     * so earlier references to that bean are not updated. A null source value clears the
     * destination value.
     */
    @Override
    public void assign(@NonNull Object destObj, @NonNull Object srcObj) {
        GenericValue gSrc = (GenericValue)srcObj;
        GenericValue gDest = (GenericValue)destObj;
        // As in convert, the time is written even when the source has no value.
        gDest.setTime(gSrc.getTime());
        DetectPetConfig srcArray = null;
        DetectPetConfig destArray = null;

        if(gSrc.getValue()!=null) {
            destArray = new DetectPetConfig();

            srcArray = (DetectPetConfig)gSrc.getValue();


            destArray.setAlarmEnable(srcArray.getAlarmEnable());
            destArray.setAlarmType(srcArray.getAlarmType());
            destArray.setBlink(srcArray.getBlink());
            destArray.setDrag(srcArray.getDrag());
            destArray.setDuration(srcArray.getDuration());
            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setHumanDistance(srcArray.getHumanDistance());
            destArray.setLevel(srcArray.getLevel());
            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setIndoorMode(srcArray.getIndoorMode());
            destArray.setScreenEnable(srcArray.getScreenEnable());
            destArray.setThreshold(srcArray.getThreshold());
            destArray.setWhiteLight(srcArray.getWhiteLight());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());

            gDest.setValue(destArray);
        }else{
            // Unlike convert, assign clears the value explicitly, so an earlier bean in the
            // destination is not left behind when the source has none.
            gDest.setValue(null);
        }
    }
}
