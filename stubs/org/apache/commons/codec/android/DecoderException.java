package org.apache.commons.codec.android;

// Stand-in for the commons-codec repackage (not served): hands on to the served commons-codec.
public class DecoderException extends Exception {
    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
