/*
 * Declares a public class HttpRequest whose body has no fields or methods.
 */
package com.zennetra.picamera.httpd;

public class HttpRequest {


}
