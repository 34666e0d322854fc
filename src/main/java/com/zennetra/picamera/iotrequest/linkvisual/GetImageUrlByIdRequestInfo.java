/*
 * Carries a device iotId, a list of picture ids and an int type for the
 * /vision/customer/picture/querybyids path, tagged version 2.1.0 with auth type iotAuth.
 */
package com.zennetra.picamera.iotrequest.linkvisual;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

/**
 *   根据图片 ID 查询图片 URL 地址
 */

@ApiVersion("2.1.0")
@AuthType("iotAuth")
@Path("/vision/customer/picture/querybyids")
public class GetImageUrlByIdRequestInfo {

    @QueryName(name = "iotId")
    private String  iotId;
    /**
     * setPictureIdList keeps the caller's list object itself, so later changes to that list show
     * through getPictureIdList.
     */
    @QueryName(name = "pictureIdList")
    private List<String> pictureIdList;
    /**
     * type is a primitive int and reads 0 until setType is called.
     */
    @QueryName(name = "type")
    private int type;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public List<String> getPictureIdList() {
        return pictureIdList;
    }

    public void setPictureIdList(List<String> pictureIdList) {
        this.pictureIdList = pictureIdList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
