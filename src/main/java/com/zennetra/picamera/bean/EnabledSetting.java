/*
 * Caches one boolean setting in memory and persists it through DeviceUtils. Call load before
 * reading, or the value stays false. The alias methods read that same flag, and both alias setters
 * route through save, so the enabled and muted names share one stored value.
 */
package com.zennetra.picamera.bean;

import android.content.Context;

import com.zennetra.picamera.utils.DeviceUtils;

public class EnabledSetting {

    /**
     * Stays false until load or save runs.
     */
    private boolean enabled = false;
    public void load(Context context) {
        enabled = DeviceUtils.readEnabled(context);
    }

    /**
     * Updates the field first so that reads made right afterward see the new value, then writes it
     * to storage.
     */
    public void save(Context context, boolean value) {
        this.enabled = value;
        DeviceUtils.saveEnabled(context, value);
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    // The names the player screens use for the members above.

    public boolean isEnabled() {
        return getEnabled();
    }

    public boolean isMuted() {
        return getEnabled();
    }

    public boolean getValue() {
        return getEnabled();
    }

    public boolean getConfig() {
        return getEnabled();
    }

    public void setEnabled(Context context, boolean value) {
        save(context, value);
    }

    public void setMuted(Context context, boolean value) {
        save(context, value);
    }
}
