package com.zennetra.cloud.jnilib;

// Stand-in for the native MQTT helper library (not served): a list of topics to (un)subscribe.

import java.util.List;

public class TopicInfoData {
    private int topicNum;
    List<TopicInfo> topicInfo;

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public void setTopicInfo(List<TopicInfo> topicInfo) {
        this.topicInfo = topicInfo;
    }
}
