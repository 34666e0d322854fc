/*
 * Runs the home tab that lists the user's cameras. It builds a vertical device list whose header
 * is a banner, fills it from the app's device store through DeviceLoader and pull-to-refresh, and
 * routes item taps to messages, settings or playback. Results from loaders, managers and scrolling
 * are turned into messageHandler messages, and handleMessage turns each message id into a
 * payload-tagged refresh of only the visible rows. onCreate must create disposables before
 * initView runs loadRemoteBanner; onStop clears disposables and onDestroy unregisters the local
 * broadcast receiver. Playback first resolves cloud subscription info, cached or fetched on an IO
 * thread, then picks a device-specific action that may show SD card dialogs.
 */
package com.zennetra.picamera.home.tabcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.openaccount.util.NetworkUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.api.DeviceApi;
import com.zennetra.picamera.banner.AllBannerConfig;
import com.zennetra.picamera.banner.BannerAction;
import com.zennetra.picamera.banner.BannerGroup;
import com.zennetra.picamera.banner.BannerItem;
import com.zennetra.picamera.banner.BannerConfigUtils;
import com.zennetra.picamera.banner.BannerResponse;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireResp;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;
import com.zennetra.picamera.camera.HomeGroupDeviceAdapter;
import com.zennetra.picamera.camera.contract.OnClickAction;
import com.zennetra.picamera.camera.contract.PvrActionCallback;
import com.zennetra.picamera.camera.action.AliOpenPvrOnClickAction;
import com.zennetra.picamera.camera.action.JcpOpenPvrOnClickAction;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.home.CameraListPlayActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.HomeBaseFragment;
import com.zennetra.picamera.home.RecyItemTouchHelperCallback;
import com.zennetra.picamera.home.search.SearchDeviceActivity;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.CameraSequenceManager;
import com.zennetra.picamera.utils.CameraUtil;
import com.zennetra.picamera.utils.CloudStorageHelper;
import com.zennetra.picamera.utils.DeviceStatusManager;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.Banner;
import com.zennetra.picamera.view.BannerAdapter;
import com.zennetra.picamera.view.InfiniteLoopLayoutManager;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.RecyclerViewSpacesItemDecoration;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

/**
 * Four callback roles meet here: view clicks, handler messages, unread-message completion and
 * upgrade-check completion. Both completion callbacks only queue messages, so the real list work
 * always happens later in handleMessage, under its resumed-and-attached guard.
 */
public class HomeCamerasFragment extends HomeBaseFragment implements View.OnClickListener, MessageHandler.HandlerCallback,
        UnreadMessageManager.MessageCompleteListener, UpdateManager.UpgradeCompleteListener {

    private static final String LOG_TAG = HomeCamerasFragment.class.getSimpleName();
    /**
     * Message ids for messageHandler. handleMessage maps three of them to payload keys sent to
     * visible rows and the fourth to the tab badge, so they only need to differ from each other.
     */
    private static final int MSG_REFRESH_SETTING = 10000;
    private static final int MSG_REFRESH_MESSAGE = 10001;
    private static final int MSG_REFRESH_PROPERTY = 10002;
    private static final int MSG_UPDATE_TAB_BADGE = 10003;

    /**
     * Request code passed to DeviceUtils.openGuide when the tips overlay shown by
     * showTabGuideOverlay is tapped.
     */
    private static final int REQUEST_CODE_HOME_GUIDE = 21402;

    private ImageButton addDeviceButton = null;
    private ImageButton searchDeviceButton = null;
    private RecyclerView deviceListView = null;
    private RecyclerView horizontalListView = null;
    private SmartRefreshLayout refreshLayout;

    private ImageView headerLoadingView = null;

    private TextView addDeviceText = null;

    private TextView hintText;
    private ImageView hintIcon;
    /**
     * Kept so initHorizontalList can remove the previous decoration before adding a new one;
     * without that removal each call would stack another spacing decoration on the strip.
     */
    private RecyclerView.ItemDecoration spacesDecoration;

    private View backgroundView;
    private CameraListAdapter cameraListAdapter;
    /**
     * Built at field initialisation with this fragment as its HandlerCallback. Refreshes are sent
     * through it so removeMessages can collapse repeated requests of the same kind into one.
     */
    private MessageHandler messageHandler = new MessageHandler(this);
    private Banner bannerView;
    private LoadingView loadingView;
    private HomeBroadcastReceiver receiver;
    private View netInvalidHintView;
    /**
     * Holds the banner and cloud-info subscriptions. Clearing it in onStop disposes them, but the
     * container stays usable, so subscriptions added after a later start still work.
     */
    private CompositeDisposable disposables;

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_cameras, container, false);
    }

    @Override
    protected void initView(View rootView) {
        addDeviceButton = (ImageButton) rootView.findViewById(R.id.add_device_button);
        addDeviceButton.setOnClickListener(this);

        searchDeviceButton = rootView.findViewById(R.id.view_search_device);
        searchDeviceButton.setOnClickListener(this::onClick);

        // The list-play icon, the add button and the add-device text all share the onClick below,
        // which tells them apart by view id.
        rootView.findViewById(R.id.view_list_play_icon).setOnClickListener(this);
        
        deviceListView = (RecyclerView) rootView.findViewById(R.id.layout_vertical_view);

        refreshLayout = rootView.findViewById(R.id.devicelist_refreshlayout);

        headerLoadingView = (ImageView) rootView.findViewById(R.id.iv_home_camera_header_loading);

        addDeviceText = (TextView) rootView.findViewById(R.id.view_add_device_button);
        backgroundView = rootView.findViewById(R.id.view_background);

        netInvalidHintView = rootView.findViewById(R.id.view_home_net_invalid_hint);
        loadingView = rootView.findViewById(R.id.view_loading);

        addDeviceText.setOnClickListener(this);
        initRefreshLayout();
        // Order matters: initDeviceListView creates cameraListAdapter, and initBanner needs that
        // adapter to install the banner as its header.
        initDeviceListView();

        initBanner(rootView);

    }

    @Override
    protected String getFragmentName() {
        return "HomeCameraFragment";
    }

    @Override
    public void onClick(View v) {
        // Search and list-play return early. The two add-device views log different analytics
        // events but then start the same QR scan screen; any other id returns before reaching it.
        if (v.getId() == R.id.view_search_device) {
            SearchDeviceActivity.start(getActivity());
            return;
        }

        if (v.getId() == R.id.view_list_play_icon) {
            // A null list from the store is treated like an empty one, and list-play is refused
            // with a toast instead of opening an empty screen.
            List<CameraInfo> devices = App.getInstance().getDeviceStore().getDeviceList();
            if (devices == null || devices.isEmpty()) {
                ToastUtils.show(getString(R.string.no_bind_device));
                return;
            }
            CameraListPlayActivity.start(getActivity());
            return;
        }


        if (v.getId() == R.id.add_device_button) {
            AnalyticsEvents.trackHomeDeviceListAddDevice(getContext());
        } else if (v.getId() == R.id.view_add_device_button) {
            AnalyticsEvents.trackHomeDeviceListScan(getContext());
        } else {
            return;
        }
        ScanCamera2QRCodeActivity.start(requireContext());
    }

    /**
     * The hint text, hint icon and horizontal list are always hidden and shown together.
     */
    private void hideHorizontalList() {
        hintText.setVisibility(View.GONE);
        hintIcon.setVisibility(View.GONE);
        horizontalListView.setVisibility(View.GONE);
    }

    private void showHorizontalList() {
        hintText.setVisibility(View.VISIBLE);
        hintIcon.setVisibility(View.VISIBLE);
        horizontalListView.setVisibility(View.VISIBLE);
    }

    /**
     * Empty-state view: refreshDeviceListView shows it when the store has no devices, and
     * showDeviceList hides it again before filling the list.
     */
    private void showAddDeviceView() {
        Logger.i(LOG_TAG, "showAddDeviceView");
        addDeviceText.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
    }

    private void hideAddDeviceView() {
        addDeviceText.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
    }


    /**
     * Acts only when the host is HomeActivity. It shows the activity's tips layout and hides the
     * tab bar; a tap on the tips reverses both and then opens the guide with
     * REQUEST_CODE_HOME_GUIDE. Under any other host it does nothing.
     */
    private void showTabGuideOverlay() {
        Activity activity = requireActivity();
        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity)activity;
            ConstraintLayout newTipsLayout = homeActivity.getNewTipsLayout();
            newTipsLayout.setVisibility(View.VISIBLE);
            homeActivity.setTabVisibility(View.GONE);
            newTipsLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            newTipsLayout.setVisibility(View.GONE);
                            ((HomeActivity) activity).setTabVisibility(View.VISIBLE);
                            DeviceUtils.openGuide(getContext(), REQUEST_CODE_HOME_GUIDE);
                        }
                    }
            );
        }
    }

    /**
     * The popup is as wide as home_plus_menu_width and as tall as its content. Being
     * outside-touchable and focusable lets a tap elsewhere close it, and it gets a fully
     * transparent ColorDrawable background.
     */
    private void showPlusMenu() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_home_plus_menu, null);
        int windowWidth = this.getResources().getDimensionPixelSize(R.dimen.home_plus_menu_width);
        PopupWindow popupWindow = new PopupWindow(contentView, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        int[] positionLoc = calculatePlusMenuLocation();
        // With NO_GRAVITY the x and y from calculatePlusMenuLocation are taken as plain offsets
        // inside the window of the activity's root layout.
        popupWindow.showAtLocation(getActivity().<View>findViewById(R.id.layout_root_activity), Gravity.NO_GRAVITY,
                positionLoc[0], positionLoc[1]);

        // Both menu entries open the QR scan screen and then dismiss the popup, so the menu never
        // stays over the new screen.
        contentView.findViewById(R.id.view_qrcode_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanCamera2QRCodeActivity.start(getActivity());
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.view_add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanCamera2QRCodeActivity.start(requireContext());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Right-aligns the menu under the add button. Example: button at window x=900, y=100, size
     * 120x96, menu width 400, right margin 20, top margin 8 gives x = 900+120-400-20 = 600 and y =
     * 100+96+8 = 204. The button must already be laid out, otherwise its size reads 0 and the menu
     * lands near its top-left corner.
     */
    private int[] calculatePlusMenuLocation() {
        int[] originLocation = new int[2];
        addDeviceButton.getLocationInWindow(originLocation);

        int width = getResources().getDimensionPixelSize(R.dimen.home_plus_menu_width);
        int marginRight = getResources().getDimensionPixelSize(R.dimen.home_plus_menu_locate_mgright);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.home_plus_menu_locate_mgtop);

        int[] destLocation = new int[2];
        destLocation[0] = originLocation[0] + addDeviceButton.getWidth() - width - marginRight;
        destLocation[1] = originLocation[1] + addDeviceButton.getHeight() + marginTop;
        Logger.i(LOG_TAG, "location[1]: " + originLocation[1] + ", addDevicesView.getHeight: " + addDeviceButton.getHeight());
        return destLocation;
    }

    /**
     * If the adapter has no rows yet, unread, upgrade and NVR channel requests go out first, since
     * no loader callback may have done so. The list is then redrawn from whatever the store holds
     * right now, before any reload.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (cameraListAdapter.getSourceItems() == null || cameraListAdapter.getSourceItems().isEmpty()) {
            Logger.d(LOG_TAG, "onResume refreshDeviceListView");
            requestNvrChannelInfo();
            requestDeviceStatus();
        }

        refreshDeviceListView();

        boolean needLoadCamera = getActivity().getIntent().getBooleanExtra("extra_need_load_camera", true);
        Logger.i(LOG_TAG, "onResume:" + needLoadCamera);

        // The flag lives in the host activity's intent. A false value skips the load for just this
        // one resume and is reset to true, so the next resume loads again.
        if (needLoadCamera) {
            loadLocalDeviceList(true);
        } else {
            getActivity().getIntent().putExtra("extra_need_load_camera", true);
        }

        // Clears the shared refreshing flag on each resume, the same flag the receiver clears when
        // child-device product info arrives.
        DeviceStatusManager.getInstance().setRefreshing(false);
    }


    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposes the banner fetch and any cloud-info lookup still in flight, so their callbacks
        // no longer reach this fragment after it stops.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same App-level LocalBroadcastManager used in onCreate; setting
        // receiver to null makes a second pass skip the call.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.i(LOG_TAG, "onHiddenChanged:" + hidden);

        if (!hidden) {
            requestDeviceStatus();
        }
    }

    /**
     * DeviceLoader answers in stages: onNext for an intermediate result, then onSuccess or onError
     * at the end. Each UI update is posted to messageHandler instead of running inside the loader
     * callback. The force argument is passed by every caller but not read here.
     */
    private void loadLocalDeviceList(final boolean force) {
        DeviceLoader.getInstance().requestDeviceList(new DeviceLoader.TaskCallback() {
            @Override
            public void onNext() {
                Logger.d(LOG_TAG, "onFirstLoadLocalSuccess:" + 
                    (cameraListAdapter.getSourceItems() == null ? -1 : cameraListAdapter.getSourceItems().size()));

                // Only a first fill reacts to the intermediate result. If the adapter already has
                // rows, the list stays as it is until onSuccess or onError redraws it.
                if (cameraListAdapter.getSourceItems() == null || cameraListAdapter.getSourceItems().isEmpty()) {
                    Logger.d(LOG_TAG, "requestDeviceList onLoadLocalSuccess, refreshDeviceListView");
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshDeviceListView();
                            requestNvrChannelInfo();
                            requestDeviceStatus();
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                Logger.d(LOG_TAG, "onLoadedSuccess");
                // Stops once the fragment has left its activity. refreshDeviceListView checks
                // again when the posted runnable runs, because the fragment can detach in between.
                if (!isAdded() || isDetached()) {
                    return;
                }

                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceListView();
                        stopRefreshAnimation();
                        refreshTabLayout();
                    }
                });

                // These run directly in the callback rather than in the posted runnable; each one
                // reads the device store itself, so they do not wait for the redraw.
                requestNvrChannelInfo();
                refreshSharePrivilege();
                requestDeviceStatus();
            }

            @Override
            public void onError() {
                Logger.w(LOG_TAG, "onLoadedFailure");
                if (!isAdded() || isDetached()) {
                    Logger.d(LOG_TAG, "onLoadedFailure, return");
                    return;
                }

                // A failed load still redraws from what the store holds and ends the
                // pull-to-refresh spinner, but skips the privilege and unread/upgrade refresh that
                // a successful load triggers.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceListView();
                        stopRefreshAnimation();
                        requestNvrChannelInfo();
                        refreshTabLayout();
                    }
                });
            }
        });
    }

    /**
     * Needs an attached fragment and a host BaseActivity in started state; otherwise it returns
     * and the next onResume redraws. An empty store clears the adapter, shows the add-device view,
     * resets the unread counter and sets the HomeActivity badge to zero. Any other list goes to
     * showDeviceList.
     */
    private void refreshDeviceListView() {
        Logger.i(LOG_TAG, "refreshDeviceListView");
        if (!isAdded() || isDetached()) {
            Logger.d(LOG_TAG, "refreshDeviceListView onSuccess. fragment is detach");
            return;
        }
        if (getActivity() == null || !((BaseActivity)getActivity()).isStartedState()) {
            Logger.d(LOG_TAG, "refreshDeviceListView onSuccess. activity is null. or activity is stop");
            return;
        }
        List<CameraInfo> devices = App.getInstance().getDeviceStore().getDeviceList();
        if (devices.isEmpty()) {
            cameraListAdapter.updateList(null);
            showAddDeviceView();
            MessageUnreadCounter.getInstance().clear();
            ((HomeActivity) requireActivity()).setBadgeNumber(0);
        } else {
            showDeviceList(devices);
        }
    }

    /**
     * The property refresh is debounced. removeMessages drops any pending MSG_REFRESH_PROPERTY, so
     * three calls 300 ms apart give one visible-row refresh, one second after the last call.
     */
    private void showDeviceList(List<CameraInfo> devices) {
        Logger.w(LOG_TAG, "showDeviceListView: size:" + (devices != null ? devices.size() : -1));
        hideAddDeviceView();

        if (devices == null) {
            Logger.w(LOG_TAG, "showDeviceListView: should not be null, check please.");
            return;
        }

        cameraListAdapter.updateList(devices);

        messageHandler.removeMessages(MSG_REFRESH_PROPERTY);
        messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROPERTY, 1000);


        // The idle handler runs once, the next time the calling thread's queue goes idle, because
        // queueIdle returns false. It only shows the network hint when no network is found; it
        // never hides it.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (!NetworkUtils.isNetworkAvaiable(getContext())) {
                    setNetInvalidHintVisible(false);
                }
                return false;
            }
        });
    }


    /**
     * A pull starts the header rotation only if none is running, so repeated pulls do not restart
     * it; stopRefreshAnimation ends it when the loader reports back. Each pull reloads devices and
     * fetches the banner again.
     */
    private void initRefreshLayout() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                AnalyticsEvents.trackHomeDeviceListDragDown(getContext());
                if (headerLoadingView.getAnimation() == null) {
                    Animation rotationAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    rotationAnimation.setInterpolator(interpolator);
                    headerLoadingView.startAnimation(rotationAnimation);
                }
                loadLocalDeviceList(false);
                loadRemoteBanner();
            }
        });
    }

    /**
     * itemActionListener is a field initialiser, so it already exists when the adapter receives it
     * here.
     */
    private void initDeviceListView() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        deviceListView.setLayoutManager(manager);

        cameraListAdapter = new CameraListAdapter(itemActionListener);

        deviceListView.setAdapter(cameraListAdapter);

        // When scrolling settles, the visible rows get a property refresh. notifyAdapterRefresh
        // reads the visible range when the message is handled, so rows that scrolled into view are
        // included.
        deviceListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Logger.d(LOG_TAG, "onScrollStateChanged， newState：" + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 通知子Item刷新
                    messageHandler.sendEmptyMessage(MSG_REFRESH_PROPERTY);
                }
            }
        });

        // Drag reordering: pull-to-refresh is turned off whenever selection changes, so a vertical
        // drag moves an item instead of refreshing. onClearView turns it back on and saves the
        // adapter's new source order through CameraSequenceManager.
        RecyItemTouchHelperCallback callback = new RecyItemTouchHelperCallback(cameraListAdapter);
        callback.setSwipeStateListener(new RecyItemTouchHelperCallback.SwipeStateListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                refreshLayout.setEnableRefresh(false);
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    callback.onDragStart(viewHolder.itemView.getContext());
                }
            }

            @Override
            public void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                refreshLayout.setEnableRefresh(true);
                CameraListAdapter adapter = (CameraListAdapter) recyclerView.getAdapter();
                CameraSequenceManager.getInstance().saveSequence(adapter.getSourceItems());
            }
        });
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(deviceListView);

    }

    /**
     * Rebinds only the visible rows, with a Bundle payload whose single true key names the refresh
     * type, so rows can update just that part. A header takes position 0, so first is raised to 1.
     * Example: header present, positions 0..5 visible gives range 1..5 with count 5. With nothing
     * visible both positions are -1; first becomes 1 or 0 but last stays -1, so nothing is
     * notified.
     */
    private void notifyAdapterRefresh(String type) {
        Logger.d(LOG_TAG, "notifyAdapterRefresh:" + type + ", getScrollState:" + deviceListView.getScrollState());

        RecyclerView.LayoutManager manager = deviceListView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        Logger.d(LOG_TAG, "first:" + first + ", last:" + last);
        int headerViewCount = cameraListAdapter.getHeaderView() == null ? 0 : 1;
        first = Math.max(headerViewCount, first);
        if (first != -1 && last != -1 && last >= first) {
            Bundle payload = new Bundle();
            payload.putBoolean(type, true);
            cameraListAdapter.notifyItemRangeChanged(first, last - first + 1, payload);
        } else {
            Logger.d(LOG_TAG, "invalid visible, after correct, first:" + first + ", last:" + last);
        }

    }

    // false shows the hint, true hides it
    public void setNetInvalidHintVisible(boolean isVisible) {
        netInvalidHintView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * The banner is inflated against deviceListView without attaching it, so it gets the list's
     * layout params, and it becomes the adapter header. It first shows a group parsed from the
     * intent's extra_banner_info JSON, or the bundled images when there is none, and then fetches
     * the remote config, which may replace it.
     */
    private void initBanner(View rootView) {
        bannerView = (Banner) getLayoutInflater().inflate(R.layout.fragment_home_banner, deviceListView, false);
        BannerGroup bannerGroup = null;
        if (getActivity().getIntent() != null) {
            String extraBannerInfo = getActivity().getIntent().getStringExtra("extra_banner_info");
            bannerGroup = (BannerGroup) JsonUtils.getParser().parse(extraBannerInfo);
        }
        cameraListAdapter.setHeaderView(bannerView);
        refreshBannerView(bannerGroup);
        loadRemoteBanner();

    }

    /**
     * Fetches on an IO thread and delivers on the main thread; each subscription joins
     * disposables, so onStop cancels it. Only code 200 with a home page group at every level
     * replaces the banner. Other codes, missing levels and errors keep the current banner.
     */
    private void loadRemoteBanner() {
        BannerConfigUtils.fetchBannerConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BannerResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BannerResponse bannerResponse) {
                if (!isAdded() || isDetached()) {
                    Logger.d(LOG_TAG, "tryUpdateBannerWithRemote onSuccess. fragment is detach");
                    return;
                }
                if (getActivity() == null || !((BaseActivity) getActivity()).isStartedState()) {
                    Logger.d(LOG_TAG, "tryUpdateBannerWithRemote onSuccess. activity is null. or activity is stop");
                    return;
                }
                if (200 == bannerResponse.getCode()) {
                    AllBannerConfig bannerConfig = bannerResponse.getConfig();
                    if (bannerConfig == null || bannerConfig.getNormalBanner() == null || bannerConfig.getNormalBanner().getHomePageBanner() == null) {
                        return;
                    }
                    BannerGroup bannerGroup = bannerConfig.getNormalBanner().getHomePageBanner();
                    refreshBannerView(bannerGroup);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends one channel request per NVR that is online and has no channel devices yet. NVRs that
     * already have channels are skipped, so repeated calls only retry the missing ones. Requests
     * run on the app executor and their results are only logged here.
     */
    private void requestNvrChannelInfo() {
        List<CameraInfo> devices = App.getInstance().getDeviceStore().getDeviceList();
        if (devices == null) {
            return;
        }
        for (CameraInfo cameraInfo : devices) {
            if (!cameraInfo.isNvrDevice()) {
                continue;
            }
            if (cameraInfo.getChannelDevices() != null && cameraInfo.getChannelDevices().size() != 0) {
                Logger.d(LOG_TAG, "channel info had obtained:" + cameraInfo.getDeviceName());
                continue;
            }

            if (cameraInfo.isDeviceOnline()) {
                DeviceApi.requestChannelInfo(cameraInfo).subscribeOn(Schedulers.from(App.getInstance().getExecutor(), true))
                        .subscribe(new Consumer<ApiResult<SparseArray<CameraInfo>>>() {
                            @Override
                            public void accept(ApiResult<SparseArray<CameraInfo>> result) throws Exception {
                                Logger.i(LOG_TAG, "requestNvrChannelInfo, nvr:" + cameraInfo.getDeviceName() + ", result：" + result.isSuccess() + ", msg:" + result.getMessage());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.w(LOG_TAG, "requestNvrChannelInfo, nvr:" + cameraInfo.getDeviceName() + ", error:" + throwable);
                            }
                        });
            } else {
                Logger.d(LOG_TAG, "NVR is offline:" + cameraInfo.getDeviceName() + ", cancel request channel info");
            }
        }
    }

    /**
     * Picks the image list: remote URLs in list order, or the bundled R.array.banner when the
     * group is null or empty. The bundled list also replaces any remote list whenever cloud
     * storage is unavailable. Clicks act only when the remote list is shown, and position indexes
     * the group's list, which lines up because urlList was built from it in the same order.
     */
    private void refreshBannerView(BannerGroup bannerGroup) {
        List<String> urlList;
        if (bannerGroup == null || bannerGroup.getBannerList() == null || bannerGroup.getBannerList().isEmpty()) {
            urlList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.banner)));
        } else {
            List<BannerItem> actions = bannerGroup.getBannerList();
            urlList = new ArrayList<>();
            for (BannerItem banner : actions) {
                Logger.v(LOG_TAG, "refreshBannerViewData: url:" + banner.getImageUrl());
                urlList.add(banner.getImageUrl());
            }

        }
        final boolean bundledOnly = !CloudStorageHelper.isCloudStorageAvailable();
        if (bundledOnly) {
            urlList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.banner)));
        }
        BannerAdapter bannerAdapter = new BannerAdapter(urlList);
        bannerAdapter.setOnItemClickListener(new BannerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                AnalyticsEvents.trackHomeDeviceListBanner(getContext());
                if (bannerGroup != null && !bundledOnly) {
                    List<BannerItem> bannerList = bannerGroup.getBannerList();
                    if (bannerList == null || bannerList.isEmpty()) {
                        return;
                    }
                    BannerAction bannerAction = bannerList.get(position);
                    Logger.d(LOG_TAG, "onClick: action type:" + bannerAction.getActionType());
                    BannerConfigUtils.handleBannerClick(getActivity(), bannerAction);
                }
            }
        });
        // More than one image turns on infinite looping and a 5000 ms auto-scroll; a single image
        // stops scrolling. Each call replaces both the layout manager and the adapter.
        boolean hasMoreBanner = urlList.size() > 1;
        bannerView.setLayoutManager(new InfiniteLoopLayoutManager(hasMoreBanner));
        bannerView.setAdapter(bannerAdapter);

        if (hasMoreBanner) {
            bannerView.startAutoScroll(5000);
        } else {
            bannerView.stopAutoScroll();
        }
    }

    /**
     * Both steps check state first, so calling this when no refresh is running changes nothing.
     */
    private void stopRefreshAnimation() {
        if (headerLoadingView.getAnimation() != null) {
            headerLoadingView.clearAnimation();
        }

        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Spacing, span count and row count all come from the device count through
     * HorizontalCameraItemView. The old decoration is removed before the new one is added, so
     * repeated calls do not add up spacing.
     */
    private void initHorizontalList() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        horizontalListView.setLayoutManager(manager);
        List<CameraInfo> devices = App.getInstance().getDeviceStore().getDeviceList();
        horizontalListView.removeItemDecoration(spacesDecoration);
        spacesDecoration = new RecyclerViewSpacesItemDecoration("right_decoration", HorizontalCameraItemView.getItemSpace(devices.size()));
        horizontalListView.addItemDecoration(spacesDecoration);
        int spanCount = HorizontalCameraItemView.getSpanCount(devices.size());
        int mItemRowCount = HorizontalCameraItemView.getRowCount(devices.size());
        horizontalListView.setAdapter(new HomeGroupDeviceAdapter(spanCount, mItemRowCount, devices));
    }

    /**
     * Hands the current device list to both managers with this fragment as listener; their results
     * come back through onComplete and onUpgradeChecked.
     */
    private void requestDeviceStatus() {
        List<CameraInfo> devices = App.getInstance().getDeviceStore().getDeviceList();
        UnreadMessageManager.getInstance().requestMessageUnread(devices, this);
        UpdateManager.getInstance().requestUpgradeInfo(devices, this);
    }

    /**
     * Unread data arrived: visible rows get a message refresh and the tab badge is updated. The
     * message refresh is deduplicated with removeMessages but the badge message is not, so two
     * quick completions queue two badge updates, each reading the current total.
     */
    @Override
    public void onComplete() {
        if (!isAdded() || isDetached()) {
            return;
        }
        messageHandler.removeMessages(MSG_REFRESH_MESSAGE);
        messageHandler.sendEmptyMessage(MSG_REFRESH_MESSAGE);
        messageHandler.sendEmptyMessage(MSG_UPDATE_TAB_BADGE);
    }

    /**
     * Upgrade info arrived: any pending setting refresh is replaced by one new message, so a burst
     * of checks gives a single visible-row refresh.
     */
    @Override
    public void onUpgradeChecked() {
        if (!isAdded() || isDetached()) {
            return;
        }
        messageHandler.removeMessages(MSG_REFRESH_SETTING);
        messageHandler.sendEmptyMessage(MSG_REFRESH_SETTING);
    }

    /**
     * Every message is dropped unless the fragment is resumed and attached, and a dropped message
     * is not queued again. The badge branch also needs a HomeActivity host.
     */
    @Override
    public void handleMessage(Message msg) {
        Logger.d(LOG_TAG, "handleMessage:" + msg);
        if (!isResumed() || !isAdded() || isDetached()) {
            return;
        }
        if (msg.what == MSG_REFRESH_MESSAGE) {
            notifyAdapterRefresh("message");
        } else if (msg.what == MSG_REFRESH_SETTING) {
            notifyAdapterRefresh("setting");
        } else if (msg.what == MSG_REFRESH_PROPERTY) {
            notifyAdapterRefresh("property");
        } else if (msg.what == MSG_UPDATE_TAB_BADGE) {
            Activity activity = requireActivity();
            if (activity instanceof HomeActivity) {
                int unreadCount = MessageUnreadCounter.getInstance().getTotal();
                ((HomeActivity) activity).setBadgeNumber(unreadCount);
            }
        }
    }

    /**
     * Shows the tab bar again once a device load ends; any other host only logs.
     */
    private void refreshTabLayout() {
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setTabVisibility(View.VISIBLE);
        } else {
            Logger.w(LOG_TAG, "activity not HomeActivity, do no refresh tab layout");
        }
    }

    /**
     * Marked non-cancelable, and the single button's listener dismisses it.
     */
    public void showSdcardDamageDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog().setTitle(getString(R.string.sdcard_status_reminder))
                .setHint(getString(R.string.sdcard_damage))
                .setButton(getString(R.string.know_it), true);
        dialog.setCancelable(false);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        FragmentUtils.showFragment2(requireActivity().getSupportFragmentManager(), dialog, "sdcard_damage_dialog");
    }

    /**
     * The action depends on the device object IotDeviceFactory builds: a CommonDevice gets
     * JcpOpenPvrOnClickAction, anything else AliOpenPvrOnClickAction. Both get the same callback,
     * which maps the action's three outcomes onto this fragment's dialogs: onOpenPvr checks
     * storage, onPlayLive offers formatting, and onShowStorageHint shows the damage notice.
     */
    private void startCameraPlay(CameraInfo cameraInfo) {
        OnClickAction action = null;
        PvrActionCallback callback = new PvrActionCallback() {
            @Override
            public void onOpenPvr() {
                checkSdcardAndOpen(cameraInfo);
            }

            @Override
            public void onPlayLive() {
                showFormatSdcardDialog(cameraInfo);
            }

            @Override
            public void onShowStorageHint() {
                showSdcardDamageDialog();
            }
        };
        if (IotDeviceFactory.createDevice(cameraInfo) instanceof CommonDevice) {
            //JCP
            Logger.i(LOG_TAG, "JCPOpenPvrOnClickAction");
            action = new JcpOpenPvrOnClickAction(requireActivity(), cameraInfo, callback);
        } else {
            //Ali
            Logger.i(LOG_TAG, "AliIotOpenPvrOnClickAction");
            action = new AliOpenPvrOnClickAction(requireActivity(), cameraInfo, callback);
        }
        action.performAction();
    }

    /**
     * The left button only dismisses. The right button dismisses and then opens the storage
     * settings screen for this camera.
     */
    public void showFormatSdcardDialog(final CameraInfo cameraInfo) {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.sdcard_no_format)).setLeftText(getString(R.string.later), false)
                .setRightText(getString(R.string.goto_format), true).setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                SettingStorageActivity.launch(requireContext(), cameraInfo);
            }
        });
        FragmentUtils.showFragment2(requireActivity().getSupportFragmentManager(), dialog, "not_format_fragment");
    }

    /**
     * The cloud offer dialog appears only when all three tests fail: not test mode, cloud storage
     * available, and the camera has no record storage. Any one of them being true gives the toast
     * instead.
     */
    private void checkSdcardAndOpen(CameraInfo cameraInfo) {
        if (PicameraUtils.isTestMode() ||
                !CloudStorageHelper.isCloudStorageAvailable() ||
                CameraUtil.hasRecordStorage(cameraInfo)) {
            ToastUtils.show(getString(R.string.hint_not_insert_sdcard));
        } else {
            showNoSdcardDialog(cameraInfo);
        }
    }

    /**
     * The right button dismisses first and then checks cameraInfo.isPlayable, the same flag
     * onVideoClick uses to decide playback rights.
     */
    private void showNoSdcardDialog(CameraInfo cameraInfo) {

        CenterDialog tipDialog = new CenterDialog();
        tipDialog.setHintText(getString(R.string.tfcard_no_plugin))
                .setLeftText(getString(R.string.know_it), false)
                .setRightText(getString(R.string.goto_open_cloud_video), true)
                .setButtonListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        if (cameraInfo.isPlayable()) {
                            CloudMarketActivity.startForDevice(requireContext(), cameraInfo);
                        } else {
                            // 非家主账号不允许跳转开通云视频
                            ToastUtils.show(getString(R.string.share_user_can_not_by_cloud_storage));
                        }
                    }
                });
        FragmentUtils.showFragment2(requireActivity().getSupportFragmentManager(), tipDialog, "not_plugin_not_cloud_storage_fragment");
    }

    /**
     * Handles two local actions, compared case-insensitively. The unread-count action casts the
     * host to HomeActivity before setting the badge.
     */
    private class HomeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(LOG_TAG, "onReceive action: " + intent.getAction());
            if ("com.zennetra.picamera.ACTION_GOT_CHILD_DEVICES_PRODUCT_INFO".equalsIgnoreCase(intent.getAction())) {
                DeviceStatusManager.getInstance().setRefreshing(false);
            } else if ("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT".equalsIgnoreCase(intent.getAction())) {
                ((HomeActivity) requireActivity()).setBadgeNumber(MessageUnreadCounter.getInstance().getTotal());
            }
        }
    }
    
    /**
     * Registering here, paired with unregistering in onDestroy, keeps the receiver live while the
     * fragment is stopped or hidden. disposables is created here because initView's banner fetch
     * adds to it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        receiver = new HomeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zennetra.picamera.ACTION_GOT_CHILD_DEVICES_PRODUCT_INFO");
        intentFilter.addAction("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT");
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(receiver, intentFilter);
    }

    /**
     * News opens the host's message tab for that camera after asking HomeActivity to refresh
     * messages; settings go through PicameraUtils.
     */
    private CameraItemView.OnUnreadButtonListener itemActionListener = new CameraItemView.OnUnreadButtonListener() {
        @Override
        public void onNewsClick(CameraInfo cameraInfo) {
            HomeActivity homeActivity = (HomeActivity) requireActivity();
            homeActivity.refreshMessages();
            homeActivity.showMessageTab(cameraInfo);
        }

        @Override
        public void onSettingClick(CameraInfo cameraInfo) {
            PicameraUtils.openDeviceSettings(getActivity(), cameraInfo);
        }

        // Playback is refused only when the camera is not playable and its cached privileges lack
        // look-back. A cached VIP record is used at once; otherwise the loading view covers a
        // fetch on IO handled on the main thread. Both outcomes hide the loading view first and
        // stop there unless the fragment is still resumed; an error goes on as if no cloud info
        // existed.
        @Override
        public void onVideoClick(final CameraInfo cameraInfo) {
            final DevicePrivileges devicePrivileges = CacheManager.getInstance().getPrivileges(cameraInfo.getDeviceIotId());
            if (!cameraInfo.isPlayable() && !devicePrivileges.isVideoLookBack()) {
                ToastUtils.show(getString(R.string.has_not_playback_privilege));
                return;
            }
            CloudVipExpireInfo cachedVipInfo = getCachedVipInfo(cameraInfo.getDeviceIotId());
            Logger.d(LOG_TAG, "cloudVipExpireInfo:" + cachedVipInfo);
            if (cachedVipInfo != null) {
                openCameraWithCloudInfo(cameraInfo, cachedVipInfo);
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            loadCloudVipInfo(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<CloudVipExpireInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(CloudVipExpireInfo thingModel) {
                    loadingView.setVisibility(View.GONE);
                    if (!isResumed()) {
                        return;
                    }
                    openCameraWithCloudInfo(cameraInfo, thingModel);
                }

                @Override
                public void onError(Throwable e) {
                    Logger.i(LOG_TAG, "onError: " + e);
                    loadingView.setVisibility(View.GONE);
                    if (!isResumed()) {
                        return;
                    }
                    openCameraWithCloudInfo(cameraInfo, null);
                }
            });
        }
    };


    /**
     * Missing (null) cloud info, a valid record or test mode all go straight to playback; only a
     * record that exists and is not valid opens CloudVideoActivity instead.
     */
    private void openCameraWithCloudInfo(final CameraInfo cameraInfo, CloudVipExpireInfo thingModel) {
        if (cameraInfo == null) {
            return;
        }
        if (thingModel == null || thingModel.isValid() || PicameraUtils.isTestMode()) {
            startCameraPlay(cameraInfo);
            
        } else {
            CloudVideoActivity.launch(requireContext(), cameraInfo);
        }
    }

    /**
     * Checks the cache again, so any caller skips the network when a record is already cached;
     * Single.just emits that value as soon as it is subscribed.
     */
    private Single<CloudVipExpireInfo> loadCloudVipInfo(CameraInfo cameraInfo) {

        CloudVipExpireInfo cachedVipInfo = getCachedVipInfo(cameraInfo.getDeviceIotId());

        if (cachedVipInfo != null) {
            return Single.just(cachedVipInfo);
        }

        // The blocking execute() runs on the subscribe thread, which the caller sets to
        // Schedulers.io(). A non-200 reply, an empty body or null data emits a fresh empty
        // CloudVipExpireInfo instead of an error, and nothing is cached for it.
        return Single.create(new SingleOnSubscribe<CloudVipExpireInfo>() {
            @Override
            public void subscribe(SingleEmitter<CloudVipExpireInfo> emitter) throws Exception {
                try {
                    Response<CloudVipExpireResp> response = RetrofitProvider.getAppApi().getCloudVipInfo(cameraInfo.getDeviceIotId()).execute();
                    CloudVipExpireInfo resultModel = new CloudVipExpireInfo();
                    if (response.code() == 200 && response.body() != null) {

                        CloudVipExpireInfo model = response.body().getData();

                        if (model != null) {
                            cacheCloudVipInfo(cameraInfo.getDeviceIotId(), model);
                            resultModel = model;
                        }
                    }

                    emitter.onSuccess(resultModel);
                } catch (Exception e) {
                    // Reports the error only while the subscriber is still attached. After
                    // disposal the exception is dropped here rather than reaching RxJava's global
                    // error handler.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Called only after a successful device load; it asks HomeActivity to request device
     * privileges again, and any other host only logs.
     */
    private void refreshSharePrivilege() {
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            Logger.d(LOG_TAG, "refreshSharePrivilege");
            ((HomeActivity) activity).requestDevicePrivileges(true);
        } else {
            Logger.w(LOG_TAG, "activity not HomeActivity, do no refresh Share Privilege");
        }
    }
}
