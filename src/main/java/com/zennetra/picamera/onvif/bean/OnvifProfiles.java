/*
 * Holds the media profiles from one GetProfiles reply, along with the success, code and message
 * fields of the base response.
 */
package com.zennetra.picamera.onvif.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of GetProfiles.
 */
public class OnvifProfiles extends OnvifResponse {

    /**
     * Starts empty, so a reply with no profiles gives an empty list rather than null, unless the
     * setter is given null.
     */
    private List<Profile> profileList = new ArrayList<>();

    public List<Profile> getProfileList() {
        return profileList;
    }

    public void setProfileList(List<Profile> profileList) {
        this.profileList = profileList;
    }

    @Override
    public String toString() {
        return "OnvifProfiles{" + profileList + ", " + super.toString() + "}";
    }
}
