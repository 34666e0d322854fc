/*
 * Singleton player that streams a raw PCM file into an AudioTrack on a fresh thread. play first
 * calls stop, which clears the volatile playing flag and waits up to one second for the old
 * thread, then starts the new one. The read loop runs only while the flag is set, so stop ends
 * playback at the next buffer. Durations are file bytes divided by 16000 bytes per second.
 */
package com.zennetra.picamera.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.sky.clientcommon.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays raw PCM voice files, 8000 Hz, 16 bit, mono, the form AudioRecorder writes and the alarm
 * voices are stored in. Starting a file stops the one playing.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final int SAMPLE_RATE = 8000;
    /**
     * Each 16-bit mono sample takes two bytes, so 8000 × 2 = 16000 bytes per second.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    public interface PlayCallback {
        void onStart(double duration);

        void onProgress(double current, double total, boolean complete);

        void onError(Exception e);
    }

    /**
     * Written by the caller's thread and read by the play thread, hence volatile.
     */
    private volatile boolean playing = false;
    private Thread playThread;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Plays path on its own thread; the callback, which may be null, is called on that thread with
     * times in seconds.
     */
    public synchronized void play(final String path, final PlayCallback callback) {
        stop();
        // Set before the thread starts, so a stop called right after play still ends it.
        playing = true;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                playFile(path, callback);
            }
        }, TAG);
        playThread.start();
    }

    private void playFile(String path, PlayCallback callback) {
        AudioTrack track = null;
        FileInputStream in = null;
        try {
            File file = new File(path);
            // Example: a 48000-byte file gives a total of 3.0 seconds.
            double total = file.length() / (double) BYTES_PER_SECOND;
            in = new FileInputStream(file);
            // The buffer holds at least a tenth of a second, 1600 bytes, even when the platform
            // minimum is smaller.
            int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), BYTES_PER_SECOND / 10);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.play();
            if (callback != null) {
                callback.onStart(total);
            }
            byte[] buffer = new byte[bufferSize];
            long written = 0;
            int read;
            // The loop ends at end of file or when playing is cleared; each chunk reports progress
            // with complete set to false.
            while (playing && (read = in.read(buffer)) > 0) {
                track.write(buffer, 0, read);
                written += read;
                if (callback != null) {
                    callback.onProgress(written / (double) BYTES_PER_SECOND, total, false);
                }
            }
            // Also reached after stop, so the part played so far is reported as complete.
            if (callback != null) {
                callback.onProgress(written / (double) BYTES_PER_SECOND, total, true);
            }
        } catch (Exception e) {
            Logger.error(TAG, "play failed: " + path + ", " + e);
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            // Cleared here so that a finished or failed play reads as not playing.
            playing = false;
            if (track != null) {
                try {
                    track.stop();
                } catch (IllegalStateException ignored) {
                }
                track.release();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized void stop() {
        playing = false;
        if (playThread != null) {
            try {
                // Waits at most one second; playThread is then cleared whether or not the thread
                // has ended.
                playThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            playThread = null;
        }
    }
}
