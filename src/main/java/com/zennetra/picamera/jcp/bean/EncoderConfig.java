/*
 * Holds one encoder record of seven int keys, each with a getter and setter, so a listed record
 * can be edited and written back. DevVecConfig keeps these in a map keyed by stream number, 0 for
 * the main stream and 1 for the sub stream.
 */
package com.zennetra.picamera.jcp.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * One video stream encoder, as listed and set by "devvecfg".
 */
public class EncoderConfig {

    /**
     * The record's own id value. DevVecConfig looks streams up by its map key, not by this field.
     */
    @JCPSerializedName("id")
    private int id;

    @JCPSerializedName("codec")
    private int codec;

    /**
     * An int code as the device sends it. Its meaning is not interpreted in this class.
     */
    @JCPSerializedName("vencsize")
    private int vencSize;

    @JCPSerializedName("fps")
    private int fps;

    @JCPSerializedName("bps")
    private int bps;

    @JCPSerializedName("gop")
    private int gop;

    /**
     * Held as the int read from "fixbps", without conversion to a boolean.
     */
    @JCPSerializedName("fixbps")
    private int fixBps;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCodec() {
        return codec;
    }

    public void setCodec(int codec) {
        this.codec = codec;
    }

    public int getVencSize() {
        return vencSize;
    }

    public void setVencSize(int vencSize) {
        this.vencSize = vencSize;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getBps() {
        return bps;
    }

    public void setBps(int bps) {
        this.bps = bps;
    }

    public int getGop() {
        return gop;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public int getFixBps() {
        return fixBps;
    }

    public void setFixBps(int fixBps) {
        this.fixBps = fixBps;
    }
}
