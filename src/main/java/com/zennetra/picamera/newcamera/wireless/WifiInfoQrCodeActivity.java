/*
 * Runs the Wi-Fi QR-code step of camera setup: it hosts a fragment that draws the code, and can
 * swap in a countdown fragment. getData reads SetupInfo from the intent before the layout is set,
 * and registers this activity as a status listener for the device id. That listener is removed in
 * onDestroy or in handleSetupSuccess. Each onResume starts discovery and a 120000 ms countdown,
 * and onPause stops discovery and the prompt sound. Each outcome leads to another screen: a bind
 * failure, a timeout, device data arriving, or the device coming online in the "setup network"
 * task.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.callback.ResultListener;
import com.zennetra.picamera.event.DeviceEventManager;
import com.zennetra.picamera.device.DeviceStatus;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.utils.SoundManager;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class WifiInfoQrCodeActivity extends FinalNodeActivity implements ResultListener {
    private static final String TAG8 = "WifiInfoQrCodeActivity";
    /**
     * Countdown length passed on every resume: 120000 ms, two minutes.
     */
    private static final int TIMEOUT_MS = 120000;
    private WifiInfoQrCodeFragment qrCodeFragment;
    private CountDownFragment countDownFragment;
    /**
     * Stream id returned by SoundManager.play. Zero means no id is held, and onPause uses that to
     * choose between stopping one stream and stopping all sounds.
     */
    private int soundId = 0;

    /**
     * getData reads the info back with getParcelableExtra under "extra_setup_info", so the two
     * keys must match.
     */
    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent();
        intent.putExtra("extra_setup_info", setupInfo);
        intent.setClass(context, WifiInfoQrCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    protected void onBindFailed(int code, String errorMsg) {
        super.onBindFailed(code, errorMsg);
        // Hands the code and message to the failure screen, then finishes so Back does not return
        // to the QR code.
        BindFailedActivity.startWithSetupInfo(this, setupInfo, code, errorMsg);
        finish();
    }

    @Override
    public void onResult(@NonNull String iotId, @NonNull DeviceStatus status) {
        Logger.debug(TAG8, "onThingStatusChanged: ");
        // Status events that arrive while the activity is not in its started state are dropped.
        if (!isStartedState()) {
            return;
        }
        // Success needs all three conditions: the event is for this setup's device, the device
        // store reports it online, and the task is "setup network".
        if (setupInfo != null && TextUtils.equals(iotId, setupInfo.getIotId())
                && App.getInstance().getDeviceStore().getDevice(iotId).isOnline()
                && TextUtils.equals("setup network", setupInfo.getTask())) {
            handleSetupSuccess();
        }
    }

    /**
     * Sets the window brightness override (Android uses 0.0 to 1.0, with a negative value meaning
     * the system default) and keeps the screen on while this window shows.
     */
    public void setScreenBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onTimeout(int type, String errorMsg) {
        super.onTimeout(type, errorMsg);
        vibrate();
        TimeoutFailedActivity.start(this, setupInfo, type, errorMsg);
        finish();
    }

    @Override
    protected void onDeviceDiscovered(DeviceInfo deviceInfo) {
        Logger.debug(TAG8, "onFoundDevice: :" + deviceInfo);
        // The discovered device is bound only outside the "setup network" task; in that task,
        // success comes from onResult instead.
        if (!TextUtils.equals("setup network", setupInfo.getTask())) {
            bindDevice(deviceInfo);
        }
    }

    @Override
    protected void getData() {
        // Fills the inherited setupInfo field that the other methods and the fragment read; a null
        // extra leaves it null and skips listener registration.
        SetupInfo setupInfo = getIntent().getParcelableExtra("extra_setup_info");
        this.setupInfo = setupInfo;
        if (setupInfo != null && setupInfo.getIotId() != null) {
            DeviceEventManager deviceEventManager = DeviceEventManager.getInstance();
            deviceEventManager.addStatusListener(setupInfo.getIotId(), this);
        }
    }

    @Override
    protected void initUI() {
        qrCodeFragment = WifiInfoQrCodeFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, qrCodeFragment)
                .commit();
    }

    @Override
    public void startCountdown(int millisFuture) {
        // Discovery is started before the inherited countdown. Because onResume calls this method,
        // each return to the foreground restarts both, after onPause has stopped discovery.
        startDiscovery();
        super.startCountdown(millisFuture);
    }

    @Override
    protected void onDeviceDataReceived(String iotId) {
        Logger.debug(TAG8, "onBindDeviceSuccess: ");
        super.onDeviceDataReceived(iotId);
        vibrate();
        // Skips the naming screen if the activity is already finishing, for example after a
        // timeout or failure already launched another screen.
        if (!isFinishing()) {
            NamedDeviceActivity.launch(WifiInfoQrCodeActivity.this, iotId);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that setupInfo is already set when the layout and its
        // fragment are created.
        getData();
        setContentView(R.layout.activity_wifi_info_qr_code);
        // One second after creation, plays the raw sound named by R.string.raw_wifi_qr_code. The
        // timer runs on RxJava's computation scheduler, and its disposable joins
        // compositeDisposable.
        Completable.timer(1, TimeUnit.SECONDS)
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        final String name = getString(R.string.raw_wifi_qr_code);
                        int resId = ResourceUtils.getRawResId(WifiInfoQrCodeActivity.this, name);
                        final SoundManager soundManager = SoundManager.getInstance();
                        // Keeps the stream id so onPause can stop just this sound.
                        soundId = soundManager.play(resId);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDiscovery();
        // If play has not yet run (id still 0), every sound is stopped instead, so nothing keeps
        // playing after the pause.
        if (soundId != 0) {
            SoundManager.getInstance().stop(soundId);
            soundId = 0;
        } else {
            SoundManager.getInstance().stopAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts a full 120000 ms countdown.
        startCountdown(TIMEOUT_MS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in getData, using the same device id.
        if (setupInfo != null && setupInfo.getIotId() != null) {
            DeviceEventManager.getInstance().removeStatusListener(setupInfo.getIotId(), this);
        }
    }

    /**
     * Returns the setup info unchanged; the fragment reads the SSID and password from it.
     */
    public SetupInfo buildLocalTimeZone() {
        return setupInfo;
    }

    public void showCountDown() {
        // Reuses one countdown fragment, which replaces whatever is in the container with a slide
        // animation.
        if (countDownFragment == null) {
            countDownFragment = CountDownFragment.newInstance();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.full_slide_in_right, R.anim.full_slide_out_left)
                .replace(R.id.container, countDownFragment)
                .commit();
    }

    public void handleSetupSuccess() {
        try {
            Logger.debug(TAG8, "setupNetworkSuccess: ");
            DeviceEventManager deviceEventManager = DeviceEventManager.getInstance();
            // Unregisters first, so further online events for this device cannot trigger success
            // again while the activity finishes.
            deviceEventManager.removeStatusListener(setupInfo.getIotId(), this);
            vibrate();
            ToastUtils.show(getString(R.string.config_network_success));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) { // 判断手机硬件是否有振动器
            // API 26 and later take a VibrationEffect; older versions use the long-duration
            // overload. Both vibrate for 350 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(1 * 350, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(350);
            }
        }
    }
}
