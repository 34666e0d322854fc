package com.sky.clientcommon.download;

/**
 * A DownloadCallback that names the object the download is for; the manager stores it on the
 * task. At most one such callback per download.
 */
public interface ConcernObjectDownloadCallback extends DownloadCallback {

    Object getTarget();
}
