/*
 * Lets the reflective copier handle DoubleValueItem fields: newInstance uses the copying
 * constructor, and copy updates an existing item in place through copyFrom.
 */
package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.DoubleValueItem;

public class DoubleValueItemCopyAction implements ICopyAction {

    @Override
    public Object newInstance(Object srcObject) {
        return new DoubleValueItem((DoubleValueItem) srcObject);
    }

    @Override
    public void copy(Object destObject, Object srcObject) {
        ((DoubleValueItem) destObject).copyFrom((DoubleValueItem) srcObject);
    }
}
