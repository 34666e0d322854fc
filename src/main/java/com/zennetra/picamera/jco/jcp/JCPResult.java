/*
 * Holds one parsed device reply: the raw content, whether it began with the success prefix, the
 * text after the prefix, and any local parse error. getResultParams splits that text on ';', and
 * getResultParamPair turns each piece into a key/value entry.
 */
package com.zennetra.picamera.jco.jcp;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JCPResult {

	private final static String TAG = "JCPResult";

	private final String content;
	private boolean success;
	private String errorMsg;
	private String data;

	/**
	 * Starts as a failed result with no data and no error; parseResult then sets these fields from
	 * the reply text.
	 */
	public JCPResult(String content) {
		success = false;
		errorMsg = null;
		data = null;
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Returns the ';' pieces of data in order, dropping empty pieces and any piece equal to the
	 * literal backslash-r-backslash-n marker. Null or empty data gives an empty list.
	 */
	public List<String> getResultParams() {
		List<String> params = new ArrayList<>();
		if (TextUtils.isEmpty(data)) {
			return params;
		}
		String[] keyPair = data.split(";");
		if (keyPair != null) {
			for (String s : keyPair) {
				if (!TextUtils.isEmpty(s) && !TextUtils.equals("\\r\\n", s)) {
					params.add(s);
				}
			}
		}
		return params;
	}

	public Map<String, String> getResultParamPair() {
		List<String> resultParams = getResultParams();
		Map<String, String> resultMap = new ArrayMap<>();
		for (String param : resultParams) {
			// Splits at the first '=': 'a=1' gives a→'1', while 'a=' and a bare 'a' both give
			// a→''. A repeated key keeps its last value.
			int position = param.indexOf('=');
			if (-1 != position) {
				if (position != param.length() - 1) {
					resultMap.put(param.substring(0, position), param.substring(position + 1));
				} else {
					resultMap.put(param.substring(0, position), "");
				}
			} else {
				resultMap.put(param, "");
			}
		}
		return resultMap;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("success: ");
		sb.append(success);
		sb.append(", ");
		sb.append("data: ");
		sb.append(data);
		sb.append(", ");
		sb.append("errorMsg: ");
		sb.append(errorMsg);
		sb.append(", ");
		sb.append("content: ");
		sb.append(content);
		return sb.toString();
	}
}
