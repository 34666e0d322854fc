package com.zennetra.picamera.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

/**
 * Asks for a share code of the given devices; the answer carries it as "qrKey".
 */
@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/uc/generateShareQrCode")
public class QrCodeRequestBody {
    @QueryName(name = "iotIdList")
    private List<String> ids;

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}
