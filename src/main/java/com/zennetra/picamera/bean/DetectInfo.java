/*
 * Holds a camera's line-crossing detection settings as Gson reads and writes them. Some Java field
 * names differ from their JSON keys: the two alarm switches and the line and arrow coordinates.
 * Several getters are second names for one field: getScenarioMode reads indoor, getWhiteLight
 * reads switchEnable, and the enter and leave alarm getters read the A-to-B and B-to-A switches.
 * Code that draws the line works through getPointList and setPointList, which pack the eight
 * coordinates into four points and unpack them again.
 */
package com.zennetra.picamera.bean;

import com.zennetra.picamera.annotation.TargetJsonORM;
import android.graphics.Point;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * Line-crossing detection of a camera (property VGLineDetect): the line from (x0, y0) to (x1, y1), the
 * direction arrow from (dx0, dy0) to (dx1, dy1), alarms for crossing A to B and B to A, and the alarm
 * light settings.
 */
@TargetJsonORM
public class DetectInfo {

    @Expose
    @SerializedName("enable")
    private int enable;

    @Expose
    @SerializedName("level")
    private int level;

    @Expose
    @SerializedName("thresh")
    private int thresh;

    @Expose
    @SerializedName("indoor")
    private int indoor;

    @Expose
    @SerializedName("blink")
    private int blinkMode;

    @Expose
    @SerializedName("dir")
    private int detectDirection;

    @Expose
    @SerializedName("duration")
    private int whiteLightDuration;

    @Expose
    @SerializedName("timestrategy")
    private String timeStrategy;

    @Expose
    @SerializedName("white_light")
    private int switchEnable;

    /**
     * Gson fills this from enter_alarm_enable. getEnterAlarmEnable returns the same value, so the
     * two getters can never disagree.
     */
    @Expose
    @SerializedName("enter_alarm_enable")
    private int aToBSwitch;

    @Expose
    @SerializedName("enter_alarm_type")
    private int aToBType;

    @Expose
    @SerializedName("leave_alarm_enable")
    private int bToASwitch;

    @Expose
    @SerializedName("leave_alarm_type")
    private int bToAType;

    /**
     * JSON x0 and y0 land in lineX1 and lineY1. The keys count from 0 while the field names count
     * from 1, so JSON x1 is the line end, not its start.
     */
    @Expose
    @SerializedName("x0")
    private int lineX1;

    @Expose
    @SerializedName("y0")
    private int lineY1;

    @Expose
    @SerializedName("x1")
    private int lineX2;

    @Expose
    @SerializedName("y1")
    private int lineY2;

    /**
     * The arrow uses the same scheme: dx0 and dy0 give the first arrow point, and dx1 and dy1 give
     * the second.
     */
    @Expose
    @SerializedName("dx0")
    private int arrowX1;

    @Expose
    @SerializedName("dy0")
    private int arrowY1;

    @Expose
    @SerializedName("dx1")
    private int arrowX2;

    @Expose
    @SerializedName("dy1")
    private int arrowY2;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getThresh() {
        return thresh;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public int getIndoor() {
        return indoor;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    /**
     * Returns the indoor field under a second name. It has no setter of its own, so change the
     * value through setIndoor.
     */
    public int getScenarioMode() {
        return indoor;
    }

    public int getBlinkMode() {
        return blinkMode;
    }

    public void setBlinkMode(int blinkMode) {
        this.blinkMode = blinkMode;
    }

    public int getDetectDirection() {
        return detectDirection;
    }

    public void setDetectDirection(int detectDirection) {
        this.detectDirection = detectDirection;
    }

    public int getWhiteLightDuration() {
        return whiteLightDuration;
    }

    public void setWhiteLightDuration(int whiteLightDuration) {
        this.whiteLightDuration = whiteLightDuration;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public int getSwitchEnable() {
        return switchEnable;
    }

    public void setSwitchEnable(int switchEnable) {
        this.switchEnable = switchEnable;
    }

    /**
     * Reads the same field as getSwitchEnable, which Gson fills from white_light.
     */
    public int getWhiteLight() {
        return switchEnable;
    }

    public int getAToBSwitch() {
        return aToBSwitch;
    }

    public void setAToBSwitch(int aToBSwitch) {
        this.aToBSwitch = aToBSwitch;
    }

    public int getEnterAlarmEnable() {
        return aToBSwitch;
    }

    public int getAToBType() {
        return aToBType;
    }

    public void setAToBType(int aToBType) {
        this.aToBType = aToBType;
    }

    public int getBToASwitch() {
        return bToASwitch;
    }

    public void setBToASwitch(int bToASwitch) {
        this.bToASwitch = bToASwitch;
    }

    /**
     * Reads bToASwitch, which Gson fills from leave_alarm_enable.
     */
    public int getLeaveAlarmEnable() {
        return bToASwitch;
    }

    public int getBToAType() {
        return bToAType;
    }

    public void setBToAType(int bToAType) {
        this.bToAType = bToAType;
    }

    public int getLineX1() {
        return lineX1;
    }

    public void setLineX1(int lineX1) {
        this.lineX1 = lineX1;
    }

    public int getLineY1() {
        return lineY1;
    }

    public void setLineY1(int lineY1) {
        this.lineY1 = lineY1;
    }

    public int getLineX2() {
        return lineX2;
    }

    public void setLineX2(int lineX2) {
        this.lineX2 = lineX2;
    }

    public int getLineY2() {
        return lineY2;
    }

    public void setLineY2(int lineY2) {
        this.lineY2 = lineY2;
    }

    public int getArrowX1() {
        return arrowX1;
    }

    public void setArrowX1(int arrowX1) {
        this.arrowX1 = arrowX1;
    }

    public int getArrowY1() {
        return arrowY1;
    }

    public void setArrowY1(int arrowY1) {
        this.arrowY1 = arrowY1;
    }

    public int getArrowX2() {
        return arrowX2;
    }

    public void setArrowX2(int arrowX2) {
        this.arrowX2 = arrowX2;
    }

    public int getArrowY2() {
        return arrowY2;
    }

    public void setArrowY2(int arrowY2) {
        this.arrowY2 = arrowY2;
    }

    /**
     * The line start, line end and the two arrow points, in that order.
     */
    public List<Point> getPointList() {
        // Builds new Point objects on each call. Changing the returned list or its points leaves
        // this object as it was until the list goes back through setPointList.
        List<Point> points = new ArrayList<>(4);
        points.add(new Point(lineX1, lineY1));
        points.add(new Point(lineX2, lineY2));
        points.add(new Point(arrowX1, arrowY1));
        points.add(new Point(arrowX2, arrowY2));
        return points;
    }

    /**
     * Takes the points in the order getPointList returns them; with fewer than four every
     * coordinate is cleared.
     */
    public void setPointList(List<Point> points) {
        // Only the first four entries are used, and any beyond them are ignored. A null list is
        // treated like a short one, so the old coordinates are never kept. For example, three
        // points give a line from (0, 0) to (0, 0).
        boolean valid = points != null && points.size() >= 4;
        lineX1 = valid ? points.get(0).x : 0;
        lineY1 = valid ? points.get(0).y : 0;
        lineX2 = valid ? points.get(1).x : 0;
        lineY2 = valid ? points.get(1).y : 0;
        arrowX1 = valid ? points.get(2).x : 0;
        arrowY1 = valid ? points.get(2).y : 0;
        arrowX2 = valid ? points.get(3).x : 0;
        arrowY2 = valid ? points.get(3).y : 0;
    }
}
