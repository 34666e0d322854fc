/*
 * Lets the reflective copier handle FloatValueItem fields: newInstance uses the copying
 * constructor, and copy updates an existing item through copyFrom.
 */
package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.FloatValueItem;

public class FloatValueItemCopyAction implements ICopyAction {
    @Override
    public Object newInstance(Object srcObject) {
        return new FloatValueItem((FloatValueItem) srcObject);
    }

    @Override
    public void copy(Object destObject, Object srcObject) {
        ((FloatValueItem) destObject).copyFrom((FloatValueItem) srcObject);
    }
}
