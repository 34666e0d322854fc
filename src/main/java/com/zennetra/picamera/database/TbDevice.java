/*
 * Holds a camera's id, name and group, plus its cover settings: coverType takes one of the four
 * COVER_TYPE codes, and coverUri and frameUri are two URI strings.
 */
package com.zennetra.picamera.database;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * 摄像头信息。
 */
public class TbDevice {

    public static final int COVER_TYPE_DEFAULT = 0;//默认封面
    public static final int COVER_TYPE_RECOMMENDATION = 1;//推荐封面
    public static final int COVER_TYPE_LAST_FRAME = 2;//最后一帧
    public static final int COVER_TYPE_CUSTOM_PICTURE = 3;//用户自定义

    private String id;
    private String name;
    private int coverType;
    private String coverUri;
    private String frameUri;
    private String groupName;

    /**
     * Takes the id, name and group from the CameraInfo and the cover type from
     * App.getPosterDefaultCoverType(). Both URI fields stay null.
     */
    public TbDevice(CameraInfo cameraInfo) {
        this.id = cameraInfo.getIotId();
        this.name = cameraInfo.getNickName();
        this.groupName = cameraInfo.getGroupName();
        this.coverType = App.getPosterDefaultCoverType();
    }

    public TbDevice() {

    }

    /**
     * Delegates to copy, so there is a single field list. A new field must be added in copy for
     * both this constructor and copy to carry it over.
     */
    public TbDevice(TbDevice tbDevice) {
        copy(tbDevice);
    }

    /**
     * Overwrites every field of this object from the argument, nulls included. A null argument
     * throws NullPointerException.
     */
    public void copy(TbDevice tbDevice) {
        this.id = tbDevice.id;
        this.name = tbDevice.name;
        this.coverType = tbDevice.coverType;
        this.coverUri = tbDevice.coverUri;
        this.frameUri = tbDevice.frameUri;
        this.groupName = tbDevice.groupName;
    }

    public TbDevice(String id, String name, int coverType, String coverUri, String frameUri, String groupName) {
        this.id = id;
        this.name = name;
        this.coverType = coverType;
        this.coverUri = coverUri;
        this.frameUri = frameUri;
        this.groupName = groupName;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCoverType() {
        return coverType;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFrameUri() {
        return frameUri;
    }

    public void setFrameUri(String frameUri) {
        this.frameUri = frameUri;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }
}
