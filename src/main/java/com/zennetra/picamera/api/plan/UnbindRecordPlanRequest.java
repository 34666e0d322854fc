/*
 * Holds iotId and streamType for the request named by the class annotations and has no planId
 * field. streamType is marked required=false and stays 0 unless setStreamType is called.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("2.0.0")
@Path("/vision/customer/record/plan/unbind")
public class UnbindRecordPlanRequest {
	@QueryName(name ="iotId")
	private String iotId;
	@QueryName(name ="streamType", required=false)
	private int streamType;
	
	public String getIotId() {
		return iotId;
	}
	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}
	public void setIotId(String iotId) {
		this.iotId = iotId;
	}
	public int getStreamType() {
		return streamType;
	}
}
