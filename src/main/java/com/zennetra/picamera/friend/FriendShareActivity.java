/*
 * Shows the friends of the signed-in user for one camera, marks which of them the camera is shared
 * with, and lets the user share, change privileges, cancel a share, rename or delete a friend.
 * Loading runs as a chain: getData fetches sub-devices first for an NVR, then loadFriendList, then
 * requestFriendPrivileges, which merges shared state into the friend list in combineData before
 * showFriendList binds it. Sharing goes from the privilege panel's confirm button to
 * setFriendPrivilege, which may hand off to shareDeviceToFriend and then reload through getData.
 * The loading view, friendList, selectedFriend and the immediateShare/newFriendPhone pair are
 * shared by these callbacks, which all run on the main thread.
 */
package com.zennetra.picamera.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.bean.FriendInfo;
import com.zennetra.picamera.friend.model.Privilege;
import com.zennetra.picamera.friend.response.FriendIdentityResponse;
import com.zennetra.picamera.friend.response.FriendInfoListResponse;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.network.device.SubDeviceList;
import com.zennetra.picamera.iotdevice.DeviceStateBase;
import com.zennetra.picamera.privilege.PrivilegeItem;
import com.zennetra.picamera.privilege.PrivilegeManager;
import com.zennetra.picamera.request.FriendPrivilegeRequest;
import com.zennetra.picamera.request.share.CancelShareRequest;
import com.zennetra.picamera.request.share.ShareDeviceRequest;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * show friend list, share to friend or cancel share
 */
public class FriendShareActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FriendShareActivity.class.getSimpleName();

    private RecyclerView friendListView;
    private TextView emptyView;
    private LoadingView loadingView;
    /**
     * Header icon that the refresh listener spins; the animation is attached only if the icon has
     * none yet.
     */
    private ImageView loadingIcon = null;

    /**
     * Built once in initPrivilegePanel and reused; only its adapter is replaced each time it is
     * shown.
     */
    private PopupWindow privilegePopup;
    private RecyclerView privilegeList;
    private PrivilegeAdapter privilegeAdapter;
    /**
     * Recreated on every non-empty showFriendList; stays null until the first non-empty list is
     * shown, so onResume checks it before use.
     */
    private ItemFriendAdapter friendAdapter;
    /**
     * Latest list from loadFriendList; combineData changes its items in place before
     * showFriendList displays them.
     */
    private List<FriendInfo> friendList;


    /**
     * Friend whose privileges the panel is editing; set by showPrivilegePanel and read by the
     * confirm button and by setFriendPrivilege on success.
     */
    private FriendInfo selectedFriend;

    /**
     * Matched in onActivityResult to recognise the result of the add-friend screen started from
     * onClick.
     */
    private int requestCode = genRequestCode();

    /**
     * Resolved from the device store by iot id; when it is null the activity finishes and getData
     * does nothing.
     */
    private CameraInfo cameraInfo;
    private RefreshLayout refreshLayout;
    /**
     * Created lazily on the first long click; its click listeners are rebound on every show so
     * they refer to the current friend.
     */
    private PopupWindow friendMenuPopup;
    private TextView aliasView;
    private View deleteView;
    /**
     * Set after a friend is added and cleared by the next handleImmediateShare, so it affects only
     * the first list load after that.
     */
    private boolean immediateShare = false;

    /**
     * Phone returned by the add-friend screen; handleImmediateShare finds the new friend in the
     * refreshed list by this value.
     */
    private String newFriendPhone = null;

    /**
     * Only the iot id travels in the intent, so the camera must already be in the App device store
     * when the activity is created.
     */
    public static void start(Context context, CameraInfo info) {
        Intent intent = new Intent(context, FriendShareActivity.class);
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set; if the camera is missing, finish() is called, but
        // onCreate still goes on until getData returns early.
        parseCameraFromIntent();

        setContentView(R.layout.activity_friend_share);
        // The loading view stays up until the first friend list or an error replaces it.
        showLoading(true);

        getData();
    }

    /**
     * Asks for confirmation; only the right button calls cancelShare, passing the friend's user id
     * and identity id.
     */
    private void showCancelShareDialog(long friendUserId, String identityId) {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.cancel_share_dialog_hint))
                .setLeftText(getString(R.string.keep_share), false)//保持共享
                .setRightText(getString(R.string.confirm), true)//确定
                .setButtonListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        cancelShare(friendUserId, identityId);
                    }
                });
        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog, "cancel_share");
    }

    @Override
    protected void initUI() {
        emptyView = findViewById(R.id.view_empty);
        loadingView = findViewById(R.id.view_loading);
        friendListView = findViewById(R.id.view_friend_list);
        refreshLayout = (RefreshLayout) findViewById(R.id.devicelist_refreshlayout);

        loadingIcon = findViewById(R.id.iv_home_camera_header_loading);

        // The friend list scrolls vertically and uses the same inset divider drawable as the
        // privilege list.
        friendListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        friendListView.addItemDecoration(itemDecoration);

        View addDeviceView = findViewById(R.id.view_add_friend);
        addDeviceView.setOnClickListener(this);

        setupRefresh();
        initPrivilegePanel();
    }

    /**
     * Looks up the camera by the iot id extra; a missing intent, extra or store entry all end in a
     * toast and finish().
     */
    private void parseCameraFromIntent() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        }
        if (cameraInfo == null) {
            Toast.makeText(this, R.string.camera_is_null, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Shows the rename/delete menu under a long-pressed row; the popup and its views are built
     * only once, and the listeners are set again on each call so they capture this anchor and
     * friend.
     */
    private void showFriendMenu(final View anchor, final FriendInfo friend) {
        if (friendMenuPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_friend_menu, null);
            friendMenuPopup = new PopupWindow(contentView, getResources().getDimensionPixelSize(R.dimen.lazydimen_300),
                    getResources().getDimensionPixelSize(R.dimen.lazydimen_340));
            // Outside touches may dismiss the popup, which needs the transparent background set
            // below, and the popup takes no focus from the activity.
            friendMenuPopup.setOutsideTouchable(true);
            friendMenuPopup.setFocusable(false);
            friendMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            aliasView = contentView.findViewById(R.id.view_add_alias);
            deleteView = contentView.findViewById(R.id.view_delete);
        }

        // The anchor row stays highlighted only while the menu is open; this listener clears the
        // highlight on dismiss.
        friendMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
            }
        });

        // The label reads add or modify depending on whether the friend already has an alias, and
        // the same text is passed on as the rename screen's title.
        aliasView.setText(TextUtils.isEmpty(friend.getUserFriendAlias()) ? R.string.add_friend_alias : R.string.modify_friend_alias);
        aliasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendMenuPopup.dismiss();
                SetFriendAliasActivity.start(FriendShareActivity.this, aliasView.getText().toString(), friend);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the menu is dismissed; deleting itself happens only
                // after the dialog is confirmed.
                showDeleteDialog(friend);
                friendMenuPopup.dismiss();
            }
        });

        // The position is computed before the anchor is marked selected and the menu is placed at
        // absolute window coordinates.
        int[] location = calculatePopupLocation(anchor);
        anchor.setSelected(true);
        friendMenuPopup.showAtLocation(anchor,
                Gravity.NO_GRAVITY,
                location[0], location[1]);
    }

    /**
     * x centres a popup of width lazydimen_210 across the anchor's width, and y puts the popup's
     * top lazydimen_15 above the anchor's bottom edge. For example, an anchor 1000 px wide at
     * window y 400 and 120 px tall, with dimens of 210 and 15 px, gives (395, 505).
     */
    private int[] calculatePopupLocation(View anchor) {
        int[] anchorLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        int[] location = new int[2];
        //使添加按钮水平居中
        location[0] = (anchor.getWidth() - getResources().getDimensionPixelSize(R.dimen.lazydimen_210)) / 2;
        location[1] = anchorLoc[1] + anchor.getHeight() - getResources().getDimensionPixelSize(R.dimen.lazydimen_15);
        Logger.d(TAG, "location[1]: " + anchorLoc[1] + ", addDevicesView.getHeight: " + anchor.getHeight());
        return location;
    }

    /**
     * Saves the friend's privileges for this camera and, when getIdentityId is true, also asks the
     * server for an identity id that is then used to share the device. The blocking call runs on
     * the io scheduler; results arrive on the main thread, and the caller has already shown the
     * loading view.
     */
    private void setFriendPrivilege(CameraInfo camera, long friendUserId, List<Privilege> privilegeList, boolean getIdentityId) {
        Observable.create(new ObservableOnSubscribe<FriendIdentityResponse>() {
            @Override
            public void subscribe(ObservableEmitter<FriendIdentityResponse> e) throws Exception {

                SkyworthApi skyworthApi = RetrofitProvider.getAppGatewayApi();

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("iotId", camera.getDeviceIotId());
                jsonObject.addProperty("friendUserId", friendUserId);
                // The identity-id request is sent as a 1/0 flag instead of a boolean.
                jsonObject.addProperty("getAliIdentityId", getIdentityId ? 1 : 0);
                JsonArray jsonArray = buildPrivilegeJson(privilegeList);
                jsonObject.add("privilege", jsonArray);

                // The sender's nickname falls back to the mobile number when it is empty; both
                // fields are left out when no user info is loaded.
                UserInfo2 userInfo2 = App.getInstance().getUserInfo();
                if (userInfo2 != null) {
                    jsonObject.addProperty("nickName",
                            TextUtils.isEmpty(userInfo2.getNickName()) ? userInfo2.getMobile() : userInfo2.getNickName());
                    jsonObject.addProperty("phone", userInfo2.getMobile());
                }
                jsonObject.addProperty("deviceName", camera.getDisplayName());

                // A null body, which Retrofit returns for a non-2xx response, is turned into an
                // error below; an IOException thrown by execute() also reaches onError through
                // Observable.create.
                FriendIdentityResponse result = skyworthApi.setFriendPrivilege(RequestBodyFactory.create(jsonObject)).execute().body();
                Logger.d(TAG, "setFriendPrivilege, result:" + result);

                if (result != null) {
                    e.onNext(result);
                } else {
                    e.onError(new Throwable("request failed"));
                }
                // After onError, this onComplete is ignored by the RxJava 2 emitter.
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FriendIdentityResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored in compositeDisposable, which BaseActivity provides.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(FriendIdentityResponse result) {
                        Logger.i(TAG, "setFriendPrivilege, result:");

                        // On code 200 the new privileges are copied onto the local friend so the
                        // panel shows them next time without a reload.
                        if (result.getCode() == 200) {
                            if (selectedFriend != null)
                                selectedFriend.setSimplePrivilegeList(privilegeList);
                            // In share mode a non-empty identity id hands off to
                            // shareDeviceToFriend and returns early, leaving the loading view for
                            // that request to hide.
                            if (getIdentityId) {
                                String id = result.getIdentityId();
                                Logger.i(TAG, "setFriendPrivilege, identityId:" + id);
                                if (!TextUtils.isEmpty(id)) {
                                    // loading stays visible until the share request finishes
                                    shareDeviceToFriend(id);
                                    return;
                                } else {
                                    showToast(getString(R.string.share_fail));
                                }
                            }
                        } else {
                            // The failure message depends on the mode: share_fail when sharing,
                            // setting_failed when only editing privileges.
                            showToast(getIdentityId ? getString(R.string.share_fail) : getString(R.string.setting_failed));
                        }

                        // Reached on every path except the hand-off to sharing.
                        showLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "setFriendPrivilege onError:" + e.toString());
                        showToast(getString(R.string.privilege_setting_fail));
                        showLoading(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * delete a friend from user id
     *
     * @param friendInfo 要删除的好友信息
     */
    private void deleteFriend(final FriendInfo friendInfo) {
        loadingView.setVisibility(View.VISIBLE);
        Logger.d(TAG, "deleteFriend");
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> e) throws Exception {
                SkyworthApi skyworthApi = RetrofitProvider.getAppGatewayApi();

                Response<BaseResponse> response = skyworthApi
                        .deleteFriend(friendInfo.getFriendUserId())
                        .execute();
                Logger.i(TAG, "deleteFriend:" + (response != null ? response.body() : ""));
                BaseResponse baseResponse = response != null && response
                        .body() != null ? response.body() : new BaseResponse();
                e.onNext(baseResponse);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse result) {
                        Logger.d(TAG, "deleteFriend:" + result);

                        loadingView.setVisibility(View.GONE);
                        if (result.getCode() == 200) {
                            // The row is removed locally without a reload; once the last one is
                            // gone, showFriendList(null) switches to the empty view.
                            friendAdapter.removeItem(friendInfo);
                            List<FriendInfo> friendInfos = friendAdapter.getFriendList();
                            if (friendInfos == null || friendInfos.isEmpty())
                                showFriendList(null);
                        } else {
                            ToastUtils.show(getString(R.string.delete_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "deleteFriend:" + e.toString());

                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.delete_failed));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Opens the side panel for one friend; selectAll true is the share flow, with nothing
     * preselected and every item marked, and false edits the friend's saved privilege list. The
     * available items come from PrivilegeManager for the camera's IoT device, which may be null.
     * The window is dimmed to half alpha until the popup's dismiss listener restores it.
     */
    private void showPrivilegePanel(FriendInfo friendInfo, boolean selectAll) {
        this.selectedFriend = friendInfo;

        //set availabe privileges
        DeviceStateBase iotDevice = cameraInfo == null ? null : cameraInfo.getIotDevice();
        List<PrivilegeItem> list = PrivilegeManager.getInstance().getPrivileges(iotDevice);

        privilegeAdapter = new PrivilegeAdapter(list, selectAll ? null : friendInfo.getSimplePrivilegeList());
        privilegeAdapter.setAllSelected(selectAll);
        privilegeList.setAdapter(privilegeAdapter);

        View rootView = getWindow().getDecorView().getRootView();
        privilegePopup.showAtLocation(rootView, Gravity.END, 0, 0);
        setBackgroundAlpha(0.5f);
    }

    /**
     * Lists the camera's own iot id first, then, for an NVR, each sub-device id; for example an
     * NVR with two sub-devices gives three ids, and a plain camera gives one. Sub-devices are read
     * from cameraInfo, which requestSubDeviceList fills in during getData.
     */
    private List<String> collectDeviceIds(@NonNull CameraInfo cameraInfo) {
        List<String> deviceList = new ArrayList<>();
        deviceList.add(cameraInfo.getAliDeviceInfo().getIotId());
        if (cameraInfo.isNvrDevice()) {
            List<DeviceSummary> subs = cameraInfo.getSubDevices();
            if (subs != null && !subs.isEmpty()) {
                for (DeviceSummary device : subs) {
                    deviceList.add(device.getIotId());
                }
            } else {
                Logger.i(TAG, "GatewayDevice has not subdevice!");
            }
        }
        return deviceList;
    }


    /**
     * Changes the alpha of the whole activity window: 0.5 dims it behind the privilege panel and 1
     * restores it.
     */
    private void setBackgroundAlpha(float alpha) {
        //开启透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Cancels sharing of every id from collectDeviceIds for the given identity id. Callbacks are
     * posted to the main thread and each returns before touching views once the activity is no
     * longer started; timeouts and failures only hide the loading view.
     */
    private void cancelShare(long friendUserId, String sessionId) {
        showLoading(true);
        IoTRequestHelper<CancelShareRequest> requestHelper = new IoTRequestHelper<>();
        CancelShareRequest request = new CancelShareRequest();
        request.setIotIdList(collectDeviceIds(cameraInfo));
        request.setIdentityId(sessionId);
        requestHelper.setRequestInfo(request).send(new ResponseCallback<CancelShareRequest, Object>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onTimeout(ApiRequest<CancelShareRequest> apiRequest) {
                Logger.d(TAG, "onTimeout:");

                if (!isStartedState()) return;

                showLoading(false);
            }

            @Override
            public void onSuccess3(ApiRequest<CancelShareRequest> apiRequest, IoTResponse2<Object> respond) {
                Logger.d(TAG, "respond:" + respond);

                if (!isStartedState()) return;

                showLoading(false);

                if (respond.getCode() == 200) {
                    // On success the server-side privileges are disabled in the background while
                    // getData reloads the list, and neither waits for the other.
                    setPrivilegesDisable(friendUserId);
                    getData();
                } else {
                    // Any non-200 code is shown to the user as-is in a long toast.
                    Toast.makeText(FriendShareActivity.this, "cancel send fail：" + respond.getCode(),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure2(ApiRequest<CancelShareRequest> apiRequest, Exception e) {
                Logger.d(TAG, "onFailed:" + e.toString());

                if (!isStartedState()) return;

                showLoading(false);
            }
        });
    }

    /**
     * Confirmation before deleting; only the right button calls deleteFriend.
     */
    private void showDeleteDialog(final FriendInfo friendInfo) {
        Logger.d(TAG, "showDeleteDialog, friendInfo:" + friendInfo.getFriendPhone());

        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.delete_friend_dialog_hint))
                .setLeftText(getString(R.string.cancel), false)
                .setRightText(getString(R.string.delete), true)
                .setButtonListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        deleteFriend(friendInfo);
                    }
                });
        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog, "friend_delete");
    }

    /**
     * Clears a friend's privileges for this camera after a share is cancelled; the result is only
     * logged. retry(3) resubscribes after an error, so the blocking request is tried up to four
     * times in all.
     */
    private void setPrivilegesDisable(long friendUserId) {
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> e) throws Exception {
                SkyworthApi skyworthApi = RetrofitProvider.getAppGatewayApi();

                BaseResponse result = skyworthApi.disablePrivileges(friendUserId,
                        cameraInfo.getAliDeviceInfo().getIotId()).execute().body();

                if (result != null) {
                    e.onNext(result);
                } else {
                    e.onError(new Throwable("request failed"));
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse result) {
                        Logger.i(TAG, "setPrivilegesDisable, result:" + result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "setPrivilegesDisable, onError:" + e.toString());

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * NVR step of getData: sub-devices already cached on cameraInfo skip straight to
     * loadFriendList; otherwise up to 64 are fetched on the io scheduler first.
     */
    private void requestSubDeviceList(final CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            Logger.e(TAG, "requestSubDeviceList: cameraInfo is null");
            return;
        }

        if (cameraInfo.getSubDevices() != null) {
            loadFriendList();
            return;
        }

        showLoading(true);

        Observable.create(new ObservableOnSubscribe<List<DeviceSummary>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceSummary>> e) throws Exception {
                final List<DeviceSummary> summaryList = SubDeviceList.listSubDevices(cameraInfo.getDeviceIotId(), 64);

                // Caching the list on cameraInfo lets later refreshes skip this fetch and gives
                // collectDeviceIds the sub-device ids.
                cameraInfo.setSubDevices(summaryList);

                e.onNext(summaryList);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DeviceSummary>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<DeviceSummary> summaryList) {
                        if (summaryList == null) {
                            showEmptyView(getString(R.string.request_sub_device_failed));
                        } else {
                            loadFriendList();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch leaves the list hidden behind the
                        // request_sub_device_failed text and ends a pull-to-refresh.
                        Logger.e(TAG, "requestSubDeviceList onError:" + e.toString());
                        showEmptyView(getString(R.string.request_sub_device_failed));
                        stopRefreshing();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Marks each friend as shared when any shared-device entry's identity alias equals the
     * friend's open id as a string, and copies that entry's identity id; for example open id 12345
     * matches alias "12345". Only the first matching entry counts. If either list is null or
     * empty, nothing is changed.
     */
    private void combineData(List<DeviceInfo2> sharedDeviceList) {
        if (friendList == null || friendList.isEmpty()) {
            Logger.i(TAG, "combineData, friendList is empty");
            return;
        }

        if (sharedDeviceList == null || sharedDeviceList.isEmpty()) {
            return;
        }

        for (FriendInfo friendInfo : friendList) {
            boolean shared = false;
            String sessionId = null;
            for (DeviceInfo2 deviceInfo2 : sharedDeviceList) {
                if (TextUtils.equals(deviceInfo2.getIdentityAlias(),
                        "" + friendInfo.getFriendOpenId())) {
                    shared = true;
                    sessionId = deviceInfo2.getIdentityId();
                    break;
                }
            }

            friendInfo.setShared(shared);
            // A friend with no match keeps any identity id it already had; only its shared flag is
            // reset to false.
            if (!TextUtils.isEmpty(sessionId)) {
                friendInfo.setIdentityId(sessionId);
            }
        }
    }

    /**
     * After a friend is added, the returned phone is stored and a pull-to-refresh is started,
     * which calls getData; immediateShare makes the next showFriendList open the share panel for
     * that friend.
     */
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (this.requestCode == requestCode && resultCode == RESULT_OK) {
            newFriendPhone = data.getStringExtra("extra_result");
            refreshLayout.autoRefresh();
            immediateShare = true;
        }
    }

    private void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A null list becomes an empty JSON array; otherwise Gson serialises the list, which yields an
     * array.
     */
    @NonNull
    private JsonArray buildPrivilegeJson(List<Privilege> list) {
        JsonElement element = list == null ? new JsonArray() : new Gson().toJsonTree(list);
        return element.getAsJsonArray();
    }

    /**
     * Shares every id from collectDeviceIds with the identity id from setFriendPrivilege. On code
     * 200 it shows a toast, records an action log entry and reloads; code 2088 shows
     * wait_for_friend_agree; any other code shows the server's localized message. Every callback
     * that reaches the views hides the loading view.
     */
    private void shareDeviceToFriend(String identityId) {

        IoTRequestHelper<ShareDeviceRequest> requestHelper = new IoTRequestHelper<>();
        ShareDeviceRequest request = new ShareDeviceRequest();

        request.setIotIdList(collectDeviceIds(cameraInfo));
        request.setIdentityId(identityId);
        requestHelper.setRequestInfo(request).send(new ResponseCallback<ShareDeviceRequest, Object>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onTimeout(ApiRequest<ShareDeviceRequest> apiRequest) {
                Logger.e(TAG, "shareDeviceToFriend, onTimeout:");

                if (!isStartedState()) return;

                showLoading(false);
            }

            @Override
            public void onSuccess3(ApiRequest<ShareDeviceRequest> apiRequest, IoTResponse2<Object> respond) {
                Logger.i(TAG, "shareDeviceToFriend, response:" + respond);

                if (!isStartedState()) return;

                showLoading(false);
                if (respond == null) {
                    Logger.i(TAG, "shareDeviceToFriend, respond is null");
                    return;
                }

                Logger.i(TAG, "respond:" + respond.getMessage() + " code:" + respond.getCode());

                if (respond.getCode() == 200) {
                    showToast(getString(R.string.share_success));
                    ActionLogger.logAction(String.format(
                            getString(R.string.log_device_share), cameraInfo.getDisplayName()));
                    getData();
                } else if (respond.getCode() == 2088) {
                    ToastUtils.show(getString(R.string.wait_for_friend_agree));
                } else {
                    showToast(respond.getLocalizedMsg());
                }
            }

            @Override
            public void onFailure2(ApiRequest<ShareDeviceRequest> apiRequest, Exception e) {
                Logger.e(TAG, "shareDeviceToFriend, onFailed:" + e.toString());

                if (!isStartedState()) return;

                showLoading(false);
            }
        });
    }

    /**
     * One-shot follow-up to adding a friend: the flag is cleared before searching, so only the
     * first list loaded afterwards is checked. A new friend found by phone and not yet shared
     * opens the share panel with all privileges selected; otherwise a share_success toast is
     * shown.
     */
    private void handleImmediateShare(List<FriendInfo> friendList) {
        Logger.d(TAG, "handleImmediateShare:" + immediateShare + ", newFriendPhone:" + newFriendPhone);
        if (!immediateShare) return;

        immediateShare = false;
        FriendInfo targetFriend = null;
        if (friendList != null) {
            for (FriendInfo info : friendList) {
                if (TextUtils.equals(info.getFriendPhone(), newFriendPhone)) {
                    targetFriend = info;
                    break;
                }
            }
        }
        Logger.i(TAG, "targetFriend:" + targetFriend);
        if (targetFriend != null && !targetFriend.isShared()) {
            showPrivilegePanel(targetFriend, true);
        } else {
            ToastUtils.show(getString(R.string.share_success));
        }
    }

    /**
     * Hides the list with INVISIBLE and shows the given text in its place.
     */
    private void showEmptyView(String text) {
        showLoading(false);

        friendListView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(text);
    }

    /**
     * Ends loading and refreshing, runs the add-friend follow-up (also for an empty list), then
     * binds a new adapter. A share tap on a shared friend asks to cancel, while on an unshared
     * friend it opens the share panel; the privileges button opens the panel in edit mode, and a
     * long press opens the friend menu.
     */
    private void showFriendList(List<FriendInfo> friendList) {
        showLoading(false);

        stopRefreshing();

        handleImmediateShare(friendList);

        if (friendList == null || friendList.isEmpty()) {
            showEmptyView(getString(R.string.friend_list_empty));
            return;
        }

        emptyView.setVisibility(View.GONE);
        friendListView.setVisibility(View.VISIBLE);

        friendAdapter = new ItemFriendAdapter(friendList);
        friendListView.setAdapter(friendAdapter);

        friendAdapter.setOnFriendItemListener(new ItemFriendAdapter.OnFriendItemListener() {
            @Override
            public void onShareClick(View view, FriendInfo friendInfo, boolean shared) {
                if (shared) {
                    showCancelShareDialog(friendInfo.getFriendUserId(), friendInfo.getIdentityId());
                } else {
                    showPrivilegePanel(friendInfo, true);
                }
            }

            @Override
            public void onPrivilegesClick(View view, FriendInfo friendInfo) {
                showPrivilegePanel(friendInfo, false);
            }

            @Override
            public void onItemLongClick(View view, FriendInfo friendInfo) {
                showFriendMenu(view, friendInfo);
            }
        });
    }

    private void showToast(String text) {
        ToastUtils.show(text);
    }

    /**
     * Called by getData when the camera has no IoT device state; the result here is only logged,
     * and the started-state check ends the callback without touching any view.
     */
    private void ensureDeviceCapacityInfo() {
        Logger.i(TAG, "ensureDeviceCapacityInfo");

        Disposable disposable = CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean successful) throws Exception {
                        if (!successful) {
                            Logger.w(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (!isStartedState()) return;
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Finishes the refresh only while it is running, so calls after a plain load change nothing.
     */
    private void stopRefreshing() {
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Loads the list of shared identities for this camera, first page of up to 100 entries, then
     * merges it into friendList through combineData. A 200 response without data still shows the
     * friend list with its flags unchanged; timeouts and errors show an error text and end the
     * refresh.
     */
    private void requestFriendPrivileges() {
        IoTRequestHelper<FriendPrivilegeRequest> requestHelper = new IoTRequestHelper<>();
        FriendPrivilegeRequest requestEntity = new FriendPrivilegeRequest();

        requestEntity.setIotId(cameraInfo.getDeviceIotId());
        requestEntity.setPageNo(1);
        requestEntity.setPageSize(100);
        requestEntity.setType(Integer.valueOf(0));

        requestHelper.setRequestInfo(requestEntity).send(new ResponseCallback<FriendPrivilegeRequest, FriendListPage>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<FriendListPage> getDataType() {
                return FriendListPage.class;
            }

            @Override
            public void onTimeout(ApiRequest<FriendPrivilegeRequest> apiRequest) {
                Logger.d(TAG, "onResponse: Timeout");
                if (!isStartedState()) return;

                showEmptyView(getString(R.string.time_out));
                stopRefreshing();
            }

            @Override
            public void onSuccess3(ApiRequest<FriendPrivilegeRequest> apiRequest, IoTResponse2<FriendListPage> respond) {
                Logger.d(TAG, "respond:" + respond);
                if (!isStartedState()) return;

                if (respond.getCode() == 200) {
                    FriendListPage data = respond.getData();
                    if (data != null) {
                        Logger.d(TAG, "goto combineData:");
                        combineData(data.getData());
                    }
                    showFriendList(friendList);
                } else {
                    showEmptyView(getString(R.string.get_friend_privilege_error));
                    stopRefreshing();
                }

            }

            @Override
            public void onFailure2(ApiRequest<FriendPrivilegeRequest> apiRequest, Exception e) {
                Logger.d(TAG, "onFailed: " + e.getMessage());
                if (!isStartedState()) return;

                showEmptyView(getString(R.string.get_friend_privilege_error));
                stopRefreshing();
            }
        });
    }

    /**
     * Fetches the friends with their privileges for this camera on the io scheduler; a non-null
     * list goes on to requestFriendPrivileges, while a null list goes straight to the empty view.
     */
    private void loadFriendList() {
        Observable<FriendInfoListResponse> getFriends = Observable.create(new ObservableOnSubscribe<FriendInfoListResponse>() {
            @Override
            public void subscribe(ObservableEmitter<FriendInfoListResponse> e) throws Exception {
                Response<FriendInfoListResponse> response = RetrofitProvider.getAppGatewayApi().
                        getUserFriendPrivilegeList(cameraInfo.getAliDeviceInfo().getIotId()).execute();

                FriendInfoListResponse infoResponse;
                // Without a response, an empty FriendInfoListResponse is passed on so that onNext
                // still runs.
                if (response != null) {
                    infoResponse = response.body();
                } else {
                    Logger.w(TAG, "getFriendPrivilegeList，response is null");
                    infoResponse = new FriendInfoListResponse();
                }

                e.onNext(infoResponse);
                e.onComplete();
            }
        });
        // subscribeOn applies to the subscription wherever it is placed, so the request runs on io
        // while observeOn still delivers results on the main thread.
        getFriends.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<FriendInfoListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(FriendInfoListResponse friendInfoList) {
                        // Stored in the field because requestFriendPrivileges reads friendList
                        // when its response arrives.
                        friendList = friendInfoList.getData();
                        if (friendList != null)
                            requestFriendPrivileges();
                        else
                            showFriendList(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.w(TAG, "getFriendInfoList onError:" + e.toString());
                        showEmptyView(getString(R.string.get_friend_privilege_error));
                        stopRefreshing();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the slide-in privilege panel once: screen width less 161 px wide, full height,
     * focusable so it takes touches and back presses. Reset clears every item in the current
     * adapter; confirm sends the selection and closes the panel.
     */
    private void initPrivilegePanel() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_friend_slide_privilege, null);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth - 161;

        privilegePopup = new PopupWindow(view, width,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView confirmButton = view.findViewById(R.id.view_confirm_button);
        TextView resetButton = view.findViewById(R.id.view_reset_button);

        privilegeList = view.findViewById(R.id.view_permission_list);
        privilegeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        privilegeList.addItemDecoration(itemDecoration);

        privilegePopup.setAnimationStyle(R.style.slide_right);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privilegeAdapter != null)
                    privilegeAdapter.deselectAll();
                else
                    Logger.w(TAG, "privilege adapter is null");
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privilegeAdapter != null) {
                    showLoading(true);
                    // Whether the adapter reports all items selected is passed as getIdentityId,
                    // so a share request follows only when every privilege is selected;
                    // selectedFriend was set by showPrivilegePanel before the panel became
                    // visible.
                    setFriendPrivilege(cameraInfo, selectedFriend.getFriendUserId(), privilegeAdapter.getSelectedSettings(), privilegeAdapter.isAllSelected());
                    privilegePopup.dismiss();
                } else {
                    Logger.w(TAG, "privilege adapter is null");
                }
            }
        });

        // Undoes the dimming from showPrivilegePanel however the panel is closed.
        privilegePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1F);

            }
        });
    }

    /**
     * Pull-to-refresh starts the header spin animation if none is attached and then reloads
     * through getData.
     */
    private void setupRefresh() {
        //刷新动画
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (loadingIcon.getAnimation() == null) {
                    Animation animation = AnimationUtils.loadAnimation(FriendShareActivity.this, R.anim.loading);
                    animation.setInterpolator(new LinearInterpolator());
                    loadingIcon.startAnimation(animation);
                }
                getData();
            }
        });

    }

    /**
     * Opens the add-friend screen for a result tagged with requestCode; onActivityResult handles
     * its answer.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_add_friend) {
            AddFriendActivity.startForResult(this, 2, requestCode);
        }
    }

    /**
     * Entry point of each load, from onCreate, pull-to-refresh and the reload after a share or
     * cancel.
     */
    @Override
    protected void getData() {
        // the activity is already finishing when no camera was found
        if (cameraInfo == null) {
            return;
        }

        // Device state missing from cameraInfo is requested in parallel with the list load and
        // does not block it.
        if (cameraInfo.getIotDevice() == null) {
            ensureDeviceCapacityInfo();
        }

        // An NVR needs its sub-devices before the list is loaded so that sharing covers them as
        // well.
        if (cameraInfo.isNvrDevice()) {
            requestSubDeviceList(cameraInfo);
        } else {
            loadFriendList();
        }
    }

    /**
     * Rebinds the current rows when the user comes back to the screen, without fetching anything.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (friendAdapter != null)
            friendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
