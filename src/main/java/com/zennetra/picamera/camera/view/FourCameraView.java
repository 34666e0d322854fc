/*
 * Shows one camera tile: a name label, a video surface, a loading indicator and a tips panel used
 * when no picture can be shown. showCameraInfo fills the tile and, only for an online camera,
 * hides the tips and builds a muted CameraLivePresenter bound to this tile's surface and loading
 * view, then hands it to the caller. setNewCameraInfo refreshes the same label and tips without
 * building a presenter. Every constructor inflates the layout first, so the view fields are set
 * before either method can run.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sky.shadowui.WeakReferenceHandler;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraLivePresenter;
import com.zennetra.picamera.view.SkyLoadingView;

public class FourCameraView extends FrameLayout {

    private static final String TAG = FourCameraView.class.getSimpleName();

    private View noTips;
    private TextView name;
    private TextView noTipsTextView;
    private SkyPlayView skyPlayView;
    private SkyLoadingView loadingView;

    public FourCameraView(Context context) {
        super(context);
        initView();
    }

    public FourCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FourCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflating with this as the root attaches the layout's children to this frame, which is why
     * the findViewById calls that follow, made on this view, find them.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.four_camera_view, this);
        noTips = findViewById(R.id.no_device_layout);
        noTipsTextView = (TextView) findViewById(R.id.no_device_layout_tips);
        name = (TextView) findViewById(R.id.play_name);
        skyPlayView = findViewById(R.id.play_view);
        loadingView = findViewById(R.id.view_seek_loading);
    }

    /**
     * There are three outcomes. Null info shows the no-camera tip and returns null. Offline info
     * shows the name and the offline tip and returns null. Online info hides the tips and returns
     * a new presenter. A null result therefore means no live stream was set up for this tile, and
     * each call with online info builds another presenter.
     */
    public CameraLivePresenter showCameraInfo(CameraInfo info, WeakReferenceHandler mHandler, BaseActivity activity, int position) {
        if (info != null) {
            name.setText(info.getNickName());
            if (info.isOnline()) {
                noTips.setVisibility(View.GONE);
                CameraLivePresenter cameraLivePresenter = new CameraLivePresenter(activity, skyPlayView, loadingView, info, mHandler);
                cameraLivePresenter.setPosition(position);
                // Tiles start muted.
                cameraLivePresenter.setMute(true);
                return cameraLivePresenter;
            } else {
                noTips.setVisibility(View.VISIBLE);
                noTipsTextView.setText(R.string.offline);
            }
        } else {
            noTips.setVisibility(View.VISIBLE);
            noTipsTextView.setText(R.string.no_camera);
        }
        return null;
    }

    /**
     * Applies the same label and tips logic as showCameraInfo to a new CameraInfo but touches no
     * presenter, so nothing here starts or stops a stream.
     */
    public void setNewCameraInfo(CameraInfo info) {
        if (info != null) {
            name.setText(info.getNickName());
            if (info.isOnline()) {
                noTips.setVisibility(View.GONE);
            } else {
                noTips.setVisibility(View.VISIBLE);
                noTipsTextView.setText(R.string.offline);
            }
        } else {
            noTips.setVisibility(View.VISIBLE);
            noTipsTextView.setText(R.string.no_camera);
        }
    }
}
