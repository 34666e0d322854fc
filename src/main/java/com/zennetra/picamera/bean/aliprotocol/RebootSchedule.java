/*
 * Holds an enable flag, an integer RebootTime and repeat days as comma-separated tokens, each
 * field carrying a Gson key and a JCPSerializedName with the same name. getRepeatDayFlags turns
 * the token string into one flag per weekday.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class RebootSchedule {

    public final static String TAG = "g";
    @SerializedName("Enable")
    @JCPSerializedName("Enable")
    private int enable;//. 设备自动重启使能

    @SerializedName("RebootTime")
    @JCPSerializedName("RebootTime")
    private int rebootTime;

    @SerializedName("RepeatDays")
    @JCPSerializedName("RepeatDays")
    private String repeatDays;

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    /**
     * Unlike the Sunday-first numbering in DayOfWeekTimeInfo, this array starts at Monday. Tokens
     * must match exactly; unknown ones are skipped, and a null string leaves all seven false. For
     * example mon,sun sets indexes 0 and 6.
     */
    public boolean[] getRepeatDayFlags() {
        // index 0 is Monday, index 6 is Sunday
        boolean[] repeat = new boolean[]{false, false, false, false, false, false, false};

        if (repeatDays != null) {

            // A repeated token just sets the same flag again.
            String[] days = repeatDays.split(",");
            for (String day : days) {
                switch (day) {
                    case "mon":
                        repeat[0] = true;
                        break;
                    case "tue":
                        repeat[1] = true;
                        break;
                    case "wed":
                        repeat[2] = true;
                        break;
                    case "thu":
                        repeat[3] = true;
                        break;
                    case "fri":
                        repeat[4] = true;
                        break;
                    case "sat":
                        repeat[5] = true;
                        break;
                    case "sun":
                        repeat[6] = true;
                        break;
                }
            }
        }

        return repeat;
    }

    public int getEnable() {
        return enable;
    }

    public void setRebootTime(int rebootTime) {
        this.rebootTime = rebootTime;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public int getRebootTime() {
        return rebootTime;
    }


}
