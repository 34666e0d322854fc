/*
 * Shows one NVR device as a home-list card: a title, an offline overlay, message and setting
 * entries with red dots, and a pager whose pages share a single four-camera player view.
 * setCameraInfo is the entry point: it moves the device-status listener to the new device, builds
 * a fresh pager adapter, and refreshes the title, online state and both red dots. On each page
 * switch the player view is detached from its old page, given the new page's four child cameras
 * and attached to the new page container. It then starts at once or after one second. Page numbers
 * start at 1000, which maps to the first four child cameras.
 */
package com.zennetra.picamera.home.tabcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ResultListener;
import com.zennetra.picamera.event.DeviceEventManager;
import com.zennetra.picamera.device.DeviceStatus;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.nvr.NVRActivity;
import com.zennetra.picamera.nvr.NVRPagerAdapter;
import com.zennetra.picamera.nvr.view.NoScrollViewPager;
import com.zennetra.picamera.utils.PicameraUtils;

/**
 *
 * 首页列表摄像头显示组件
 *
 */
public class NVRItemView extends ConstraintLayout implements View.OnClickListener, CameraCallback, TabCameraView, ResultListener {
    private static final String TAG = NVRItemView.class.getSimpleName();

    /**
     * 分页控件布局
     */
    private NoScrollViewPager viewPager = null;

    /**
     * 四宫格布局
     */
    private FourPlayView fourPlayView = null;

    //标题、离线提示及消息入口
    private TextView titleText = null;
    private CameraOfflineItemView offlineView = null;
    private TextView messageText = null;
    private ImageView messageRedDot = null;

    //查看设置
    private TextView settingText = null;
    private ImageView settingRedDot = null;

    //摄像头设备信息
    private CameraInfo cameraInfo = null;

    /**
     * pager adapter
     */
    private NVRPagerAdapter pagerAdapter = null;

    /**
     * start player
     */
    private Runnable startPlayerRunnable =  new Runnable() {
        @Override
        public void run() {
            // Posted with a one-second delay after the player view moves to a new page. Every post
            // is preceded by removeCallbacks, and detaching from the window removes it too, so at
            // most one start is pending.
            fourPlayView.onCameraStart();
        }
    };

    /**
     * constructor for NVRItemView
     *
     * @param context context
     * @param attrs object of AttributeSet
     */
    public NVRItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with this view as the root, so the findViewById calls in initView resolve
        // against its children.
        ViewGroup.inflate(context, R.layout.view_nvr_item_view, this);
        initView();

        Logger.info(TAG, "NVRItemView create");
    }

    /**
     * init view
     */
    private void initView() {
        titleText = findViewById(R.id.view_title_text);

        //离线视图
        offlineView = findViewById(R.id.view_offline_view);
        //分页控件
        viewPager = findViewById(R.id.view_pager);
        // Right slide starts enabled; updateSlideState later locks either direction for each page.
        viewPager.setDisableRightSlide(false);
        //创建四分屏视图
        fourPlayView = (FourPlayView) ViewGroup.inflate(getContext(), R.layout.view_four_player, null);
        fourPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads cameraInfo at click time, so it opens whichever device was set last.
                NVRActivity.launch(getContext(), cameraInfo);
            }
        });

        messageText = findViewById(R.id.view_message);
        messageText.setOnClickListener(this);

        messageRedDot = findViewById(R.id.view_message_red_dot);
        messageRedDot.setOnClickListener(this);

        settingText = findViewById(R.id.view_setting);
        settingText.setOnClickListener(this);

        settingRedDot = findViewById(R.id.view_setting_red_dot);
        settingRedDot.setOnClickListener(this);

        //帮助
        offlineView.setOnWatchHelpButtonClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraOfflineHelpActivity.launch(getContext(), cameraInfo);
            }
        });

        int padding = getResources().getDimensionPixelOffset(R.dimen.lazydimen_20);
        // Right padding is zero, while the other three sides get the same offset.
        setPadding(padding, padding, 0, padding);
        setBackground(getResources().getDrawable(R.drawable.home_camera_item_view_bg_default));

        // Replaces any existing layout params, so the card spans the parent width with equal side
        // margins.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_30);
        params.rightMargin =  getResources().getDimensionPixelOffset(R.dimen.lazydimen_30);
        this.setLayoutParams(params);
    }

    /**
     * remove four player view from parent
     */
    private boolean removeFourPlayView() {
        Logger.debug(TAG, "fourPlayerView:" + fourPlayView);
        if (null != fourPlayView && null != fourPlayView.getParent()) {
            Logger.debug(TAG, "playLayout.getParent() removeView fourPlayerView");
            ((ViewGroup) fourPlayView.getParent()).removeView(fourPlayView);
            return true;
        } else {
            Logger.debug(TAG, "playLayout.getParent() is null");
        }
        return false;
    }

    /**
     * attach four player view to the parent
     *
     * @param playLayout the parent viewgroup
     */
    private void attachFourPlayView(ViewGroup playLayout) {
        Logger.debug(TAG, "fourPlayerView:" + fourPlayView);
        if (null != fourPlayView) {
            playLayout.addView(fourPlayView);
        } else {
            Logger.debug(TAG, "fourPlayerView is null");
        }
    }

    /**
     * 反注册设备状态变更监听
     *
     * @param camera CameraInfo instance
     */
    private void unregisterStatusListener(CameraInfo camera) {
        if (camera == null) {
            return;
        }
        DeviceEventManager.getInstance().removeStatusListener(camera.getDeviceIotId(), this);
    }

    /**
     * 检测页码是否已到最后一页
     *
     * @param pageNo current page
     *
     * @return boolean, true if the page is the last page or beyond it
     */
    private boolean isWithinPageRange(int pageNo) {
        SparseArray<CameraInfo> childCamerasArray = cameraInfo.getChildCameras();
        if (null == childCamerasArray) {
            return true;
        }
        int totalCount = childCamerasArray.size();
        int total = totalCount / 4;
        if (totalCount % 4 != 0) {
            total += 1;
        }
        total = 1000 + total;
        if (total - 1 > pageNo) {
            return false;
        }
        return true;
    }

    /**
     * 更新滑动控件锁定状态
     *
     * @param pageNo current page
     */
    private void updateSlideState(int pageNo) {
        // Left slide is locked on page 1000 and below, right slide on the last page and beyond.
        viewPager.setDisableLeftSlide(pageNo > 1000 ? false : true);
        viewPager.setDisableRightSlide(isWithinPageRange(pageNo));
    }

    /**
     * 依据页码加载摄像头
     * @param pageNo 页码
     */
    private void loadPageCameras(int pageNo) {
        Logger.info(TAG, "updateCamera:" + pageNo);
        if (cameraInfo.isNvrDevice()) {
            SparseArray<CameraInfo> childCamerasArray = cameraInfo.getChildCameras();
            if (null == childCamerasArray || childCamerasArray.size() == 0) {
                fourPlayView.setCameras(null, null, null, null);
                Logger.warn(TAG, "NVR sub device sparse array is empty:" + cameraInfo.getDisplayName() + ", deviceName:" + cameraInfo.getDeviceName());
            } else {
                int index = (pageNo - 1000) * 4;
                CameraInfo leftTopCamera = childCamerasArray.get(index + 1);
                CameraInfo rightTopCamera = childCamerasArray.get(index + 2);
                CameraInfo leftBottomCamera = childCamerasArray.get(index + 3);
                CameraInfo rightBottomCamera = childCamerasArray.get(index + 4);
                fourPlayView.setCameras(leftTopCamera, rightTopCamera, leftBottomCamera, rightBottomCamera);
            }
        }
    }

    @Override
    public void onCameraStart() {
        Logger.debug(TAG, "startPlayer:" + cameraInfo.getDisplayName());
        fourPlayView.onCameraStart();
    }

    /**
     * init pager view
     */
    public void initPager() {
        pagerAdapter = new NVRPagerAdapter(getContext());
        pagerAdapter.setPageChangeListener(new NVRPagerAdapter.OnPageSwitchListener() {
            @Override
            public void onPageSwitch(ViewGroup container, int position, int pageNo, int totalCount) {
                Logger.debug(TAG, "updatePlayerResource,isPlaySourceChange, oldPageNo:" + position + ", newPageNo:" + pageNo);
                updateSlideState(pageNo);
                // Detach must come before attach, because a view that still has a parent cannot be
                // added to another container.
                boolean isSourceChanged = removeFourPlayView();
                loadPageCameras(pageNo);
                attachFourPlayView(container);
                //如果页面处于可见状态
                if (isVisibleOnScreen()) {
                    // A moved player restarts after one second, replacing any start still pending.
                    // A player that stayed in place starts at once.
                    if (isSourceChanged) {
                        removeCallbacks(startPlayerRunnable);
                        postDelayed(startPlayerRunnable, 1000);
                    } else {
                        fourPlayView.onCameraStart();
                    }
                 }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Page 1000 is the first page, so left slide locks there; its cameras are loaded directly
        // here.
        viewPager.setCurrentItem(1000);
        loadPageCameras(1000);
    }

    /**
     * 检测本View是否可见
     *
     * @return boolean, true if it is visible on screen
     */
    protected boolean isVisibleOnScreen() {
        // Counts as visible only when the on-screen rectangle is at least the measured size. A
        // card partly scrolled off screen therefore does not start playback on a page switch.
        Rect rect = new Rect();
        if (getGlobalVisibleRect(rect) && rect.width() >= getMeasuredWidth() && rect.height() >= getMeasuredHeight()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        // Always reports enabled, whatever setEnabled was given.
        return true;
    }

    @Override
    public void onResult(@NonNull String s, @NonNull DeviceStatus deviceStatus) {
        Logger.info(TAG, "onThingStatusChanged: iotId:" + s);
        if (!PicameraUtils.isActivityStarted(getContext())) {
            return;
        }
        //Tip: 刷新设备在线状态
        refreshOnlineStatus();
    }

    public CameraInfo getCameraInfo(){
        return cameraInfo;
    }

    /**
     * 更新消息红点显隐及信息
     */
    public void updateMessageRedDot(){
        // A count of zero or below hides the dot with INVISIBLE, so the dot keeps its layout
        // space.
        int count = MessageUnreadCounter.getInstance().getCount(cameraInfo.getDeviceIotId());
        messageRedDot.setVisibility(count > 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * 更新标题栏
     */
    public void updateTitle(){
        titleText.setText(cameraInfo.getDisplayName());
    }

    /**
     * 更新设置红点显隐及信息
     */
    public void updateSettingRedDot(){
        // The dot shows only when UpdateManager reports an upgrade for this device's iot id.
        boolean isUpgradeAvailable = UpdateManager.getInstance().isUpgradeAvailable(cameraInfo.getDeviceIotId());
        settingRedDot.setVisibility(isUpgradeAvailable ? VISIBLE : INVISIBLE);
    }

    public void setMessageUnread(boolean isUnRead){

    }

    public void setSettingUnread(boolean isUnRead){

    }
    @Override
    public void onCameraStop() {
        Logger.debug(TAG, "releasePlayer:" + cameraInfo.getDisplayName());
        fourPlayView.onCameraStop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(TAG, "onAttachedToWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_message:
            case R.id.view_message_red_dot:
                Context context = getContext();
                if (context instanceof Activity) {
                    HomeActivity.launchForMessage(getContext(), cameraInfo);
                    ((Activity) context).finish();
                }
                break;
            case R.id.view_setting:
            case R.id.view_setting_red_dot:
                Context context1 = getContext();
                if (context1 instanceof Activity) {
                    PicameraUtils.openDeviceSettings((Activity) context1, cameraInfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
        // Drops a pending delayed start, so the player is not started after the view has left the
        // window.
        removeCallbacks(startPlayerRunnable);
    }

    @Override
    public void onCameraRefresh() {
        Logger.debug(TAG, "stopPlayer:" + cameraInfo.getDisplayName());
        fourPlayView.onCameraRefresh();
    }

    /**
     * @see CameraCallback#setCameraInfo(CameraInfo)
     */
    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        // Unregisters from the previous device before cameraInfo is replaced, so status events for
        // the old iot id stop reaching this view. A null previous device is skipped.
        unregisterStatusListener(this.cameraInfo);
        this.cameraInfo = cameraInfo;
        Logger.debug(TAG, "setData:" + cameraInfo.getDisplayName() + ", deviceName:" + cameraInfo.getDeviceName());
        // cameraInfo must be non-null here, since the log above and every update below dereference
        // it.
        initPager();

        DeviceEventManager.getInstance().addStatusListener(cameraInfo.getDeviceIotId(), this);
        updateTitle();
        refreshOnlineStatus();
        updateMessageRedDot();
        updateSettingRedDot();
    }

    /**
     * 刷新在线状态
     */
    public void refreshOnlineStatus() {
        // The offline view gets the whole CameraInfo and decides its own display; the computed
        // flag feeds only the log line.
        boolean isOnline = (true == cameraInfo.isDeviceOnline());
        Logger.info(TAG, String.format("changeViewStatus: nickname:%s, isOnline:%s, deviceStatus:%s", cameraInfo.getDisplayName(), isOnline, cameraInfo.getDeviceStatus()));
        offlineView.updateStatus(cameraInfo);
    }

    // TabCameraView: the list adapters pass partial refreshes on through these calls.
    @Override
    public void setData(CameraInfo cameraInfo) {
        setCameraInfo(cameraInfo);
    }

    /**
     * Each lifecycle call maps to a single update: resume refreshes the title, pause the message
     * dot, and destroy the setting dot.
     */
    @Override
    public void onResume() {
        updateTitle();
    }

    @Override
    public void refresh() {
        refreshOnlineStatus();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onPause() {
        updateMessageRedDot();
    }

    @Override
    public void onDestroy() {
        updateSettingRedDot();
    }
}
