/*
 * Builds the account tab of the home screen: a profile header, a banner poster, a system notice
 * entry with an unread bubble, and entries that open other screens through onClick. onStart loads
 * the banner. onResume reloads the cached user, recomputes the notice bubble, queries the Taobao
 * authorization, refreshes the About red dot and shows or hides the cloud entries. onHiddenChanged
 * repeats the bubble and cloud updates when the tab is shown again. Local database reads and
 * blocking HTTP calls run through RxJava on the io scheduler and deliver on the main thread, and
 * each IoT request callback returns true from isPostToMainThread. Tapping the Tmall item either
 * opens authorization or goes through a confirm dialog, then the unbind request, then a success or
 * failure dialog.
 */
package com.zennetra.picamera.home.tabsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.BuildActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.banner.BannerConfigUtils;
import com.zennetra.picamera.banner.BannerGroup;
import com.zennetra.picamera.banner.BannerItem;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.FriendRecord;
import com.zennetra.picamera.bean.PageResult;
import com.zennetra.picamera.bean.ShareInvitation;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.friend.FriendManagerActivity;
import com.zennetra.picamera.friend.response.FriendListResponse;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.group.GroupActivity;
import com.zennetra.picamera.home.HomeBaseFragment;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.UserInfo;
import com.zennetra.picamera.mine.AboutActivity;
import com.zennetra.picamera.mine.NoticeActivity;
import com.zennetra.picamera.mine.PersonalProfileActivity;
import com.zennetra.picamera.mine.ShareManagerActivity;
import com.zennetra.picamera.mine.ToolsActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.mine.cloud.TmallAuthorizeActivity;
import com.zennetra.picamera.onvif.ApDeviceActivity;
import com.zennetra.picamera.onvif.OnvifActivityV2;
import com.zennetra.picamera.request.NoticeListRequest;
import com.zennetra.picamera.request.tmall.TaobaoAuthRequest;
import com.zennetra.picamera.request.tmall.TaobaoUnbindRequest;
import com.zennetra.picamera.request.user.UserInfoRequest;
import com.zennetra.picamera.response.tmall.TmallAuthResult;
import com.zennetra.picamera.setting.GeneralSettingActivity;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.upgrade2.ApiResponse;
import com.zennetra.picamera.upgrade2.AppDetails;
import com.zennetra.picamera.upgrade2.AppUpgradeManager;
import com.zennetra.picamera.upgrade2.UpgradeDialogHelper;
import com.zennetra.picamera.uploadlog.UploadLogActivity;
import com.zennetra.picamera.utils.CloudStorageHelper;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Implements OnClickListener itself, so initView registers this single instance on every tappable
 * entry and onClick tells them apart by view id.
 */
public class HomeSettingsFragment extends HomeBaseFragment implements View.OnClickListener {

    private static final String TAG = HomeSettingsFragment.class.getSimpleName();

    private EnterPhotoManagerView toolEntry;
    private EnterPhotoManagerView photoAlbumEntry;
    private EnterPhotoManagerView friendManagerEntry; // 好友管理
    private EnterPhotoManagerView shareManagerEntry; // 分享管理(home sharing)
    private EnterPhotoManagerView systemNoticeEntry;  // 系统通知（home sharing invite)
    private CommonSettingItemView tmallAuthorizeItem;
    private CommonSettingItemView aboutItem;
    private ImageView  userPhotoView, posterView;
    private TextView userNameView, userAccountView;

    private UserInfo userInfo;
    /**
     * Last user row read from the local database by loadLocalUser. It is kept across loads, so a
     * later query with no match leaves the previously shown user in the header.
     */
    private UserEntity localUser;

    private BuildActivity.TapSequenceDetector activityHelper;

    /**
     * First banner of the my-page group, set by loadBanner. It stays null until that load emits or
     * when the group is empty; in that case a poster tap only logs its analytics event.
     */
    private BannerItem banner;

    /**
     * Looks up the signed-in user's row by open id on the io scheduler and fills the header on the
     * main thread. The query can match several rows, but only the first is emitted.
     */
    private void loadLocalUser() {
        Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> e) throws Exception {
                String userId = SessionManager.getInstance().getOpenId();
                List<UserEntity> userEntityList = App.getInstance().getDbSession()
                        .getTbUserDao().queryBuilder().where(TbUserDao.Properties.OpenId.eq(userId))
                        .orderAsc(TbUserDao.Properties.OpenId).list();
                // An empty result emits nothing, so onNext is skipped and localUser keeps its
                // earlier value.
                if (userEntityList.size() > 0) {
                    e.onNext(userEntityList.get(0));
                }
                // onComplete must run even without a match, because the header is filled there
                // rather than in onNext.
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UserEntity userEntity) {
                        localUser = userEntity;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query only prints the stack trace. RxJava does not call
                        // onComplete after onError, so the header stays unchanged.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // The avatar loads through Glide with my_account_pic as placeholder, and
                        // the phone number is shown in the account line.
                        if (localUser != null) {
                            Glide.with(userPhotoView).asDrawable().placeholder(R.drawable.my_account_pic).load(localUser.getAvatar())
                                    .into(userPhotoView);
                            userNameView.setText(localUser.getNickName());
                            userAccountView.setText(localUser.getPhoneNumber());
                        }
                    }
                });
    }

    /**
     * Shows a one-button dialog with the unbind failure text. A non-empty errorCode is appended
     * after a colon, so code 500 gives the text followed by ":500". A null or empty code, as
     * passed on timeout or transport failure, shows the bare text.
     */
    private void showUnbindFailure(String errorCode) {
         final String hintString = TextUtils.isEmpty(errorCode) ? getString(R.string.unbind_failure)
                 : getString(R.string.unbind_failure) + ":" + errorCode;

        final SingleButtonDialog dialog = new SingleButtonDialog();

        dialog.setHint(hintString).setGravity(Gravity.CENTER).setButton(getString(R.string.confirm), true);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog button) {
                button.dismiss();
            }
        });
        // The dialog is shown with no tag, so each call adds its own dialog instance.
        dialog.show(getFragmentManager(), null);
    }

    private void fetchUserInfo() {
        // get user info
        IoTRequestHelper<UserInfoRequest> helper = new IoTRequestHelper<>();
        helper.setRequestInfo(new UserInfoRequest()).send(new ResponseCallback<UserInfoRequest, UserInfo>() {
            @Override
            public boolean isPostToMainThread() {
                return true;

            }

            @Override
            public Class<UserInfo> getDataType() {
                return UserInfo.class;
            }

            @Override
            public void onTimeout(ApiRequest<UserInfoRequest> request) {
                Logger.debug(TAG, "onTimeout: ");
            }

            @Override
            public void onSuccess3(ApiRequest<UserInfoRequest> request, IoTResponse2<UserInfo> respond) {
                Logger.debug(TAG, "onResponse:");
                if (respond.getCode() == 200) {
                    userInfo = respond.getData();
                    if (userInfo != null){
                        userNameView.setText(userInfo.getNickName());
                        userAccountView.setText(userInfo.getAccount());
                    }
                } else {
                    Logger.debug(TAG, "code:" + respond.getCode());
                }
            }

            @Override
            public void onFailure2(ApiRequest<UserInfoRequest> request, Exception e) {
                Logger.debug(TAG, "onFailed: ");
                e.printStackTrace();
            }
        });
    }

    /**
     * Blocking: it executes the friend-list request synchronously and must run off the main
     * thread, as updateNoticeBubble does on the io scheduler. It returns true at the first record
     * with status -1 whose user id matches the signed-in user. A null body, a null or empty list,
     * or no match returns false, and an IOException goes to the caller.
     */
    private boolean hasUnreadNotice() throws IOException {
        FriendListResponse response = RetrofitProvider.getIotApi().getFriendList().execute().body();
        if (response == null) {
            return false;
        }
        List<FriendRecord> list = response.getData();
        if (list == null || list.isEmpty()) {
            return false;
        }
        String userId = SessionManager.getInstance().getUserInfo().getUserId();
        for (FriendRecord item : list) {
            // Appending "" turns the record's user id into a string so it can be compared with the
            // session's string id; an id of 42 becomes "42".
            if (item.getStatus() == -1 && TextUtils.equals(userId, item.getUserId() + "")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set system notice with shared invitation
     */
    private void checkShareNotice() {
        // Fetches page 1 of the BATCH notices with a page size of 200 in one request. Only those
        // 200 are searched for a pending invitation to this user.
        IoTRequestHelper<NoticeListRequest> helper = new IoTRequestHelper<>();
        NoticeListRequest noticeRequest = new NoticeListRequest();
        noticeRequest.setPage(1);
        noticeRequest.setPageSize(200);
        noticeRequest.setType("BATCH");
        helper.setRequestInfo(noticeRequest).send(new ResponseCallback<NoticeListRequest, PageResult>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<PageResult> getDataType() {
                return PageResult.class;
            }

            @Override
            public void onTimeout(ApiRequest<NoticeListRequest> request) {
                Logger.debug(TAG, "hasNewShareNotice: Timeout");
            }

            @Override
            public void onSuccess3(ApiRequest<NoticeListRequest> request, IoTResponse2<PageResult> response) {
                Logger.debug(TAG, "respond:" + response);
                // Only code 200 changes the bubble; any other code leaves it in its current state.
                if (response.getCode() == 200) {
                    List<ShareInvitation> list = response.getData().getData();
                    if (list != null && !list.isEmpty()) {
                        // The labelled block lets a match break out of both the loop and the
                        // block, which skips the hide call. When the loop ends without a match,
                        // control reaches that call and the bubble is hidden.
                        findPendingInvitation:
                        {
                            for (ShareInvitation record : list) {
                                // A pending invitation is one where this user is the receiver
                                // (isReceiver 1) and the status is -1.
                                if (record.getIsReceiver() == 1 && record.getStatus() == -1) {
                                    systemNoticeEntry.setBubbleVisible(true);
                                    break findPendingInvitation;
                                }
                            }
                            systemNoticeEntry.setBubbleVisible(false);
                        }
                    } else {
                        systemNoticeEntry.setBubbleVisible(false);
                    }
                }
            }

            @Override
            public void onFailure2(ApiRequest<NoticeListRequest> request, Exception e) {
                Logger.debug(TAG, "hasNewShareNotice onFailed: " + e.getMessage());
                // A transport failure hides the bubble, while a timeout only logs and keeps the
                // current state.
                systemNoticeEntry.setBubbleVisible(false);
            }
        });
    }

    /**
     * Reads the cached camera list from the device store without a network call. It returns true
     * at the first camera whose owner flag is 1, and false for a null or empty list. onClick uses
     * it to decide whether to open the share manager.
     */
    private boolean hasBoundDevice() {
        List<CameraInfo> localList = App.getInstance().getDeviceStore().getCameraList();
        if (localList == null || localList.isEmpty()) {
            return false;
        }
        for (CameraInfo item : localList) {
            // bind status 1: bound
            if (item.getAliDeviceInfo().getOwnerFlag() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查看天猫授权状态
     */
    private void refreshTmallAuthState() {
        // Queries the Taobao authorization for platform TAOBAO. The item shows the
        // already_authorized text only for code 200 with data and a non-empty auth token. Every
        // other outcome clears the value text, including a timeout or a failure.
        IoTRequestHelper<TaobaoAuthRequest> helper = new IoTRequestHelper<>();
        TaobaoAuthRequest authRequest = new TaobaoAuthRequest();
        authRequest.setPlatform("TAOBAO");
        helper.setRequestInfo(authRequest);
        helper.send(new ResponseCallback<TaobaoAuthRequest, TmallAuthResult>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<TmallAuthResult> getDataType() {
                return TmallAuthResult.class;
            }

            @Override
            public void onTimeout(ApiRequest<TaobaoAuthRequest> request) {
                tmallAuthorizeItem.setValueText("");
            }

            @Override
            public void onSuccess3(ApiRequest<TaobaoAuthRequest> request, IoTResponse2<TmallAuthResult> respond) {
                if (respond.getCode() == 200 && respond.getData() != null && !TextUtils.isEmpty(respond.getData().getAuthToken())) {
                    tmallAuthorizeItem.setValueText(getString(R.string.already_authorized));
                } else {
                    tmallAuthorizeItem.setValueText("");
                }
            }

            @Override
            public void onFailure2(ApiRequest<TaobaoAuthRequest> request, Exception e) {
                tmallAuthorizeItem.setValueText("");
            }
        });
    }

    /**
     * Inflates without attaching to container, because a fragment must return its view unattached.
     */
    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_settings, container, false);
    }

    @Override
    protected void initView(View view) {
        // Keeps in fields the header views and the entries whose state changes later, then
        // registers this fragment as click listener on every entry that onClick handles.
        userPhotoView = view.findViewById(R.id.view_user_photo);
        userNameView = view.findViewById(R.id.view_user_name);
        userAccountView = view.findViewById(R.id.view_user_account);
        posterView = view.findViewById(R.id.view_poster);

        systemNoticeEntry = view.findViewById(R.id.layout_system_notice);
        toolEntry = view.findViewById(R.id.layout_tool);
        tmallAuthorizeItem = view.findViewById(R.id.view_tmall_authorize);
        aboutItem = view.findViewById(R.id.view_about);

        // Entries that never change after setup are looked up only to attach the listener and are
        // not kept in fields.
        view.findViewById(R.id.layout_photo_album).setOnClickListener(this);
        view.findViewById(R.id.layout_system_notice).setOnClickListener(this);
        view.findViewById(R.id.layout_share_manager).setOnClickListener(this);
        view.findViewById(R.id.layout_group_manager).setOnClickListener(this);
        tmallAuthorizeItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);

        view.findViewById(R.id.view_upload_log).setOnClickListener(this);

        view.findViewById(R.id.view_cloud_service).setOnClickListener(this);
        view.findViewById(R.id.view_cloud_4g).setOnClickListener(this);
        view.findViewById(R.id.view_soft_ap_device).setOnClickListener(this);
        view.findViewById(R.id.view_lan_onvif_device).setOnClickListener(this);
        view.findViewById(R.id.view_friend_manager).setOnClickListener(this);
        view.findViewById(R.id.view_common_setting).setOnClickListener(this);
        posterView.setOnClickListener(this);
        userPhotoView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        userAccountView.setOnClickListener(this);
        toolEntry.setOnClickListener(this);

        // When PicameraUtils.isTestMode() is true, the cloud, log upload, device and Tmall entries are
        // hidden here. updateCloudVisibility does nothing in that case, so they stay hidden.
        if (PicameraUtils.isTestMode()) {
            view.findViewById(R.id.view_cloud_service).setVisibility(View.GONE);
            view.findViewById(R.id.view_cloud_4g).setVisibility(View.GONE);
            view.findViewById(R.id.view_upload_log).setVisibility(View.GONE);
            view.findViewById(R.id.view_soft_ap_device).setVisibility(View.GONE);
            view.findViewById(R.id.view_lan_onvif_device).setVisibility(View.GONE);
            tmallAuthorizeItem.setVisibility(View.GONE);
        }

        // Overseas builds also hide the Tmall item. The shown code never makes this item visible
        // again, so it stays hidden for the fragment's life.
        if (PicameraUtils.isOverseas()) {
            tmallAuthorizeItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getFragmentName() {
        return "HomeSettingsFragment";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activityHelper = new BuildActivity.TapSequenceDetector(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Screens are started with the clicked view's context. Most branches open a screen
        // directly, some log an analytics event first, and the share, Tmall and poster branches
        // check state before acting.
        Context c = v.getContext();
        switch (v.getId()) {
            case R.id.layout_group_manager:
                c.startActivity(new Intent(c, GroupActivity.class));
                break;

            case R.id.layout_system_notice:
                AnalyticsEvents.trackHomeSettingSystemNotification(getContext());
                c.startActivity(new Intent(c, NoticeActivity.class));
                break;

            case R.id.layout_share_manager:
                // go to Share Manager page
                AnalyticsEvents.trackHomeSettingMyShare(getContext());
                // The share manager opens only when the cached camera list has a camera this
                // account owns. Otherwise a toast shows the no-bound-device text.
                if (hasBoundDevice()) {
                    ShareManagerActivity.start(c);
                } else {
                    // Show hint message
                    ToastUtils.show(getString(R.string.no_bind_device));
                }
                break;
            case R.id.view_soft_ap_device:
                ApDeviceActivity.start(c);
                break;
            case R.id.view_lan_onvif_device:
                OnvifActivityV2.start(c);
                break;
            case R.id.view_about:
                AboutActivity.start(c);
                break;
            case R.id.view_cloud_4g:
                CloudMarketActivity.startCloudMarket(c);
                break;
            case R.id.view_cloud_service:
                AnalyticsEvents.trackHomeSettingCloudMarket(getContext());
                // The cloud service entry opens the market for a null device, while the 4G entry
                // goes through startCloudMarket instead.
                CloudMarketActivity.startForDevice(c, null);
                break;
            case R.id.view_common_setting:
                // 通用设置
                AnalyticsEvents.trackHomeSettingCommonSetting(getContext());
                GeneralSettingActivity.start(c);
                break;
            case R.id.layout_photo_album:
                AnalyticsEvents.trackHomeSettingMyGallery(getContext());
                Intent intent = new Intent(c, GalleryActivity.class);
                c.startActivity(intent);
                break;
            case R.id.view_friend_manager:
                AnalyticsEvents.trackHomeSettingFriendManage(getContext());
                FriendManagerActivity.start(c);
                break;
            case R.id.layout_tool:
                ToolsActivity.start(c);
                break;
            case R.id.view_tmall_authorize:
                // An empty right title opens the authorization screen; a non-empty one asks to
                // unbind through confirmUnbind.
                if (TextUtils.isEmpty(tmallAuthorizeItem.getRightTitle())) {
                    TmallAuthorizeActivity.start(c);
                } else {
                    confirmUnbind();
                }
                break;
            case R.id.view_upload_log:
                UploadLogActivity.start(c);
                break;
            case R.id.view_user_photo:
                // With no break here, an avatar tap logs its own event and then falls through to
                // open the profile screen, as the name and account views do.
                AnalyticsEvents.trackHomeSettingAvatar(getContext());
            case R.id.view_user_account:
            case R.id.view_user_name:
                Intent serverIntent = new Intent(c, PersonalProfileActivity.class);
                // This branch calls the fragment's startActivity, not the context's as the other
                // branches do.
                startActivity(serverIntent);
                break;

            case R.id.view_poster:
                AnalyticsEvents.trackHomeSettingBanner(getContext());
                // The poster acts only after loadBanner has stored a banner. The analytics event
                // is logged either way.
                if (banner != null) {
                    BannerConfigUtils.handleBannerClick(getActivity(), banner);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.info(TAG, "onHiddenChanged: hidden:" + hidden);
        if (!hidden) {
            updateNoticeBubble();
            updateCloudVisibility();
        }
    }

    @Override
    public void onResume() {
        // Reloads whatever can change while the user is away: the user header, the notice bubble,
        // the Tmall state, the About badge and the cloud entries. In test mode the badge is
        // skipped, so this path never sets it there.
        super.onResume();
        Logger.info(TAG, "onResume");
        loadLocalUser();
        updateNoticeBubble();
        refreshTmallAuthState(); // 刷新授权状态
        if (!PicameraUtils.isTestMode()) {
            // 刷新关于标签
            refreshAboutBadge();
        }
        updateCloudVisibility();
    }

    private void checkApkVersion() {

        // With no connection the red dot is hidden and no request is made.
        if (!App.getInstance().getStorage().isConnected()) {
            Logger.info(TAG, "requestApkVersionInfo network is not available.");
            aboutItem.setRedDotVisible(false);
            return;
        }

        Observable.create(new ObservableOnSubscribe<Response<ApiResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<ApiResponse>> e) throws Exception {
                    // execute() blocks, which is why the call runs inside an io-scheduled
                    // Observable. An exception here reaches onError, which does nothing, so the
                    // dot keeps its current state.
                    Response<ApiResponse> response = RetrofitProvider.createStoreApi()
                            .queryAppByPackageName("com.zennetra.picamera").execute();
                    e.onNext(response);
                    e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ApiResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<ApiResponse> response) {
                        // 界面不可见时不处理
                        BaseActivity activity = (BaseActivity) getActivity();
                        // The result is dropped when the fragment has no activity or the activity
                        // is not in started state, so aboutItem is not updated for a screen the
                        // user cannot see.
                        if (activity == null) {
                            return;
                        }
                        if (!activity.isStartedState()) {
                            return;
                        }

                        // A response without code 200, a body and app details only logs, and so
                        // does details with a null version; in both cases the dot is left as it
                        // was.
                        if (200 == response.code() && response.body() != null && response.body().getAppDetails() != null) {

                            // 有新版本时显示红点

                            AppDetails appVersion = response.body().getAppDetails();
                            if (appVersion.getVersion() != null) {

                                // 缓存至本地，刷新红点标志
                                AppUpgradeManager.getInstance().setPendingDetails(appVersion);

                                // The details are cached before this line, so the next onResume
                                // takes the refreshAboutBadge shortcut and skips the store
                                // request.
                                aboutItem.setRedDotVisible(UpgradeDialogHelper.needsUpgrade(appVersion));

                            } else {
                                Logger.info(TAG, "requestApkVersionInfo request failed. appVersion: null");
                            }
                        } else {
                            Logger.info(TAG, "requestApkVersionInfo request failed.");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner reloads on every start, not on every resume.
        loadBanner();
    }

    /**
     * Reads the my-page banner group from the local database on the io scheduler and emits only
     * its first item. A null group, a null list or an empty list emits nothing, and onComplete
     * then finds banner as it was before.
     */
    private void loadBanner() {
        Observable.create(new ObservableOnSubscribe<BannerItem>() {
            @Override
            public void subscribe(ObservableEmitter<BannerItem> e) throws Exception {
                // only the first banner is shown
                BannerGroup bannerGroup = BannerConfigUtils.getMyPageBannerFromDb();
                if (bannerGroup != null && bannerGroup.getBannerList() != null && !bannerGroup.getBannerList().isEmpty()) {
                    e.onNext(bannerGroup.getBannerList().get(0));
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BannerItem>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BannerItem bannerItem) {
                        Logger.info(TAG, "onNext");
                        // Stored for the poster tap handler as well as for onComplete.
                        banner = bannerItem;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error, onComplete does not run, so the poster keeps its current
                        // image.
                        Logger.error(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Logger.info(TAG, "onComplete");

                        // The image loads only for a held banner with a non-empty URL, with
                        // my_setting_banner as placeholder.
                        if (banner != null && !TextUtils.isEmpty(banner.getImageUrl())) {
                            Glide.with(posterView).load(banner.getImageUrl()).placeholder(R.drawable.my_setting_banner)
                                    .into(posterView);
                        }
                    }
                });
    }

    private void refreshAboutBadge() {
        // When AppUpgradeManager already holds upgrade details, the dot is set from them without a
        // network request. Only when none are cached does it fall back to checkApkVersion, which
        // fills that cache. So the first resume asks the store, and later resumes reuse that
        // answer.
        AppDetails appDetails = AppUpgradeManager.getInstance().getPendingDetails();
        if (appDetails != null) {
            aboutItem.setRedDotVisible(UpgradeDialogHelper.needsUpgrade(appDetails));
        } else {
            checkApkVersion();
        }
    }

    private void confirmUnbind() {
        // 二次确认
        final CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getResources().getString(R.string.hint_confirm_to_unbind))
                .setLeftText(getString(R.string.cancel), false)
                .setRightText(getString(R.string.unbind), true);
        dialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog button) {
                // 取消
                button.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog button) {
                // 确定
                button.dismiss();
                unbindTmall();
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    private void showUnbindSuccess() {
        // One-button dialog with the unbind success text, closed by its confirm button.
        final SingleButtonDialog dialog = new SingleButtonDialog();

        dialog.setHint(getString(R.string.unbind_success)).setGravity(Gravity.CENTER).setButton(getString(R.string.confirm), true);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog button) {
                button.dismiss();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void unbindTmall() {
        // Sends the unbind request for platform TAOBAO with Object as the data type, since no
        // typed body is read. Code 200 clears the Tmall value text and shows the success dialog.
        // Any other code shows the failure dialog with that code, and a timeout or failure shows
        // it with no code.
        IoTRequestHelper<TaobaoUnbindRequest> helper = new IoTRequestHelper<>();
        TaobaoUnbindRequest authRequest = new TaobaoUnbindRequest();
        authRequest.setPlatform("TAOBAO");
        helper.setRequestInfo(authRequest);
        helper.send(new ResponseCallback<TaobaoUnbindRequest, Object>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onTimeout(ApiRequest<TaobaoUnbindRequest> request) {
                showUnbindFailure(null);
            }

            @Override
            public void onSuccess3(ApiRequest<TaobaoUnbindRequest> request, IoTResponse2<Object> respond) {
                if (respond.getCode() == 200) {
                    // 更改授权项为未授权状态
                    tmallAuthorizeItem.setValueText("");
                    showUnbindSuccess();
                } else {
                    showUnbindFailure(respond.getCode() + "");
                }
            }

            @Override
            public void onFailure2(ApiRequest<TaobaoUnbindRequest> request, Exception e) {
                showUnbindFailure(null);
            }
        });
    }

    /**
     * Shows or hides both cloud entries together, following CloudStorageHelper.isCloudStorageEnabled(). When
     * PicameraUtils.isTestMode() is true, the entries are left as initView set them.
     */
    private void updateCloudVisibility() {
        if (!PicameraUtils.isTestMode()) {
            if (!CloudStorageHelper.isCloudStorageEnabled()) {
                // Both entries are looked up through rootView on each call, because neither cloud
                // entry is kept in a field; they are always given the same visibility.
                rootView.findViewById(R.id.view_cloud_service).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_cloud_4g).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.view_cloud_service).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.view_cloud_4g).setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateNoticeBubble() {
        // Two-step bubble check. A pending friend record lights the bubble at once. No match or an
        // error falls through to checkShareNotice, which sets or clears the bubble, so the share
        // request is sent only when the friend check does not light it.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // An IOException or runtime exception from hasUnreadNotice ends the stream in
                // onError, which still runs the share check.
                e.onNext(hasUnreadNotice());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean show) {
                        if (show) {
                            // 有未处理的好友邀请，显示为新消息
                            systemNoticeEntry.setBubbleVisible(true);
                        } else {
                            // 否则，显示是否有分享消息
                            checkShareNotice();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "updateBubble:" + e.toString());
                        // 出错时，也显示是否有分享消息
                        checkShareNotice();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
