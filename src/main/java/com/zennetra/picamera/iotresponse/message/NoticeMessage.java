/*
 * Represents a notice message that Gson fills from JSON, with device details nested in
 * NoticeExtData.DeviceInfo2. Two messages are equal when their id fields match, and hashCode folds
 * the same id, so these can serve as hash set members or map keys. Sorting uses gmtCreate only,
 * oldest value first, which is separate from equality. Two messages with the same id but different
 * gmtCreate are equal yet do not compare as 0.
 */
package com.zennetra.picamera.iotresponse.message;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class NoticeMessage implements Comparable<NoticeMessage> {
    /**
     * Stored as an int, so the JSON supplies a number; a missing key reads as 0.
     */
    @SerializedName("isRead")
    private int isRead;
    @SerializedName("extData")
    private NoticeExtData extData;
    @SerializedName("gmtCreate")
    private long gmtCreate;
    @SerializedName("gmtModified")
    private long gmtModified;
    /**
     * Drives equals and hashCode. A missing id reads as 0, so all messages lacking an id are equal
     * to one another.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("messageType")
    private String messageType;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("body")
    private String body;
    /**
     * Read as an int, unlike AlarmPushMessage's long; a JSON number outside int range makes
     * parsing fail.
     */
    @SerializedName("appKey")
    private int appKey;

    public int getAppKey() {
        return appKey;
    }

    public int getIsRead() {
        return isRead;
    }

    public NoticeExtData getExtData() {
        return extData;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setAppKey(int appKey) {
        this.appKey = appKey;
    }

    public long getId() {
        return id;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getBody() {
        return body;
    }

    public void setExtData(NoticeExtData extData) {
        this.extData = extData;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Example: gmtCreate 50 against 80 gives a negative result, so this message sorts first.
     * Long.compare avoids the overflow a subtraction could cause.
     */
    @Override
    public int compareTo(NoticeMessage o) {
        return Long.compare(this.gmtCreate, o.gmtCreate);
    }

    /**
     * A NoticeMessage with the same id is equal regardless of its other fields. Otherwise
     * Object.equals decides, which is true only for the same instance, so null or another type
     * gives false.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof NoticeMessage && this.id == ((NoticeMessage) obj).id) return true;
        return super.equals(obj);
    }

    /**
     * Folds the high 32 bits into the low 32, as Long.hashCode does, so equal ids hash alike.
     * Example: id 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which cast to int is 3.
     */
    @Override
    public int hashCode() {
        return (int) (this.id ^ (this.id >>> 32));
    }

    /**
     * Static nested holder for the extData object; its single device field is null when the key is
     * missing.
     */
    public static class NoticeExtData {
        @SerializedName("device")
        private DeviceInfo2 device;

        public void setDevice(DeviceInfo2 device) {
            this.device = device;
        }

        public DeviceInfo2 getDevice() {
            return device;
        }

        /**
         * Device details under the device key; categoryId is a primitive int and reads as 0 when
         * missing.
         */
        public static class DeviceInfo2 {
            @SerializedName("iotId")
            private String iotId;
            @SerializedName("nickName")
            private String nickName;
            @SerializedName("icon")
            private String icon;
            @SerializedName("productKey")
            private String productKey;
            @SerializedName("productName")
            private String productName;
            @SerializedName("categoryId")
            private int categoryId;

            public String getIotId() {
                return iotId;
            }

            public String getNickName() {
                return nickName;
            }

            public String getIcon() {
                return icon;
            }

            public String getProductKey() {
                return productKey;
            }

            public String getProductName() {
                return productName;
            }

            public int getCategoryId() {
                return categoryId;
            }

            public void setIotId(String iotId) {
                this.iotId = iotId;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setProductKey(String productKey) {
                this.productKey = productKey;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public void setCategoryId(int categoryId) {
                this.categoryId = categoryId;
            }

        }
    }
}
