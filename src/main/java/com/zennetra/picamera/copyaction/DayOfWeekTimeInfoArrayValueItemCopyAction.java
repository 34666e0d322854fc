/*
 * Copies an ObjectValueItem whose value is a DayOfWeekTimeInfo array. newInstance builds a new
 * item and copy overwrites an existing one. Both carry over the time and store a new array of the
 * same length.
 */
package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;

public class DayOfWeekTimeInfoArrayValueItemCopyAction implements ICopyAction {
    @Override
    public Object newInstance(Object srcObject) {
        ObjectValueItem src = (ObjectValueItem) srcObject;
        ObjectValueItem to = new ObjectValueItem();
        to.setTime(src.getTime());
        if (null != src.getValue()) {
            // The array is new but its elements are the same DayOfWeekTimeInfo references, so a
            // later change to an element is seen through both items.
            DayOfWeekTimeInfo[] dst = new DayOfWeekTimeInfo[((DayOfWeekTimeInfo[]) src.getValue()).length];
            System.arraycopy(src.getValue(), 0, dst, 0, ((DayOfWeekTimeInfo[]) src.getValue()).length);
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
            DayOfWeekTimeInfo[] dst = new DayOfWeekTimeInfo[((DayOfWeekTimeInfo[]) src.getValue()).length];
            System.arraycopy(src.getValue(), 0, dst, 0, ((DayOfWeekTimeInfo[]) src.getValue()).length);
            to.setValue(dst);
        } else {
            to.setValue(null);
        }
    }
}
