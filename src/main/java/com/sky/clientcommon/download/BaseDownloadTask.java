package com.sky.clientcommon.download;

/**
 * State shared by download tasks: sizes, state code, outcome and error message, and the object
 * the download is for, if a callback named one.
 */
public abstract class BaseDownloadTask implements DownloadStatus {

    /** Full size in bytes; 0 or less when not known yet. */
    protected long totalSize;

    protected long downloadedBytes;

    protected boolean succeeded;

    protected String errorMessage;

    private volatile int state;

    private Object concernObject;

    protected BaseDownloadTask(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return state;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setConcernObject(Object concernObject) {
        this.concernObject = concernObject;
    }

    @Override
    public void setStatus(int status) {
        setState(status);
    }

    @Override
    public void setDownloadedSize(long downloadedSize) {
        this.downloadedBytes = downloadedSize;
    }

    @Override
    public void setSuccess(boolean success) {
        this.succeeded = success;
    }

    @Override
    public void setErrorMsg(String errorMsg) {
        setErrorMessage(errorMsg);
    }
}
