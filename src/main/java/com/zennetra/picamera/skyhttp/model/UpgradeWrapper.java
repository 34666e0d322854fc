/*
 * Unwraps the "upgradeinfo" object of an upgrade reply into a FirmwarePackage; getFirmwarePackage
 * and getDetail both return that same object, which is null when the key is absent.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

public class UpgradeWrapper {
    @SerializedName("upgradeinfo")
    private FirmwarePackage upgradeInfo;

    public FirmwarePackage getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(FirmwarePackage upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public FirmwarePackage getFirmwarePackage() {
        return getUpgradeInfo();
    }

    public FirmwarePackage getDetail() {
        return getUpgradeInfo();
    }
}
