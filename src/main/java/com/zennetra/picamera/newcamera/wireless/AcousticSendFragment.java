/*
 * Shows the sound-sending screen: a status GIF taken from the product's network config, a hint and
 * one button. The button first starts sending and, after the activity reports the send done, opens
 * the countdown. The button's label decides what a tap does, so showSendDone's switch to
 * R.string.next_step changes the action. When the product data the GIF URL needs is not cached
 * yet, it is requested and the lookup then runs again.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.view.CommonTitleView;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AcousticSendFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AcousticSendFragment";
    private CommonTitleView titleView = null;
    private Button sendButton;
    private TextView hintText;
    private ImageView statusImage;
    /**
     * The five-second enable timer, disposed in onPause.
     */
    private Disposable enableDisposable;
    /**
     * Holds only the latest request started by loadStatusImage; onDestroy disposes that one.
     */
    private Disposable productInfoDisposable;

    public static AcousticSendFragment newInstance() {
        Bundle args = new Bundle();
        AcousticSendFragment fragment = new AcousticSendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void initViews(View view) {
        titleView = view.findViewById(R.id.view_title);
        titleView.setOnClickListener(this);
        sendButton = view.findViewById(R.id.view_button);
        sendButton.setOnClickListener(this);
        // The button starts disabled and is enabled by the five-second timer, by showSendDone or
        // on pause, whichever comes first.
        sendButton.setEnabled(false);
        hintText = view.findViewById(R.id.view_hint);
        hintText.setText(R.string.acoustic_has_send);
        statusImage = view.findViewById(R.id.view_hint_picture);
        // statusImage must be assigned before this call, since the image is loaded into it.
        loadStatusImage();
        Completable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        enableDisposable = d;
                    }

                    @Override
                    public void onComplete() {
                        sendButton.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void loadStatusImage() {
        // Walks the cached ProductInfo, then its NetworkConfig, then the config's image key, then
        // the file URL map to find the GIF URL. If product info or network config is missing, it
        // starts a request, returns without touching the image, and on success runs the whole
        // lookup again. Any other gap leaves imageUrl null.
        AcousticSendActivity activity = (AcousticSendActivity) requireActivity();
        SetupInfo setupInfo = activity.buildLocalTimeZone();
        String imageUrl = null;
        if (setupInfo != null) {
            String pk = setupInfo.getProductKey();
            ProductInfo productInfo = ProductInfoManager.getInstance().getProductInfo(setupInfo.getProductKey());
            if (productInfo == null) {
                // retry(3) resubscribes up to three more times after an error before onError logs
                // it.
                ProductInfoManager.getInstance().fetchProductInfo(pk, setupInfo.getDeviceName(), true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry(3)
                        .subscribe(new SingleObserver<ApiResult<ProductInfo>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                productInfoDisposable = d;
                            }

                            @Override
                            public void onSuccess(ApiResult<ProductInfo> productInfoApiResult) {
                                AcousticSendFragment.this.loadStatusImage();
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }
                        });
                return;
            } else {
                NetworkConfig networkConfig = productInfo.getNetworkConfig();
                if (networkConfig == null) {
                    Logger.d(TAG, "initUI: networkConfig is null");
                    productInfo.retrieveNetworkConfig()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess(new Consumer<ApiResult<NetworkConfig>>() {
                                @Override
                                public void accept(ApiResult<NetworkConfig> networkConfigApiResult) throws Exception {
                                    loadStatusImage();
                                }
                            })
                            .retry(3)
                            .subscribe(new SingleObserver<ApiResult<NetworkConfig>>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    productInfoDisposable = d;
                                }

                                @Override
                                public void onSuccess(ApiResult<NetworkConfig> networkConfigApiResult) {
                                    loadStatusImage();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                    return;
                } else {
                    String image = networkConfig.getSoundwaveWifiConfigImage();
                    if (image != null) {
                        Map<String, String> map = productInfo.getFileUrlMap();
                        if (map != null) {
                            imageUrl = map.get(image);
                        } else {
                            Logger.d(TAG, "initUI: fileUrlMap is null");
                        }
                    } else {
                        Logger.d(TAG, "initUI: getCameraStatusLightImage is null");
                    }
                }
            }
        } else {
            Logger.d(TAG, "initUI: setupInfo is null");
        }
        Logger.d(TAG, "initUI: " + imageUrl);
        // Glide ties the request to statusImage's lifecycle; with a null URL only the loading
        // placeholder is shown.
        Glide.with(statusImage)
                .asGif()
                .placeholder(R.drawable.image_loading)
                .load(imageUrl)
                .into(statusImage);
    }

    void showSendDone() {
        // Setting the label to R.string.next_step is what makes the next tap in onClick open the
        // countdown.
        sendButton.setEnabled(true);
        sendButton.setText(R.string.next_step);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.acoustic_has_send);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_button: {
                // The label, not a flag, picks the action: after showSendDone a tap opens the
                // countdown; before that it disables the button and starts sending.
                if (TextUtils.equals(getString(R.string.next_step), sendButton.getText())) {
                    ((AcousticSendActivity) requireActivity()).showCountDown();
                } else {
                    sendButton.setEnabled(false);
                    ((AcousticSendActivity) requireActivity()).startPlaying();
                }
                break;
            }
            case R.id.view_title: {
                // 点击标题直接退出
                requireActivity().finish();
                break;
            }
            default: {
                // Only the button and the title use this listener, so any other id is an
                // unexpected view.
                throw new IllegalStateException("Unexpected value: " + v.getId());
            }
        }
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acoustic_send, container, false);
        // 初始化界面
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is dropped and the button enabled directly, so it can be tapped on return even
        // if the five seconds had not passed.
        if (enableDisposable != null) {
            enableDisposable.dispose();
        }
        sendButton.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the latest product-info or network-config request, so its callback cannot
        // reload the image after the fragment is gone.
        if (productInfoDisposable != null) {
            productInfoDisposable.dispose();
        }
    }
}
