/*
 * Carries a banner's click action: a type string matched against the AllBannerConfig action
 * constants, and a value, which for URL actions is the address passed on when the banner is
 * clicked.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.SerializedName;

public class BannerAction {
    /**
     * item点击事件类型：GOTO_URL / GOTO_ACTIVITY / GOTO_INNER_URL / NO_ACTION
     */

    @SerializedName("actionType")
    private String actionType;

    /**
     * 事件值，url类型时为url地址
     */
    @SerializedName("actionValue")
    private String actionValue;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }
}
