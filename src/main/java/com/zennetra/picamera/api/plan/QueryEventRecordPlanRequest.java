/*
 * Holds paging and time-zone values for the request named by the class annotations, with no device
 * or plan identifier field. All three ints are marked required=false and start at 0, including
 * pageSize, which is given no default here.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth") 
@ApiVersion("2.1.0")  
@Path("/vision/customer/eventrecord/plan/query")
public class QueryEventRecordPlanRequest {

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
