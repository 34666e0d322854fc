package com.zennetra.cloud.jnilib;

// Stand-in for the native MQTT helper library (not served): one topic to (un)subscribe.
public class TopicInfo {
    private String subTopic;
    private int qosLevel;

    public void setSubTopic(String subTopic) {
        this.subTopic = subTopic;
    }

    public void setQosLevel(int qosLevel) {
        this.qosLevel = qosLevel;
    }
}
