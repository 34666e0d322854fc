/*
 * Overlay for a video player that puts up status views for connecting, seek loading, offline,
 * failed and no signal, driven by the FileListView callbacks it implements. A callback that
 * reveals one of these views passes that view's id to hideStateViews and then makes the view
 * visible, so each callback moves the overlay to a single status. onUpload calls hideStateViews
 * with no id and stops the connecting animation. The record-stop and mobile-network views are
 * looked up but not registered as state views. Orientation comes from a styled attribute and picks
 * the landscape or portrait look of the connecting and failed views.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.FileListView;
import com.zennetra.picamera.camera.view.CameraRecordStopView;
import com.zennetra.picamera.camera.view.PlayMobileNetworkView;
import com.zennetra.picamera.view.SeekLoadingView;
import com.zennetra.picamera.view.BasePlayerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayStatusLayout extends BasePlayerLayout implements FileListView {
    /**
     * These match the values of the layout's orientation attribute; landscape is the default when
     * the attribute is absent.
     */
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;
    private NVRConnectingView connectingView = null;
    private SeekLoadingView seekLoadingView = null;
    private TextView offlineView = null;
    private NVRFailedView failedView = null;
    private View noSignalView = null;
    private CameraRecordStopView recordStopView = null;
    private PlayMobileNetworkView mobileNetworkView = null;

    public PlayStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PlayStatusLayout);
        // Reads index 0 of the PlayStatusLayout styleable. Only 2 takes the landscape branch
        // below, so 1 or any other value gives the portrait look.
        int orientation = attributes.getInt(0, ORIENTATION_LANDSCAPE);
        // The TypedArray must not be used after recycle, so the value is read first.
        attributes.recycle();
        // Inflation has to come before initViews, because findViewById only finds children that
        // already exist.
        inflate(context, R.layout.layout_nvr_player_layout, this);
        initViews();
        if (orientation == ORIENTATION_LANDSCAPE) {
            connectingView.setOnLandscape(true);
            failedView.setOnLandscape(true);
        } else {
            connectingView.setOnLandscape(false);
            failedView.setOnLandscape(false);
        }
    }

    private void initViews() {
        connectingView = findViewById(R.id.view_connecting);
        seekLoadingView = findViewById(R.id.view_seek_loading);
        offlineView = findViewById(R.id.view_device_offline);
        failedView = findViewById(R.id.view_failed);
        noSignalView = findViewById(R.id.view_no_signal);
        recordStopView = findViewById(R.id.view_record_stop);
        mobileNetworkView = findViewById(R.id.view_play_mobile_network);
        // Only these five are registered; recordStopView and mobileNetworkView are kept outside
        // the state views.
        registerStateView(connectingView);
        registerStateView(seekLoadingView);
        registerStateView(offlineView);
        registerStateView(failedView);
        registerStateView(noSignalView);
    }

    @Override
    public void showEmptyView() {
        Logger.debug(tag, "notifyConnecting");
        // Shows the connecting view and starts its animation; onUpload is the call that later
        // stops it.
        hideStateViews(connectingView.getId());
        connectingView.setVisibility(VISIBLE);
        connectingView.startConnecting();
    }

    @Override
    public void onSelectAll() {
        Logger.debug(tag, "notifyFailed");
        hideStateViews(failedView.getId());
        failedView.setVisibility(VISIBLE);
    }


    @Override
    public void onCancelSelect() {

    }

    @Override
    public void onDelete() {
        // Only hides the seek loading view and leaves every other state view as it is.
        seekLoadingView.setVisibility(INVISIBLE);
    }

    @Override
    public void onShare() {

    }

    @Override
    public void onDownload() {
        hideStateViews(noSignalView.getId());
        noSignalView.setVisibility(VISIBLE);
    }

    @Override
    public void onUpload() {
        Logger.debug(tag, "notifyVideoReady");
        // With no id given, the registered views are hidden with none kept; stopConnecting pairs
        // with the startConnecting in showEmptyView.
        hideStateViews();
        connectingView.stopConnecting();
    }

    @Override
    public void refreshList() {
        Logger.debug(tag, "notifySeekLoading");
        // Has the same effect as onUploadError: the seek loading view becomes the visible state.
        hideStateViews(seekLoadingView.getId());
        seekLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void bindClickViews(View view, int... ids) {
        // A view whose id is among ids is ignored. Otherwise a click on a controller view toggles
        // the controller, and clicks on other views do nothing.
        if (containsId(ids, view.getId())) {
            return;
        }
        boolean contains = controllerViews.contains(view);
        if (contains) {
            if (hasVisibleController()) hideController(); else showController();
        }
    }

    @Override
    public void onItemClick(CameraInfo player, AlarmMessage item) {

    }

    @Override
    public void onFileReady(CameraInfo player, File file, boolean useTCP) {
        // The record-stop view is brought to the front before it is filled, so it draws above the
        // state views.
        setChildVisibleOnFront(recordStopView);
        recordStopView.showRecordStop(player, file, useTCP);
    }

    @Override
    public void onItemLongClick(CameraInfo player, AlarmMessage item) {

    }

    @Override
    public void clearItems() {
        Logger.debug(tag, "notifyNoVideo");
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {
        Logger.debug(tag, "notifyOffline");
        // dismissProgress is the callback that shows the offline text view.
        hideStateViews(offlineView.getId());
        offlineView.setVisibility(VISIBLE);
    }

    @Override
    public void showTipDialog() {
        // Shows the same failed view as onSelectAll.
        hideStateViews(failedView.getId());
        failedView.setVisibility(VISIBLE);
    }

    @Override
    public void onUploadDone() {

    }

    public NVRConnectingView getConnectingView() {
        return connectingView;
    }

    public NVRFailedView getFailedView() {
        return failedView;
    }

    public PlayMobileNetworkView getMobileNetworkView() {
        return mobileNetworkView;
    }

    @Override
    public void onUploadError() {
        Logger.debug(tag, "notifyBuffering");
        hideStateViews(seekLoadingView.getId());
        seekLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onDownloadDone() {

    }

    /**
     * Copies only the left and right margins of the given view onto the connecting, seek loading
     * and failed views; their top and bottom margins stay as they are. The given view must carry
     * MarginLayoutParams and the three targets ConstraintLayout params, otherwise the casts throw.
     */
    public void alignMargins(View view) {
        List<View> list = new ArrayList<>();
        list.add(connectingView);
        list.add(seekLoadingView);
        list.add(failedView);
        MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
        for (View v : list) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) v.getLayoutParams();
            params.leftMargin = layoutParams.leftMargin;
            params.rightMargin = layoutParams.rightMargin;
            // Setting the params again is what makes the new margins take effect in the next
            // layout.
            v.setLayoutParams(params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled layout never intercepts, so touches go straight to its children.
        if (!isEnabled()) {
            return false;
        }
        return handleInterceptTouchEvent(ev);
    }

    public void setCameraInfo(CameraInfo player) {
        // Only the connecting view receives the camera info.
        connectingView.setCameraInfo(player);
    }

}
