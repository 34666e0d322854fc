/*
 * Wraps a native video-on-demand player, reached through a long handle, and maps each Java call to
 * a static native method whose integer result becomes LVPlayerCode or another enum. The
 * constructor creates the native player and registers two callback objects with it. Most events
 * hop to a Handler on the constructing thread's Looper, or the main Looper, before they reach
 * listeners the app may set or swap at any time. Frame access uses a lock/unlock pair around one
 * shared Yuv420pFrame that native fills and that is resized when the video size changes. A
 * TextureView supplies the Surface used as the native window, and release() detaches it before
 * posting native destruction to the LVMedia handler.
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
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVodPlayerType;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;

import yuv.YuvLayoutConverter;
import util.DumpDirHelper;
import util.NetworkTypeHelper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 点播音视频播放器
 * <p>
 * 播放云端录像、本地录像
 */
public class LVVodPlayer {
    public static final String TAG = "LVVodPlayer";

    /**
     * May be null, because the constructor accepts null; it is passed to DumpDirHelper at
     * construction and to NetworkTypeHelper on every start().
     */
    public Context context;

    /**
     * SDK播放器native句柄
     */
    public long playerHandle;
    /**
     * Read inside each posted runnable when it runs, not when native raises the event, so a
     * listener set in between still receives that event.
     */
    public ILVPlayerListener playerListener;
    public ILVVodPlayerCompletionListener completionListener;
    /**
     * The window currently given to native; it is replaced each time the texture becomes
     * available, and the old one is released only after native has the new one.
     */
    public Surface surface;
    /**
     * Stays null until the first onVideoSizeChanged, so lockYuv420pFrame returns null before the
     * video size is known.
     */
    public Yuv420pFrame yuvFrame;

    /**
     * Assigned last in the constructor; it is the target of every posted callback below.
     */
    public final Handler handler;

    // 加载 lv_media native 库
    static {
        // Runs once when the class initializes, before any native method here can be called; if
        // the library is missing, class init fails with UnsatisfiedLinkError.
        System.loadLibrary("lv_media");
    }

    /**
     * SDK播放器构造函数
     */
    public LVVodPlayer(Context context) {
        // Null is allowed through; only a non-null Context that is not the Application is
        // rejected, so passing an Activity, for example, throws.
        if (context != null) {
            // 只允许传入Application的Context
            if (!(context instanceof Application)) {
                throw new IllegalArgumentException("Context should be Application Context.");
            }
        }

        this.context = context;

        // 初始化SDK
        LVMedia.native_set_log_level(ALog.getLevel());
        // Log level and dump directory are process-wide LVMedia settings applied before this
        // player's native instance is created.
        LVMedia.native_set_dump_dir(DumpDirHelper.getDumpDir(this.context));

        // Every later native call passes this handle; release() sets it to 0.
        playerHandle = native_new_vod_player();
        // Native calls into this object. onError, onPlayerStateChange, onRenderedFirstFrame and
        // onVideoSizeChanged are posted to handler. SEI and jitter-buffer events are delivered
        // directly on the calling thread.
        ILVPlayerListener playerCallback = new ILVPlayerListener() {
            @Override
            public void onError(final LVPlayerError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.onError(error);
                        }
                    }
                });

            }

            @Override
            public void onPlayerStateChange(final LVPlayerState state) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.onPlayerStateChange(state);
                        }
                    }
                });
            }

            @Override
            public void onRenderedFirstFrame(final int extra) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.onRenderedFirstFrame(extra);
                        }
                    }
                });
            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int bytesSize, long payloadType) {
                // Not posted, so the app listener runs on whatever thread native used, and the
                // byte array is handed over as received.
                if (playerListener != null) {
                    playerListener.onSeiInfoUpdate(bytes, bytesSize, payloadType);
                }
            }

            @Override
            public void onVideoJitterBufferEmpty() {
                if (playerListener != null) {
                    playerListener.onVideoJitterBufferEmpty();
                }
            }

            @Override
            public void onVideoSizeChanged(final int width, final int height) {
                // 分辨率变更，重新分配yuv buffer
                if (yuvFrame == null) {
                    yuvFrame = new Yuv420pFrame(width, height);
                } else {
                    yuvFrame.relocateDirectBuffer(width, height);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.onVideoSizeChanged(width, height);
                        }
                    }
                });
            }
        };
        // 设置播放器回调函数
        native_set_player_callback(playerHandle, playerCallback);

        // Completion is posted to handler like the state events, and completionListener is read
        // when the runnable runs.
        final ILVVodPlayerCompletionListener completionCallback = new ILVVodPlayerCompletionListener() {
            @Override
            public void onCompletion() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completionListener != null) {
                            completionListener.onCompletion();
                        }
                    }
                });
            }
        };
        native_set_player_completion_callback(playerHandle, completionCallback);

        // 如果当前线程没有Looper，则获取主线程的Looper
        Looper myLooper = Looper.myLooper();
        // myLooper() is null on a thread without a prepared Looper, such as a plain worker thread;
        // events then go to the main thread.
        if (myLooper == null) {
            myLooper = Looper.getMainLooper();
        }
        handler = new Handler(myLooper);
    }


    /**
     * 是否持有音频焦点
     */
    public boolean isAudioFocus() {
        return native_is_audio_focus(playerHandle);
    }

    /**
     * 音频是否已静音
     */
    public boolean isMute() {
        return native_is_mute(playerHandle);
    }

    /**
     * 外部获取yuv420p视频帧
     *
     * @return {@link Yuv420pFrame}，没有可用帧时返回null
     */
    public Yuv420pFrame getYuv420pFrame() {
        // Locks and immediately unlocks, then returns the shared frame object; the next
        // lockYuv420pFrame writes into this same object.
        Yuv420pFrame yuv420pFrame = this.lockYuv420pFrame();

        // Unlock runs even when the lock returned null.
        this.unlockYuv420pFrame();
        return yuv420pFrame;
    }

    /**
     * Must be paired with unlockYuv420pFrame whether or not it returns null, as snapShot does. It
     * returns null if no video size has been reported yet or if native reports anything but
     * success.
     */
    public final Yuv420pFrame lockYuv420pFrame() {
        if (this.yuvFrame == null) {
            return null;
        }

        // 加锁并将当前帧数据写入yuvFrame
        int lockedYuv420pFrameCode = native_lock_and_get_yuv420p_frame(playerHandle,
                this.yuvFrame.getDirectBuffer(), this.yuvFrame);
        // 重置position，便于上层从头读取
        this.yuvFrame.getDirectBuffer().position(0);

        // Any code other than LV_PLAYER_SUCCESS yields null, while yuvFrame itself is kept for
        // later calls.
        LVPlayerCode videoYuvFrameCodeEnum = LVPlayerCode.parseInt(lockedYuv420pFrameCode);
        if (videoYuvFrameCodeEnum == LVPlayerCode.LV_PLAYER_SUCCESS) {
            return this.yuvFrame;
        }

        return null;
    }

    public final LVPlayerCode unlockYuv420pFrame() {
        int unlockYuvFrameCode = native_unlock_yuv420p_frame(playerHandle);
        return LVPlayerCode.parseInt(unlockYuvFrameCode);
    }

    /**
     * 设置播放器是否静音
     */
    public LVPlayerCode mute(boolean mute) {
        int code = native_mute(playerHandle, mute);
        return LVPlayerCode.parseInt(code);
    }


    /**
     * 获取解码器类型
     */
    public LVDecoderType getDecoderStrategy() {
        // Returns the decoder type that native reports, parsed into LVDecoderType.
        int videoDecoderType = native_get_decoder_type(playerHandle);
        return LVDecoderType.parseInt(videoDecoderType);
    }

    /**
     * 获取当前播放信息
     *
     * @return 当前播放信息
     */
    public LVPlayInfo getCurrentPlayInfo() {
        return native_get_current_play_info(playerHandle);
    }

    /**
     * 获取播放时记录内容的时长
     *
     * @return 返回时长，单位毫秒
     */
    public long getCurrentRecordingContentDurationInMs() {
        return native_get_current_recording_content_duration_in_ms(playerHandle);
    }

    /**
     * 获取视频宽度
     */
    public int getVideoWidth() {
        return native_get_video_width(playerHandle);
    }

    /**
     * 获取视频高度
     */
    public int getVideoHeight() {
        return native_get_video_height(playerHandle);
    }

    /**
     * 获取播放器当前状态
     */
    public LVPlayerState getPlayerState() {
        int playerStateCode = native_get_player_state(playerHandle);
        return LVPlayerState.parseInt(playerStateCode);
    }

    /**
     * 获取当前视频时长
     *
     * @return 视频时长，单位毫秒
     */
    public long getDurationMs() {
        return native_get_duration_ms(playerHandle);
    }

    /**
     * 获取当前播放的位置时间戳
     *
     * @return 播放时间戳，单位毫秒
     */
    public long getCurrentPositionMs() {
        return native_get_current_position_ms(playerHandle);
    }

    /**
     * 获取播放器流连接类型
     */
    public LVStreamConnectType getStreamConnectType() {
        int streamConnectTypeCode = native_get_stream_connect_type(playerHandle);
        return LVStreamConnectType.parseInt(streamConnectTypeCode);
    }

    /**
     * 获取点播播放器类型
     */
    public LVVodPlayerType getVodPlayerType() {
        int playerTypeCode = native_get_vod_player_type(playerHandle);
        return LVVodPlayerType.parseInt(playerTypeCode);
    }

    /**
     * 获取当前播放器的统计信息
     */
    public String getStatisticsInfo() {
        return native_get_statistics_info(playerHandle);
    }

    /**
     * 暂停播放
     */
    public LVPlayerCode pause() {
        int pauseCode = native_pause(playerHandle);
        return LVPlayerCode.parseInt(pauseCode);
    }

    /**
     * 恢复播放
     */
    public LVPlayerCode resume() {
        int resumeCode = native_resume(playerHandle);
        return LVPlayerCode.parseInt(resumeCode);
    }


    /**
     * 抢占音频焦点
     */
    public LVPlayerCode audioFocus() {
        int cameraStartStreamCode = native_audio_focus(playerHandle);
        return LVPlayerCode.parseInt(cameraStartStreamCode);
    }

    /**
     * 设置播放器停止后的画面绘制模式
     */
    public LVPlayerCode setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode mode) {
        // mode.getValue() throws NullPointerException for a null mode before native is reached;
        // the same holds for the scaling-mode and decoder-strategy setters.
        int playerStoppedDrawingModeCode = native_set_player_stopped_drawing_mode(playerHandle, mode.getValue());
        return LVPlayerCode.parseInt(playerStoppedDrawingModeCode);
    }

    /**
     * 画面尺寸模式设置
     */
    public LVPlayerCode setVideoScalingMode(LVVideoScalingMode videoScalingMode) {
        int videoScalingModeCode = native_set_video_scaling_mode(playerHandle, videoScalingMode.getValue());
        return LVPlayerCode.parseInt(videoScalingModeCode);
    }

    /**
     * 倍速播放设置
     */
    public LVPlayerCode setPlaybackSpeed(float speed) {
        int playbackSpeed = native_set_playback_speed(playerHandle, speed);
        return LVPlayerCode.parseInt(playbackSpeed);
    }

    /**
     * 设置播放器回调
     */
    public LVPlayerCode setPlayerListener(ILVPlayerListener playerListener) {
        // Only the Java field changes; native keeps calling the callback object registered in the
        // constructor, which reads this field.
        this.playerListener = playerListener;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /**
     * 点播播放结束的监听
     */
    public LVPlayerCode setVodCompletionListener(ILVVodPlayerCompletionListener completionListener) {
        this.completionListener = completionListener;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }


    /**
     * 设置播放器解码策略
     */
    public LVPlayerCode setDecoderStrategy(LVDecoderStrategy strategy) {
        int videoDecodeStrategyCode = native_set_decoder_strategy(playerHandle, strategy.getValue());
        return LVPlayerCode.parseInt(videoDecodeStrategyCode);
    }


    /**
     * 是否使用外部绘制
     * 任一开关为true时，必须传入 ILVPlayerExternalRenderListener。
     *
     * @param useExternalRender       是否使用外部app内绘制
     * @param useExternalRenderOutput 外部渲染输出开关
     * @param renderListener          外部渲染回调
     */
    public LVPlayerCode setUseExternalRender(boolean useExternalRender, boolean useExternalRenderOutput, ILVPlayerExternalRenderListener renderListener) {
        // If either flag is true, a listener is required. With both false, a null listener is
        // passed to native as is.
        if (useExternalRenderOutput || useExternalRender) {
            if (renderListener == null) {
                throw new IllegalArgumentException("ILVPlayerExternalRenderListener should not be null when using external render.");
            }
        }
        int renderCode = native_set_use_external_render(playerHandle, useExternalRender, useExternalRenderOutput, renderListener);
        return LVPlayerCode.parseInt(renderCode);
    }


    /**
     * 逐帧播放
     */
    public LVPlayerCode playFrameByFrame() {
        int playFrameByFrame = native_play_frame_by_frame(playerHandle);
        return LVPlayerCode.parseInt(playFrameByFrame);
    }

    /**
     * 设置view
     */
    public LVPlayerCode setTextureView(TextureView textureView) {
        // The listener set below only reports availability that happens later, so a texture that
        // is already available is attached here at once.
        if (textureView.isAvailable()) {
            Surface previous = surface;
            surface = new Surface(textureView.getSurfaceTexture());
            // The new window is handed to native before the old Surface is released, so native
            // never points at a released Surface.
            native_set_window(playerHandle, surface);
            if (previous != null) {
                previous.release();
            }
        }
        // Replaces any SurfaceTextureListener already on the view.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                ALog.d(TAG, "onSurfaceTextureAvailable");
                Surface previous = surface;
                surface = new Surface(surfaceTexture);
                native_set_window(playerHandle, surface);
                if (previous != null) {
                    previous.release();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                ALog.d(TAG, "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                ALog.d(TAG, "onSurfaceTextureDestroyed");
                // The window is unset before the Surface is released so native stops drawing
                // first. Returning true lets the TextureView release its SurfaceTexture.
                native_unset_window(playerHandle);
                surface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /**
     * Copies the current frame under the lock, converts it to NV21, compresses it to JPEG at
     * quality 100, and decodes that back into a Bitmap. It returns null if no frame is available
     * or the copy fails.
     */
    public Bitmap snapShot() {
        Yuv420pFrame availableYuv420pFrame = this.lockYuv420pFrame();
        if (availableYuv420pFrame == null) {
            ALog.w(TAG, "No content to snapshot.");
            // Unlock is still needed here because the lock call may have taken the native lock
            // before returning null.
            this.unlockYuv420pFrame();
            return null;
        }
        // YUV420 数据大小是宽高乘以1.5
        byte[] yuv420pBytes = new byte[availableYuv420pFrame.width * availableYuv420pFrame.height * 3 / 2];

        try {
            // The position is saved and restored so other readers still start at the beginning.
            // get() throws BufferUnderflowException if fewer bytes remain than the array length,
            // which the catch turns into a null result.
            int originalPosition = availableYuv420pFrame.getDirectBuffer().position();
            availableYuv420pFrame.getDirectBuffer().get(yuv420pBytes);
            availableYuv420pFrame.getDirectBuffer().position(originalPosition);
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(TAG, "Invalid content to snapshot.");
            return null;
        } finally {
            // Runs on both the success path and the catch path's return, so the lock is always
            // released.
            this.unlockYuv420pFrame();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //进行yuv转换
        byte[] yuv16 = YuvLayoutConverter.toNv21(yuv420pBytes, availableYuv420pFrame.width, availableYuv420pFrame.height);
        YuvImage yuvImage = new YuvImage(yuv16, ImageFormat.NV21, availableYuv420pFrame.width, availableYuv420pFrame.height, null);
        // The rectangle covers the whole frame, so nothing is cropped.
        yuvImage.compressToJpeg(new Rect(0, 0, availableYuv420pFrame.width, availableYuv420pFrame.height), 100, baos);
        // 读取JPEG数据
        byte[] jpegData = baos.toByteArray();
        return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
    }

    /**
     * 快照到文件
     */
    public LVPlayerCode snapShotToFile(String filePath) {
        int snapShotToFileCode = native_snapshot_to_file(playerHandle, filePath);
        return LVPlayerCode.parseInt(snapShotToFileCode);
    }

    /**
     * 开始播放
     *
     * @return status code
     */
    public LVPlayerCode start() {
        // The current network type is pushed to the process-wide LVMedia setting before each
        // start.
        int networkType = NetworkTypeHelper.getNetworkType(context);
        LVMedia.native_set_network_type(networkType);

        int cameraStartStreamCode = native_start(playerHandle);
        return LVPlayerCode.parseInt(cameraStartStreamCode);
    }

    /**
     * 停止播放
     */
    public LVPlayerCode stop() {
        int liveStopCode = native_stop(playerHandle);
        return LVPlayerCode.parseInt(liveStopCode);
    }

    /**
     * 销毁播放器
     */
    public LVPlayerCode release() {
        final long handle = this.playerHandle;
        this.playerHandle = 0; // 句柄置0，之后的调用不再使用已释放的播放器
        // The surface is null when setTextureView() was never called or the texture never became
        // available. The window is unset before the native release is posted, so the handle is
        // still live and native drawing stops before the Surface goes away.
        if (surface != null) {
            native_unset_window(handle);
            surface.release();
        }
        // Native destruction runs later on LVMedia's handler with the captured handle. The method
        // returns success at once, and the native result is only logged.
        Handler handler = LVMedia.getInstance().getHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                int liveReleaseCode = native_release(handle);
                LVPlayerCode liveReleaseStatusCode = LVPlayerCode.parseInt(liveReleaseCode);
                ALog.d(TAG, "Player [" + handle + "] released =" + liveReleaseStatusCode);
            }
        });
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public LVPlayerCode reset() {
        int liveReset = native_reset(playerHandle);
        return LVPlayerCode.parseInt(liveReset);
    }

    /**
     * 通过iotId、channelId、streamType、startTime方式设置播放源
     *
     * @param iotId      iot设备ID
     * @param channelId  摄像头通道ID
     * @param streamType 码流类型
     * @param startTime  录像时间
     * @param timeOffset 起始时间偏移
     */
    public LVPlayerCode setDataSourceByLocalRecordTime(String iotId, int channelId, int streamType, long startTime, int timeOffset) {
        // Null or empty iotId is rejected before native is called; channelId, streamType,
        // startTime and timeOffset are passed through unchecked.
        if (TextUtils.isEmpty(iotId)) {
            throw new IllegalArgumentException("iotId is required!");
        }
        int liveSetDataSourceCode = native_set_data_source_by_local_record_time(playerHandle, iotId, channelId, streamType, startTime, timeOffset);
        return LVPlayerCode.parseInt(liveSetDataSourceCode);
    }

    /**
     * 设置加密播放源
     *
     * @param url           播放地址
     * @param isCipher      是否加密
     * @param decryptionIV  解密使用的IV
     * @param decodeEncrypt 解密Key
     */
    public LVPlayerCode setDataSource(String url, boolean isCipher, String decryptionIV, String decodeEncrypt) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is required!");
        }
        // IV and key are checked only for cipher sources; otherwise they are passed to native as
        // given, even if null.
        if (isCipher) {
            if (TextUtils.isEmpty(decryptionIV) || TextUtils.isEmpty(decodeEncrypt)) {
                throw new IllegalArgumentException("setDataSource decryptIv or decryptKey is missing!");
            }
        }
        int liveSetDataSourceCode = native_set_data_source_url_encrypted(playerHandle, url, isCipher, decryptionIV, decodeEncrypt);
        return LVPlayerCode.parseInt(liveSetDataSourceCode);
    }

    /**
     * 直接设置播放源
     *
     * @param url 播放地址
     */
    public LVPlayerCode setDataSource(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is required!");
        }
        int liveSetDataSourceCode = native_set_data_source_url(playerHandle, url);
        return LVPlayerCode.parseInt(liveSetDataSourceCode);
    }

    /**
     * 通过iotId、videoId方式设置云端录像播放源
     * 起始位置默认为0
     *
     * @param iotId     iot设备ID
     * @param videoId   云端录像文件名
     */
    public LVPlayerCode setDataSourceByCloudRecordFileName(String iotId, String videoId) {
        // Delegates with start position 0.
        return setDataSourceByCloudRecordFileName(iotId, videoId, 0);
    }

    /**
     * 通过iotId、videoId方式设置云端录像播放源
     *
     * @param iotId     iot设备ID
     * @param videoId   云端录像文件名
     * @param startTime 起始播放位置
     */
    public LVPlayerCode setDataSourceByCloudRecordFileName(String iotId, String videoId, long startTime) {
        // Both ids must be non-empty; startTime goes to native as its seek position in
        // milliseconds, per the native parameter name.
        if (TextUtils.isEmpty(iotId) || TextUtils.isEmpty(videoId)) {
            throw new IllegalArgumentException("iotId and fileName is required!");
        }
        int liveSetDataSourceCode = native_set_data_source_by_cloud_record_file_name_seekposition(playerHandle, iotId, videoId, startTime);
        return LVPlayerCode.parseInt(liveSetDataSourceCode);
    }


    /**
     * 通过iotId、videoId方式设置本地录像播放源
     * 起始位置默认为0
     *
     * @param iotId     iot设备ID
     * @param videoId   本地录像文件名
     */
    public LVPlayerCode setDataSourceByLocalRecordFileName(String iotId, String videoId) {
        // Delegates with start position 0.
        return setDataSourceByLocalRecordFileName(iotId, videoId, 0);
    }


    /**
     * 通过iotId、videoId方式设置本地录像播放源
     *
     * @param iotId     iot设备ID
     * @param videoId   本地录像文件名
     * @param startTime 起始播放位置
     */
    public LVPlayerCode setDataSourceByLocalRecordFileName(String iotId, String videoId, long startTime) {
        if (TextUtils.isEmpty(iotId) || TextUtils.isEmpty(videoId)) {
            throw new IllegalArgumentException("iotId and fileName is required!");
        }
        int liveSetDataSourceCode = native_set_data_source_by_local_record_file_name_seekposition(playerHandle, iotId, videoId, startTime);
        return LVPlayerCode.parseInt(liveSetDataSourceCode);
    }

    /**
     * 开始录像
     */
    public LVPlayerCode startRecordingContent(String filePath) {
        // filePath is passed through without any check.
        int recordingStartCode = native_start_recording_content(playerHandle, filePath);
        return LVPlayerCode.parseInt(recordingStartCode);
    }

    /**
     *  停止录像
     */
    public LVPlayerCode stopRecordingContent() {
        int recordingStopCode = native_stop_recording_content(playerHandle);
        return LVPlayerCode.parseInt(recordingStopCode);
    }

    /**
     * 定位播放
     * @param seekToTime 定位位置
     */
    public LVPlayerCode seekTo(long seekToTime) {
        // The value is passed straight to native without a range check.
        int seekToStatusCode = native_seek_to(playerHandle, seekToTime);
        return LVPlayerCode.parseInt(seekToStatusCode);
    }
    /**
     * 设置播放器回调
     *
     * @param playerHandle 播放器handle
     * @param listener     播放器回调
     */
    public native static int native_set_player_callback(long playerHandle, ILVPlayerListener listener);

    /**
     * Registers the object whose onCompletion the constructor posts to handler.
     */
    public native static int native_set_player_completion_callback(long playerHandle, ILVVodPlayerCompletionListener listener);

    /**
     * 创建点播播放器
     *
     * @return 播放器native句柄
     */
    public native static long native_new_vod_player();

    /**
     * Paired with native_unset_window, which is called before the Surface is released.
     */
    public native static int native_set_window(long playerHandle, Surface surface);

    public native static int native_set_use_external_render(long liveHandle, boolean useExternalRender, boolean useExternalRenderOutput, ILVPlayerExternalRenderListener liveStreamExternalRenderListener);

    public native static int native_unset_window(long playerHandle);

    public native static int native_set_decoder_strategy(long liveHandle, int videoDecoderPriority);

    public native static int native_set_data_source_url_encrypted(long liveHandle, String videoUrl, boolean isCipher, String decodeAesIv, String decodeAesKey);

    public native static int native_set_data_source_url(long liveHandle, String videoUrl);
    public native static int native_set_data_source_by_cloud_record_file_name_seekposition(long liveHandle, String iotId, String videoId, long seekPositionInMs);

    public native static int native_set_data_source_by_local_record_file_name_seekposition(long liveHandle, String iotId, String videoId, long seekPositionInMs);

    public native static int native_set_data_source_by_local_record_time(long liveHandle, String iotId, int channelId, int streamType, long liveDatetime, int seekPositionInSec);
    public native static int native_set_player_stopped_drawing_mode(long liveHandle, int playerStoppedDrawingMode);

    public native static int native_set_video_scaling_mode(long liveHandle, int videoScalingMode);

    public native static int native_start(long liveHandle);

    public native static int native_start_recording_content(long liveHandle, String filePath);
    public native static int native_stop_recording_content(long liveHandle);

    public native static int native_stop(long liveHandle);

    public native static int native_reset(long liveHandle);

    public native static int native_pause(long liveHandle);

    public native static int native_resume(long liveHandle);

    /**
     * Called only from the runnable posted by release(), using the handle captured before the
     * field was zeroed.
     */
    public native static int native_release(long liveHandle);

    public native static int native_mute(long liveHandle, boolean mute);

    public native static int native_snapshot_to_file(long liveHandle, String filePath);

    public native static boolean native_is_mute(long liveHandle);

    public native static int native_audio_focus(long liveHandle);

    public native static boolean native_is_audio_focus(long liveHandle);

    public native static int native_set_playback_speed(long liveHandle, float speed);

    public native static int native_get_video_width(long liveHandle);

    public native static int native_get_video_height(long liveHandle);

    public native static int native_get_player_state(long liveHandle);

    public native static int native_get_vod_player_type(long liveHandle);

    public native static long native_get_duration_ms(long liveHandle);

    public native static long native_get_current_position_ms(long liveHandle);

    public native static long native_get_current_recording_content_duration_in_ms(long liveHandle);

    public native static int native_get_stream_connect_type(long liveHandle);

    public native static int native_get_decoder_type(long liveHandle);

    public native static LVPlayInfo native_get_current_play_info(long liveHandle);

    public native static String native_get_statistics_info(long liveHandle);

    /**
     * Fills both the direct buffer and the frame object; each successful or failed call must be
     * followed by native_unlock_yuv420p_frame.
     */
    public native static int native_lock_and_get_yuv420p_frame(long liveHandle, ByteBuffer directBuffer, Yuv420pFrame videoYuvFrame);

    public native static int native_unlock_yuv420p_frame(long liveHandle);

    public native static int native_play_frame_by_frame(long liveHandle);

    public native static int native_seek_to(long liveHandle, long seekToTime);
}
