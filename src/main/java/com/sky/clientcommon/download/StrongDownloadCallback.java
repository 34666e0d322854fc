package com.sky.clientcommon.download;

/**
 * A DownloadCallback the manager holds strongly; other callbacks are held only weakly and are
 * dropped once their owner is gone.
 */
public interface StrongDownloadCallback extends DownloadCallback {
}
