/*
 * Copies an ObjectValueItem whose value is a String. newInstance builds a new wrapper and copy
 * overwrites an existing one, and each takes over the time and the value reference.
 */
package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;

/**
 * 将String 类型属性值进行深拷贝
 */
public class StringValueItemCopyAction implements ICopyAction {
    @Override
    public Object newInstance(Object srcObject) {
        ObjectValueItem objItem = (ObjectValueItem) srcObject;
        ObjectValueItem newObj = new ObjectValueItem();
        newObj.setTime(objItem.getTime());
        //值为String，可直接拷贝getValue
        newObj.setValue(objItem.getValue());
        return newObj;
    }

    @Override
    public void copy(Object destObject, Object srcObject) {
        // Both arguments are cast without checks, so anything other than an ObjectValueItem throws
        // ClassCastException.
        ObjectValueItem destObj = (ObjectValueItem) destObject;
        ObjectValueItem srcObj = (ObjectValueItem) srcObject;
        destObj.setTime(srcObj.getTime());
        destObj.setValue(srcObj.getValue());
    }
}
