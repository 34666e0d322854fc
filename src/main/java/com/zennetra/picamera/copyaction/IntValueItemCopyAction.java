/*
 * Lets the reflective copier handle IntValueItem fields: newInstance uses the copying constructor,
 * and copy updates an existing item through copyFrom.
 */
package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.IntValueItem;

public class IntValueItemCopyAction implements ICopyAction {

    @Override
    public Object newInstance(Object srcObject) {
        return new IntValueItem((IntValueItem) srcObject);
    }

    @Override
    public void copy(Object destObject, Object srcObject) {
        ((IntValueItem) destObject).copyFrom(((IntValueItem) srcObject));
    }
}
