/*
 * Duplicates a GenericValue holding an int array. The timestamp is copied, and the array is cloned
 * into a new array of the same length, so later edits to one array do not reach the other.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

public class IntArrayCopier implements Converter {
    @Override
    public Object convert(@NonNull Object source) {
        GenericValue src = (GenericValue) source;
        GenericValue copy = new GenericValue();
        copy.setTime(src.getTime());
        if (src.getValue() != null) {
            // The payload must be an int[], and any other type throws ClassCastException here. An
            // empty array yields a new empty array.
            int[] dataArray = new int[((int[]) src.getValue()).length];
            System.arraycopy(src.getValue(), 0, dataArray, 0, ((int[]) src.getValue()).length);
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
            int[] dataArray = new int[((int[]) src.getValue()).length];
            System.arraycopy(src.getValue(), 0, dataArray, 0, ((int[]) src.getValue()).length);
            dst.setValue(dataArray);
        } else {
            dst.setValue(null);
        }
    }
}
