/*
 * Shows a floating picture-in-picture window that plays one camera's live stream muted, shared
 * through a single process-wide instance. showPIP builds a new player, adds the inflated layout to
 * the WindowManager at one of several preference-selected positions, starts playback and requests
 * resolution id 0. hidePIP stops and releases the player and removes the window, after which
 * playOtherCamera does nothing until the next showPIP. When the player reports a restartable
 * error, a delayed message 1 goes through the WeakReferenceHandler back to handleMessage, which
 * restarts playback only while isShowing is still true.
 */
package com.zennetra.picamera.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.sky.clientcommon.MLog;
import com.sky.shadowui.WeakReferenceHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.camera.view.SkyPlayView;
import com.zennetra.picamera.utils.SharedPreferenceManager;
import com.zennetra.picamera.view.SkyLoadingView;

public class PipPresenter implements WeakReferenceHandler.IHandlerCallback {
    private static final String TAG = PipPresenter.class.getSimpleName();
    private Context context;
    private View pipLayout;
    private WindowManager windowManager;
    private boolean isShowing = false;
    private AliLivePlayerHelper player;
    private SkyLoadingView seekLoadingView;
    private TextView cameraName;

    private static PipPresenter pipPresenter;

    /**
     * Inflates the layout once and keeps its child views, so every later showPIP reuses the same
     * view tree and only the player is rebuilt. The WindowManager comes from the application
     * context.
     */
    private PipPresenter(Context context) {
        this.context = context;
        pipLayout = LayoutInflater.from(this.context).inflate(
                R.layout.pip_windows_layout, null);
        windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        seekLoadingView = pipLayout.findViewById(R.id.view_seek_loading);
        cameraName = pipLayout.findViewById(R.id.camera_name);
        isShowing = false;
    }

    /**
     * Only the first caller's context is kept; the context passed on later calls is ignored once
     * the instance exists.
     */
    public static PipPresenter getInstance(Context context){
        if(pipPresenter == null){
            synchronized (PipPresenter.class){
                if(pipPresenter == null){
                    pipPresenter = new PipPresenter(context);
                }
            }
        }
        return pipPresenter;
    }

    /**
     * Must run before playOtherCamera or restartPlay, since it is the only place that creates the
     * player.
     */
    public void showPIP(CameraInfo cameraInfo) {
        // 播放区域
        SkyPlayView videoView = (SkyPlayView) (pipLayout.findViewById(R.id.play_view));
        initPlayer(cameraInfo, videoView);
        cameraName.setText(cameraInfo.getNickName());
        // 设置窗口参数
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable and not touchable, so key and touch input go to whatever is beneath the
        // overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;

        // Selects one of four placements; any stored value other than 0 to 3 falls back to the
        // same placement as 0. All cases share the same size and anchor, and differ only in the x
        // offset (lazydimen_1330 or lazydimen_20) and the y offset (0 or lazydimen_725).
        int postion = SharedPreferenceManager.getPipPosition(context) ;
        switch (postion){
            case 0:
                layoutParams.gravity = Gravity.TOP| Gravity.START;
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_586);
                layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_376);
                layoutParams.x = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_1330);
                layoutParams.y = 0;
                break;
            case 1:
                layoutParams.gravity = Gravity.TOP| Gravity.START;
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_586);
                layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_376);
                layoutParams.x = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_1330);
                layoutParams.y = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_725);
                break;
            case 2:
                layoutParams.gravity = Gravity.TOP| Gravity.START;
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_586);
                layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_376);
                layoutParams.x = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_20);
                layoutParams.y = 0;
                break;
            case 3:
                layoutParams.gravity = Gravity.TOP| Gravity.START;
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_586);
                layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_376);
                layoutParams.x = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_20);
                layoutParams.y = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_725);
                break;
            default:
                layoutParams.gravity = Gravity.TOP| Gravity.START;
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_586);
                layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_376);
                layoutParams.x = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_1330);
                layoutParams.y = 0;
                break;

        }


        // 添加到窗口
        if (null != windowManager) {
            windowManager.addView(pipLayout, layoutParams);
            player.start();
            seekLoadingView.showLoading();
            isShowing = true;
        }
        // Requests resolution id 0, labelled with the resolution_0 string, every time the window
        // is shown.
        NamedItem info = new NamedItem();
        info.setId(0);
        info.setName(context.getResources().getString(R.string.resolution_0));
        player.changeResolution(info);
    }

    /**
     * Error policy handed to the player in initPlayer. A fatal error only marks the video image as
     * not loaded and schedules no restart.
     */
    private AliPlayerOnErrorAction playerOnErrorAction = new AliPlayerOnErrorAction() {
        @Override
        public void onFatalError(PlayerException exception) {
            if (player.getCameraInfo().isOnline()) {
                player.setVideoImageLoadComplete(false);
            } else {
                player.setVideoImageLoadComplete(false);
            }
        }

        @Override
        public void tryRestartPlayer(PlayerException exception, long delayTimeMillSec) {
            MLog.d(TAG, "tryRestartPlayer delayTimeMillSec=" + delayTimeMillSec);
            Message message = new Message();
            message.what = 1;
            message.arg1 = 0;
            handler.sendMessageDelayed(message, delayTimeMillSec);
            if (player.getCameraInfo().isOnline()) {
                seekLoadingView.showLoading();
                player.setVideoImageLoadComplete(false);
            } else {
                player.setVideoImageLoadComplete(false);
            }
        }
    };

    /**
     * Each call creates a fresh helper bound to this camera. It renders into the play view with
     * sound off, and the loading animation stays until onPrepared clears it.
     */
    private void initPlayer(CameraInfo cameraInfo, SkyPlayView videoView) {
        this.cameraInfo = cameraInfo;
        player = new AliLivePlayerHelper(cameraInfo);
        player.init();
        player.setTextureView(videoView);
        player.setMute(true);
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // 播放器准备完成，隐藏加载动画
                seekLoadingView.clearLoadingFast();
            }
        });
        player.setPlayerOnErrorAction(playerOnErrorAction);
    }

    /**
     * Last camera shown, set by showPIP and playOtherCamera, and returned by getCameraInfo.
     */
    private CameraInfo cameraInfo;

    /**
     * Switches the existing player to another camera without rebuilding the window. It then asks
     * for resolution 0 again, as showPIP does.
     */
    public void playOtherCamera(CameraInfo cameraInfo) {
        if(player == null){
            return;
        }
        this.cameraInfo = cameraInfo;
        cameraName.setText(cameraInfo.getNickName());
        player.setNewCameraInfo(cameraInfo);
        NamedItem info = new NamedItem();
        info.setId(0);
        info.setName(context.getResources().getString(R.string.resolution_0));
        player.changeResolution(info);
    }

    /**
     * The player is stopped before the view is removed. Any exception, such as from removing a
     * view that is not attached, is printed and swallowed, and isShowing then keeps its old value.
     */
    public void hidePIP() {
        try {
            if (null != windowManager) {
                stopPlayer();
                windowManager.removeViewImmediate(pipLayout);
                isShowing = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Clearing the player makes playOtherCamera return early. If stop throws, release is skipped
     * and the player reference stays set.
     */
    private void stopPlayer(){
        try {
            player.stop();
            player.release();
            player = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    private WeakReferenceHandler handler = new WeakReferenceHandler(this);

    /**
     * Skips the restart when the stream is already playing or the camera is offline, so a late
     * retry message cannot restart a healthy or unreachable stream.
     */
    public void restartPlay(){
        MLog.d(TAG, "MSG_RESTART_PLAYER222");
        // 判断播放器状态，播放中不用重启
        if (player.isPlaying()) {
            MLog.d(TAG, "MSG_RESTART_PLAYER222 isPlaying");
            return;
        }
        // 如果已没有连接，则无须重启
        if (!player.getCameraInfo().isOnline()) {
            MLog.d(TAG, "MSG_RESTART_PLAYER222 isPlaying !isOnline");
            return;
        }

        player.restart();
    }

    @Override
    public void handleMessage(Message message) {
        // Code 1 is the only message posted, by tryRestartPlayer. Checking isShowing drops retries
        // that arrive after hidePIP has removed the window.
        if (1 == message.what) {
            MLog.d(TAG, "MSG_RESTART_PLAYER");
            if(isShowing){
                restartPlay();
            }
        }
    }

    public CameraInfo getCameraInfo(){
        return cameraInfo;
    }

}
