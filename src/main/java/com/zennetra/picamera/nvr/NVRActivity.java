/*
 * onCreate looks the NVR up by the id extra and finishes if it is unknown. It then builds the
 * presenters, picks the portrait or fullscreen layout by orientation, and loads the channels on a
 * background thread. Each page switch from the pager adapter leads to showChannel. showChannel
 * stops every window presenter, rebuilds the player views inside the page and binds one presenter
 * per window to a channel. Lifecycle calls go to the current layout and to the window presenters,
 * and onConfigurationChanged swaps the layout when the screen turns.
 */
package com.zennetra.picamera.nvr;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.nvr.listener.PlayerControl;
import com.zennetra.picamera.nvr.listener.ViewActionListener;
import com.zennetra.picamera.nvr.view.NVRControlPlayerView;
import com.zennetra.picamera.nvr.view.NoScrollViewPager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Live view of an NVR: its channels in a pager (one channel a page, swiped or picked from the
 * panel), the portrait controls under the player, and full screen in landscape. The player
 * presenter plays the shown channel; the portrait presenter and the fullscreen helper are the two
 * page layouts and get the lifecycle and player events of whichever is current. The player
 * presenter reports its channel's states through the PlayerControl callbacks (pause = play failed,
 * resume = offline, full screen = fatal error, snapshot = first frame, record start = properties
 * read, record stop = restarting, device refresh = capacity read); the portrait presenter tracks
 * them as device states.
 */
public class NVRActivity extends BaseActivity implements MessageHandler.HandlerCallback, PlayerControl,
        ViewActionListener, NVRPagerAdapter.OnPageSwitchListener {
    private static final String TAG = "NVRActivity";

    /** One channel a window, or four. */
    public static final int LAYOUT_MODE_SINGLE = 1;
    /**
     * Also the length of windowPresenters and the number of channels one page advances in the
     * four-window layout.
     */
    public static final int LAYOUT_MODE_FOUR = 4;

    /**
     * Looked up from the device store in getData. onCreate finishes when it is null, so the rest
     * of the code relies on it being set.
     */
    private CameraInfo nvrDevice;
    private final NvrChannelManager channelManager = new NvrChannelManager();
    private final MessageHandler handler = new MessageHandler(this);
    private final PagerState pagerState = new PagerState();

    private ViewGroup contentContainer;
    private View playerRootLayout;
    private NoScrollViewPager viewPager;
    private View panelView;
    private NVRPagerAdapter pagerAdapter;

    private NvrPlayerPresenter playerPresenter;
    /** One presenter a window; the first is the single window's, the current one is playerPresenter. */
    private final NvrPlayerPresenter[] windowPresenters = new NvrPlayerPresenter[LAYOUT_MODE_FOUR];
    private ViewGroup currentPage;
    private PortraitNVRPresenter portraitPresenter;
    private FullscreenHelper fullscreenHelper;
    private PortraitNVRView currentView;

    /**
     * Where the pager stands: the shown channel (the position its player presenter has) and the
     * window layout.
     */
    public static class PagerState {
        /**
         * An index into the channel list, not a pager position; showChannel keeps it equal to the
         * channel manager's current index.
         */
        private int currentPosition = 0;
        private int layoutMode = LAYOUT_MODE_SINGLE;

        public int getCurrentPosition() {
            return currentPosition;
        }

        public int getLayoutMode() {
            return layoutMode;
        }
    }

    /**
     * Only the iot id travels in the intent. getData looks the device up again in the app's device
     * store, so the device must be in that store when the activity starts.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NVRActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        super.getData();
        // A missing intent or extra leaves nvrDevice null, and onCreate then finishes.
        String iotId = getIntent() != null ? getIntent().getStringExtra("extra_iot_id") : null;
        if (!TextUtils.isEmpty(iotId)) {
            nvrDevice = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        }
        Logger.info(TAG, "getData, iotId:" + iotId + ", device:" + nvrDevice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so nvrDevice is known before any presenter is built.
        getData();
        if (nvrDevice == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_nvr);
        playerPresenter = new NvrPlayerPresenter(this, this);
        playerPresenter.setGestureListener(this);
        // The single-window presenter is also slot 0 of the four windows, so both layouts reuse it
        // for the first window.
        windowPresenters[0] = playerPresenter;
        portraitPresenter = new PortraitNVRPresenter(this, nvrDevice);
        fullscreenHelper = new FullscreenHelper(this);
        portraitPresenter.onSaveState();
        portraitPresenter.setDeviceOwner(nvrDevice.isOwner());
        // The layout follows the orientation at creation; onConfigurationChanged swaps it later.
        if (isLandscape()) {
            currentView = fullscreenHelper;
        } else {
            currentView = portraitPresenter;
        }
        currentView.onCreate(savedInstanceState);
        // Channel loading starts last; its result arrives later on the main thread.
        loadChannels();
    }

    @Override
    protected void initUI() {
        contentContainer = findViewById(R.id.layout_nvr_player_root);
        playerRootLayout = findViewById(R.id.layout_nvr_player_root);
        viewPager = findViewById(R.id.view_nvr_pager);
        panelView = findViewById(R.id.layout_nvr_panel);
        pagerAdapter = new NVRPagerAdapter(this);
        pagerAdapter.setPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Matches the NVR's sub-devices to its channels off the main thread, then shows the first
     * channel in the middle of the pager so it can be swiped both ways.
     */
    private void loadChannels() {
        addDisposable(Single.create(new SingleOnSubscribe<SparseArray<CameraInfo>>() {
            @Override
            public void subscribe(SingleEmitter<SparseArray<CameraInfo>> emitter) throws Exception {
                // Runs on the io scheduler. The NVR's sub-devices are matched to channel numbers
                // and then filtered to valid channels. A null result becomes an empty array, so
                // the success path always gets one.
                SparseArray<DeviceSummary> summaries = channelManager.matchChannelNumbers(nvrDevice, nvrDevice.getSubDevices());
                SparseArray<CameraInfo> channels = channelManager.filterValidChannels(summaries);
                emitter.onSuccess(channels != null ? channels : new SparseArray<CameraInfo>());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SparseArray<CameraInfo>>() {
            @Override
            public void accept(SparseArray<CameraInfo> channels) throws Exception {
                // The result can arrive after the activity is gone; in that case nothing is
                // touched.
                if (isDestroyed()) {
                    return;
                }
                // Stored even when empty, so the channel count reads 0 and onPageSwitch then does
                // nothing.
                channelManager.setChannels(channels);
                if (channels.size() == 0) {
                    com.zennetra.picamera.view.ToastUtils.show(getString(R.string.there_is_not_any_device_in_channel));
                    return;
                }
                // Starts near the middle of the adapter's pages, rounded down to a multiple of the
                // channel count so the page maps to channel 0. For example, with 1000 pages and 3
                // channels: middle is 500, the position is 500 - 2 = 498, and 498 % 3 = 0.
                int middle = pagerAdapter.getCount() / 2;
                int position = middle - middle % channels.size();
                viewPager.setCurrentItem(position);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error(TAG, "loadChannels:" + throwable);
                com.zennetra.picamera.view.ToastUtils.show(getString(R.string.get_nvr_channel_info_failed));
            }
        }));
    }

    /**
     * A new page plays the next (or previous) channel, or group of four channels in the
     * four-window layout; the player views move into the page.
     */
    @Override
    public void onPageSwitch(ViewGroup page, int oldPosition, int newPosition, int pageOffsetInNVRPlayer) {
        int count = channelManager.getChannelCount();
        if (count == 0) {
            return;
        }
        // On the first page (oldPosition negative) the channel comes straight from the page
        // position modulo the count. This matches loadChannels, which picks a multiple of the
        // count for channel 0.
        int index = newPosition % count;
        if (oldPosition >= 0) {
            // Later pages move from the current channel by the number of pages swiped times the
            // layout size, wrapped into 0..count-1 even when negative. For example, with 5
            // channels, four windows, current channel 1 and one page back: the step is -4, (1 - 4)
            // % 5 = -3, and (-3 + 5) % 5 = 2.
            int step = (newPosition - oldPosition) * pagerState.layoutMode;
            index = ((channelManager.getCurrentIndex() + step) % count + count) % count;
        }
        // Remembered so switchWindowMode can rebuild the same page.
        currentPage = page;
        showChannel(page, index);
    }

    /**
     * Plays the channel at index in the page, alone or with the other channels of its group of
     * four. The presenter whose position is the current one drives the controls.
     */
    private void showChannel(ViewGroup page, int index) {
        channelManager.setCurrentIndex(index);
        pagerState.currentPosition = index;
        Logger.info(TAG, "showChannel:" + index + ", camera:" + channelManager.getCurrentCamera());
        // Every presenter is stopped and detached first, including those whose windows are not in
        // the new layout, so none keeps playing into a view that is about to be removed.
        for (NvrPlayerPresenter presenter : windowPresenters) {
            if (presenter != null) {
                presenter.stopPlay();
                presenter.clearPlayerView();
            }
        }
        ViewGroup holder = page.findViewById(R.id.layout_nvr_page_player);
        // The old player views are dropped; playChannel creates fresh ones for each window.
        holder.removeAllViews();
        if (pagerState.layoutMode == LAYOUT_MODE_FOUR) {
            View fourLayout = getLayoutInflater().inflate(R.layout.layout_nvr_four_player, holder, false);
            holder.addView(fourLayout);
            int[] windows = {R.id.layout_nvr_window_1, R.id.layout_nvr_window_2,
                    R.id.layout_nvr_window_3, R.id.layout_nvr_window_4};
            // Groups start at multiples of four. For example, index 6 gives first = 4: the windows
            // show channels 4 to 7 and the third window is selected.
            int first = index - index % LAYOUT_MODE_FOUR;
            // The last group may be short. With 6 channels and first = 4, only two windows are
            // filled and the rest stay empty.
            for (int i = 0; i < LAYOUT_MODE_FOUR && first + i < channelManager.getChannelCount(); i++) {
                // Window presenters are created on first use and kept for later groups.
                if (windowPresenters[i] == null) {
                    windowPresenters[i] = new NvrPlayerPresenter(this, this);
                    windowPresenters[i].setGestureListener(this);
                }
                playChannel(windowPresenters[i], (ViewGroup) fourLayout.findViewById(windows[i]), first + i);
                windowPresenters[i].setViewSelected(first + i == index);
            }
            // The selected window's presenter becomes playerPresenter, which getPlayerPresenter
            // hands out to drive the controls.
            playerPresenter = windowPresenters[index - first];
        } else {
            // In the single layout slot 0 is always the one used; the other presenters were
            // stopped above and stay idle.
            playerPresenter = windowPresenters[0];
            playChannel(playerPresenter, holder, index);
        }
        portraitPresenter.onIndexSelected(index);
    }

    private void playChannel(NvrPlayerPresenter presenter, ViewGroup window, int index) {
        // Each call builds a new player view that fills the window. The presenter gets its
        // position, view, channel and layout before startPlayIfNeeded runs last.
        NVRControlPlayerView playerView = new NVRControlPlayerView(this);
        window.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        presenter.setPosition(index);
        presenter.bindPlayerView(playerView);
        // valueAt picks the channel by its order in the array, not by channel number, so index
        // must be below the channel count.
        presenter.setCameraInfo(channelManager.getChannels().valueAt(index));
        presenter.setDisplayMode(pagerState.layoutMode);
        presenter.startPlayIfNeeded();
    }

    /**
     * Turns the four-window layout on or off, staying on the given channel.
     */
    public void switchWindowMode(int index) {
        // Toggled from the channel manager's flag. pagerState.layoutMode must follow it, because
        // onPageSwitch steps by layoutMode and showChannel chooses its layout by it.
        boolean multi = !channelManager.isMultiWindow();
        channelManager.setMultiWindow(multi);
        pagerState.layoutMode = multi ? LAYOUT_MODE_FOUR : LAYOUT_MODE_SINGLE;
        // Before the first page exists only the mode changes; the next page switch applies it.
        if (currentPage != null) {
            showChannel(currentPage, index);
        }
        Logger.info(TAG, "switchWindowMode:" + pagerState.layoutMode + ", index:" + index);
    }

    public String getChannelTitle(int channel) {
        SparseArray<CameraInfo> channels = channelManager.getChannels();
        // Channels count from 1, so channel 3 reads the third stored channel (index 2). The result
        // is the channel string plus the number, followed by a full-width colon and the OSD name
        // when there is one.
        String title = getString(R.string.channel) + channel;
        int index = channel >= 1 ? channel - 1 : 0;
        // Numbers below 1 read the first stored channel; numbers past the end keep the bare title.
        if (index < channels.size()) {
            CameraInfo info = channels.valueAt(index);
            if (info != null && !TextUtils.isEmpty(info.getOsdName())) {
                title += "：" + info.getOsdName();
            }
        }
        return title;
    }

    public void showPanel() {
        panelView.setVisibility(View.VISIBLE);
    }

    public View getPanelView() {
        return panelView;
    }

    public NvrChannelManager getChannelManager() {
        return channelManager;
    }

    /**
     * What full screen stretches over the window: the player's container.
     */
    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public MessageHandler getHandler() {
        return handler;
    }

    public PagerState getPagerState() {
        return pagerState;
    }

    public NvrPlayerPresenter getPlayerPresenter() {
        return playerPresenter;
    }

    public View getPlayerRootLayout() {
        return playerRootLayout;
    }

    public CameraInfo getSharedDevice() {
        return nvrDevice;
    }

    public NoScrollViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void handleMessage(Message msg) {
    }

    // ------------------------------------------------------------ lifecycle

    @Override
    protected void onStart() {
        super.onStart();
        if (currentView != null) {
            currentView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentView != null) {
            currentView.onResume();
            // Only the windows of the current layout restart, and only those that already have a
            // channel; in the single layout that is just slot 0.
            for (int i = 0; i < pagerState.layoutMode; i++) {
                if (windowPresenters[i] != null && windowPresenters[i].getCameraInfo() != null) {
                    windowPresenters[i].startPlayIfNeeded();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentView != null) {
            // Every window presenter stops before the layout's own onPause.
            for (NvrPlayerPresenter presenter : windowPresenters) {
                if (presenter != null) {
                    presenter.stopPlay();
                }
            }
            currentView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (currentView != null) {
            currentView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler messages are dropped so none run against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (currentView != null) {
            // Recording on the selected channel stops first, then each presenter stops and
            // releases its player before the layout is destroyed.
            playerPresenter.stopRecording();
            for (NvrPlayerPresenter presenter : windowPresenters) {
                if (presenter != null) {
                    presenter.stopPlay();
                    presenter.release();
                }
            }
            currentView.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentView != null) {
            currentView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (currentView == null) {
            return;
        }
        // The outgoing layout is called with onLowMemory; the layout for the new orientation then
        // takes over and gets onPostCreate.
        currentView.onLowMemory();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentView = fullscreenHelper;
        } else {
            currentView = portraitPresenter;
        }
        currentView.onPostCreate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, Back does not leave the activity; it requests portrait orientation and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentView == fullscreenHelper) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ------------------------------------------------------------ player events for the page

    @Override
    public void onStartPlay() {
        // Player events go to the current layout and are mirrored to the portrait presenter as
        // device states, so the portrait view is correct when the user turns back.
        currentView.onStartPlay();
        portraitPresenter.onDeviceConnecting();
    }

    @Override
    public void onDeviceRefresh() {
        portraitPresenter.onDeviceRefresh();
        // The portrait presenter was already told above; this check keeps it from being called
        // twice.
        if (currentView != portraitPresenter) {
            currentView.onDeviceRefresh();
        }
    }

    @Override
    public void onPausePlay() {
        currentView.onPausePlay();
        portraitPresenter.onDevicePlayerFailed();
    }

    @Override
    public void onResumePlay() {
        currentView.onResumePlay();
        portraitPresenter.onDeviceOffline();
    }

    @Override
    public void onFullScreen() {
        currentView.onFullScreen();
        portraitPresenter.onDevicePlayerFatalError();
    }

    @Override
    public void onExitFullScreen() {
        currentView.onExitFullScreen();
    }

    @Override
    public void onSnapshot() {
        currentView.onSnapshot();
        portraitPresenter.onDeviceRenderFirstFrame();
    }

    @Override
    public void onRecordStart() {
        currentView.onRecordStart();
        portraitPresenter.onDevicePropertyValueUpdate();
    }

    @Override
    public void onRecordStop() {
        currentView.onRecordStop();
        portraitPresenter.onDevicePlayerTryRestart();
    }

    @Override
    public void onPlayerReset() {
        currentView.onPlayerReset();
    }

    @Override
    public void onMute() {
        currentView.onMute();
    }

    @Override
    public void seekTo(long timestamp) {
        currentView.seekTo(timestamp);
    }

    @Override
    public void setSpeed(int speedIndex) {
        currentView.setSpeed(speedIndex);
    }

    // ------------------------------------------------------------ gestures on the player

    /**
     * A tap shows or hides the channel panel.
     */
    @Override
    public void onItemClick(View view, int position) {
        panelView.setVisibility(panelView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        Logger.debug(TAG, "onItemLongClick:" + position);
    }
}
