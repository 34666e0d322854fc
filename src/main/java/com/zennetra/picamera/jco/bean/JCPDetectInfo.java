/*
 * Declares an abstract base type with no fields or methods, so it carries no state or behaviour.
 */
package com.zennetra.picamera.jco.bean;

public abstract class JCPDetectInfo {

}
