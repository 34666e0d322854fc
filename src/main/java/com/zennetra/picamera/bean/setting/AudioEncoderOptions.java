package com.zennetra.picamera.bean.setting;

import java.util.List;

/**
 * The audio encoder option a camera offers: the first entry of its options reply, or null when it
 * named none.
 */
public class AudioEncoderOptions {

    private final AudioEncoderOptionsResponse.EncoderOption encoderOption;

    public AudioEncoderOptions(List<AudioEncoderOptionsResponse.EncoderOption> options) {
        encoderOption = options != null && !options.isEmpty() ? options.get(0) : null;
    }

    public AudioEncoderOptionsResponse.EncoderOption getEncoderOption() {
        return encoderOption;
    }
}
