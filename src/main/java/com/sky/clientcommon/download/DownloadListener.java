package com.sky.clientcommon.download;

/**
 * Plain listener of one download, by url.
 */
public interface DownloadListener {

    void onStart(String url);

    void onProgress(String url, long downloadedSize, long totalSize);

    void onCancel(String url);

    void onFailure(String url, String errorMessage);

    void onSuccess(String url, String destPath);
}
