/*
 * Gson-mapped point with integer x and y values and an index, serialized under the keys x, y and
 * idx.
 */
package com.zennetra.picamera.data;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class PtzLocation {
    @SerializedName("x")
    private int x;

    @SerializedName("y")
    private int y;

    /**
     * The point's number in the cruise path, under "idx" as DeviceProperties.setCruisePath writes it.
     */
    @SerializedName("idx")
    @TargetJsonORM
    private int index;

    /**
     * Leaves all three ints at 0.
     */
    public PtzLocation() {
    }

    /**
     * Arguments run index first, then x, then y: new PtzLocation(2, 10, 20) prints as
     * PTZLocation{idx=2, x=10, y=20}.
     */
    public PtzLocation(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "PTZLocation{" +
                "idx=" + index +
                ", x=" + x +
                ", y=" + y +
                '}';
    }
}
