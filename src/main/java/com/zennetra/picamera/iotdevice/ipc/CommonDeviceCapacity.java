/*
 * Answers capability queries for a camera by checking whether a property, service or event
 * identifier exists in an AliTSLModel. Features with no such lookup return a fixed false, and
 * subclasses can override any answer; the model field is protected so they can reach it.
 * getResolutionInfoList reads the enum specs of the StreamVideoQuality property and turns them
 * into a sorted NamedItem list. iotId is stored only for callers and is never derived from the
 * model.
 */
package com.zennetra.picamera.iotdevice.ipc;

import android.text.TextUtils;

import com.zennetra.picamera.annotation.TslCapacity;
import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.tsl.AliTSLModel;
import com.zennetra.picamera.tsl.DataType;
import com.zennetra.picamera.tsl.PropertyIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CommonDeviceCapacity implements DeviceCapacityInterface {

	/**
	 * Leaves model null, so a subclass using this constructor must assign model before
	 * getProductKey or any model-backed check runs, or a NullPointerException follows.
	 */
	protected CommonDeviceCapacity(){
	}
	
	public CommonDeviceCapacity(AliTSLModel model) {
		this.model = model;
	}

	public String getProductKey() {
		// Needs a non-null model; the product key is read from the model's profile on every call,
		// not cached.
		return model.getProfile().getProductKey();
	}

	public String getIotId() {
		return iotId;
	}

	public void setIotId(String iotId) {
		this.iotId = iotId;
	}

	@Override
	public boolean isSupportImageFlip() {
		return model.isPropertyExists("ImageFlipState");
	}

	@Override
	public boolean isSupportAlarmRecord() {
		// Fixed false without consulting the model; CommonDeviceCapacity_JCO overrides this and
		// several other fixed answers.
		return false;
	}

	@Override
	public boolean isSupportAlarmSwitch() {
		return model.isPropertyExists("AlarmSwitch");
	}

	@Override
	public boolean isSupportAreaDetect() {
		return false;
	}

	@Override
	public boolean isSupportCrossBorderDetect() {
		return false;
	}

	@Override
	public boolean isSupportCryDetect() {
		return false;
	}

	@Override
	public boolean isSupportDoubleLight() {
		return false;
	}

	@Override
	public boolean isSupportFaceStrengthen() {
		return false;
	}

	@Override
	public boolean isSupportInfrared() {
		return false;
	}

	@Override
	public boolean isSupportLensCover() {
		return false;
	}

	@Override
	public boolean isSupportMarkFace() {
		return false;
	}

	@Override
	public boolean isSupportMotionDetect() {
		return false;
	}

	@Override
	public boolean isSupportPTZCalibrate() {
		return false;
	}

	@Override
	public boolean isSupportPanorama() {
		return false;
	}

	@Override
	public boolean isSupportPeopleDetect() {
		return false;
	}

	@Override
	public boolean isSupportTFCard() {
		return false;
	}

	@Override
	public boolean isSupportVideoCoverDetect() {
		return false;
	}

	@Override
	public boolean isSupportVideoLossDetect() {
		return false;
	}

	@Override
	public boolean isSupportVoiceIntercom() {
		return model.isServiceExists("StartVoiceIntercom");
	}

	@Override
	public boolean isSupportWhiteLight() {
		return false;
	}

	@Override
	public boolean isSupportWideDynamic() {
		return false;
	}

	@TslCapacity(capacityInterface="isSupportPTZControl")
	@Override
	public boolean isSupportPTZControl() {
		// Support is inferred from the presence of the PTZActionControl service, not from a
		// property.
		return model.isServiceExists("PTZActionControl");
	}

	@Deprecated
	public boolean isSupportMonitoringMode() {
		// Unlike the other checks, this one searches the model's events.
		return model.isEventExists("MonitoringMode");
	}

	@Deprecated
	public boolean isSupportCruise() {
		return model.isPropertyExists("CruiseMode");
	}

	@Deprecated
	public boolean isSupportFavoriteLocation() {
		return model.isServiceExists("QueryPTZLocation");
	}

	@Override
	public boolean isSupportMovingTrack() {
		return model.isPropertyExists("MovingObjectTracking");
	}

	@Override
	public boolean isSupportPowerControl() {
		return model.isServiceExists("PowerControl");
	}

	/*
	 * Builds the sorted list of resolutions from the enum specs of the
	 * "StreamVideoQuality" property.
	 */
	public List<NamedItem> getResolutionInfoList() {
		
		List<NamedItem> result = new ArrayList<NamedItem>();

		List<PropertyIdentifier> ids = model.getProperties();

		// A null property list, or one with no StreamVideoQuality entry, yields an empty list,
		// never null.
		if(ids != null) {

			PropertyIdentifier resolution = null;
			
			// There is no break, so if several properties share the identifier, the last one wins.
			for(PropertyIdentifier id : ids) {

				if(TextUtils.equals(id.getIdentifier(), "StreamVideoQuality")) {
					
					resolution = id;
				}
			}
			
			if(resolution != null) {

				// If the property has no enum spec and this returns null, the next line throws
				// NullPointerException.
				DataType.EnumSpecific info = resolution.getDataType().getEnumSpecific();
				
				if(info.getSpecMap() != null) {
					
					for(Map.Entry<String, String> entry: info.getSpecMap().entrySet()) {

						NamedItem resoluionInfo = new NamedItem();
						
						// Keys must be decimal integer strings: "2" becomes id 2, while a
						// non-numeric key throws NumberFormatException and no list is returned.
						resoluionInfo.setId(Integer.parseInt(entry.getKey()));
						
						resoluionInfo.setName(entry.getValue());
						
						result.add(resoluionInfo);
					}

					// Sorted by NamedItem's own ordering, so the result does not depend on
					// the spec map's iteration order.
					Collections.sort(result);
				}
			}
		}
	
		return result;
	}

	/**
	 * Changed only through setIotId and stays null until it is called.
	 */
	private String iotId = null;

	protected AliTSLModel model = null;
}
