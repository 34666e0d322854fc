/*
 * Models a style configuration read from JSON: a description, a list of StyleItem entries each
 * giving a style number and its text, and a list of SettingItem entries that assign a style number
 * to a named module.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StyleConfig {

    @SerializedName("desc")
    private String  desc;
    /**
     * Both lists are null when their keys are absent and are returned by their getters without
     * copying.
     */
    @SerializedName("styleIntroduce")
    private List<StyleItem> styleIntroduce;
    @SerializedName("settings")
    private List<SettingItem> settings;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSettings(List<SettingItem> settings) {
        this.settings = settings;
    }

    public List<SettingItem> getSettings() {
        return settings;
    }

    public void setStyleIntroduce(List<StyleItem> styleIntroduce) {
        this.styleIntroduce = styleIntroduce;
    }

    public List<StyleItem> getStyleIntroduce() {
        return styleIntroduce;
    }

    /**
     * Declared static so Gson can create it without an enclosing StyleConfig instance.
     */
    public static class SettingItem {

        @SerializedName("module")
        private String  module;
        @SerializedName("desc")
        private String  desc;
        /**
         * An int, so a missing style key reads as 0.
         */
        @SerializedName("style")
        private int style;

        public String getDesc() {
            return desc;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public int getStyle() {
            return style;
        }
    }

    /**
     * Also static for the same reason; its style int uses the same key name as SettingItem's.
     */
    public static class StyleItem {

        @SerializedName("style")
        private int style;

        @SerializedName("desc")
        private String desc;

        public String getDesc() {
            return desc;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getStyle() {
            return style;
        }

    }

}
