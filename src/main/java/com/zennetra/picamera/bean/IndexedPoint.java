/*
 * A JSON point with an index and integer x and y coordinates, mapped by Gson under the keys idx, x
 * and y.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class IndexedPoint {

    @SerializedName("idx")
    private int idx;
    @SerializedName("x")
    private int x;
    @SerializedName("y")
    private int y;


    /**
     * The no-argument constructor lets Gson create the object before filling its fields from JSON.
     */
    public IndexedPoint() {
    }

    public IndexedPoint(int idx, int x, int y) {
        this.idx = idx;
        this.x = x;
        this.y = y;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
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


}
