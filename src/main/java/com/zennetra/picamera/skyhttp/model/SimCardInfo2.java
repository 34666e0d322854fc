/*
 * Gson-mapped description of one SIM card. It serves as an element of SimCardResponse2's list and
 * as the single data of CardInfoResponse and StorageCapacityResponse.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * A SIM card of a 4G camera: slot index, ICCID, state, remaining package and capacity, and
 * whether it is the selected card.
 */
public class SimCardInfo2 {
    @SerializedName("simIndex")
    private int simIndex;
    @SerializedName("iccid")
    private String iccid;
    @SerializedName("state")
    private String state;
    @SerializedName("mealSurplus")
    private double mealSurplus;
    @SerializedName("remainCapacity")
    private double remainCapacity;
    /**
     * An int flag rather than a boolean; setSelected lets callers change it locally after parsing.
     */
    @SerializedName("selected")
    private int selected;
    /**
     * Transient, so Gson neither reads nor writes it; it stays null until a caller fills it
     * through setStateText.
     */
    private transient String stateText;

    public int getSimIndex() {
        return simIndex;
    }

    public String getIccid() {
        return iccid;
    }

    public String getState() {
        return state;
    }

    public double getMealSurplus() {
        return mealSurplus;
    }

    public double getRemainCapacity() {
        return remainCapacity;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getStateText() {
        return stateText;
    }

    public void setStateText(String stateText) {
        this.stateText = stateText;
    }

    @Override
    public String toString() {
        // Leaves out mealSurplus, remainCapacity and stateText, so two cards differing only in
        // those print alike.
        return "SimCardInfo2{simIndex=" + simIndex + ", iccid='" + iccid + "', state='" + state
                + "', selected=" + selected + "}";
    }
}
