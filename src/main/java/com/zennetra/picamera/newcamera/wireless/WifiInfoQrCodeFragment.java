/*
 * Shows a QR code that encodes the Wi-Fi SSID and password from the host activity's setup info.
 * After 8 seconds it reveals a button that makes the host show its countdown fragment.
 * generateQrCode writes the image as a JPEG in the cache directory on the io scheduler, then loads
 * it into the view on the main thread. Tapping the title finishes the host. The fragment must be
 * hosted by WifiInfoQrCodeActivity, because it casts requireActivity() to that type.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.QrCodeUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class WifiInfoQrCodeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "WifiInfoQrCodeFragment";
    private ImageView qrCodeView;
    private TextView button;
    /**
     * Written on the io thread inside generateQrCode and read in onNext on the main thread.
     */
    private String qrCodePath;
    private Disposable timerDisposable;
    private Disposable qrCodeDisposable;

    private void generateQrCode() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // If this runs while detached or under another host, requireActivity or the cast
                // throws. Observable.create routes that exception to onError, which logs it.
                WifiInfoQrCodeActivity activity = (WifiInfoQrCodeActivity) requireActivity();
                SetupInfo setupInfo = activity.buildLocalTimeZone();
                //缓存地址
                qrCodePath = activity.getCacheDir().getAbsolutePath() + File.separatorChar + "qrCode" + File.separatorChar + "wifi.jpeg";
                try {
                    //创建目录
                    FileUtils.forceMkdirParent(new File(qrCodePath));
                    // Puts a literal backslash and 1 before the SSID, and a backslash and 2 before
                    // the password. For SSID Home and password pw123, content is \1Home\2pw123.
                    String content = String.format("\\1%s\\2%s", setupInfo.getSsid(), setupInfo.getPassword());
                    Point point = new Point();
                    // The QR image's side length is the display width in pixels.
                    activity.getWindowManager().getDefaultDisplay().getSize(point);
                    //生成二维码
                    boolean success = QrCodeUtil.generateQrCode(point.x, content, qrCodePath);
                    emitter.onNext(success);
                    emitter.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        qrCodeDisposable = d;
                    }

                    @Override
                    public void onNext(Boolean success) {
                        Logger.debug(TAG, "onNext: " + success);
                        // A false result from QrCodeUtil leaves the image view empty.
                        if (success) {
                            //显示二维码
                            Glide.with(qrCodeView)
                                    .load(qrCodePath)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(qrCodeView);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static WifiInfoQrCodeFragment newInstance() {
        Bundle args = new Bundle();
        WifiInfoQrCodeFragment fragment = new WifiInfoQrCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setScreenBrightness(float brightness) {
        Window window = requireActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void initViews(View view) {
        qrCodeView = view.findViewById(R.id.view_qr_code);
        button = view.findViewById(R.id.view_button);
        button.setOnClickListener(this);
        view.findViewById(R.id.view_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });
        // Sets full brightness while the code is on screen, which helps a camera read it.
        setScreenBrightness(1.0f);
        generateQrCode();
    }

    @Override
    public void onClick(View v) {
        // Only view_button uses this listener; the title has its own handler that finishes the
        // host the same way.
        switch (v.getId()) {
            case R.id.view_button:
                WifiInfoQrCodeActivity activity = (WifiInfoQrCodeActivity) requireActivity();
                activity.showCountDown();
                break;
            case R.id.view_title:
                requireActivity().finish();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds it to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_wifi_info_qr_code, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the pending timer and QR generation so their callbacks do not touch views after
        // the fragment is destroyed.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (qrCodeDisposable != null) {
            qrCodeDisposable.dispose();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume: ");
        // Each resume starts a fresh 8-second timer and stores its disposable in timerDisposable,
        // replacing the previous one.
        Completable.timer(8, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onComplete() {
                        // Shows the next-step button, which leads to the countdown screen.
                        button.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
