package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.RecordBean;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

/**
 * Copies a GenericValue that wraps a RecordBean, taking the time and a field-by-field copy of the
 * bean. Getter results go straight to the setters, so this method makes no copy of them.
 */
public class RecordBeanCopier implements Converter{

    @Override
    public Object convert(@NonNull Object src) {
        GenericValue gSrc = (GenericValue)src;
        GenericValue gDest = new GenericValue();
        gDest.setTime(gSrc.getTime());
        RecordBean srcArray = null;
        RecordBean destArray = null;

        // With no source bean, the value of the new GenericValue is left as constructed.
        if(gSrc.getValue()!=null) {
            destArray = new RecordBean();

            srcArray = (RecordBean)gSrc.getValue();


            // This setter list must match the one in assign and the fields of RecordBean. A field
            // added to the bean but not listed here is lost on copy.
            destArray.setName(srcArray.getName());
            destArray.setDuration(srcArray.getDuration());
            destArray.setCount(srcArray.getCount());
            destArray.setSize(srcArray.getSize());
            destArray.setStatus(srcArray.getStatus());
            destArray.setCreateTime(srcArray.getCreateTime());
            destArray.setFormat(srcArray.getFormat());
            destArray.setStartTime(srcArray.getStartTime());
            destArray.setEndTime(srcArray.getEndTime());
            destArray.setWidth(srcArray.getWidth());
            destArray.setHeight(srcArray.getHeight());
            destArray.setFps(srcArray.getFps());
            destArray.setBitrate(srcArray.getBitrate());
            destArray.setQuality(srcArray.getQuality());
            destArray.setFrames(srcArray.getFrames());
            destArray.setPath(srcArray.getPath());
            destArray.setEnabled(srcArray.getEnabled());
            destArray.setThumb(srcArray.getThumb());
            destArray.setLevel(srcArray.getLevel());
            destArray.setType(srcArray.getType());
            gDest.setValue(destArray);
        }
        return gDest;
    }

    /**
     * Builds a new RecordBean and swaps it in rather than updating the existing one. Code that
     * kept the old bean does not see the change. A null source value clears the destination value.
     */
    @Override
    public void assign(@NonNull Object destObj, @NonNull Object srcObj) {
        GenericValue gSrc = (GenericValue)srcObj;
        GenericValue gDest = (GenericValue)destObj;
        gDest.setTime(gSrc.getTime());
        RecordBean srcArray = null;
        RecordBean destArray = null;

        if(gSrc.getValue()!=null) {
            destArray = new RecordBean();

            srcArray = (RecordBean)gSrc.getValue();


            destArray.setName(srcArray.getName());
            destArray.setDuration(srcArray.getDuration());
            destArray.setCount(srcArray.getCount());
            destArray.setSize(srcArray.getSize());
            destArray.setStatus(srcArray.getStatus());
            destArray.setCreateTime(srcArray.getCreateTime());
            destArray.setFormat(srcArray.getFormat());
            destArray.setStartTime(srcArray.getStartTime());
            destArray.setEndTime(srcArray.getEndTime());
            destArray.setWidth(srcArray.getWidth());
            destArray.setHeight(srcArray.getHeight());
            destArray.setFps(srcArray.getFps());
            destArray.setBitrate(srcArray.getBitrate());
            destArray.setQuality(srcArray.getQuality());
            destArray.setFrames(srcArray.getFrames());
            destArray.setPath(srcArray.getPath());
            destArray.setEnabled(srcArray.getEnabled());
            destArray.setThumb(srcArray.getThumb());
            destArray.setLevel(srcArray.getLevel());
            destArray.setType(srcArray.getType());

            gDest.setValue(destArray);
        }else{
            gDest.setValue(null);
        }
    }
}
