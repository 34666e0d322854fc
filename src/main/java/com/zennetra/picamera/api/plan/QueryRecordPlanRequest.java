/*
 * Holds pageStart, pageSize and timeZone for the request named by the class annotations, with no
 * device or plan identifier. Each is an int marked required=false; pageSize starts at 0 here,
 * since no initializer gives it a default the way QueryRecordRequest sets 20.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth") 
@ApiVersion("2.1.0")  
@Path("/vision/customer/record/plan/query")
public class QueryRecordPlanRequest {

	@QueryName(name ="pageStart", required=false)
	private int pageStart;
	@QueryName(name ="pageSize", required=false)
	private int pageSize;
	@QueryName(name ="timeZone", required=false)
	private int timeZone;
	
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getPageStart() {
		return pageStart;
	}
	public void setPageStart(int pageStart) {
		this.pageStart = pageStart;
	}
	public int getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}
	
	
}
