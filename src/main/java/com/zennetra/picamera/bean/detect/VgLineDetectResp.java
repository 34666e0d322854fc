/*
 * Adds the two crossing directions, the blink switch, the direction, the scenario fields and the
 * line points to the common detection settings. Gson fills all of these from snake_case or plain
 * keys. The point list is kept by reference in both directions.
 */
package com.zennetra.picamera.bean.detect;

import android.graphics.Point;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Tripwire (line crossing) settings of a Sky camera (SK_SETTING_GET/SET_VGLINEDETECT), Gson-mapped.
 */
public class VgLineDetectResp extends DetectResp {

    /**
     * Each crossing direction has two values: an enable flag and a value, read from a2b_* or
     * b2a_*.
     */
    @SerializedName("a2b_enable")
    private int a2bEnable;
    @SerializedName("a2b_value")
    private int a2bValue;
    @SerializedName("b2a_enable")
    private int b2aEnable;
    @SerializedName("b2a_value")
    private int b2aValue;
    /**
     * JSON blink lands in blinkSwitch.
     */
    @SerializedName("blink")
    private int blinkSwitch;
    @SerializedName("direction")
    private int direction;
    /**
     * JSON indoor lands in scenario. It is a different field from scenarioMode, which comes from
     * scenario_mode.
     */
    @SerializedName("indoor")
    private int scenario;
    @SerializedName("scenario_mode")
    private int scenarioMode;
    /**
     * Gson fills the public x and y of android.graphics.Point by reflection, so each element is an
     * object with x and y keys. The list is null when the key is absent.
     */
    @SerializedName("points")
    private List<Point> pointList;

    public int getA2bEnable() {
        return a2bEnable;
    }

    public void setA2bEnable(int a2bEnable) {
        this.a2bEnable = a2bEnable;
    }

    public int getA2bValue() {
        return a2bValue;
    }

    public void setA2bValue(int a2bValue) {
        this.a2bValue = a2bValue;
    }

    public int getB2aEnable() {
        return b2aEnable;
    }

    public void setB2aEnable(int b2aEnable) {
        this.b2aEnable = b2aEnable;
    }

    public int getB2aValue() {
        return b2aValue;
    }

    public void setB2aValue(int b2aValue) {
        this.b2aValue = b2aValue;
    }

    public int getBlinkSwitch() {
        return blinkSwitch;
    }

    public void setBlinkSwitch(int blinkSwitch) {
        this.blinkSwitch = blinkSwitch;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getScenario() {
        return scenario;
    }

    public void setScenario(int scenario) {
        this.scenario = scenario;
    }

    /**
     * There is no setter for scenarioMode, so only Gson sets it.
     */
    public int getScenarioMode() {
        return scenarioMode;
    }

    public List<Point> getPointList() {
        // Returns the stored list itself, so changes made through it change this object.
        return pointList;
    }

    public void setPointList(List<Point> pointList) {
        this.pointList = pointList;
    }

    /**
     * The switch value the device reports (the enable flag).
     */
    public int getValue() {
        // Returns the same inherited field as getEnable.
        return enable;
    }

    @Override
    public String toString() {
        // The points appear through the list's and Point's own toString.
        return "VgLineDetectResp{" + "enable=" + enable + ", " + "level=" + level + ", " + "sensitivityLevel=" + sensitivityLevel + ", " + "sensitivity=" + sensitivity + ", " + "duration=" + duration + ", " + "timeStrategy=" + timeStrategy + ", " + "whiteLightEnable=" + whiteLightEnable + ", " + "a2bEnable=" + a2bEnable + ", " + "a2bValue=" + a2bValue + ", " + "b2aEnable=" + b2aEnable + ", " + "b2aValue=" + b2aValue + ", " + "blinkSwitch=" + blinkSwitch + ", " + "direction=" + direction + ", " + "scenario=" + scenario + ", " + "scenarioMode=" + scenarioMode + ", " + "pointList=" + pointList + "}";
    }
}
