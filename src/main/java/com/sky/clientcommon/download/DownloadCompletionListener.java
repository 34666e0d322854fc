/*
 * Declares a completion listener type that adds no members beyond those of DownloadListener.
 */
package com.sky.clientcommon.download;

public interface DownloadCompletionListener extends DownloadListener
{
}
