/*
 * Describes one downloadable file as read from JSON: a name, a source url and a relativePath, each
 * a String that is null if absent.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class DownloadFile {

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    /**
     * Stored exactly as received; nothing here joins it to a base directory.
     */
    @SerializedName("relativePath")
    private String relativePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
