/*
 * Represents one alarm message that Gson builds from JSON by matching each @SerializedName key to
 * a field, leaving primitives at 0 and references null when a key is missing. Device details sit
 * in the nested AlarmExtData. Its extParam arrives as a JSON string holding another JSON object,
 * and NewExtParamDeserialize unpacks that string before Gson stores the result. compareTo orders
 * messages by gmtCreate alone, so sorting a list puts the smallest gmtCreate first, and toString
 * prints every field.
 */
package com.zennetra.picamera.iotresponse.message;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class AlarmPushMessage implements Comparable<AlarmPushMessage> {
    /**
     * Primitive long, so a message whose JSON lacks id reads as 0. No equals or hashCode override
     * uses it, so two instances with the same id are still distinct objects to collections.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("keyId")
    private String keyId;
    /**
     * The only field compareTo reads. It is a primitive long, so a missing gmtCreate becomes 0 and
     * sorts ahead of any positive value.
     */
    @SerializedName("gmtCreate")
    private long gmtCreate;
    @SerializedName("gmtModified")
    private long gmtModified;
    /**
     * Read as a long here, while NoticeMessage reads the same key into an int.
     */
    @SerializedName("appKey")
    private long appKey;
    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;
    @SerializedName("target")
    private String target;
    @SerializedName("targetValue")
    private String targetValue;
    @SerializedName("messageType")
    private String messageType;
    /**
     * Primitive int: a missing tag reads as 0, so an explicit 0 cannot be told apart from a
     * missing key.
     */
    @SerializedName("tag")
    private int tag;
    @SerializedName("iotId")
    private String iotId;
    /**
     * Null when the JSON has no extData key, so any call that reaches extParam through getExtData
     * must check for null first.
     */
    @SerializedName("extData")
    private AlarmExtData extData;
    /**
     * Parsed independently of AlarmExtParam.eventId; nothing in this class keeps the two values in
     * step.
     */
    @SerializedName("eventId")
    private String eventId;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("gatewayId")
    private String gatewayId;
    @SerializedName("body")
    private String body;
    /**
     * Numeric rather than boolean, so the JSON must supply a number; a missing key reads as 0.
     */
    @SerializedName("isRead")
    private int isRead;

    public long getAppKey() {
        return appKey;
    }

    public int getIsRead() {
        return isRead;
    }

    public AlarmExtData getExtData() {
        return extData;
    }

    public String getIotId() {
        return iotId;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setExtData(AlarmExtData extData) {
        this.extData = extData;
    }

    public void setAppKey(long appKey) {
        this.appKey = appKey;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public long getId() {
        return id;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getKeyId() {
        return keyId;
    }

    public int getTag() {
        return tag;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getEventId() {
        return eventId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Long.compare returns the sign without subtracting, so large differences cannot overflow an
     * int. Example: gmtCreate 100 against 250 gives a negative result, so the 100 message sorts
     * first. Equal values give 0 even when ids differ, so a TreeSet of these keeps only one
     * message per gmtCreate value.
     */
    @Override
    public int compareTo(AlarmPushMessage o) {
        return Long.compare(this.gmtCreate, o.gmtCreate);
    }

    /**
     * String fields appear in single quotes, and a null prints as null. extData prints through
     * Object's default toString because AlarmExtData does not override it, so its contents do not
     * appear.
     */
    @Override
    public String toString() {
        return "AlarmPushMessage{" +
                "id=" + id +
                ", keyId='" + keyId + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                ", appKey=" + appKey +
                ", type='" + type + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", target='" + target + '\'' +
                ", targetValue='" + targetValue + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", messageType='" + messageType + '\'' +
                ", isRead=" + isRead +
                ", tag=" + tag +
                ", iotId='" + iotId + '\'' +
                ", gatewayId='" + gatewayId + '\'' +
                ", eventId='" + eventId + '\'' +
                ", extData=" + extData +
                '}';
    }


    /**
     * Static nested type, so Gson can create it without an enclosing AlarmPushMessage; it holds
     * the device details found under the extData key.
     */
    public static class AlarmExtData {
        /**
         * The adapter replaces normal object mapping for this one field: the JSON value must be a
         * string that contains the object. Example: the string value {"alarmType":2,"eventType":5}
         * yields alarmType 2, eventType 5 and a null eventId.
         */
        @JsonAdapter(NewExtParamDeserialize.class)
        @SerializedName("extParam")
        private AlarmExtParam extParam;
        @SerializedName("icon")
        private String icon;
        @SerializedName("nickName")
        private String nickName;
        /**
         * Primitive int, 0 when the key is missing.
         */
        @SerializedName("categoryId")
        private int categoryId;
        /**
         * Separate from the outer message's iotId; each is read from its own level of the JSON.
         */
        @SerializedName("iotId")
        private String iotId;
        @SerializedName("productKey")
        private String productKey;
        @SerializedName("productName")
        private String productName;

        public int getCategoryId() {
            return categoryId;
        }

        public AlarmExtParam getExtParam() {
            return extParam;
        }

        public String getIcon() {
            return icon;
        }

        public String getNickName() {
            return nickName;
        }

        public String getIotId() {
            return iotId;
        }

        public String getProductKey() {
            return productKey;
        }

        public String getProductName() {
            return productName;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setExtParam(AlarmExtParam extParam) {
            this.extParam = extParam;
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

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        /**
         * Filled by the second parse inside NewExtParamDeserialize, so its keys are matched
         * against the inner JSON text rather than the outer message. Missing int keys read as 0.
         */
        public static class AlarmExtParam {
            @SerializedName("alarmType")
            private int alarmType;
            @SerializedName("eventType")
            private int eventType;
            @SerializedName("eventId")
            private String eventId;

            public int getAlarmType() {
                return alarmType;
            }

            public int getEventType() {
                return eventType;
            }

            public String getEventId() {
                return eventId;
            }

            public void setAlarmType(int alarmType) {
                this.alarmType = alarmType;
            }

            public void setEventId(String eventId) {
                this.eventId = eventId;
            }

            public void setEventType(int eventType) {
                this.eventType = eventType;
            }
        }
    }
}
