/*
 * Wraps a native live-stream player, held as a long handle, behind methods that pass the handle to
 * static native functions and map their integer results to enums via parseInt. The constructor
 * creates the native player and registers an internal listener. Most of its events are re-posted
 * to a Handler on the constructing thread's looper, or else the main looper, before reaching the
 * user listener; SEI and jitter-buffer-empty events go straight through. Size events set up the
 * shared YUV frame that the lock, get and snapshot methods fill between lock and unlock calls. A
 * TextureView supplies the drawing Surface, and release defers native teardown to the LVMedia
 * handler.
 */
package com.aliyun.iotx.linkvisual.media.player;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.media.LVMedia;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamConnectType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;

import util.DumpDirHelper;
import util.NetworkTypeHelper;
import yuv.YuvLayoutConverter;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 播放器
 */
public class LVLivePlayer {

    public static final String TAG = "LVLivePlayer";
    /**
     * Set by the constructor and set to 0 by release. It is volatile so other threads see the
     * zeroing, and any call made after release passes 0 to native code.
     */
    public volatile long        playerHandle;
    /**
     * Delivers most listener events on the looper chosen at the end of the constructor.
     */
    public final Handler        handler;
    /**
     * Built from the TextureView's SurfaceTexture and given to native code as its window. It is
     * replaced on each availability event and released by release or when the texture is
     * destroyed.
     */
    public Surface              surface;
    public Context              context;
    /**
     * Shared YUV frame, created on the first video-size event and resized on later ones. It stays
     * null until then, which makes lockYuv420pFrame return null.
     */
    public Yuv420pFrame         frame;
    /**
     * Copied into a local before each dispatch, so a concurrent setPlayerListener(null) cannot
     * turn the null check into a null call.
     */
    public ILVPlayerListener    listener;

    static {
        // Runs once when the class loads, before any native method below can be invoked.
        System.loadLibrary("lv_media");
    }

    /**
     * Accepts null or an Application context; any other Context throws. The native log level and
     * dump directory are set before the native player is created.
     */
    public LVLivePlayer(Context ctx) {
        if (null != ctx && !(ctx instanceof Application)) {
            throw new IllegalArgumentException("Context should be Application Context.");
        }
        this.context = ctx;
        LVMedia.native_set_log_level(ALog.getLevel());
        LVMedia.native_set_dump_dir(DumpDirHelper.getDumpDir(ctx));
        playerHandle = native_new_live_player();
        //内部回调
        ILVPlayerListener internalListener = new ILVPlayerListener() {
            @Override
            public void onError(final LVPlayerError error) {
                // The listener is read when the Runnable runs on the handler thread, not when the
                // native error arrives.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ILVPlayerListener back = listener;
                        if (null != back) {
                            back.onError(error);
                        }
                    }
                });
            }

            @Override
            public void onPlayerStateChange(final LVPlayerState state) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ILVPlayerListener back = listener;
                        if (null != back) {
                            back.onPlayerStateChange(state);
                        }
                    }
                });
            }

            @Override
            public void onRenderedFirstFrame(final int costTimeInMs) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ILVPlayerListener back = listener;
                        if (null != back) {
                            back.onRenderedFirstFrame(costTimeInMs);
                        }
                    }
                });
            }

            @Override
            public void onSeiInfoUpdate(byte[] data, int size, long timePositionInMs) {
                // Not posted: the user listener gets SEI data on whatever thread native code calls
                // from, with the same array and size it passed.
                ILVPlayerListener back = listener;
                if (null != back) {
                    back.onSeiInfoUpdate(data, size, timePositionInMs);
                }
            }

            @Override
            public void onVideoJitterBufferEmpty() {
                // Also delivered on the calling thread, without going through the handler.
                ILVPlayerListener back = listener;
                if (null != back) {
                    back.onVideoJitterBufferEmpty();
                }
            }

            @Override
            public void onVideoSizeChanged(final int width, final int height) {

                // The frame is created or resized on the callback thread before the event is
                // posted. By the time the user sees the new size, lockYuv420pFrame already works
                // with a frame set up for it.
                if (frame == null) {
                    frame = new Yuv420pFrame(width, height);
                } else {
                    frame.relocateDirectBuffer(width, height);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ILVPlayerListener back = listener;
                        if (null != back) {
                            back.onVideoSizeChanged(width, height);
                        }
                    }
                });
            }
        };
        // From here native code can invoke the internal listener.
        native_set_player_callback(playerHandle, internalListener);

        //设置handler
        Looper l = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(l);
    }

    /**
     * Each native entry point takes the handle explicitly. The instance methods below forward
     * playerHandle and convert the int result.
     */
    public static native int native_audio_focus(long playerHandle);

    public static native LVPlayInfo native_get_current_play_info(long playerHandle);

    public static native long native_get_current_recording_content_duration_in_ms(long playerHandle);

    public static native int native_get_decoder_type(long playerHandle);

    public static native int native_get_player_state(long playerHandle);

    public static native String native_get_statistics_info(long playerHandle);

    public static native int native_get_stream_connect_type(long playerHandle);

    public static native int native_get_video_height(long playerHandle);

    public static native int native_get_video_width(long playerHandle);

    public static native boolean native_is_audio_focus(long playerHandle);

    public static native boolean native_is_mute(long playerHandle);

    /**
     * Writes the current frame's pixels into the given direct buffer and fields into the frame.
     * The lock taken here is paired with native_unlock_yuv420p_frame.
     */
    public static native int native_lock_and_get_yuv420p_frame(long playerHandle,
                                                               ByteBuffer yuvFrameBuffer,
                                                               Yuv420pFrame frame);

    public static native int native_mute(long playerHandle, boolean shouldMute);

    public static native long native_new_live_player();

    public static native int native_release(long playerHandle);

    public static native int native_reset(long playerHandle);

    public static native int native_set_buffered_frame_count(long playerHandle, int count);

    public static native int native_set_decoder_strategy(long playerHandle, int strategy);

    public static native int native_set_live_data_source_iotid_streamtype(long playerHandle,
                                                                          String iotId, int streamType);

    public static native int native_set_live_data_source_iotid_streamtype_cacheduration(long playerHandle,
                                                                                        String iotId, int streamType, int cacheDuration);

    public static native int native_set_live_data_source_url(long playerHandle, String url);

    public static native int native_set_live_data_source_url_encrypted(long playerHandle,
                                                                       String url, boolean needDecrypt,
                                                                       String decryptIV, String decryptKey);

    public static native int native_set_max_jitter_buffer_size_in_ms(long playerHandle,
                                                                     int timeInMilli);

    public static native int native_set_player_callback(long playerHandle,
                                                        ILVPlayerListener callback);

    public static native int native_set_player_stopped_drawing_mode(long playerHandle,
                                                                    int mode);

    public static native int native_set_reconnect_count(long playerHandle,
                                                        int count);

    public static native int native_set_use_external_render(long playerHandle,
                                                            boolean useExternal,
                                                            boolean useOnlyExternal,
                                                            ILVPlayerExternalRenderListener externalRenderListener);

    public static native int native_set_video_scaling_mode(long playerHandle, int mode);

    public static native int native_set_window(long playerHandle, Surface surfaceTexture);

    public static native int native_snapshot_to_file(long playerHandle, String filePath);

    public static native int native_start(long playerHandle);

    public static native int native_start_recording_content(long playerHandle, String filePath);

    public static native int native_stop(long playerHandle);

    public static native int native_stop_recording_content(long playerHandle);

    public static native int native_unlock_yuv420p_frame(long playerHandle);

    public static native int native_unset_window(long playerHandle);

    /**
     * 抢占系统Audio Focus
     *
     * @see #native_audio_focus(long)
     * @see #isAudioFocus()
     */
    public LVPlayerCode audioFocus() {
        // Focus is requested in native code; isAudioFocus reports whether it was obtained.
        return LVPlayerCode.parseInt(native_audio_focus(playerHandle));
    }

    /**
     * 当前播放信息
     *
     * @see #native_get_current_play_info(long)
     */
    public LVPlayInfo getCurrentPlayInfo() {
        return native_get_current_play_info(playerHandle);
    }

    /**
     * 当前播放的录制内容时长
     *
     * @see #startRecordingContent(String)
     * @see #stopRecordingContent()
     * @see #native_get_current_recording_content_duration_in_ms(long)
     */
    public long getCurrentRecordingContentDurationInMs() {
        return native_get_current_recording_content_duration_in_ms(playerHandle);
    }

    /**
     * 使用哪种解码方式
     *
     * @see #native_get_decoder_type(long)
     * @see #native_set_decoder_strategy(long, int)
     * @see #setDecoderStrategy(LVDecoderStrategy)
     */
    public LVDecoderType getDecoderType() {
        return LVDecoderType.parseInt(native_get_decoder_type(playerHandle));
    }

    /**
     * 目前播放器的状态
     *
     * @see #native_get_player_state(long)
     */
    public LVPlayerState getPlayerState() {
        return LVPlayerState.parseInt(native_get_player_state(playerHandle));
    }

    /**
     * 音视频码流统计信息
     *
     * @see #native_get_statistics_info(long)
     */
    public String getStatisticsInfo() {
        return native_get_statistics_info(playerHandle);
    }

    /**
     * 推流方式
     *
     * @see #native_get_stream_connect_type(long)
     */
    public LVStreamConnectType getStreamConnectType() {
        return LVStreamConnectType.parseInt(native_get_stream_connect_type(playerHandle));
    }

    /**
     * 获取当前Buffer中视频高度
     *
     * @see #getVideoWidth()
     * @see #native_get_video_height(long)
     */
    public int getVideoHeight() {
        return native_get_video_height(playerHandle);
    }

    /**
     * 获取当前Buffer中视频宽度
     *
     * @see #getVideoHeight()
     * @see #native_get_video_width(long)
     */
    public int getVideoWidth() {
        return native_get_video_width(playerHandle);
    }

    /**
     * 获取YUV I420格式视频帧
     *
     * @return 获取到的视频帧
     */
    public Yuv420pFrame getYuv420pFrame() {
        // Unlocks before returning, so the caller reads the shared frame without the lock. Code
        // that needs the contents held steady should call lockYuv420pFrame and unlockYuv420pFrame
        // itself. Unlock also runs when the lock returned null.
        Yuv420pFrame frame = lockYuv420pFrame();
        unlockYuv420pFrame();
        return frame;
    }

    /**
     * 当前播放器是否已经抢占到了系统Audio Focus
     *
     * @see #audioFocus()
     * @see #native_is_audio_focus(long)
     */
    public boolean isAudioFocus() {
        return native_is_audio_focus(playerHandle);
    }

    /**
     * 查询当前播放器播放音频是否静音
     *
     * @see #mute(boolean)
     * @see #native_is_mute(long)
     */
    public boolean isMute() {
        return native_is_mute(playerHandle);
    }

    /**
     * 锁定 {YUV帧buffer} 和 {Yuv420pFrame数据实体}
     */
    public final Yuv420pFrame lockYuv420pFrame() {
        // The null check is made on a local copy of the shared field.
        Yuv420pFrame frameT = frame;
        if (null == frameT) {
            return null;
        }
        //lock frame
        LVPlayerCode code = LVPlayerCode.parseInt(
                native_lock_and_get_yuv420p_frame(playerHandle, frame.getDirectBuffer(), frame));

        //reset frame buffer position
        ((Buffer) frame.getDirectBuffer()).position(0);

        // The buffer was rewound to 0 whatever the result, so readers start at the first Y byte.
        // Going through the Buffer type avoids linking ByteBuffer.position(int), which exists only
        // from Java 9. On any non-success code the result is null, and snapShot still unlocks
        // afterwards.
        return LVPlayerCode.LV_PLAYER_SUCCESS == code ? frameT : null;
    }

    /**
     * 解锁 {YUV帧buffer} 和 {Yuv420pFrame数据实体}
     */
    public final LVPlayerCode unlockYuv420pFrame() {
        // Every lockYuv420pFrame call in this class is followed by this one, including after a
        // null result.
        int code = native_unlock_yuv420p_frame(playerHandle);
        return LVPlayerCode.parseInt(code);
    }

    /**
     * 设置是否静音
     *
     * @see #isMute()
     * @see #native_mute(long, boolean)
     */
    public LVPlayerCode mute(boolean shouldMute) {
        return LVPlayerCode.parseInt(native_mute(playerHandle, shouldMute));
    }

    /**
     * 释放资源
     */
    public LVPlayerCode release() {
        // The handle is captured and cleared first. Later calls on this object then pass 0, while
        // the captured value is still used for teardown.
        final long handle = playerHandle;
        playerHandle = 0;
        if (null != surface) {
            // Only the Surface created by setTextureView is released here; the TextureView itself
            // is left untouched. The window is unset first, while the handle is still live.
            native_unset_window(handle);
            surface.release();
        }
        // Native release is posted to the LVMedia handler and runs after this method returns. The
        // result here is therefore always success, and a native error only reaches the log.
        LVMedia.getInstance().getHandler()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        LVPlayerCode code = LVPlayerCode.parseInt(native_release(handle));
                        ALog.d(TAG, "Player [" + handle + "] released =" + code);
                    }
                });
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /**
     * 重置播放器
     */
    public LVPlayerCode reset() {
        return LVPlayerCode.parseInt(native_reset(playerHandle));
    }

    /**
     * 设置缓冲视频帧数
     *
     * @param count 缓存视频帧帧数
     */
    public LVPlayerCode setBufferedFrameCount(int count) {
        return LVPlayerCode.parseInt(native_set_buffered_frame_count(playerHandle, count));
    }

    /**
     * 设置播放地址
     *
     * @param url 播放地址
     */
    public LVPlayerCode setDataSource(String url) {
        // A null or empty url throws before reaching native code.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is required!");
        }
        return LVPlayerCode.parseInt(native_set_live_data_source_url(playerHandle, url));
    }

    /**
     * 设置播放地址及解密参数
     */
    public LVPlayerCode setDataSource(String url, boolean needDecrypt, String decryptIV, String decryptKey) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is required!");
        }
        // IV and key are checked only when decryption is requested; otherwise they go to native
        // code as given, possibly null.
        if (needDecrypt) {
            if (TextUtils.isEmpty(decryptIV) || TextUtils.isEmpty(decryptKey)) {
                throw new IllegalArgumentException("setDataSource decryptIv or decryptKey is missing!");
            }
        }
        return LVPlayerCode.parseInt(native_set_live_data_source_url_encrypted(playerHandle, url, needDecrypt, decryptIV, decryptKey));
    }

    /**
     * 设置解码优先策略
     *
     * @see #getDecoderType()
     * @see #native_get_decoder_type(long)
     * @see #native_set_decoder_strategy(long, int)
     */
    public LVPlayerCode setDecoderStrategy(LVDecoderStrategy strategy) {
        // A null strategy throws NullPointerException when getValue is called.
        return LVPlayerCode.parseInt(native_set_decoder_strategy(playerHandle, strategy.getValue()));
    }

    /**
     * 设置播放信息
     */
    public LVPlayerCode setLiveDataSource(String iotId, LVStreamType streamType) {
        if (TextUtils.isEmpty(iotId)) {
            throw new IllegalArgumentException("iotId is required!");
        }
        // streamType is dereferenced, so null throws; native code receives the enum's integer
        // value.
        return LVPlayerCode.parseInt(native_set_live_data_source_iotid_streamtype(playerHandle, iotId, streamType.getValue()));
    }

    /**
     * Same as the two-argument form, plus a cache duration in milliseconds passed through
     * unchanged.
     */
    public LVPlayerCode setLiveDataSource(String iotId, LVStreamType streamType, int cacheDurationInMs) {
        if (TextUtils.isEmpty(iotId)) {
            throw new IllegalArgumentException("iotId is required!");
        }
        return LVPlayerCode.parseInt(native_set_live_data_source_iotid_streamtype_cacheduration(playerHandle, iotId, streamType.getValue(), cacheDurationInMs));
    }

    /**
     * 设置Jitter Buffer 音视频编码后的最大堆积大小
     * <p>
     * 音视频在接收过程中，会积压一部分缓冲数据，Jitter Buffer大小限制的是编码视频数据在接收后，到解码之前的缓冲数据大小
     * <p>
     * 单位为毫秒
     *
     * @param timeInMilli 允许堆积的最大数据大小
     * @see #setBufferedFrameCount(int)
     * @see #native_set_buffered_frame_count(long, int)
     * @see #native_set_max_jitter_buffer_size_in_ms(long, int)
     */
    public LVPlayerCode setMaxJitterBufferSizeInMs(int timeInMilli) {
        return LVPlayerCode.parseInt(native_set_max_jitter_buffer_size_in_ms(playerHandle, timeInMilli));
    }

    /**
     * 设置播放事件回调
     *
     * @see ILVPlayerListener
     */
    public LVPlayerCode setPlayerListener(ILVPlayerListener listener) {
        // Only stores the reference. Events already posted read the field when they run, so they
        // reach whichever listener is current then.
        this.listener = listener;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /**
     * 设置播放器处于停止状态时的绘制模式
     */
    public LVPlayerCode setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode mode) {
        return LVPlayerCode.parseInt(native_set_player_stopped_drawing_mode(playerHandle, mode.getValue()));
    }

    /**
     * 设置重连次数
     */
    public LVPlayerCode setReconnectCount(int reconnectCount) {
        // The count goes to native code unchecked, so any int, including 0 or negative, is passed
        // through.
        return LVPlayerCode.parseInt(native_set_reconnect_count(playerHandle, reconnectCount));
    }

    /**
     * 传入TextureView
     *
     * @see #native_set_window(long, Surface)
     * @see #native_unset_window(long)
     * @see SurfaceTexture
     */
    public LVPlayerCode setTextureView(TextureView textureView) {

        // An already available texture gets its Surface attached now; the listener below only
        // handles later availability.
        if (textureView.isAvailable()) {
            //设置surface
            Surface previous = surface;
            // The native window switches to the new Surface before the old one is released.
            surface = new Surface(textureView.getSurfaceTexture());
            native_set_window(playerHandle, surface);
            if (null != previous) {
                previous.release();
            }
        }

        //添加监听器
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                ALog.d(TAG, "onSurfaceTextureAvailable");
                //设置surface
                Surface previous = surface;
                // Same swap order as above: attach the new Surface first, then release the
                // previous one.
                surface = new Surface(surfaceTexture);
                native_set_window(playerHandle, surface);
                if (null != previous) {
                    previous.release();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                ALog.d(TAG, "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                ALog.d(TAG, "onSurfaceTextureDestroyed");
                // The window is unset before the Surface is released. Returning true tells the
                // TextureView to release its SurfaceTexture itself.
                native_unset_window(playerHandle);
                LVLivePlayer.this.surface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /**
     * 设置使用或不使用外部渲染
     *
     * @param useExternal        是否使用外部渲染
     * @param useOnlyExternal    是否完全使用外部渲染
     * @param externalRenderCall 外部渲染回调
     * @see #native_set_use_external_render(long, boolean, boolean, ILVPlayerExternalRenderListener)
     */
    public LVPlayerCode setUseExternalRender(boolean useExternal, boolean useOnlyExternal, ILVPlayerExternalRenderListener externalRenderCall) {
        // Either flag being on requires a callback; with both flags false, a null callback is
        // allowed.
        if ((useOnlyExternal || useExternal) && null == externalRenderCall) {
            throw new IllegalArgumentException("ILVPlayerExternalRenderListener should not be null when using external render.");
        }
        return LVPlayerCode.parseInt(native_set_use_external_render(playerHandle, useExternal, useOnlyExternal, externalRenderCall));
    }

    /**
     * 设置视频缩放模式
     *
     * @see #native_set_video_scaling_mode(long, int)
     */
    public LVPlayerCode setVideoScalingMode(LVVideoScalingMode mode) {
        return LVPlayerCode.parseInt(native_set_video_scaling_mode(playerHandle, mode.getValue()));
    }

    /**
     * 当前视频帧截图
     *
     * @see #snapShotToFile(String)
     */
    public Bitmap snapShot() {

        Yuv420pFrame frame = lockYuv420pFrame();
        if (null == frame) {
            ALog.w(TAG, "No content to snapshot.");
            unlockYuv420pFrame();
            return null;
        }

        // An I420 frame is full-size Y plus quarter-size U and V planes. For example, 640x480
        // gives 307200 + 2*76800 = 460800 bytes.
        byte[] rawData = new byte[frame.width * frame.height * 3 / 2];
        try {
            // The position is saved and restored around the bulk get so the shared buffer stays
            // where lockYuv420pFrame left it.
            int pos = frame.getDirectBuffer().position();
            frame.getDirectBuffer().get(rawData);
            ((Buffer) frame.getDirectBuffer()).position(pos);
        } catch (Exception e) {
            // A buffer shorter than rawData makes get throw. The snapshot is then dropped, and the
            // finally block still unlocks.
            e.printStackTrace();
            ALog.e(TAG, "Invalid content to snapshot.");
            return null;
        } finally {
            // Unlocking before the JPEG work keeps the native frame locked only while the bytes
            // are copied.
            unlockYuv420pFrame();
        }


        //转换
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // rawData is in I420 layout, but YuvImage takes NV21 or YUY2, so the planes are rearranged
        // first.
        byte[] convertedData = YuvLayoutConverter.toNv21(rawData, frame.width, frame.height);
        YuvImage yuv = new YuvImage(convertedData,
                ImageFormat.NV21,
                frame.width,
                frame.height, null);
        // Compresses the whole frame at quality 100, then decodes the JPEG into a Bitmap. The
        // round trip is lossy.
        yuv.compressToJpeg(new Rect(0, 0, frame.width, frame.height), 100, baos);

        //byte to bmp
        byte[] byteArray = baos.toByteArray();
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * 截屏到文件
     */
    public LVPlayerCode snapShotToFile(String filePath) {
        return LVPlayerCode.parseInt(native_snapshot_to_file(playerHandle, filePath));
    }

    /**
     * 开始播放
     */
    public LVPlayerCode start() {
        // The current network type is sent to native media code on every start, so a change
        // between starts is picked up.
        LVMedia.native_set_network_type(NetworkTypeHelper.getNetworkType(context));
        return LVPlayerCode.parseInt(native_start(playerHandle));
    }

    /**
     * 开始录制播放内容
     *
     * @see #stopRecordingContent()
     * @see #native_start_recording_content(long, String)
     */
    public LVPlayerCode startRecordingContent(String filePath) {
        // The path goes to native code as given. getCurrentRecordingContentDurationInMs reports
        // how long the recording has run.
        return LVPlayerCode.parseInt(native_start_recording_content(playerHandle, filePath));
    }

    /**
     * 停止播放
     */
    public LVPlayerCode stop() {
        // Unlike release, this leaves playerHandle set, so start can be called on this object
        // again.
        return LVPlayerCode.parseInt(native_stop(playerHandle));
    }

    /**
     * 停止播放内容录制
     *
     * @see #native_stop_recording_content(long)
     * @see #startRecordingContent(String)
     */
    public LVPlayerCode stopRecordingContent() {
        // Ends the recording begun by startRecordingContent; the returned code reflects the native
        // result.
        return LVPlayerCode.parseInt(native_stop_recording_content(playerHandle));
    }

}
