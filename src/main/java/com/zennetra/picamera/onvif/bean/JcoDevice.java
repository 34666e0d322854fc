/*
 * Adds the JCO search reply's network and product fields to the base device fields. Its Parcel
 * form is the base fields followed by id, subMask, gateway, model and firmwareVersion, so the
 * reading constructor and writeToParcel must keep that order on both sides. copy always takes the
 * base fields and takes the JCO fields only from another JcoDevice.
 */
package com.zennetra.picamera.onvif.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Device found by the JCO multicast search ("SEARCH * HDS/1.0").
 */
public class JcoDevice extends BaseDevice {

    private String id;
    private String subMask;
    private String gateway;
    private String model;
    private String firmwareVersion;

    public JcoDevice() {
    }

    protected JcoDevice(Parcel in) {
        // Must run first because writeToParcel writes the base fields before the JCO ones.
        super(in);
        id = in.readString();
        subMask = in.readString();
        gateway = in.readString();
        model = in.readString();
        firmwareVersion = in.readString();
    }

    /**
     * Lets Parcel rebuild a JcoDevice through the protected constructor.
     */
    public static final Parcelable.Creator<JcoDevice> CREATOR = new Parcelable.Creator<JcoDevice>() {
        @Override
        public JcoDevice createFromParcel(Parcel in) {
            return new JcoDevice(in);
        }

        @Override
        public JcoDevice[] newArray(int size) {
            return new JcoDevice[size];
        }
    };

    @Override
    public void copy(BaseDevice dst) {
        super.copy(dst);
        // A source that is not a JcoDevice still updates uuid, address and credentials through
        // super.copy, but leaves id, mask, gateway, model and firmware as they were.
        if (dst instanceof JcoDevice) {
            JcoDevice src = (JcoDevice) dst;
            id = src.id;
            subMask = src.subMask;
            gateway = src.gateway;
            model = src.model;
            firmwareVersion = src.firmwareVersion;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubMask() {
        return subMask;
    }

    public void setSubMask(String subMask) {
        this.subMask = subMask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, matching the order the reading constructor expects.
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(subMask);
        dest.writeString(gateway);
        dest.writeString(model);
        dest.writeString(firmwareVersion);
    }

    @Override
    public String toString() {
        // Includes the address from the base class but leaves out account and password.
        return "JcoDevice{id='" + id + "', address='" + getAddress() + "', subMask='" + subMask
                + "', gateway='" + gateway + "', model='" + model + "', firmwareVersion='" + firmwareVersion + "'}";
    }
}
