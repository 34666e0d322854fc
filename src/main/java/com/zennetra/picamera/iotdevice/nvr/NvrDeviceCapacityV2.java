/*
 * Exposes one device's capability set as named accessors, each forwarding a single literal key to
 * getBooleanProperty or getIntProperty inherited from DeviceStateBase. The class keeps no state
 * beyond its log tag; the key given to the constructor is passed straight to the base class, which
 * owns the data. Each key string must match the capability payload exactly, including case and
 * punctuation, so renaming a method is harmless but editing a key literal changes what is read.
 * Most accessors return boolean presence flags; getStatusLed, reset and getKey return ints.
 */
package com.zennetra.picamera.iotdevice.nvr;

import com.zennetra.picamera.iotdevice.DeviceStateBase;

public class NvrDeviceCapacityV2 extends DeviceStateBase {

    private static final String TAG = "CommonNVRDeviceCapacityV2";

    /**
     * The key identifies which capability data the base class reads; this class adds no handling
     * of its own.
     */
    public NvrDeviceCapacityV2(String key) {
        super(key);
    }


    /**
     *    是否支持ali ota
     * @return
     */
    public boolean hasAliOta() {
        return  getBooleanProperty("ali_ota");
    }

     /** 电池供电
     * @return
     */
    public boolean hasBattery() {
        return  getBooleanProperty("battery");
    }

    /**蓝牙功能
     *是否存在
     * @return
     */
    public boolean hasBt() {
        return  getBooleanProperty("bt");
    }

    /**
     *是否存在
     * @return
     */
    public boolean hasBuzzer() {
        return  getBooleanProperty("buzzer");
    }

    public boolean hasCell() {
        return  getBooleanProperty("cell");
    }



    /**
     * 云录像
     *     是否存在
     * @return
     */
    public boolean hasCloudRec() {
        return  getBooleanProperty("cloud_rec");
    }

    public boolean hasDhProtocol() {
        // The key is used as written.
        return  getBooleanProperty("dh_protocol");
    }

    /**
     *     网口 是否存在
     * @return
     */
    public boolean hasEthernet() {
        return  getBooleanProperty("ethernet");
    }

    public boolean hasFaceEnhancement() {
        return  getBooleanProperty("face_enhancement");
    }

    public boolean hasFd() {
        return  getBooleanProperty("fd");
    }

    /**
     * 白光
     * 是否存在
     * @return
     */
    public boolean hasFillLight() {
        return  getBooleanProperty("fill_light");
    }

    /**
     * fisheye 360
     *   --->  hasFisheye
     */
    public boolean hasFisheye() {
        return  getBooleanProperty("fisheye");
    }

    public boolean hasFocus() {
        return  getBooleanProperty("focus");
    }

    /**
     * 是否支持高清
     * @return
     */
    public boolean hasHd() {
        return  getBooleanProperty("hd");
    }

    /**
     * 是否是海康协议
     * @return
     */
    public boolean hasHkProtocol() {
        return  getBooleanProperty("hk_protocol");
    }


    /**
     * 是否支持对讲
     * @return
     */
    public boolean hasIntercom() {
        return  getBooleanProperty("intercom");
    }

    /**
     *  是否存在红外灯
     * @return
     */
    public boolean hasIrCutter() {
        return  getBooleanProperty("ir_cutter");
    }

    /**
     * 光圈
     * 是否存在
     * @return
     */

    public boolean hasIris(){
        return  getBooleanProperty("iris");
    }

    /**
     *
     *     是否支持jco ota
     * @return
     */
    public boolean hasJcoOta() {
        return  getBooleanProperty("jco_ota");
    }








    /**
     * 镜头盖功能(打开-或关闭 )
     * @return
     */
    public boolean hasLensCover() {
        // The key "lenscover" has no underscore, unlike multi-word keys such as "region_hidden",
        // so it cannot be derived from the method name.
        return  getBooleanProperty("lenscover");
    }



    /**
     *  是否存在移动侦测
     * @return
     */
    public boolean hasMotionDetect() {
        // The key is "md", not "motion_detect", so searching the payload by method name will not
        // find it.
        return  getBooleanProperty("md");
    }

    /**
     * 是否存在麦克风
     * @return
     */
    public boolean hasMic() {
        return  getBooleanProperty("mic");
    }

    /**
     * mic_in
     *    --> hasMicIn
     */

    public boolean hasMicIn() {
        return  getBooleanProperty("mic_in");
    }


    /**
     * 是否存在电机
     * @return
     */
    public boolean hasMotor() {
        // The key is "mot", shortened from the method name.
        return  getBooleanProperty("mot");
    }

    /**
     *     是否支持ONVIF协议
     * @return
     */
    public boolean hasOnvif() {
        return  getBooleanProperty("onvif");
    }


    /**
     *  是否支持全景 vr
     * @return
     */
    public boolean hasPanorama() {
        return  getBooleanProperty("panorama");
    }

    /**
     *  是否存在人体检测功能
     * @return
     */
    public boolean hasPd() {
        return  getBooleanProperty("pd");
    }

    /**
     *     PIR否存在
     * @return
     */
    public boolean hasPir() {
        return  getBooleanProperty("pir");
    }

    /**
     *     是否是plate_license协议
     *  --> hasPlateLicenseMode
     *
     * @return
     */
    public boolean hasPlateLicenseMode() {
        // The key carries a "_mode" suffix, unlike the other "has" flags, which use the bare
        // feature name.
        return  getBooleanProperty("plate_license_mode");
    }

    /**
     * 是否是ptz 镜头
     * @return
     */
    public boolean hasPtzType() {
        return  getBooleanProperty("ptz_type");
    }

    /**
     * 是否存在录像机
     * @return
     */
    public boolean hasRecord() {
        // The key is "rec", shortened from the method name.
        return  getBooleanProperty("rec");
    }


    /**
     *    遮挡block 开启-或关闭
     * @return
     */
    public boolean hasRegionHidden() {
        return  getBooleanProperty("region_hidden");
    }

    /**
     *    是否存在
     * @return
     */
    public boolean hasSd() {
        return  getBooleanProperty("sd");
    }


    /**
     * 是否支持sk ota
     * --> hasSkOta
     */
    public boolean hasSkOta() {
        return  getBooleanProperty("sk_ota");
    }


    /**
     * 是否是sk 协议
     * hasSkProtocol
     * @return
     */
    public boolean hasSkProtocol() {
        return  getBooleanProperty("sk_protocol");
    }

    /**
     * -- 是否支持ipc 的wifi配网
     * @return
     */
    public boolean hasSoftAp() {
        return  getBooleanProperty("soft_ap");
    }

    /**
     *        是否存在喇叭
     * @return
     */
    public boolean hasSpeaker() {
        return  getBooleanProperty("speaker");
    }


    /** 状态灯配置项
     * @return
     */
    public int getStatusLed() {
        // Read as int rather than boolean, so callers receive the raw configured value and must
        // interpret it themselves instead of testing presence.
        return  getIntProperty("status_led");
    }

    /**
     * --> hasTamper
     * @return
     */
    public boolean hasTamper() {
        return  getBooleanProperty("tamper");
    }


    /**
     *        tf 是否存在
     * @return
     */
    public boolean hasTf() {
        return  getBooleanProperty("tf");
    }

    /**
     *   是否存在vgline
     * @return
     */
    public boolean hasVgline() {
        return  getBooleanProperty("vgline");
    }

    /**
     *      是否存在区域矩形框
     *
     * @return
     */
    public boolean hasVgrect() {
        return  getBooleanProperty("vgrect");
    }

    /**
     *     是否支持宽动态
     * @return
     */
    public boolean hasWdr() {
        return  getBooleanProperty("wdr");
    }


    /**
     *      是否存在wifi-2.4g
     * @return
     */
    public boolean hasWifi24G() {
        // The key contains a dot and an uppercase G ("wifi_2.4G"), and the 5G key below follows
        // the same pattern; both must keep that exact spelling.
        return  getBooleanProperty("wifi_2.4G");
    }

    /**
     *       是否存在wifi - 5g
     * @return
     */
    public boolean hasWifi5G() {
        return  getBooleanProperty("wifi_5G");
    }


    /**
     *     是否是xm 协议
     * @return
     */
    public boolean hasXmProtocol() {
        return  getBooleanProperty("xm_protocol");
    }

    /**
     *  是否支持变焦
     */
    public boolean hasZoom(){
        return  getBooleanProperty("zoom");
    }

    /**
     *  eyes 配置项
     * @return
     */
    public int reset() {
        // Despite its name, this only reads the int property "eyes" and changes nothing on the
        // device.
        return  getIntProperty("eyes");
    }


    public int getKey() {
        // Reads a capability property literally named "key" as an int; it is separate from the
        // string key passed to the constructor.
        return  getIntProperty("key");
    }

}
