package com.zennetra.picamera.jcp.bean;

import java.util.Map;

/**
 * The video encoders of a camera, "devvecfg -act list": stream 0 is the main stream, stream 1 the sub stream.
 */
public class DevVecConfig {

    private Map<Integer, EncoderConfig> streams;

    public void setStreams(Map<Integer, EncoderConfig> streams) {
        this.streams = streams;
    }

    public EncoderConfig getMainStream() {
        return streams == null ? null : streams.get(0);
    }

    public EncoderConfig getSubStream() {
        return streams == null ? null : streams.get(1);
    }

    public EncoderConfig getMainEncoder() {
        return getMainStream();
    }

    public EncoderConfig getSubEncoder() {
        return getSubStream();
    }
}
