package com.zennetra.cloud.jnilib;

// Stand-in for the native MQTT helper library (not served): one message to publish.
public class PublishData {
    String publishTopic;
    String publishContent;
    int qosLevel;
    int retain;
    private int dupFlag;

    public void setPublishTopic(String publishTopic) {
        this.publishTopic = publishTopic;
    }

    public void setPublishContent(String publishContent) {
        this.publishContent = publishContent;
    }

    public void setQosLevel(int qosLevel) {
        this.qosLevel = qosLevel;
    }

    public void setRetain(int retain) {
        this.retain = retain;
    }

    public void setDupFlag(int dupFlag) {
        this.dupFlag = dupFlag;
    }
}
