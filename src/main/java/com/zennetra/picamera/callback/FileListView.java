/*
 * Contract for a screen listing alarm files. It covers list refresh and the empty state, item
 * clicks, the file a message resolves to, progress display, and the selection, upload, share,
 * download and delete actions.
 */
package com.zennetra.picamera.callback;

import android.view.View;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.alarm.model.AlarmMessage;

import java.io.File;

public interface FileListView {
    void refreshList();
    void showEmptyView();
    /**
     * Takes the row view and any number of child view ids to attach click handling to.
     */
    void bindClickViews(View convertView, int... ids);
    void onItemClick(CameraInfo cameraInfo, AlarmMessage item);
    void onItemLongClick(CameraInfo cameraInfo, AlarmMessage item);
    void onFileReady(CameraInfo cameraInfo, File file, boolean fromPush);
    void clearItems();
    void showProgress();
    void dismissProgress();
    void showTipDialog();
    void onCancelSelect();
    void onSelectAll();
    void onUploadError();
    void onShare();
    void onUploadDone();
    void onUpload();
    void onDownloadDone();
    void onDownload();
    void onDelete();

    /** The list leaves its active state; views with nothing to pause keep this default. */
    default void onStandby() {
    }
}
