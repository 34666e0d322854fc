package com.sky.clientcommon.download;

/**
 * Told how one download goes, by url. When isPostToMainThread() is true, the manager calls it on
 * the main thread; otherwise on the download thread.
 */
public interface DownloadCallback {

    boolean isPostToMainThread();

    void onDownloadStart(String url);

    void onDownloadProgress(String url, long downloadedSize, long totalSize);

    void onDownloadComplete(String url, String filePath);

    void onDownloadCancel(String url);

    void onDownloadFailed(String url, String errorMsg);
}
