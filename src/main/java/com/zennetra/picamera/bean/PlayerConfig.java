/*
 * Keeps the player mute flag in memory; updateFromLocal reads it from shared preferences and
 * setMute saves it there.
 */
package com.zennetra.picamera.bean;

import android.content.Context;

import com.zennetra.picamera.utils.SharedPreferenceManager;

public class PlayerConfig {

    /**
     * Stays false until updateFromLocal runs.
     */
    private boolean isMute = false;

    public void updateFromLocal(Context context) {
        isMute = SharedPreferenceManager.isPlayerMute(context);
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(Context context, boolean mute) {
        this.isMute = mute;
        SharedPreferenceManager.savePlayerMute(context, isMute);
    }
}
