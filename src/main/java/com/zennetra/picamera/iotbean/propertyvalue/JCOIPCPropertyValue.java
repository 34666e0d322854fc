/*
 * Subclass that runs the base field-info setup at most once, checking the shared flag while
 * holding the list's lock.
 */
package com.zennetra.picamera.iotbean.propertyvalue;

public class JCOIPCPropertyValue extends BaseIPCPropertyValue {
    private static final String TAG = "JCOIPCPropertyValue";
    @Override
    protected void ensureFieldInfoList() {
        synchronized (mFieldInfoList) {
            if (this.isInitFieldInfoList == true) {
                return;
            }

            super.ensureFieldInfoList();
        }
    }
}
