/*
 * Maps a people-detection setting under its JCP keys: enable, threshold, screen enable, mbdesc
 * area string, level, outdoor, humandistance, time strategy and sounden. Several getters rename
 * their fields: getScenario and getScenarioMode both return outdoor, and getSensitivity returns
 * humandistance. The nested Level class wraps one instance and reads and writes its level field
 * directly, so a change made through it shows in getLevel at once. The sound flag is exposed only
 * as a boolean, true just when the stored value is 1.
 */
package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * {"enable":1,"thresh":1,"mbdesc":"[eeeeeeeeeeeeeeeeeeeddddddddddddddddfffg   ]","level":4}
 */

public class JCPPeopleDetectInfo {

    @JCPSerializedName("enable")
    private int enable;

    @JCPSerializedName("thresh")
    private int thresh;

    @JCPSerializedName("screenenable")
    private int screenEnable;

    @JCPSerializedName("mbdesc")
    private String mbdesc;

    @JCPSerializedName("level")
    private int level;

    @JCPSerializedName("outdoor")
    private int outdoor;

    @JCPSerializedName("humandistance")
    private int humandistance;

    @JCPSerializedName("timestrategy")
    private String timeStrategy;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getThresh() {
        return thresh;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public int getScreenEnable() {
        return screenEnable;
    }

    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

    public String getMbDesc() {
        return mbdesc;
    }

    public void setMbdesc(String mbdesc) {
        this.mbdesc = mbdesc;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScenario() {
        return outdoor;
    }

    public void setScenario(int outdoor) {
        this.outdoor = outdoor;
    }

    public int getHumanDistance() {
        return humandistance;
    }

    public void setHumandistance(int humandistance) {
        this.humandistance = humandistance;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    /** Sensitivity is the human distance that the alarm's sensitivity screen sets (1 low, 50 medium, 100 high). */
    public int getSensitivity() {
        return humandistance;
    }

    /** The detection level (0 off to 3 high) as the human-area screens read it and their sensitivity screen sets it by -level. */
    public static final class Level {
        /**
         * Not copied: the wrapper shares the instance it was given, and a null instance throws on
         * the first get or set.
         */
        private final JCPPeopleDetectInfo info;

        public Level(JCPPeopleDetectInfo info) {
            this.info = info;
        }

        public int getSensitivity() {
            return info.level;
        }

        public void setSensitivity(int level) {
            info.level = level;
        }
    }

    public int getScenarioMode() {
        return outdoor;
    }

    /**
     * Mapped like the other fields even though it is declared after the accessors; it has no
     * setter.
     */
    @JCPSerializedName("sounden")
    private int soundEnable;

    public boolean isSoundEnabled() {
        // Any value other than 1, such as 0 or 2, reads as false.
        return soundEnable == 1;
    }
}
