/*
 * Duplicates a GenericValue whose payload is a RebootSchedule, either into a fresh wrapper
 * (convert) or into an existing one (assign). Both paths copy the timestamp, then build a new
 * RebootSchedule from enable, repeat days and reboot time, so the destination gets its own
 * schedule object rather than the source's.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.aliprotocol.RebootSchedule;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

public class AliProtocolCopier implements Converter {
    @Override
    public Object convert(@NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue copy = new GenericValue();
        copy.setTime(src.getTime());
        // With a null payload, the copy's value setter is never called, so the value stays at
        // whatever a fresh GenericValue starts with.
        if (src.getValue() != null) {
            RebootSchedule schedule = new RebootSchedule();
            RebootSchedule value = (RebootSchedule) src.getValue();
            schedule.setEnable(value.getEnable());
            schedule.setRepeatDays(value.getRepeatDays());
            schedule.setRebootTime(value.getRebootTime());
            copy.setValue(schedule);
        }
        return copy;
    }

    @Override
    public void assign(@NonNull Object dest, @NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue dst = (GenericValue) dest;
        dst.setTime(src.getTime());
        if (src.getValue() != null) {
            RebootSchedule schedule = new RebootSchedule();
            RebootSchedule value = (RebootSchedule) src.getValue();
            schedule.setEnable(value.getEnable());
            schedule.setRepeatDays(value.getRepeatDays());
            schedule.setRebootTime(value.getRebootTime());
            dst.setValue(schedule);
        } else {
            dst.setValue(null);
        }
    }
}
