/*
 * Shows one OTT set-top box as a home-list card with a title, a placeholder video image, and
 * remote-controller, install-app and setting buttons. setData stores the CameraInfo and shows its
 * display name. The placeholder and the remote-controller button open the box's home web app; the
 * install button opens its app-apply page. Each of these asks the app gateway for the box's
 * intranet IP on an IO thread, then opens CloudMarketActivity with the URL back on the main
 * thread. The setting button opens TvVideoCallSettingActivity for the device.
 */
package com.zennetra.picamera.home.tabcamera;

import com.zennetra.picamera.ServerSetting;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.setting.TvVideoCallSettingActivity;
import com.zennetra.picamera.skyhttp.BaseResponse2;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.IntranetInfo;
import com.zennetra.picamera.tvtelephonecall.VideoCallingActivity;
import com.zennetra.picamera.view.RedPointImageView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 *
 * 首页界面ott智能机顶盒设备列表项子类
 *
 */
public class OttItemView extends ConstraintLayout implements View.OnClickListener, TabCameraView {
    //日志标记
    private static final String TAG = OttItemView.class.getSimpleName();

    /**
     * Web-app paths appended to the server base from ServerSetting. The first %s takes the
     * intranet IP and the second takes the device id.
     */
    private static final String HOME_PAGE_URL_FORMAT = "/ott-webapp/#/homePage?ip=%s&deviceId=%s";
    private static final String APP_APPLY_URL_FORMAT = "/ott-webapp/#/appApply?ip=%s&deviceId=%s";

    /**
     * left icon
     */
    private ImageView leftIcon = null;

    /**
     * device nickname
     */
    private TextView titleText = null;

    /**
     * placeholder video view
     */
    private ImageView placeholderView = null;

    /**
     * 遥控器
     */
    private RedPointImageView remoteControllerView = null;

    /**
     * 安装网页应用
     */
    private RedPointImageView installAppView = null;
    /**
     * 设置
     */
    private RedPointImageView settingView = null;

    /**
     * 数据
     */
    private CameraInfo cameraInfo = null;

    /**
     * constructor function for OttItemView
     *
     * @param context current activity
     */
    public OttItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.layout_ott_item_view, this);
        initView();
    }

    /**
     * view initialize
     */
    private void initView() {
        placeholderView = findViewById(R.id.view_player_placeholder);
        placeholderView.setOnClickListener(this);
        leftIcon = findViewById(R.id.view_left_icon);
        titleText = findViewById(R.id.view_title_text);

        remoteControllerView = findViewById(R.id.view_remote_controller);
        remoteControllerView.setOnClickListener(this);
        installAppView = findViewById(R.id.view_install_app);
        installAppView.setOnClickListener(this);
        settingView = findViewById(R.id.view_icon_setting);
        settingView.setOnClickListener(this);

        Resources resources = getContext().getResources();
        // Unlike the NVR card, no padding is set here, and the card also gets a top margin.
        setBackground(resources.getDrawable(R.drawable.home_camera_item_view_bg_default));

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = resources.getDimensionPixelOffset(R.dimen.lazydimen_40);
        params.leftMargin = resources.getDimensionPixelOffset(R.dimen.lazydimen_30);
        params.rightMargin =  resources.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(params);
    }

    /**
     * urlFormat must hold two %s placeholders, filled with the IP and then the device id. A failed
     * request shows the same failure toast and opens nothing. So does a response without code 200,
     * without data, or without a non-empty intranet IP.
     */
    private void openWebApp(String urlFormat) {
        RetrofitProvider.getAppGatewayApi().getIntranetInfo(cameraInfo.getDeviceId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse2<IntranetInfo>>() {
                    @Override
                    public void accept(BaseResponse2<IntranetInfo> response) throws Exception {
                        if (response.getCode() == 200
                                && null != response.getData()
                                && !TextUtils.isEmpty(response.getData().getIntranetIp())) {
                            String ip = response.getData().getIntranetIp();
                            String url = String.format(urlFormat, ip, cameraInfo.getDeviceId());
                            CloudMarketActivity.startWithUrl(getContext(), url, false, 0);
                        } else {
                            ToastUtils.show(getResources().getString(R.string.get_info_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtils.show(getResources().getString(R.string.get_info_failed));
                    }
                });
    }

    /**
     * 发起视频通话
     */
    private void startVideoCall(String deviceId) {
        VideoCallingActivity.start(this.getContext(), deviceId);
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Pause, destroy, refresh and showLoading do nothing for this card.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Throws if called before setData, because cameraInfo is still null.
        titleText.setText(cameraInfo.getDisplayName());
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View v) {
        // The placeholder and the remote-controller button share one target. The setting screen
        // receives an empty string as its last argument.
        switch (v.getId()) {
            case R.id.view_player_placeholder:
            case R.id.view_remote_controller:
                String homePageUrl = ServerSetting.url("https://app.example") + HOME_PAGE_URL_FORMAT;
                openWebApp(homePageUrl);
                break;
            case R.id.view_install_app:
                String appApplyUrl = ServerSetting.url("https://app.example") + APP_APPLY_URL_FORMAT;
                openWebApp(appApplyUrl);
                break;
            case R.id.view_icon_setting:
                TvVideoCallSettingActivity.start(getContext(), cameraInfo.getDeviceId(), cameraInfo.getDeviceTitle(), "");
                break;
            default:
                break;
        }
    }

    @Override
    public void setData(CameraInfo cameraInfo) {
        // Calls onResume so the title appears as soon as the data is set.
        this.cameraInfo = cameraInfo;
        onResume();
    }

    @Override
    public void showLoading() {
    }
}
