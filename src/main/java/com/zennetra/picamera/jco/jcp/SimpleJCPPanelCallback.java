package com.zennetra.picamera.jco.jcp;

import com.zennetra.picamera.iotdevice.ObjectPanelCallback;

/**
 * getDataClass always reports JCPResult, matching the generic argument.
 */
public abstract class SimpleJCPPanelCallback extends ObjectPanelCallback<JCPResult> {
	@Override
	public Class<?> getDataClass() {
		return JCPResult.class;
	}
}
