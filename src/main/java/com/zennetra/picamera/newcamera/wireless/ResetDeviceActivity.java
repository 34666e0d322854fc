/*
 * Shows the reset step of camera setup: an animated reset image from cached product info, a prompt
 * sound one second after creation, and a next button that simply goes back. The image key comes
 * from the product's network config and is turned into a URL through the product's file map; any
 * missing link leaves the URL null. The sound timer and its stop logic on pause follow the same
 * pattern as InitDeviceActivity.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.utils.SoundManager;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ResetDeviceActivity extends BaseActivity {

    private static final String TAG = "ResetDeviceActivity";
    private View nextStepView;
    private Disposable timerDisposable;
    /**
     * Id returned by SoundManager.play, or 0 when none is recorded. onPause uses 0 to choose
     * stopAll over stopping one stream.
     */
    private int statusLightId;
    private SetupInfo setupInfo;

    public static void start(Context context, SetupInfo setupInfo) {
        Intent starter = new Intent(context, ResetDeviceActivity.class);
        starter.putExtra("extra_setup_info", setupInfo);
        context.startActivity(starter);
    }

    private void goBack() {
        // Back navigation returns to the screen that opened this one, which the status light
        // screen leaves on the stack.
        onBackPressed();
    }

    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        setupInfo = intent.getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void initUI() {
        nextStepView = findViewById(R.id.view_next_step);
        nextStepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        ImageView imageView = findViewById(R.id.view_reset_picture);
        String url = null;
        if (setupInfo != null) {
            // Unlike InitDeviceActivity, nothing is fetched here. Product info for this device
            // name is read from the cache; if it is not there yet, the placeholder stays.
            ProductInfo productInfo = ProductInfoManager.getInstance().getProductInfo(setupInfo.getProductKey());
            // A missing product collapses to a null config, so the single check below covers both
            // cases.
            NetworkConfig networkConfig = productInfo != null ? productInfo.getNetworkConfig() : null;
            if (networkConfig != null) {
                String cameraResetImageKey = networkConfig.getCameraResetImage();
                if (cameraResetImageKey != null) {
                    // productInfo is non-null here, because networkConfig can only be non-null
                    // when it is.
                    Map<String, String> fileUrlMap = productInfo.getFileUrlMap();
                    if (fileUrlMap != null) {
                        url = fileUrlMap.get(cameraResetImageKey);
                    } else {
                        Logger.d(TAG, "initUI: fileUrlMap is null");
                    }
                } else {
                    Logger.d(TAG, "initUI: getCameraStatusLightImage is null");
                }
            } else {
                Logger.d(TAG, "initUI: networkConfig is null");
            }
        } else {
            Logger.d(TAG, "initUI: setupInfo is null");
        }

        Logger.d(TAG, "initUI: " + url);
        // Glide is called even when url is null, so every path through this method issues the
        // request.
        Glide.with(imageView)
                .asGif()
                .placeholder(R.drawable.image_loading)
                .load(url)
                .into(imageView);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupInfo is read before setContentView, so it is set before the layout is inflated.
        getData();
        setContentView(R.layout.activity_reset_device);

        // Without observeOn, onComplete and the sound call run on the timer's computation thread
        // rather than on the main thread.
        Completable.timer(1, TimeUnit.SECONDS)
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onComplete() {
                        // Plays the same raw_init_device sound as the status light screen and
                        // keeps its id for onPause.
                        int resourceId = ResourceUtils.getRawResId(ResetDeviceActivity.this, getString(R.string.raw_init_device));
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
            // Cancels the sound if the one-second delay has not yet elapsed; onResume starts no
            // new timer.
            timerDisposable.dispose();
        }

        // Stops the recorded stream and clears the id, or stops all sounds when no id was
        // recorded.
        if (statusLightId != 0) {
            SoundManager.getInstance().stop(statusLightId);
            statusLightId = 0;
        } else {
            SoundManager.getInstance().stopAll();
        }
    }
}
