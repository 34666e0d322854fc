package com.zennetra.adt;

import java.nio.charset.StandardCharsets;

/**
 * Turns a text (the Wi-Fi name and password for a camera) into a sound wave the camera's
 * microphone can pick up: 16 kHz mono 16-bit little-endian PCM, ready for AudioTrack.write.
 *
 * The wave is a tone sequence (multi-frequency shift keying): a start tone, then each byte of
 * the UTF-8 text followed by a CRC-8 byte as two 4-bit symbols (high nibble first), then an end
 * tone. Symbol n sounds at BASE_FREQ + n * STEP_FREQ. A symbol equal to the one before it is
 * sent as the repeat tone instead, so that every symbol starts with a change of pitch.
 */
public class AudioEncoder {
    public static final int SAMPLE_RATE = 16000;

    private static final double BASE_FREQ = 1760.0;
    private static final double STEP_FREQ = 200.0;
    private static final double REPEAT_FREQ = 5200.0;
    private static final double START_FREQ = 5600.0;
    private static final double END_FREQ = 6000.0;

    private static final int SYMBOL_SAMPLES = SAMPLE_RATE * 50 / 1000;
    private static final int MARKER_SAMPLES = SAMPLE_RATE * 100 / 1000;
    private static final int FADE_SAMPLES = SAMPLE_RATE * 5 / 1000;
    private static final double AMPLITUDE = 0.8 * Short.MAX_VALUE;

    /**
     * Returns the PCM bytes for the text; an empty array for a null text.
     */
    public byte[] encode(String text) {
        if (text == null) {
            return new byte[0];
        }
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        int symbolCount = (payload.length + 1) * 2;
        int samples = 2 * MARKER_SAMPLES + symbolCount * SYMBOL_SAMPLES;
        byte[] out = new byte[samples * 2];
        int pos = 0;
        pos = tone(out, pos, START_FREQ, MARKER_SAMPLES);
        int previous = -1;
        for (int i = 0; i <= payload.length; i++) {
            int value = i < payload.length ? payload[i] & 0xff : crc8(payload);
            int[] nibbles = {value >> 4, value & 0x0f};
            for (int nibble : nibbles) {
                double freq = nibble == previous ? REPEAT_FREQ : BASE_FREQ + nibble * STEP_FREQ;
                pos = tone(out, pos, freq, SYMBOL_SAMPLES);
                previous = nibble == previous ? -1 : nibble;
            }
        }
        tone(out, pos, END_FREQ, MARKER_SAMPLES);
        return out;
    }

    /**
     * Writes a sine tone with short fades at both ends, returns the next write position.
     */
    private static int tone(byte[] out, int pos, double freq, int count) {
        for (int i = 0; i < count; i++) {
            double gain = 1.0;
            if (i < FADE_SAMPLES) {
                gain = (double) i / FADE_SAMPLES;
            } else if (i >= count - FADE_SAMPLES) {
                gain = (double) (count - 1 - i) / FADE_SAMPLES;
            }
            short sample = (short) Math.round(AMPLITUDE * gain * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE));
            out[pos++] = (byte) (sample & 0xff);
            out[pos++] = (byte) ((sample >> 8) & 0xff);
        }
        return pos;
    }

    /**
     * CRC-8 (polynomial 0x07, initial value 0) over the payload.
     */
    static int crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
            }
        }
        return crc;
    }
}
