/*
 * Lists the unattended call records of one camera and opens a record's video when it is tapped.
 * getData looks up the device by the iot id from the intent and starts two independent requests.
 * checkVipExpire decides whether a record opens as cloud video or PVR video, and loadMessages
 * fetches the records for showMessages. The two run in parallel, so a tap made before the VIP
 * check answers uses the default of false and opens the PVR page. Both subscriptions are
 * registered with the activity's disposables.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireResp;
import com.zennetra.picamera.callback.ItemInsertListener;
import com.zennetra.picamera.home.tabmessage.LinearLayoutManagerWrap;
import com.zennetra.picamera.skyhttp.BaseResponse2;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.CallRecord;
import com.zennetra.picamera.skyhttp.model.PageResult;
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

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Response;

public class UnattendedInfoListActivity extends BaseActivity {
    private static final String TAG = UnattendedInfoListActivity.class.getSimpleName();
    private LoadingView loadingView;
    private View noMessageHint;
    private RecyclerView messageList = null;
    private TextView messageTips;

    /**
     * Looked up in the device store; its device name keys the record request and its iot id keys
     * the VIP check.
     */
    private CameraInfo device;
    private UnattendedMessageAdapter adapter;

    /**
     * Chooses the detail page in openDetail. It becomes true only when the VIP check returns HTTP
     * 200 with expire info whose status is 1.
     */
    private boolean isCloudVideo = false;

    /**
     * Only the iot id is passed; getData looks up the CameraInfo again.
     */
    public static void start(Context context, CameraInfo camera) {
        Intent intent = new Intent(context, UnattendedInfoListActivity.class);
        intent.putExtra("extra_iot_id",camera.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_unattended_list);
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent == null) {
            Logger.error(TAG, "getData. intent is null");
            return;
        }
        String iotId = intent.getStringExtra("extra_iot_id");
        Logger.info(TAG, "iotId: " + iotId);

        device = App.getInstance().getDeviceStore().getDevice(iotId);
        checkVipExpire();

        loadMessages(device.getDeviceName());
    }

    @Override
    protected void initUI() {
        loadingView = findViewById(R.id.view_loading);
        noMessageHint = findViewById(R.id.view_no_msg_hint);
        messageList = findViewById(R.id.view_message_list);
        messageTips = findViewById(R.id.view_message_tips);
    }


    private void openDetail(CameraInfo device, CallRecord item) {
        if (isCloudVideo) {
            UnattendedCloudVideoActivity.start(this, device, item);
        } else {
            UnattendedPVRVideoActivity.start(this, device, item);
        }
    }

    /**
     * A null or empty list shows the no-message hint and hides both the list and the tips.
     * Otherwise a new layout manager and adapter are set and click handling is attached. A group
     * decoration gets the same list, so its grouping lines up with adapter positions.
     */
    private void showMessages(List<CallRecord> messages) {
        if (messages == null || messages.size() <= 0) {
            noMessageHint.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.GONE);
            messageTips.setVisibility(View.GONE);
            return;
        }

        LinearLayoutManagerWrap layoutManager = new LinearLayoutManagerWrap(this, LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        adapter = new UnattendedMessageAdapter(messages);
        messageList.setAdapter(adapter);
        messageList.setAnimation(null);
        adapter.setClickListener(itemClickListener);

        UnattendedMessageGroupItemDecoration itemDecoration = new UnattendedMessageGroupItemDecoration(this);
        itemDecoration.setMessages(messages);
        messageList.addItemDecoration(itemDecoration);

        adapter.notifyDataSetChanged();

        noMessageHint.setVisibility(View.GONE);
        messageList.setVisibility(View.VISIBLE);
        messageTips.setVisibility(View.VISIBLE);
    }

    private void loadMessages(String deviceKey) {

        // The loading view is hidden again on every outcome: success, a failed code or a thrown
        // error.
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(RetrofitProvider.getAppGatewayApi()
                .getUnattendedRecords(deviceKey, 0, 10 * 49)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse2<PageResult>>() {
                    @Override
                    public void accept(BaseResponse2<PageResult> response) throws Exception {
                        // A non-200 code or missing data shows get_info_failed and leaves the list
                        // views as they were.
                        if (response.getCode() != 200 || response.getData() == null) {
                            ToastUtils.show(getResources().getString(R.string.get_info_failed));
                        } else {
                            showMessages(response.getData().getRecords());

                        }
                        loadingView.setVisibility(View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtils.show(getResources().getString(R.string.get_info_failed));
                        loadingView.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * Resets isCloudVideo to false, then runs the blocking cloud VIP request on the io scheduler.
     * A non-200 HTTP status or a body without expire info leaves the flag false and logs a
     * warning. An exception thrown by execute() inside Observable.create reaches onError, which
     * also sets the flag to false.
     */
    private void checkVipExpire() {
        isCloudVideo = false;
        Observable.create(new ObservableOnSubscribe<Response<CloudVipExpireResp>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<CloudVipExpireResp>> emitter) throws Exception {
                Response<CloudVipExpireResp> response = RetrofitProvider.getAppApi().getCloudVipExpireInfo(device.getDeviceIotId()).execute();
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<CloudVipExpireResp>>() {

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Response<CloudVipExpireResp> response) {

                // This checks the raw HTTP status, not an application code, because the request
                // yields a plain Retrofit Response.
                if (HttpURLConnection.HTTP_OK != response.code()) {
                    Log.w(TAG, "checkVipExpire require CloudVipExpireInfo failed. response: " + response.toString());
                    return;
                }
                if (null == response.body() || null == response.body().getExpireInfo()) {
                    Log.w(TAG, "checkVipExpire require CloudVipExpireInfo failed response.body(): null. ." +
                            "response: " + response.toString());
                    return;
                }

                isCloudVideo = response.body().getExpireInfo().getStatus() == 1;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.info(TAG, "getVipExpire onError：" + e.toString());
                e.printStackTrace();
                isCloudVideo = false;
            }
        });
    }


    /**
     * Uses the tapped position to index the adapter's own list, the same list passed to
     * showMessages, and opens that record for the current device.
     */
    private ItemInsertListener itemClickListener = new ItemInsertListener() {

        @Override
        public void onItemInserted(ViewGroup parent, View view, int position) {
            CallRecord item = adapter.getMessages().get(position);
            openDetail(device, item);
        }
    };

}
