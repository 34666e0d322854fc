/*
 * Duplicates a GenericValue whose payload is a LocalTimeZone, copying the timestamp and rebuilding
 * the zone from its id, name, offset and DST offset. convert fills a new wrapper and assign fills
 * an existing one. Both give the destination its own LocalTimeZone object.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

public class TimeZoneCopier implements Converter {
    @Override
    public Object convert(@NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue copy = new GenericValue();
        copy.setTime(src.getTime());
        // On a null payload, the new wrapper's value is left unset. A non-LocalTimeZone payload
        // throws ClassCastException at the cast below.
        if (src.getValue() != null) {
            LocalTimeZone localTimeZone = new LocalTimeZone();
            LocalTimeZone timeZone = (LocalTimeZone) src.getValue();
            localTimeZone.setId(timeZone.getId());
            localTimeZone.setOffset(timeZone.getOffset());
            localTimeZone.setName(timeZone.getName());
            localTimeZone.setDstOffset(timeZone.getDstOffset());
            copy.setValue(localTimeZone);
        }
        return copy;
    }

    @Override
    public void assign(@NonNull Object dest, @NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue dst = (GenericValue) dest;
        dst.setTime(src.getTime());
        if (src.getValue() != null) {
            LocalTimeZone localTimeZone = new LocalTimeZone();
            LocalTimeZone timeZone = (LocalTimeZone) src.getValue();
            localTimeZone.setId(timeZone.getId());
            localTimeZone.setName(timeZone.getName());
            localTimeZone.setOffset(timeZone.getOffset());
            localTimeZone.setDstOffset(timeZone.getDstOffset());
            dst.setValue(localTimeZone);
        } else {
            dst.setValue(null);
        }
    }
}
