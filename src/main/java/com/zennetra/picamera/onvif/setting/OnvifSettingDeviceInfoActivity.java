/*
 * Shows details of one ONVIF camera (name, model, firmware, IP address, serial number) and lets
 * the user reboot it or restore its factory settings. The device arrives as JSON in the launching
 * intent, together with a type that later picks which list page to go back to. Each device action
 * is confirmed in a bottom dialog. It then runs two streams at once: the ONVIF request on an IO
 * thread, and a fixed ten-second timer. The timer hides the loading overlay and leaves the page.
 * While either action is running, its flag makes the back key take the same exit.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.BottomDialog;
import com.zennetra.picamera.onvif.ApDeviceActivity;
import com.zennetra.picamera.onvif.OnvifActivity;
import com.zennetra.picamera.onvif.OnvifActivityV2;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifResponse;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The view references are assigned in initViews and used by the fill methods, so initViews has to
 * run before getData.
 */
public class OnvifSettingDeviceInfoActivity extends OnvifBaseActivity implements View.OnClickListener {

    private static final String TAG = OnvifSettingDeviceInfoActivity.class.getSimpleName();
    private CommonSettingItemView3 nameItem;
    private CommonSettingItemView3 modelItem;
    private CommonSettingItemView3 firmwareVersionItem;
    private CommonSettingItemView3 ipAddressItem;
    private CommonSettingItemView3 serialNumberItem;
    private TextView confirmButton;
    private BottomDialog rebootDialog;
    private LoadingView loadingView = null;
    /**
     * True from the moment reboot starts until its timer ends or the request fails; onBackPressed
     * reads it.
     */
    private boolean isRebooting;
    private boolean isRestoring;
    private TextView restoreFactoryButton;
    private BottomDialog restoreFactoryDialog;

    /**
     * The device is serialized to JSON under "extra_data_key". The int type goes under
     * "extra_type", which returnToPreviousPage reads later to choose the destination page.
     */
    public static void start(Context context, OnvifDevice device, int type) {
        Intent intent = new Intent(context, OnvifSettingDeviceInfoActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(device));
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    // Extracts the first dotted four-part address found in the given text
    private String parseIpAddress(String address) {
        // Null or empty input returns null at once, with no regex work.
        if (TextUtils.isEmpty(address)) return null;

        String regex;
        regex = "(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(address);
        // find looks for the first match anywhere in the text rather than requiring the whole
        // string to match. Text with no such run gives null.
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    private void returnToPreviousPage() {
        // If "extra_type" is missing, the default is TYPE_SOFT_AP, so only an explicit TYPE_ONVIF
        // opens OnvifActivityV2. Every other value goes to ApDeviceActivity. This activity is only
        // left by starting the next one; it is not finished here.
        if (getIntent().getIntExtra("extra_type", OnvifActivity.TYPE_SOFT_AP) == OnvifActivity.TYPE_ONVIF) {
            OnvifActivityV2.start(this);
        } else {
            ApDeviceActivity.start(this);
        }
    }

    private void updateModel() {
        modelItem.setRightTitle(onvifDevice.getInformation().getModel());
    }

    private void restoreFactory() {
        // The flag is set before any async work starts, so a back press during the wait already
        // goes through returnToPreviousPage.
        isRestoring = true;
        loadingView.setHint(getString(R.string.restore_factory_ing));
        loadingView.setVisibility(View.VISIBLE);

        // The timer runs on its own, apart from the request result. After ten seconds it hides the
        // overlay and leaves the page, whether the request succeeded, returned false, or is still
        // running.
        Observable.timer(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Observer<Long>() {
                            Disposable disposable;

                            @Override
                            public void onSubscribe(Disposable disposable) {
                                // The timer keeps its own disposable so it can take just itself
                                // out of the shared composite when it ends, without touching the
                                // request's subscription.
                                this.disposable = disposable;
                                compositeDisposable.add(disposable);
                            }

                            @Override
                            public void onNext(Long aLong) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                compositeDisposable.remove(disposable);
                                isRestoring = false;
                                loadingView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onComplete() {
                                compositeDisposable.remove(disposable);
                                isRestoring = false;
                                loadingView.setVisibility(View.INVISIBLE);
                                returnToPreviousPage();
                            }
                        }
                );

        // Observable.create wraps the blocking OnvifUtils call so it runs on an IO thread. The
        // result is delivered back on the main thread, where the toast and views are touched.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                OnvifResponse response = OnvifUtils.restoreFactory(onvifDevice);
                // A null response counts as failure, the same as a response whose isSuccess is
                // false. Only an exception thrown by the call reaches onError.
                e.onNext(response != null && response.isSuccess());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(Boolean success) {
                Logger.log(TAG, "success:" + success);
                // A false result only shows a toast. The overlay and the pending timer are left as
                // they are, so the page still exits when the timer fires.
                if (!success) {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.log(TAG, "onError = " + e.getMessage());
                ToastUtils.show(getString(R.string.setting_failed));
                isRestoring = false;
                loadingView.setVisibility(View.INVISIBLE);
                // Clearing the whole composite also cancels the pending timer. The page therefore
                // stays open, which is why the flag and overlay are reset here by hand.
                compositeDisposable.clear();
            }

            @Override
            public void onComplete() {
                Logger.log(TAG, "onComplete: ");
            }
        });
    }

    private void showRebootDialog() {
        // A new dialog is built on every tap, and the rebootDialog field is overwritten each time.
        rebootDialog = new BottomDialog();
        rebootDialog.setTitle(getString(R.string.reminder))
                .setContentText(getString(R.string.confirm_reboot_device))
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel));

        rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
            // In this listener, onShow is where the action runs. It first dismisses the dialog,
            // then starts the reboot, so the loading overlay is not hidden behind the dialog.
            @Override
            public void onShow(BaseDialogFragment dialogFragment) {
                dialogFragment.dismiss();
                reboot();
            }

            @Override
            public void onDismiss(BaseDialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }
        });
        // The dialog is placed in the R.id.dialog_fragment container under the tag "rebootDialog".
        // The restore dialog uses the same container with a different tag.
        rebootDialog.showDialog(getSupportFragmentManager(), R.id.dialog_fragment, "rebootDialog");
    }

    private void showRestoreFactoryDialog() {
        restoreFactoryDialog = new BottomDialog()
                .setTitle(getString(R.string.restore_factory_setting))
                .setConfirmText(getString(R.string.confirm))
                .setContentText(getString(R.string.restore_factory_setting_hint))
                .setCancelText(getString(R.string.cancel));

        restoreFactoryDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment dialogFragment) {
                dialogFragment.dismiss();
                restoreFactory();
            }

            @Override
            public void onDismiss(BaseDialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }
        });
        restoreFactoryDialog.showDialog(getSupportFragmentManager(), R.id.dialog_fragment, "restoreDialog");
    }

    public void refreshDeviceInfo() {
        // A null device gives an empty name here, but the firmware lookup on the next line reads
        // onvifDevice directly.
        String osdName = onvifDevice != null ? onvifDevice.getOsdName() : "";
        nameItem.setRightTitle(osdName);
        firmwareVersionItem.setRightTitle(onvifDevice.getInformation().getFirmwareVersion());
        updateModel();
    }

    @Override
    protected void getData() {
        super.getData();
        // Without a device nothing is filled in, and the items keep their layout defaults.
        if (onvifDevice == null)
            return;

        refreshDeviceInfo();
        updateAddressAndSerialNumber();
    }

    @Override
    protected void initUI() {
        initViews();
    }


    public void initViews() {
        nameItem = (CommonSettingItemView3) findViewById(R.id.view_setting_name);
        modelItem = (CommonSettingItemView3) findViewById(R.id.view_model);
        firmwareVersionItem = (CommonSettingItemView3) findViewById(R.id.view_firmware_version);
        ipAddressItem = (CommonSettingItemView3) findViewById(R.id.view_ip_address);
        serialNumberItem = (CommonSettingItemView3) findViewById(R.id.view_device_sn);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        restoreFactoryButton = (TextView) findViewById(R.id.view_restore_factory);

        nameItem.setOnClickListener(v -> {
        });

        confirmButton = (TextView) findViewById(R.id.view_confirm);
        // The activity is the one click listener for both buttons, and onClick sorts the taps by
        // view id.
        confirmButton.setOnClickListener(this);

        restoreFactoryButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // During a running action, back does not pop this page. It opens the page for the stored
        // type, the same place the timer would go.
        if (isRebooting || isRestoring) {
            returnToPreviousPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_confirm) {
            showRebootDialog();
        } else if (view.getId() == R.id.view_restore_factory) {
            showRestoreFactoryDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_onvif_setting_info);
        // getData fills the items, so the layout must be set and the item views already bound
        // before this call.
        getData();
    }

    @Override
    protected void onDestroy() {
        // A disposed CompositeDisposable cancels both timers and both requests. It also disposes
        // anything added to it later, so callbacks that arrive late do not keep running.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    public void updateAddressAndSerialNumber() {
        if (!TextUtils.isEmpty(onvifDevice.getAddress())) {
            ipAddressItem.setRightTitle(parseIpAddress(onvifDevice.getAddress()));
        } else {
            ipAddressItem.setRightTitle(getString(R.string.unknown));
        }
        ipAddressItem.setVisibility(View.VISIBLE);

        // An empty or null serial number is shown as the "unknown" string, the same fallback the
        // address uses.
        if (!TextUtils.isEmpty(onvifDevice.getInformation().getSerialNumber())) {
            serialNumberItem.setRightTitle(onvifDevice.getInformation().getSerialNumber());
        } else {
            serialNumberItem.setRightTitle(getString(R.string.unknown));
        }
    }

    protected void reboot() {
        // Same two-stream flow as restoreFactory, with its own flag and hint text.
        isRebooting = true;
        loadingView.setHint(getString(R.string.rebooting));
        loadingView.setVisibility(View.VISIBLE);

        // After ten seconds this timer clears isRebooting and leaves the page. The device reply
        // has no effect on when it fires.
        Observable.timer(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<Long>() {
                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        this.disposable = disposable;
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        compositeDisposable.remove(disposable);
                        isRebooting = false;
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.remove(disposable);
                        isRebooting = false;
                        loadingView.setVisibility(View.INVISIBLE);
                        returnToPreviousPage();
                    }
                }
        );

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                OnvifResponse response = OnvifUtils.reboot(onvifDevice);
                // The emitted value is true only when a non-null response reports success.
                e.onNext(response != null && response.isSuccess());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(Boolean success) {
                Logger.log(TAG, "success:" + success);
                // The toast is the only sign of a refused reboot. The overlay stays visible until
                // the timer ends.
                if (!success) {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.log(TAG, "onError = " + e.getMessage());
                ToastUtils.show(getString(R.string.setting_failed));
                isRebooting = false;
                loadingView.setVisibility(View.INVISIBLE);
                // Clearing the composite also cancels the pending timer, so the page stays open
                // with the overlay hidden.
                compositeDisposable.clear();
            }

            @Override
            public void onComplete() {
                Logger.log(TAG, "onComplete: ");
            }
        });
    }
}
