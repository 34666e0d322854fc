/*
 * Holds the connection fields shared by every discovered camera and defines when two answers are
 * the same device. Subclasses read and write their own fields after these six in the Parcel, so
 * their super calls must come first in both directions. copy merges a later answer into a listed
 * object. equals and hashCode, keyed by uuid or by address when uuid is empty, let lists and hash
 * sets find that object again.
 */
package com.zennetra.picamera.onvif.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A camera found on the LAN, by ONVIF probe or JCO search. Parcel order: uuid, address, account,
 * password, needAuth, infoReady.
 */
public abstract class BaseDevice implements Parcelable {

    private String uuid;
    private String address;
    private String account;
    private String password;
    private boolean needAuth;
    private boolean infoReady;

    protected BaseDevice() {
    }

    /**
     * The read order must mirror writeToParcel exactly. Each boolean travels as one byte, where
     * any nonzero value means true.
     */
    protected BaseDevice(Parcel in) {
        uuid = in.readString();
        address = in.readString();
        account = in.readString();
        password = in.readString();
        needAuth = in.readByte() != 0;
        infoReady = in.readByte() != 0;
    }

    /**
     * Takes the base fields of dst into this device.
     */
    public void copy(BaseDevice dst) {
        // A null source leaves every field as it is. Otherwise all six fields are overwritten,
        // including account and password, so copying an answer that carries no credentials clears
        // the stored ones.
        if (dst == null) {
            return;
        }
        uuid = dst.uuid;
        address = dst.address;
        account = dst.account;
        password = dst.password;
        needAuth = dst.needAuth;
        infoReady = dst.infoReady;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public boolean isInfoReady() {
        return infoReady;
    }

    public void setInfoReady(boolean infoReady) {
        this.infoReady = infoReady;
    }

    private String identity() {
        // A null or empty uuid falls back to the address, so a device with no uuid is identified
        // by its address alone.
        return !TextUtils.isEmpty(uuid) ? uuid : address;
    }

    // The same device answers each repeated probe: it is one device by its uuid (or address when
    // it has none).
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison keeps an OnvifDevice and a JcoDevice apart even when their
        // identities match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return TextUtils.equals(identity(), ((BaseDevice) o).identity());
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same identity gives the same hash, and a device with neither
        // uuid nor address hashes to 0.
        String id = identity();
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(address);
        dest.writeString(account);
        dest.writeString(password);
        dest.writeByte((byte) (needAuth ? 1 : 0));
        dest.writeByte((byte) (infoReady ? 1 : 0));
    }
}
