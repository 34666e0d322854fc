/*
 * Gathers the device IDs for a batch OTA upgrade request under the iotIds query name. The IDs can
 * be set as a whole list or added one at a time.
 */
package com.zennetra.picamera.iotrequest.ota;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.ArrayList;
import java.util.List;

@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/thing/ota/batchUpgradeByUser")
public class BatchUpgradeByUserRequestInfo {
    @QueryName(name = "iotIds")
    List<String> iotIds;

    public List<String> getIotIds() {
        return iotIds;
    }

    public void setIotIds(List<String> iotIds) {
        this.iotIds = iotIds;
    }

    /**
     * Creates the list on first use and keeps duplicates. If a list was passed to setIotIds, the
     * ID is appended to that same list rather than to a copy.
     */
    public void addIotId(String id) {
        if (iotIds == null) {
            iotIds = new ArrayList<>();
        }
        iotIds.add(id);
    }
}
