package tv.danmaku.ijk.media.example.widget.media;

// Stand-in for the ijkplayer sample video view (not served): a view without a player engine; opening a URI reports an I/O error through the error listener on the main thread. The short method names are the ones the callers use.

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    private Uri uri;
    private boolean muted;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setVideoURI(final Uri uri) {
        this.uri = uri;
        post(new Runnable() {
            @Override
            public void run() {
                IMediaPlayer.OnErrorListener listener = onErrorListener;
                if (listener != null && IjkVideoView.this.uri == uri) {
                    listener.onError(null, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                }
            }
        });
    }

    public void start() {
    }

    public void pause() {
    }

    public boolean isPlaying() {
        return false;
    }

    public long getCurrentPosition2() {
        return 0;
    }

    /** Seek to a position in milliseconds. */
    public void a(long positionInMs) {
    }

    /** Release the player; clearTargetState also forgets a pending start. */
    public void a(boolean clearTargetState) {
        uri = null;
    }

    /** Mute or unmute; true when done. */
    public boolean b(boolean mute) {
        muted = mute;
        return true;
    }

    /** Stop background playback. */
    public void f() {
    }

    /** Stop playback. */
    public void g() {
        uri = null;
    }
}
