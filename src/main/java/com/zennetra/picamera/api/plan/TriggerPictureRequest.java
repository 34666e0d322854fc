/*
 * Carries only an iotId, tagged with @QueryName, for the request named by the class annotations;
 * it is null until setIotId runs.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth") 
@ApiVersion("2.0.0")  
@Path("/vision/customer/picture/trigger")
public class TriggerPictureRequest {

	@QueryName(name ="iotId")
	private String iotId;
	public String getIotId() {
		return iotId;
	}
	public void setIotId(String iotId) {
		this.iotId = iotId;
	}
	
}
