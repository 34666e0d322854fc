/*
 * Lets the reflective copier handle LongValueItem fields: newInstance uses the copying
 * constructor, and copy updates an existing item through copyFrom.
 */
package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.LongValueItem;

public class LongValueItemCopyAction implements ICopyAction {
    @Override
    public Object newInstance(Object srcObject) {
        return new LongValueItem((LongValueItem) srcObject);
    }

    @Override
    public void copy(Object destObject, Object srcObject) {
        ((LongValueItem) destObject).copyFrom((LongValueItem) srcObject);
    }
}
