package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.SnapshotBean;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

/**
 * Copies a GenericValue that wraps a SnapshotBean, taking the time and a field-by-field copy of
 * the bean. Getter results are passed on without further copying.
 */
public class SnapshotBeanCopier implements Converter{

    @Override
    public Object convert(@NonNull Object src) {
        GenericValue gSrc = (GenericValue)src;
        GenericValue gDest = new GenericValue();
        gDest.setTime(gSrc.getTime());
        SnapshotBean srcArray = null;
        SnapshotBean destArray = null;

        // With no source bean, the value of the new GenericValue is left as constructed.
        if(gSrc.getValue()!=null) {
            destArray = new SnapshotBean();

            srcArray = (SnapshotBean)gSrc.getValue();


            // This setter list is repeated in assign, and both must be edited together.
            destArray.setEnable(srcArray.getEnable());
            destArray.setDuration(srcArray.getDuration());
            destArray.setInterval(srcArray.getInterval());
            destArray.setCount(srcArray.getCount());
            destArray.setQuality(srcArray.getQuality());
            destArray.setWidth(srcArray.getWidth());
            destArray.setHeight(srcArray.getHeight());
            destArray.setPath(srcArray.getPath());
            destArray.setName(srcArray.getName());
            gDest.setValue(destArray);
        }
        return gDest;
    }

    /**
     * Swaps in a new SnapshotBean instead of updating the existing one. A null source value clears
     * the destination value.
     */
    @Override
    public void assign(@NonNull Object destObj, @NonNull Object srcObj) {
        GenericValue gSrc = (GenericValue)srcObj;
        GenericValue gDest = (GenericValue)destObj;
        gDest.setTime(gSrc.getTime());
        SnapshotBean srcArray = null;
        SnapshotBean destArray = null;

        if(gSrc.getValue()!=null) {
            destArray = new SnapshotBean();

            srcArray = (SnapshotBean)gSrc.getValue();


            destArray.setEnable(srcArray.getEnable());
            destArray.setDuration(srcArray.getDuration());
            destArray.setInterval(srcArray.getInterval());
            destArray.setCount(srcArray.getCount());
            destArray.setQuality(srcArray.getQuality());
            destArray.setWidth(srcArray.getWidth());
            destArray.setHeight(srcArray.getHeight());
            destArray.setPath(srcArray.getPath());
            destArray.setName(srcArray.getName());

            gDest.setValue(destArray);
        }else{
            gDest.setValue(null);
        }
    }
}
