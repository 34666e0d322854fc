package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.FileListView;
import com.zennetra.picamera.callback.NetworkStateListener;
import com.zennetra.picamera.camera.contract.PlayerController;
import com.zennetra.picamera.cloudvideo.CloudVideoPlayerHelper;
import com.zennetra.picamera.view.SeekLoadingView;
import com.zennetra.picamera.network.NetworkMonitor;
import com.zennetra.picamera.pvr.PVRPlayerHelper;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.BasePlayerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Player overlay that shows one state view at a time over the video. Each state method hides the
 * registered state views except its own, then shows it, and most also hide the mobile-network tip.
 */
public class CameraPortraitPlayerLayout extends BasePlayerLayout
        implements FileListView {
    private CameraReLoadingView reloadingView = null;
    private ConstraintLayout connectingView = null;
    private SeekLoadingView seekLoadingView = null;
    private CameraDeviceStatusView deviceStatusView = null;
    private CameraFailedView failedView = null;
    private CameraNoVideoView noVideoView = null;
    private CameraRecordStopView recordStopView = null;
    private PVRMessagePictureView pvrMessagePictureView = null;
    private CloudMessagePictureView cloudMessagePictureView = null;
    private TextView noNetworkView = null;
    private PlayMobileNetworkView mobileNetworkView = null;

    private CameraInfo cameraInfo = null;
    private NetworkMonitor networkMonitor = null;

    public CameraPortraitPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CameraPortraitPlayerLayout);
        // Index 0 of the CameraPortraitPlayerLayout styleable. A value of -1 means no layout was
        // given, so the default portrait layout is inflated.
        int layoutId = array.getResourceId(0, -1);
        if (-1 == layoutId) {
            Logger.info(tag, "use default layout:" + "R.layout.layout_camera_portrait_player");
            inflate(context, R.layout.layout_camera_portrait_player, this);
        } else {
            inflate(context, layoutId, this);
        }
        // The TypedArray must be recycled once its values are read.
        array.recycle();

        // Must run after inflation, or the lookups find nothing.
        findViews();
        networkMonitor = App.getInstance().getStorage();
    }

    private void findViews() {
        reloadingView = (CameraReLoadingView)findViewById(R.id.view_reloading);
        connectingView = (ConstraintLayout) findViewById(R.id.view_connecting);
        seekLoadingView = (SeekLoadingView)findViewById(R.id.view_seek_loading);
        deviceStatusView = (CameraDeviceStatusView)findViewById(R.id.view_device_status);
        failedView = (CameraFailedView) findViewById(R.id.view_failed);
        mobileNetworkView = (PlayMobileNetworkView) findViewById(R.id.view_play_mobile_network);
        noNetworkView = (TextView) findViewById(R.id.view_no_network);
        noVideoView = (CameraNoVideoView) findViewById(R.id.view_no_video);
        recordStopView = (CameraRecordStopView) findViewById(R.id.view_record_stop);
        pvrMessagePictureView = (PVRMessagePictureView)findViewById(R.id.view_pvr_message_picture);
        cloudMessagePictureView = (CloudMessagePictureView)findViewById(R.id.view_cloud_message_picture);

        // Only registered views take part in hideStateViewsExcept. noNetworkView, recordStopView
        // and mobileNetworkView are not registered and are shown or hidden explicitly.
        registerStateView(reloadingView);
        registerStateView(connectingView);
        registerStateView(seekLoadingView);
        registerStateView(deviceStatusView);
        registerStateView(failedView);
        registerStateView(noVideoView);
        registerStateView(pvrMessagePictureView);
        registerStateView(cloudMessagePictureView);
    }

    public void notifyBuy4GData() {
        Logger.debug(tag, "notifyBuy4GData");
        hideStateViewsExcept(new int[]{ deviceStatusView.getId() });
        deviceStatusView.setVisibility(VISIBLE);
        deviceStatusView.showNo4gData();
        mobileNetworkView.setVisibility(INVISIBLE);
    }

    @Override
    public void showEmptyView() {
        Logger.debug(tag, "notifyConnecting");
        hideStateViewsExcept(new int[]{ connectingView.getId() });
        connectingView.setVisibility(VISIBLE);

        // Entering the connecting state calls onDestroy, which on CameraConnectingView starts the
        // spinner.
        if (connectingView instanceof  PlayerController) {
            ((PlayerController) connectingView).onDestroy();
        }
    }

    @Override
    public void onSelectAll() {
        Logger.debug(tag, "notifyFailed");
        hideStateViewsExcept(new int[]{ failedView.getId() });
        failedView.setVisibility(VISIBLE);
        failedView.showErrorWithReplay();
        mobileNetworkView.setVisibility(INVISIBLE);
    }

    @Override
    public void onCancelSelect() {
        Logger.debug(tag, "notifyDeviceShutdown");
        hideStateViewsExcept(new int[]{ deviceStatusView.getId() });
        deviceStatusView.setVisibility(VISIBLE);
        deviceStatusView.showShutdown();
        mobileNetworkView.setVisibility(INVISIBLE);
    }

    @Override
    public void onDelete() {
        // The no-network text goes through setChildVisibleOnFront without hiding the other state
        // views; only the seek spinner is hidden here.
        setChildVisibleOnFront(noNetworkView);
        seekLoadingView.setVisibility(INVISIBLE);
    }

    public void notifyRebooting() {
        Logger.debug(tag, "notifyDeviceOnRebooting");
        hideStateViewsExcept(new int[]{deviceStatusView.getId()});
        deviceStatusView.setVisibility(VISIBLE);
        deviceStatusView.showRebooting();
        mobileNetworkView.setVisibility(INVISIBLE);
    }

    @Override
    public void onDownload() {
    }

    public void notifyFailedNoReplay() {
        Logger.debug(tag, "notifyFailed");
        hideStateViewsExcept(new int[]{ failedView.getId() });
        failedView.setVisibility(VISIBLE);
        failedView.showReadyToPlay();
        mobileNetworkView.setVisibility(INVISIBLE);
    }

    @Override
    public void onUpload() {
        Logger.debug(tag, "notifyVideoReady");
        hideAllStateViews();

        // Hiding every state calls onResume, which on CameraConnectingView stops the spinner.
        if (connectingView instanceof  PlayerController) {
            ((PlayerController) connectingView).onResume();
        }
    }

    @Override
    public void refreshList() {
        Logger.debug(tag, "notifySeekLoading");
        hideStateViewsExcept(new int[]{ seekLoadingView.getId() });
        seekLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void bindClickViews(View view, int... excludeViews) {
        // Excluded ids are ignored. A tap on one of the controller views hides all controllers.
        if (containsId(excludeViews, view.getId())) {
            return;
        }

        boolean isControllerView = false;
        for (View controllerView: controllerViews) {
            if (controllerView == view) {
                isControllerView = true;
                break;
            }
        }

        if (isControllerView) {
            hideAllControllers();
        }
    }

    @Override
    public void onItemClick(CameraInfo device, AlarmMessage message) {
        // Returns without changing the shown state when isSupportedFeature() is true.
        if (device.isSupportedFeature()) {
            Logger.warn(tag, "NVR sub device not support cloud server at present");
            return;
        }

        pvrMessagePictureView.setCameraInfo(device);
        pvrMessagePictureView.setAlarmMessage(message);
        hideStateViewsExcept(new int[]{ pvrMessagePictureView.getId() });
        pvrMessagePictureView.setVisibility(VISIBLE);
    }

    @Override
    public void onFileReady(CameraInfo cameraInfo, File file, boolean local) {
        setChildVisibleOnFront(recordStopView);
        recordStopView.show(cameraInfo, file, local);
    }

    public void showNoVideo(CloudVideoPlayerHelper player) {
        Logger.debug(tag, "notifyNoVideo(AliHLSPlayerHelper)");
        hideStateViewsExcept(new int[]{ noVideoView.getId()});
        noVideoView.setVisibility(VISIBLE);
        noVideoView.setBackground(player);
        mobileNetworkView.setVisibility(INVISIBLE);
    }

    public void showNoVideo(PVRPlayerHelper player) {
        Logger.debug(tag, "notifyNoVideo(AliPVRPlayerHelper)");
        hideStateViewsExcept(new int[]{ noVideoView.getId()});
        noVideoView.setVisibility(VISIBLE);
        noVideoView.setBackground(player);
        mobileNetworkView.setVisibility(INVISIBLE);
    }

    @Override
    public void onItemLongClick(CameraInfo device, AlarmMessage message) {
        cloudMessagePictureView.setCameraInfo(device);
        cloudMessagePictureView.setAlarmMessage(message);
        hideStateViewsExcept(new int[]{ cloudMessagePictureView.getId() });
        cloudMessagePictureView.setVisibility(VISIBLE);
    }

    @Override
    public void clearItems() {
        Logger.debug(tag, "notifyNoVideo");
        hideStateViewsExcept(new int[]{ noVideoView.getId()});
        noVideoView.setVisibility(VISIBLE);
        mobileNetworkView.setVisibility(INVISIBLE);
    }

    @Override
    public void showProgress() {
        mobileNetworkView.setVisibility(INVISIBLE);
    }

    @Override
    public void dismissProgress() {
        Logger.debug(tag, "notifyOffline");
        hideStateViewsExcept(new int[]{ deviceStatusView.getId() });
        deviceStatusView.setVisibility(VISIBLE);
        // Target devices get the offline view without the help link.
        if (PicameraUtils.isTargetDevice(cameraInfo)) {
            deviceStatusView.showOffline(false);
        } else {
            deviceStatusView.showOffline(true);
        }
        mobileNetworkView.setVisibility(INVISIBLE);
    }

    @Override
    public void showTipDialog() {
        hideStateViewsExcept(new int[]{ reloadingView.getId()});
        reloadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onUploadDone() {
        mobileNetworkView.setVisibility(INVISIBLE);
    }

    public CameraDeviceStatusView getDeviceStatusView() {
        return deviceStatusView;
    }

    public CameraFailedView getFailedView() {
        return failedView;
    }

    public CameraNoVideoView getNoVideoView() {
        return noVideoView;
    }

    @Override
    public void onUploadError() {
        Logger.debug(tag, "notifyBuffering");
        hideStateViewsExcept(new int[]{seekLoadingView.getId()});
        seekLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onDownloadDone() {
        Logger.debug(tag, "isUserClosed: " + mobileNetworkView.isUserClosed());
        // If the user closed the mobile-network tip, it stays hidden. Otherwise it is shown only
        // once, because the flag is set before showing and later calls find it already set.
        if (mobileNetworkView.isUserClosed()) {
            mobileNetworkView.setVisibility(INVISIBLE);
        } else {
            Logger.debug(tag, "hasPlayerTipMobileNetwork: " + App.getInstance().getAppHelper().hasPlayerTipMobileNetwork());
            if (!App.getInstance().getAppHelper().hasPlayerTipMobileNetwork()) {
                App.getInstance().getAppHelper().setPlayerTipMobileNetwork(true);
                setChildVisibleOnFront(mobileNetworkView);
            }
        }
    }

    /**
     * Copies the anchor's left and right margins to the state views so they line up with it;
     * deviceStatusView is not in the list. The cast requires each child to sit in a
     * ConstraintLayout.
     */
    public void syncHorizontalMargins(View anchorView) {
        List<View> children = new ArrayList<>();
        children.add(reloadingView);
        children.add(connectingView);
        children.add(seekLoadingView);
        children.add(failedView);
        children.add(noVideoView);
        children.add(pvrMessagePictureView);
        children.add(cloudMessagePictureView);
        ViewGroup.MarginLayoutParams anchorParams = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
        for (View child: children) {
            ViewGroup.MarginLayoutParams childParams = (ConstraintLayout.LayoutParams)child.getLayoutParams();
            childParams.leftMargin = anchorParams.leftMargin;
            childParams.rightMargin = anchorParams.rightMargin;
            child.setLayoutParams(childParams);
        }
    }

    /**
     * Runs only while this view is attached, and acts only while the hosting BaseActivity is
     * started.
     */
    private com.zennetra.picamera.callback.NetworkStateListener networkStateListener
            = new NetworkStateListener() {
        @Override
        public void onNetworkStateChange(int networkType, boolean hasInternet) {
            if (!(getContext() instanceof BaseActivity)) {
                Log.w(tag, "onNoConnectivity current activity is not subclass of BaseActivity");
                return;
            }

            BaseActivity baseActivity = (BaseActivity) getContext();
            if (!baseActivity.isStartedState()) {
                return;
            }
            // 网络连接成功，则隐藏无网络View
            if (hasInternet) {
                noNetworkView.setVisibility(GONE);
                // WiFi 网络下直接返回
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    return;
                }
            }

            // On mobile data or with no internet, the mobile-network tip is hidden; this listener
            // never shows the no-network text.
            mobileNetworkView.setVisibility(INVISIBLE);
        }

        @Override
        public void onNoConnectivity() {

        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow so the monitor holds no detached
        // view.
        networkMonitor.registerListener(networkStateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        networkMonitor.unregisterListener(networkStateListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isInterceptEnabled()) {
            return false;
        }
        return processTouchIntercept(event);
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        // The same iotId as the current camera returns early, so the connecting view keeps its
        // cover. A null camera always passes through and clears it.
        if (cameraInfo != null && this.cameraInfo != null &&
                TextUtils.equals(cameraInfo.getDeviceIotId(), this.cameraInfo.getDeviceIotId())) {
            Logger.info(tag, "setCameraInfo, camera is same, return");
            return;
        }

        this.cameraInfo = cameraInfo;

        if (connectingView instanceof  PlayerController) {
            ((PlayerController) connectingView).setCameraInfo(cameraInfo);
        }
    }

    /*
     * The presenters call the states by these names.
     */
    private boolean interceptEnabled = false;

    @Override
    public void onShare() {
    }

    public void hideStateViewsExcept(int[] shownIds) {
        hideStateViews(shownIds);
    }

    public void hideAllStateViews() {
        hideStateViews();
    }

    public void hideAllControllers() {
        hideController();
    }

    public boolean isInterceptEnabled() {
        return interceptEnabled;
    }

    public boolean processTouchIntercept(MotionEvent event) {
        return handleInterceptTouchEvent(event);
    }

    public void showStarting() {
        notifyRebooting();
    }

    public void showOffline() {
        dismissProgress();
    }

    public void showDisabled() {
        onCancelSelect();
    }

    public void showFailed() {
        onSelectAll();
    }

    public void showError() {
        onSelectAll();
    }

    public void showPlayFailed() {
        onSelectAll();
    }

    public void showIdle() {
        notifyFailedNoReplay();
    }

    public void showStopped() {
        notifyFailedNoReplay();
    }

    public void showLoading() {
        refreshList();
    }

    public void showBuffering() {
        onUploadError();
    }

    public void showPlaybackReady() {
        onUpload();
    }

    public void hideStatus() {
        onUpload();
    }

    public void clearStatus() {
        onUpload();
    }

    public void hideLoading() {
        onUpload();
    }

    public void hideBuffering() {
        onUpload();
    }

    public void reset() {
        onUpload();
    }

    public void showNoRecord() {
        clearItems();
    }

    public void showNoNetwork() {
        onDelete();
    }

    public void showCloudAlarmPicture(CameraInfo cameraInfo, AlarmMessage message) {
        onItemLongClick(cameraInfo, message);
    }

    public void showNetworkHint() {
        onDownloadDone();
    }

    public void showNetworkRestored() {
        onUploadDone();
    }

    public void onWifiConnected() {
        showProgress();
    }

    public void showAlarmPicture(CameraInfo cameraInfo, AlarmMessage message) {
        onItemClick(cameraInfo, message);
    }

    public void showRecordState(CameraInfo cameraInfo, File file, boolean local) {
        onFileReady(cameraInfo, file, local);
    }

    public void dismissPopups() {
        hideAllControllers();
    }

    public void dismissPopupsExcept(View view, int[] excludeIds) {
        bindClickViews(view, excludeIds);
    }

    public void setTouchExcludedIds(View view, int[] excludeIds) {
        bindClickViews(view, excludeIds);
    }

    public void setPlayerView(View playerView) {
        syncHorizontalMargins(playerView);
    }

    public void attachPlayerView(View playerView) {
        syncHorizontalMargins(playerView);
    }

    /**
     * The state of a playback: ready while playing, buffering while loading, no video when the
     * day has none, otherwise ready to play.
     */
    public void showPlayerState(PVRPlayerHelper player) {
        if (player.isPlaying()) {
            onUpload();
        } else if (player.isBuffering()) {
            onUploadError();
        } else if (!player.getRecordCache().hasItems(player.getPath())) {
            showNoVideo(player);
        } else {
            notifyFailedNoReplay();
        }
    }
}
