/*
 * Holds planId, iotId and an optional streamType for the request named by the class annotations,
 * each tagged with @QueryName; the String fields are null until set.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("2.0.0")
@Path("/vision/customer/record/plan/bind")
public class BindRecordPlanRequest {	
	@QueryName(name ="planId")
	private String planId;
	@QueryName(name ="iotId")
	private String iotId;
	/**
	 * Marked required=false, yet as a primitive int it never lacks a value and reads 0 until
	 * setStreamType changes it.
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
