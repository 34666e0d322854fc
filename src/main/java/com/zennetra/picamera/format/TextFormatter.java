package com.zennetra.picamera.format;

/**
 * The detection settings' value texts (text.TextFormatter) under the name these screens import.
 */
public class TextFormatter extends com.zennetra.picamera.text.TextFormatter {
}
