package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

/**
 * Copies a GenericValue that wraps a DetectInfo, taking the time and a field-by-field copy of the
 * bean. Getter results go straight to the setters, so this method makes no copy of them.
 */
public class RecordBeanCopier implements Converter{

    @Override
    public Object convert(@NonNull Object src) {
        GenericValue gSrc = (GenericValue)src;
        GenericValue gDest = new GenericValue();
        gDest.setTime(gSrc.getTime());
        DetectInfo srcArray = null;
        DetectInfo destArray = null;

        // With no source bean, the value of the new GenericValue is left as constructed.
        if(gSrc.getValue()!=null) {
            destArray = new DetectInfo();

            srcArray = (DetectInfo)gSrc.getValue();


            // This setter list must match the one in assign and the fields of DetectInfo. A field
            // added to the bean but not listed here is lost on copy.
            destArray.setEnable(srcArray.getEnable());
            destArray.setLevel(srcArray.getLevel());
            destArray.setThresh(srcArray.getThresh());
            destArray.setIndoor(srcArray.getIndoor());
            destArray.setBlinkMode(srcArray.getBlinkMode());
            destArray.setDetectDirection(srcArray.getDetectDirection());
            destArray.setWhiteLightDuration(srcArray.getWhiteLightDuration());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());
            destArray.setSwitchEnable(srcArray.getSwitchEnable());
            destArray.setAToBSwitch(srcArray.getAToBSwitch());
            destArray.setAToBType(srcArray.getAToBType());
            destArray.setBToASwitch(srcArray.getBToASwitch());
            destArray.setBToAType(srcArray.getBToAType());
            destArray.setLineX1(srcArray.getLineX1());
            destArray.setLineY1(srcArray.getLineY1());
            destArray.setLineX2(srcArray.getLineX2());
            destArray.setLineY2(srcArray.getLineY2());
            destArray.setArrowX1(srcArray.getArrowX1());
            destArray.setArrowY1(srcArray.getArrowY1());
            destArray.setArrowX2(srcArray.getArrowX2());
            destArray.setArrowY2(srcArray.getArrowY2());
            gDest.setValue(destArray);
        }
        return gDest;
    }

    /**
     * Builds a new DetectInfo and swaps it in rather than updating the existing one. Code that
     * kept the old bean does not see the change. A null source value clears the destination value.
     */
    @Override
    public void assign(@NonNull Object destObj, @NonNull Object srcObj) {
        GenericValue gSrc = (GenericValue)srcObj;
        GenericValue gDest = (GenericValue)destObj;
        gDest.setTime(gSrc.getTime());
        DetectInfo srcArray = null;
        DetectInfo destArray = null;

        if(gSrc.getValue()!=null) {
            destArray = new DetectInfo();

            srcArray = (DetectInfo)gSrc.getValue();


            destArray.setEnable(srcArray.getEnable());
            destArray.setLevel(srcArray.getLevel());
            destArray.setThresh(srcArray.getThresh());
            destArray.setIndoor(srcArray.getIndoor());
            destArray.setBlinkMode(srcArray.getBlinkMode());
            destArray.setDetectDirection(srcArray.getDetectDirection());
            destArray.setWhiteLightDuration(srcArray.getWhiteLightDuration());
            destArray.setTimeStrategy(srcArray.getTimeStrategy());
            destArray.setSwitchEnable(srcArray.getSwitchEnable());
            destArray.setAToBSwitch(srcArray.getAToBSwitch());
            destArray.setAToBType(srcArray.getAToBType());
            destArray.setBToASwitch(srcArray.getBToASwitch());
            destArray.setBToAType(srcArray.getBToAType());
            destArray.setLineX1(srcArray.getLineX1());
            destArray.setLineY1(srcArray.getLineY1());
            destArray.setLineX2(srcArray.getLineX2());
            destArray.setLineY2(srcArray.getLineY2());
            destArray.setArrowX1(srcArray.getArrowX1());
            destArray.setArrowY1(srcArray.getArrowY1());
            destArray.setArrowX2(srcArray.getArrowX2());
            destArray.setArrowY2(srcArray.getArrowY2());

            gDest.setValue(destArray);
        }else{
            gDest.setValue(null);
        }
    }
}
