/*
 * Lists the channel devices of one NVR and starts their firmware upgrades. The NVR is found in the
 * app's device store by the IoT id passed in the intent. Its channel list is then fetched on an IO
 * thread and delivered on the main thread. On success an adapter is built over the returned
 * SparseArray and immediately told to start all upgrades. Of the adapter's upgrade events, only
 * the check-complete one does anything here: it toggles the "upgrade all" button, whose click asks
 * the adapter to upgrade every pending device.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.nvrsetting.upgrade.DeviceUpgrade;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * NVR 通道设备 升级 界面
 */
public class NVRSubDeviceUpgradeActivity extends BaseActivity implements DeviceUpgrade.UpgradeListener {

    /**
     * May be null if the IoT id from the intent is not in the device store; it is still handed to
     * the sub-device request.
     */
    private CameraInfo deviceInfo;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Stays null until the channel list loads successfully, which is why the "upgrade all" click
     * checks it first.
     */
    private ItemDeviceAdapter adapter;
    private TextView upgradeAllView;

    /**
     * Starts empty and is replaced by the request result; SparseArray keys come from that result.
     */
    private SparseArray<CameraInfo> subDevices = new SparseArray<>();

    private static final String EXTRA_ID = "extra_iot_id";

    /**
     * Only the IoT id goes into the intent, and the receiving activity looks the device up again;
     * cameraInfo must not be null here.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NVRSubDeviceUpgradeActivity.class);
        intent.putExtra(EXTRA_ID, cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }


    @Override
    protected void getData() {
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra(EXTRA_ID);
            Logger.debug(TAG, "deviceId: " + deviceId);
            deviceInfo = App.getInstance().getDeviceStore().findDevice(deviceId);
            loadSubDeviceInfo();
        }
    }

    /**
     * The loading view is shown before subscribing and hidden in both the success and the error
     * path.
     */
    private void loadSubDeviceInfo() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.requestSubDeviceInfo(deviceInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<SparseArray<CameraInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Collected in the base class's compositeDisposable with the screen's
                        // other subscriptions.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(ApiResult<SparseArray<CameraInfo>> apiResult) {
                        Logger.info(TAG, "initSubDeviceInfo, accept：" + apiResult.isSuccess());
                        // The response can arrive after the activity is gone, so views are left
                        // untouched in that case.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (apiResult.isSuccess()) {
                            subDevices = apiResult.getData();
                            setupDeviceList();
                        } else {
                            Logger.error(TAG, "get sub device info failed");
                            ToastUtils.show(getString(R.string.get_nvr_channel_info_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError, get sub device info failed:" + e.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.get_nvr_channel_info_failed));
                    }
                });
    }

    /**
     * Only runs after a successful load, so the adapter always wraps the fetched channels;
     * upgrades start as soon as the adapter is attached.
     */
    private void setupDeviceList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.color.camera_setting_item_separate_line));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new ItemDeviceAdapter(subDevices);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        adapter.startAllUpgrades();
    }


    @Override
    protected void initUI() {
        recyclerView = findViewById(R.id.view_device_list);
        loadingView = findViewById(R.id.view_loading);
        upgradeAllView = findViewById(R.id.view_upgrade_all);
        upgradeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.upgradeAllPending();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_sub_device_upgrade);
        getData();
    }

    @Override
    public void onUpgradeStarted() {

    }

    @Override
    public void onUpgradeFinished() {

    }

    @Override
    public void onDeviceUpgraded(CameraInfo cameraInfo) {

    }

    /**
     * The success flag is only logged. The button's visibility comes from the static
     * DeviceUpgrade.hasDeviceForDownload(), so it reflects every tracked device, not only the one
     * whose check just finished.
     */
    @Override
    public void onCheckComplete(boolean success, DeviceUpgrade deviceUpgrade) {
        Logger.info(TAG, "onCheckComplete, hasNew:" + success);
        boolean hasDevice = DeviceUpgrade.hasDeviceForDownload();
        Logger.info(TAG, "hasDeviceForDownload:" + hasDevice);
        if (hasDevice) {
            upgradeAllView.setVisibility(View.VISIBLE);
        } else {
            upgradeAllView.setVisibility(View.GONE);
        }
    }
}
