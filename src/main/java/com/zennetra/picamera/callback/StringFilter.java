/*
 * Predicate on a message string, returning true when it passes.
 */
package com.zennetra.picamera.callback;

public interface StringFilter {
    boolean apply(String message);
}
