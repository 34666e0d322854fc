/*
 * Holds shared constant values: API version strings, grouping and share-status values, identifier
 * and property names, and three nested holder classes for an error code, stream types and
 * cloud-storage flags. Only IoTDeviceErrorCode carries logic, a single equality check against the
 * offline code.
 */
package com.zennetra.picamera.iotconst;

public class IOTConstants {
    /** 阿里IOT Device认证 */
    public static final String IOT_CLIENT_API_AUTH_TYPE_IOT_AUTH = "iotAuth";

    /**
     * Version strings, one constant per value; the names drop the dots, so
     * IOT_CLIENT_API_VERSION_213 holds "2.1.3".
     */
    public static final String IOT_CLIENT_API_VERSION_100 = "1.0.0";
    public static final String IOT_CLIENT_API_VERSION_101 = "1.0.1";
    public static final String IOT_CLIENT_API_VERSION_102 = "1.0.2";
    public static final String IOT_CLIENT_API_VERSION_103 = "1.0.3";
    public static final String IOT_CLIENT_API_VERSION_105 = "1.0.5";
    public static final String IOT_CLIENT_API_VERSION_106 = "1.0.6";
    public static final String IOT_CLIENT_API_VERSION_107 = "1.0.7";
    public static final String IOT_CLIENT_API_VERSION_108 = "1.0.8";
    public static final String IOT_CLIENT_API_VERSION_210 = "2.1.0";
    public static final String IOT_CLIENT_API_VERSION_211 = "2.1.1";
    public static final String IOT_CLIENT_API_VERSION_212 = "2.1.2";
    public static final String IOT_CLIENT_API_VERSION_213 = "2.1.3";
    public static final String IOT_CLIENT_API_VERSION_200 = "2.0.0";

    /**
     * Two grouping strings whose values are upper-case words.
     */
    public static final String GROUD_BY_NONE = "NONE";
    public final static String GROUD_BY_BATCH = "BATCH";
    /**
     * Share status as integers, 0 for disagree and 1 for agree.
     */
    public static final int SHARE_STATUS_DISAGREE = 0;
    public static final int SHARE_STATUS_AGREE = 1;

    /**
     * Identifier names; most values spell the constant's suffix in camel case.
     */
    public static final String IDENTIFIER_POWER_CONTROL = "PowerControl";
    public static final String IDENTIFIER_CHANGE_WIFI_SSID = "ChangeWiFiSSID";
    public static final String IDENTIFIER_RESET_BINDING_RELATIONSHIP = "ResetBindingRelationship";
    public static final String IDENTIFIER_QUERY_MONTH_RECORD = "QueryMonthRecord";
    public static final String IDENTIFIER_FORMAT_STORAGE_MEDIUM = "FormatStorageMedium";
    public static final String IDENTIFIER_QUERY_RECORD_LIST = "QueryRecordList";
    public static final String IDENTIFIER_DATA_SERVICESBY_JCP = "DataServicesByJCP";
    public static final String IDENTIFIER_REBOOT = "Reboot";
    public static final String IDENTIFIER_IMAGE_FLIP_STATE= "ImageFlipState";
    /**
     * Holds the same text as IDENTIFIER_DATA_SERVICESBY_JCP, so a comparison by value cannot tell
     * the two constants apart.
     */
    public static final String IDENTIFIER_JCO_DATASERVICE = "DataServicesByJCP";
    public static final String IDENTIFIER_STORAGE_RECORD_MODE = "StorageRecordMode";
    public static final String IDENTIFIER_UPLOAD_LOG = "UploadLog";
    public static final String IDENTIFIER_PTZ_ACTION_CONTROL = "PTZActionControl";
    public static final String IDENTIFIER_PTZ_MOVE_TO_LOCATION = "PTZMoveToLocation";
    public static final String IDENTIFIER_QUERY_PTZ_LOCATION = "QueryPTZLocation";
    public static final String IDENTIFIER_PTZ_CALIBRATE = "PTZCalibrate";
    public static final String IDENTIFIER_START_CRUISE = "StartCruise";
    public static final String IDENTIFIER_START_PTZ_ACTION = "StartPTZAction";
    public static final String IDENTIFIER_STOP_PTZ_ACTION = "StopPTZAction";
    public static final String IDENTIFIER_CHANNEL_INFO = "ChannelInfo";


    /**
     * Property names, kept separate from the identifiers above.
     */
    public static final String PROPERTY_DEVICE_STATUS       = "DeviceStatus";
    public static final String PROPERTY_STREAM_VIDEO_QUALITY= "StreamVideoQuality";
    public static final String PROPERTY_WIFI_SSID           = "WifiSSID";
    public static final String PROPERTY_STORAGE_STATUS      = "StorageStatus";
    public static final String PROPERTY_OTA_STATUS          = "OtaStatus";
    public static final String PROPERTY_OTA_BURN_PROGRESS   = "OtaBurnProgress";
    public static final String PROPERTY_OTA_STATUS_CODE     = "OtaStatusCode";

    public static final class IoTDeviceErrorCode{
        /**
         * Only this one code counts as offline; every other code, including nearby values, is
         * treated as not offline.
         */
        public static final int ERROR_DEVICE_OFFLINE = 6205;

        /**
         * Exact equality, so for example 6205 gives true and 6204 gives false.
         */
        public static final boolean isDeviceOffline(int errorCode) {
            return errorCode == ERROR_DEVICE_OFFLINE;
        }
    }

    public static final class RecordPlanStreamType{
        /**
         * Stream selectors: 0 for main and 1 for sub.
         */
        public static final int MAIN_STREAM   = 0;
        public static final int SUB_STREAM    = 1;
    }

    public static final class CloudStoragePresented{
        /**
         * The two pairs in this class use 0 and 1 the opposite way round: consumed is 1, but the
         * effective menu is 0 and the expired menu is 1.
         */
        public static final int PRESENTED_CONSUMED = 1;
        public static final int PRESENTED_UNCONSUM = 0;

        public static final int PRESENTED_MENU_EFFECTIVE = 0;
        public static final int PRESENTED_MENU_EXPIRED = 1;
    }
}
