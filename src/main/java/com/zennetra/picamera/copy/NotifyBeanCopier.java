package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

/**
 * Copies a GenericValue that wraps a DetectPetConfig, taking the time and a field-by-field copy of the
 * bean. Getter results go straight to the setters; this method makes no copy of them.
 */
public class NotifyBeanCopier implements Converter{

    @Override
    public Object convert(@NonNull Object src) {
        GenericValue gSrc = (GenericValue)src;
        GenericValue gDest = new GenericValue();
        gDest.setTime(gSrc.getTime());
        DetectPetConfig srcArray = null;
        DetectPetConfig destArray = null;

        // With no source bean, the value of the new GenericValue is left as constructed.
        if(gSrc.getValue()!=null) {
            destArray = new DetectPetConfig();

            srcArray = (DetectPetConfig)gSrc.getValue();


            // This setter list must match the one in assign and the fields of DetectPetConfig. Any
            // field left out is dropped on copy.
            destArray.setAlarmEnable(srcArray.getAlarmEnable());
            destArray.setAlarmType(srcArray.getAlarmType());
            destArray.setBlink(srcArray.getBlink());
            destArray.setDrag(srcArray.getDrag());
            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setLevel(srcArray.getLevel());
            destArray.setScreenEnable(srcArray.getScreenEnable());
            destArray.setHumanDistance(srcArray.getHumanDistance());
            destArray.setIndoorMode(srcArray.getIndoorMode());
            destArray.setWhiteLight(srcArray.getWhiteLight());
            destArray.setThreshold(srcArray.getThreshold());
            destArray.setDuration(srcArray.getDuration());
            destArray.setType(srcArray.getType());
            destArray.setEnable(srcArray.getEnable());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());

            gDest.setValue(destArray);
        }
        return gDest;
    }

    /**
     * Builds a new DetectPetConfig and replaces the wrapped value rather than filling the existing
     * bean. Code holding the old bean keeps the old values. A null source value clears the
     * destination value.
     */
    @Override
    public void assign(@NonNull Object destObj, @NonNull Object srcObj) {
        GenericValue gSrc = (GenericValue)srcObj;
        GenericValue gDest = (GenericValue)destObj;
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
            destArray.setMbDesc(srcArray.getMbDesc());
            destArray.setLevel(srcArray.getLevel());
            destArray.setScreenEnable(srcArray.getScreenEnable());
            destArray.setHumanDistance(srcArray.getHumanDistance());
            destArray.setIndoorMode(srcArray.getIndoorMode());
            destArray.setWhiteLight(srcArray.getWhiteLight());
            destArray.setThreshold(srcArray.getThreshold());
            destArray.setDuration(srcArray.getDuration());
            destArray.setType(srcArray.getType());
            destArray.setEnable(srcArray.getEnable());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());

            gDest.setValue(destArray);
        }else{
            gDest.setValue(null);
        }
    }
}
