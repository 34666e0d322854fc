package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * A number the unattended service calls from.
 */
public class OfficialTelephoneInfo {
    @SerializedName("officialTelephone")
    private String officialTelephone;

    public String getOfficialTelephone() {
        return officialTelephone;
    }
}
