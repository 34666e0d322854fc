package com.zennetra.picamera.camera.phonecall;

import com.google.gson.annotations.SerializedName;

public class PhoneCallInfo {
    @SerializedName("_ALIYUN_NOTIFICATION_ID_")
    private String aliyunNotificationId;

    @SerializedName("iotId")
    private String iotId;

    @SerializedName("openPath")
    private String openPath;

    public String getAliyunNotificationId() {
        return aliyunNotificationId;
    }

    public void setAliyunNotificationId(String aliyunNotificationId) {
        this.aliyunNotificationId = aliyunNotificationId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getOpenPath() {
        return openPath;
    }

    public void setOpenPath(String openPath) {
        this.openPath = openPath;
    }

    @Override
    public String toString() {
        return "PhoneCallInfo{" +
                "ALIYUNNOTIFICATIONID='" + aliyunNotificationId + '\'' +
                ", iotId='" + iotId + '\'' +
                ", openPath='" + openPath + '\'' +
                '}';
    }
}
