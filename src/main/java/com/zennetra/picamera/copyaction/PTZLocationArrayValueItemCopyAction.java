/*
 * Copies an ObjectValueItem holding a PtzLocation array, carrying over its time. The destination
 * gets its own array of the same length. newInstance returns a fresh wrapper, while copy
 * overwrites an existing one. Both cast their arguments without checks, so anything other than an
 * ObjectValueItem throws ClassCastException.
 */
package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.data.PtzLocation;
import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;

public class PTZLocationArrayValueItemCopyAction implements ICopyAction {
    /**
     * Both methods build a new array, but the PtzLocation elements inside it are the same objects
     * as in the source.
     */
    @Override
    public Object newInstance(Object srcObject) {
        ObjectValueItem<PtzLocation[]> objItem = (ObjectValueItem<PtzLocation[]>) srcObject;
        ObjectValueItem<PtzLocation[]> newObj = new ObjectValueItem();
        newObj.setTime(objItem.getTime());
        // With a null source value, setValue is never called, so the new wrapper keeps the value
        // that ObjectValueItem's no-argument constructor gives it.
        if (objItem.getValue() != null) {
            PtzLocation[] oldLocation = objItem.getValue();
            PtzLocation[] newLocation = new PtzLocation[oldLocation.length];
            System.arraycopy(objItem.getValue(), 0, newLocation, 0, objItem.getValue().length);
            newObj.setValue(newLocation);
        }
        return newObj;
    }

    @Override
    public void copy(Object destObject, Object srcObject) {
        ObjectValueItem<PtzLocation[]> srcObjItem = (ObjectValueItem<PtzLocation[]>) srcObject;
        ObjectValueItem<PtzLocation[]> destObjItem = (ObjectValueItem<PtzLocation[]>) destObject;
        destObjItem.setTime(srcObjItem.getTime());
        if (srcObjItem.getValue() != null) {
            PtzLocation[] newLocation = new PtzLocation[srcObjItem.getValue().length];
            System.arraycopy(srcObjItem.getValue(), 0, newLocation, 0, srcObjItem.getValue().length);
            destObjItem.setValue(newLocation);
        } else {
            destObjItem.setValue(null);
        }
    }
}
