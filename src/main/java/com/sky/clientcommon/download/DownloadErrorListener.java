/*
 * Failure callbacks for a download, each keyed by the request URL and carrying a missing-file or
 * I/O exception, an HTTP status code with or without its message, or a text message.
 */
package com.sky.clientcommon.download;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface DownloadErrorListener extends DownloadListener
{
	void onFileNotFound(String httpUrl, FileNotFoundException ex);
	void onIoError(String httpUrl, IOException ex);
	void onResponseCode(String httpUrl, int code);
	void onResponseCodeMessage(String httpUrl, int code, String message);
	void onMessage(String httpUrl, String message);
}
