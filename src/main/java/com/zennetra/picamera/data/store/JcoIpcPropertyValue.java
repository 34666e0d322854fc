/*
 * Calls the superclass markParsed only while initialized is still false, holding the fieldInfoList
 * lock throughout.
 */
package com.zennetra.picamera.data.store;

public class JcoIpcPropertyValue extends BaseIpcPropertyValue {

    private static final String TAG10 = "JCOIPCPropertyValue";

    @Override
    protected void markParsed() {
        synchronized (fieldInfoList) {
            if (initialized) {
                return;
            }
            super.markParsed();
        }
    }
}
