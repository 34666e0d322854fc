/*
 * Response handler that keeps the whole HTTP body as text. When a file name prefix has been set,
 * it also dumps that text to a timestamped .json file on external storage.
 */
package com.sky.clientcommon;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import okio.BufferedSink;
import okio.Okio;

public class SimpleResult extends BaseResult {

	private static final String TAG = SimpleResult.class.getSimpleName();

	private String respondText = null;

	public String getRespondText() {
		return respondText;
	}

	private String saveFileName = null;

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	public SimpleResult(Context context) {
		super(context);

	}

	@Override
	protected boolean parseResponse(InputStream inputStream) throws Exception {

		// The stream is read completely before anything else happens, so getRespondText only has a
		// value after parseResponse has run.
		respondText = String.valueOf(CommonUtils.readStream(inputStream, false));

		MLog.d(TAG, respondText);

		// The dump happens only if setSaveFileName was called with a non-empty prefix before
		// parsing.
		if (!CommonUtils.isEmpty(saveFileName)) {
			// 写入本地
			writeJsonToDevice(context, saveFileName, respondText);
		}

		// Always returns true; a failed read can only surface as an exception thrown out of this
		// method.
		return true;
	}

	private void writeJsonToDevice(Context context, String name, String jsonStr) {

		String format = "yyyy-MM-dd_HH-mm-ss";
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String timeStr = formatter.format(Calendar.getInstance().getTime());
		// The prefix is directly followed by the timestamp with no separator. For example, the
		// prefix "cfg_" gives "cfg_" plus the yyyy-MM-dd_HH-mm-ss time plus ".json".
		String fileName = name + timeStr + ".json";

		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		BufferedSink bufferedSink = null;
		try {

			// Okio.sink on a File replaces any existing content, which only matters when the same
			// prefix is written twice within one second.
			bufferedSink = Okio.buffer(Okio.sink(file));

			// 写文件
			bufferedSink.writeString(String.valueOf(jsonStr), Charset.forName("utf-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The path is logged even when writing failed, so the log line alone does not show
			// that the file exists.
			CommonUtils.closeQuietly(bufferedSink);
			MLog.d(TAG, "write file: " + file.getAbsolutePath());
			MLog.d(TAG, "write file[sdcard]: /sdcard/" + file.getName());
		}
	}

}
