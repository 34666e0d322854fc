/*
 * Holds the camera properties that the screens read. Each int or double property carries a Gson
 * SerializedName, so a JSON object such as {"StatusLightSwitch":1,"StreamVideoQuality":2} fills
 * statusLightSwitch and streamVideoQuality, and properties whose key is absent keep 0. Each
 * property is paired with either a SparseArray<String> keyed by int or a PanelOptionInfo, and
 * neither kind carries a SerializedName.
 */
package com.zennetra.picamera.iotdevice;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

/**
 * 目前 界面上可以访问属性字段
 */
public class CameraProperties {
    /**
     * 设备支持的加密算法类型
     * 0：不加密
     * 1：AES64加密
     */
    @SerializedName(value = "EncryptTypeList")
    private int encryptTypeList;
    /**
     * 前端指示灯开关
     * 0：前端指示灯开启
     * 1：前端指示灯关闭
     */
    @SerializedName(value = "StatusLightSwitch")
    private int statusLightSwitch;
    /**
     * Keyed by int, so the text for a given switch value comes from get(value), which gives null
     * when there is no entry for that value.
     */
    private SparseArray<String> statusLightSwitchLabels;
    /**
     * 设备本地云端存储的录像计划
     * 0：全天录像
     * 1：报警录像
     */
    @SerializedName(value = "StorageRecordMode")
    private int storageRecordMode;
    private SparseArray<String> storageRecordModeLabels;

    /**
     * 上云开关 --是否上传云端
     * 0：内部存储不可用
     * 1：内部存储可用但没有可用空间
     * 2：SDcard存储不可用
     * 3：SDcard存储可用但没有可用空间
     * 4：存储可用且空间充足
     * 5: 存储内存不足
     * 6: 存储信息获取失败
     * 当开关为1、3或5 时，用户端会提示存储不可用并跳转存储管理界面
     */
    @SerializedName(value = "StorageStatus")
    private int storageStatus;
    /**
     * Keyed by the storageStatus code, 0 to 6 as listed above; a code with no entry gives null
     * from get.
     */
    private SparseArray<String> storageStatusLabels;
    /**
     * 设备支持的昼夜模式
     * 0：支持自动模式
     * 1：支持彩色模式
     * 2：支持黑白模式
     * 例如：
     * 3：1+2=3表示自动和彩色模式均支持，但不支持黑白模式
     */
    @SerializedName(value = "DayNightMode")
    private int dayNightMode;
    private SparseArray<String> dayNightModeLabels;
    /**
     * 当前加密模式
     * 0：不加密
     * 1：AES64加密
     */
    @SerializedName(value = "EncryptSwitch")
    private int encryptSwitch;
    private SparseArray<String> encryptSwitchLabels;
    /**
     * 移动侦测事件的告警提示音
     * 1：打开
     * 0：关闭
     */
    @SerializedName(value = "AlarmPromptSwitch")
    private int alarmPromptSwitch;
    private SparseArray<String> alarmPromptSwitchLabels;
    /**
     * 设备支持预录功能
     * 0：不支持
     * 1：支持
     * 预录功能是指前端设备在录像或告警前一段时间的录像，以ipcamera的下边为例，那么在某个时间t1产生某个告警的时候，那么前端ipcamera将会录制前5s-10s的录像，拼接到t1时刻的录像中
     */
    @SerializedName(value = "PreRecordSupport")
    private int preRecordSupport;
    private SparseArray<String> preRecordSupportLabels;
    /**
     * 视频是否支持直接上传到阿里云存储
     * 1：支持
     * 0：不支持
     * 视频直接上传阿里云存储是指前端设备录制视频之后，上传到阿里云存储服务。
     */
    @SerializedName(value = "DirectUploadSupport")
    private int directUploadSupport;
    private SparseArray<String> directUploadSupportLabels;
    /**
     * 主码流视频质量
     * 1：流畅(主码流640*480红外关)
     * 2：清晰(主码流1920*1080红外开)
     * 3：标清(主码流1280*720红外开)
     * 4：高清(主码流1280*720红外开),与3达到同个效果
     * 5: 超清(主码流1920*1080红外开)
     */
    @SerializedName(value = "StreamVideoQuality")
    private int streamVideoQuality;
    private SparseArray<String> streamVideoQualityLabels;
    /**
     * 子码流视频质量
     * 1：流畅(子码流640*480)
     * 2：清晰(子码流640*480)
     * 3：标清(子码流640*480)
     * 4：高清(子码流640*480)
     * 5: 超清(子码流640*480)
     */
    @SerializedName(value = "SubStreamVideoQuality")
    private int subStreamVideoQuality;
    private SparseArray<String> subStreamVideoQualityLabels;
    /**
     * 默认事件开关
     * 1：开
     * 0：关
     */
    @SerializedName(value = "AlarmSwitch")
    private int alarmSwitch;
    private SparseArray<String> alarmSwitchLabels;
    /**
     * 移动侦侧灵敏度
     * 1：低（灵敏度低）
     * 2：中（灵敏度中）
     * 3：高（灵敏度高）
     */
    @SerializedName(value = "MotionDetectSensitivity")
    private int motionDetectSensitivity;
    private SparseArray<String> motionDetectSensitivityLabels;
    /**
     * 人体提示周期
     * 1-5min桼值，目前人体提示周期最小是1min
     */
    @SerializedName(value = "AlarmFrequencyLevel")
    private int alarmFrequencyLevel;
    private SparseArray<String> alarmFrequencyLevelLabels;
    /*
     * 图像上下翻转状态
     * 0：图像上下翻转关闭
     * 1：图像上下翻转开启
     */
    @SerializedName(value = "ImageFlipState")
    private int imageFlipState;
    private SparseArray<String> imageFlipStateLabels;
    /**
     * 设备端麦克风推流开关
     * 0：关闭
     * 1：打开
     * 支持动态开启和关闭,指定设备端麦就推流的开关状态，用户侧关闭麦克风推流之后，那么设备端麦克风停止推流；用户侧打开麦克风推流的时候，那么设备端麦克风开始推流。
     */
    @SerializedName(value = "MicSwitch")
    private int micSwitch;
    private SparseArray<String> micSwitchLabels;
    /**
     * 设备端speaker输出的开关
     * 0：关闭
     * 1：打开
     * 支持动态开启和关闭,如果用户侧打开了设备端麦克风推流，则speaker将会去播放设备端麦克风采集到的PCM数据流，如果用户侧没有打开设备端推流，则设备端speaker没有任何推流数据，将会什么都不播放或者播放一个静音包。
     */
    @SerializedName(value = "SpeakerSwitch")
    private int speakerSwitch;
    private SparseArray<String> speakerSwitchLabels;
    /****************************************************************** CS66 应用层 设备属性 ******************************************************************/

    /**
     * ipc存储总容量-MByte
     * 100000：表示100GB
     */
    @SerializedName(value = "StorageTotalCapacity")
    private double storageTotalCapacity;
    /**
     * Option details for storageTotalCapacity above, whose double holds MByte; going by its
     * comment, dividing by 1000 gives GB, so 64000 reads as 64GB.
     */
    private PanelOptionInfo storageTotalCapacityInfo;
    /**
     * ipc存储剩余容量-MByte
     * 100000：表示100GB
     */
    @SerializedName(value = "StorageRemainCapacity")
    private double storageRemainCapacity;
    /**
     * storageRemainCapacity above uses the same MByte unit as the total, so used space is total
     * minus remaining, for example 64000 minus 16000 leaves 48000 MByte used.
     */
    private PanelOptionInfo storageRemainCapacityInfo;

    /**
     * 语音对讲类型
     * 0：表示前端CS66，APP->前端采用RTMP（标准流），前端->APP采用RTMP（标准流）
     * 1：表示前端CS35，APP->前端采用TCP（非标准流），前端->APP采用RTMP（标准流）
     */
    @SerializedName(value = "VoiceIntercomType")
    private int voiceIntercomType;
    /**
     * Option details for voiceIntercomType above, with every value held as a string.
     */
    private PanelOptionInfo voiceIntercomTypeInfo;
    /*-ipc软件版本号
    200200000：代表版本号2.2.2
    */
    @SerializedName(value = "IpcVersion")
    private int ipcVersion;
    private PanelOptionInfo ipcVersionInfo;
    /**
     * 语音检测灵敏度
     * 1：低
     * 2：中
     * 3：高
     */
    @SerializedName(value = "VoiceDetectionSensitivity")
    private int voiceDetectionSensitivity;
    /**
     * Keyed by voiceDetectionSensitivity, which uses the same 1 to 3 scale as
     * motionDetectSensitivity.
     */
    private SparseArray<String> voiceDetectionSensitivityLabels;

    /**
     * The no-arg constructor lets Gson create the object before it fills fields from JSON, so
     * every field starts at 0 or null.
     */
    public CameraProperties() {

    }
}
