/*
 * Abstract callback base whose payload type, reported by getDataClass, is JcpResult.
 */
package com.zennetra.picamera.command;

import com.zennetra.picamera.iotdevice.ObjectPanelCallback;

public abstract class ResultCommand extends ObjectPanelCallback<JcpResult> {

    @Override
    public Class<?> getDataClass() {
        return JcpResult.class;
    }
}
