/*
 * Builds and drives the control panel under a camera's live view. It has three sections, switched
 * by tabs: a grid of feature toggles, a pan-tilt area (rocker, zoom, calibrate, add preset) and a
 * list of saved preset positions. The constructor inflates and wires every section, and setDevice,
 * setPlayer and setPlayOperationCallBack must supply the device, player and snapshot source before
 * the handlers run. A tap flips an entry's selected state at once, sends the new value to the
 * device and rolls back on a failed reply, with toggle state read from the player's cached device
 * properties. One Timer polls the PTZ operation mode while cruise or calibration runs.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UsageTracker;
import com.zennetra.picamera.bean.CameraFeature;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.CameraItem;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.FeatureSwitch;
import com.zennetra.picamera.bean.IntrusionDetectConfig;
import com.zennetra.picamera.bean.aliprotocol.GuardPosition;
import com.zennetra.picamera.callback.LifecycleListener;
import com.zennetra.picamera.callback.delegation.StateDelegation;
import com.zennetra.picamera.callback.state.ViewStateDelegation;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.camera.CameraInfoHolder;
import com.zennetra.picamera.camera.FavoriteLocationItemAdapter;
import com.zennetra.picamera.camera.GridItemDecoration;
import com.zennetra.picamera.camera.viewstate.ButtonStateController;
import com.zennetra.picamera.camera.viewstate.DoublingZoomDelegation;
import com.zennetra.picamera.camera.viewstate.FocalZoomDelegation;
import com.zennetra.picamera.camera.viewstate.FullStateController;
import com.zennetra.picamera.camera.viewstate.PanoramaStateController;
import com.zennetra.picamera.camera.viewstate.PresetDelegation;
import com.zennetra.picamera.camera.viewstate.TalkbackDelegation;
import com.zennetra.picamera.camera.contract.PlaybackCallback;
import com.zennetra.picamera.data.PtzLocation;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.relevance.RelevanceSettingUtil;
import com.zennetra.picamera.iotdevice.zoom.ZoomDoublingController;
import com.zennetra.picamera.iotdevice.zoom.ZoomFocalController;
import com.zennetra.picamera.panorama.PtzCalibrateDialog;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.BaseResponse2;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.CallPackage;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.PresetImageStore;
import com.zennetra.picamera.utils.RefreshTask;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.ZoomButton;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * 摄像头播放界面的控制视图：常用设置、云台控制、收藏位置
 */
public class SkyCameraControlLayoutV2 extends ConstraintLayout implements View.OnClickListener, BezierTabView.OnTabClickListener, LifecycleListener {

    private static final String LOG_TAG = "SkyCameraControlLyV2";
    /**
     * Supplies the live-view snapshot for a new preset and the current intercom mode. While it is
     * null, presets are saved without a snapshot and the talkback entry only logs.
     */
    private PlaybackCallback playOperationCallBack;
    /**
     * Zoom click controller for the focal zoom button, created in initPtzViews during construction
     * and given its device in setDevice.
     */
    private ZoomFocalController jcoZoomDelegate;
    private ZoomDoublingController zoomDoublingDelegate;

    /**
     * Holds the confirmation dialog built most recently, either the close-unattended prompt or the
     * close-detection prompt; each show builds a fresh one and stores it here.
     */
    private CenterDialog alertDialog;
    /**
     * Built once on first use and then reused; every showGuardPositionDialog call rewrites its
     * hint text and button listener for the preset that was long-pressed.
     */
    private CenterDialog guardPositionDialog;
    /**
     * One CameraItem per CameraFeature, keyed by the feature's view id. LinkedHashMap keeps enum
     * order, and that order sets the order of cells in the grid. The same ids become the item
     * views' ids, so onClick maps a click back to its feature.
     */
    private Map<Integer, CameraItem> entryViewMap;

    /**
     * Entries must exist before onSaveState runs, because initCommonActionUi walks entryViewMap;
     * onSaveState is called directly here to inflate and wire the whole layout once at
     * construction.
     */
    public SkyCameraControlLayoutV2(Context context, AttributeSet arrs) {
        super(context, arrs);
        initEntryViews(context);
        onSaveState();
    }

    private ViewGroup rootView = null;
    private View platformControlLayout = null;
    private View ptzContentLayout = null;
    private ZoomButton focalZoomButton;
    private ZoomButton doublingZoomButton = null;
    private RockerView rockerView = null;
    private View ptzCalibrateView = null;
    private View addFavoriteView = null;
    private View commonSettingLayout = null;

    private GridLayout gridLayout = null;
    private View favoriteLocationLayout = null;
    private TextView editFavoritesView = null;
    private TextView guardHintView = null;
    private RecyclerView favoriteRecyclerView = null;
    private FavoriteLocationItemAdapter favoriteAdapter = null;

    private View navigationLayout = null;
    private BezierTabView commonTab = null;
    private BezierTabView controlTab = null;
    private BezierTabView locationTab = null;

    /**
     * Gathers every state delegation: grid overlays added by initCommonActionUi, then the zoom,
     * preset and calibrate ones from initDelegations. Each rerun of initCommonActionUi appends the
     * overlays again, so an overlay can appear several times; the loops over the list set the same
     * value on each copy.
     */
    private List<ViewStateDelegation> delegationList = new ArrayList<>();
    private FocalZoomDelegation focalZoomDelegation = null;
    private DoublingZoomDelegation doublingZoomDelegation = null;
    private PresetDelegation navigationDelegation = null;
    private FullStateController calibrateDelegation;

    /**
     * Local mirror of the device cruise path in device order. Add and delete send this whole list
     * back through setCruisePath, and its size enforces the limit of 8 presets.
     */
    private List<PtzLocation> favoriteLocations = new ArrayList<>();
    private DeviceProperties iotDevice = null;
    private AliLivePlayerHelper player = null;
    private RefreshViewStatusListener refreshListener = null;
    /**
     * Pending calibration poll; scheduleCalibrateCheck cancels the old task before storing a new
     * one, so at most one calibration poll is queued.
     */
    private TimerTask calibrateCheckTask;
    /**
     * Pending cruise poll, kept to one at a time the same way by scheduleCruiseCheck.
     */
    private TimerTask cruiseCheckTask;
    /**
     * Starts true so the panel works before the first onResume; onPause clears it, and the WDR,
     * face-frame and tracking replies then return before touching the cache or showing a toast.
     */
    private boolean hasResumed = true;
    /**
     * One background thread runs both PTZ mode polls; the TimerTask bodies execute on that thread,
     * not the UI thread.
     */
    private Timer timer = new Timer();
    /**
     * Set in onDestroy, once the timer is cancelled. A cancelled Timer throws on schedule, so late
     * device replies no longer start a check.
     */
    private boolean destroyed = false;

    /**
     * Posted with postDelayed, so it runs on the UI thread; it clears the manual-alarm mark 5
     * seconds after a successful trigger, matching the 5 passed to activateAlarm.
     */
    private Runnable manualAlarmRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(LOG_TAG, "timer");
            setEntryViewSelected(CameraFeature.MANUAL_ALARM, false);
        }
    };

    /**
     * Rebuilds the toggle grid from entryViewMap. Each entry gets, on first sight, an overlay
     * chosen by feature: talkback, cruise or a generic button controller. Disabled entries keep
     * their overlay but get no cell. Enabled cells are packed left to right: in a grid of 4
     * columns the sixth enabled entry (index 5) lands in row 5/4+1 = 2, column 5%4 = 1.
     * initCapacityUi and applyCallPackage call this again after capabilities change.
     */
    private void initCommonActionUi() {
        Logger.info(LOG_TAG, "initCommonActionUI");
        commonSettingLayout = rootView.findViewById(R.id.layout_common_setting);
        gridLayout = rootView.findViewById(R.id.layout_grid);
        // Item views are kept on their models and re-added on every run; clearing first keeps a
        // view from being added while it still has a parent, which the platform rejects.
        gridLayout.removeAllViews();

        int currentIndex = 0;
        ButtonStateController delegation = null;
        for (Map.Entry<Integer, CameraItem> entry : entryViewMap.entrySet()) {
            CameraItem model = entry.getValue();
            // The overlay kind is chosen only once per entry; later runs reuse it, so capacity and
            // privilege flags already set on it carry over.
            if (model.getOverlayInfo() == null) {
                if (model.getModelStatus() == CameraFeature.TALKBACK_HANDOFF.getViewId()) {
                    delegation = new TalkbackDelegation(model.getItemView());
                } else if (model.getModelStatus() == CameraFeature.CRUISE.getViewId()) {
                    delegation = new PanoramaStateController(model.getItemView());
                } else {
                    delegation = new ButtonStateController(model.getItemView());
                }
                model.setOverlayInfo(delegation);
            }
            // Added before the capability check so disabled features still receive capacity and
            // privilege updates through delegationList.
            delegationList.add(model.getOverlayInfo());
            if (!model.isEnabled()) {
                Logger.info(LOG_TAG, model.getModelName() + " has not capacity");
                continue;
            }
            // The EntryView is created once, with this layout as its click listener, and stored on
            // the model for every later rebuild.
            if (model.getItemView() == null) {
                View view = createEntryView(model);
                view.setOnClickListener(this);
                model.setItemView(view);
            }
            // The overlay was built with the model's view at that moment, which is null on an
            // entry's first run, so binding here attaches it to the real view.
            model.getOverlayInfo().bindView(model.getItemView());

            // Row indices are shifted by one, so the first row of cells sits in grid row 1; the
            // column weight of 1 spreads the cells evenly across the width.
            GridLayout.Spec rowSpec = GridLayout.spec(currentIndex / gridLayout.getColumnCount() + 1, 1);
            GridLayout.Spec columnSpec = GridLayout.spec(currentIndex % gridLayout.getColumnCount(), 1, 1f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
            //如果是大于第一行 设置间隙
            if ((currentIndex / gridLayout.getColumnCount() + 1) > 1) {
                layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_90);
            }
            gridLayout.addView(model.getItemView(), layoutParams);
            currentIndex++;
        }

        // Newly placed cells start unselected, so current device state is applied to them straight
        // away.
        refreshCommonSettingUi();
    }

    /**
     * Registers this layout for all three tabs. The common tab is marked with setTabSelected, then
     * selectControlTab shows the PTZ content and marks the control tab with setSelected.
     */
    private void initTabs() {
        navigationLayout = rootView.findViewById(R.id.layout_camera_navigation);
        commonTab = rootView.findViewById(R.id.view_camera_detail_tab_common);
        controlTab = rootView.findViewById(R.id.view_camera_detail_tab_control);
        locationTab = rootView.findViewById(R.id.view_camera_detail_tab_location);

        commonTab.setTabSelected(true);
        controlTab.setTabSelected(false);
        locationTab.setTabSelected(false);
        controlTab.setOnTabClickListener(this);
        locationTab.setOnTabClickListener(this);
        commonTab.setOnTabClickListener(this);
        selectControlTab();
    }

    /**
     * Looks up the pan-tilt controls and gives each zoom button its click controller; the
     * controllers get their device later in setDevice. Calibrate and add-preset clicks reach
     * onClick and are told apart by resource id.
     */
    private void initPtzViews() {
        platformControlLayout = rootView.findViewById(R.id.layout_platform_control);
        ptzContentLayout = rootView.findViewById(R.id.layout_ptz_content);//转盘等内容区域
        focalZoomButton = rootView.findViewById(R.id.view_zoom_focal);
        doublingZoomButton = rootView.findViewById(R.id.view_zoom_doubling);
        rockerView = rootView.findViewById(R.id.view_rocker);
        ptzCalibrateView = rootView.findViewById(R.id.view_ptz_calibrate);
        addFavoriteView = rootView.findViewById(R.id.view_add_favorite_position);

        ptzCalibrateView.setOnClickListener(this);
        addFavoriteView.setOnClickListener(this);

        jcoZoomDelegate = new ZoomFocalController();
        focalZoomButton.setOnZoomClickListener(jcoZoomDelegate);

        zoomDoublingDelegate = new ZoomDoublingController();
        doublingZoomButton.setOnZoomClickListener(zoomDoublingDelegate);
    }

    /**
     * The preset list uses a two-column grid with fixed spacing; its adapter is attached later by
     * initFavoriteAdapter, once a device id is known.
     */
    private void initFavoriteViews() {
        favoriteLocationLayout = rootView.findViewById(R.id.layout_favorite_location);
        editFavoritesView = rootView.findViewById(R.id.view_edit_favorites);
        guardHintView = rootView.findViewById(R.id.view_guard_hint);
        favoriteRecyclerView = rootView.findViewById(R.id.view_favorite_location_list);
        editFavoritesView.setOnClickListener(this);
        favoriteRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        favoriteRecyclerView.addItemDecoration(new GridItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_7),
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_13))
        );
    }

    /**
     * Runs after initCommonActionUi, so these four delegations sit after the grid overlays in
     * delegationList. They hold capacity and privilege state for the two zoom buttons, the preset
     * area and the calibrate button.
     */
    private void initDelegations() {
        focalZoomDelegation = new FocalZoomDelegation(focalZoomButton);
        delegationList.add(focalZoomDelegation);

        doublingZoomDelegation = new DoublingZoomDelegation(doublingZoomButton);
        delegationList.add(doublingZoomDelegation);

        navigationDelegation = new PresetDelegation(rootView);
        delegationList.add(navigationDelegation);

        calibrateDelegation = new FullStateController(ptzCalibrateView);
        delegationList.add(calibrateDelegation);
    }

    /**
     * Inflated with a null parent, so the grid supplies its layout params when the view is added.
     * The id comes from the entry so onClick can route the tap to the right feature.
     */
    private EntryView createEntryView(CameraItem cameraItem) {
        EntryView view = (EntryView) LayoutInflater.from(getContext()).inflate(R.layout.item_common_action, null);
        view.setTitle(cameraItem.getModelName());
        view.setIcon(cameraItem.getModelType());
        view.setId(cameraItem.getModelStatus());
        return view;
    }

    /**
     * initEntryViews gives every feature an entry, so the map lookup finds one; the item view is
     * null until the entry first gets a grid cell, and then nothing is changed.
     */
    private void setEntryViewIconAndTitle(CameraFeature cameraFeature, int title, int icon) {
        View view = entryViewMap.get(cameraFeature.getViewId()).getItemView();
        if (view != null && view instanceof EntryView) {
            EntryView boarderView = (EntryView) view;
            boarderView.setIcon(icon);
            boarderView.setTitle(title);
        }
    }

    //根据设备能力更新ui显示
    private void updateEntryDelegation(CameraFeature cameraFeature, boolean isEnabled) {
        // The enabled flag decides whether the next initCommonActionUi gives the entry a cell.
        // Overlays exist for every entry once the constructor's grid build has run, so the log
        // branch is only reachable before that.
        if (entryViewMap.get(cameraFeature.getViewId()) != null) {
            entryViewMap.get(cameraFeature.getViewId()).setEnabled(isEnabled);
            if (entryViewMap.get(cameraFeature.getViewId()).getOverlayInfo() != null) {
                entryViewMap.get(cameraFeature.getViewId()).getOverlayInfo().setCapacity(isEnabled);
            } else {
                Logger.info(LOG_TAG, cameraFeature.getLabel() + " Delegation is null");
            }
        }
    }

    /**
     * Every feature gets an entry. Unattended starts disabled until applyCallPackage sees an
     * active call package; talkback handoff starts disabled and initCapacityUi keeps it so.
     */
    private void initEntryViews(Context context) {
        entryViewMap = new LinkedHashMap<>();
        for (CameraFeature cameraFeature : CameraFeature.values()) {
            if (cameraFeature == CameraFeature.UNATTENDED || cameraFeature == CameraFeature.TALKBACK_HANDOFF) {
                entryViewMap.put(cameraFeature.getViewId(), new CameraItem(cameraFeature, false));//默认不可用
            } else {
                entryViewMap.put(cameraFeature.getViewId(), new CameraItem(cameraFeature));
            }
        }
    }

    /**
     * Hands the rocker view to the camera info holder so it can drive pan and tilt from the
     * rocker; rockerView exists from construction on.
     */
    public void setPtzControlDelegate(CameraInfoHolder cameraInfo) {
        cameraInfo.bindRockerView(rockerView);
    }

    @Override
    public void onPostCreate() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveState() {
        // Inflates into this view as parent. The init order matters: the grid is built first, the
        // PTZ views that initDelegations wraps come next, and initTabs last, because
        // selectControlTab reads layouts found by all three earlier steps.
        rootView = (ViewGroup) inflate(getContext(), R.layout.layout_sky_camera_control_v2, this);
        initCommonActionUi();
        initPtzViews();
        initFavoriteViews();
        initTabs();
        initDelegations();
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    /**
     * Re-reads toggle states, resumes busy state and polling if the device is still cruising or
     * calibrating, reloads presets and queries the unattended call package. The preset and
     * call-package steps use player directly, so setPlayer must have run.
     */
    @Override
    public void onResume() {
        hasResumed = true;
        refreshCommonSettingUi();
        refreshPtzOperationMode();
        refreshFavoriteLocations();
        getUnattendedDeviceInfo();
    }

    /**
     * Stops both polls and clears the busy marks on the cruise and calibrate controls; on the next
     * onResume, refreshPtzOperationMode sets them again if the device is still in that mode.
     */
    @Override
    public void onPause() {
        hasResumed = false;
        cancelTask(cruiseCheckTask);
        cancelTask(calibrateCheckTask);
        getCruiseViewStateDelegation().setPtzOperationMode(false);
        calibrateDelegation.setPtzOperationMode(false);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Set before the timer is cancelled, so schedule calls from device replies that arrive
        // later return early.
        destroyed = true;
        timer.cancel();
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Call after construction. It builds a preset adapter for this device, applies the device's
     * capabilities to every control (rebuilding the grid), and passes the device to both zoom
     * controllers. The new adapter starts empty until refreshFavoriteLocations fills it.
     */
    public void setDevice(DeviceProperties device) {
        iotDevice = device;
        initFavoriteAdapter();
        initCapacityUi();

        if (jcoZoomDelegate != null) {
            jcoZoomDelegate.setDevice(device);
        } else {
            Logger.warn(LOG_TAG, "setDevice: but jcoZoomControlDelegate is null.");
        }

        if (zoomDoublingDelegate != null) {
            zoomDoublingDelegate.setDevice(device);
        } else {
            Logger.warn(LOG_TAG, "setDevice: but zoomDoublingControlDelegate is null.");
        }
    }

    public void setRefreshViewStatusListener(RefreshViewStatusListener listener) {
        refreshListener = listener;
    }

    public void setPlayer(AliLivePlayerHelper player) {
        this.player = player;
    }

    /**
     * Closes any dialog still held in alertDialog before building the new prompt. Only the
     * right-hand close-anyway button calls changeUnattendedStatus(false); cancel just dismisses.
     * The dialog appears only when the host is a CameraActivity.
     */
    private void showCloseUnattendedDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = new CenterDialog()
                .setTitle(getContext().getString(R.string.alert))
                .setHintText(getContext().getString(R.string.close_unattended_call))
                .setLeftText(getContext().getString(R.string.close_cancel), true)
                .setRightText(getContext().getString(R.string.close_anyway), false);

        alertDialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog centerDialog) {
                centerDialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog centerDialog) {
                centerDialog.dismiss();
                changeUnattendedStatus(false);
            }
        });

        Context context = getContext();
        if (context != null && context instanceof CameraActivity) {
            FragmentUtils.showFragment2(((CameraActivity) context).getSupportFragmentManager(), alertDialog, "close_unattended");
        }
    }

    /**
     * Shows the platform area with the toggle grid in place of the PTZ content. Every swap is
     * guarded by the target's current visibility, so picking the active tab again only re-marks
     * the tabs.
     */
    private void selectCommonTab() {
        if (platformControlLayout.getVisibility() != View.VISIBLE) {
            favoriteLocationLayout.setVisibility(View.INVISIBLE);
            platformControlLayout.setVisibility(View.VISIBLE);
        }
        if (commonSettingLayout.getVisibility() != View.VISIBLE) {
            ptzContentLayout.setVisibility(View.INVISIBLE);
            commonSettingLayout.setVisibility(View.VISIBLE);
        }
        commonTab.setSelected(true);
        locationTab.setSelected(false);
        controlTab.setSelected(false);
    }

    /**
     * Entering the tab leaves edit mode and asks the device for fresh properties before redrawing
     * presets; picking the tab while it is already shown skips both and only re-marks the tabs.
     */
    private void selectLocationTab() {
        UsageTracker.trackLocationTab(getContext());

        if (favoriteLocationLayout.getVisibility() != View.VISIBLE) {
            platformControlLayout.setVisibility(View.INVISIBLE);
            commonSettingLayout.setVisibility(View.INVISIBLE);
            favoriteLocationLayout.setVisibility(View.VISIBLE);
            setFavoriteAdapterEditable(false);
            refreshFavoriteSection();
        }
        locationTab.setSelected(true);
        controlTab.setSelected(false);
        commonTab.setTabSelected(false);
    }

    /**
     * Shows the platform area with the PTZ content in place of the grid; like the other tabs, each
     * swap happens only when the target is not yet visible.
     */
    private void selectControlTab() {
        if (platformControlLayout.getVisibility() != View.VISIBLE) {
            favoriteLocationLayout.setVisibility(View.INVISIBLE);
            platformControlLayout.setVisibility(View.VISIBLE);
        }
        if (ptzContentLayout.getVisibility() != View.VISIBLE) {
            ptzContentLayout.setVisibility(View.VISIBLE);
            commonSettingLayout.setVisibility(View.INVISIBLE);
        }
        commonTab.setSelected(false);
        locationTab.setSelected(false);
        controlTab.setSelected(true);
    }

    /**
     * Sends the cruise command when a device is set. A 200 reply marks the cruise entry busy and
     * starts polling until the device leaves mode 3; any other code only shows the failure toast.
     */
    private void startCruise() {
        if (iotDevice != null) {
            UsageTracker.trackCruise(getContext());
            iotDevice.startCruise(new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(LOG_TAG, "onCruiseClick response:" + response.toString());
                    if (response.getCode() == 200) {
                        getCruiseViewStateDelegation().setPtzOperationMode(true);
                        scheduleCruiseCheck(); //开始定时检查是否巡航结束
                    } else {
                        ToastUtils.show(getResources().getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isCallbackOnUiThread() {
                    return true;
                }
            });
        }
    }

    /**
     * Runs after each successful refresh and only for devices implementing DetectConfigSender.
     * When the cached human-detect config is valid and its enable is 0, it sends a disable
     * command. On any reply it sets face frame and tracking to 0 in the cache and redraws both
     * entries.
     */
    private void disableHumanMovingAndFaceMark2() {
        if (!(iotDevice instanceof DetectConfigSender)) {
            Logger.info(LOG_TAG, "disableHumanMovingAndFaceMark() device not skyworth");
            return;
        }
        CameraProperties property = (CameraProperties) player.getCameraInfo().getDeviceState();
        if (property == null || property.getHumanDetect() == null || property.getHumanDetect().getValue() == null) {
            Logger.warn(LOG_TAG, "sky property is null, return");
            return;
        }
        Logger.info(LOG_TAG, "property.getHumanDetect():" + property.getHumanDetect());
        if (property.getHumanDetect().isValid()) {
            if (property.getHumanDetect().getValue().getEnable() == 0) { //未开启人体检测 不需要弹框 直接下发
                iotDevice.disableHumanDetection(new BasePanelCallback() {
                    @Override
                    public void deliverResult(@NonNull PanelResponse response) {
                        Logger.info(LOG_TAG, "disableHumanMovingAndFaceMark:" + response);
                        property.getFaceFrameSwitch().setValue(0);
                        property.getMovingObjectTracking().setValue(0);
                        refreshFaceMarkUiState();
                        refreshTrackUiState();
                    }

                    @Override
                    public boolean isCallbackOnUiThread() {
                        return true;
                    }
                });
            }
        }
    }

    /**
     * First poll after 1 s, then every 1.5 s, until the mode read back differs from 3. Example:
     * reads of 3 at 1 s and 2.5 s, then 0 at 4 s, release the cruise entry at about 4 s. The
     * destroyed check keeps late replies from scheduling on the cancelled timer.
     */
    private void scheduleCruiseCheck() {
        cancelTask(cruiseCheckTask);
        if (destroyed) {
            return;
        }
        cruiseCheckTask = new PtzModeCheckTask(getCruiseViewStateDelegation(), 3);
        timer.schedule(cruiseCheckTask, 1 * 1000, (long) (1.5 * 1000));
    }

    /**
     * A camera whose info reports playable counts as having PTZ control. Otherwise the cached
     * privileges decide. With no device, or no cached privileges, the result is false.
     */
    private boolean hasPtzPrivilege() {
        if (iotDevice != null) {
            CameraInfo info = App.getInstance().getDeviceStore().getCameraInfo(iotDevice.getDeviceId());
            if (info.isPlayable()) {
                return true;
            } else {
                DevicePrivileges privilege = CacheManager.getInstance().getPrivileges(iotDevice.getDeviceId());
                if (privilege != null) {
                    return privilege.isPtzControl();
                }
            }
        }
        return false;
    }

    /**
     * Sends calibration with argument 0. A 200 reply marks the calibrate button busy and polls
     * until the mode leaves 1; other codes show the failure toast. It is reached only through the
     * confirm dialog in onPtzCalibrateClick.
     */
    private void calibratePtz() {
        iotDevice.calibratePtz(0, new ObjectPanelCallback<Integer>() {
            @Override
            public Class<?> getDataClass() {
                return Integer.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<Integer> response) {
                Logger.info(LOG_TAG, "onPtzCalibrateClick response:" + response);
                if (response.getCode() == 200) {
                    calibrateDelegation.setPtzOperationMode(true);
                    scheduleCalibrateCheck();     //开始定时检查是否校准结束
                } else {
                    ToastUtils.show(getResources().getString(R.string.setting_failed));
                }
            }

            @Override
            public boolean isCallbackOnUiThread() {
                return true;
            }
        });
    }

    /**
     * True only when the device reports PTZ support and the user holds PTZ privilege; a null
     * capability object, from no device or no stored camera info, counts as no support.
     */
    private boolean canRequestPreset() {
        if (getCapacity() != null && getCapacity().isSupportPtz()) {
            if (!hasPtzPrivilege()) {
                Logger.warn(LOG_TAG, "has not ptz privilege, don't request preset");
                return false;
            }
        } else {
            Logger.warn(LOG_TAG, "has not ptz capacity, don't request preset");
            return false;
        }
        return true;
    }

    /**
     * Same timing as the cruise poll: first read at 1 s, then every 1.5 s, until the mode differs
     * from 1.
     */
    private void scheduleCalibrateCheck() {
        cancelTask(calibrateCheckTask);
        if (destroyed) {
            return;
        }
        calibrateCheckTask = new PtzModeCheckTask(calibrateDelegation, 1);
        timer.schedule(calibrateCheckTask, 1 * 1000, (long) (1.5 * 1000));
    }

    /**
     * The limit of 8 is checked against the local list before any request. The snapshot is taken
     * now, then the device is asked for its current pan-tilt position. A position with the same x
     * and y as an existing preset is refused with a toast. Otherwise the image is written on a new
     * thread to a path keyed by device id and coordinates, and the extended path goes to the
     * device. A non-200 position reply ends with no toast.
     */
    private void addFavoriteLocation() {
        UsageTracker.trackAddFavorite(getContext());
        if (favoriteLocations.size() >= 8) {
            ToastUtils.show(getResources().getString(R.string.favorite_number_limit));
            return;
        }
        Bitmap snapshot = null;
        if (playOperationCallBack != null) {
            snapshot = playOperationCallBack.getSnapshot();   //快照
        }

        if (iotDevice != null) {
            String deviceId = iotDevice.getDeviceId();
            // Captured at tap time, so the stored image shows the view before the device reports
            // its position, not when the reply arrives.
            Bitmap finalSnapshot = snapshot;
            iotDevice.queryPtzLocation(new ObjectPanelCallback<PtzLocation>() {
                @Override
                public Class<?> getDataClass() {
                    return PtzLocation.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<PtzLocation> response) {
                    if (200 == response.getCode()) {
                        Log.i(LOG_TAG, "queryPtzLocation success");
                        PtzLocation location = response.getData();
                        String imagePath = PresetImageStore.getImagePath(deviceId, location.getX(), location.getY()); //获取图片缓存路径
                        if (containsLocation(location)) {    //新增之前去重
                            ToastUtils.show(getResources().getString(R.string.favorite_repeat));
                        } else {
                            // 在子线程中保存快照
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PresetImageStore.saveImage(finalSnapshot, imagePath);
                                }
                            }).start();
                            saveCruisePath(location);
                        }
                    }
                }

                @Override
                public boolean isCallbackOnUiThread() {
                    return true;
                }
            });
        }
    }

    /**
     * Sends a copy of the current presets plus the new one. The local list and adapter change only
     * after a successful reply, so a failure leaves both as they were. Example: with three presets
     * stored, the new one gets index 3.
     */
    private void saveCruisePath(PtzLocation newLocation) {
        List<PtzLocation> inputLocations = new ArrayList<>(favoriteLocations);
        inputLocations.add(newLocation);
        if (iotDevice != null) {
            iotDevice.setCruisePath(inputLocations, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(LOG_TAG, "response:" + response.toString());
                    if (response.isSuccess()) {
                        newLocation.setIndex(favoriteLocations.size()); // its number in the path sent
                        favoriteLocations.add(newLocation);
                        favoriteAdapter.addLocation(newLocation);
                        ToastUtils.show(getResources().getString(R.string.location_collect_success));
                    } else {
                        ToastUtils.show(getResources().getString(R.string.location_collect_failed));
                    }
                }

                @Override
                public boolean isCallbackOnUiThread() {
                    return true;
                }
            });
        } else {
            Logger.warn(LOG_TAG, "updateCruisePath iotDevice is null");
        }
    }

    private void showCloseIntelligentDialog(Runnable runnable) {
        // A new dialog is built on every call, so it never keeps the title or text of another
        // dialog held in alertDialog. Confirm runs the runnable from the latest click.
        alertDialog = new CenterDialog()
                .setHintText(getResources().getString(R.string.close_alarm_switch_reminder))
                .setLeftText(getResources().getString(R.string.cancel), true)
                .setRightText(getResources().getString(R.string.confirm), false);

        alertDialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog centerDialog) {
                centerDialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog centerDialog) {
                centerDialog.dismiss();
                runnable.run();
            }
        });

        // Outside a CameraActivity no dialog appears, and the runnable is not run.
        Context context = getContext();
        if (context != null && context instanceof CameraActivity) {
            FragmentUtils.showFragment2(((CameraActivity) context).getSupportFragmentManager(), alertDialog, "close_intelligent_prompt");
        }
    }

    /**
     * The one live refresh poll; startRefreshTask cancels any earlier task before storing its own.
     */
    private RefreshTask refreshTask;

    /**
     * Starts a RefreshTask for the device with the caller's code: 2 from motion, 3 from human
     * detect, face mark and tracking, 4 from area, 5 from cross border. Each positive refresh
     * redraws the toggles, then runs disableHumanMovingAndFaceMark2. Errors and finish are only
     * logged.
     */
    private void startRefreshTask(int from) {
        if (refreshTask != null) {
            Logger.debug(LOG_TAG, "cancel old refresh task");
            refreshTask.cancel();
            refreshTask = null;
        }
        refreshTask = new RefreshTask(iotDevice.getDeviceId(), from, new RefreshTask.RefreshCallback() {
            @Override
            public void onRefresh(boolean isRefresh) {
                Logger.info(LOG_TAG, "refresh:" + isRefresh);
                if (isRefresh) {
                    refreshCommonSettingUi();
                    disableHumanMovingAndFaceMark2();
                }
            }

            @Override
            public void onError(String s) {
                Logger.info(LOG_TAG, "onError:" + s);
            }

            @Override
            public void onFinish() {
                Logger.info(LOG_TAG, "onFinish:");
            }
        });
        refreshTask.start();
    }

    /**
     * The right-hand delete button deletes first, then records the usage event. Casts the context
     * to FragmentActivity, so the host must be one for the dialog to show.
     */
    private void showDeleteDialog(GuardPosition guardPosition, PtzLocation location) {
        Logger.debug(LOG_TAG, "showDeleteDialog, jcpPreset:" + location.getIndex());
        final CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getResources().getString(R.string.make_sure_to_delete_preset))
                .setLeftText(getResources().getString(R.string.cancel), false)
                .setRightText(getResources().getString(R.string.delete), true)
                .setButtonListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog centerDialog) {
                        centerDialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog centerDialog) {
                        centerDialog.dismiss();
                        deleteLocation(guardPosition, location);
                        UsageTracker.trackDeletePreset(getContext());
                    }
                });
        FragmentUtils.showFragment2(((FragmentActivity) getContext()).getSupportFragmentManager(), dialog, "preset_delete");
    }

    /**
     * Removes the preset from the local list before sending, then sends the shortened path. If it
     * is the guard point, the guard goes out disabled in the same call and the adapter shows it
     * disabled at once. Success deletes the cached image and drops the item; failure reinserts the
     * preset at its old index, clamped to the list size, and restores the old guard. Example:
     * removing index 2 of 5 and failing puts it back at min(2, 4) = 2.
     */
    private void deleteLocation(GuardPosition guardPosition, final PtzLocation location) {
        final int removedIndex = favoriteLocations.indexOf(location);
        Logger.debug(LOG_TAG, "deleteLocation:" + favoriteLocations.remove(location));

        if (iotDevice != null) {
            boolean hasGuardPosition = false; // 删除的预置点是否为守护点
            if (guardPosition != null) {
                hasGuardPosition = guardPosition.matches(location);
            }

            boolean finalHasGuardPosition = hasGuardPosition;
            BasePanelCallback callback = new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(LOG_TAG, "response:" + response.toString());
                    if (response.isSuccess()) {
                        ToastUtils.show(getResources().getString(R.string.delete_success));
                        String imagePath = PresetImageStore.getImagePath(iotDevice.getDeviceId(), location.getX(), location.getY()); //找到图片路径并且删除
                        PresetImageStore.deleteImage(imagePath);
                        // 删除节点成功后，更新adapter列表UI
                        favoriteAdapter.removeLocation(location);
                        if (favoriteAdapter.getItemCount() == 1) { // 说明只剩下了+号，要切换成非编辑模式
                            setFavoriteAdapterEditable(false);
                        }
                    } else {
                        ToastUtils.show(getResources().getString(R.string.delete_failed));
                        if (removedIndex >= 0) { // 删除失败，恢复本地列表
                            favoriteLocations.add(Math.min(removedIndex, favoriteLocations.size()), location);
                        }
                        if (finalHasGuardPosition) { // 如果删除失败，把原来的守护点恢复
                            favoriteAdapter.setGuardPosition(guardPosition);
                        }
                    }
                }

                @Override
                public boolean isCallbackOnUiThread() {
                    return true;
                }
            };

            if (hasGuardPosition) { // 如果删除的是守护点，同时下发守护点
                GuardPosition newGuardPosition = new GuardPosition(guardPosition);
                newGuardPosition.setEnable(0); // 关闭守护模式
                iotDevice.setCruisePathWithGuard(favoriteLocations, new Gson().toJsonTree(newGuardPosition), callback);
                favoriteAdapter.setGuardPosition(newGuardPosition); // 更新UI
            } else {
                iotDevice.setCruisePath(favoriteLocations, callback);
            }
        } else {
            Logger.warn(LOG_TAG, "deleteLocation iotDevice is null");
        }
    }

    /**
     * Long-press on a preset. If it matches the current guard point, confirming sends a copy with
     * enable 0. Otherwise confirming sends a guard built from this preset with enable 1 and name
     * Position plus its index, e.g. Position2 for index 2. Which case applies is fixed when the
     * dialog is shown.
     */
    private void showGuardPositionDialog(GuardPosition guardPosition, PtzLocation location) {
        boolean isGuardPosition = false;
        if (guardPosition != null) { // 判断该预置点是否为守护点
            isGuardPosition = guardPosition.matches(location);
        }
        if (guardPositionDialog == null) {
            guardPositionDialog = new CenterDialog()
                    .setHintText(getResources().getString(R.string.guard_position_reminder))
                    .setLeftText(getResources().getString(R.string.cancel), true)
                    .setRightText(getResources().getString(R.string.confirm), false);
        }

        // The hint from the first build is overwritten on every show, so the reused dialog matches
        // the preset that was just long-pressed.
        guardPositionDialog.setHintText(getResources().getString(isGuardPosition ? R.string.cancel_guard_position : R.string.guard_position_reminder));
        final boolean finalIsGuardPosition = isGuardPosition;
        guardPositionDialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog centerDialog) {
                centerDialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog centerDialog) {
                centerDialog.dismiss();
                GuardPosition tempGuardPosition;
                if (finalIsGuardPosition) { // 如果点击确认时还是守护点，则取消守护
                    tempGuardPosition = new GuardPosition(guardPosition);
                    tempGuardPosition.setEnable(0);
                } else { // 设为守护点
                    tempGuardPosition = new GuardPosition(location);
                    tempGuardPosition.setEnable(1);
                    tempGuardPosition.setName("Position" + location.getIndex());
                }
                setGuardPosition(tempGuardPosition);
            }

        });
        Context context = getContext();
        if (context != null && context instanceof CameraActivity) {
            FragmentUtils.showFragment2(((CameraActivity) context).getSupportFragmentManager(), guardPositionDialog, "guardPositionDialog");
        }
    }

    /**
     * Edit mode and the edit button text change together; the button reads cancel while editing
     * and edit otherwise.
     */
    private void setFavoriteAdapterEditable(boolean isEditable) {
        favoriteAdapter.setEditable(isEditable);
        editFavoritesView.setText(isEditable ? R.string.cancel : R.string.edit);
    }

    /**
     * Serialises the guard with Gson and sends it; the adapter shows the new guard only after a
     * successful 200 reply. With no device nothing is sent.
     */
    private void setGuardPosition(GuardPosition guardPosition){
        if (iotDevice != null) {
            Gson gson = new Gson();
            iotDevice.setGuardPosition(gson.toJsonTree(guardPosition), new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(LOG_TAG, "setGuardPosition:" + response);
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtils.show(getResources().getString(R.string.setting_success));
                        favoriteAdapter.setGuardPosition(guardPosition); // 更新UI
                    } else {
                        ToastUtils.show(getResources().getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isCallbackOnUiThread() {
                    return true;
                }
            });
        }
    }

    /**
     * Selection lives on the item view, so an entry that has never had a grid cell reads as
     * unselected.
     */
    public boolean isEntrySelected(CameraFeature cameraFeature) {
        if (entryViewMap.get(cameraFeature.getViewId()) != null && entryViewMap.get(cameraFeature.getViewId()).getItemView() != null) {
            return entryViewMap.get(cameraFeature.getViewId()).getItemView().isSelected();
        } else {
            return false;
        }
    }

    /**
     * Entries without a created view only log; their state is drawn by a later refresh once the
     * grid has built the view.
     */
    private void setEntryViewSelected(CameraFeature cameraFeature, boolean isSelect) {
        if (entryViewMap.get(cameraFeature.getViewId()) != null && entryViewMap.get(cameraFeature.getViewId()).getItemView() != null) {
            entryViewMap.get(cameraFeature.getViewId()).getItemView().setSelected(isSelect);
        } else {
            Logger.error(LOG_TAG, "setEntryViewSelected error:" + isSelect);
        }
    }

    /**
     * The cruise entry's selected state serves as the busy marker; startCruise runs only while it
     * is clear.
     */
    private void onCruiseClick() {
        if (isEntrySelected(CameraFeature.CRUISE)) {   //正在巡航时点击无效
            Logger.debug(LOG_TAG, "onCruiseClick, on cruising");
            return;
        }
        startCruise();
    }

    // 巡航队列是否包含当前位置
    private boolean containsLocation(PtzLocation location) {
        // Two presets count as the same place only when both x and y are equal.
        if (favoriteLocations.isEmpty()) return false;
        for (PtzLocation ptzLocation : favoriteLocations) {
            if (ptzLocation.getX() == location.getX() && ptzLocation.getY() == location.getY()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A tap while marked only clears the mark locally and sends nothing. A tap while clear marks
     * it and triggers the alarm with 5; success clears the mark 5 s later through
     * manualAlarmRunnable. Failure flips the mark back from its current value.
     */
    private void onManualAlarmClick() {
        if (isEntrySelected(CameraFeature.MANUAL_ALARM)) {
            setEntryViewSelected(CameraFeature.MANUAL_ALARM, false);
        } else {
            setEntryViewSelected(CameraFeature.MANUAL_ALARM, true);
            iotDevice.activateAlarm(5, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    if (response.isSuccess() && response.getCode() == 200) {
                        if (5 == 5) {
                            postDelayed(manualAlarmRunnable, 5 * 1000);
                        } else {
                            removeCallbacks(manualAlarmRunnable);
                        }
                    } else {  // 失败时回滚选中状态
                        setEntryViewSelected(CameraFeature.MANUAL_ALARM, !isEntrySelected(CameraFeature.MANUAL_ALARM));
                        ToastUtils.show(getResources().getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isCallbackOnUiThread() {
                    return true;
                }
            });
        }
    }

    /**
     * Flips the entry first, then sends the new value. A 200 reply writes it into the cached
     * properties; any other code redraws from the cache, which still holds the old value. Needs
     * player and device to be set, and property must be a CameraProperties.
     */
    private void onWdrSwitchClick() { //宽动态开关
        CameraProperties property = (CameraProperties) player.getCameraInfo().getDeviceState();
        if (property == null) {
            Logger.info(LOG_TAG, "onWDRSwitchClick, property not init");
            return;
        }
        int isEnable = 0;
        if (!isEntrySelected(CameraFeature.WDR)) {
            isEnable = 1;
        }
        final int finalIsEnable = isEnable;
        setEntryViewSelected(CameraFeature.WDR, isEnable == 1);
        UsageTracker.trackWdr(getContext());
        iotDevice.setWdrSwitch(isEnable, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.info(LOG_TAG, "onWDRSwitchClick:" + response + "，hasResumed：" + hasResumed);
                if (!hasResumed) return;//如果已离开页面就不用提示了
                if (200 == response.getCode()) {
                    property.getWdrSwitch().setValue(finalIsEnable);
                    ToastUtils.show((finalIsEnable == 1) ? getResources().getString(R.string.black_lighting_on) : getContext().getString(R.string.black_lighting_off));
                } else {
                    ToastUtils.show(getResources().getString(R.string.setting_failed));
                    refreshWdrUiState();
                }
            }

            @Override
            public boolean isCallbackOnUiThread() {
                return true;
            }
        });
    }

    /**
     * Selected only when the cached face-frame value is 1; with no switch in the cache the entry
     * is left as it is.
     */
    private void refreshFaceMarkUiState() {
        BasePropertyValue value = player.getCameraInfo().getDeviceState();
        if (value == null) {
            Logger.info(LOG_TAG, "refreshMovingObjectTrackingUIState, SkyIPCPropertyValue is null");
            return;
        }
        CameraProperties property = (CameraProperties) value;
        if (property.getFaceFrameSwitch() != null) {
            boolean isValue = (property.getFaceFrameSwitch().getValue() == 1) ? true : false;
            setEntryViewSelected(CameraFeature.MARK_HUMAN, isValue); //需要框选出人脸
        }
    }

    /**
     * Selected only when the cached tracking value is 1; with no tracking value in the cache the
     * entry is left as it is.
     */
    private void refreshTrackUiState() {
        BasePropertyValue value = player.getCameraInfo().getDeviceState();
        if (value == null) {
            Logger.info(LOG_TAG, "refreshMovingObjectTrackingUIState, SkyIPCPropertyValue is null");
            return;
        }
        CameraProperties property = (CameraProperties) value;
        if (property.getMovingObjectTracking() != null) {
            boolean isTrackState = (property.getMovingObjectTracking().getValue() == 1) ? true : false;
            setEntryViewSelected(CameraFeature.HUMAN_TRACK, isTrackState); //开启人体自动跟踪
        }
    }

    /**
     * Only for DetectConfigSender devices. Maps the four cached detection configs onto their
     * entries: enable 1 selects, and any other value or a missing config clears.
     */
    private void refreshDetectionUiState() {
        if (!(iotDevice instanceof DetectConfigSender)) {
            Logger.info(LOG_TAG, "togglePeopleDetectionSwitch() device not skyworth");
            return;
        }

        CameraProperties property = (CameraProperties) player.getCameraInfo().getDeviceState();
        if (property == null) {
            Logger.debug(LOG_TAG, "skyProperty is null, return");
            return;
        }
        //人体检测
        GenericValue<DetectHumanConfig> genericValue = property.getHumanDetect();
        // A missing detection config, or one with a null value, shows that detection as off.
        if (genericValue != null && genericValue.getValue() != null) {
            FeatureSwitch humanDetectConfig = genericValue.getValue();
            setEntryViewSelected(CameraFeature.HUMAN_DETECT, (humanDetectConfig.getEnable() == 1));
        } else {
            setEntryViewSelected(CameraFeature.HUMAN_DETECT, false);
        }

        //移动物体检测
        if (property.getMotionDetect() != null) {
            DetectMotionConfig detectMotionConfig = property.getMotionDetect().getValue();
            setEntryViewSelected(CameraFeature.MOTION_DETECT, (detectMotionConfig.getEnable() == 1));
        } else {
            setEntryViewSelected(CameraFeature.MOTION_DETECT, false);
        }

        //区域入侵
        if (property.getVgRectDetect() != null) {
            IntrusionDetectConfig detectConfig = property.getVgRectDetect().getValue();
            setEntryViewSelected(CameraFeature.AREA_DETECT, (detectConfig.getEnable() == 1));
        } else {
            setEntryViewSelected(CameraFeature.AREA_DETECT, false);
        }

        //越界入侵
        if (property.getVgLineDetect() != null) {
            DetectInfo detectInfo = property.getVgLineDetect().getValue();
            setEntryViewSelected(CameraFeature.CROSS_DETECT, (detectInfo.getEnable() == 1));
        } else {
            setEntryViewSelected(CameraFeature.CROSS_DETECT, false);
        }
    }

    /**
     * When prompting is on, detection is shown on, and storage record mode is 1, it asks whether
     * turning this off leaves no detection running. It does this by writing enable 0 into the
     * cached config, calling isAnyDetectEnabled, then restoring 1. If none would remain, a confirm
     * dialog reruns this method with prompting off. Otherwise the entry flips and the config is
     * sent; success refreshes with code 3, and failure restores both the entry and the enable
     * value.
     */
    protected void onHumanShapeClick(final boolean isCheckPrompt) {
        if (!(iotDevice instanceof DetectConfigSender)) {
            Logger.info(LOG_TAG, "onHumanShapeClick() device not skyworth");
            return;
        }
        CameraProperties property = (CameraProperties) player.getCameraInfo().getDeviceState();
        if (property == null || property.getHumanDetect() == null) {
            Logger.warn(LOG_TAG, "sky property is null, return");
            return;
        }

        boolean before = isEntrySelected(CameraFeature.HUMAN_DETECT); // 处理前的状态
        DetectHumanConfig humanDetectConfig = property.getHumanDetect().getValue();
        // The check edits the shared cached config in place, so the value is put back before
        // either return path continues.
        if (isCheckPrompt && before && property.getStorageRecordMode() != null && property.getStorageRecordMode().getValue() == 1) { //已经是开启状态需要弹提醒框
            humanDetectConfig.setEnable(0); // enable=0时为关闭
            boolean showDialog = !property.isAnyDetectEnabled(); // 关闭后是否所有侦测都已关闭
            humanDetectConfig.setEnable(1); // 恢复值以便外部流程处理
            if (showDialog) {
                showCloseIntelligentDialog(new Runnable() {
                    @Override
                    public void run() {
                        onHumanShapeClick(false);
                    }
                });
                return;
            }
        }
        // 非检查模式，直接处理，或者检查模式通过了检查
        int isEnable = 0; // enable=0时为关闭
        if (!isEntrySelected(CameraFeature.HUMAN_DETECT)) {
            isEnable = 1;
        }
        final int finalIsEnable = isEnable;
        setEntryViewSelected(CameraFeature.HUMAN_DETECT, isEnable == 1);

        // The cached config carries the sent value, so the toast after the reply reads exactly
        // what was sent.
        humanDetectConfig.setEnable(finalIsEnable);
        ((DetectConfigSender) iotDevice).setDetectHumanConfig(humanDetectConfig, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.debug(LOG_TAG, "onHumanShapeClick:" + response);
                if (response.isSuccess() && response.getCode() == 200) {
                    ToastUtils.show(getResources().getString((humanDetectConfig.getEnable() == 1) ? R.string.human_detection_on_v2 : R.string.human_detection_off_v2));
                    startRefreshTask(3);
                } else { // 失败回滚
                    setEntryViewSelected(CameraFeature.HUMAN_DETECT, finalIsEnable == 0);
                    // Inverts the sent value, e.g. a sent 1 goes back to 0, matching the entry
                    // rolled back just above.
                    humanDetectConfig.setEnable(humanDetectConfig.getEnable() == 1 ? 0 : 1);
                    ToastUtils.show(getResources().getString(R.string.setting_failed));
                }
            }

            @Override
            public boolean isCallbackOnUiThread() {
                return true;
            }
        });
    }

    /**
     * Same flow as onHumanShapeClick, for motion detection: optional closing prompt when storage
     * record mode is 1, optimistic flip, rollback on failure, and a refresh with code 2 on
     * success.
     */
    protected void onMotionDetectClick(final boolean isCheckStatus) {
        if (!(iotDevice instanceof DetectConfigSender)) {
            Logger.info(LOG_TAG, "onMotionDetectClick() device not skyworth");
            return;
        }
        CameraProperties property = (CameraProperties) player.getCameraInfo().getDeviceState();
        if (property == null || property.getMotionDetect() == null) {
            Logger.warn(LOG_TAG, "sky property is null, return");
            return;
        }

        DetectMotionConfig motionDetectInfo = property.getMotionDetect().getValue();
        boolean before = isEntrySelected(CameraFeature.MOTION_DETECT); // 处理前的状态
        if (isCheckStatus && before && property.getStorageRecordMode() != null && property.getStorageRecordMode().getValue() == 1) {
            motionDetectInfo.setEnable(0); // enable=0时为关闭
            boolean showDialog = !property.isAnyDetectEnabled(); // 关闭后是否所有侦测都已关闭
            motionDetectInfo.setEnable(1); // 恢复值以便外部流程处理
            if (showDialog) {
                showCloseIntelligentDialog(new Runnable() {
                    @Override
                    public void run() {
                        onMotionDetectClick(false);
                    }
                });
                return;
            }
        }
        // 非检查模式，直接处理，或者检查模式通过了检查
        int isEnable = 0; // enable=0时为关闭
        if (!isEntrySelected(CameraFeature.MOTION_DETECT)) {
            isEnable = 1;
        }
        final int finalIsEnable = isEnable;
        setEntryViewSelected(CameraFeature.MOTION_DETECT, isEnable == 1);
        motionDetectInfo.setEnable(finalIsEnable);
        ((DetectConfigSender) iotDevice).setDetectMotionConfig(motionDetectInfo, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.debug(LOG_TAG, "onMotionDetectClick:" + response);
                if (response.isSuccess() && response.getCode() == 200) {
                    ToastUtils.show(getResources().getString((motionDetectInfo.getEnable() == 1) ? R.string.motion_detect_on : R.string.motion_detect_off));
                    startRefreshTask(2);
                } else { // 失败回滚
                    setEntryViewSelected(CameraFeature.MOTION_DETECT, finalIsEnable == 0);
                    motionDetectInfo.setEnable(motionDetectInfo.getEnable() == 1 ? 0 : 1);
                    ToastUtils.show(getResources().getString(R.string.setting_failed));
                }
            }

            @Override
            public boolean isCallbackOnUiThread() {
                return true;
            }
        });
    }

    /**
     * Same flow as onHumanShapeClick, for area intrusion detection, with a refresh with code 4 on
     * success.
     */
    private void onAreaDetectClick(final boolean isCheckStatus) {
        if (!(iotDevice instanceof DetectConfigSender)) {
            Logger.info(LOG_TAG, "onAreaDetectClick() device not skyworth");
            return;
        }
        CameraProperties property = (CameraProperties) player.getCameraInfo().getDeviceState();
        if (property == null || property.getVgRectDetect() == null) {
            Logger.warn(LOG_TAG, "sky property is null, return");
            return;
        }

        IntrusionDetectConfig detectConfig = property.getVgRectDetect().getValue();
        boolean before = isEntrySelected(CameraFeature.AREA_DETECT); // 处理前的状态
        if (isCheckStatus && before && property.getStorageRecordMode() != null && property.getStorageRecordMode().getValue() == 1) {
            detectConfig.setEnable(0); // enable=0时为关闭
            boolean showDialog = !property.isAnyDetectEnabled(); // 关闭后是否所有侦测都已关闭
            detectConfig.setEnable(1); // 恢复值以便外部流程处理
            if (showDialog) {
                showCloseIntelligentDialog(new Runnable() {
                    @Override
                    public void run() {
                        onAreaDetectClick(false);
                    }
                });
                return;
            }
        }

        // 非检查模式，直接处理，或者检查模式通过了检查
        int isEnable = 0;
        if (!isEntrySelected(CameraFeature.AREA_DETECT)) {
            isEnable = 1;
        }
        final int finalIsEnable = isEnable;
        setEntryViewSelected(CameraFeature.AREA_DETECT, isEnable == 1);
        detectConfig.setEnable(finalIsEnable);
        ((DetectConfigSender) iotDevice).setVGRectDetect(detectConfig, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.debug(LOG_TAG, "onAreaDetectClick:" + response);
                if (response.isSuccess() && response.getCode() == 200) {
                    ToastUtils.show(getResources().getString((detectConfig.getEnable() == 1) ? R.string.area_detect_on : R.string.area_detect_off));
                    startRefreshTask(4);
                } else { // 失败回滚
                    setEntryViewSelected(CameraFeature.AREA_DETECT, finalIsEnable == 0);
                    detectConfig.setEnable(detectConfig.getEnable() == 1 ? 0 : 1);
                    ToastUtils.show(getResources().getString(R.string.setting_failed));
                }
            }

            @Override
            public boolean isCallbackOnUiThread() {
                return true;
            }
        });
    }

    /**
     * Same flow as onHumanShapeClick, for line crossing detection, with a refresh with code 5 on
     * success.
     */
    private void onCrossBorderDetectClick(final boolean isCheckStatus) {
        if (!(iotDevice instanceof DetectConfigSender)) {
            Logger.info(LOG_TAG, "onCrossBorderDetectClick() device not skyworth");
            return;
        }
        CameraProperties property = (CameraProperties) player.getCameraInfo().getDeviceState();
        if (property == null || property.getVgLineDetect() == null) {
            Logger.warn(LOG_TAG, "sky property is null, return");
            return;
        }

        DetectInfo detectInfo = property.getVgLineDetect().getValue();
        boolean before = isEntrySelected(CameraFeature.CROSS_DETECT); // 处理前的状态
        if (isCheckStatus && before && property.getStorageRecordMode() != null && property.getStorageRecordMode().getValue() == 1) {
            detectInfo.setEnable(0); // enable=0时为关闭
            boolean showDialog = !property.isAnyDetectEnabled(); // 关闭后是否所有侦测都已关闭
            detectInfo.setEnable(1); // 恢复值以便外部流程处理
            if (showDialog) {
                showCloseIntelligentDialog(new Runnable() {
                    @Override
                    public void run() {
                        onCrossBorderDetectClick(false);
                    }
                });
                return;
            }
        }
        // 非检查模式，直接处理，或者检查模式通过了检查
        int isEnable = 0;
        if (!isEntrySelected(CameraFeature.CROSS_DETECT)) {
            isEnable = 1;
        }
        final int finalIsEnable = isEnable;

        setEntryViewSelected(CameraFeature.CROSS_DETECT, isEnable == 1);
        detectInfo.setEnable(finalIsEnable);
        ((DetectConfigSender) iotDevice).setVGLineDetect(detectInfo, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.debug(LOG_TAG, "onCrossBorderDetectClick:" + response);
                if (response.isSuccess() && response.getCode() == 200) {
                    ToastUtils.show(getResources().getString((detectInfo.getEnable() == 1) ? R.string.cross_border_detect_on : R.string.cross_border_detect_off));
                    startRefreshTask(5);
                } else { // 失败回滚
                    setEntryViewSelected(CameraFeature.CROSS_DETECT, finalIsEnable == 0);
                    detectInfo.setEnable(detectInfo.getEnable() == 1 ? 0 : 1);
                    ToastUtils.show(getResources().getString(R.string.setting_failed));
                }
            }

            @Override
            public boolean isCallbackOnUiThread() {
                return true;
            }
        });
    }

    /**
     * Flips the entry at once, then hands the new value, the cached human-detect config, the
     * device and a reply callback to RelevanceSettingUtil.promptHumanDetect. Its dialog's cancel
     * button and dismissal redraw the entry from the cache; confirm sends through
     * dispatchHumanDetect. A 200 reply stores the value in the cache, and turning it on also
     * starts a refresh with code 3.
     */
    private void onFaceFrameSwitchClick() {  //人脸框选开关
        UsageTracker.trackFaceMark(getContext());

        BasePropertyValue value = player.getCameraInfo().getDeviceState();
        if (value == null) {
            Logger.info(LOG_TAG, "onFaceFrameSwitchClick, property not init");
            return;
        }

        CameraProperties property = (CameraProperties) value;
        int isEnable = 0;
        if (!isEntrySelected(CameraFeature.MARK_HUMAN)) {
            isEnable = 1;
        }
        final int finalIsEnable = isEnable;
        setEntryViewSelected(CameraFeature.MARK_HUMAN, isEnable == 1);

        BasePanelCallback callback = new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.info(LOG_TAG, "onFaceFrameSwitchClick:" + response + ",hasResumed:" + hasResumed);
                if (!hasResumed) return;//如果已离开页面就不用提示了
                if (200 == response.getCode()) {
                    property.getFaceFrameSwitch().setValue(finalIsEnable);
                    if (finalIsEnable == 1) {
                        ToastUtils.show(getResources().getString(R.string.mark_face_on));
                        startRefreshTask(3);
                    } else {
                        ToastUtils.show(getResources().getString(R.string.mark_face_off));
                    }
                } else { //失败需回滚
                    ToastUtils.show(getResources().getString(R.string.setting_failed));
                    refreshFaceMarkUiState();
                }
            }

            @Override
            public boolean isCallbackOnUiThread() {
                return true;
            }
        };

        // Casts the context to CameraActivity, so this toggle needs that host.
        CameraActivity activity = (CameraActivity) getContext();
        RelevanceSettingUtil.promptHumanDetect(activity, RelevanceSettingUtil.DetectMode.HUMAN_MARK, isEnable, property.getHumanDetect(), iotDevice, callback, new CenterDialog.CancelListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
                // 取消设置，滚回状态
                refreshFaceMarkUiState();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                // 下发设置
                RelevanceSettingUtil.dispatchHumanDetect(RelevanceSettingUtil.DetectMode.HUMAN_MARK, finalIsEnable, property.getHumanDetect(), iotDevice, callback);
            }

            @Override
            public void onCancel() {
                // 关闭弹框，滚回状态
                refreshFaceMarkUiState();
            }
        });
    }

    /**
     * Same flow as onFaceFrameSwitchClick, for moving-object tracking: optimistic flip, then
     * prompt or send through RelevanceSettingUtil. A 200 reply stores the value and, when turned
     * on, refreshes with code 3; other codes redraw from the cache.
     */
    public void onHumanTrackClick() { //移动物体自动跟踪动作
        BasePropertyValue value = player.getCameraInfo().getDeviceState();
        if (value == null) {
            Logger.info(LOG_TAG, "onFaceFrameSwitchClick, property not init");
            return;
        }

        final CameraProperties property = (CameraProperties) value;
        int isEnable = 0;
        if (!isEntrySelected(CameraFeature.HUMAN_TRACK)) {
            isEnable = 1;
        }
        final int finalIsEnable = isEnable;

        setEntryViewSelected(CameraFeature.HUMAN_TRACK, isEnable == 1);
        UsageTracker.trackHumanTrack(getContext());

        BasePanelCallback callback = new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.info(LOG_TAG, "movingTrackingViewOnClick, response:" + response + ",hasResumed:" + hasResumed);
                if (!hasResumed) return;//如果已离开页面就不用提示了
                if (200 == response.getCode()) {
                    // 更新属性
                    property.getMovingObjectTracking().setValue(finalIsEnable);
                    if (finalIsEnable == 1) {
                        ToastUtils.show(getResources().getString(R.string.people_track_on));
                        startRefreshTask(3);
                    } else {
                        ToastUtils.show(getResources().getString(R.string.people_track_off));
                    }
                } else { // 失败回滚
                    ToastUtils.show(getResources().getString(R.string.setting_failed));
                    refreshTrackUiState();
                }
            }

            @Override
            public boolean isCallbackOnUiThread() {
                return true;
            }
        };

        CameraActivity activity = (CameraActivity) getContext();
        RelevanceSettingUtil.promptHumanDetect(activity, RelevanceSettingUtil.DetectMode.HUMAN_TRACK, isEnable, property.getHumanDetect(), iotDevice, callback, new CenterDialog.CancelListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
                // 取消设置，滚回状态
                refreshTrackUiState();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                // 下发设置
                RelevanceSettingUtil.dispatchHumanDetect(RelevanceSettingUtil.DetectMode.HUMAN_TRACK, finalIsEnable, property.getHumanDetect(), iotDevice, callback);
            }

            @Override
            public void onCancel() {
                // 关闭弹框，滚回状态
                refreshTrackUiState();
            }
        });
    }

    /**
     * Only relabels the entry and sends nothing: intercom mode 0 offers switching to a phone call,
     * any other mode offers switching to talkback.
     */
    private void onIntercomModeChange() {
        UsageTracker.trackIntercomSwitch(getContext());
        if (playOperationCallBack != null) {
            boolean isTalkBack = playOperationCallBack.getIntercomMode() == 0 ? true : false; //是否属于免提对讲
            if (isTalkBack) {
                setEntryViewIconAndTitle(CameraFeature.TALKBACK_HANDOFF, R.string.switch_to_phone_call, R.drawable.camera_icon_switch_to_phonecall_selector);
            } else {
                setEntryViewIconAndTitle(CameraFeature.TALKBACK_HANDOFF, R.string.switch_to_talkback, R.drawable.camera_icon_switch_to_talkback_selector);
            }
        } else {
            Logger.error(LOG_TAG, "intercomModeChangeListener is null");
        }
    }

    /**
     * Runs only for playable cameras. Fetches the call package on an io thread and applies it on
     * the main thread when the reply is 200 with data; an error only prints its stack trace.
     */
    private void getUnattendedDeviceInfo() {
        CameraInfo cameraInfo = player.getCameraInfo();
        if (!cameraInfo.isPlayable()) {
            return;
        }

        RetrofitProvider.getAppGatewayApi().getCallPackage(cameraInfo.getDeviceId())//查询无人值守来电权益
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse2<CallPackage>>() {
                    @Override
                    public void accept(BaseResponse2<CallPackage> response) throws Exception {
                        if (response.getCode() == 200 && response.getData() != null) {
                            applyCallPackage(response.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Builds the request body on the calling thread, runs the blocking call on an io thread and
     * handles the result on the main thread. Only a 200 reply updates the unattended entry and
     * shows the matching toast; another code shows the server's message; a transport error shows
     * the generic failure.
     */
    private void changeUnattendedStatus(final boolean reminderStatus) {//改变权益状态
        JsonObject object = new JsonObject();
        object.addProperty("reminderStatus", reminderStatus);
        object.addProperty("deviceKey", player.getCameraInfo().getDeviceId());//设备id
        object.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        final RequestBody body = RequestBodyFactory.create(object);
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> observableEmitter) throws Exception {
                // The request runs synchronously on the io thread. An IOException is passed to
                // onError; an empty body is replaced by a default BaseResponse.
                Call<BaseResponse> call = RetrofitProvider.getAppGatewayApi().updateReminderStatus(body, "");

                BaseResponse defaultResponse = new BaseResponse();
                BaseResponse response;
                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!observableEmitter.isDisposed()) {
                        observableEmitter.onError(e);
                    }
                    return;
                }

                // If the subscriber was disposed during the blocking call, nothing is emitted.
                if (observableEmitter.isDisposed()) {
                    Logger.warn(LOG_TAG, "request change phone been disposed");
                    return;
                }
                if (response == null) {
                    observableEmitter.onNext(defaultResponse);
                } else {
                    observableEmitter.onNext(response);
                }
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        Logger.debug(LOG_TAG, "requestChangePhone: " + JsonUtil.toJson(baseResponse));
                        if (200 == baseResponse.getCode()) {
                            setEntryViewSelected(CameraFeature.UNATTENDED, reminderStatus);
                            ToastUtils.show(reminderStatus ? R.string.open_unattended : R.string.close_unattended);
                        } else {
                            ToastUtils.show(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(getResources().getString(R.string.setting_failed));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Without PTZ support or privilege, hides the edit button and the list and sends nothing.
     * Otherwise asks for fresh device properties and redraws presets on success; a failed query
     * leaves the list as it was.
     */
    private void refreshFavoriteSection() {
        if (!canRequestPreset()) {
            Logger.warn(LOG_TAG, "has not ptz privilege or capacity");
            editFavoritesView.setVisibility(GONE);
            favoriteRecyclerView.setVisibility(GONE);
            return;
        }

        DevicePropertyManager.getInstance().queryProperty(player.getCameraInfo(), new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                refreshFavoriteLocations();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Clears the local list first, so with no cached properties the local list is empty while the
     * adapter keeps what it showed. Copies the cruise path in device order, passes the list to the
     * adapter, then applies the guard point. The guard flag and hint change only when the cached
     * validity differs from the adapter's current flag.
     */
    private void refreshFavoriteLocations() {
        CameraProperties property = (CameraProperties) player.getCameraInfo().getDeviceState();
        favoriteLocations.clear();
        if (property == null) {
            Logger.info(LOG_TAG, "skyProperty is null");
            return;
        }

        // 巡航
        GenericValue<PtzLocation[]> cruisePathValue = property.getCruisePath();
        if (cruisePathValue != null) {
            PtzLocation[] cruisePath = cruisePathValue.getValue();
            if (cruisePath != null && cruisePath.length > 0) {// 更新adapter的列表数据
                for (PtzLocation location : cruisePath) {
                    favoriteLocations.add(location);
                }
            } else {
                Logger.info(LOG_TAG, "cruisePath is null");
            }
        } else {
            Logger.info(LOG_TAG, "refreshCruisePath, cruisePath is null");
        }
        if (favoriteAdapter != null) {
            favoriteAdapter.setLocations(favoriteLocations);
        }
        // 守护点
        GenericValue<GuardPosition> guardPositionValue = property.getGuardPosition();
        Logger.info(LOG_TAG, "guardPosition:" + guardPositionValue);
        if (guardPositionValue != null) {
            if (favoriteAdapter != null) {
                favoriteAdapter.setGuardPosition(guardPositionValue.getValue());
                if (!favoriteAdapter.isGuardEnabled().equals(guardPositionValue.isValid())) {
                    favoriteAdapter.setGuardEnabled(guardPositionValue.isValid());
                    guardHintView.setVisibility(guardPositionValue.isValid() ? VISIBLE : GONE);
                }
            }
        }
    }

    /**
     * Does nothing until setPlayer has run; then redraws the tracking, face-frame, WDR and
     * detection entries from the cached properties.
     */
    public void refreshCommonSettingUi() {
        Logger.debug(LOG_TAG, "refreshCommonSettingUIState:" + (player != null));
        if (player == null) {
            return;
        }
        refreshTrackUiState();
        refreshFaceMarkUiState();
        refreshWdrUiState();
        refreshDetectionUiState();
    }

    /**
     * Queries properties on an io thread and, on the main thread, restores busy state and polling
     * for mode 3 (cruise) or mode 1 (calibrate); other modes change nothing. An exception thrown
     * while querying, including from an unset device, reaches onError and is logged.
     */
    public void refreshPtzOperationMode() {
        Observable.create(new ObservableOnSubscribe<CameraProperties>() {
            @Override
            public void subscribe(ObservableEmitter<CameraProperties> observableEmitter) throws Exception {
                CameraProperties cameraProperties = (CameraProperties) iotDevice.queryProperties();

                if (observableEmitter.isDisposed()) {
                    return;
                }
                observableEmitter.onNext(cameraProperties);
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CameraProperties>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(CameraProperties ipcPropertyValue) {
                        IntValue operationMode = ipcPropertyValue.getPtzOperationMode();
                        Logger.info(LOG_TAG, "ptzOperationMode:" + operationMode);
                        if (operationMode != null) {
                            int mode = operationMode.getValue();
                            if (mode == 3) {//当前处于巡航
                                getCruiseViewStateDelegation().setPtzOperationMode(true);
                                scheduleCruiseCheck();
                            } else if (mode == 1) {//当前处于校准
                                calibrateDelegation.setPtzOperationMode(true);
                                scheduleCalibrateCheck();     //开始定时检查是否校准结束
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug(LOG_TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Selected only when the cached WDR value is 1; with no WDR switch in the cache the entry is
     * left as it is.
     */
    private void refreshWdrUiState() {
        BasePropertyValue value = player.getCameraInfo().getDeviceState();
        if (value == null) {
            Logger.info(LOG_TAG, "refreshWideDynamicUIState, SkyIPCPropertyValue is null");
            return;
        }
        CameraProperties property = (CameraProperties) value;
        if (property.getWdrSwitch() != null) {
            boolean isValue = (property.getWdrSwitch().getValue() == 1) ? true : false;
            setEntryViewSelected(CameraFeature.WDR, isValue); //宽动态开关
        }
    }

    /**
     * Marks every PTZ, zoom and grid control unsupported and hides the preset editor; used when no
     * capability object can be found.
     */
    public void resetCapacityUi() {
        navigationDelegation.setCapacity(false);
        calibrateDelegation.setCapacity(false);
        getCruiseViewStateDelegation().setCapacity(false);
        focalZoomDelegation.setCapacity(false);
        doublingZoomDelegation.setCapacity(false);
        for (ViewStateDelegation delegation : delegationList) {
            if (delegation != null && delegation instanceof ButtonStateController) {
                ((ButtonStateController) delegation).setCapacity(false);
            }
        }
        editFavoritesView.setVisibility(GONE);
        favoriteRecyclerView.setVisibility(GONE);
    }

    /**
     * Pushes each capability flag to its control, then rebuilds the grid so only supported entries
     * get cells. The preset editor shows only with PTZ support and privilege, and is made
     * INVISIBLE otherwise. Talkback handoff is always set off here.
     */
    public void initCapacityUi() {
        Logger.info(LOG_TAG, "initCapacityUI");
        IotDevice capacity = getCapacity();
        if (capacity == null) {
            Logger.debug(LOG_TAG, "initCapacityUI, camera or capacityInterface is null");
            resetCapacityUi();
            return;
        }

        if (navigationDelegation != null) {
            Logger.debug(LOG_TAG, "isSupportPTZControl:" + capacity.isSupportPtz());
            navigationDelegation.setCapacity(capacity.isSupportPtz());

            calibrateDelegation.setCapacity(capacity.isSupportPtz());

            int visible = capacity.isSupportPtz() && hasPtzPrivilege() ? VISIBLE : INVISIBLE;
            editFavoritesView.setVisibility(visible);
            favoriteRecyclerView.setVisibility(visible);
        }
        if (focalZoomDelegation != null) {
            focalZoomDelegation.setCapacity(capacity.isSupportZoom());
            doublingZoomDelegation.setCapacity(capacity.isSupportZoom());
        }

        updateEntryDelegation(CameraFeature.CRUISE, capacity.isSupportPtz());
        updateEntryDelegation(CameraFeature.MARK_HUMAN, capacity.isSupportFaceMark());
        updateEntryDelegation(CameraFeature.HUMAN_DETECT, capacity.isSupportHumanDetect());
        updateEntryDelegation(CameraFeature.MOTION_DETECT, capacity.isSupportMotionDetect());
        updateEntryDelegation(CameraFeature.AREA_DETECT, capacity.isSupportAreaDetect());
        updateEntryDelegation(CameraFeature.CROSS_DETECT, capacity.isSupportCrossDetect());
        updateEntryDelegation(CameraFeature.FACE_ENHANCE, capacity.isSupportFaceEnhance());
        updateEntryDelegation(CameraFeature.WDR, capacity.isSupportWdr());
        updateEntryDelegation(CameraFeature.MANUAL_ALARM, capacity.isSupportManualAlarm());
        updateEntryDelegation(CameraFeature.TALKBACK_HANDOFF, false);//默认无对讲切换功能
        //追踪
        updateEntryDelegation(CameraFeature.HUMAN_TRACK, capacity.isSupportHumanTrack());
        initCommonActionUi();
    }

    /**
     * PTZ privilege goes to the preset, calibrate, cruise and zoom controls; device-control
     * privilege goes to every ButtonStateController in delegationList. The cruise overlay is one
     * of those, so the loop overwrites its PTZ value and it ends with the device-control flag.
     */
    public void applyDevicePrivileges(String deviceId) {
        DevicePrivileges privileges = CacheManager.getInstance().getPrivileges(deviceId);
        if (privileges == null) {
            Logger.warn(LOG_TAG, "applyDevicePrivileges, privileges is null");
            return;
        }
        navigationDelegation.setPrivilege(privileges.isPtzControl());
        calibrateDelegation.setPrivilege(privileges.isPtzControl());
        getCruiseViewStateDelegation().setPrivilege(privileges.isPtzControl());
        focalZoomDelegation.setPrivilege(privileges.isPtzControl());
        doublingZoomDelegation.setPrivilege(privileges.isPtzControl());
        boolean isDeviceControl = privileges.isDeviceControl();
        for (ViewStateDelegation delegation : delegationList) {
            if (delegation != null && delegation instanceof ButtonStateController) {
                ((ButtonStateController) delegation).setPrivilege(isDeviceControl);
            }
        }
    }

    /**
     * An active package enables the unattended entry, rebuilds the grid so it gets a cell, and
     * marks it from the reminder status. An inactive package only disables the entry, and any
     * existing cell stays until the next rebuild. Null is ignored.
     */
    public void applyCallPackage(CallPackage callPackage) {
        if (callPackage != null) {
            if (callPackage.isCallPackageActive()) {//有权益
                updateEntryDelegation(CameraFeature.UNATTENDED, true);
                initCommonActionUi();
                setEntryViewSelected(CameraFeature.UNATTENDED, callPackage.isReminderStatus());//根据状态显示
            } else {
                updateEntryDelegation(CameraFeature.UNATTENDED, false);
            }
        }
    }

    /**
     * Cancelling a TimerTask that already ran out or was cancelled has no effect, so callers can
     * pass stale tasks.
     */
    public void cancelTask(TimerTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Looks up the device's camera info in the app's device store and returns its IotDevice; null
     * when no device is set or no info is stored.
     */
    private IotDevice getCapacity() {
        if (iotDevice == null) {
            Logger.error(LOG_TAG, "getCapacity, device is null");
        } else {
            CameraInfo info = App.getInstance().getDeviceStore().getCameraInfo(iotDevice.getDeviceId());
            if (info != null) {
                return (IotDevice) info.getIotDevice();
            } else {
                Logger.error(LOG_TAG, "getCapacity, cameraInfo is null");
            }
        }
        return null;
    }

    /**
     * Grid entries are matched by their feature view ids, the PTZ and favorites buttons by
     * resource ids. Detection toggles pass true so the closing prompt can appear; face enhance
     * only shows a not-supported toast. Unattended opens the close prompt when on and turns it on
     * directly when off.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == CameraFeature.CRUISE.getViewId()) {
            onCruiseClick();
        } else if (viewId == CameraFeature.TALKBACK_HANDOFF.getViewId()) {
            onIntercomModeChange();
        } else if (viewId == CameraFeature.HUMAN_TRACK.getViewId()) {
            onHumanTrackClick();
        } else if (viewId == CameraFeature.MARK_HUMAN.getViewId()) {
            onFaceFrameSwitchClick();
        } else if (viewId == CameraFeature.HUMAN_DETECT.getViewId()) {
            onHumanShapeClick(true); //用户点击时才会进行提醒
        } else if (viewId == CameraFeature.MOTION_DETECT.getViewId()) {
            onMotionDetectClick(true);
        } else if (viewId == CameraFeature.AREA_DETECT.getViewId()) {
            onAreaDetectClick(true);
        } else if (viewId == CameraFeature.CROSS_DETECT.getViewId()) {
            onCrossBorderDetectClick(true);

        } else if (viewId == CameraFeature.FACE_ENHANCE.getViewId()) {
            ToastUtils.show(getContext().getString(R.string.setting_no_support_device));
        } else if (viewId == CameraFeature.WDR.getViewId()) {
            onWdrSwitchClick();

        } else if (viewId == CameraFeature.MANUAL_ALARM.getViewId()) {
            onManualAlarmClick();

        } else if (viewId == CameraFeature.UNATTENDED.getViewId()) {
            if (isEntrySelected(CameraFeature.UNATTENDED)) {
                showCloseUnattendedDialog();
            } else {
                changeUnattendedStatus(true);//开启无人值守来电通知
            }
        } else if (viewId == R.id.view_ptz_calibrate) {
            UsageTracker.trackPtzCalibrate(getContext());
            //校准
            onPtzCalibrateClick();
        } else if (viewId == R.id.view_add_favorite_position) {
            addFavoriteLocation();
        } else if (viewId == R.id.view_edit_favorites) {
            UsageTracker.trackEditFavorites(getContext());
            boolean isEditable = favoriteAdapter.isEditable();
            setFavoriteAdapterEditable(!isEditable);
        }
    }

    /**
     * The calibrate view's selected state serves as the busy marker; when clear, a confirm dialog
     * leads to calibratePtz. Requires a CameraActivity host.
     */
    private void onPtzCalibrateClick() {
        if (ptzCalibrateView.isSelected()) {
            Logger.debug(LOG_TAG, "onPtzCalibrateClick, on ptz calibrating");
            return;
        }
        PtzCalibrateDialog dialog = new PtzCalibrateDialog((CameraActivity) getContext());
        dialog.show(new PtzCalibrateDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                calibratePtz();
            }
        });
    }

    /**
     * Tapping a preset moves the camera to its x and y, and the reply is ignored. Delete opens
     * showDeleteDialog, a long press opens the guard dialog, and the add cell follows the same
     * path as the add button.
     */
    private void initFavoriteAdapter() {
        String deviceId = iotDevice.getDeviceId();
        favoriteAdapter = new FavoriteLocationItemAdapter(deviceId);
        favoriteAdapter.setOnItemClickListener(new FavoriteLocationItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, PtzLocation item) {
                iotDevice.movePtzToLocation(item.getX(), item.getY(), new BasePanelCallback() {
                    @Override
                    public void deliverResult(@NonNull PanelResponse result) {

                    }

                    @Override
                    public boolean isCallbackOnUiThread() {
                        return true;
                    }
                });
                UsageTracker.trackMoveToPreset(getContext());
            }

            @Override
            public void onDeleteClick(View view, GuardPosition guardPosition, PtzLocation location) {
                showDeleteDialog(guardPosition, location);
            }

            @Override
            public boolean onItemLongClick(View view, GuardPosition guardPosition, PtzLocation location) {
                showGuardPositionDialog(guardPosition, location);
                return true;
            }

            @Override
            public void onAddClick(View view, PtzLocation item) {
                addFavoriteLocation();
            }
        });
        favoriteRecyclerView.setAdapter(favoriteAdapter);
    }

    @Override
    public void onTabClick(View view) {
        // Dispatches on the tab's view id; each select method swaps the visible section and
        // updates the tab marks.
        switch (view.getId()) {
            case R.id.view_camera_detail_tab_common:
                selectCommonTab();
                break;
            case R.id.view_camera_detail_tab_control:
                selectControlTab();
                break;
            case R.id.view_camera_detail_tab_location:
                selectLocationTab();
                break;
            default:
                Logger.warn(LOG_TAG, "invalid view id,check it please!");
                break;
        }
    }

    /**
     * Callers get the list itself, so changes they make show up in this layout.
     */
    public List<ViewStateDelegation> getDelegationList() {
        return delegationList;
    }

    public void setPlayOperationCallBack(PlaybackCallback listen) {
        playOperationCallBack = listen;
    }

    private PanoramaStateController getCruiseViewStateDelegation() {
        // initCommonActionUi always builds a PanoramaStateController for the cruise entry, so the
        // cast holds once the constructor's grid build has run.
        return (PanoramaStateController) entryViewMap.get(CameraFeature.CRUISE.getViewId()).getOverlayInfo();
    }


    /**
     * 定时检查巡航/校准是否结束
     */
    private class PtzModeCheckTask extends TimerTask {
        private StateDelegation delegation;
        /**
         * The operation mode that means still busy: 3 for cruise and 1 for calibration, as passed
         * by the schedule methods.
         */
        private int mode;

        public PtzModeCheckTask(StateDelegation delegation, int mode) {
            this.delegation = delegation;
            this.mode = mode;
        }

        /**
         * Runs on the timer thread and starts a property query. Once a reply holds a mode other
         * than the expected one, it releases the control and cancels itself. A missing mode or a
         * failed query keeps the polling going.
         */
        @Override
        public void run() {
            DevicePropertyManager.getInstance().queryProperty(player.getCameraInfo(), new DevicePropertyManager.PropertyCallback2() {
                @Override
                public void onSuccess(@NonNull BasePropertyValue value) {
                    CameraProperties property = (CameraProperties) value;
                    Logger.info(LOG_TAG, "CheckPTZOperationModeTask ptzOperationMode:" + property.getPtzOperationMode());
                    if (property.getPtzOperationMode() != null && property.getPtzOperationMode().getValue() != mode) {
                        delegation.setPtzOperationMode(false);
                        cancel();
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * Listener type stored by setRefreshViewStatusListener.
     */
    public interface RefreshViewStatusListener {
        void onRefresh(boolean isShow);
    }
}
