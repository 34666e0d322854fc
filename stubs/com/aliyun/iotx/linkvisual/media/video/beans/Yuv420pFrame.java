package com.aliyun.iotx.linkvisual.media.video.beans;

// Stand-in for the LinkVisual media SDK (not served): one YUV420p frame in a direct buffer of width*height*3/2 bytes.

import java.nio.ByteBuffer;

public class Yuv420pFrame {
    public int width;
    public int height;
    private ByteBuffer directBuffer;

    public Yuv420pFrame(int width, int height) {
        relocateDirectBuffer(width, height);
    }

    public ByteBuffer getDirectBuffer() {
        return directBuffer;
    }

    /** Keeps the buffer when it is big enough, else allocates a new one. */
    public void relocateDirectBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        int size = width * height * 3 / 2;
        if (directBuffer == null || directBuffer.capacity() < size) {
            directBuffer = ByteBuffer.allocateDirect(size);
        }
        directBuffer.clear();
        directBuffer.limit(size);
    }
}
