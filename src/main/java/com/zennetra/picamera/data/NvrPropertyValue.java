/*
 * Extends BasePropertyValue with an OtaStatus value, an OtaStatusCode value, a model list and an
 * array of per-channel statuses. The fields carry @SerializedName keys matching the names that
 * markParsed registers. Each registration pairs a key with its wrapper class and the value type
 * inside it, and markParsed then hands over to the base class.
 */
package com.zennetra.picamera.data;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.bean.NvrChannelStatus;
import com.zennetra.picamera.copy.DeviceCloneCopier;
import com.zennetra.picamera.copy.StringValueCopier;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.BasePropertyValue;

public class NvrPropertyValue extends BasePropertyValue {
    private static final String TYPE_NAME = "NVRDevicePropertyValue";

    @Override
    protected void markParsed() {
        // Locks on the inherited fieldInfoList so that the initialized check and the four
        // registrations run as one step; once initialized is true, a later call returns without
        // adding duplicates.
        synchronized (fieldInfoList) {
            if (initialized) {
                return;
            }
            addFieldInfo("OtaStatus", IntValue.class, int.class);
            addFieldInfo("OtaStatusCode", IntValue.class, int.class);
            addFieldInfo("ModelList", GenericValue.class, String.class);
            // The array class passed here is the only runtime record of the GenericValue element
            // type, because erasure drops NvrChannelStatus[] from the field's declared type.
            addFieldInfo("ChannelList", GenericValue.class, NvrChannelStatus[].class);
            super.markParsed();
        }
    }

    @SerializedName("OtaStatus")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue otaStatus;

    @SerializedName("OtaStatusCode")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue otaStatusCode;

    @SerializedName("ModelList")
    @AutoCopyAction(StringValueCopier.class)
    private GenericValue<String> modelList;

    @SerializedName("ChannelList")
    private GenericValue<NvrChannelStatus[]> channelList;

    public void setOtaStatus(IntValue otaStatus) {
        this.otaStatus = otaStatus;
    }

    public void setChannelList(GenericValue<NvrChannelStatus[]> channelList) {
        this.channelList = channelList;
    }

    public void setOtaStatusCode(IntValue otaStatusCode) {
        this.otaStatusCode = otaStatusCode;
    }

    public void setModelList(GenericValue<String> modelList) {
        this.modelList = modelList;
    }

    public GenericValue<NvrChannelStatus[]> getChannelList() {
        return channelList;
    }

    public GenericValue<String> getModelList() {
        return modelList;
    }

    public IntValue getOtaStatus() {
        return otaStatus;
    }

    public IntValue getOtaStatusCode() {
        return otaStatusCode;
    }
}
