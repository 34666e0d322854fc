package com.aliyun.iotx.linkvisual.media.audio;

// Stand-in for the LinkVisual media SDK (not served): audio format of a talk session.
public class AudioParams {
    public static final int AUDIO_FORMAT_G711A = 1;

    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams(8000, 1, AUDIO_FORMAT_G711A);
    public static final AudioParams AUDIOPARAM_MONO_16K_G711A = new AudioParams(16000, 1, AUDIO_FORMAT_G711A);

    public final int sampleRate;
    public final int channelCount;
    public final int format;

    public AudioParams(int sampleRate, int channelCount, int format) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.format = format;
    }
}
