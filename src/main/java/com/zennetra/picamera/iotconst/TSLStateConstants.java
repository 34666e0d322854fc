/*
 * Collects integer and string codes for camera state into nested holder classes, one per setting,
 * with no logic. Some classes share a name with ones in JCPStateConstants but not their values,
 * QueryRecordList and Sensitivity among them, so the codes of the two sets must not be mixed.
 */
package com.zennetra.picamera.iotconst;

public class TSLStateConstants {
    public static class MessageType{
        /**
         * Message types are lower-case strings, not integers.
         */
        public static final String ANNOUNCEMENT = "announcement";
        public static final String SHARE = "share";
        public static final String DEVICE = "device";
    }

    public static class Sensitivity {
        /**
         * Six levels, 0 to 5, where JCPStateConstants.Sensitivity has four, so a MIDDLE of 3 here
         * equals HIGH there.
         */
        public static final int CLOSE = 0;
        public static final int LOWEST = 1;
        public static final int LOW = 2;
        public static final int MIDDLE = 3;
        public static final int HIGH = 4;
        public static final int HIGHEST = 5;
    }

    public static class MonitoringMode {
        /**
         * Away is 0 and home is 1.
         */
        public static final int LEAVE_HOME = 0;
        public static final int AT_HOME = 1;
    }

    public static class WideDynamicMode {
        public static final int AUTO = 0;
        public static final int MANUAL = 1;
    }

    public static class StatusLightSwitch{
        public static final int CLOSE = 0;
        public static final int OPEN = 1;
    }

    public static class PowerControl{
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    public static class ImageFlipState{
        public static final int NORMAL = 0;
        public static final int INVERSED = 1;
    }

    public static class DayNightMode{
        public static final int MODE_DAY = 0;
        public static final int MODE_NIGHT = 1;
        public static final int MODE_AUTO = 2;
        public static final int MODE_AT_TIME = 3;
    }
    public static class DeviceStatus{
        /**
         * Codes start at 1, and no constant is defined for 0.
         */
        public static final int POWER_ON = 1;
        public static final int POWER_OFF = 2;
        public static final int POWER_REBOOT = 3;
    }
    public static class CruiseMode{
        public static final int MODE_NONE = 0;
        public static final int MODE_PANORAMA = 1;
        public static final int MODE_FIXED_POINT = 2;
    }
    public static class CruiseSwitch{
        public static final int SWITCH_OFF = 0;
        public static final int SWITCH_ON = 1;
    }
    public static class StorageStatus{
        /**
         * Codes run 0 to 3 for the usual states, then jump to 80 to 83 for completion and error
         * states, so a range check such as value > 3 picks out the second group.
         */
        public static final int NO_PLUGIN = 0;
        public static final int NORMAL = 1;
        public static final int UNFORMATTED = 2;
        public static final int FORMATTING = 3;
        public static final int FORMAT_COMPLETE = 80;
        public static final int NO_INITIALIZE = 81;
        public static final int NO_FREE_ROOM = 82;
        public static final int UNEXPECTED_ERROR = 83;
    }
    public static class PtzOperationMode{
        public static final int MODE_NORMAL = 0;
        public static final int MODE_CALIBRATION = 1;
        public static final int MODE_PANORAMA = 2;
        public static final int MODE_CRUISE_ONEKEY = 3;
        public static final int MODE_TRACK = 4;
        public static final int MODE_CRUISE_AUTO = 5;
    }
    public static class OtaStatus{
        /**
         * 0 means no update is running and 1 means one is running.
         */
        public static final int STATE_NONE = 0;
        public static final int STATE_OTA = 1;
    }

    public static class OtaStatusCode {
        public static final int OTA_STATUS_SUCCESS = 1;
        /**
         * Success is 1 and the normal state is -1, so 0 matches neither constant.
         */
        public static final int OTA_STATUS_NORMAL = -1;
    }
    public static class AlarmSoundLevel{
        public static final int SOUND_NONE = 0;
        public static final int SOUND_REMIND = 1;
        public static final int SOUND_WARNING = 2;
    }

    public static class ShutdownSwitch{
        public static final int CLOSE = 0;
        public static final int OPEN = 1;
    }

    public static class MicSwitch{
        public static final int CLOSE = 0;
        public static final int OPEN = 1;
    }

    public static class TimerEnable{
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }

    public static class WDRSwitch{
        public static final int CLOSE = 0;
        public static final int OPEN = 1;
    }

    public static class MovingObjectTracking{
        public static final int CLOSE = 0;
        public static final int OPEN = 1;
    }

    public static class FaceFrameSwitch{
        public static final int CLOSE = 0;
        public static final int OPEN = 1;
    }

    public static class StreamVideoQuality{
        /**
         * Listed from highest to lowest, but a larger number still means better quality: 2 is high
         * and 0 is fluent.
         */
        public static final int HIGH = 2;
        public static final int STANDARD = 1;
        public static final int FLUENT = 0;

    }

    public static final class QueryRecordList{
        public static final int TYPE_ALL            = 99;
        /**
         * Plan and active are swapped compared with JCPStateConstants.QueryRecordList, while
         * TYPE_ALL is 99 in both.
         */
        public static final int TYPE_PLAN_RECORD    = 0;
        public static final int TYPE_ALARM_RECORD   = 1;
        public static final int TYPE_ACTIVE_RECORD  = 2;
    }

    public static final class QueryCloudRecordList{
        /**
         * Shares values 0 to 2 and 99 with QueryRecordList above and adds 3 for recording while
         * watching.
         */
        public static final int TYPE_ALL                    = 99;
        public static final int TYPE_PLAN_RECORD            = 0;
        public static final int TYPE_ALARM_RECORD           = 1;
        public static final int TYPE_ACTIVE_RECORD          = 2;
        public static final int TYPE_RECORD_WHILE_WATCH     = 3;
    }

    public static final class CommonSwitch{
        /**
         * Generic on/off pair, 0 to disable and 1 to enable, the same as the separate switch
         * classes above.
         */
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }

}
