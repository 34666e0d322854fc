/*
 * A three-tab camera control panel: a grid of common feature toggles, a pan-tilt-zoom page with a
 * rocker, zoom buttons, calibrate and add-favorite, and a two-column list of saved preset
 * positions. setDevice stores the device and calls initCapacityUI, which reads the camera's
 * capability, enables or disables each grid feature and rebuilds the grid. Grid clicks go through
 * onClick to a handler that sends a command to the device. Most handlers flip the view's selected
 * state first and flip it back if the command fails. The refresh methods query the device and set
 * each view's selected state, and that state is the only on/off record the panel keeps. Until
 * setDevice has run, every device call logs a warning and returns.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UsageTracker;
import com.zennetra.picamera.bean.CameraFeature;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.CameraItem;
import com.zennetra.picamera.callback.state.ViewStateDelegation;
import com.zennetra.picamera.camera.CameraInfoHolder;
import com.zennetra.picamera.camera.GridItemDecoration;
import com.zennetra.picamera.camera.viewstate.ButtonStateController;
import com.zennetra.picamera.camera.viewstate.DoublingZoomDelegation;
import com.zennetra.picamera.camera.viewstate.FocalZoomDelegation;
import com.zennetra.picamera.camera.viewstate.FullStateController;
import com.zennetra.picamera.camera.viewstate.PanoramaStateController;
import com.zennetra.picamera.camera.viewstate.PresetDelegation;
import com.zennetra.picamera.camera.viewstate.TalkbackDelegation;
import com.zennetra.picamera.camera.contract.PlaybackCallback;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.zoom.ZoomDoublingController;
import com.zennetra.picamera.iotdevice.zoom.ZoomFocalController;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.jco.bean.JCPVideoConfigInfo;
import com.zennetra.picamera.jco.bean.JCPPreset;
import com.zennetra.picamera.jco.bean.nvr.JcoFaceStrengthen;
import com.zennetra.picamera.jco.bean.nvr.JCPAlarmInfo;
import com.zennetra.picamera.jcp.bean.extra.TrackerConfig;
import com.zennetra.picamera.command.CommandParams;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.nvr.PresetAdapter;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.PresetImageStore;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.ZoomButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JCO摄像机控制面板
 */
public class JCOCameraControlLayout extends ConstraintLayout implements View.OnClickListener, BezierTabView.OnTabClickListener {
    private static final String TAG = "JCOCameraControlPanel";
    /**
     * Holds the result of inflating the panel layout into this view. Since the layout is attached
     * to this, the returned group is this view itself, and every findViewById goes through it.
     */
    private ViewGroup rootView = null;

    /**
     * Maps each feature's view id to its item, which holds the grid view, the enabled flag and the
     * state controller. It is a LinkedHashMap, so the grid is laid out in CameraFeature
     * declaration order.
     */
    private Map<Integer, CameraItem> actionMap;

    // 平台控制项组件
    private View platformControlLayout = null;
    private ZoomButton focalZoomButton = null;
    private ZoomButton doublingZoomButton = null;
    private RockerView ptzRockerView = null;
    private View calibrateView = null;
    private View addFavoriteView = null;

    // 常用设置项
    private View commonSettingLayout = null;
    private GridLayout commonActionGrid = null;

    // 位置收藏
    private View favoriteLayout = null;
    private TextView editFavoritesView = null;
    private RecyclerView favoriteList = null;
    private PresetAdapter presetAdapter = null;

    // 页签
    private View navigationLayout = null;
    private BezierTabView commonTab = null;
    private BezierTabView controlTab = null;
    private BezierTabView locationTab = null;

    /**
     * Holds the grid items' state controllers and the four pan-tilt-zoom controllers.
     * initCommonActionUI appends to it on every call and never clears it, so after initCapacityUI
     * rebuilds the grid the same controller can be listed more than once.
     */
    private List<ViewStateDelegation> delegationList = new ArrayList<>();
    private PresetDelegation presetDelegation = null;
    private FocalZoomDelegation focalZoomDelegation = null;
    private DoublingZoomDelegation doublingZoomDelegation = null;
    /**
     * Wraps the calibrate view. It gets capacity from PTZ support and is gated by the PTZ
     * privilege, the same as the preset controller.
     */
    private FullStateController calibrateDelegation;

    /**
     * Created in initPlatformControl without a device. setDevice passes the device to both
     * controllers so that zoom clicks reach the camera.
     */
    private ZoomFocalController focalZoomController;
    private ZoomDoublingController doublingZoomController;

    /**
     * Stays null until setDevice runs. Every method that sends a command checks it first, logs and
     * returns when it is null.
     */
    private CommonDevice device = null;

    private PlaybackCallback playbackCallback;

    /**
     * initActionMap must come first, because initViews builds the grid by walking actionMap.
     */
    public JCOCameraControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initActionMap(context);
        initViews();
    }

    /**
     * 创建常用设置项
     *
     * @param item 操作实体对象
     */
    private EntryView createActionView(CameraItem item) {
        // Inflated with no parent. Its layout params are supplied later by the GridLayout.addView
        // call in initCommonActionUI. The id set here is what onClick compares against each
        // CameraFeature view id to dispatch the click.
        EntryView actionView = (EntryView) LayoutInflater.from(getContext()).inflate(R.layout.item_common_action, null);
        actionView.setTitle(item.getModelName());
        actionView.setIcon(item.getModelType());
        actionView.setId(item.getModelStatus());
        return actionView;
    }

    /**
     * 初始化操作集合
     */
    private void initActionMap(Context context) {
        actionMap = new LinkedHashMap<>();
        // Puts one item into the map for every CameraFeature value, so any later
        // actionMap.get(feature.getViewId()) finds an entry. The four features named below start
        // disabled, and initCapacityUI sets the real enabled state once a device is known.
        for (CameraFeature itemEnum : CameraFeature.values()) {
            // 对讲切换、手动报警、无人值守、巡航默认不可用
            if (itemEnum == CameraFeature.TALKBACK_HANDOFF || itemEnum == CameraFeature.MANUAL_ALARM ||
                    itemEnum == CameraFeature.UNATTENDED || itemEnum == CameraFeature.CRUISE) {
                actionMap.put(itemEnum.getViewId(), new CameraItem(itemEnum, false));
            } else {
                actionMap.put(itemEnum.getViewId(), new CameraItem(itemEnum));
            }
        }
    }

    /**
     * Reads the tracker configuration from the device. A track state of exactly 1 selects the
     * human-track view, and any other value or null data unselects it. A failed response leaves
     * the view as it was.
     */
    private void refreshHumanTrackState() {
        if (device == null) {
            Logger.warn(TAG, "refreshFaceStrengthenUIState, device is null");
            return;
        }
        device.getXptTracker(new ObjectPanelCallback<TrackerConfig>() {
            @Override
            public void onResponse(PanelObjectResponse<TrackerConfig> response) {
                if (response.isSuccess()) {
                    TrackerConfig val = response.getData();
                    if (val != null && val.getTrackState() == 1) {
                        setEntryViewSelected(CameraFeature.HUMAN_TRACK, true);
                    } else {
                        setEntryViewSelected(CameraFeature.HUMAN_TRACK, false);
                    }
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return TrackerConfig.class;
            }
        });
    }

    /**
     * 显示常用设置界面
     */
    private void showCommonTab() {
        // Visibility is switched, and the five state queries are sent, only when the page is not
        // already showing, so tapping the active tab again sends no requests. The tab highlights
        // are reset on every call.
        if (commonSettingLayout.getVisibility() != View.VISIBLE) {
            platformControlLayout.setVisibility(INVISIBLE);
            favoriteLayout.setVisibility(INVISIBLE);
            commonSettingLayout.setVisibility(VISIBLE);
            refreshCommonSettingState();
        }
        commonTab.setSelected(true);
        locationTab.setSelected(false);
        controlTab.setSelected(false);
    }

    /**
     * 显示位置收藏列表
     */
    private void showPresetList() {
        // Called only after a preset list loads successfully. It undoes the GONE or INVISIBLE
        // states that refreshPresetList sets while the list is unavailable or loading.
        editFavoritesView.setVisibility(VISIBLE);
        favoriteList.setVisibility(VISIBLE);
    }

    /**
     * 显示位置收藏界面
     */
    private void showLocationTab() {
        // The usage event is recorded on every tab tap, even when the location page is already
        // showing.
        UsageTracker.trackLocationTab(getContext());
        if (favoriteLayout.getVisibility() != VISIBLE) {
            platformControlLayout.setVisibility(INVISIBLE);
            commonSettingLayout.setVisibility(INVISIBLE);
            favoriteLayout.setVisibility(VISIBLE);
            // Entering the page always leaves edit mode before the list is reloaded from the
            // device.
            setFavoriteAdapterEditable(false);
            refreshPresetList();
        }
        locationTab.setSelected(true);
        controlTab.setSelected(false);
        commonTab.setTabSelected(false);
    }

    /**
     * 显示云台控制界面
     */
    private void showControlTab() {
        // Shows the pan-tilt-zoom page and hides the other two. It sends no device query, because
        // the rocker and zoom controls don't show device state.
        if (platformControlLayout.getVisibility() != VISIBLE) {
            favoriteLayout.setVisibility(INVISIBLE);
            commonSettingLayout.setVisibility(INVISIBLE);
            platformControlLayout.setVisibility(VISIBLE);
        }
        commonTab.setSelected(false);
        locationTab.setSelected(false);
        controlTab.setSelected(true);
    }

    /**
     * Checks the rules in order. A playable camera always grants control. Otherwise, when the
     * camera has a live parent, the parent's cached privileges decide. Failing that, the device's
     * own cached privileges decide. A null device, camera or privileges entry gives false. For
     * example, a non-playable camera whose parent's privileges allow PTZ returns true even when
     * its own entry is missing.
     */
    private boolean hasPtzControlPrivilege2() {
        if (device != null) {
            CameraInfo camera = App.getInstance().getDeviceStore().getCameraInfo(device.getIotId());
            if (camera != null && camera.isPlayable()) {
                return true;
            }
            CameraInfo parent = camera != null ? camera.getLiveParent() : null;
            if (parent != null) {
                // getPtzPrivilege，好友父分享情况
                Logger.info(TAG, "hasPtzControlPrivilege(), get parent privilege");
                DevicePrivileges parentPrivileges = CacheManager.getInstance().getPrivileges(parent.getDeviceIotId());
                return parentPrivileges != null && parentPrivileges.isPtzControl();
            } else {
                DevicePrivileges privileges = CacheManager.getInstance().getPrivileges(device.getIotId());
                if (privileges != null) {
                    return privileges.isPtzControl();
                }
            }
        }
        return false;
    }

    /**
     * 是否支持camera ptz
     */
    private boolean hasPtzPrivilegeAndCapacity() {
        // A missing device or camera info makes getCapacity return null, which counts the same as
        // having no PTZ support.
        if (getCapacity() == null || !getCapacity().isSupportPtzControl()) {
            Logger.warn(TAG, "hasPtzPrivilegeAndCapacity, has not ptz capacity");
            return false;
        }

        if (hasPtzControlPrivilege2()) {
            return true;
        }
        Logger.warn(TAG, "hasPtzPrivilegeAndCapacity, has not ptz privilege");
        return false;
    }

    /**
     * 初始化页签
     */
    private void initTabs() {
        navigationLayout = rootView.findViewById(R.id.layout_camera_navigation);
        commonTab = rootView.findViewById(R.id.view_camera_detail_tab_common);
        controlTab = rootView.findViewById(R.id.view_camera_detail_tab_control);
        locationTab = rootView.findViewById(R.id.view_camera_detail_tab_location);

        // The panel starts with only the control tab marked selected. The page visibility itself
        // comes from the inflated layout.
        commonTab.setTabSelected(false);
        controlTab.setTabSelected(true);
        locationTab.setTabSelected(false);

        controlTab.setOnTabClickListener(this);
        locationTab.setOnTabClickListener(this);
        commonTab.setOnTabClickListener(this);
    }

    /**
     * 循环利用常用设置项
     */
    private void initCommonActionUI() {
        // Rebuilds the grid from actionMap. It runs once from initViews and again after every
        // capability change. A state controller is created only the first time an item is seen and
        // is kept across rebuilds. Item views are also created once, on the first build in which
        // the item is enabled, and reused after that.
        Logger.info(TAG, "initCommonActionUI");
        commonSettingLayout = rootView.findViewById(R.id.layout_common_setting);
        commonActionGrid = rootView.findViewById(R.id.layout_grid);
        commonActionGrid.removeAllViews();
        int i = 0;
        ButtonStateController buttonStateController = null;
        // 根据摄像机能力添加控制项
        for (Map.Entry<Integer, CameraItem> action : actionMap.entrySet()) {
            CameraItem item = action.getValue();
            if (item.getOverlayInfo() == null) {
                if (item.getModelStatus() == CameraFeature.TALKBACK_HANDOFF.getViewId()) {
                    // On the first build the item view is still null, so the controller is built
                    // without a view. The setView call further down attaches the view once it
                    // exists.
                    buttonStateController = new TalkbackDelegation(item.getItemView());
                } else if (item.getModelStatus() == CameraFeature.CRUISE.getViewId()) {
                    buttonStateController = new PanoramaStateController(item.getItemView());
                } else {
                    buttonStateController = new ButtonStateController(item.getItemView());
                }
                item.setOverlayInfo(buttonStateController);
            }
            // Controllers of disabled items are also collected, so that permission and disable
            // calls still reach them even though they have no place in the grid.
            delegationList.add(item.getOverlayInfo());
            if (!item.isEnabled()) {
                Logger.info(TAG, item.getModelName() + " has not capacity");
                continue;
            }

            if (item.getItemView() == null) {
                View view = createActionView(item);
                view.setOnClickListener(this);
                item.setItemView(view);
            }
            item.getOverlayInfo().setView(item.getItemView());
            // Grid positions are derived from the running index of enabled items. Rows start at 1,
            // not 0. With 4 columns, i=5 gives row 5/4+1=2 and column 5%4=1. The column weight of
            // 1 spreads the columns evenly.
            GridLayout.Spec rowSpec = GridLayout.spec(i / commonActionGrid.getColumnCount() + 1, 1);
            GridLayout.Spec columnSpec = GridLayout.spec(i % commonActionGrid.getColumnCount(), 1, 1);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            // Only rows after the first get the extra top margin. With 4 columns, indexes 0 to 3
            // sit in row 1 with no margin.
            if (i / commonActionGrid.getColumnCount() + 1 > 1) {
                params.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_90);
            }
            commonActionGrid.addView(item.getItemView(), params);
            i++;
        }
        // This only queries the device when the common page is showing, so a rebuild while another
        // tab is active sends no requests.
        refreshCommonSettingState();
    }

    /**
     * 找到可用的预置点id，只在1到6之间查找
     *
     * @return 未被占用的预制点id
     */
    private int findFreePresetId(List<JCPPreset> presets) {
        // Returns the lowest id from 1 to 6 that no preset in the list uses. A null or empty list
        // returns 1, and so does a list in which all six ids are taken. For example, presets with
        // ids 1, 2 and 4 give 3.
        if (presets == null || presets.isEmpty()) {
            int presetId = 1;
            Logger.info(TAG, "preset list is empty, return the min presetId：" + presetId);
            return presetId;
        }
        for (int presetId = 1; presetId <= 6; presetId++) {
            boolean isUsed = false;
            for (JCPPreset item : presets) {
                if (item.getPresetId() == presetId) {
                    isUsed = true;
                    break;
                }
            }
            if (!isUsed) {
                Logger.debug(TAG, "return:" + presetId);
                return presetId;
            }
        }
        return 1;
    }

    /**
     * Every feature has an entry in the map, so the item is never null. The icon and title change
     * only once the item view exists, which means the feature was enabled during some grid build.
     */
    private void updateActionIconAndTitle(CameraFeature feature, int title, int src) {
        CameraItem item = actionMap.get(feature.getViewId());
        View itemView = item.getItemView();
        if (itemView != null && itemView instanceof EntryView) {
            EntryView iconItem = (EntryView) itemView;
            iconItem.setIcon(src);
            iconItem.setTitle(title);
        }
    }

    /**
     * Sets the item's enabled flag, which initCommonActionUI reads to decide whether the item gets
     * a grid cell. It also forwards the flag to the item's controller. The grid is not rebuilt
     * here, so initCapacityUI calls initCommonActionUI after all its setActionState calls.
     */
    private void setActionState(CameraFeature feature, boolean enable) {
        if (actionMap.get(feature.getViewId()) != null) {
            actionMap.get(feature.getViewId()).setEnabled(enable);
            if (actionMap.get(feature.getViewId()).getOverlayInfo() != null) {
                actionMap.get(feature.getViewId()).getOverlayInfo().setStateFlagE(enable);
            } else {
                Logger.info(TAG, feature.getLabel() + " Delegation is null");
            }
        }
    }

    /**
     * Looks up the camera info in the app's device store by the device's iot id and returns its
     * device object, cast to IotDevice, as the capability source. Callers treat null as
     * "capability unknown".
     */
    private IotDevice getCapacity() {
        if (device == null) {
            Logger.error(TAG, "getCapacity, device is null");
            return null;
        }
        CameraInfo camera = App.getInstance().getDeviceStore().getCameraInfo(device.getIotId());
        if (camera == null) {
            Logger.error(TAG, "getCapacity, cameraInfo is null");
            return null;
        }
        return (IotDevice) camera.getIotDevice();
    }

    /**
     * The cast holds because initCommonActionUI always gives the CRUISE item a
     * PanoramaStateController, and the constructor runs that method before any caller can get
     * here.
     */
    private PanoramaStateController getCruiseViewStateDelegation() {
        CameraItem item = actionMap.get(CameraFeature.CRUISE.getViewId());
        return (PanoramaStateController) item.getOverlayInfo();
    }

    /**
     * Sets up the preset list as a two-column grid. Deleting an entry asks for confirmation first,
     * and tapping one moves the camera to that preset. The add entry saves a new preset with a UI
     * update, so the new entry appears in the list straight away.
     */
    private void initFavoriteList() {
        favoriteLayout = rootView.findViewById(R.id.layout_favorite_location);
        editFavoritesView = rootView.findViewById(R.id.view_edit_favorites);
        favoriteList = rootView.findViewById(R.id.view_favorite_location_list);
        editFavoritesView.setOnClickListener(this);
        favoriteList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        presetAdapter = new PresetAdapter();
        presetAdapter.setActionListener(new PresetAdapter.OnPresetActionListener() {
            @Override
            public void onDeleteClick(View view, JCPPreset item) {
                showDeleteDialog(item);
            }

            @Override
            public void onAddClick(View view, JCPPreset item) {
                addFavoritePosition(true);
            }

            @Override
            public void onPresetSelected(View view, JCPPreset item) {
                moveToPreset(item);
                UsageTracker.trackMoveToPreset(getContext());
            }
        });

        favoriteList.setAdapter(presetAdapter);
        favoriteList.addItemDecoration(new GridItemDecoration(getResources().getDimensionPixelOffset(R.dimen.lazydimen_7), getResources().getDimensionPixelOffset(R.dimen.lazydimen_13)));
    }

    /**
     * 初始化云台控制项
     */
    private void initPlatformControl() {
        // Finds the pan-tilt-zoom controls and attaches the zoom controllers as listeners. The
        // controllers have no device until setDevice runs. The rocker view is handed out later
        // through setPtzControlDelegate.
        platformControlLayout = rootView.findViewById(R.id.layout_platform_control);
        ptzRockerView = rootView.findViewById(R.id.view_rocker);
        calibrateView = rootView.findViewById(R.id.view_ptz_calibrate);
        addFavoriteView = rootView.findViewById(R.id.view_add_favorite_position);
        focalZoomButton = rootView.findViewById(R.id.view_zoom_focal);
        doublingZoomButton = rootView.findViewById(R.id.view_zoom_doubling);
        calibrateView.setOnClickListener(this);
        addFavoriteView.setOnClickListener(this);
        focalZoomController = new ZoomFocalController();
        focalZoomButton.setOnZoomClickListener(focalZoomController);
        doublingZoomController = new ZoomDoublingController();
        doublingZoomButton.setOnZoomClickListener(doublingZoomController);
    }

    /**
     * 初始化Delegation
     */
    private void initDelegations() {
        // Must run after initPlatformControl, because it wraps the zoom buttons and the calibrate
        // view found there. The preset controller wraps the whole root view.
        focalZoomDelegation = new FocalZoomDelegation(focalZoomButton);
        delegationList.add(focalZoomDelegation);
        doublingZoomDelegation = new DoublingZoomDelegation(doublingZoomButton);
        delegationList.add(doublingZoomDelegation);
        presetDelegation = new PresetDelegation(rootView);
        delegationList.add(presetDelegation);
        calibrateDelegation = new FullStateController(calibrateView);
        delegationList.add(calibrateDelegation);
    }

    /**
     * Gates refreshCommonSettingState, so device state is fetched only for the page the user can
     * see.
     */
    private boolean isCommonSettingVisible() {
        return commonSettingLayout.getVisibility() == VISIBLE;
    }

    private void onAreaDetectClick() {
        if (device == null) {
            Logger.warn(TAG, "onAreaDetectClick, device is null");
            return;
        }
        // The requested state is the inverse of the view's current selection. The view itself is
        // not flipped here. On success the callback re-reads all detection states from the device
        // instead.
        boolean enabled = !isActionSelected(CameraFeature.AREA_DETECT);
        CommandParams header = new CommandParams();
        header.putInt("enable", enabled ? 1 : 0);
        device.setVgRectParams(header, new PtzDetectSettingCallback(PtzDetectSettingCallback.DETECT_AREA, !isActionSelected(CameraFeature.AREA_DETECT)));
    }

    /**
     * The order matters. The grid needs actionMap, which the constructor has already built, and
     * initDelegations needs the views found by initPlatformControl.
     */
    private void initViews() {
        rootView = (ViewGroup) ViewGroup.inflate(getContext(), R.layout.layout_jco_camera_control, this);
        initCommonActionUI();
        initPlatformControl();
        initFavoriteList();
        initTabs();
        initDelegations();
    }

    private void onCrossBorderDetectClick() {
        if (device == null) {
            Logger.warn(TAG, "onCrossBorderDetectClick, device is null");
            return;
        }

        boolean enabled = !isActionSelected(CameraFeature.CROSS_DETECT);
        CommandParams header = new CommandParams();
        header.putInt("enable", enabled ? 1 : 0);
        device.setVgLineParams(header, new PtzDetectSettingCallback(PtzDetectSettingCallback.DETECT_CROSS, !isActionSelected(CameraFeature.CROSS_DETECT)));
    }

    /**
     * 画面标记
     */
    private void onFaceMarkClick() {
        // The usage event is recorded before the device check, so it counts taps even when no
        // device is set.
        UsageTracker.trackFaceMark(getContext());
        if (device == null) {
            Logger.warn(TAG, "onFaceMarkClick, device is null");
            return;
        }
        // Face marking sends the screenenable key through the same setHumanDetectParams call that
        // human detection uses with the enable key.
        boolean enabled = !isActionSelected(CameraFeature.MARK_HUMAN);
        CommandParams header = new CommandParams();
        header.putInt("screenenable", enabled ? 1 : 0);
        // The view is flipped before the request is sent. The callback then keeps it, forces it
        // off or flips it back, depending on the reply.
        setEntryViewSelected(CameraFeature.MARK_HUMAN, !isActionSelected(CameraFeature.MARK_HUMAN));
        device.setHumanDetectParams(header, new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                String err;
                if (response.isSuccess()) {
                    JcpResult result = response.getData();
                    if (result.isSuccess()) {
                        // The selection was already flipped before the request, so the current
                        // state picks the on or off message.
                        ToastUtils.show(isActionSelected(CameraFeature.MARK_HUMAN) ? getResources().getString(R.string.mark_face_on) : getResources().getString(R.string.mark_face_off));
                        return;
                    } else if (result.isNoSuchCommand()) {
                        err = getContext().getString(R.string.setting_no_support_device);
                        ToastUtils.show(err);
                        setEntryViewSelected(CameraFeature.MARK_HUMAN, false);
                        return;
                    } else {
                        err = getContext().getString(R.string.setting_failed);
                        ToastUtils.show(err);
                    }
                } else {
                    // A failed response with code 6300 is handled the same way as a "no such
                    // command" result: it shows the not-supported message and leaves the view
                    // unselected.
                    if (response.getCode() == 6300) {
                        err = getContext().getString(R.string.setting_no_support_device);
                        ToastUtils.show(err);
                        setEntryViewSelected(CameraFeature.MARK_HUMAN, false);
                        return;
                    }
                    err = getResources().getString(R.string.setting_failed);
                    ToastUtils.show(err);
                }
                // Any other failure flips the selection back. For example, off, then click (now
                // selected), then failure gives unselected again.
                setEntryViewSelected(CameraFeature.MARK_HUMAN, !isActionSelected(CameraFeature.MARK_HUMAN));
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }


    private void onFaceEnhanceClick() {
        if (device == null) {
            Logger.warn(TAG, "onFaceStrengthenClick, device is null");
            return;
        }

        // Sends 3 to turn on and 0 to turn off, based on the selection before the click.
        // refreshFaceEnhanceState treats any night face mode above 0 as on.
        int enable = isActionSelected(CameraFeature.FACE_ENHANCE) ? 0 : 3;
        setEntryViewSelected(CameraFeature.FACE_ENHANCE, !isActionSelected(CameraFeature.FACE_ENHANCE));
        device.setNightFaceMode(enable, new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (response.isSuccess()) {
                    JcpResult result = response.getData();
                    if (result.isSuccess()) {
                        ToastUtils.show(isActionSelected(CameraFeature.FACE_ENHANCE) ? getResources().getString(R.string.face_strengthen_on) : getResources().getString(R.string.face_strengthen_off));
                        return;
                    } else if (result.isNoSuchCommand()) {
                        String err = getContext().getString(R.string.setting_no_support_device);
                        ToastUtils.show(err);
                        setEntryViewSelected(CameraFeature.FACE_ENHANCE, false);
                        return;
                    }
                } else if (response.getCode() == 6300) {
                    String errorStringId = getContext().getString(R.string.setting_no_support_device);
                    ToastUtils.show(errorStringId);
                    setEntryViewSelected(CameraFeature.FACE_ENHANCE, false);
                    return;
                }
                // Reached by a failed result other than "no such command" and by a failed response
                // with any code except 6300. Both show a generic failure and flip the selection
                // back.
                ToastUtils.show(getResources().getString(R.string.setting_failed));
                setEntryViewSelected(CameraFeature.FACE_ENHANCE, !isActionSelected(CameraFeature.FACE_ENHANCE));
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    private void onHumanDetectClick() {
        UsageTracker.trackHumanDetect(getContext());
        if (device == null) {
            Logger.warn(TAG, "onHumanShapeClick, device is null");
            return;
        }
        // Like the other detection toggles, this does not flip the view. PtzDetectSettingCallback
        // re-reads the device state on success and only shows a message on failure.
        boolean enabled = !isActionSelected(CameraFeature.HUMAN_DETECT);
        CommandParams param = new CommandParams();
        param.putInt("enable", enabled ? 1 : 0);
        device.setHumanDetectParams(param, new PtzDetectSettingCallback(PtzDetectSettingCallback.DETECT_HUMAN, !isActionSelected(CameraFeature.HUMAN_DETECT)));
    }

    private void onMotionDetectClick() {
        if (device == null) {
            Logger.warn(TAG, "onMotionDetectClick, device is null");
            return;
        }

        // Motion detection uses setMdmbParams with the same single enable key as the area and
        // cross-line toggles.
        boolean enabled = !isActionSelected(CameraFeature.MOTION_DETECT);
        CommandParams header = new CommandParams();
        header.putInt("enable", enabled ? 1 : 0);
        device.setMdmbParams(header, new PtzDetectSettingCallback(PtzDetectSettingCallback.DETECT_MOTION, !isActionSelected(CameraFeature.MOTION_DETECT)));
    }

    /**
     * Switches the adapter's edit mode and swaps the button label between cancel and edit to
     * match. The label is left unchanged when the adapter has not been created.
     */
    private void setFavoriteAdapterEditable(boolean editable) {
        if (presetAdapter != null) {
            presetAdapter.setEditMode(editable);
            editFavoritesView.setText(editable ? R.string.cancel : R.string.edit);
        }
    }

    private void onPtzCalibrateClick() {
        // The calibrate view's selected state doubles as the "calibrating" flag. Taps are ignored
        // while it is set.
        if (calibrateView.isSelected()) {
            Logger.debug(TAG, "onPtzCalibrateClick, on ptz calibrating");
            return;
        }
        if (device == null) {
            Logger.warn(TAG, "onPtzCalibrateClick, device is null");
            return;
        }

        // The flag is set before the request is sent, so a second tap during the round trip is
        // ignored as well.
        calibrateView.setSelected(true);
        device.setFollowAuto(new ObjectPanelCallback<JcpResult>() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                String err;
                if (response.isSuccess()) {
                    JcpResult result = response.getData();
                    if (result.isSuccess()) {
                        // On success the flag stays set for 30 * 1000 = 30000 ms and is then
                        // cleared by calibrateResetTask.
                        postDelayed(calibrateResetTask, 30 * 1000);
                        return;
                    } else if (!result.isNoSuchCommand()) {
                        err = getContext().getString(R.string.setting_failed);
                        ToastUtils.show(err);
                    } else {
                        err = getContext().getString(R.string.setting_no_support_device);
                        ToastUtils.show(err);
                    }
                } else {
                    if (response.getCode() != 6300) {
                        err = getResources().getString(R.string.setting_failed);
                        ToastUtils.show(err);
                    } else {
                        err = getContext().getString(R.string.setting_no_support_device);
                        ToastUtils.show(err);
                    }
                }
                // Every failure path falls through to here and clears the flag at once, so
                // calibrate can be tapped again right away.
                calibrateView.setSelected(false);
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return JcpResult.class;
            }
        });
    }

    /**
     * Kept in a field so that setDevice can cancel a pending reset with removeCallbacks when the
     * device changes.
     */
    private Runnable calibrateResetTask = new Runnable() {
        @Override
        public void run() {
            calibrateView.setSelected(false);
        }
    };

    /**
     * Changes only the button's icon and title, based on the intercom mode that the playback
     * callback reports. Mode 0 shows the "switch to phone call" label and any other mode shows the
     * "switch to talkback" label. Nothing is sent to the device here.
     */
    private void onTalkbackHandoffClick() {
        UsageTracker.trackTalkbackHandoff(getContext());
        if (null != playbackCallback) {
            if (playbackCallback.getIntercomMode() == 0) {
                updateActionIconAndTitle(CameraFeature.TALKBACK_HANDOFF, R.string.switch_to_phone_call, R.drawable.camera_icon_switch_to_phonecall_selector);
            } else {
                updateActionIconAndTitle(CameraFeature.TALKBACK_HANDOFF, R.string.switch_to_talkback, R.drawable.camera_icon_switch_to_talkback_selector);
            }
        } else {
            Logger.error(TAG, "intercomModeChangeListener is null");
        }
    }

    private void onWideDynamicClick() {
        if (device == null) {
            Logger.warn(TAG, "onWideDynamicClick, device is null");
            return;
        }
        // The same optimistic flip and revert pattern as face marking and face enhancement. The
        // new state is sent as a boolean to setImageStrength.
        boolean enabled = !isActionSelected(CameraFeature.WDR);
        setEntryViewSelected(CameraFeature.WDR, enabled);

        device.setImageStrength(enabled, new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (response.isSuccess()) {
                    JcpResult result = response.getData();
                    if (result.isSuccess()) {
                        // The toast reads the current selection, which was already flipped to the
                        // requested state before the request was sent.
                        ToastUtils.show(isActionSelected(CameraFeature.WDR) ? getResources().getString(R.string.black_lighting_on) : getResources().getString(R.string.black_lighting_off));
                        return;
                    } else if (result.isNoSuchCommand()) {
                        String err = getContext().getString(R.string.setting_no_support_device);
                        ToastUtils.show(err);
                        setEntryViewSelected(CameraFeature.WDR, false);
                        return;
                    }
                } else if (response.getCode() == 6300) {
                    String errorStringId = getContext().getString(R.string.setting_no_support_device);
                    ToastUtils.show(errorStringId);
                    setEntryViewSelected(CameraFeature.WDR, false);
                    return;
                }
                ToastUtils.show(getResources().getString(R.string.setting_failed));
                setEntryViewSelected(CameraFeature.WDR, !isActionSelected(CameraFeature.WDR));
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * One alarm-management query sets four detection views. Each one is selected only when its
     * enable field is exactly 1. Null data clears all four, and a failed response leaves them
     * unchanged. PtzDetectSettingCallback also calls this after every successful detection change.
     */
    private void refreshDetectState() {
        if (device == null) {
            Logger.warn(TAG, "refreshDetectUIState, device is null");
            return;
        }

        device.getAlarmManage(new ObjectPanelCallback<JCPAlarmInfo>() {
            @Override
            public void onResponse(PanelObjectResponse<JCPAlarmInfo> response) {
                if (response.isSuccess()) {
                    JCPAlarmInfo val = response.getData();
                    if (val != null) {
                        setEntryViewSelected(CameraFeature.HUMAN_DETECT, val.getHumanDetectEnable() == 1);
                        setEntryViewSelected(CameraFeature.MOTION_DETECT, val.getMotionDetectEnable() == 1);
                        setEntryViewSelected(CameraFeature.AREA_DETECT, val.getAreaDetectEnable() == 1);
                        setEntryViewSelected(CameraFeature.CROSS_DETECT, val.getCrossDetectEnable() == 1);
                    } else {
                        setEntryViewSelected(CameraFeature.HUMAN_DETECT, false);
                        setEntryViewSelected(CameraFeature.MOTION_DETECT, false);
                        setEntryViewSelected(CameraFeature.AREA_DETECT, false);
                        setEntryViewSelected(CameraFeature.CROSS_DETECT, false);
                    }
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return JCPAlarmInfo.class;
            }
        });
    }

    /**
     * Reads the human-detect settings. A screen enable of 1 selects the mark view, and any other
     * value or null data unselects it. A failed response leaves the view unchanged.
     */
    private void refreshFaceMarkState() {
        if (device == null) {
            Logger.warn(TAG, "refreshFaceMarkUIState, device is null");
            return;
        }

        device.getHumanDetect(new ObjectPanelCallback<JCPPeopleDetectInfo>() {
            @Override
            public void onResponse(PanelObjectResponse<JCPPeopleDetectInfo> response) {
                if (response.isSuccess()) {
                    JCPPeopleDetectInfo val = response.getData();
                    // This is overwritten by the branch below, so on success only the screen
                    // enable value decides the final state.
                    setEntryViewSelected(CameraFeature.MARK_HUMAN, true);
                    if (val != null && val.getScreenEnable() == 1) {
                        setEntryViewSelected(CameraFeature.MARK_HUMAN, true);
                    } else {
                        setEntryViewSelected(CameraFeature.MARK_HUMAN, false);
                    }
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return JCPPeopleDetectInfo.class;
            }
        });
    }


    /**
     * Reads the AE/AWB configuration. Any night face mode above 0 counts as enhancement on, which
     * matches the 3 that onFaceEnhanceClick sends and the 0 it uses for off.
     */
    private void refreshFaceEnhanceState() {
        if (device == null) {
            Logger.warn(TAG, "refreshFaceStrengthenUIState, device is null");
            return;
        }

        device.getAeAwbConfig(new ObjectPanelCallback<JcoFaceStrengthen>() {
            @Override
            public void onResponse(PanelObjectResponse<JcoFaceStrengthen> response) {
                if (response.isSuccess()) {
                    JcoFaceStrengthen val = response.getData();
                    if (val != null && val.getNightFaceMode() > 0) {
                        setEntryViewSelected(CameraFeature.FACE_ENHANCE, true);
                    } else {
                        setEntryViewSelected(CameraFeature.FACE_ENHANCE, false);
                    }
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return JcoFaceStrengthen.class;
            }
        });
    }

    /**
     * Reads the video input configuration and treats the WDR level as on only above 128. For
     * example, 200 selects the view, while 128 or null data unselects it.
     */
    private void refreshWdrState() {
        if (device == null) {
            Logger.warn(TAG, "refreshImageFlipAndWideDynamicUIState, device is null");
            return;
        }

        device.getViConfig(new ObjectPanelCallback<JCPVideoConfigInfo>() {
            @Override
            public void onResponse(PanelObjectResponse<JCPVideoConfigInfo> response) {
                if (response.isSuccess()) {
                    JCPVideoConfigInfo val = response.getData();
                    if (val != null && val.getWdrLevel() > 128) {
                        setEntryViewSelected(CameraFeature.WDR, true);
                    } else {
                        setEntryViewSelected(CameraFeature.WDR, false);
                    }
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return JCPVideoConfigInfo.class;
            }
        });
    }

    /**
     * Called from setDevice. When the capability is unknown, every controller is disabled and the
     * grid is not rebuilt. Otherwise PTZ support drives the preset and calibrate controllers, zoom
     * support drives both zoom controllers, and each grid feature follows its own support flag.
     */
    public void initCapacityUI() {
        Logger.debug(TAG, "initCapacityUI");
        IotDevice cap = getCapacity();
        if (cap == null) {
            Logger.debug(TAG, "initCapacityUI, camera or capacityInterface is null");
            disableAllDelegations();
            return;
        }
        if (presetDelegation != null) {
            Logger.debug(TAG, "isSupportPTZControl:" + cap.isSupportPtzControl());
            presetDelegation.setCapacity(cap.isSupportPtzControl());
            calibrateDelegation.setCapacity(cap.isSupportPtzControl());
        }

        if (focalZoomDelegation != null) {
            focalZoomDelegation.setCapacity(cap.isSupportZoom());
        }
        if (focalZoomDelegation != null) {
            doublingZoomDelegation.setCapacity(cap.isSupportZoom());
        }
        // These three stay disabled whatever the device reports, so they never get a grid cell.
        setActionState(CameraFeature.CRUISE, false);
        setActionState(CameraFeature.MANUAL_ALARM, false);
        setActionState(CameraFeature.TALKBACK_HANDOFF, false);
        setActionState(CameraFeature.MARK_HUMAN, cap.isSupportFaceMark());
        setActionState(CameraFeature.HUMAN_DETECT, cap.isSupportHumanDetect());
        setActionState(CameraFeature.MOTION_DETECT, cap.isSupportMotionDetect());
        setActionState(CameraFeature.AREA_DETECT, cap.isSupportAreaDetect());
        setActionState(CameraFeature.CROSS_DETECT, cap.isSupportCrossDetect());
        setActionState(CameraFeature.FACE_ENHANCE, cap.isSupportFaceEnhance());
        setActionState(CameraFeature.WDR, cap.isSupportWdr());
        setActionState(CameraFeature.HUMAN_TRACK, cap.isSupportHumanTrack());
        // Rebuilds the grid so that newly enabled features get cells and disabled ones drop out.
        // The rebuild also refreshes their states if the common page is showing.
        initCommonActionUI();
    }


    public void onHumanTrackClick() {
        if (device == null) {
            Logger.warn(TAG, "onMovingTrackingViewClick, device is null");
            return;
        }
        // The view is flipped before the request is sent. A successful reply is then confirmed by
        // reading the tracker state back, not trusted on its own.
        boolean enabled = !isActionSelected(CameraFeature.HUMAN_TRACK);
        setEntryViewSelected(CameraFeature.HUMAN_TRACK, enabled);
        // Kept as an effectively final local, so the anonymous callback can pass it to
        // checkTrackerResult.
        int target = enabled ? 1 : 0;
        device.setTrackerEnable(target, new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                String err;
                if (response.isSuccess()) {
                    JcpResult result = response.getData();
                    if (result.isSuccess()) {
                        Logger.debug(TAG, "setMovingTracker1:" + Thread.currentThread());
                        checkTrackerResult(target);
                        return;
                    } else if (result.isNoSuchCommand()) {
                        err = getContext().getString(R.string.setting_no_support_device);
                        ToastUtils.show(err);
                        setEntryViewSelected(CameraFeature.HUMAN_TRACK, false);
                        return;
                    } else {
                        err = getContext().getString(R.string.setting_failed);
                        ToastUtils.show(err);
                    }
                } else if (response.getCode() == 6300) {
                    err = getContext().getString(R.string.setting_no_support_device);
                    ToastUtils.show(err);
                    setEntryViewSelected(CameraFeature.HUMAN_TRACK, false);
                    return;
                } else {
                    err = getResources().getString(R.string.setting_failed);
                    ToastUtils.show(err);
                }
                // Reached by a failed result other than "no such command" and by a failed response
                // with any code except 6300. The selection is flipped back to its state before the
                // click.
                setEntryViewSelected(CameraFeature.HUMAN_TRACK, !isActionSelected(CameraFeature.HUMAN_TRACK));
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Confirms that the tracker really reached the requested state. For example, a request for 1
     * that reads back a track state of 0 flips the view back and shows the failure message. A
     * failed read shows nothing and leaves the view as the click set it.
     */
    private void checkTrackerResult(final int target) {
        if (device == null) {
            Logger.warn(TAG, "refreshFaceStrengthenUIState, device is null");
            return;
        }
        Logger.info(TAG, "checkSetTrackerResult, target:" + target);
        device.getXptTracker(new ObjectPanelCallback<TrackerConfig>() {
            @Override
            public void onResponse(PanelObjectResponse<TrackerConfig> response) {
                if (response.isSuccess()) {
                    TrackerConfig val = response.getData();
                    if (val != null && val.getTrackState() == target) {
                        ToastUtils.show(getResources().getString(target == 1 ? R.string.people_track_on : R.string.people_track_off));
                        return;
                    }
                    setEntryViewSelected(CameraFeature.HUMAN_TRACK, !isActionSelected(CameraFeature.HUMAN_TRACK));
                    ToastUtils.show(getResources().getString(R.string.setting_failed));
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return TrackerConfig.class;
            }
        });
    }

    /**
     * Does nothing except log an error when the item's view has not been created yet, which
     * happens when the feature was disabled at every grid build so far.
     */
    private void setEntryViewSelected(CameraFeature feature, boolean selected) {
        if (actionMap.get(feature.getViewId()) != null && actionMap.get(feature.getViewId()).getItemView() != null) {
            actionMap.get(feature.getViewId()).getItemView().setSelected(selected);
        } else {
            Logger.error(TAG, "setEntryViewSelected error:" + selected);
        }
    }

    /**
     * Sends five independent queries whose replies can arrive in any order. Each reply touches
     * only its own features, so the order doesn't matter.
     */
    public void refreshCommonSettingState() {
        boolean isVisible = isCommonSettingVisible();
        Logger.info(TAG, "call refreshCommonSettingUIState, common setting visible:" + isVisible);
        if (isVisible) {
            refreshHumanTrackState();
            refreshWdrState();
            refreshFaceMarkState();
            refreshDetectState();
            refreshFaceEnhanceState();
        }
    }

    /**
     * Sends the preset id to move the camera there. The reply is ignored, so a failed move gives
     * no feedback.
     */
    private void moveToPreset(final JCPPreset item) {
        if (device == null) {
            Logger.warn(TAG, "moveToPreset, device is null");
            return;
        }
        device.sendPelcoCmd2(item.getPresetId(), new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {

            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * The confirmation dialog is shown through the activity's fragment manager, so the view's
     * context must be a FragmentActivity for the cast to work. The preset is deleted only from the
     * right-hand button.
     */
    private void showDeleteDialog(final JCPPreset item) {
        Logger.debug(TAG, "showDeleteDialog, jcpPreset:" + item.getPresetId());
        CenterDialog deleteDialog = new CenterDialog();
        deleteDialog.setHintText(getResources().getString(R.string.make_sure_to_delete_preset))
                .setLeftText(getResources().getString(R.string.cancel), false)
                .setRightText(getResources().getString(R.string.delete), true)
                .setButtonListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog controlDialog) {
                        controlDialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog controlDialog) {
                        controlDialog.dismiss();
                        deletePreset(item);
                        UsageTracker.trackDeletePreset(getContext());
                    }
                });
        FragmentUtils.showFragment2(((FragmentActivity) getContext()).getSupportFragmentManager(), deleteDialog, "preset_delete");
    }

    /**
     * Deletes the preset on the device. Only when the response, the parse and the result all
     * succeed does it remove the cached snapshot and the adapter entry. Any failure only shows a
     * message.
     */
    private void deletePreset(final JCPPreset item) {
        if (device == null) {
            Logger.warn(TAG, "deletePreset, device is null");
            return;
        }
        device.sendPelcoCmd3(item.getPresetId(), new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (response.isSuccess() && response.isParseSuccess()
                        && response.getData().isSuccess()) {
                    //删除照片
                    String presetImagePath = PresetImageStore.getImagePath(device.getIotId(), item.getPresetId(), item.getPresetId());
                    PresetImageStore.deleteImage(presetImagePath);
                    presetAdapter.removePreset(item);
                    ToastUtils.show(getResources().getString(R.string.delete_success));
                    int count = presetAdapter.getItemCount();
                    // When the adapter reports a single remaining item, edit mode is turned off.
                    if (count == 1) {
                        setFavoriteAdapterEditable(false);
                    }
                } else {
                    ToastUtils.show(getResources().getString(R.string.delete_failed));
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Does nothing unless the location page is showing. Without PTZ capability or privilege, the
     * list and the edit button are hidden with GONE. Otherwise the adapter is cleared and the edit
     * button is hidden with INVISIBLE, which keeps its space, until the device replies.
     */
    public void refreshPresetList() {
        if (favoriteLayout.getVisibility() != VISIBLE) {
            Logger.info(TAG, "preset is not visible");
            return;
        }

        if (!hasPtzPrivilegeAndCapacity()) {
            Logger.warn(TAG, "has not ptz privilege or capacity");
            editFavoritesView.setVisibility(GONE);
            favoriteList.setVisibility(GONE);
            return;
        }
        presetAdapter.setPresets(null);
        editFavoritesView.setVisibility(INVISIBLE);
        if (device == null) {
            Logger.warn(TAG, "refreshPresetLocation, device is null");
            return;
        }
        // A failed or unparsed reply leaves the list empty and the edit button hidden. There is no
        // message and no retry.
        device.getPresetList(new ObjectPanelCallback<List<JCPPreset>>() {
            @Override
            public Class<?> getDataClass() {
                // Only the raw List type can be returned here, because the JCPPreset element type
                // is erased at runtime.
                return List.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<List<JCPPreset>> response) {
                if (response.isSuccess() && response.isParseSuccess()) {
                    List<JCPPreset> list = response.getData();
                    showPresetList();
                    presetAdapter.setPresetBasePath(device.getIotId());
                    presetAdapter.setPresets(list);
                    favoriteList.setAdapter(presetAdapter);
                    // The add entry is appended after the presets each time the list loads.
                    presetAdapter.addAddButton();
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Stores the camera's current position under the given id, using the id's decimal text as the
     * name: id 3 is sent with the name "3". When needUpdateUI is set, which happens only from the
     * list's add entry, a new entry with status 1 is appended to the adapter on success.
     */
    private void savePresetToDevice(final CommonDevice device, final int jcpPresetId, final boolean needUpdateUI) {
        device.sendPelcoPacket(jcpPresetId, String.valueOf(jcpPresetId), new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                String err;
                if (response.isSuccess()) {
                    JcpResult result = response.getData();
                    if (result != null && result.isSuccess()) {
                        //添加预置点设备返回信息成功
                        ToastUtils.show(getResources().getString(R.string.location_collect_success));
                        //仅从收藏列表添加时更新列表
                        if (needUpdateUI) {
                            JCPPreset item = new JCPPreset();
                            item.setPresetId(jcpPresetId);
                            item.setStatus(1);
                            presetAdapter.addPreset(item);
                        }
                        return;
                    } else if (result != null && result.isNoSuchCommand()) {
                        err = getContext().getString(R.string.setting_no_support_device);
                    } else {
                        err = getResources().getString(R.string.set_preset_failed);
                    }
                } else {
                    err = getResources().getString(R.string.set_preset_failed);
                }

                ToastUtils.show(err);
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Grabs the snapshot at tap time, before the asynchronous list query, so the stored image
     * shows the view when the user tapped. The preset list is re-read from the device to choose a
     * free id.
     */
    private void addFavoritePosition(final boolean needUpdateUI) {
        UsageTracker.trackAddFavorite(getContext());
        if (device == null) {
            Logger.error(TAG, "iot device is null");
            return;
        }
        final Bitmap snapshot = playbackCallback != null ? playbackCallback.getSnapshot() : null;
        device.getPresetList(new ObjectPanelCallback<List<JCPPreset>>() {
            @Override
            public Class<?> getDataClass() {
                return List.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<List<JCPPreset>> response) {
                Logger.debug(TAG, "response:" + response);
                if (!response.isSuccess() || !response.isParseSuccess()) {
                    String err;
                    // An unsuccessful or unparsed reply is checked for a "no such command" marker
                    // in its parse message, to choose between the not-supported and the generic
                    // failure message.
                    if (JcpResult.containsNoSuchCommand(response.getParseDataMessage())) {
                        err = getContext().getString(R.string.setting_no_support_device);
                    } else {
                        err = getContext().getString(R.string.setting_failed);
                    }
                    ToastUtils.show(err);
                } else {
                    List<JCPPreset> presets = response.getData();
                    // Six presets is the limit, which matches the 1 to 6 range that
                    // findFreePresetId searches.
                    if (presets.size() >= 6) {
                        ToastUtils.show(getResources().getString(R.string.favorite_number_limit));
                    } else {
                        int presetId = findFreePresetId(presets);
                        Logger.debug(TAG, "presetId：" + presetId);
                        final String path = PresetImageStore.getImagePath(device.getIotId(), presetId, presetId);
                        // The snapshot is written on a separate thread while the save command goes
                        // to the device, so the image can be stored even when the device later
                        // rejects the preset.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PresetImageStore.saveImage(snapshot, path);
                            }
                        }).start();
                        savePresetToDevice(device, presetId, needUpdateUI);
                    }
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Used when the capability is unknown. It relies on initDelegations and the first grid build
     * having run, which the constructor guarantees. The loop then disables every
     * ButtonStateController in the list, including those of disabled items.
     */
    public void disableAllDelegations() {
        presetDelegation.setCapacity(false);
        calibrateDelegation.setCapacity(false);
        getCruiseViewStateDelegation().setStateFlagE(false);
        focalZoomDelegation.setCapacity(false);
        doublingZoomDelegation.setCapacity(false);
        for (ViewStateDelegation delegation : delegationList) {
            if (delegation != null && delegation instanceof ButtonStateController) {
                ((ButtonStateController) delegation).setStateFlagE(false);
            }
        }
    }

    /**
     * Reads the view's selected state, which is the panel's only record of whether a feature is
     * on. It is false when the item's view has not been created.
     */
    public boolean isActionSelected(CameraFeature feature) {
        if (actionMap.get(feature.getViewId()) != null && actionMap.get(feature.getViewId()).getItemView() != null) {
            return actionMap.get(feature.getViewId()).getItemView().isSelected();
        }
        return false;
    }

    /**
     * The PTZ privilege comes from the cached privileges of the given iot id and gates the preset,
     * cruise, zoom and calibrate controllers. The device control privilege gates every
     * ButtonStateController in the list. A missing privileges entry denies both.
     */
    public void applyFriendPermission(String iotId) {
        DevicePrivileges privileges = CacheManager.getInstance().getPrivileges(iotId);
        boolean hasPtzControlP = privileges != null && privileges.isPtzControl();
        presetDelegation.setPrivilege(hasPtzControlP);
        getCruiseViewStateDelegation().setPrivilege(hasPtzControlP);
        focalZoomDelegation.setPrivilege(hasPtzControlP);
        doublingZoomDelegation.setPrivilege(hasPtzControlP);
        calibrateDelegation.setPrivilege(hasPtzControlP);
        // List visibility uses hasPtzControlPrivilege2, which checks the set device and also
        // grants control for playable cameras or through a parent's privileges. It can therefore
        // differ from the iot-id check used above.
        int visibility = hasPtzControlPrivilege2() ? View.VISIBLE : View.INVISIBLE;
        favoriteList.setVisibility(visibility);
        // The edit button appears only when the adapter holds at least one item and PTZ control is
        // allowed.
        if (presetAdapter != null && presetAdapter.getItemCount() > 0 && hasPtzControlPrivilege2()) {
            editFavoritesView.setVisibility(View.VISIBLE);
        } else {
            editFavoritesView.setVisibility(View.INVISIBLE);
        }

        boolean hasDeviceControlP = privileges != null && privileges.isDeviceControl();
        for (ViewStateDelegation delegation : delegationList) {
            if (delegation != null && delegation instanceof ButtonStateController) {
                ((ButtonStateController) delegation).setPrivilege(hasDeviceControlP);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect this panel.
     */
    public List<ViewStateDelegation> getDelegationList() {
        return delegationList;
    }

    @Override
    public void onClick(View view) {
        // Grid items are matched by the CameraFeature view ids given to them in createActionView.
        // The other three controls are matched by their layout resource ids.
        int id = view.getId();
        if (id == CameraFeature.TALKBACK_HANDOFF.getViewId()) {
            onTalkbackHandoffClick();
        } else if (id == CameraFeature.HUMAN_TRACK.getViewId()) {
            onHumanTrackClick();
        } else if (id == CameraFeature.MARK_HUMAN.getViewId()) {
            onFaceMarkClick();
        } else if (id == CameraFeature.HUMAN_DETECT.getViewId()) {
            onHumanDetectClick();
        } else if (id == CameraFeature.MOTION_DETECT.getViewId()) {
            onMotionDetectClick();
        } else if (id == CameraFeature.AREA_DETECT.getViewId()) {
            onAreaDetectClick();
        } else if (id == CameraFeature.CROSS_DETECT.getViewId()) {
            onCrossBorderDetectClick();
        } else if (id == CameraFeature.FACE_ENHANCE.getViewId()) {
            onFaceEnhanceClick();
        } else if (id == CameraFeature.WDR.getViewId()) {
            onWideDynamicClick();
        } else if (id == R.id.view_edit_favorites) {
            // Toggles edit mode based on the adapter's current mode, so each tap switches between
            // editing and normal.
            setFavoriteAdapterEditable(!presetAdapter.isEditMode());
        } else if (id == R.id.view_add_favorite_position) {
            // Passes false because this button is on the control page. The preset list is not
            // showing there, so the adapter is not updated.
            addFavoritePosition(false);
        } else if (id == R.id.view_ptz_calibrate) {
            onPtzCalibrateClick();
        }
    }

    @Override
    public void onTabClick(View tabView) {
        // Tabs are matched by their layout ids. Any other id only logs a warning.
        switch (tabView.getId()) {
            case R.id.view_camera_detail_tab_common:
                showCommonTab();
                break;
            case R.id.view_camera_detail_tab_control:
                showControlTab();
                break;
            case R.id.view_camera_detail_tab_location:
                showLocationTab();
                break;
            default:
                Logger.warn(TAG, "invalid view id,check it please!");
                break;
        }
    }

    public void setDevice(CommonDevice device) {
        // The device must be stored before initCapacityUI runs, because getCapacity reads it to
        // look up the camera info.
        this.device = device;
        initCapacityUI();
        // Cancels a pending calibration reset left from the previous device.
        removeCallbacks(calibrateResetTask);
        if (focalZoomController != null) {
            focalZoomController.setIotDevice(device);
        } else {
            Logger.warn(TAG, "setDevice: but jcoZoomControlDelegate is null.");
        }
        if (doublingZoomController != null) {
            doublingZoomController.setIotDevice(device);
        } else {
            Logger.warn(TAG, "setDevice: but zoomDoublingControlDelegate is null.");
        }
    }

    /**
     * The callback supplies the intercom mode for the talkback button and the snapshot saved with
     * each new preset. Without it, the talkback tap only logs an error and presets are saved with
     * a null snapshot.
     */
    public void setPlayOperationCallBack(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    /**
     * Hands the rocker view to the holder, which handles the joystick from then on. This panel
     * never drives the rocker itself.
     */
    public void setPtzControlDelegate(CameraInfoHolder holder) {
        holder.attachRockerView(ptzRockerView);
    }

    /**
     * Shared reply handler for the human, motion, area and cross-line detection toggles. The type
     * chooses the message and enabled is the requested state. On success it re-reads all detection
     * states from the device rather than flipping a view. On failure it shows a message only.
     */
    class PtzDetectSettingCallback extends ResultCommand {
        public static final int DETECT_HUMAN = 1;
        public static final int DETECT_MOTION = 2;
        public static final int DETECT_AREA = 3;
        public static final int DETECT_CROSS = 4;
        /**
         * The state that was requested, not the one the device confirmed. It only picks between
         * the on and off messages.
         */
        private boolean enabled;
        private int detectType;

        public PtzDetectSettingCallback(int type, boolean enabled) {
            this.detectType = type;
            this.enabled = enabled;
        }

        private void showDetectToast() {
            // A type outside 1 to 4 returns before showing anything, so no message appears.
            String toastStr = "";
            if (enabled) {
                if (DETECT_HUMAN == detectType) {
                    toastStr = getResources().getString(R.string.human_detection_on_v2);
                } else if (DETECT_MOTION == detectType) {
                    toastStr = getResources().getString(R.string.motion_detect_on);
                } else if (DETECT_AREA == detectType) {
                    toastStr = getResources().getString(R.string.area_detect_on);
                } else if (DETECT_CROSS == detectType) {
                    toastStr = getResources().getString(R.string.cross_border_detect_on);
                } else {
                    return;
                }
            } else {
                if (DETECT_HUMAN == detectType) {
                    toastStr = getResources().getString(R.string.human_detection_off_v2);
                } else if (DETECT_MOTION == detectType) {
                    toastStr = getResources().getString(R.string.motion_detect_off);
                } else if (DETECT_AREA == detectType) {
                    toastStr = getResources().getString(R.string.area_detect_off);
                } else if (DETECT_CROSS == detectType) {
                    toastStr = getResources().getString(R.string.cross_border_detect_off);
                } else {
                    return;
                }
            }
            ToastUtils.show(toastStr);
        }


        @Override
        public void onResponse(PanelObjectResponse<JcpResult> response) {
            Logger.warn(TAG, "JCPDetectSettingCallBack:" + response);
            String err;
            if (response.isSuccess()) {
                JcpResult result = response.getData();
                // refreshDetectState is asynchronous, so the message can appear before the views
                // change.
                if (result.isSuccess()) {
                    refreshDetectState();
                    showDetectToast();
                    return;
                } else if (!result.isNoSuchCommand()) {
                    err = getResources().getString(R.string.setting_failed);
                } else {
                    err = getContext().getString(R.string.setting_no_support_device);
                }
            } else {
                // A failed response with code 6300 gets the not-supported message, matching the
                // "no such command" branch above. Any other code gets the generic failure message.
                if (response.getCode() != 6300) {
                    err = getResources().getString(R.string.setting_failed);
                } else {
                    err = getContext().getString(R.string.setting_no_support_device);
                }
            }
            ToastUtils.show(err);
        }

        @Override
        public boolean isParsed() {
            return true;
        }
    }
}
