package com.zennetra.picamera.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.SparseArray;

import com.zennetra.picamera.App;

/**
 * Plays the app's raw sounds (shutter, scan ding, voice prompts). Each play returns an id that
 * stops that sound; a finished sound releases its player.
 */
public class SoundManager {
    private static final SoundManager INSTANCE = new SoundManager();

    private final SparseArray<MediaPlayer> players = new SparseArray<>();
    private Context context;
    private int nextId = 1;

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Starts the raw sound; its id, or 0 when it could not be played. */
    public synchronized int play(int rawResId) {
        Context ctx = context != null ? context : App.getInstance();
        MediaPlayer player = MediaPlayer.create(ctx, rawResId);
        if (player == null) {
            return 0;
        }
        final int id = nextId++;
        players.put(id, player);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop(id);
            }
        });
        player.start();
        return id;
    }

    public int playSound(int rawResId) {
        return play(rawResId);
    }

    public synchronized void stop(int id) {
        MediaPlayer player = players.get(id);
        if (player != null) {
            players.remove(id);
            player.release();
        }
    }

    public synchronized void stopAll() {
        for (int i = 0; i < players.size(); i++) {
            players.valueAt(i).release();
        }
        players.clear();
    }
}
