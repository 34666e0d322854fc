package com.zennetra.picamera.copyaction;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.bean.ScreenPosition;
import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;

/**
 * Copies a pan-tilt location property. newInstance takes the ObjectValueItem wrapper, and copy
 * takes either ObjectValueItem wrappers or bare ScreenPosition objects.
 */
public class PTZCurrentLocationValueItemCopyAction implements ICopyAction {
    private final static String TAG = PTZCurrentLocationValueItemCopyAction.class.getSimpleName();

    /**
     * The copy always gets a new ScreenPosition, even when the source value is null. In that
     * case the new location keeps its default fields.
     */
    @Override
    public Object newInstance(Object srcObject) {
        ObjectValueItem objItem = (ObjectValueItem) srcObject;
        ObjectValueItem newObj = new ObjectValueItem();
        newObj.setTime(objItem.getTime());
        ScreenPosition oldLocation = (ScreenPosition)objItem.getValue();
        ScreenPosition newLocation = new ScreenPosition();
        if(oldLocation != null){
            newLocation.setPosX(oldLocation.getPosX());
            newLocation.setPosY(oldLocation.getPosY());
            newLocation.setPercentX(oldLocation.getPercentX());
            newLocation.setPercentY(oldLocation.getPercentY());
        }
        newObj.setValue(newLocation);
        return newObj;
    }

    /**
     * For ObjectValueItem wrappers the time is copied too. The four coordinate fields move
     * from source to destination.
     */
    @Override
    public void copy(Object destObject, Object srcObject) {
        if(srcObject instanceof ObjectValueItem && destObject instanceof ObjectValueItem){
            ObjectValueItem srcItem = (ObjectValueItem) srcObject;
            ObjectValueItem destItem = (ObjectValueItem) destObject;
            destItem.setTime(srcItem.getTime());
            if(!(destItem.getValue() instanceof ScreenPosition)){
                destItem.setValue(new ScreenPosition());
            }
            srcObject = srcItem.getValue() != null ? srcItem.getValue() : new ScreenPosition();
            destObject = destItem.getValue();
        }
        // A null or wrongly typed argument makes this log and return without changing anything.
        if(!(srcObject instanceof ScreenPosition)
                || !(destObject instanceof ScreenPosition)){
            MLog.d(TAG, "copy: destObject or srcObject is null or not implement");
            return;
        }
        ScreenPosition oldLocation = (ScreenPosition) srcObject;
        ScreenPosition newLocation = (ScreenPosition) destObject;
        newLocation.setPosX(oldLocation.getPosX());
        newLocation.setPosY(oldLocation.getPosY());
        newLocation.setPercentX(oldLocation.getPercentX());
        newLocation.setPercentY(oldLocation.getPercentY());
    }
}
