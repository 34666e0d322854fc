/*
 * A plain RecyclerView holder whose setCameraInfo passes the CameraInfo to the item view's setData
 * only when that view is a TabCameraView, and otherwise does nothing.
 */
package com.zennetra.picamera.home.tabcamera;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.CameraInfo;

public class CameraListViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "CameraListViewHolder";

    public CameraListViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        if(itemView instanceof TabCameraView) {
            ((TabCameraView) itemView).setData(cameraInfo);
        }
    }
}
