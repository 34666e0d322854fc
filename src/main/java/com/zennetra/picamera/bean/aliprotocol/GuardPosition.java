/*
 * Holds a named, numbered position with x, y and z coordinates and an enable flag, mapped by Gson
 * to short JSON keys. It can be built from a PtzLocation, taking that location's index as its id,
 * and matches tells whether an enabled entry has the same index, x and y as a given location.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.data.PtzLocation;

@TargetJsonORM
public class GuardPosition {
    @SerializedName("enable")
    private int enable;
    @SerializedName("name")
    private String name;
    @SerializedName("id")
    private int id;
    @SerializedName("x")
    private int posX;
    @SerializedName("y")
    private int posY;
    @SerializedName("z")
    private int posZ;

    public GuardPosition() {
    }

    /**
     * A null source leaves every field at its default: 0 for the numbers and a null name.
     */
    public GuardPosition(GuardPosition config) {
        if (config != null) {
            this.enable = config.enable;
            this.posX = config.posX;
            this.posY = config.posY;
            this.posZ = config.posZ;
            this.name = config.name;
            this.id = config.id;
        }
    }

    /**
     * The result has enable 0, a null name and z set to 0, so matches reports false for it until
     * enable is set to 1.
     */
    public GuardPosition(PtzLocation location) {
        this.posX = location.getX();
        this.posY = location.getY();
        this.id = location.getIndex();
        this.posZ = 0;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Needs enable to be exactly 1; z and name are not compared, and a null location gives false.
     */
    public boolean matches(PtzLocation location) {
        return location == null ? false : enable == 1 && location.getIndex() == id
                && location.getX() == posX
                && location.getY() == posY;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setPosX(int x) {
        this.posX = x;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosY(int y) {
        this.posY = y;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosZ(int z) {
        this.posZ = z;
    }

    public int getPosZ() {
        return posZ;
    }

    @Override
    public String toString() {
        return "GuardPosition{" +
                "enable=" + enable +
                ", x=" + posX +
                ", y=" + posY +
                ", z=" + posZ +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }
}
