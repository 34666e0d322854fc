/*
 * Holds the alarm picture records that Gson reads from the "pictureList" key of a response. The
 * getter returns the list it was given, or null when the key was absent.
 */
package com.zennetra.picamera.iotresponse.linkvisual;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.database.TbAlarmPicture;

import java.util.List;

public class PictureList {

    @SerializedName("pictureList")
    private List<TbAlarmPicture> pictureList;

    public List<TbAlarmPicture> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<TbAlarmPicture> pictureList) {
        this.pictureList = pictureList;
    }
}
