/*
 * Reads a camera's video encoder settings over ONVIF, shows the first two encoders as main-stream
 * and sub-stream tabs, and writes edited values back. Loading runs as a chain of RxJava Singles:
 * the blocking call runs on the io scheduler and the result is handled on the main thread. The
 * chain goes loadEncoders, then fetchMainEncoderOptions, then fetchSubEncoderOptions, then
 * applyEncoderOptions, which hands each encoder and its options to its StreamSettingFragment page.
 * Saving checks both pages, writes the sub stream, then the main stream, and reloads everything on
 * success. Every subscription is added to the inherited compositeDisposable.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList.VideoEncoder;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderOptions;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * onvif setting
 */
public class OnvifVideoSettingActivity extends OnvifBaseActivity implements View.OnClickListener {

    private TextView saveButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LoadingView loadingView;
    private TextView setDefaultButton;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Page 0 is the main stream and page 1 is the sub stream, matching the title order in
     * createPageTitles; both are created in setupViewPager before any load result arrives.
     */
    private StreamSettingFragment mainFragment;
    private StreamSettingFragment subFragment;

    /**
     * Both must be non-null before applyEncoderOptions pushes anything to the pages; the main
     * options are stored before the sub options are requested.
     */
    private OnvifVideoEncoderOptions mainEncoderOptions;
    private OnvifVideoEncoderOptions subEncoderOptions;

    //setting
    private VideoEncoder mainEncoder;
    /**
     * mainEncoder is entry 0 and subEncoder is entry 1 of the device's encoder list. A device that
     * returns fewer than two leaves subEncoder null, so loading and saving stop with a failure
     * toast. A reload only overwrites these when the new list is long enough.
     */
    private VideoEncoder subEncoder;

    /**
     * The device is passed as a JSON string under "extra_data_key", so whatever reads it back must
     * use the same key and JSON form.
     */
    public static void start(Context context, OnvifDevice onvif) {
        Intent intent = new Intent(context, OnvifVideoSettingActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvif));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_video_setting);
        // Starts the first load; initUI must already have bound setDefaultButton and loadingView,
        // or getData fails on them.
        getData();
    }

    @Override
    protected void getData() {
        super.getData();
        setDefaultButton.setEnabled(false);
        loadEncoders();
    }

    @Override
    protected void initUI() {
        saveButton = (TextView) findViewById(R.id.view_save);
        tabLayout = (TabLayout) findViewById(R.id.view_tab);
        viewPager = (ViewPager) findViewById(R.id.view_fragment_container);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        setDefaultButton = (TextView) findViewById(R.id.view_set_default);
        setDefaultButton.setEnabled(false);

        saveButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);
        // Building the pager here creates mainFragment and subFragment, which applyEncoderOptions
        // and the save path later use directly.
        setupViewPager();
    }


    /**
     * 获取编码Option
     */
    public OnvifVideoEncoderOptions getVideoEncoderOptions(String profileToken) {
        // A null reply becomes a failed options object, so subscribers only check isSuccess. In
        // RxJava 2, passing null to onSuccess would reach the error consumer as a
        // NullPointerException instead.
        OnvifVideoEncoderOptions list = (OnvifVideoEncoderOptions) OnvifUtils.getVideoEncoderConfigurationOptions(onvifDevice, profileToken);
        if (list == null) {
            OnvifVideoEncoderOptions err = new OnvifVideoEncoderOptions();
            err.setSuccess(false);
            err.setMessage("return is null");
            return err;
        } else {
            return list;
        }
    }

    /**
     * Second step of the load chain. On success it keeps the loading view showing and moves on to
     * the sub stream; on a null encoder, a failed reply or an error it hides the loading view and
     * shows a failure toast.
     */
    private void fetchMainEncoderOptions() {
        if (mainEncoder == null) {
            Logger.error(TAG, "getMainEncoderOptions, mainEncoder is null");
            loadingView.setVisibility(View.GONE);
            ToastUtils.show(getString(R.string.request_fail));
            return;
        }

        // mainEncoder is read on the io thread when the Single is subscribed, not when this method
        // is called.
        Disposable disposable = Single.create(new SingleOnSubscribe<OnvifVideoEncoderOptions>() {
                    @Override
                    public void subscribe(SingleEmitter<OnvifVideoEncoderOptions> e) throws Exception {
                        e.onSuccess(getVideoEncoderOptions(mainEncoder.getToken()));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnvifVideoEncoderOptions>() {
                    @Override
                    public void accept(OnvifVideoEncoderOptions params) throws Exception {
                        if (params.isSuccess()) {
                            mainEncoderOptions = params;
                            // Sub options are requested only after the main ones succeed, so the
                            // two requests never run at the same time.
                            fetchSubEncoderOptions();
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.show(getString(R.string.request_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.request_fail));
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Last network step of the load chain, so every outcome hides the loading view.
     */
    private void fetchSubEncoderOptions() {
        if (subEncoder == null) {
            Logger.error(TAG, "getSubEncoderOptions, subEncoder is null");
            loadingView.setVisibility(View.GONE);
            ToastUtils.show(getString(R.string.request_fail));
            return;
        }

        Disposable disposable = Single.create(new SingleOnSubscribe<OnvifVideoEncoderOptions>() {
                    @Override
                    public void subscribe(SingleEmitter<OnvifVideoEncoderOptions> e) throws Exception {
                        e.onSuccess(getVideoEncoderOptions(subEncoder.getToken()));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnvifVideoEncoderOptions>() {
                    @Override
                    public void accept(OnvifVideoEncoderOptions params) throws Exception {
                        // Hidden before the success check because the load sequence ends here
                        // either way.
                        loadingView.setVisibility(View.GONE);
                        if (params.isSuccess()) {
                            subEncoderOptions = params;
                            applyEncoderOptions();
                        } else {
                            ToastUtils.show(getString(R.string.request_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.request_fail));
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Used for the first load and again after a successful save, so the pages show what the device
     * now holds.
     */
    private void loadEncoders() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = Single.create(new SingleOnSubscribe<OnvifVideoEncoderList>() {
                    @Override
                    public void subscribe(SingleEmitter<OnvifVideoEncoderList> e) throws Exception {
                        // Same null-to-failure conversion as getVideoEncoderOptions, keeping null
                        // out of onSuccess.
                        OnvifVideoEncoderList list = (OnvifVideoEncoderList) OnvifUtils.getVideoEncoderConfigurations(onvifDevice);
                        if (list == null) {
                            list = new OnvifVideoEncoderList();
                            list.setSuccess(false);
                            list.setMessage("return is null");
                        }
                        e.onSuccess(list);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnvifVideoEncoderList>() {
                    @Override
                    public void accept(OnvifVideoEncoderList onvifVideoEncoderList) throws Exception {
                        // The request can outlive the activity; returning here avoids touching
                        // views of a destroyed screen.
                        if (isDestroyed()) {
                            return;
                        }
                        if (onvifVideoEncoderList.isSuccess()) {
                            if (onvifVideoEncoderList.getEncoderList() != null) {
                                // Worked cases: a list of one sets only mainEncoder, and after its
                                // options load fetchSubEncoderOptions stops at the null subEncoder
                                // with a toast. A list of three ignores the third entry. An empty
                                // list sets neither, and the chain goes on to
                                // fetchMainEncoderOptions.
                                if (onvifVideoEncoderList.getEncoderList().size() > 0) {
                                    mainEncoder = onvifVideoEncoderList.getEncoderList().get(0);
                                    Logger.debug(TAG, "mainEncoder:" + mainEncoder);
                                }
                                if (onvifVideoEncoderList.getEncoderList().size() > 1) {
                                    subEncoder = onvifVideoEncoderList.getEncoderList().get(1);
                                    Logger.debug(TAG, "subEncoder:" + subEncoder);
                                }
                                fetchMainEncoderOptions();
                            } else {
                                // A successful reply with no list hides the loading view without a
                                // toast.
                                loadingView.setVisibility(View.GONE);
                            }
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.show(getString(R.string.request_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.request_fail));
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    private void applyEncoderOptions() {
        // Guards against a partial chain; the pages are updated only when both option sets are
        // present.
        if (mainEncoderOptions == null || subEncoderOptions == null) {
            Logger.warn(TAG, "encoderOptions, mainEncoderOptions:" + mainEncoderOptions + " ,subEncoderOptions:" + subEncoderOptions);
            return;
        }
        mainFragment.setVideoEncoder(mainEncoder);
        mainFragment.setEncoderOptions(mainEncoderOptions);

        subFragment.setVideoEncoder(subEncoder);
        subFragment.setEncoderOptions(subEncoderOptions);
    }

    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        mainFragment = new StreamSettingFragment();
        subFragment = new StreamSettingFragment();
        fragments.add(mainFragment);
        fragments.add(subFragment);
        return fragments;
    }

    private List<String> createPageTitles() {
        List<String> pageTitles = new ArrayList<>();
        pageTitles.add(getString(R.string.main_stream));
        pageTitles.add(getString(R.string.sub_stream));
        return pageTitles;
    }

    private void setupViewPager() {
        // The adapter pairs titles and fragments by index, so both lists must keep the same
        // main-then-sub order.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), createPageTitles(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the save button is handled. Both pages are checked before any network write, so
        // invalid input sends nothing to the device.
        if (id == R.id.view_save) {
            if (!validateStreamSettings()) {
                return;
            }
            saveSubEncoderConfig();
        }
    }


    /**
     * applyInputs collects each page's current edits into a VideoEncoder, and checkParams checks
     * it using the stream name as its label. Main is checked first, so a bad main page stops
     * before the sub page is looked at. The locals shadow the fields and leave them unchanged.
     */
    private boolean validateStreamSettings() {
        VideoEncoder mainEncoder = mainFragment.applyInputs();
        if (!mainFragment.checkParams(mainEncoder, getString(R.string.main_stream))) {
            return false;
        }
        VideoEncoder subEncoder = subFragment.applyInputs();
        if (!subFragment.checkParams(subEncoder, getString(R.string.sub_stream))) {
            return false;
        }
        return true;
    }

    /**
     * Writes the sub stream first and chains to the main stream only if that write reports true,
     * so a failed sub write leaves the main stream untouched. Both encoders must have loaded, or
     * nothing is sent.
     */
    private void saveSubEncoderConfig() {
        if (mainEncoder == null || subEncoder == null) {
            ToastUtils.show(getString(R.string.save_failed_no_data));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                // The page inputs are read again at write time rather than reusing the objects
                // built during validation.
                VideoEncoder subEncoder = subFragment.applyInputs();
                Logger.debug(TAG, "subEncoder:" + subEncoder);
                // One call sends the token and every editable field; the device's boolean reply
                // decides whether the chain goes on.
                boolean result = OnvifUtils.setVideoEncoderConfiguration(onvifDevice, subEncoder.getToken(), subEncoder.getEncode(), subEncoder.getWidth(), subEncoder.getHeight(), subEncoder.getRateControl(), subEncoder.getFps(), subEncoder.getBitrate(), subEncoder.getGop());
                e.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        if (result) {
                            // The loading view stays visible while control passes to the
                            // main-stream write.
                            saveMainEncoderConfig();
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Reached only after the sub-stream write succeeds. Setting the loading view visible again
     * keeps it showing when this method runs on its own.
     */
    private void saveMainEncoderConfig() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                        VideoEncoder mainEncoder = mainFragment.applyInputs();
                        Logger.debug(TAG, "mainEncoder:" + mainEncoder);
                        boolean result = OnvifUtils.setVideoEncoderConfiguration(onvifDevice, mainEncoder.getToken(), mainEncoder.getEncode(), mainEncoder.getWidth(), mainEncoder.getHeight(), mainEncoder.getRateControl(), mainEncoder.getFps(), mainEncoder.getBitrate(), mainEncoder.getGop());
                        e.onSuccess(result);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        if (result) {
                            // A successful main write triggers a full reload, which ends by hiding
                            // the loading view and refilling both pages from the device.
                            loadEncoders();
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }
}
