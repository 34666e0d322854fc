/*
 * Holds iotId and month for the request named by the class annotations, both tagged with
 * @QueryName; month is kept as a String and passed through unchanged, so its format is whatever
 * the caller supplies.
 */
package com.zennetra.picamera.api.cloud;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("2.0.0")
@Path("/vision/customer/monthrecord/query")
public class QueryMonthRecordRequest {

	@QueryName(name ="iotId")
	private String iotId;
	@QueryName(name ="month")
	private String month;
	public String getIotId() {
		return iotId;
	}
	public void setIotId(String iotId) {
		this.iotId = iotId;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	
}
