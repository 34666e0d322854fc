/*
 * Holds planId and an optional timeZone for the request named by the class annotations. planId is
 * null until set, while timeZone, a primitive int marked required=false, stays 0 if setTimeZone is
 * never called.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("2.1.0")
@Path("/vision/customer/record/plan/get")
public class GetRecordPlanRequest {
	@QueryName(name ="planId")
	private String planId;
	@QueryName(name ="timeZone", required=false)
	private int timeZone;
	
	public String getPlanId() {
		return planId;
	}
	
	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}
	
	public void setPlanId(String planId) {
		this.planId = planId;
	}
	
	public int getTimeZone() {
		return timeZone;
	}
}
