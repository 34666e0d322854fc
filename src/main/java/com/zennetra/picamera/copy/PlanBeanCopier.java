package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.IntrusionDetectConfig;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

/**
 * Copies a GenericValue that wraps a IntrusionDetectConfig, taking the time and a field-by-field copy of the
 * bean. Values returned by the getters are passed straight to the setters; this method makes no
 * copy of them.
 */
public class PlanBeanCopier implements Converter{

    @Override
    public Object convert(@NonNull Object src) {
        GenericValue gSrc = (GenericValue)src;
        GenericValue gDest = new GenericValue();
        gDest.setTime(gSrc.getTime());
        IntrusionDetectConfig srcArray = null;
        IntrusionDetectConfig destArray = null;

        // With no source bean, the value of the new GenericValue is left as constructed.
        if(gSrc.getValue()!=null) {
            destArray = new IntrusionDetectConfig();

            srcArray = (IntrusionDetectConfig)gSrc.getValue();


            // This setter list must match the one in assign and the fields of IntrusionDetectConfig. Any field
            // left out is dropped on copy.
            destArray.setEnterAlarmType(srcArray.getEnterAlarmType());
            destArray.setEnterAlarmEnable(srcArray.getEnterAlarmEnable());
            destArray.setLeaveAlarmType(srcArray.getLeaveAlarmType());
            destArray.setLeaveAlarmEnable(srcArray.getLeaveAlarmEnable());
            destArray.setBlink(srcArray.getBlink());
            destArray.setDirection(srcArray.getDirection());
            destArray.setIndoor(srcArray.getIndoor());
            destArray.setDuration(srcArray.getDuration());
            destArray.setEnable(srcArray.getEnable());
            destArray.setLevel(srcArray.getLevel());
            destArray.setThresh(srcArray.getThresh());
            destArray.setWhiteLight(srcArray.getWhiteLight());
            destArray.setX0(srcArray.getX0());
            destArray.setY0(srcArray.getY0());
            destArray.setX1(srcArray.getX1());
            destArray.setY1(srcArray.getY1());
            destArray.setX2(srcArray.getX2());
            destArray.setY2(srcArray.getY2());
            destArray.setX3(srcArray.getX3());
            destArray.setY3(srcArray.getY3());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());
            gDest.setValue(destArray);
        }
        return gDest;
    }

    /**
     * Does not fill the existing IntrusionDetectConfig; it builds a new one and replaces the wrapped value.
     * Code still holding the old bean keeps the old settings. A null source value clears the
     * destination value.
     */
    @Override
    public void assign(@NonNull Object destObj, @NonNull Object srcObj) {
        GenericValue gSrc = (GenericValue)srcObj;
        GenericValue gDest = (GenericValue)destObj;
        gDest.setTime(gSrc.getTime());
        IntrusionDetectConfig srcArray = null;
        IntrusionDetectConfig destArray = null;

        if(gSrc.getValue()!=null) {
            destArray = new IntrusionDetectConfig();

            srcArray = (IntrusionDetectConfig)gSrc.getValue();


            destArray.setEnterAlarmType(srcArray.getEnterAlarmType());
            destArray.setEnterAlarmEnable(srcArray.getEnterAlarmEnable());
            destArray.setLeaveAlarmType(srcArray.getLeaveAlarmType());
            destArray.setLeaveAlarmEnable(srcArray.getLeaveAlarmEnable());
            destArray.setBlink(srcArray.getBlink());
            destArray.setDirection(srcArray.getDirection());
            destArray.setIndoor(srcArray.getIndoor());
            destArray.setDuration(srcArray.getDuration());
            destArray.setEnable(srcArray.getEnable());
            destArray.setLevel(srcArray.getLevel());
            destArray.setThresh(srcArray.getThresh());
            destArray.setWhiteLight(srcArray.getWhiteLight());
            destArray.setX0(srcArray.getX0());
            destArray.setY0(srcArray.getY0());
            destArray.setX1(srcArray.getX1());
            destArray.setY1(srcArray.getY1());
            destArray.setX2(srcArray.getX2());
            destArray.setY2(srcArray.getY2());
            destArray.setX3(srcArray.getX3());
            destArray.setY3(srcArray.getY3());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());
            gDest.setValue(destArray);
        }else{
            gDest.setValue(null);
        }
    }
}
