/*
 * Answers capability queries from a JCPCapacityHelper keyed by short capacity names instead of
 * from the TSL model. Detection features get hard-coded true or false answers. Checks that are not
 * overridden, such as isSupportImageFlip, still go to the inherited model lookups. apply, from
 * CapacityPatchCallback, passes a capacity name on to the helper's request method.
 */
package com.zennetra.picamera.iotdevice.ipc;

import com.zennetra.picamera.callback.CapacityPatchCallback;
import com.zennetra.picamera.jco.jcp.JCPCapacityHelper;
import com.zennetra.picamera.jco.jcp.JCPConstants;
import com.zennetra.picamera.jco.jcp.JCPUtils;
import com.zennetra.picamera.tsl.AliTSLModel;

public class CommonDeviceCapacity_JCO extends CommonDeviceCapacity implements CapacityPatchCallback {

	private JCPCapacityHelper jcpCapacityHelper;
	private static final String TAG = CommonDeviceCapacity_JCO.class.getSimpleName(); 
	
	public CommonDeviceCapacity_JCO(AliTSLModel model) {
		
		// super stores the model, so inherited TSL checks such as isSupportAlarmSwitch keep
		// working.
		super(model);
		
		// Each instance gets its own helper, so capacity values are not shared between devices.
		jcpCapacityHelper = new JCPCapacityHelper();
	}

	public String getVersion() {
		
		return jcpCapacityHelper.get("version");
	}

	public String getProduct() {
	
		return jcpCapacityHelper.get(JCPConstants.CAPACITY_NAME_PRODUCT);
	}

	@Override
	public boolean isSupportPTZControl() {
		
		// JCPUtils.isSupportCapacity turns the helper's "ptz" value into a boolean, replacing the
		// parent's PTZActionControl service check.
		return JCPUtils.isSupportCapacity(jcpCapacityHelper.get("ptz"));
	}

	@Override
	public boolean isSupportTFCard() {
		
		return JCPUtils.isSupportCapacity(jcpCapacityHelper.get("sd"));
	}

	@Override
	public boolean isSupportAlarmRecord() {
		
		return JCPUtils.isSupportCapacity(jcpCapacityHelper.get("sd_interrupt"));
	}

	@Override
	public boolean apply(String capacityName) {
		
		return jcpCapacityHelper.request(capacityName);
	}

	@Override
	public boolean isSupportPeopleDetect() {
		
		return JCPUtils.isSupportCapacity(jcpCapacityHelper.get("hd"));
	}

	@Override
	public boolean isSupportInfrared() {
		
		return JCPUtils.isSupportCapacity(jcpCapacityHelper.get("ir"));
	}

	@Override
	public boolean isSupportWhiteLight() {
		
		return JCPUtils.isSupportCapacity(jcpCapacityHelper.get("white"));
	}

	@Override
	public boolean isSupportDoubleLight() {
		
		// True only when both "ir" and "white" report support; because it calls the overridable
		// methods, changing either one changes this answer too.
		return (isSupportInfrared() && isSupportWhiteLight());
	}

	@Override
	public boolean isSupportAreaDetect() {
		
		// Fixed true whatever the helper holds.
		return true;
	}

	@Override
	public boolean isSupportCrossBorderDetect() {
		
		return true;
	}

	@Override
	public boolean isSupportMarkFace() {
		
		return true;
	}

	@Override
	public boolean isSupportMotionDetect() {
		
		return true;
	}

	@Override
	public boolean isSupportMovingTrack() {
		
		// Forced false, replacing the parent's MovingObjectTracking property check.
		return false;
	}

	@Override
	public boolean isSupportPTZCalibrate() {
		
		return false;
	}

	@Override
	public boolean isSupportVideoCoverDetect() {
		
		return true;
	}

	@Override
	public boolean isSupportVideoLossDetect() {
		
		return true;
	}

	@Override
	public boolean isSupportVoiceIntercom() {
		
		// Always true, replacing the parent's StartVoiceIntercom service lookup.
		return true;
	}

	@Override
	public boolean isSupportWideDynamic() {
		
		return true;
	}
}
