/*
 * Groups integer and short codes for camera settings into nested holder classes, and for alarm and
 * sensitivity settings pairs each set of codes with a getText that turns a code into a localized
 * label. Each getText reads the label from the given Context's resources through a switch, and any
 * unmatched code falls back to R.string.unknow. Four of the six also log the unmatched value
 * through MLog; EnvironmentSensitivity and AlarmAreaDetectDirection do not.
 */
package com.zennetra.picamera.iotconst;

import android.content.Context;
import android.content.res.Resources;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.R;

public class JCPStateConstants {
    private static final String TAG = "JCPStateConstants";

    /**音频报警类型*/
    public static final class AlarmAudioType{
        /**
         * Audio alarm choices 0 to 2, with 2 for a custom sound.
         */
        public static final int TYPE_ALARM  = 0;
        public static final int TYPE_DOG    = 1;
        public static final int TYPE_CUSTOM = 2;
    }

    /**设备操作权限*/
    public static final class DeviceAuthMode{
        /**
         * Permission modes from 0 to 2, where 0 forbids access.
         */
        public static final int FORBIDDEN  = 0;
        public static final int NORMAL     = 1;
        public static final int DIGEST     = 2;
    }

    /**灯光模式*/
    public static final class FillLightInfo{
        /**
         * Declared as short, unlike most codes here, so callers holding an int must compare by
         * value or cast.
         */
        public static final short MODE_FULL_COLOR  = 0x00;
        public static final short MODE_INFRARED    = 0x01;
        public static final short MODE_AUTO        = 0x02;
    }

    /**查询记录列表*/
    public static final class QueryRecordList{
        /**
         * TYPE_ALL sits at 99, outside the 0 to 2 range of the specific types; these values differ
         * from TSLStateConstants.QueryRecordList, where active is 2 and plan is 0.
         */
        public static final int TYPE_ALL            = 99;
        public static final int TYPE_ACTIVE_RECORD  = 0;
        public static final int TYPE_ALARM_RECORD   = 1;
        public static final int TYPE_PLAN_RECORD    = 2;
    }

    /**判断使能,多数使用该常量*/
    public static final short ENABLE_DISABLE = 0;
    /**
     * 1 enables and 0 disables, matching the common on/off pattern in this class.
     */
    public static final short ENABLE_ENABLE  = 1;



    /**采集信息*/
    public static class VideoInfo{
        /**强度*/
        public static final short STREN_CLOSE = 0x80;
        /**
         * 0xff is 255 and 0x80 is 128; both fit in a short, which holds values up to 32767.
         */
        public static final short STREN_OPEN  = 0xff;
    }

    /**红外信息*/
    public static final class InfraredInfo {
        /**
         * Modes start at 1, and no constant is defined for 0.
         */
        public static final short SWITCH_MODE_INFRARED  = 1;
        public static final short SWITCH_MODE_AUTO      = 2;
        public static final short SWITCH_MODE_ATTIME    = 3;
    }

    public static final class DetectLinkageInfo{
        /**
         * Sound off is 0 and sound on is 1.
         */
        public static final short SOUNDEN_CLOSE = 0;
        public static final short SOUNDEN_OPEN  = 1;
    }

    /**
     * 灵敏度：0：关闭 1：低灵敏度 2：中灵敏度 3：高灵敏度
     */
    public static class Sensitivity {
        /**
         * Same four values as EnvironmentSensitivity but without a getText, so these levels have
         * no label lookup of their own.
         */
        public static final int CLOSE = 0;
        public static final int LOW = 1;
        public static final int MIDDLE = 2;
        public static final int HIGH = 3;

    }

    /**环境灵敏度：0：关闭 1：低灵敏度 2：中灵敏度 3：高灵敏度*/
    public static class EnvironmentSensitivity{
        public static final int CLOSE = 0;
        public static final int LOW = 1;
        public static final int MIDDLE = 2;
        public static final int HIGH = 3;
        /**
         * For example, 2 returns the level_medium string and 5 returns the unknow string; the case
         * order does not matter because each case breaks.
         */
        public static String getText(Context context, int sensitivity) {
            Resources res = context.getResources();
            String text;
            switch (sensitivity) {
                case CLOSE:
                    text = res.getString(R.string.level_close);
                    break;
                case MIDDLE:
                    text = res.getString(R.string.level_medium);
                    break;
                case LOW:
                    text = res.getString(R.string.level_low);
                    break;
                case HIGH:
                    text = res.getString(R.string.level_high);
                    break;
                default:
                    text = res.getString(R.string.unknow);
                    break;
            }
            return text;
        }
    }
    //室外/室内/室外(人和车)
    public static class AlarmHumanDetectOutDoor {
        public static final int OUTDOOR_HUMAN           = 0;
        public static final int INDOOR_HUMAN            = 1;
        public static final int OUTDOOR_HUMAN_AND_CAR   = 2;
        /**
         * For example, 2 maps to outdoor_human_and_car; an unmatched mode is logged at info level
         * before the fallback is used.
         */
        public static String getText(Context context, int mode) {
            Resources res = context.getResources();
            String text;
            switch (mode) {
                case INDOOR_HUMAN:
                    text = res.getString(R.string.indoor_human);
                    break;
                case OUTDOOR_HUMAN:
                    text = res.getString(R.string.outdoor_human);
                    break;
                case OUTDOOR_HUMAN_AND_CAR:
                    text = res.getString(R.string.outdoor_human_and_car);
                    break;
                default:
                    MLog.i(TAG, "AlarmHumanDetectOutDoor#getText() not match outdoor: " + mode);
                    text = res.getString(R.string.unknow);
                    break;
            }
            return text;
        }
    }

    //室外（越界侦测）
    public static class AlarmCrossBorderDetectIndoor {
        /**
         * The class is named Indoor but covers both modes; 0 is outdoor and 1 is indoor.
         */
        public static final int OUTDOOR = 0;//室外
        public static final int INDOOR = 1;//室内
        /**
         * Only 0 and 1 have labels; any other value, such as 2, is logged and gets the unknow
         * string.
         */
        public static String getText(Context context, int mode) {
            Resources res = context.getResources();
            String text;
            switch (mode) {
                case INDOOR:
                    text = res.getString(R.string.alarm_cross_border_indoor_mode_indoor);
                    break;
                case OUTDOOR:
                    text = res.getString(R.string.alarm_cross_border_indoor_mode_outdoor);
                    break;
                default:
                    MLog.i(TAG, "AlarmCrossBorderDetectIndoor#getText() not match indoor: " + mode);
                    text = res.getString(R.string.unknow);
                    break;
            }
            return text;
        }
    }
    //A 到B、B到A、A和B
    public static class AlarmCrossBorderDetectDirection {
        public static final int DIR_A2B = 0;
        public static final int DIR_B2A = 1;
        public static final int DIR_A_AND_B = 2;
        /**
         * Three directions, 0 to 2; for example 1 returns alarm_cross_border_dir_b2a.
         */
        public static String getText(Context context, int dir) {
            Resources res = context.getResources();
            String text;
            switch (dir) {
                case DIR_A2B:
                    text = res.getString(R.string.alarm_cross_border_dir_a2b);
                    break;
                case DIR_B2A:
                    text = res.getString(R.string.alarm_cross_border_dir_b2a);
                    break;
                case DIR_A_AND_B:
                    text = res.getString(R.string.alarm_cross_border_dir_a_and_b);
                    break;
                default:
                    MLog.i(TAG, "AlarmCrossBorderDetectDirection#getText() not match dir: " + dir);
                    text = res.getString(R.string.unknow);
                    break;
            }
            return text;
        }
    }
    
    //进入、离开和进入和离开
    public static class AlarmAreaDetectDirection {
        public static final int ENTRY = 0;//进入
        public static final int EXIT = 1;//离开
        public static final int ENTRY_AND_EXIT = 2;//进入和离开
        /**
         * An unmatched direction gets the unknow string without any log line, unlike the
         * cross-border lookup above.
         */
        public static String getText(Context context, int dir) {
            Resources res = context.getResources();
            String text;
            switch (dir) {
                case ENTRY:
                    text = res.getString(R.string.alarm_area_detect_dir_entry);
                    break;
                case EXIT:
                    text = res.getString(R.string.alarm_area_detect_dir_exit);
                    break;
                case ENTRY_AND_EXIT:
                    text = res.getString(R.string.alarm_area_detect_dir_entry_and_exit);
                    break;
                default:
                    text = res.getString(R.string.unknow);
                    break;
            }
            return text;
        }
    }
    //室外/室内
    public static class AlarmAreaDetectIndoor {
        public static final int OUTDOOR = 0;
        public static final int INDOOR = 1;
        /**
         * The resource names here are spelled dtect, so a rename must keep them matching the
         * string resources.
         */
        public static String getText(Context context, int mode) {
            Resources res = context.getResources();
            String text;
            switch (mode) {
                case INDOOR:
                    text = res.getString(R.string.alarm_area_dtect_indoor_mode_indoor);
                    break;
                case OUTDOOR:
                    text = res.getString(R.string.alarm_area_dtect_indoor_mode_outdoor);
                    break;
                default:
                    // This lookup logs at warning level, where the others log at info.
                    MLog.w(TAG, "AlarmAreaDetectIndoor::getText() not match indoor: " + mode);
                    text = res.getString(R.string.unknow);
                    break;
            }
            return text;
        }
    }
}
