package com.zennetra.picamera.utils;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the started screens, so code without a screen of its own can reach the one in
 * front, and remembers app-wide one-time flags such as the mobile-network tip of the player.
 */
public class AppHelper {
    private final App app;
    private final List<BaseActivity> startedActivities = new ArrayList<>();
    private boolean playerTipMobileNetwork = false;

    public AppHelper(App app) {
        this.app = app;
    }

    /** Starts with no screen and the player tip not yet shown. */
    public synchronized void init() {
        startedActivities.clear();
        playerTipMobileNetwork = false;
    }

    /** A screen started: it is now the one in front. */
    public synchronized void attach(BaseActivity activity) {
        startedActivities.remove(activity);
        startedActivities.add(activity);
    }

    public synchronized void detach(BaseActivity activity) {
        startedActivities.remove(activity);
    }

    /** The screen started last and not stopped since, or null when none is started. */
    public synchronized BaseActivity getCurrentActivity() {
        if (startedActivities.isEmpty()) {
            return null;
        }
        return startedActivities.get(startedActivities.size() - 1);
    }

    /** Whether the player already told the user it plays over the mobile network. */
    public boolean hasPlayerTipMobileNetwork() {
        return playerTipMobileNetwork;
    }

    public void setPlayerTipMobileNetwork(boolean playerTipMobileNetwork) {
        this.playerTipMobileNetwork = playerTipMobileNetwork;
    }
}
