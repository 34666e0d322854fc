package com.zennetra.picamera.camera.presenter;

import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.R;

/**
 * Landscape PTZ (lens moving) control: the rocker inside the given layout, or the layout itself
 * when it holds no rocker.
 */
public class LensPresenter extends ViewPresenter {

    public LensPresenter(ViewGroup rootView) {
        super(findRocker(rootView));
    }

    private static View findRocker(ViewGroup rootView) {
        View rocker = rootView.findViewById(R.id.view_rocker);
        return null != rocker ? rocker : rootView;
    }
}
