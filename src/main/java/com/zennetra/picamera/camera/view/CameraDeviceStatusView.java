package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.AppConstants;

/**
 * Overlay with three sublayouts: offline, shut down and starting up. Each show method makes one
 * visible, hides the other two and shows this view.
 */
public class CameraDeviceStatusView extends ConstraintLayout implements View.OnClickListener {
    private static final String TAG = CameraDeviceStatusView.class.getSimpleName();
    private ViewGroup offlineLayout = null;
    private ViewGroup startingUpLayout = null;
    private ViewGroup shutdownLayout = null;
    private TextView offlineTitleView;
    private TextView lookHelpView;
    private final RotateAnimation rotateAnimation;
    private OfflineLookHelpClickListener offlineLookHelpClickListener = null;
    private StartUpDeviceClickListener startUpDeviceClickListener = null;

    public CameraDeviceStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_camera_device_status, this);
        offlineLayout = (ViewGroup)findViewById(R.id.sub_layout_offline);
        offlineTitleView = findViewById(R.id.view_offline_title);
        lookHelpView = findViewById(R.id.view_look_help);
        shutdownLayout = (ViewGroup)findViewById(R.id.sub_layout_shutdown);
        startingUpLayout = (ViewGroup)findViewById(R.id.sub_layout_starting_up);
        findViewById(R.id.view_look_help).setOnClickListener(this);
        findViewById(R.id.view_start_up).setOnClickListener(this);
        // Pivot at half the view's own width and height, so the icon turns in place; 2000 ms per
        // turn, repeating.
        rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(AppConstants.DEFAULT_INTERPOLATOR);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Reuses the offline sublayout with the 4G-data texts. The help link's visibility stays as the
     * last showOffline call left it.
     */
    public void showNo4gData() {
        offlineLayout.setVisibility(VISIBLE);
        offlineTitleView.setText(R.string.no_4g_data);
        lookHelpView.setText(R.string.expansion_4g_data);
        shutdownLayout.setVisibility(INVISIBLE);
        startingUpLayout.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
    }

    public void showShutdown() {
        shutdownLayout.setVisibility(VISIBLE);
        offlineLayout.setVisibility(INVISIBLE);
        startingUpLayout.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
    }

    public void showRebooting() {
        startingUpLayout.setVisibility(VISIBLE);
        offlineLayout.setVisibility(INVISIBLE);
        shutdownLayout.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
        ImageView imageView = (ImageView)startingUpLayout.findViewById(R.id.view_refreshing);
        // The refresh icon is optional in the layout; without it nothing is animated.
        if (imageView != null) {
            imageView.startAnimation(rotateAnimation);
        }
    }

    /**
     * With lookHelp false the help link is GONE and takes no space.
     */
    public void showOffline(boolean lookHelp) {
        offlineLayout.setVisibility(VISIBLE);
        if (lookHelp) {
            lookHelpView.setVisibility(VISIBLE);
        } else {
            lookHelpView.setVisibility(View.GONE);
        }
        // The texts are set on every call because showNo4gData writes other strings into the same
        // views.
        offlineTitleView.setText(R.string.camera_offline);
        lookHelpView.setText(R.string.watch_help);
        shutdownLayout.setVisibility(INVISIBLE);
        startingUpLayout.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to the matching listener; a click with no listener set is dropped.
        int viewId = view.getId();
        if (R.id.view_look_help == viewId) {
            if (offlineLookHelpClickListener != null) {
                offlineLookHelpClickListener.onClick(this);
            }
        } else if (R.id.view_start_up == viewId) {
            if (startUpDeviceClickListener != null) {
                startUpDeviceClickListener.onClick(this);
            }
        }
    }

    public void setOfflineLookHelpClickListener(OfflineLookHelpClickListener listener) {
        offlineLookHelpClickListener = listener;
    }

    /**
     * Clicks on the children go only through the two dedicated listeners, not through this one.
     */
    @Deprecated
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    public void setStartUpDeviceClickListener(StartUpDeviceClickListener listener) {
        startUpDeviceClickListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any state other than VISIBLE clears the spinner so it does not keep running while
        // hidden.
        if (visibility != VISIBLE) {
            ImageView imageView = (ImageView)startingUpLayout.findViewById(R.id.view_refreshing);
            if (imageView != null) {
                imageView.clearAnimation();
            }
        }
    }

    public interface OfflineLookHelpClickListener {
        void onClick(CameraDeviceStatusView view);
    }

    public interface StartUpDeviceClickListener {
        void onClick(CameraDeviceStatusView view);
    }
}
