package com.zennetra.picamera.tvtelephonecall;

import com.zennetra.picamera.skyhttp.BaseResponse2;

/**
 * The call server's answer to a room query.
 */
public class CallResponse extends BaseResponse2<RoomStatus> {
}
