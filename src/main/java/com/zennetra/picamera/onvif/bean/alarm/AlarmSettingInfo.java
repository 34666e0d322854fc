/*
 * Groups five detection responses (motion, shelter, VgRect, VgLine and human) into one holder with
 * a getter and setter for each. It has no logic or validation, and any field may be null until its
 * setter is called.
 */
package com.zennetra.picamera.onvif.bean.alarm;

import com.zennetra.picamera.bean.detect.HumanDetectResp;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VgLineDetectResp;
import com.zennetra.picamera.bean.alarm.detect.VgRectDetectResp;

public class AlarmSettingInfo {

    /**
     * Each field starts null and changes only through its setter; the holder stores the objects it
     * is given rather than copies, so callers share them.
     */
    private MotionDetectResp motionDetectResp;

    private ShelterDetectResp shelterDetectResp;

    private VgRectDetectResp vgRectDetectResp;

    private VgLineDetectResp vgLineDetectResp;

    private HumanDetectResp humanDetectResp;

    public HumanDetectResp getHumanDetectResp() {
        return humanDetectResp;
    }

    public MotionDetectResp getMotionDetectResp() {
        return motionDetectResp;
    }

    public ShelterDetectResp getShelterDetectResp() {
        return shelterDetectResp;
    }

    public VgLineDetectResp getVgLineDetectResp() {
        return vgLineDetectResp;
    }

    public VgRectDetectResp getVgRectDetectResp() {
        return vgRectDetectResp;
    }

    public void setHumanDetectResp(HumanDetectResp humanDetectResp) {
        this.humanDetectResp = humanDetectResp;
    }

    public void setMotionDetectResp(MotionDetectResp motionDetectResp) {
        this.motionDetectResp = motionDetectResp;
    }

    public void setShelterDetectResp(ShelterDetectResp shelterDetectResp) {
        this.shelterDetectResp = shelterDetectResp;
    }

    public void setVgLineDetectResp(VgLineDetectResp vgLineDetectResp) {
        this.vgLineDetectResp = vgLineDetectResp;
    }

    public void setVgRectDetectResp(VgRectDetectResp vgRectDetectResp) {
        this.vgRectDetectResp = vgRectDetectResp;
    }
}
