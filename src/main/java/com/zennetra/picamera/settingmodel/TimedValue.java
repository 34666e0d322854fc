/*
 * Base of the value wrappers: it holds a time stamp, copies it with a null-tolerant copyFrom, and
 * prints itself as JSON.
 */
package com.zennetra.picamera.settingmodel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class TimedValue {
    @SerializedName("time")
    private long time = 0;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void copyFrom(TimedValue other) {
        this.time = other != null ? other.time : 0;
    }

    public boolean isValid() {
        // Time starts at 0, so a value that was never given a time still counts as valid; only a
        // negative time fails.
        return time >= 0;
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(this, this.getClass());
    }
}
