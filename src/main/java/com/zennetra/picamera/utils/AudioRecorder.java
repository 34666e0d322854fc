/*
 * Singleton recorder that reads the microphone on its own thread and writes 16-bit mono PCM at
 * 8000 Hz to a file. startRecord stops any earlier recording, resets the byte count and starts a
 * new thread. That thread writes while the volatile recording flag is set and reports elapsed time
 * and loudness for each buffer. stopRecord clears the flag and waits up to a second for the
 * thread, which then stops the AudioRecord and closes the file. getDuration derives seconds from
 * the bytes written so far.
 */
package com.zennetra.picamera.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.sky.clientcommon.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into a raw PCM file, 8000 Hz, 16 bit, mono, the form the cameras play
 * alarm voices in. One recording runs at a time.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static final int SAMPLE_RATE = 8000;
    /**
     * Equals 16000 bytes per second, so 32000 recorded bytes are 2.0 seconds.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final AudioRecorder INSTANCE = new AudioRecorder();

    public interface RecordCallback {
        void onStart();

        void onRecordTime(double recordTime);

        void onVolume(double dbResult);

        void onStop();

        void onError(Exception e);
    }

    private volatile boolean recording = false;
    /**
     * Updated by the recording thread and read by getDuration from other threads; volatile makes
     * the latest count visible to them.
     */
    private volatile long recordedBytes = 0;
    private Thread recordThread;

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * Starts recording into path; a recording still running is stopped first. The callback is
     * called on the recording thread.
     */
    public synchronized void startRecord(final String path, final RecordCallback callback) {
        stopRecord();
        recording = true;
        // Reset after the earlier recording was stopped, so its count does not carry over into the
        // new one.
        recordedBytes = 0;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(path, callback);
            }
        }, TAG);
        recordThread.start();
    }

    private void record(String path, RecordCallback callback) {
        // Each read takes at least a tenth of a second, 1600 bytes, even when the platform minimum
        // is smaller.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), BYTES_PER_SECOND / 10);
        AudioRecord audioRecord = null;
        FileOutputStream out = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // An AudioRecord that could not be set up becomes an error here, before the output
            // file is created.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("audio record not initialized");
            }
            out = new FileOutputStream(path);
            audioRecord.startRecording();
            if (callback != null) {
                callback.onStart();
            }
            byte[] buffer = new byte[bufferSize];
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Negative values are AudioRecord error codes; they end the recording through the
                // catch.
                if (read < 0) {
                    throw new IOException("audio read failed: " + read);
                }
                // No data was returned, so the loop tries again without writing or reporting.
                if (read == 0) {
                    continue;
                }
                out.write(buffer, 0, read);
                recordedBytes += read;
                if (callback != null) {
                    callback.onRecordTime(recordedBytes / (double) BYTES_PER_SECOND);
                    callback.onVolume(volumeDb(buffer, read));
                }
            }
            if (callback != null) {
                callback.onStop();
            }
        } catch (Exception e) {
            Logger.error(TAG, "record failed: " + e);
            recording = false;
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            if (audioRecord != null) {
                try {
                    // stop throws IllegalStateException when recording never started, for example
                    // after the initialization check fails. The exception is ignored so that
                    // release still runs.
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
                audioRecord.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Loudness of the samples in decibels, from their mean square.
     */
    private static double volumeDb(byte[] buffer, int length) {
        long sum = 0;
        int samples = length / 2;
        // Rebuilds little-endian samples: the low byte is masked to 0..255 and the high byte is
        // shifted with its sign. Example: bytes 0x10, 0x01 give 0x0110 = 272. An odd trailing byte
        // is skipped.
        for (int i = 0; i + 1 < length; i += 2) {
            short sample = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
            // Each square is at most 32768² ≈ 1.07e9, which a long holds even when summed over a
            // whole buffer.
            sum += sample * sample;
        }
        // Silence or a buffer with no whole sample yields 0 instead of the log of zero.
        if (samples == 0 || sum == 0) {
            return 0;
        }
        // Takes 10·log10 of the mean square, relative to a sample value of 1. Example: if every
        // sample is 100, the mean square is 10000 and the result is 40 dB.
        return 10 * Math.log10(sum / (double) samples);
    }

    /**
     * Stops the recording and waits for the file to be closed.
     */
    public synchronized void stopRecord() {
        recording = false;
        if (recordThread != null) {
            try {
                // Waits up to one second for the thread to stop the AudioRecord and close the
                // file.
                recordThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    /**
     * Length of the last recording in seconds.
     */
    public double getDuration() {
        // Counts the bytes of the current or last recording, so it can be read while a recording
        // is still running.
        return recordedBytes / (double) BYTES_PER_SECOND;
    }
}
