package com.aliyun.iotx.linkvisual.media.liveintercom.listener;

// Stand-in for the LinkVisual media SDK (not served): events of a talk session.

import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;

public interface ILVLiveIntercomListener {
    void onTalkReady();

    void onRecorderStart();

    void onRecorderEnd();

    void onRecorderVolume(int volume);

    void onError(LVLiveIntercomError error);
}
