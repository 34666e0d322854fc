/*
 * Represents one push message that Gson fills from JSON by matching each @SerializedName key to a
 * field; missing keys leave primitives at 0 and references null. Device details sit in the nested
 * ExtData. Its extParam arrives as a JSON string wrapping another object, and ExtParamDeserialize
 * parses that string into ExtParam. compareTo orders by gmtCreate alone, and the class has no
 * equals or hashCode override, so two messages are equal only when they are the same instance.
 */
package com.zennetra.picamera.iotresponse.message;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class PushMessage implements Comparable<PushMessage> {
    /**
     * Numeric rather than boolean, so a missing key reads as 0.
     */
    @SerializedName("isRead")
    private int isRead;
    @SerializedName("extData")
    private ExtData extData;
    /**
     * The only field compareTo reads; a missing value becomes 0 and sorts before any positive one.
     */
    @SerializedName("gmtCreate")
    private long gmtCreate;
    @SerializedName("gmtModified")
    private long gmtModified;
    @SerializedName("keyId")
    private String keyId;
    /**
     * Primitive long, 0 when missing. Equality ignores it, since this class keeps Object's equals.
     */
    @SerializedName("id")
    private long id;
    /**
     * Primitive int, so 0 stands for both an explicit 0 and a missing tag.
     */
    @SerializedName("tag")
    private int tag;
    @SerializedName("messageType")
    private String messageType;
    /**
     * Read from the top level, apart from ExtData.iotId; the two may differ, and nothing here
     * reconciles them.
     */
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("target")
    private String target;
    @SerializedName("targetValue")
    private String targetValue;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("body")
    private String body;
    /**
     * Top-level eventId, parsed separately from ExtParam.eventId inside the nested extParam
     * string.
     */
    @SerializedName("eventId")
    private String eventId;

    public int getIsRead() {
        return isRead;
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

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getIotId() {
        return iotId;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getMessageId() {
        return messageId;
    }

    public ExtData getExtData() {
        return extData;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getTag() {
        return tag;
    }

    public String getEventId() {
        return eventId;
    }

    public String getBody() {
        return body;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setExtData(ExtData extData) {
        this.extData = extData;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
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

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Long.compare gives the sign without subtraction, so nothing overflows. Example: 300 against
     * 120 is positive, so this message sorts after the other. Equal gmtCreate gives 0, which a
     * TreeSet treats as a duplicate and drops.
     */
    @Override
    public int compareTo(PushMessage o) {
        return Long.compare(this.gmtCreate, o.gmtCreate);
    }

    /**
     * Static nested type for the extData object, so Gson can create it without a PushMessage
     * instance; the field holding it is null when the key is missing.
     */
    public static class ExtData {
        @SerializedName("iotId")
        private String iotId;
        @SerializedName("productKey")
        private String productKey;
        /**
         * ExtParamDeserialize takes this value as a string and parses its text again. Example: the
         * string value {"eventType":3,"eventId":"e1"} gives eventType 3, eventId e1 and alarmType
         * 0.
         */
        @JsonAdapter(ExtParamDeserialize.class)
        @SerializedName("extParam")
        private ExtParam extParam;
        @SerializedName("productName")
        private String productName;
        @SerializedName("icon")
        private String icon;
        @SerializedName("nickName")
        private String nickName;
        /**
         * Primitive int, 0 when missing.
         */
        @SerializedName("categoryId")
        private int categoryId;

        public String getIotId() {
            return iotId;
        }

        public ExtParam getExtParam() {
            return extParam;
        }

        public String getIcon() {
            return icon;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getProductKey() {
            return productKey;
        }

        public String getProductName() {
            return productName;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public void setExtParam(ExtParam extParam) {
            this.extParam = extParam;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        /**
         * Built by the second parse in ExtParamDeserialize, so its keys come from the inner JSON
         * text. It has the same three fields as AlarmExtParam but is a separate type, so a value
         * of one cannot be assigned to the other.
         */
        public static class ExtParam {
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

            public void setEventType(int eventType) {
                this.eventType = eventType;
            }

            public void setEventId(String eventId) {
                this.eventId = eventId;
            }
        }
    }
}
