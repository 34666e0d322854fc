/*
 * Carries the fields a GetDeviceInformation reply returns, along with the success, code and
 * message status inherited from OnvifResponse, and can be passed as a Parcel. copy refreshes an
 * existing object from a newer reply and takes all of these. The Parcel form keeps only the five
 * strings and the success flag.
 */
package com.zennetra.picamera.onvif.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of GetDeviceInformation.
 */
public class DeviceInformation extends OnvifResponse implements Parcelable {

    private String manufacturer;
    private String model;
    private String firmwareVersion;
    private String serialNumber;
    private String hardwareId;

    public DeviceInformation() {
    }

    /**
     * The order must match writeToParcel: five strings, then one byte for success. Code and
     * message are not in the Parcel, so a rebuilt object doesn't get them from it.
     */
    protected DeviceInformation(Parcel in) {
        manufacturer = in.readString();
        model = in.readString();
        firmwareVersion = in.readString();
        serialNumber = in.readString();
        hardwareId = in.readString();
        setSuccess(in.readByte() != 0);
    }

    /**
     * Lets Parcel rebuild the object through the protected constructor.
     */
    public static final Creator<DeviceInformation> CREATOR = new Creator<DeviceInformation>() {
        @Override
        public DeviceInformation createFromParcel(Parcel in) {
            return new DeviceInformation(in);
        }

        @Override
        public DeviceInformation[] newArray(int size) {
            return new DeviceInformation[size];
        }
    };

    /**
     * Unlike the Parcel form, copy also takes code and message. A null source changes nothing.
     */
    public void copy(DeviceInformation src) {
        if (src == null) {
            return;
        }
        manufacturer = src.manufacturer;
        model = src.model;
        firmwareVersion = src.firmwareVersion;
        serialNumber = src.serialNumber;
        hardwareId = src.hardwareId;
        setSuccess(src.isSuccess());
        setCode(src.getCode());
        setMessage(src.getMessage());
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(manufacturer);
        dest.writeString(model);
        dest.writeString(firmwareVersion);
        dest.writeString(serialNumber);
        dest.writeString(hardwareId);
        // Success is written as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isSuccess() ? 1 : 0));
    }

    @Override
    public String toString() {
        // The status fields are left out of this text.
        return "DeviceInformation{manufacturer='" + manufacturer + "', model='" + model + "', firmwareVersion='"
                + firmwareVersion + "', serialNumber='" + serialNumber + "', hardwareId='" + hardwareId + "'}";
    }
}
