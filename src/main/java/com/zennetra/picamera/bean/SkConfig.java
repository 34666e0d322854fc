/*
 * A plain settings object mapped by Gson. Its seven fields are read from and written to JSON under
 * the snake_case keys in their SerializedName annotations, and each has a getter and setter. A
 * nested deserializer turns a string or number 1 into true.
 */
package com.zennetra.picamera.bean;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class SkConfig {

    /**
     * The annotation, not the field name, sets the JSON key, so renaming a field keeps the wire
     * format, while changing an annotation string stops existing JSON from filling that field.
     */
    @SerializedName("access_mode")
    private boolean accessMode;
    @SerializedName("image_inversion")
    private boolean imageInversion;
    @SerializedName("ptz_x")
    private int ptzX;
    @SerializedName("ptz_y")
    private int ptzY;
    @SerializedName("cruise_interval")
    private int cruiseInterval;
    @SerializedName("cruise_start_time")
    private int cruiseStartTime;
    @SerializedName("cruise_end_time")
    private int cruiseEndTime;

    public boolean isAccessMode() {
        return accessMode;
    }

    public void setAccessMode(boolean accessMode) {
        this.accessMode = accessMode;
    }

    public boolean isImageInversion() {
        return imageInversion;
    }

    public void setImageInversion(boolean imageInversion) {
        this.imageInversion = imageInversion;
    }

    public int getPtzX() {
        return ptzX;
    }

    public void setPtzX(int ptzX) {
        this.ptzX = ptzX;
    }

    public int getPtzY() {
        return ptzY;
    }

    public void setPtzY(int ptzY) {
        this.ptzY = ptzY;
    }

    public int getCruiseInterval() {
        return cruiseInterval;
    }

    public void setCruiseInterval(int cruiseInterval) {
        this.cruiseInterval = cruiseInterval;
    }

    public int getCruiseStartTime() {
        return cruiseStartTime;
    }

    public void setCruiseStartTime(int cruiseStartTime) {
        this.cruiseStartTime = cruiseStartTime;
    }

    public int getCruiseEndTime() {
        return cruiseEndTime;
    }

    public void setCruiseEndTime(int cruiseEndTime) {
        this.cruiseEndTime = cruiseEndTime;
    }

    @Override
    public String toString() {
        return "SkConfig{" +
                "accessMode=" + accessMode +
                ", imageInversion=" + imageInversion +
                ", ptzX=" + ptzX +
                ", ptzY=" + ptzY +
                ", cruiseInterval=" + cruiseInterval +
                ", cruiseStartTime=" + cruiseStartTime +
                ", cruiseEndTime=" + cruiseEndTime +
                '}';
    }

    /**
     * Once registered with a GsonBuilder for Boolean, this lets JSON that sends flags as 0 or 1
     * fill boolean fields.
     */
    public static class Int2BooleanDeserializer implements JsonDeserializer<Boolean> {
        private static final String TAG = "int2Boolean";
        @Override
        public Boolean deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // getAsString gives "1" for a JSON number 1 or string "1", "1.0" for the number 1.0,
            // and "true" for JSON true.
            String value = jsonElement.getAsString();
            // Only an exact "1" gives true; "0", "2", " 1", "1.0" and JSON true all fall through
            // to false.
            if(TextUtils.equals(value, "1")) {
                return true;
            }
            return false;
        }
    }
}
