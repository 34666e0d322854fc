/*
 * Carries a pet-detection settings block that Gson maps between JSON and Java fields through the
 * @SerializedName keys, with the enable value inherited from FeatureSwitch. Each value has a plain
 * getter and setter. A second set of methods gives the same fields the names the pet screens use,
 * so writing through either name changes one shared field.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class DetectPetConfig extends FeatureSwitch {
    /**
     * Prints the inherited enable value followed by the class's own fields other than type and
     * detectMark, quoting the two string fields.
     */
    @Override
    public String toString() {
        return "DetectPetConfig{" +
                "enable=" + getEnable() +
                ", indoor=" + indoorMode +
                ", thresh=" + threshold +
                ", level=" + level +
                ", screenEnable=" + screenEnable +
                ", humanDistance=" + humanDistance +
                ", drag=" + drag +
                ", mbdesc='" + mbDesc + '\'' +
                ", blink=" + blink +
                ", alarmType=" + alarmType +
                ", alarmEnable=" + alarmEnable +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }

    @SerializedName(value = "indoor")
    private int indoorMode;

    @SerializedName(value = "thresh")
    private int threshold;

    @SerializedName(value = "level")
    private int level;

    @SerializedName(value = "screenenable")
    private int screenEnable;

    @SerializedName(value = "humandistance")
    private int humanDistance;

    @SerializedName(value = "drag")
    private int drag;

    /**
     * Kept as the raw string received. Its inner format is not parsed in this class.
     */
    @SerializedName(value = "mbdesc")
    private String mbDesc;

    @SerializedName(value = "blink")
    private int blink;

    /**
     * alarm_type and alarm_enable are stored as independent ints; nothing here ties one to the
     * other.
     */
    @SerializedName(value = "alarm_type")
    private int alarmType;

    @SerializedName(value = "alarm_enable")
    private int alarmEnable;

    @SerializedName(value = "white_light")
    private int whiteLight;

    @SerializedName(value = "duration")
    private int duration;

    /**
     * Starts as an empty string rather than null when the object is created with new.
     * setTimeStrategy can still store null.
     */
    @SerializedName(value = "timestrategy")
    private String timeStrategy = "";

    /**
     * getDetectType and setDetectType are other names for this value.
     */
    @SerializedName(value = "type")
    private int type;

    public void setMbDesc(String mbDesc) {
        this.mbDesc = mbDesc;
    }

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public void setAlarmEnable(int alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getBlink() {
        return blink;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public int getDrag() {
        return drag;
    }

    public void setDrag(int drag) {
        this.drag = drag;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getHumanDistance() {
        return humanDistance;
    }

    public void setHumanDistance(int humanDistance) {
        this.humanDistance = humanDistance;
    }

    public int getIndoorMode() {
        return indoorMode;
    }

    public void setIndoorMode(int indoorMode) {
        this.indoorMode = indoorMode;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMbDesc() {
        return mbDesc;
    }

    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

    public int getScreenEnable() {
        return screenEnable;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setWhiteLight(int whiteLight) {
        this.whiteLight = whiteLight;
    }

    public int getType() {
        return type;
    }

    public int getWhiteLight() {
        return whiteLight;
    }

    /**
     * Pet mark (what the pet screens call the detection mark); no JSON key in the samples.
     */
    @SerializedName("mark")
    private int detectMark;

    // The names the pet settings screens read the settings under: the detection area is the
    // motion-block description, the scenario the indoor mode, the sensitivity the threshold, and
    // the switch the alarm light.

    public int getDetectMark() {
        return detectMark;
    }

    public void setDetectMark(int detectMark) {
        this.detectMark = detectMark;
    }

    public String getDetectArea() {
        return getMbDesc();
    }

    public void setDetectArea(String area) {
        setMbDesc(area);
    }

    public int getDetectType() {
        return getType();
    }

    public void setDetectType(int type) {
        setType(type);
    }

    /**
     * The scenario mode is the indoor value, passed through with no conversion in either
     * direction.
     */
    public int getScenarioMode() {
        return getIndoorMode();
    }

    public void setScenarioMode(int mode) {
        setIndoorMode(mode);
    }

    /**
     * setSensitivityLevel, setThresh and setThreshold all write threshold, so the last call wins.
     * The level field is a separate value.
     */
    public int getSensitivityLevel() {
        return getThreshold();
    }

    public void setSensitivityLevel(int level) {
        setThreshold(level);
    }

    public void setThresh(int thresh) {
        setThreshold(thresh);
    }

    /**
     * Reads and writes the white_light value only and does not touch the inherited enable value.
     */
    public int getSwitchEnable() {
        return getWhiteLight();
    }

    public void setSwitchEnable(int enable) {
        setWhiteLight(enable);
    }
}
