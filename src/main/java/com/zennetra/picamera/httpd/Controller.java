/*
 * Contract for handlers that turn one NanoHTTPD session into a response.
 */
package com.zennetra.picamera.httpd;

import fi.iki.elonen.NanoHTTPD;

public interface Controller {
    NanoHTTPD.Response service(NanoHTTPD.IHTTPSession iHTTPSession);
}
