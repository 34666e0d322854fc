package com.zennetra.picamera.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;

/**
 * Base of the three home tabs. The view is made once by createView and set up by initView; the
 * home activity hides and shows the tabs and tells the current one through onShow and onHide.
 */
public abstract class HomeBaseFragment extends Fragment {

    private static final String TAG = "HomeBaseFragment";

    protected View rootView;

    protected abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    protected abstract void initView(View rootView);

    protected abstract String getFragmentName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createView(inflater, container);
            initView(rootView);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * The cloud VIP state of a device kept by the home activity, or null when none is kept.
     */
    protected CloudVipExpireInfo getCachedVipInfo(String iotId) {
        if (getActivity() instanceof HomeActivity) {
            return ((HomeActivity) getActivity()).buildProtocolSpan(iotId);
        }
        return null;
    }

    /**
     * Keeps the cloud VIP state of a device in the home activity for the tabs.
     */
    protected void cacheCloudVipInfo(String iotId, CloudVipExpireInfo thingModel) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).cacheBannerInfo(iotId, thingModel);
        }
    }

    /**
     * Called when the home activity makes this tab the current one, or resumes with it.
     */
    public void onShow() {
        Logger.d(TAG, "onShow: " + getFragmentName());
    }

    /**
     * Called when the home activity pauses while this tab is the current one.
     */
    public void onHide() {
        Logger.d(TAG, "onHide: " + getFragmentName());
    }
}
