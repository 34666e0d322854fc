/*
 * Holds the nine fields of one device message envelope; each setter stores its argument as given,
 * without checks, so a String field that is never set stays null.
 */
package cloud.valradex.util;

/**
 * The envelope a device message is published in; turned into JSON field by field.
 */
public class DeviceMessage {
    private String module;
    private String deviceKey;
    private String topic;
    private String subject;
    private String productKey;
    private String messageId;
    /**
     * A primitive long, so a timestamp that is never set stays 0 rather than null.
     */
    private long timestamp;
    private String provider;
    private String payload;

    public void setModule(String module) {
        this.module = module;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
