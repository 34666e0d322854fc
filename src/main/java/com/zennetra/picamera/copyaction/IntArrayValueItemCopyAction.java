/*
 * Copies an ObjectValueItem whose value is an int array, carrying over the time and giving the
 * destination its own array. newInstance builds a new item, and copy overwrites an existing one.
 */
package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;

public class IntArrayValueItemCopyAction implements ICopyAction {
    @Override
    public Object newInstance(Object srcObject) {
        ObjectValueItem src = (ObjectValueItem) srcObject;
        ObjectValueItem to = new ObjectValueItem();
        to.setTime(src.getTime());
        if (null != src.getValue()) {
            // The elements are primitives, so the copy is full. A source of [3, 5] yields a
            // separate [3, 5], and later writes to the source array leave the destination
            // unchanged.
            int[] dst = new int[((int[]) src.getValue()).length];
            System.arraycopy(src.getValue(), 0, dst, 0, ((int[]) src.getValue()).length);
            to.setValue(dst);
        }

        return to;
    }

    @Override
    public void copy(Object destObject, Object srcObject) {
        ObjectValueItem src = (ObjectValueItem) srcObject;
        ObjectValueItem to = (ObjectValueItem) destObject;

        to.setTime(src.getTime());
        if (null != src.getValue()) {
            int[] dst = new int[((int[]) src.getValue()).length];
            System.arraycopy(src.getValue(), 0, dst, 0, ((int[]) src.getValue()).length);
            to.setValue(dst);
        } else {
            to.setValue(null);
        }
    }
}
