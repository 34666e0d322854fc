/*
 * Collects key/value options and renders them as one ' -key value' string; each overload stores
 * the String.valueOf text of its value.
 */
package com.zennetra.picamera.jco.jcp;

import androidx.collection.ArrayMap;

import java.util.Map;

public class SetJCPPropertyParams {
	/**
	 * Adding a key again replaces its value. Output order follows this map's iteration and need
	 * not match the order of the addItem calls.
	 */
	private Map<String, String> paramMap = new ArrayMap<String, String>();

	public void addItem(String key, String value) {
		this.paramMap.put(key, value);
	}

	public void addItem(String key, int value) {
		this.addItem(key, String.valueOf(value));
	}

	public void addItem(String key, short value) {
		this.addItem(key, String.valueOf(value));
	}

	public void addItem(String key, double value) {
		this.addItem(key, String.valueOf(value));
	}

	public void addItem(String key, float value) {
		this.addItem(key, String.valueOf(value));
	}

	public void addItem(String key, char value) {
		this.addItem(key, String.valueOf(value));
	}

	/**
	 * Each entry is written as a space, '-', the key, a space and the value, so key a with value 1
	 * gives ' -a 1'. Values are not quoted.
	 */
	public String toComposeString() {
		StringBuilder builder = new StringBuilder();
		for (String key: paramMap.keySet()) {
			builder.append(" -");
			builder.append(key);
			builder.append(" ");
			builder.append(paramMap.get(key));
		}
		return builder.toString();
	}
}
