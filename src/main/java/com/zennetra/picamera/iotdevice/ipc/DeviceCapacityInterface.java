package com.zennetra.picamera.iotdevice.ipc;

/**
 * <p>
 * 【描述】：设备能力的接口
 */

public interface DeviceCapacityInterface {

    /**
     * Each method answers whether one feature is available on a camera model. Implementations give
     * fixed per-model answers, and callers check them before offering the matching setting.
     */
    boolean isSupportAlarmSwitch();// 是否支持设置报警布防/撤防

    boolean isSupportAlarmRecord();// 是否支持设置发生报警时录制视频

    boolean isSupportAreaDetect();// 是否支持区域检测设置

    boolean isSupportCrossBorderDetect();// 是否支持设置越界检测

    boolean isSupportCryDetect();// 是否支持设置哭声检测

    boolean isSupportFaceStrengthen();// 是否支持人脸增强

    boolean isSupportImageFlip();// 是否支持图像翻转

    boolean isSupportInfrared();// 是否支持红外补光灯

    boolean isSupportLensCover();

    boolean isSupportMarkFace();// 是否支持人脸图标标注

    boolean isSupportMotionDetect();// 是否支持设置移动检测

    boolean isSupportPanorama();// 是否支持全景

    boolean isSupportPeopleDetect();// 是否支持人形侦测

    boolean isSupportPowerControl();// 是否支持电源控制

    boolean isSupportVideoCoverDetect();// 是否支持设置视频遮挡检测

    boolean isSupportVideoLossDetect();// 是否支持设置视频丢失检测

    boolean isSupportVoiceIntercom();// 是否支持双向语音对讲

    boolean isSupportWhiteLight();// 是否支持白光补光灯

    boolean isSupportWideDynamic();// 是否支持宽动态

    boolean isSupportMovingTrack(); // 是否支持移动追踪

    boolean isSupportPTZCalibrate();// 是否支持云台校准

    boolean isSupportDoubleLight();// 是否支持双光源

    boolean isSupportTFCard(); // 是否支持TF卡

    boolean isSupportPTZControl();// 是否支持云台控制
}
