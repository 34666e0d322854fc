/*
 * Builds one notification list from three server queries and lets the user accept or decline each
 * entry. getData starts a fixed chain. First the friend list is fetched into friendMap. Then batch
 * share invitations are fetched and added to notices, with inviter names rewritten from friendMap.
 * Then pending friend requests are fetched and added, and the combined list is sorted and shown. A
 * failed query in the chain still passes an empty result to the next step, so the chain goes on.
 * Accepting or declining sends a confirm request and, on success, runs getData again; an accepted
 * share also opens the rename screen for the shared devices.
 */
package com.zennetra.picamera.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.FriendRecord;
import com.zennetra.picamera.bean.Notice;
import com.zennetra.picamera.bean.PageResult;
import com.zennetra.picamera.bean.ShareInvitation;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;
import com.zennetra.picamera.friend.bean.FriendInfo;
import com.zennetra.picamera.friend.response.FriendInfoListResponse;
import com.zennetra.picamera.friend.response.FriendListResponse;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.model.share.BatchShareNoticeData;
import com.zennetra.picamera.request.BatchIdRequest;
import com.zennetra.picamera.request.NoticeListRequest;
import com.zennetra.picamera.iotrequest.user.ConfirmShareRequestInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class NoticeActivity extends BaseActivity {
    private static final String TAG = NoticeActivity.class.getSimpleName();
    /**
     * The response code that counts as success; any other code is treated as a failure.
     */
    private static final int CODE_OK = 200;

    private TextView emptyView;
    private RecyclerView noticeList;
    /**
     * Steps of the load chain only append here. updateNoticeList builds a new adapter around this
     * list each time.
     */
    private List<Notice> notices = new ArrayList<>();
    /**
     * Keyed by the friend's open id turned into a string. Each load adds entries or overwrites
     * them, and none are removed here.
     */
    private HashMap<String, FriendInfo> friendMap = new HashMap<>();
    private LoadingView loadingView;
    private RefreshLayout refreshLayout;
    private ImageView loadingIcon = null;

    /**
     * Sends the accept or decline for a friend request on an IO thread and handles the result on
     * the main thread. On success the whole list reloads through getData, and the loading view
     * stays up until updateNoticeList hides it. On failure the loading view is hidden and a toast
     * is shown.
     */
    private void confirmAddFriend(Notice notice, boolean accept) {
        setLoading(true);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                SkyworthApi api = RetrofitProvider.getAppGatewayApi();
                // If the friend id does not parse as a long, friendId stays 0 and the request is
                // still sent with that value.
                long friendId = 0;
                try {
                    friendId = Long.valueOf(notice.getFriendId());
                } catch (NumberFormatException e) {
                    Logger.error(TAG, "friendId change error:" + e.toString());
                    e.printStackTrace();
                }
                // The second argument is the inverse of accept: accepting sends 0 and declining
                // sends 1.
                Response<BaseResponse> response = api.confirmAddFriend(friendId, !accept ? 1 : 0).execute();
                BaseResponse body = response.body();
                // A missing body or any code other than 200 counts as failure.
                boolean success = body != null && body.getCode() == CODE_OK;
                emitter.onNext(success);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added to compositeDisposable so that onDestroy can drop the
                        // subscription.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Boolean value) {
                        // The result can arrive after the screen has closed; in that case no view
                        // is touched.
                        if (isDestroyed()) {
                            Logger.debug(TAG, "activity is destroyed");
                            return;
                        }
                        if (value)
                            getData();
                        else {
                            setLoading(false);
                            Toast.makeText(NoticeActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isDestroyed()) {
                            Logger.debug(TAG, "activity is destroyed");
                            return;
                        }
                        // An exception from the request hides the loading view but shows no toast,
                        // unlike a non-200 answer.
                        setLoading(false);
                        Logger.error(TAG, "confirmAddFriend:" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Confirms or rejects a device share through the IoT request helper. Its callbacks are posted
     * to the main thread because isPostToMainThread returns true.
     */
    private void handleShareRequest(Notice notice, boolean accept) {
        setLoading(true);
        IoTRequestHelper<ConfirmShareRequestInfo> request = new IoTRequestHelper<>();
        ConfirmShareRequestInfo shareRequest = new ConfirmShareRequestInfo();
        // A notice without its own share id is answered for its whole batch. Otherwise only that
        // one record id is sent.
        if (TextUtils.isEmpty(notice.getShareId()))
            shareRequest.setBatchId(notice.getBatchId());
        else {
            List<String> cIds = new ArrayList<>();
            cIds.add(notice.getShareId());
            shareRequest.setRecordIdList(cIds);
        }
        // agree is 1 for accept and 0 for decline.
        shareRequest.setAgree(accept ? 1 : 0);
        request.setRequestInfo(shareRequest)
                .send(new ResponseCallback<ConfirmShareRequestInfo, Object>() {
                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    @Override
                    public Class<Object> getDataType() {
                        return Object.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<ConfirmShareRequestInfo> request) {
                        // A timeout only hides the loading view; no toast is shown.
                        setLoading(false);
                        Logger.debug(TAG, "onResponse: Timeout");
                    }

                    @Override
                    public void onSuccess3(ApiRequest<ConfirmShareRequestInfo> request, IoTResponse2<Object> response) {
                        Logger.debug(TAG, "respond:" + response);
                        if (response.getCode() == CODE_OK) {
                            // The list reloads whether the share was accepted or declined; only
                            // acceptance goes on to renaming.
                            getData();
                            if (accept) {
                                // A notice without an iot id stands for a batch, so the shared
                                // device ids are looked up first and given the NVR default name. A
                                // single iot id goes straight to renaming with the camera default
                                // name.
                                if (TextUtils.isEmpty(notice.getIotId()))
                                    queryShareNoticeByBatchId(notice.getBatchId());
                                else {
                                    ArrayList<String> cIds = new ArrayList<>();
                                    cIds.add(notice.getIotId());
                                    startRenameActivity(cIds, getString(R.string.my_camera));
                                }
                            }
                        } else {
                            setLoading(false);
                            Toast.makeText(NoticeActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure2(ApiRequest<ConfirmShareRequestInfo> request, Exception e) {
                        Logger.debug(TAG, "onFailed: " + e.getMessage());
                        setLoading(false);
                        Toast.makeText(NoticeActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Converts friend-request records into notices and appends them to notices. A null or empty
     * input adds nothing.
     */
    private void addNotices(List<FriendRecord> records) {
        if (records == null || records.isEmpty())
            return;

        String userId = SessionManager.getInstance().getUserInfo().getUserId();
        for (FriendRecord record : records) {
            // getUserId is concatenated onto an empty string so that TextUtils.equals compares two
            // strings. A status -1 record whose sender is someone else is still added.
            if (record.getStatus() == -1 && TextUtils.equals(userId, "" + record.getUserId()))//自己申请加好友，不需要显示
                continue;

            notices.add(new Notice(record));
        }
    }

    /**
     * Changes only visibility. For the load chain, the matching hide comes from updateNoticeList.
     */
    private void setLoading(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        loadingView.setVisibility(visibility);
    }

    /**
     * Keeps only invitations where this user is the receiver (isReceiver equals 1) and that carry
     * a non-empty description; the others are dropped.
     */
    private void addShareNotices(List<ShareInvitation> shareInvitations) {
        if (shareInvitations == null || shareInvitations.isEmpty())
            return;
        for (ShareInvitation shareInvitation : shareInvitations) {
            if (shareInvitation.getIsReceiver() != 1)
                continue;

            String description = shareInvitation.getDescription();
            shareInvitation.setDescription(description);
            if (TextUtils.isEmpty(description))
                continue;

            // The friend map is looked up with the inviter alias as the key. When an entry is
            // found, every occurrence of that alias in the description is replaced: with the
            // friend's phone if the friend has no alias, otherwise with the alias in double
            // quotes. Example: inviter alias u42 and friend alias Tom turn u42 shared a camera
            // into "Tom" shared a camera.
            FriendInfo friend = friendMap.get(shareInvitation.getInitiatorAlias());
            if (friend != null) {
                String oldName, newName;
                if (TextUtils.isEmpty(friend.getUserFriendAlias())) {
                    oldName = shareInvitation.getInitiatorAlias();
                    newName = friend.getFriendPhone();
                } else {
                    oldName = shareInvitation.getInitiatorAlias();
                    newName = "\"" + friend.getUserFriendAlias() + "\"";
                }

                shareInvitation.setDescription(description.replace(oldName, newName));
            }
            notices.add(new Notice(shareInvitation));
        }
    }

    /**
     * Fetches the first page of share notices for one batch, up to 20 entries, and opens the
     * rename screen for their target ids. The loading view is hidden as soon as any answer
     * arrives.
     */
    private void queryShareNoticeByBatchId(String batchId) {
        setLoading(true);
        IoTRequestHelper<BatchIdRequest> request = new IoTRequestHelper<>();
        BatchIdRequest batchIdRequest = new BatchIdRequest();
        batchIdRequest.setBatchId(batchId);
        batchIdRequest.setPageNo(1);
        batchIdRequest.setPageSize(20);

        request.setRequestInfo(batchIdRequest)
                .send(new ResponseCallback<BatchIdRequest, BatchShareNoticeData>() {
                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    @Override
                    public Class<BatchShareNoticeData> getDataType() {
                        return BatchShareNoticeData.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<BatchIdRequest> request) {
                        Logger.error(TAG, "getShareNoticeByBatchId，onResponse: Timeout");
                        setLoading(false);
                    }

                    @Override
                    public void onSuccess3(ApiRequest<BatchIdRequest> request, IoTResponse2<BatchShareNoticeData> response) {
                        Logger.debug(TAG, "respond:" + response);
                        setLoading(false);
                        if (response.getCode() == CODE_OK) {
                            BatchShareNoticeData data = response.getData();
                            // When the data is null or the notice list is empty, no screen is
                            // opened.
                            if (data == null)
                                return;

                            ArrayList<String> cIds = new ArrayList<>();
                            if (data.getNoticeList() == null || data.getNoticeList().isEmpty())
                                Logger.error(TAG, "share notice is null");
                            else {
                                for (ShareInvitation shareInvitation : data.getNoticeList())
                                    cIds.add(shareInvitation.getTargetId());

                                startRenameActivity(cIds, getString(R.string.my_nvr));
                            }
                        }
                    }

                    @Override
                    public void onFailure2(ApiRequest<BatchIdRequest> request, Exception e) {
                        Logger.error(TAG, "getShareNoticeByBatchId,onFailed: " + e.getMessage());
                        setLoading(false);
                    }
                });
    }

    /**
     * Last step of the load chain. records is null when the request failed, and any share notices
     * already added are still sorted and shown.
     */
    private void showNotices(List<FriendRecord> records) {
        addNotices(records);
        Collections.sort(notices);
        updateNoticeList();
    }

    /**
     * Share notices are added before friend requests are queried, so both kinds are in notices
     * when showNotices sorts them.
     */
    private void onShareNoticesLoaded(List<ShareInvitation> shareInvitations) {
        addShareNotices(shareInvitations);
        queryFriendAddNotice();
    }

    private void queryFriendAddNotice() {
        Observable.create(new ObservableOnSubscribe<FriendListResponse>() {
            @Override
            public void subscribe(ObservableEmitter<FriendListResponse> emitter) throws Exception {
                Response<FriendListResponse> response = RetrofitProvider.getAppGatewayApi().getFriendAddRequestList().execute();
                FriendListResponse body = response.body();
                // A null body is replaced with an empty response, so onNext always receives an
                // object. Its data can still be null, and addNotices accepts that.
                emitter.onNext(body == null ? new FriendListResponse() : body);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FriendListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(FriendListResponse value) {
                        if (isDestroyed()) {
                            Logger.debug(TAG, "activity is destroyed");
                            return;
                        }

                        List<FriendRecord> records = value.getData();
                        showNotices(records);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "queryFriendAddNotice:" + e.toString());
                        if (isDestroyed()) {
                            Logger.debug(TAG, "activity is destroyed");
                            return;
                        }
                        // Even after an error the chain finishes, so the loading view and the
                        // pull-to-refresh state are still cleared.
                        showNotices(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * First step of the load chain. It fills friendMap so share descriptions can show friend
     * names. Because of subscribeOn, the network call runs on an IO thread, and the results arrive
     * on the main thread.
     */
    private void queryFriends() {
        Observable.create(new ObservableOnSubscribe<List<FriendInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FriendInfo>> emitter) throws Exception {
                Response<FriendInfoListResponse> execute = RetrofitProvider.getAppGatewayApi().getUserFriendList().execute();
                FriendInfoListResponse body = execute.body();
                emitter.onNext(body == null ? new ArrayList<FriendInfo>() : body.getData());
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<FriendInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<FriendInfo> friendInfos) {
                        if (isDestroyed()) {
                            Logger.debug(TAG, "activity is destroyed");
                            return;
                        }

                        // A null list leaves friendMap as it is; onComplete still moves the chain
                        // on.
                        if (friendInfos == null)
                            return;

                        for (FriendInfo friend : friendInfos)
                            friendMap.put("" + friend.getFriendOpenId(), friend);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, e.toString());
                        if (isDestroyed()) {
                            Logger.debug(TAG, "activity is destroyed");
                            return;
                        }
                        // A failed friend query does not stop the chain. Share notices then load
                        // with whatever friendMap already holds.
                        queryShareNotices();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext, even when onNext returned early. The next step starts
                        // only here or in onError, so queryShareNotices runs once per load.
                        queryShareNotices();
                    }
                });
    }

    /**
     * Second step of the load chain. It requests up to 200 batch share notices from page 1. Unless
     * the activity is destroyed, every outcome calls onShareNoticesLoaded, with null on timeout,
     * failure or a non-200 code.
     */
    private void queryShareNotices() {
        IoTRequestHelper<NoticeListRequest> request = new IoTRequestHelper<>();
        NoticeListRequest noticeRequest = new NoticeListRequest();
        noticeRequest.setPageNo(1);
        noticeRequest.setPageSize(200);
        noticeRequest.setType("BATCH");

        request.setRequestInfo(noticeRequest)
                .send(new ResponseCallback<NoticeListRequest, PageResult>() {
                    @Override
                    public boolean isPostToMainThread() {
                        // Posted to the main thread, because the chain reads and appends to the
                        // shared notices list and friendMap.
                        return true;
                    }

                    @Override
                    public Class<PageResult> getDataType() {
                        return PageResult.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<NoticeListRequest> request) {
                        Logger.debug(TAG, "onResponse: Timeout");
                        if (isDestroyed())
                            return;
                        onShareNoticesLoaded(null);
                    }

                    @Override
                    public void onSuccess3(ApiRequest<NoticeListRequest> request, IoTResponse2<PageResult> response) {
                        Logger.debug(TAG, "respond:" + response);
                        if (response.getCode() == CODE_OK) {
                            if (isDestroyed())
                                return;

                            List<ShareInvitation> shareInvitations = response.getData().getData();
                            onShareNoticesLoaded(shareInvitations);
                        } else if (!isDestroyed()) {
                            onShareNoticesLoaded(null);
                        }
                    }

                    @Override
                    public void onFailure2(ApiRequest<NoticeListRequest> request, Exception e) {
                        Logger.debug(TAG, "getShareNotice onFailed: " + e.getMessage());
                        if (isDestroyed())
                            return;
                        onShareNoticesLoaded(null);
                    }
                });
    }

    @Override
    protected void getData() {
        // Replaced first because every step of the load chain only appends. Without this, each
        // refresh or each reload after an accept would show duplicate rows.
        notices = new ArrayList<>();
        queryFriends();
    }

    @Override
    protected void initUI() {
        emptyView = findViewById(R.id.view_empty);
        loadingView = findViewById(R.id.view_loading);
        refreshLayout = findViewById(R.id.devicelist_refreshlayout);
        loadingIcon = findViewById(R.id.iv_home_camera_header_loading);

        noticeList = findViewById(R.id.view_notice_list);
        noticeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.inset_recyclerview_divider);
        itemDecoration.setDrawable(drawable);
        noticeList.addItemDecoration(itemDecoration);
        setupRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // The loading view stays visible until the load chain reaches updateNoticeList.
        setLoading(true);
        getData();
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // The header spinner starts only when it has no animation, so repeated pulls do
                // not restart it. updateNoticeList closes the refresh indicator.
                if (loadingIcon.getAnimation() == null) {
                    Animation animation = AnimationUtils.loadAnimation(NoticeActivity.this, R.anim.loading);
                    animation.setInterpolator(new LinearInterpolator());
                    loadingIcon.startAnimation(animation);
                }

                getData();
            }
        });
    }

    /**
     * Hides the loading view and ends pull-to-refresh in every case. It then shows either the
     * empty view or a new adapter over the current notices.
     */
    private void updateNoticeList() {
        setLoading(false);
        refreshLayout.finishRefresh();
        if (notices == null || notices.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            noticeList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            noticeList.setVisibility(View.VISIBLE);

            NoticeAdapter adapter = new NoticeAdapter(notices);
            adapter.setListener(new NoticeAdapter.OnNoticeClickListener() {
                @Override
                public void onNoticeClick(View v, Notice notice, boolean accept) {
                    // Type 1 notices are friend requests; any other type is handled as a share
                    // invitation.
                    if (notice.getType() == 1)
                        confirmAddFriend(notice, accept);
                    else
                        handleShareRequest(notice, accept);
                }
            });
            noticeList.setAdapter(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only the Rx subscriptions. The IoT request callbacks are not tracked there and
        // use their own isDestroyed checks.
        compositeDisposable.clear();
    }

    /**
     * When the id list is null or empty, nothing is started and an error is logged.
     */
    public void startRenameActivity(ArrayList<String> iotIds, String defaultName) {
        if (iotIds == null || iotIds.isEmpty()) {
            Logger.error(TAG, "call startRenameActivity, iotId list is empty!");
            return;
        }

        RenamedDeviceActivity.start(this, iotIds, defaultName);
    }
}
