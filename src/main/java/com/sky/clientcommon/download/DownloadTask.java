/*
 * Downloads one URL into a temporary file named after the destination plus ".tmp", then renames it
 * onto the destination path. run() checks the URL and MD5 settings first, and skips the network if
 * the existing destination file already passes the MD5 check. Otherwise it calls doDownload() up
 * to maxRetries times and reports the outcome through a DownloadCallback. CallbackAdapter turns
 * those callbacks into DownloadListener and DownloadErrorListener calls. The volatile cancelled
 * flag can be set from another thread and is polled between chunks and between attempts; totalSize
 * and downloadedBytes are updated as the download goes.
 */
package com.sky.clientcommon.download;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.CommonUtils;
import com.sky.clientcommon.HttpClientHolder;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.NetworkUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * 文件下载任务
 */
public class DownloadTask extends BaseDownloadTask implements Runnable {
	private static final String TAG = DownloadTask.class .getSimpleName();
	/** 下载名称 */
	protected String name = null;
	/** 文件下载URL地址 */
	protected String url = null;

	/** 下载到本地完整文件路径 */
	protected String destPath = null;

	/** 外部提供的下载文件的MD5值 */
	protected String md5sum = null;

	/** 是否忽略外部提供的下载文件的MD5值，true:表示不启用 */
	protected boolean ignoreMd5sum = true;

	/** 每次写入数据后的延时（毫秒），小于等于0表示不延时 */
	protected final int sleepMillis = CommonUtils.getSystemPropertyInt("skyworth.appstore.downloadsleep", -1);

	/** 下载回调接口 */
	protected DownloadCallback callback = null;

	/** 重试次数，默认3次,如若重试3次后继续下载失败，则返回错误 */
	protected int maxRetries = 3;

	/** 取消下载任务标志，默认未取消 */
	protected volatile boolean cancelled = false;

	/** 任务当前状态，true:表示任务正在执行，false:表示下载任务已完成 */
	protected volatile boolean running = true;

	/** 调试标签 */
	protected Object tag;
	
	/** 当前任务创建时间 */
	protected long createTime = System.currentTimeMillis();

	/** 下载临时文件后缀 */
	public final static String TEMP_SUFFIX = ".tmp";
	private final static String RANGE_HEADER = "Range";
	private final static String CONTENT_RANGE_HEADER = "Content-Range";

	/**
	 * Builds the Range value from the resume offset and the known size, for example length 1000
	 * and totalSize 5000 give "bytes=1000-4999". When totalSize is 0 or below, the result is
	 * "bytes=0-" whatever the length, so an unknown size always restarts from the beginning.
	 */
	private String buildRangeHeader(long length, long totalSize) {
		Logger.debug(TAG, "length: " + length + ", totalSize: " + totalSize);

		if (totalSize <= 0) {
			return "bytes=0-";
		} else {
			return "bytes=" + length + "-" + String.valueOf(totalSize - 1);
		}
	}

	/**
	 * Passes the expected size as well as the expected MD5 to DownloadUtils.checkMd5sum, so the
	 * outcome can depend on totalSize as well as on the hash.
	 */
	private final boolean verifyMd5(File file) {
		return DownloadUtils .checkMd5sum(file.getAbsolutePath(), md5sum, totalSize);
	}

	public DownloadTask(String name, String url, String destPath, String md5sum, boolean ignoreMd5sum, long totalSize,
			DownloadErrorListener errorListener) {
		// CallbackAdapter's constructor takes a DownloadListener, and its instanceof check stores
		// this listener as the error listener too, so it gets both the normal and the error
		// events.
		this(name, url, destPath, md5sum, ignoreMd5sum, totalSize, new CallbackAdapter(errorListener));
	}

	/**
	 * 下载文件
	 * 
	 * @param name
	 *            下载名称
	 * @param url
	 *            下载URL地址
	 * @param destPath
	 *            下载到本地完整文件路径
	 * @param md5sum
	 *            外部提供的下载文件的MD5值
	 * @param ignoreMd5sum
	 *            是否忽略外部提供的下载文件的MD5值
	 * @param totalSize
	 *            文件大小
	 * @param listener
	 *            下载进度监听
	 */
	public DownloadTask(String name, String url, String destPath, String md5sum, boolean ignoreMd5sum, long totalSize,
	        DownloadListener listener) {
		// Error events (retries, HTTP errors, IO errors) reach this listener only if it also
		// implements DownloadErrorListener; otherwise they are dropped.
		this(name, url, destPath, md5sum, ignoreMd5sum, totalSize, new CallbackAdapter(listener));
	}

	/** 下载回调接口 */
	interface DownloadCallback {
		void onStart(BaseDownloadTask task, String url);

		void onProgress(BaseDownloadTask task, String url, long downloadedSize, long totalSize);

		void onCancel(BaseDownloadTask task, String url);

		void onFailure(BaseDownloadTask task, String url, String errMsg);

		void onSuccess(BaseDownloadTask task, String url, String destPath);
	}

	/**
	 * 支持重试增强接口
	 */
	interface RetryDownloadCallback extends DownloadCallback {
		void onFileNotFound(BaseDownloadTask task, String url, FileNotFoundException ex);

		void onIoError(BaseDownloadTask task, String url, IOException ex);

		void onRetryFailed(BaseDownloadTask task, String url, String errorMessage);

		void onHttpError(BaseDownloadTask task, String url, int statusCode, String resposneBody);

		void onRetry(BaseDownloadTask task, String url, int retry);
	}
	
	/** 任务状态监听 */
	interface TaskLifecycleListener{
		/**
		 * A callback that also implements this gets onTaskStart and onTaskFinish from run();
		 * onTaskFinish also fires when the task was cancelled before starting, in which case
		 * onTaskStart is not called.
		 */
		public void onTaskStart(BaseDownloadTask task, String url);
		public void onTaskFinish(BaseDownloadTask task, String url);
	}

	/**
	 * Each method drops the task argument and forwards to listener or errorListener only when that
	 * field is non-null. Normal events go to listener and error events go to errorListener, which
	 * stays null unless the listener implements DownloadErrorListener.
	 */
	private static class CallbackAdapter implements RetryDownloadCallback {
		protected DownloadListener listener;
		protected DownloadErrorListener errorListener;

		public CallbackAdapter(DownloadListener listener) {
			this.listener = listener;
			if (listener instanceof DownloadErrorListener) {
				errorListener = (DownloadErrorListener) listener;
			}
		}

		@Override
		public void onRetry(BaseDownloadTask task, String url, int retryCounter) {
			if (errorListener != null) {
				// The retry counter (0 on the first attempt) is passed as onResponseCode's second
				// argument.
				errorListener.onResponseCode(url, retryCounter);
			}
		}

		@Override
		public void onHttpError(BaseDownloadTask task, String url, int statusCode, String resposneBody) {
			if (errorListener != null) {
				errorListener.onResponseCodeMessage(url, statusCode, resposneBody);
			}
		}

		@Override
		public void onProgress(BaseDownloadTask task, String url, long progress, long max) {
			if (listener != null) {
				listener.onProgress(url, progress, max);
			}
		}

		@Override
		public void onFileNotFound(BaseDownloadTask task, String url, FileNotFoundException ex) {
			if (errorListener != null) {
				errorListener.onFileNotFound(url, ex);
			}
		}

		@Override
		public void onIoError(BaseDownloadTask task, String url, IOException ex) {
			if (errorListener != null) {
				errorListener.onIoError(url, ex);
			}
		}

		@Override
		public void onFailure(BaseDownloadTask task, String url, String errMsg) {
			if (listener != null) {
				listener.onFailure(url, errMsg);
			}
		}

		@Override
		public void onCancel(BaseDownloadTask task, String url) {
			if (listener != null) {
				listener.onCancel(url);
			}
		}

		@Override
		public void onRetryFailed(BaseDownloadTask task, String url, String errorMessage) {
			if (errorListener != null) {
				errorListener.onMessage(url, errorMessage);
			}
		}

		@Override
		public void onSuccess(BaseDownloadTask task, String url, String destPath) {
			if (listener != null) {
				listener.onSuccess(url, destPath);
			}
		}

		@Override
		public void onStart(BaseDownloadTask task, String url) {
			if (listener != null) {
				listener.onStart(url);
			}
		}

	}

	DownloadTask(String name, String url, String destPath, String md5sum, boolean ignoreMd5sum, 
			long totalSize, DownloadCallback callback) {
		super(totalSize);
		// The state is set to 1 before any field is stored; the base class gets totalSize, which
		// doDownload may later replace with the server's length.
		setState(1);

		this.name = name;
		this.url = url;
		this.destPath = destPath;
		this.md5sum = md5sum;
		this.ignoreMd5sum = ignoreMd5sum;
		this.callback = callback;
	}

	/**
	 * 拷贝构造函数
	 * 
	 * @param task
	 */
	public DownloadTask(DownloadTask task) {
		// The copy shares the same callback object and keeps the original creation time, but not
		// the tag; cancelled and running go back to their defaults, so a cancelled task can be run
		// again through a copy.
		this(task.name, task.url, task.destPath, task.md5sum, task.ignoreMd5sum, task.totalSize, task.callback);
		this.createTime=task.createTime;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void cancel() {
		// Only sets the flag. A read that is already blocked is not interrupted: doDownload stops
		// after the next chunk is written, and run() stops before the next attempt.
		cancelled = true;
	}

	/**
	 * Parsed form of a Content-Range response header; fields that are not present stay 0 or null.
	 */
	static class ContentRange {
		public String unit;
		public long firstBytePos;
		public long lastBytePos;
		public long completeLength;
		public String otherResp;

		public boolean unknownLength = false;

		ContentRange() {
		}

		ContentRange(String contentRange) {
			if (CommonUtils.isEmpty(contentRange)) {
				return;
			}

			final String contentRangeTrim = contentRange.trim();

			try {
				int begin = 0;
				int end = contentRangeTrim.indexOf(' ');

				// If there is no space, indexOf returns -1 and substring throws
				// IndexOutOfBoundsException; the catch below keeps the raw text in otherResp.
				unit = contentRangeTrim.substring(begin, end);
				final String bytesSize = contentRangeTrim.substring(end).trim();

				end = bytesSize.indexOf('/');
				if (-1 == end) { // other length value, ex: *
					otherResp = bytesSize;
					unknownLength = true;
					return;
				}

				final String range = bytesSize.substring(begin, end).trim();
				final String length = bytesSize.substring(end + 1).trim();
				if (!range.contains("*")) {
					begin = 0;
					end = range.indexOf('-');
					firstBytePos = Long.parseLong(range.substring(begin, end));
					// An open end such as "200-" leaves lastBytePos at 0.
					if (end != range.length() - 1) {
						lastBytePos = Long.parseLong(range.substring(end + 1));
					}
				}

				if (!length.contains("*")) {
					completeLength = Long.parseLong(length);
				} else {
					unknownLength = true;
				}
			} catch (NumberFormatException | IndexOutOfBoundsException e) {
				otherResp = contentRangeTrim;
				unknownLength = true;
			}
		}

		@Override
		public String toString() {
			final String labelUnit = "unit: ";
			final String labelFirst = "first: ";
			final String labelLast = "last: ";
			final String labelCompleteLen = "completeLength: ";
			final String labelUnknownLen = "unknowCompleteLength: ";
			final String labelOtherResp = "otherResp: ";

			return labelUnit + unit + ", " + labelFirst + firstBytePos + ", " + labelLast + lastBytePos + ", "
			        + labelCompleteLen + completeLength + ", " + labelUnknownLen + unknownLength + ", " + labelOtherResp
			        + otherResp;
		}
	}

	/**
	 * sleepMillis comes from a system property and defaults to -1, which means no pause. An
	 * interruption only ends the pause early; the copy loop goes on.
	 */
	private void throttle() {
		final int sleepBeforeInMillis = sleepMillis;

		if (sleepBeforeInMillis > 0) {
			try {
				Thread.sleep(sleepBeforeInMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected File getTempFile() {
		return new File(destPath + TEMP_SUFFIX);
	}

	private boolean doDownload() {
		Logger.debug(TAG, "download");

		BufferedSink sink = null;
		RetryDownloadCallback retryCallback = null;
		Response response = null;

		if (callback instanceof RetryDownloadCallback) {
			retryCallback = (RetryDownloadCallback) callback;
		}

		final File tempFile = getTempFile();
		// Worked out once, before the request: a known size means bytes are appended to the
		// existing temp file, otherwise it is truncated. A size learned later from the response
		// does not change this choice.
		final boolean resume = totalSize > 0;

		try {
			Map<String, String> headers = new ArrayMap<String, String>();
			// With MD5 checking on, the request resumes from the temp file's current length (a
			// 1000-byte temp of a 5000-byte file asks for "bytes=1000-4999"). With it off, any
			// partial temp file is removed and the range starts at 0.
			if (!ignoreMd5sum) {
				final String range = buildRangeHeader(tempFile.length(), totalSize);
				headers.put(RANGE_HEADER, range);
			} else {
				final long tempLength = tempFile.length();
				// A missing temp file has length 0, so it is deleted only when it holds bytes; a
				// failed delete ends this attempt without a request.
				if (tempLength > 0 && !tempFile.delete()) {
					String errMessage = "delete tempFile because ignoreMd5sum: false. tempLength: " + tempLength 
						+ ", delete tempFile: " + tempFile.getAbsolutePath() + " failed., url: " + url;
					Log.w(TAG, errMessage);
					setErrorMessage(errMessage);
					if (retryCallback != null) {
						retryCallback.onRetryFailed(this, url, errMessage);
					}
					return false;
				}

				headers.put(RANGE_HEADER, buildRangeHeader(0, totalSize));
			}

			Headers requestHeaders = Headers.of(headers);
			Request request = new Request.Builder().url(url).headers(requestHeaders).get().build();
			response = HttpClientHolder.getInstance().getClient().newCall(request).execute();

			final ContentRange contentRange = new ContentRange(response.header(CONTENT_RANGE_HEADER));
			final int statusCode = response.code();
			Logger.debug(TAG, "statusCode: " + statusCode);
			if (HttpURLConnection.HTTP_OK == statusCode 
					|| HttpURLConnection.HTTP_PARTIAL == statusCode) {
				if (!cancelled) {
					Logger.debug(TAG, "contentLength: " + response.header("Content-Length"));

					// 临时文件长度与响应起始位置不一致时删除临时文件
					if (tempFile.length() != contentRange.firstBytePos) {
						tempFile.delete();
					}

					// A known length that contradicts the expected one fails this attempt and
					// clears the temp file. Otherwise the server's length is used, so progress and
					// the MD5 size check use the real size.
					if (contentRange.completeLength > 0) {
						if (totalSize > 0 && contentRange.completeLength != totalSize) {
							String errMessage = "download file totalSize != contentRange.complementeLength. totalSize: " + totalSize
							        + ", contentRange.completeLength: " + contentRange.completeLength + ", url: " + url;
							Log.e(TAG, errMessage);
							setErrorMessage(errMessage);
							tempFile.delete();// 长度无法匹配
							if (retryCallback != null) {
								retryCallback.onRetryFailed(this, url, errMessage);
							}
							return false;
						}

						totalSize = contentRange.completeLength;
					}

					if (resume) {
						sink = Okio.buffer(Okio.appendingSink(tempFile));
					} else {
						sink = Okio.buffer(Okio.sink(tempFile));
					}
					// Opening the sink creates the temp file, so the length read next is the
					// number of bytes already on disk. Progress then counts resumed bytes as well
					// as new ones.
					sink.flush();

					downloadedBytes = tempFile.length();

					long progressTime = System.currentTimeMillis();
					long writedBytes = 0;
					// Progress is sent about every 0.5% of the file or at least once a second;
					// 10,000,000 bytes give a step of 50,000. A size below 200 gives a step of 0,
					// so progress is sent after every chunk.
					final long emitSize = totalSize / 200;
					final byte[] buffer = new byte[16 * 1024];
					InputStream is = response.body().byteStream();
					while (true) {
						final int len = is.read(buffer);
						if (-1 == len) {
							// The sink is closed at end of stream so all buffered bytes are on
							// disk before the MD5 check and the rename.
							CommonUtils.closeQuietly(sink);
							break;
						}

						sink.write(buffer, 0, len);
						downloadedBytes += len;
						// A cancel stops the copy after the current chunk is written; the partial
						// temp file is kept, and the finally block closes the sink.
						if (cancelled) {
							return false;
						}

						writedBytes += len;
						if ((System.currentTimeMillis() - progressTime) >= 1000 || writedBytes >= emitSize) {
							progressTime = System.currentTimeMillis();
							writedBytes = 0;
							callback.onProgress(this, url, downloadedBytes, totalSize);
						}

						throttle();// 控制发送频率
					}

					// On a mismatch the temp file is deleted, so the next attempt starts from byte
					// 0 rather than appending to bad data.
					if (!ignoreMd5sum && !verifyMd5(tempFile)) {
						String errMessage = "download. failed. as checkMd5sum not equal. url: " + url;
						Log.w(TAG, errMessage);
						setErrorMessage(errMessage);
						tempFile.delete();
						if (retryCallback != null) {
							retryCallback.onRetryFailed(this, url, errMessage);
						}
						return false;
					}

					File targetFile = new File(destPath);
					// The old destination file is deleted first so that the rename has a free
					// target; if that delete fails, the attempt fails and the new data stays in
					// the temp file.
					if (targetFile.exists()) {
						if (!targetFile.delete()) {
							String errMessage = "download. download complete but dstFile: " + destPath
							        + " exists. delete failed. url: " + url;
							Log.w(TAG, errMessage);
							setErrorMessage(errMessage);

							if (retryCallback != null) {
								retryCallback.onRetryFailed(this, url, errMessage);
							}
							return false;
						}
					}

					if (!tempFile.renameTo(targetFile)) {
						String errMessage = "download. download rename file from \"" + tempFile.getAbsolutePath()
						        + "\" to \"" + targetFile.getAbsolutePath() + "\" failed. url: " + url;
						Log.w(TAG, errMessage);
						setErrorMessage(errMessage);

						if (retryCallback != null) {
							retryCallback.onRetryFailed(this, url, errMessage);
						}
						return false;
					}

					return true;
				} else {
					// The task was cancelled before the body was read; no callback is sent here,
					// and run() reports the cancel.
					return false;
				}
			} else {
				// Any status other than 200 or 206 fails this attempt, and onHttpError is sent
				// with the built message in place of a response body.
				String errMessage = "download, download http failed. statusCode: " + statusCode + ", url: " + url;
				Logger.error(TAG, errMessage);
				setErrorMessage(errMessage);
				if (retryCallback != null) {
					retryCallback.onHttpError(this, url, statusCode, errMessage);
				}

				// 416: 请求范围无法满足
				if (416 == statusCode) {
					Log.w(TAG, "download connection. status Code: " + statusCode + ", url: " + url);
					if (totalSize <= 0) {
						Log.w(TAG, "download http 416 totalSize <= 0" + " totalSize: " + totalSize 
								+ ", contentRange.completeLength" + contentRange.completeLength 
								+ ", url: " + url);
						totalSize = contentRange.completeLength;
					} else {
						errMessage = "download http 416 Requested Range Not Satisfiable." + " totalSize: " + totalSize 
								+ ", contentRange.completeLength" + contentRange.completeLength + ", url: " + url;
						if (retryCallback != null) {
							retryCallback.onHttpError(this, url, statusCode, errMessage);
						}
					}

					if (!tempFile.delete()) {
						Log.e(TAG, "download delete tempFile: \"" + tempFile.getAbsolutePath() + "\", failed.");
					}
				}

				return false;
			}

		} catch (FileNotFoundException ex) {
			String errMessage = "download file. exception" + ex.getClass().getName() + " error: " + ex.getMessage() + ", url: " + url;
			Log.w(TAG, errMessage);
			setErrorMessage(errMessage);
			ex.printStackTrace();
			if (retryCallback != null) {
				retryCallback.onFileNotFound(this, url, ex);
			}
		} catch (IOException ex) {
			Log.w(TAG, "download file." + ex.getClass().getName() + " error: " + ex.getMessage() + ", url: " + url);
			setErrorMessage(ex.getClass().getName() + ", message: " + ex.getMessage());
			ex.printStackTrace();
			if (retryCallback != null) {
				retryCallback.onIoError(this, url, ex);
			}
		} finally {
			// Runs on every return path, including the early ones, so the response and any sink
			// still open are released.
			CommonUtils.closeQuietly(response);
			CommonUtils.closeQuietly(sink);
		}

		return false;
	}

	/** 获取下载回调接口 */
	public DownloadCallback getCallback() {
		return callback;
	}

	/** 获取调试标签 */
	public Object getTag() {
		return tag;
	}

	/** 获取下载到本地完整文件路径 */
	public String getDestPath() {
		return destPath;
	}

	/** 获取下载名 */
	public String getName2() {
		return name;
	}

	/** 获取下载资源URL */
	public String getUrl() {
		return url;
	}

	/** 任务当前状态 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Call order: a cancel before start sends onCancel and onTaskFinish only. Otherwise
	 * onTaskStart, onStart, the checks, the attempts and one final outcome callback follow, with
	 * running cleared and onTaskFinish sent in the finally block, even after an early return.
	 */
	@Override
	public void run() {
		if (cancelled) {
			Log.w(TAG, "download file. cancel before start. url: " + url);
			callback.onCancel(this, url);
			running = false;
			if (callback instanceof TaskLifecycleListener) {
				((TaskLifecycleListener) callback).onTaskFinish(this, url);
			}
			return;
		}

		TaskLifecycleListener taskLifecycleListener=null;
		if(callback instanceof TaskLifecycleListener){
			taskLifecycleListener=(TaskLifecycleListener) callback;
			taskLifecycleListener.onTaskStart(this, url);
		}
		
		try {

			callback.onStart(this, url);

			if (!NetworkUtils2.isValidUrl(url)) {
				String errMessage = "invalid url: " + url;
				callback.onFailure(this, url, errMessage);
				return;
			}

			// MD5 checking with no expected hash fails at once and is not retried.
			if (!ignoreMd5sum && CommonUtils.isEmpty(md5sum)) {
				String errMessage = "md5sum[" + md5sum + "] invalid when ignoreMd5sum == false, url: " + url;
				callback.onFailure(this, url, errMessage);
				return;
			}

			// If the destination already matches the expected MD5, success is reported and no
			// request is made.
			if (!ignoreMd5sum && verifyMd5(new File(destPath))) {
				Log.w(TAG, "file already download complete. url: " + url);
				callback.onSuccess(this, url, destPath);
				return;
			}

			int retryCounter = 0;
			// With maxRetries 3, onRetry sees the counters 0, 1 and 2 and doDownload runs at most
			// three times, with no delay between attempts; a cancel stops the loop before the next
			// attempt.
			while (!cancelled && retryCounter < maxRetries) {
				if (callback instanceof RetryDownloadCallback) {
					((RetryDownloadCallback) callback).onRetry(this, url, retryCounter);
				}

				succeeded = doDownload();
				if (succeeded) {
					break;
				}

				if (!cancelled) {
					Log.w(TAG, "download file failed times: " + String.valueOf(retryCounter + 1) + ", try download again. url: " + url);
				}

				retryCounter++;
			}

			// A cancel is reported instead of success, even when an attempt finished.
			if (cancelled) {
				Log.w(TAG, "download file. cancel. url: " + url);
				callback.onCancel(this, url);
			} else if (succeeded) {
				// Clears the messages left by earlier failed attempts before success is reported.
				setErrorMessage("");
				callback.onSuccess(this, url, destPath);
			} else {
				// The error message reported is the one set by the last failed attempt.
				callback.onFailure(this, url, errorMessage);
			}
		} finally {
			running = false;
			
			if(taskLifecycleListener!=null){
				taskLifecycleListener.onTaskFinish(this, url);
			}
		}
	}
}
