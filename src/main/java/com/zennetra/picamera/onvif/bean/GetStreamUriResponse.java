/*
 * Carries the stream URL a GetStreamUri reply returns. Its toString appends the parent's text
 * after the url.
 */
package com.zennetra.picamera.onvif.bean;

/**
 * Reply of GetStreamUri.
 */
public class GetStreamUriResponse extends OnvifResponse {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "GetStreamUriResponse{url='" + url + "', " + super.toString() + "}";
    }
}
