/*
 * Holds a name and token pair for one media profile, which can be passed between Android
 * components in a Parcel. The constructor that reads a Parcel and writeToParcel must keep the same
 * field order.
 */
package com.zennetra.picamera.onvif.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media profile of GetProfiles: its name and token.
 */
public class Profile implements Parcelable {

    private String name;
    private String token;

    public Profile(String name, String token) {
        this.name = name;
        this.token = token;
    }

    /**
     * Reads name and then token, the order writeToParcel writes them; changing one order without
     * the other swaps the two fields.
     */
    protected Profile(Parcel in) {
        name = in.readString();
        token = in.readString();
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns zero because the parcel holds only two strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(token);
    }

    @Override
    public String toString() {
        return "Profile{name='" + name + "', token='" + token + "'}";
    }
}
