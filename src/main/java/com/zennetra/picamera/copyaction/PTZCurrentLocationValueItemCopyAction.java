package com.zennetra.picamera.copyaction;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.bean.PTZCurrentLocation;
import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;

/**
 * Copies a pan-tilt location property. newInstance takes the ObjectValueItem wrapper, but copy
 * takes bare PTZCurrentLocation objects.
 */
public class PTZCurrentLocationValueItemCopyAction implements ICopyAction {
    private final static String TAG = PTZCurrentLocationValueItemCopyAction.class.getSimpleName();

    /**
     * The copy always gets a new PTZCurrentLocation, even when the source value is null. In that
     * case the new location keeps its default fields.
     */
    @Override
    public Object newInstance(Object srcObject) {
        ObjectValueItem objItem = (ObjectValueItem) srcObject;
        ObjectValueItem newObj = new ObjectValueItem();
        newObj.setTime(objItem.getTime());
        PTZCurrentLocation oldLocation = (PTZCurrentLocation)objItem.getValue();
        PTZCurrentLocation newLocation = new PTZCurrentLocation();
        if(oldLocation != null){
            newLocation.setX(oldLocation.getX());
            newLocation.setY(oldLocation.getY());
            newLocation.setXPercentage(oldLocation.getXPercentage());
            newLocation.setYPercentage(oldLocation.getYPercentage());
        }
        newObj.setValue(newLocation);
        return newObj;
    }

    /**
     * The time is not touched here. Only the four coordinate fields move from source to
     * destination.
     */
    @Override
    public void copy(Object destObject, Object srcObject) {
        // A null or wrongly typed argument makes this log and return without changing anything.
        if(!(srcObject instanceof PTZCurrentLocation)
                || !(destObject instanceof PTZCurrentLocation)){
            MLog.d(TAG, "copy: destObject or srcObject is null or not implement");
            return;
        }
        PTZCurrentLocation oldLocation = (PTZCurrentLocation) srcObject;
        PTZCurrentLocation newLocation = (PTZCurrentLocation) destObject;
        newLocation.setX(oldLocation.getX());
        newLocation.setY(oldLocation.getY());
        newLocation.setXPercentage(oldLocation.getXPercentage());
        newLocation.setYPercentage(oldLocation.getYPercentage());
    }
}
