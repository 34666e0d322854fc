/*
 * Shows the setup step where the user checks the camera's status light. It plays a prompt sound
 * one second after creation and loads an animated image of the light. The image URL comes from
 * cached product info for the setup's product key. When that info or its network config is
 * missing, it is fetched in the background and the lookup re-runs on success. The SetupInfo from
 * the extra_setup_info extra is passed on unchanged, either to Wi-Fi input (finishing this screen)
 * or to the reset screen (keeping this one on the back stack). Pausing cancels a pending sound and
 * stops one that is playing.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.utils.SoundManager;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InitDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "InitDeviceActivity";
    private TextView noSeeLightView;
    private TextView nextStepView;
    /**
     * Pending one-second delay before the prompt sound. It is disposed in onPause, so the sound
     * cannot start after the screen is left.
     */
    private Disposable timerDisposable;
    /**
     * Subscription of the product info fetch, kept so onDestroy can dispose it and no image lookup
     * re-runs after the activity is destroyed.
     */
    private Disposable productInfoDisposable;
    /**
     * Stream id returned by SoundManager.play. A value of 0 means no sound is recorded as playing,
     * and onPause then stops every sound instead of one.
     */
    private int statusLightId;
    private SetupInfo setupInfo;

    /**
     * Puts setupInfo under the extra_setup_info key, the same key that getData and goToWifiInput
     * read back.
     */
    public static void start(Context context, SetupInfo setupInfo) {
        Intent starter = new Intent(context, InitDeviceActivity.class);
        starter.putExtra("extra_setup_info", setupInfo);
        context.startActivity(starter);
    }

    private void openResetDevice() {
        // This activity is not finished, so going back from the reset screen returns here.
        ResetDeviceActivity.start(this, setupInfo);
    }

    private void goToWifiInput() {
        // Reads the setup info again from the launching intent rather than from the field; both
        // come from the same extra.
        Intent intent = getIntent();
        SetupInfo setupInfo = intent.getParcelableExtra("extra_setup_info");
        WifiInfoInputActivity.start(this, setupInfo);
        // Finishing removes this step from the back stack, so pressing back on Wi-Fi input skips
        // the status light screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_no_see_light_flashing:
                // The analytics event is sent before the reset screen opens, once per tap.
                AnalyticsEvents.trackAddDeviceNoSeeGreenlight(this);
                openResetDevice();
                break;
            case R.id.view_next_step:
                goToWifiInput();
                break;
        }
    }

    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        setupInfo = intent.getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void initUI() {
        noSeeLightView = findViewById(R.id.view_no_see_light_flashing);
        noSeeLightView.setOnClickListener(this);
        // setFlags replaces every paint flag, anti-aliasing included, with only the underline
        // flag, which is why anti-aliasing is switched back on in the next line.
        noSeeLightView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noSeeLightView.getPaint().setAntiAlias(true);

        nextStepView = findViewById(R.id.view_next_step);
        nextStepView.setOnClickListener(this);

        loadStatusLightImage();
    }

    // Loads the status light GIF, fetching missing product info or network config first and retrying afterwards
    private void loadStatusLightImage() {
        ImageView imageView = findViewById(R.id.view_init_picture);
        // Stays null unless every lookup step below succeeds; a null url is still handed to Glide
        // at the end.
        String url = null;
        if (setupInfo != null) {
            String productKey = setupInfo.getProductKey();

            ProductInfo productInfo = ProductInfoManager.getInstance().getProductInfo(setupInfo.getProductKey());
            // Without cached product info the method returns here and defers the image until the
            // fetch completes. retry(3) resubscribes up to three more times, so the request is
            // tried at most four times.
            if (productInfo == null) {

                ProductInfoManager.getInstance().fetchProductInfo(productKey, setupInfo.getDeviceName(), true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry(3)
                        .subscribe(new SingleObserver<ApiResult<ProductInfo>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                productInfoDisposable = d;
                            }

                            @Override
                            public void onSuccess(ApiResult<ProductInfo> apiResult) {
                                // Runs the whole method again so the cache lookup is repeated; the
                                // fetched result itself is not read here.
                                loadStatusLightImage();
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });

                return;
            }
            NetworkConfig networkConfig = productInfo.getNetworkConfig();
            if (networkConfig == null) {
                Logger.d(TAG, "initUI: networkConfig is null");

                // Same pattern one level down: the config is retrieved with up to four attempts,
                // and success re-runs the lookup from the start.
                productInfo.retrieveNetworkConfig()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry(3)
                        .subscribe(new SingleObserver<ApiResult<NetworkConfig>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(ApiResult<NetworkConfig> networkConfigApiResult) {
                                loadStatusLightImage();
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });

                return;
            }
            String cameraStatusLight = networkConfig.getCameraStatusLightImage();
            // The config names a file key, and fileUrlMap turns that key into the URL given to
            // Glide.
            if (cameraStatusLight != null) {

                Map<String, String> fileUrlMap = productInfo.getFileUrlMap();
                if (fileUrlMap != null) {
                    url = fileUrlMap.get(cameraStatusLight);
                } else {
                    Logger.d(TAG, "initUI: fileUrlMap is null");
                }
            } else {
                Logger.d(TAG, "initUI: getCameraStatusLightImage is null");
            }
        } else {
            Logger.d(TAG, "initUI: setupInfo is null");
        }

        Logger.d(TAG, "initUI: " + url);
        // asGif decodes the result as an animation, and the loading drawable shows while the
        // request is in flight.
        Glide.with(imageView)
                .asGif()
                .placeholder(R.drawable.image_loading)
                .load(url)
                .into(imageView);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData runs before setContentView, so setupInfo is already set before the layout is
        // inflated.
        getData();
        setContentView(R.layout.activity_init_device);

        // Completable.timer emits on the computation scheduler; observeOn moves onComplete,
        // and with it the sound call, to the main thread, the same thread as onPause.
        Completable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onComplete() {
                        int resourceId = ResourceUtils.getRawResId(InitDeviceActivity.this, getString(R.string.raw_init_device));
                        // The sound resource is resolved by the name held in the raw_init_device
                        // string. The returned id is kept so onPause can stop that one stream.
                        statusLightId = SoundManager.getInstance().play(resourceId);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timerDisposable != null) {
            // Cancels the timer if it has not fired yet. A screen paused within its first second
            // never plays the sound, and because onResume starts no new timer, it stays silent
            // after coming back.
            timerDisposable.dispose();
        }

        // A non-zero id stops only that stream and is reset to 0, so a later pause does not stop
        // it again. With no id, every sound in SoundManager is stopped.
        if (statusLightId != 0) {
            SoundManager.getInstance().stop(statusLightId);
            statusLightId = 0;
        } else {
            SoundManager.getInstance().stopAll();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the product info subscription is disposed here; the timer was already disposed in
        // onPause.
        if (productInfoDisposable != null) {
            productInfoDisposable.dispose();
        }
    }
}
