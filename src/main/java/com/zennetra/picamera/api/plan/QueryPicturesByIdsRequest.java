/*
 * Holds iotId, a pictureIdList and an int type for the request named by the class annotations,
 * each tagged with @QueryName; type stays 0 until setType runs.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@AuthType("iotAuth")
@ApiVersion("2.1.0")
@Path("/vision/customer/picture/querybyids")
public class QueryPicturesByIdsRequest {
	@QueryName(name ="iotId")
	private String iotId;
	/**
	 * setPictureIdList keeps the caller's List reference and getPictureIdList returns that same
	 * reference, so a change made through either one is seen by both.
	 */
	@QueryName(name ="pictureIdList")
	private List<String> pictureIdList;
	@QueryName(name ="type")
	private int type;

	
	public String getIotId() {
		return iotId;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public void setIotId(String iotId) {
		this.iotId = iotId;
	}
	
	public void setPictureIdList(List<String> pictureIdList) {
		this.pictureIdList = pictureIdList;
	}
	
	public List<String> getPictureIdList() {
		return this.pictureIdList;
	}
	public int getType() {
		return type;
	}	
}
