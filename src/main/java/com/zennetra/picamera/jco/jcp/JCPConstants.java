/*
 * Collects the string keys and command lines used by the camera and NVR code: capability names,
 * the 1/0 capability flags, device command strings and JSON field names. Commands ending in "-act
 * list" take no arguments. Commands containing %d or %s are templates for String.format; for
 * example, CMD_NVR_TIME_ZONE with 8 gives "timecfg -act set -tz 8", and CMD_NVR_SYNC_PHONE_TIME
 * takes the time zone first and then the epoch seconds.
 */
package com.zennetra.picamera.jco.jcp;

public class JCPConstants {

    //--------------------------------camera 基础能力------------------------------------------
    //设备名称
    public static String CAPACITY_NAME_PRODUCT = "product";
    //固件版本
    public static final String CAPACITY_NAME_VERSION = "version";
    //是否支持ota升级
    public static final String CAPACITY_NAME_OTA_UPGRADE = "ota";
    //红外
    public static final String CAPACITY_NAME_INFRARED = "ir";
    //白灯
    public static final String CAPACITY_NAME_WHITE_LIGHT = "white";
    //麦克风
    public static final String CAPACITY_NAME_MIC = "mic";
    //表示是否支持内置SD卡
    public static final String CAPACITY_NAME_TF_CARD = "sd";
    //是否支持ptz云台
    public static final String CAPACITY_NAME_PTZ_CONTROL = "ptz";
    //是否支持喇叭
    public static final String CAPACITY_NAME_SPEAKER = "speaker";
    public static final String CAPACITY_NAME_SPEAKER_DUPLEX = "duplex";
    public static final String CAPACITY_NAME_VIEW_ANGLE = "view_angle";
    //人形检测
    public static final String CAPACITY_NAME_HUMAN_DETECT = "hd";
    //支持alarm record
    public static final String CAPACITY_NAME_ALARM_RECORD = "sd_interrupt";

    //--------------------------------camera 基础能力------------------------------------------

    public static final int CAPACITY_ENABLE = 1;
    /**
     * These flags are ints, while JCPCapacityHelper keeps capability values as strings, so a value
     * like "1" must be parsed before it is compared with CAPACITY_ENABLE.
     */
    public static final int CAPACITY_DISABLE = 0;


    //--------------------------------camera cmd------------------------------------------

    //---ipc
    //所有告警信息列表
    public static final String CMD_ALARM_MANAGER_CFG = "alarmmanage -act list";
    //告警方式列表
    public static final String CMD_DEV_ALARM_AUDIO_CFG = "alarmaudio -act list";
    //音频配置，设置是否打开声音
    public static final String CMD_DEV_AUDIO_CFG = "audiocfg -act list";

    /**
     * Plain list queries like this one take no format arguments and can be used as they are.
     */
    public static final String CMD_DEV_VERSION_CFG = "version -act list";

    public static final String CMD_DEV_APP_OPT_LIST = "devappopt -act list";

    public static final String CMD_DEV_ETH_CFG = "ethcfg -act list";

    public static final String CMD_DEV_RECORD_CFG = "devrecordcfg -act list";

    /**
     * Same text as CMD_NVR_GET_TIME_CONFIG in the NVR group.
     */
    public static final String CMD_DEV_TIME_CFG = "timecfg -act list";

    //重启设备
    public static final String CMD_DEV_REBOOT = "power -cmd 1";

    /**
     * The three templates below, named call, set and delete, all use -type 2 and take the preset
     * number through %d after -data2.
     */
    public static final String CMD_GET_PRESET = "presetcfg -act list";

    /**
     * Example: String.format(CMD_CALL_PRESET, 5) gives "pelcod20ctrl -type 2 -cmd 2 -data2 5".
     */
    public static final String CMD_CALL_PRESET = "pelcod20ctrl -type 2 -cmd 2 -data2 %d";

    /**
     * Takes two arguments in order: the preset number for %d and a packet string for %s. A
     * non-integer for %d throws IllegalFormatConversionException.
     */
    public static final String CMD_SET_PRESET = "pelcod20ctrl -type 2 -cmd 1 -data2 %d -packet %s";

    public static final String CMD_DELETE_PRESET = "pelcod20ctrl -type 2 -cmd 3 -data2 %d";


    public static final String CMD_DEV_SYS_CTRL_APP = "sysctrlapp -act list";

    public static final String CMD_DEV_SYS_CTRL = "sysctrl -act list";


    //--基础配置信息列表
    //视频配置
    public static final String CMD_VIDEO_CFG = "vicfg -act list";

    //--移动侦测
    //移动侦测列表
    public static final String CMD_DEV_ALARM_MOTION_LIST = "mdmbcfg -act list";

    /**
     * No option name comes before %s (unlike CMD_SET_VIDEO_CFG_REVERSE), so any option name must
     * be part of the text put in its place.
     */
    public static final String CMD_SET_MOTION_DETECT_ENABLE = "mdmbcfg -act set %s";

    //联动配置
    public static final String CMD_DEV_ALARM_MOTION_LINKAGE_CFG = "ca2mdcfg -act list";

    //--人形识别
    //人形识别列表
    public static final String CMD_DEV_ALARM_PEOPLE_CFG = "humandetectcfg -act list";

    /**
     * Same "set %s" pattern as CMD_SET_MOTION_DETECT_ENABLE; its section matches the
     * humandetectcfg:enable key in JCPAlarmInfo.
     */
    public static final String CMD_SET_PEOPLE_DETECT_ENABLE = "humandetectcfg -act set %s";

    //人形联动配置
    public static final String CMD_DEV_ALARM_PEOPLE_LINKAGE_CFG = "ca2humandetectcfg -act list";

    //--越界拌线
    //越界拌线列表
    public static final String CMD_DEV_ALARM_CROSS_BORDER_CFG = "vgline -act list";

    /**
     * Same pattern for the section named vgline, which matches the vgline:enable key in
     * JCPAlarmInfo.
     */
    public static final String CMD_SET_CROSS_BORDER_DETECT_ENABLE = "vgline -act set %s";

    //越界拌线联动配置
    public static final String CMD_DEV_ALARM_CROSS_BORDER_LINKAGE_CFG = "ca2vglinecfg -act list";

    //--区域入侵
    //区域入侵列表
    public static final String CMD_DEV_ALARM_AREA_CFG = "vgrect -act list";

    /**
     * Same pattern for the section named vgrect, which matches the vgrect:enable key in
     * JCPAlarmInfo.
     */
    public static final String CMD_SET_AREA_DETECT_ENABLE = "vgrect -act set %s";

    //区域入侵联动配置
    public static final String CMD_DEV_ALARM_AREA_LINKAGE_CFG = "ca2vgrectcfg -act list";

    //红外是否开启
    public static final String CMD_DEV_INFRARED_INFO_LIST = "ircfg -act list";
    //补光灯
    public static final String CMD_DEV_FILL_LIGHT_INFO_LIST = "lightextcfg -act list";

    /**
     * The section vicfg equals JCPVideoConfig.VIDEO_INFO; %s holds the option text.
     */
    public static final String CMD_SET_VIDEO_INFO = "vicfg -act set %s";
    //画面翻转
    public static final String CMD_SET_VIDEO_CFG_REVERSE = "vicfg -act set -reverse %s";

    //夜间人脸增强
    public static final String CMD_FACE_STRENGTHEN_CFG = "aeawbblccfg -act list";

    /**
     * %d takes an int mode, e.g. 1 gives "aeawbblccfg -act set -nightfacemode 1". The option name
     * matches the nightfacemode key in JcoFaceStrengthen.
     */
    public static final String CMD_SET_FACE_STRENGTHEN = "aeawbblccfg -act set -nightfacemode %d";

    //---NVR
    //系统存储信息
    public static final String CMD_NVR_DEVICE_INFO = "device_info -act list";
    //恢复默认
    public static final String CMD_NVR_RESTORE_SETTING = "do_factory_def -cmd 64";
    //更新时间
    public static final String CMD_NVR_TIME_CONFIG = "timecfg -act set -epoch_secs %d";
    //更新时区
    public static final String CMD_NVR_TIME_ZONE = "timecfg -act set -tz %d";
    //同步时间
    public static final String CMD_NVR_SYNC_PHONE_TIME = "timecfg -act set -tz %d -epoch_secs %d";
    //获取时间/时区配置
    public static final String CMD_NVR_GET_TIME_CONFIG = "timecfg -act list";
    //ota信息
    public static final String CMD_NVR_OTA_INFO_CFG = "otainfocfg -act list";
    //boot信息
    public static final String CMD_NVR_BOOT_ARGS = "bootargs -act list";
    //自动重启时间设置
    public static final String CMD_NVR_GET_AUTO_REBOOT = "autoreboot -act list";
    //OTA Url
    public static final String CMD_NVR_OTA_UPGRADE = "otaUpgradeUrl -act set -url %s";


    /**
     * Same text as CMD_DEV_APP_OPT_LIST, so either constant yields the same command.
     */
    public static final String CMD_NVR_QUERY_DEVAPPOPT = "devappopt -act list";

    //获取硬盘数量
    public static final String CMD_NVR_QUERY_DISK_COUNT = "diskcount -act list";
    //获取硬盘详细信息
    public static final String CMD_NVR_QUERY_DISK_INFO = "diskinfo -act list -index %s";

    //格式化硬盘
    public static final String CMD_NVR_FORMAT_DISK = "diskformat -act list -index %s";

    //ptz设备cmd--start

    //下
    public static final String CMD_SET_PTZ_ACTION_DOWN = "pelcod20ctrl -type 1 -cmd 2 -data2 50";
    //上
    public static final String CMD_SET_PTZ_ACTION_UP = "pelcod20ctrl -type 1 -cmd 1 -data2 50";
    //左
    public static final String CMD_SET_PTZ_ACTION_LEFT = "pelcod20ctrl -type 1 -cmd 3 -data1 50";
    //右
    public static final String CMD_SET_PTZ_ACTION_RIGHT = "pelcod20ctrl -type 1 -cmd 4 -data1 50";
    //stop
    public static final String CMD_SET_PTZ_STOP = "pelcod20ctrl -type 1 -cmd 9";

    //标定
    public static final String CMD_PTZ_CALIBRATE = "followcfg -act auto";

      //ptz设备cmd--end



    //--------------------------------camera cmd------------------------------------------


    //-----------------------------models json name--------------
    public static final String ALARM_TYPE = "alarm_type";
    /**
     * JSON field names are lowercase with no separators (ALARM_TYPE aside), so keys built
     * elsewhere must match this spelling exactly. Note that INTVOLUME holds "involume".
     */
    public static final String INTVOLUME = "involume";
    public static final String OUTVOLUME = "outvolume";
    public static final String SOUNDEN = "sounden";
    /**
     * The bare key "enable", the same word that follows the colon in JCPAlarmInfo's keys.
     */
    public static final String ENABLE = "enable";
    public static final String STREN = "stren";

    /**
     * Start and end times are four separate keys, so a range is split into hour and minute; for
     * example, 22:30 to 06:00 becomes beginhour 22, beginmin 30, endhour 6 and endmin 0.
     */
    public static final String BEGINHOUR = "beginhour";
    public static final String BEGINMIN = "beginmin";
    public static final String ENDHOUR = "endhour";
    public static final String ENDMIN = "endmin";
    public static final String HUMANDISTANCE = "humandistance";
    public static final String THRESH = "thresh";
    public static final String IRSWITCHMODE = "irswitchmode";
    public static final String WEBTURNONLUX = "webturnonlux";
    /**
     * The value "screenenable" has no underscore, unlike the constant name.
     */
    public static final String SCREEN_ENABLE = "screenenable";
    public static final String LEVEL = "level";
    //-----------------------------models json name--------------




}
