package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.iotbean.PTZLocation;
import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;

public class PTZLocationArrayValueItemCopyAction implements ICopyAction {
    /**
     * Both methods build a new array, but the PTZLocation elements inside it are the same objects
     * as in the source.
     */
    @Override
    public Object newInstance(Object srcObject) {
        ObjectValueItem<PTZLocation[]> objItem = (ObjectValueItem<PTZLocation[]>) srcObject;
        ObjectValueItem<PTZLocation[]> newObj = new ObjectValueItem();
        newObj.setTime(objItem.getTime());
        // When the source array is null, the new item's value is left unset.
        if (objItem.getValue() != null) {
            PTZLocation[] oldLocation = objItem.getValue();
            PTZLocation[] newLocation = new PTZLocation[oldLocation.length];
            System.arraycopy(objItem.getValue(), 0, newLocation, 0, objItem.getValue().length);
            newObj.setValue(newLocation);
        }
        return newObj;
    }

    @Override
    public void copy(Object destObject, Object srcObject) {
        ObjectValueItem<PTZLocation[]> srcObjItem = (ObjectValueItem<PTZLocation[]>) srcObject;
        ObjectValueItem<PTZLocation[]> destObjItem = (ObjectValueItem<PTZLocation[]>) destObject;
        destObjItem.setTime(srcObjItem.getTime());
        if (srcObjItem.getValue() != null) {
            PTZLocation[] newLocation = new PTZLocation[srcObjItem.getValue().length];
            System.arraycopy(srcObjItem.getValue(), 0, newLocation, 0, srcObjItem.getValue().length);
            destObjItem.setValue(newLocation);
        } else {
            destObjItem.setValue(null);
        }
    }
}
