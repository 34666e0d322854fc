/*
 * Collects the parameters for the request named by the class annotations: an iotId, a beginTime to
 * endTime pair, and paging and filter settings. The setters store values as given, with no range
 * or order checks, so beginTime and endTime are held in whatever order the caller sets them.
 * Fields marked required=false are primitives, so an unset one still holds a value rather than
 * being absent.
 */
package com.zennetra.picamera.api.cloud;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("2.1.1")
@Path("/vision/customer/record/query")
public class QueryRecordRequest {

	@QueryName(name ="iotId")
	private String iotId;
	@QueryName(name ="streamType", required = false)
	private int streamType;
	@QueryName(name ="beginTime")
	private int beginTime;
	@QueryName(name ="endTime")
	private int endTime;
	@QueryName(name ="pageStart", required = false)
	private int pageStart;
	@QueryName(name ="needSnapshot", required = false)
	private boolean needSnapshot;
	/**
	 * Starts as 0x63 unless setRecordType overrides it, while the other optional ints start at 0
	 * and needSnapshot starts as false.
	 */
	@QueryName(name ="recordType", required = false)
	private int recordType = 0x63;
	/**
	 * Starts at 20, so a request built without calling setPageSize still carries a page size of
	 * 20.
	 */
	@QueryName(name ="pageSize", required = false)
	private int pageSize = 20;
	
	public int getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}
	public void setIotId(String iotId) {
		this.iotId = iotId;
	}
	public void setNeedSnapshot(boolean needSnapshot) {
		this.needSnapshot = needSnapshot;
	}
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	public String getIotId() {
		return iotId;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageStart(int pageStart) {
		this.pageStart = pageStart;
	}
	public int getPageStart() {
		return pageStart;
	}
	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}
	public int getRecordType() {
		return recordType;
	}
	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}
	public int getStreamType() {
		return streamType;
	}
	public boolean getNeedSnapshot() {
		return needSnapshot;
	}

}
