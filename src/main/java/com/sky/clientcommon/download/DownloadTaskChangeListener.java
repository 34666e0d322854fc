package com.sky.clientcommon.download;

/**
 * Told when the manager's task table changes.
 */
public interface DownloadTaskChangeListener {

    void onDownloadTaskAdd(DownloadTask task);

    void onDownloadTaskRemove(DownloadTask task);

    void onDownloadTaskReplace(DownloadTask newTask, DownloadTask oldTask);
}
