/*
 * Holds a device's property values and the spec tables that describe them. Gson fills each field
 * marked with @SerializedName from the JSON key named in its annotation. Most properties also have
 * a matching specs field: either a SparseArray from int codes to String labels, or a
 * TSLDataTypeSpec for values that are not enums. No methods are declared, so fields are filled or
 * read only by reflection, for example by Gson.
 */
package com.zennetra.picamera.iotdevice;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

public class TSLDevicePropertyInfo {

	private SparseArray<String> streamVideoQualitySpecs;
	private SparseArray<String> subStreamVideoQualitySpecs;
	private SparseArray<String> encryptSwitchSpecs;
	private SparseArray<String> speakerSwitchSpecs;
	private SparseArray<String> alarmSwitchSpecs;
	private SparseArray<String> alarmFrequencyLevelSpecs;
	private SparseArray<String> alarmPromptSwitchSpecs;
	private SparseArray<String> imageFlipStateSpecs;
	private SparseArray<String> dayNightModeSpecs;
	private SparseArray<String> micSwitchSpecs;
	private SparseArray<String> statusLightSwitchSpecs;
	private SparseArray<String> storageStatusSpecs;
	private SparseArray<String> motionDetectSensitivitySpecs;
	private SparseArray<String> voiceDetectionSensitivitySpecs;
	private SparseArray<String> storageRecordModeSpecs;
	private SparseArray<String> preRecordSupportSpecs;
	private SparseArray<String> directUploadSupportSpecs;
	/**
	 * Not every property has a spec field: encryptTypeList has none, and these four use
	 * TSLDataTypeSpec instead of a code-to-label table.
	 */
	private TSLDataTypeSpec voiceIntercomTypeSpecs;
	private TSLDataTypeSpec storageTotalCapacitySpecs;
	private TSLDataTypeSpec storageRemainCapacitySpecs;
	private TSLDataTypeSpec ipcVersionSpec;

	/**
	 * A key missing from the JSON leaves its field at the default 0, which can look the same as a
	 * real code 0.
	 */
	@SerializedName("StreamVideoQuality")
	private int streamVideoQuality;

	@SerializedName("SubStreamVideoQuality")
	private int subStreamVideoQuality;

	@SerializedName("DayNightMode")
	private int dayNightMode;

	@SerializedName("EncryptSwitch")
	private int encryptSwitch;

	@SerializedName("MicSwitch")
	private int micSwitch;

	@SerializedName("SpeakerSwitch")
	private int speakerSwitch;

	@SerializedName("MotionDetectSensitivity")
	private int motionDetectSensitivity;

	@SerializedName("VoiceDetectionSensitivity")
	private int voiceDetectionSensitivity;

	@SerializedName("IpcVersion")
	private int ipcVersion;

	@SerializedName("AlarmSwitch")
	private int alarmSwitch;

	@SerializedName("AlarmFrequencyLevel")
	private int alarmFrequencyLevel;

	@SerializedName("AlarmPromptSwitch")
	private int alarmPromptSwitch;

	@SerializedName("ImageFlipState")
	private int imageFlipState;

	@SerializedName("EncryptTypeList")
	private int encryptTypeList;

	@SerializedName("StorageRecordMode")
	private int storageRecordMode;

	@SerializedName("PreRecordSupport")
	private int preRecordSupport;

	@SerializedName("DirectUploadSupport")
	private int directUploadSupport;

	@SerializedName("StatusLightSwitch")
	private int statusLightSwitch;

	@SerializedName("StorageStatus")
	private int storageStatus;

	/**
	 * Both capacities are doubles, so fractional JSON numbers are kept, unlike in the int fields.
	 */
	@SerializedName("StorageTotalCapacity")
	private double storageTotalCapacity;

	@SerializedName("StorageRemainCapacity")
	private double storageRemainCapacity;

	@SerializedName("VoiceIntercomType")
	private int voiceIntercomType;

}
