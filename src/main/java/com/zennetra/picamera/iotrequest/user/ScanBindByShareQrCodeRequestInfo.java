/*
 * Carries the key from a scanned share QR code, tagged as the qrKey query value, for a request
 * marked with the scanBindByShareQrCode path and iotAuth.
 */
package com.zennetra.picamera.iotrequest.user;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/uc/scanBindByShareQrCode")
public class ScanBindByShareQrCodeRequestInfo {
    @QueryName(name = "qrKey")
    private String qrKey;

    public String getQrKey() {
        return qrKey;
    }

    public void setQrKey(String qrKey) {
        this.qrKey = qrKey;
    }
}
