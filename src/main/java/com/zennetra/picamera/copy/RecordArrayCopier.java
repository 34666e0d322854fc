/*
 * Duplicates a GenericValue holding a PtzLocation array. The timestamp is copied, and the array is
 * copied into a new array of the same length, either in a fresh wrapper (convert) or an existing
 * one (assign).
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.data.PtzLocation;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

public class RecordArrayCopier implements Converter {
    @Override
    public Object convert(@NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue copy = new GenericValue();
        copy.setTime(src.getTime());
        if (src.getValue() != null ) {
            PtzLocation[] dataArray = new PtzLocation[((PtzLocation[]) src.getValue()).length];
            // System.arraycopy copies references. The new array is distinct, but its PtzLocation
            // elements are the same objects as in the source.
            System.arraycopy(src.getValue(), 0, dataArray, 0, ((PtzLocation[]) src.getValue()).length);
            copy.setValue(dataArray);
        }
        return copy;
    }

    @Override
    public void assign(@NonNull Object dest, @NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue dst = (GenericValue) dest;
        dst.setTime(src.getTime());
        if (src.getValue() != null) {
            PtzLocation[] dataArray = new PtzLocation[((PtzLocation[]) src.getValue()).length];
            System.arraycopy(src.getValue(), 0, dataArray, 0, ((PtzLocation[]) src.getValue()).length);
            dst.setValue(dataArray);
        } else {
            dst.setValue(null);
        }
    }
}
