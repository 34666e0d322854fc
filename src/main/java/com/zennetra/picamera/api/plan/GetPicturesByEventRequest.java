/*
 * Holds iotId and an eventIds list for the request named by the class annotations; the list is
 * either replaced whole by setEventIds or grown by addEventIds and addEventId.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@AuthType("iotAuth")
@ApiVersion("2.1.0")
@Path("/vision/customer/pic/getbyevent")
public class GetPicturesByEventRequest {

	@QueryName(name ="iotId")
	private String iotId;
	@QueryName(name ="eventIds")
	private List<String> eventIds;
	
	public List<String> getEventIds() {
		return eventIds;
	}
	public void setIotId(String iotId) {
		this.iotId = iotId;
	}
	public void setEventIds(List<String> eventIds) {
		this.eventIds = eventIds;
	}
	/**
	 * Creates the list on first use, then appends; for example, starting from null,
	 * addEventIds("a", "b") gives [a, b]. A null array adds nothing but still leaves an empty list
	 * behind.
	 */
	public void addEventIds(String... items) {
		if (eventIds == null) {
			this.eventIds = new ArrayList<>();
		}
		if (items != null) {
			this.eventIds.addAll(Arrays.asList(items));
		}
	}
	public String getIotId() {
		return iotId;
	}
	

    /**
     * Passes eventId as a one-element array, so a null eventId becomes a null entry in the list
     * rather than being skipped.
     */
    public void addEventId(String eventId) {
        addEventIds(eventId);
    }
}
