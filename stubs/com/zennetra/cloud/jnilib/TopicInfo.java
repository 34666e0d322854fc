package com.zennetra.cloud.jnilib;

// Stand-in for the native MQTT helper library (not served): one topic to (un)subscribe.
public class TopicInfo {
    String subTopic;
    int qosLevel;

    public void setSubTopic(String subTopic) {
        this.subTopic = subTopic;
    }

    public void setQosLevel(int qosLevel) {
        this.qosLevel = qosLevel;
    }
}
