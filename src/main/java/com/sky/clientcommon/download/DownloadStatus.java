package com.sky.clientcommon.download;

/**
 * The state of a download that its manager updates: 1 created, 2 started, 3 downloading,
 * 4 completed, 5 cancelled, 6 failed.
 */
public interface DownloadStatus {

    void setStatus(int status);

    void setDownloadedSize(long downloadedSize);

    void setSuccess(boolean success);

    void setErrorMsg(String errorMsg);
}
