package com.evderix.jcoplus.setting.bean;

import android.graphics.Point;

/**
 * A cross-border line worked out from a drawn segment: the two points beside its middle, with the
 * angle and length of the segment they were taken from.
 */
public class VGLineVO {
    private Point pointA;
    private Point pointB;
    private double fDegree;
    private double fLength;

    public void setPointA(Point pointA) {
        this.pointA = pointA;
    }

    public void setPointB(Point pointB) {
        this.pointB = pointB;
    }

    public void setfDegree(double fDegree) {
        this.fDegree = fDegree;
    }

    public void setfLength(double fLength) {
        this.fLength = fLength;
    }
}
