/*
 * Holds planId, iotId and streamType for the request named by the class annotations, each tagged
 * with @QueryName; planId and iotId stay null until their setters run.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("2.0.0")
@Path("/vision/customer/eventrecord/plan/device/bind")
public class BindDevicePlanRequest {
	@QueryName(name ="planId")
	private String planId;
	@QueryName(name ="iotId")
	private String iotId;
	/**
	 * Tagged required=false, but as a primitive int it always holds a value: 0 until setStreamType
	 * is called.
	 */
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
	public String getPlanId() {
		return planId;
	}
	public void setPlanId(String planId) {
		this.planId = planId;
	}
	public int getStreamType() {
		return streamType;
	}
}
