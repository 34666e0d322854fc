/*
 * Gson model of the store's data object: the app's identity and its newest version, each field
 * read under the JSON name given in SerializedName.
 */
package com.zennetra.picamera.upgrade2;

import com.google.gson.annotations.SerializedName;

/**
 * An app in the app store with its newest published version.
 */
public class AppDetails {
    @SerializedName("app")
    private App app;

    @SerializedName("version")
    private AppVersion version;

    public App getApp() {
        return app;
    }

    public AppVersion getVersion() {
        return version;
    }

    /**
     * The app part of the record, holding its numeric id, display name and package name.
     */
    public static class App {
        @SerializedName("id")
        private int id;

        @SerializedName("appName")
        private String appName;

        @SerializedName("packageName")
        private String packageName;

        public int getId() {
            return id;
        }

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
