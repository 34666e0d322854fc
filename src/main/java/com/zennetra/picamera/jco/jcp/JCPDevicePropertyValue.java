/*
 * Groups a camera's property values into twelve ObjectValueItem wrappers: SD card, four detection
 * settings, four matching linkage settings, infrared, and audio and video configuration. Each
 * wrapper has a getter and a plain setter. Every getter except getSdcardInfo creates an empty
 * wrapper on its first read and stores it. Callers can therefore fill the returned wrapper in
 * place, and later reads return that same object. getSdcardInfo returns the field as it stands, so
 * it gives null until setSdcardInfo is called with a value.
 */
package com.zennetra.picamera.jco.jcp;

import com.zennetra.picamera.iotbean.property.ObjectValueItem;
import com.zennetra.picamera.jco.bean.JCPAreaDetectInfo;
import com.zennetra.picamera.jco.bean.JCPAreaDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPAudioConfigInfo;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPInfraredInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPSdcardInfo;
import com.zennetra.picamera.jco.bean.JCPVideoConfigInfo;

/**
 * Has no constructor of its own, so all twelve fields start as null and are filled on first read
 * or through a setter.
 */
public class JCPDevicePropertyValue {

	/**
	 * The only wrapper that is not created on demand; see getSdcardInfo.
	 */
	private ObjectValueItem<JCPSdcardInfo> sdcardInfo;
	private ObjectValueItem<JCPMotionDetectInfo> motionDetectInfo;
	private ObjectValueItem<JCPAreaDetectInfo> areaDetectInfo;
	private ObjectValueItem<JCPCrossBorderDetectInfo> crossBorderDetectInfo;
	private ObjectValueItem<JCPPeopleDetectInfo> peopleDetectInfo;

	/**
	 * One linkage wrapper per detection kind above, each created on first read in the same way as
	 * the detection wrappers.
	 */
	private ObjectValueItem<JCPPeopleDetectLinkageInfo> peopleDetectLinkageInfo;
	private ObjectValueItem<JCPAreaDetectLinkageInfo> areaDetectLinkageInfo;
	private ObjectValueItem<JCPCrossBorderDetectLinkageInfo> crossBorderDetectLinkageInfo;
	private ObjectValueItem<JCPMotionDetectLinkageInfo> motionDetectLinkageInfo;

	private ObjectValueItem<JCPInfraredInfo> infraredInfo;

	private ObjectValueItem<JCPAudioConfigInfo> audioConfigInfo;
	private ObjectValueItem<JCPVideoConfigInfo> videoConfigInfo;

	/**
	 * Returns null until a wrapper has been set, so callers must check the result before using it.
	 */
	public ObjectValueItem<JCPSdcardInfo> getSdcardInfo() {
		return sdcardInfo;
	}

	public void setSdcardInfo(ObjectValueItem<JCPSdcardInfo> sdcardInfo) {
		this.sdcardInfo = sdcardInfo;
	}

	public ObjectValueItem<JCPMotionDetectInfo> getMotionDetectInfo() {
		// Lazy creation means this getter never returns null, even after
		// setMotionDetectInfo(null).
		if (motionDetectInfo == null) {
			motionDetectInfo = new ObjectValueItem<>();
		}
		return motionDetectInfo;
	}

	/**
	 * Replaces the stored wrapper. Passing null clears it, and the next getter call creates a
	 * fresh empty one, so changes made through the old wrapper can no longer be reached from this
	 * object.
	 */
	public void setMotionDetectInfo(ObjectValueItem<JCPMotionDetectInfo> motionDetectInfo) {
		this.motionDetectInfo = motionDetectInfo;
	}

	public ObjectValueItem<JCPAreaDetectInfo> getAreaDetectInfo() {
		if (areaDetectInfo == null) {
			areaDetectInfo = new ObjectValueItem<>();
		}
		return areaDetectInfo;
	}

	public void setAreaDetectInfo(ObjectValueItem<JCPAreaDetectInfo> areaDetectInfo) {
		this.areaDetectInfo = areaDetectInfo;
	}

	public ObjectValueItem<JCPCrossBorderDetectInfo> getCrossBorderDetectInfo() {
		if (crossBorderDetectInfo == null) {
			crossBorderDetectInfo = new ObjectValueItem<>();
		}
		return crossBorderDetectInfo;
	}

	public void setCrossBorderDetectInfo(ObjectValueItem<JCPCrossBorderDetectInfo> crossBorderDetectInfo) {
		this.crossBorderDetectInfo = crossBorderDetectInfo;
	}

	public ObjectValueItem<JCPPeopleDetectInfo> getPeopleDetectInfo() {
		if (peopleDetectInfo == null) {
			peopleDetectInfo = new ObjectValueItem<>();
		}
		return peopleDetectInfo;
	}

	public void setPeopleDetectInfo(ObjectValueItem<JCPPeopleDetectInfo> peopleDetectInfo) {
		this.peopleDetectInfo = peopleDetectInfo;
	}

	/**
	 * The result can be chained directly without a null check, because an empty wrapper is stored
	 * and returned when none exists yet.
	 */
	public ObjectValueItem<JCPPeopleDetectLinkageInfo> getPeopleDetectLinkageInfo() {
		if (peopleDetectLinkageInfo == null) {
			peopleDetectLinkageInfo = new ObjectValueItem<>();
		}
		return peopleDetectLinkageInfo;
	}

	public void setPeopleDetectLinkageInfo(ObjectValueItem<JCPPeopleDetectLinkageInfo> peopleDetectLinkageInfo) {
		this.peopleDetectLinkageInfo = peopleDetectLinkageInfo;
	}

	public ObjectValueItem<JCPAreaDetectLinkageInfo> getAreaDetectLinkageInfo() {
		if (areaDetectLinkageInfo == null) {
			areaDetectLinkageInfo = new ObjectValueItem<>();
		}
		return areaDetectLinkageInfo;
	}

	public void setAreaDetectLinkageInfo(ObjectValueItem<JCPAreaDetectLinkageInfo> areaDetectLinkageInfo) {
		this.areaDetectLinkageInfo = areaDetectLinkageInfo;
	}

	public ObjectValueItem<JCPCrossBorderDetectLinkageInfo> getCrossBorderDetectLinkageInfo() {
		if (crossBorderDetectLinkageInfo == null) {
			crossBorderDetectLinkageInfo = new ObjectValueItem<>();
		}
		return crossBorderDetectLinkageInfo;
	}

	public void setCrossBorderDetectLinkageInfo(
			ObjectValueItem<JCPCrossBorderDetectLinkageInfo> crossBorderDetectLinkageInfo) {
		this.crossBorderDetectLinkageInfo = crossBorderDetectLinkageInfo;
	}

	public ObjectValueItem<JCPMotionDetectLinkageInfo> getMotionDetectLinkageInfo() {
		if (motionDetectLinkageInfo == null) {
			motionDetectLinkageInfo = new ObjectValueItem<>();
		}
		return motionDetectLinkageInfo;
	}

	public void setMotionDetectLinkageInfo(ObjectValueItem<JCPMotionDetectLinkageInfo> motionDetectLinkageInfo) {
		this.motionDetectLinkageInfo = motionDetectLinkageInfo;
	}

	public ObjectValueItem<JCPInfraredInfo> getInfraredInfo() {
		if (infraredInfo == null) {
			infraredInfo = new ObjectValueItem<>();
		}
		return infraredInfo;
	}

	public void setInfraredInfo(ObjectValueItem<JCPInfraredInfo> infraredInfo) {
		this.infraredInfo = infraredInfo;
	}

	public ObjectValueItem<JCPAudioConfigInfo> getAudioConfigInfo() {
		if (audioConfigInfo == null) {
			audioConfigInfo = new ObjectValueItem<>();
		}
		return audioConfigInfo;
	}

	public void setAudioConfigInfo(ObjectValueItem<JCPAudioConfigInfo> audioConfigInfo) {
		this.audioConfigInfo = audioConfigInfo;
	}

	public ObjectValueItem<JCPVideoConfigInfo> getVideoConfigInfo() {
		if (videoConfigInfo == null) {
			videoConfigInfo = new ObjectValueItem<>();
		}
		return videoConfigInfo;
	}

	/**
	 * A reference that a caller obtained earlier from getVideoConfigInfo still points to the old
	 * wrapper after this call, because only the field is reassigned.
	 */
	public void setVideoConfigInfo(ObjectValueItem<JCPVideoConfigInfo> videoConfigInfo) {
		this.videoConfigInfo = videoConfigInfo;
	}
}
