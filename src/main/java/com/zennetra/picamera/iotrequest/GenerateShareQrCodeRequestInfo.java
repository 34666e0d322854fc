/*
 * Holds the parameters of a share QR code request at API version 1.0.2. It lists device ids, scene
 * ids and a group id, and all three are marked optional. The class itself sets no rule on which of
 * them must be given.
 */
package com.zennetra.picamera.iotrequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@Path(value = "/uc/generateShareQrCode")
@ApiVersion(value = "1.0.2")
@AuthType(value = "iotAuth")
public class GenerateShareQrCodeRequestInfo {
    @QueryName(name = "iotIdList", required = false)
    private List<String> iotIdList;
    @QueryName(name = "sceneIdList", required = false)
    private List<String> sceneIdList;
    @QueryName(name = "groupId", required = false)
    private String groupId;

    public List<String> getIotIdList() {
        return iotIdList;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through the
     * getter.
     */
    public void setIotIdList(List<String> iotIdList) {
        this.iotIdList = iotIdList;
    }

    public List<String> getSceneIdList() {
        return sceneIdList;
    }

    public void setSceneIdList(List<String> sceneIdList) {
        this.sceneIdList = sceneIdList;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
