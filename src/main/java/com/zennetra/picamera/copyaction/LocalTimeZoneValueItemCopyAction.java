/*
 * Copies an ObjectValueItem whose value is a LocalTimeZone, carrying over the time and building a
 * fresh LocalTimeZone from the source's id, name and offset. newInstance returns a new item, and
 * copy overwrites an existing one.
 */
package com.zennetra.picamera.copyaction;

import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.iotbean.action.ICopyAction;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;

public class LocalTimeZoneValueItemCopyAction implements ICopyAction {
    @Override
    public Object newInstance(Object srcObject) {
        ObjectValueItem src = (ObjectValueItem) srcObject;
        ObjectValueItem to = new ObjectValueItem();
        to.setTime(src.getTime());
        if (null != src.getValue()) {
            LocalTimeZone dst = new LocalTimeZone();
            LocalTimeZone from = (LocalTimeZone) src.getValue();
            dst.setId(from.getId());
            dst.setName(from.getName());
            dst.setOffset(from.getOffset());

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
            // The destination gets a new LocalTimeZone rather than having its old one edited, so
            // any other holder of the old object sees no change.
            LocalTimeZone dst = new LocalTimeZone();
            LocalTimeZone from = (LocalTimeZone) src.getValue();
            dst.setId(from.getId());
            dst.setName(from.getName());
            dst.setOffset(from.getOffset());

            to.setValue(dst);
        } else {
            to.setValue(null);
        }
    }
}
