/*
 * Holds iotId and fileName for the request named by the class annotations, each tagged with
 * @QueryName; both fields stay null until their setters run, and values are stored exactly as
 * given.
 */
package com.zennetra.picamera.api.cloud;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("2.1.0")
@Path("/vision/customer/vod/cloudfile/get")
public class GetCloudFileRequest {

	@QueryName(name ="iotId")
	private String iotId;
	@QueryName(name ="fileName")
	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getIotId() {
		return iotId;
	}

	public void setIotId(String iotId) {
		this.iotId = iotId;
	}
	
}
