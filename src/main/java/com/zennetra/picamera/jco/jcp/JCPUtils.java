/*
 * Parses and builds the text exchanged with the device: replies opening with [Success] or [Error]
 * that carry ';'-separated key=value entries, ','-separated 'key:value' lists, and weekly hour
 * schedules. parseResult wraps a reply in a JCPResult, and parse and fillData copy a key/value map
 * into fields marked with JCPSerializedName using reflection. A schedule entry has the form
 * 'day:number', where bit h of the low 24 bits flags hour h. getHoursBinary32Bit,
 * getHoursValidInteger and getPeriodString encode inclusive hour ranges, and getOneDayValidHours
 * and covertJCPPlanString decode them back into DayOfWeekTimeInfo items in seconds. Every member
 * is static.
 */
package com.zennetra.picamera.jco.jcp;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class JCPUtils {

	private static final String TAG = "JCPUtils";

	/**
	 * parseResult recognizes a reply only when its trimmed text starts with one of these prefixes;
	 * the match is case-sensitive.
	 */
	public static final String SUCCESS = "[Success]";
	public static final String ERROR = "[Error]";

	/**
	 * Returns the text after 'propertyName=' in the first ';'-separated entry that starts with it,
	 * or null when target is empty or no entry matches. For example, name 'b' on
	 * '[Success]a=1;b=2' gives '2', and the returned value may itself contain '='.
	 */
	public static String getPropertyFromResponseResult(String propertyName, String target) {
		if (TextUtils.isEmpty(target)) {
			return null;
		}
		// replaceFirst removes the first [Success] and the first [Error] wherever they occur, not
		// only at the start.
		target = target.replaceFirst("\\[Success]", "").replaceFirst("\\[Error]", "");
		String[] properties = target.split(";");
		for (String p : properties) {
			if (TextUtils.isEmpty(p)) {
				continue;
			}
			// Matching on the name plus '=' keeps name 'b' from matching an entry such as 'bc=3'.
			if (p.startsWith(propertyName + "=")) {
				return p.substring((propertyName + "=").length());
			}
		}
		return null;
	}

	/**
	 * Trims the reply and classifies it by prefix. The returned JCPResult is never null; for empty
	 * or unrecognized text it carries an errorMsg, with success false and data null.
	 */
	public static JCPResult parseResult(String content) {
		if (content != null) {
			content = content.trim();
		}
		JCPResult result = new JCPResult(content);
		if (TextUtils.isEmpty(content)) {
			Log.i(TAG, "parseResult " + "content is empty String");
			result.setErrorMsg("content is empty String");
			return result;
		} else {
			if (content.startsWith(SUCCESS)) {
				result.setSuccess(true);
				result.setData(parseResultData(content, SUCCESS));
			} else if (content.startsWith(ERROR)) {
				// An [Error] reply leaves success false and errorMsg null; the device's own
				// message is carried in data.
				result.setData(parseResultData(content, ERROR));
			} else {
				Log.i(TAG, "parseResult " + "not content keyword of [Success] or [Error]");
				result.setErrorMsg("not content keyword of [Success] or [Error]");
			}
			return result;
		}
	}

	/**
	 * Cuts the keyword off the front, so content must start with keyword. A bare '[Success]'
	 * yields an empty string, not null.
	 */
	private static String parseResultData(String content, String keyword) {
		String data = content.substring(keyword.length());
		if (TextUtils.isEmpty(data)) {
			return "";
		}
		// Strip a trailing literal "\r\n" marker if present
		int position = data.lastIndexOf("\\r\\n");
		// Requiring the marker at exactly the last four characters removes only a trailing
		// occurrence; text that contains the marker only elsewhere is returned unchanged.
		if (-1 != position && position == data.length() - 4) {
			return data.substring(0, position);
		}
		return data;
	}

	/**
	 * Splits on ',' and drops empty pieces, so 'a,,b,' gives [a, b], and the trailing comma
	 * written by generateWeekDaysArray2TimeStrategyText adds nothing.
	 */
	public static List<String> parseSubDataArray(String data) {
		List<String> subList = new ArrayList<>();
		if (TextUtils.isEmpty(data)) {
			return subList;
		}
		String[] keyPair = data.split(",");
		if (keyPair != null) {
			for (String s : keyPair) {
				if (!TextUtils.isEmpty(s)) {
					subList.add(s);
				}
			}
		}
		return subList;
	}

	/**
	 * Splits each ',' piece at its first ':' into key and value. For example, '0:15,1' gives
	 * 0→'15' and 1→''. A repeated key keeps its last value.
	 */
	public static Map<String, String> parseSubDataPair(String data) {
		Map<String, String> map = new ArrayMap<String, String>();
		if (TextUtils.isEmpty(data)) {
			return map;
		}
		List<String> subList = parseSubDataArray(data);
		for (String s: subList) {
			int position = s.indexOf(":");
			if (-1 != position) {
				if (position != s.length() - 1) {
					map.put(s.substring(0, position), s.substring(position + 1));
				} else {
					map.put(s, "");
				}
			} else {
				map.put(s, "");
			}
		}
		return map;
	}

	/**
	 * Instantiates cls through its no-argument constructor and fills it from data. Returns null
	 * when instantiation fails or fillData rejects the data, so a partly filled bean is never
	 * returned from here.
	 */
	public static <T> T parse(Class<T> cls, Map<String, String> data) {
		try {
			T bean = cls.newInstance();
			if (fillData(bean, cls, data)) {
				return bean;
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 使用反射技术解析目标数据并填充到传入的对象的字段中
	 */
	public static boolean fillData(Object bean, Class<?> cls, Map<String, String> data) {
		// Shared across the whole class chain, so a name already filled at a subclass level is not
		// filled again from a superclass field.
		Set<String> parsedSerializedNameSet = new TreeSet<>();
		try {
			// Walks from cls up to, but not including, Object, subclass first. The first level
			// that fails stops the walk, and fields written at earlier levels stay set on bean.
			while (Object.class != cls) {
				if (!fillData(bean, cls, data, parsedSerializedNameSet)) {
					return false;
				}
				cls = cls.getSuperclass();
			}
			return true;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fills only the fields declared directly on cls that carry JCPSerializedName; all other
	 * fields are ignored. Returns false when a required key is missing or empty, or when an
	 * annotated field has a type other than short, int, long, float, double, boolean or String.
	 */
	private static boolean fillData(Object bean, Class<?> cls, Map<String, String> data, Set<String> parsedSerializedNameSet) throws IllegalAccessException {
		Set<String> currentClassParsedSerializedNameSet = new TreeSet<>();
		for (Field field : cls.getDeclaredFields()) {
			field.setAccessible(true);
			JCPSerializedName serializedName = field.getAnnotation(JCPSerializedName.class);
			if (serializedName != null) {
				// When two fields of one class share a name, the field that getDeclaredFields
				// yields first wins; the other is only logged.
				if (currentClassParsedSerializedNameSet.contains(serializedName.value())) {
					MLog.e(TAG, "fillData error. serializedName: " + serializedName.value() + ", field name: " + field.getName() + ", is already at current class yet!");
					continue;
				}
				if (parsedSerializedNameSet.contains(serializedName.value())) {
					MLog.i(TAG, "fillData ignore serializedName: " + serializedName.value() + ", field name: " + field.getName() + ", already parse in subclass.");
					continue;
				}
				currentClassParsedSerializedNameSet.add(serializedName.value());
				parsedSerializedNameSet.add(serializedName.value());
				// 获得cls中成员变量中的serializedName值，从data中读取对应的字段值
				String value = data.get(serializedName.value());
				// A missing key and an empty value are treated alike: the field keeps its current
				// value unless isMustExists requires the key.
				if (TextUtils.isEmpty(value)) {
					if (serializedName.isMustExists()) {
						MLog.w(TAG, "fillData failed, result text not contains this value. field: " + field.getName() + ", type: " + field.getType() + ", parse key: " + serializedName.value());
						return false;
					}
					continue;
				}

				// 检查成员变量的类型并且格式检查，使用反射填充到bean中
				Class<?> type = field.getType();
				// Numeric values must be unsigned digits. A negative or malformed value is skipped
				// without failing the fill. Digits beyond the type's range make the parse call
				// throw NumberFormatException, and nothing in this class catches it.
				if (type == short.class) {
					if (value.matches("\\d+")) {
						field.setShort(bean, Short.parseShort(value));
					}
				} else if (type == int.class) {
					if (value.matches("\\d+")) {
						field.setInt(bean, Integer.parseInt(value));
					}
				} else if (type == long.class) {
					if (value.matches("\\d+")) {
						field.setLong(bean, Long.parseLong(value));
					}
				} else if (type == float.class) {
					// Accepts '3' or '3.5', but not '.5', '3.' or exponent forms.
					if (value.matches("(\\d+)|(\\d+[.]\\d+)")) {
						field.setFloat(bean, Float.parseFloat(value));
					}
				} else if (type == double.class) {
					if (value.matches("(\\d+)|(\\d+[.]\\d+)")) {
						field.setDouble(bean, Double.parseDouble(value));
					}
				} else if (type == boolean.class) {
					// Boolean.parseBoolean gives true only for 'true' in any letter case; any
					// other text, including '1', sets false.
					field.setBoolean(bean, Boolean.parseBoolean(value));
				} else if (type == String.class) {
					field.set(bean, value);
				} else {
					// Any other field type, such as Integer or a nested bean, fails the whole
					// fill.
					Log.w(TAG, "fillData failed. field: " + field.getName() + ", type: " + field.getType().getName());
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Only the value 1 means supported; 0, 2 and negative values do not.
	 */
	public static boolean isSupportCapacity(int capacity) {
		return capacity == 1;
	}

	public static boolean isSupportCapacity(String capacity) {
		if (TextUtils.isEmpty(capacity)) {
			return false;
		}
		capacity = capacity.trim();
		// 非数字文本会让Integer.parseInt抛出异常
		if (!capacity.matches("\\d+")) {
			return false;
		}
		// The digit check does not limit length, so a number above Integer.MAX_VALUE still makes
		// parseInt throw.
		return isSupportCapacity(Integer.parseInt(capacity));
	}

	/**
	 * @param validHours 顺序：[开始时间,结束时间]  24小时制, (如: 00:00 到 09:00 为 [0,9], 08:00到12:00为[8,12], 12:00到20:00为[12,20])
	 *                   注意事项：开始时间的小时值必须小于等于结束时间的小时值，不能跨过 00:00
	 */
	public static String getHoursBinary32Bit(List<Integer[]> validHours) {
		// A null or empty list returns 32 zeros, without the leading marker '1' that every
		// non-empty result starts with.
		if (validHours == null || validHours.isEmpty()) {
			return JCPUtils.getBinaryAllZero();
		}
		// Sorts the caller's list in place by end hour, highest first, so the scan from hour 23
		// downward meets the ranges in order.
		Collections.sort(validHours, new Comparator<Integer[]>() {
			@Override
			public int compare(Integer[] o1, Integer[] o2) {
				return o2[1] - o1[1];
			}
		});
		// The '1' and seven '0's fill the top eight bits. The loop then appends 24 characters for
		// hours 23 down to 0, giving 32 characters in all.
		StringBuilder sb = new StringBuilder("10000000");
		int pos = 23;
		Integer[] range = null;
		Iterator<Integer[]> iterator = validHours.iterator();
		if (iterator.hasNext()) {
			range = iterator.next();
		}
		// Ranges are inclusive: [8,12] writes '0' for hours 23 to 13, '1' for hours 12 to 8, and
		// '0' for hours 7 to 0.
		while (pos >= 0) {
			if (range == null || pos > range[1]) {
				sb.append("0");
			} else if (pos >= range[0]) {
				sb.append("1");
			} else {
				// Once the scan drops below the current range, the next range is fetched once and
				// tested at this hour. The following hours then test against that range through
				// the branches above.
				if (iterator.hasNext()) {
					range = iterator.next();
					if (pos <= range[1] && pos >= range[0]) {
						sb.append("1");
					} else {
						sb.append("0");
					}
				} else {
					sb.append("0");
					range = null;
				}
			}
			pos--;
		}
		return sb.toString();
	}

	/**
	 * 检查每个单日计划是否全天有效：以 ":2164260863" 或 "16777215" 结尾，否则返回false
	 */
	public static boolean isAllDaysValid(String weekPlanDataArray) {
		if (TextUtils.isEmpty(weekPlanDataArray)) {
			return false;
		}
		String[] days = weekPlanDataArray.split(",");
		for (String plan : days) {
			// Entries that are not day plans are skipped, so a non-empty string with no valid
			// entry returns true.
			if (isJCPOneDayPlanString(plan)) {
				if (!plan.endsWith(":2164260863") && !plan.endsWith("16777215")) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Clears the marker bit and reads the remaining bits as a number. For example, [[8,12]] gives
	 * 256+512+1024+2048+4096 = 7936.
	 */
	public static int getHoursValidInteger(List<Integer[]> validHours) {
		String binary = getHoursBinary32Bit(validHours);
		if (binary.startsWith("1")) {
			binary = binary.replaceFirst("1", "0");
		}
		BigInteger valueInteger = new BigInteger(binary, 2);
		return valueInteger.intValue();
	}

	/**
	 * Builds one schedule entry; for example, day 2 with [[8,12]] gives '2:7936'.
	 */
	public static String getPeriodString(int dayOfWeek, List<Integer[]> validHours) {
		return dayOfWeek + ":" + JCPUtils.getHoursValidInteger(validHours);
	}

	/**
	 * Renders the value in base 2, padded on the left to 32 digits; for example, 7936 becomes
	 * nineteen '0's followed by 1111100000000. Values from 2^31 up to 2^32-1 already have 32
	 * digits and are returned without padding.
	 */
	public static String decimalToBinary32Bit(long decimal) {
		BigInteger intBig = new BigInteger(String.valueOf(decimal));
		String intString = intBig.toString(2);
		if (decimal >= Math.pow(2, 31)) {
			return intString;
		} else {
			// 左侧补0至32位
			StringBuilder sb = new StringBuilder();
			int alignLength = 32 - intString.length();
			for (int i = 0; i < alignLength; i++) {
				sb.append("0");
			}
			return sb.toString() + intString;
		}
	}

	/**
	 * Decodes one 'day:number' entry into DayOfWeekTimeInfo items, one per run of consecutive set
	 * hours. Begin and end are the run's first and last hour times 3600, so '2:7936' gives one
	 * item from 28800 to 43200. The input must already have this form; covertJCPPlanString checks
	 * it before calling.
	 */
	public static List<DayOfWeekTimeInfo> getOneDayValidHours(String periodString) {
		String[] tags = periodString.split(":");
		int dayOfWeek = Integer.valueOf(tags[0]);
		long decimalTime = Long.valueOf(tags[1]);
		String binaryTime = JCPUtils.decimalToBinary32Bit(decimalTime);
		// 只感兴趣 24小时制对应的后24个bit值
		binaryTime = binaryTime.substring(8);
		List<Integer[]> hours = new ArrayList<>();
		Integer[] currentHours = null;
		// Character i stands for hour 23 - i, so the scan meets each run at its end hour first and
		// walks down toward its start.
		for (int i = 0; i < 24; i++) {
			if ('1' == binaryTime.charAt(i)) {
				// 顺序：[开始时间,结束时间] 24小时制, (如: 00:00 到 09:00 为 [0,9], 08:00到12:00为[8,12], 12:00到20:00为[12,20])
				if (currentHours == null) {
					currentHours = new Integer[2];
					hours.add(currentHours);
					// The first '1' of a run fixes its end hour; each later '1' in the run lowers
					// the start hour.
					currentHours[1] = 24 - i - 1;
				} else {
					currentHours[0] = 24 - i - 1;
				}
			} else {
				// A one-hour run has no start yet. Here 24 - i equals the previous character's
				// hour, so start equals end.
				if (currentHours != null && currentHours[0] == null) {
					currentHours[0] = 24 - i;
				}
				currentHours = null;
			}
		}
		// A one-hour run at hour 0, the last character, gets its start set here.
		if (currentHours != null && currentHours[0] == null) {
			currentHours[0] = 0;
		}
		List<DayOfWeekTimeInfo> dayPlanList = new ArrayList<>();
		for (Integer[] hoursItem: hours) {
			DayOfWeekTimeInfo planItem = new DayOfWeekTimeInfo();
			planItem.setDayOfWeek(dayOfWeek);
			planItem.setBeginTime(hoursItem[0] * 3600);
			planItem.setEndTime(hoursItem[1] * 3600);
			dayPlanList.add(planItem);
		}
		return dayPlanList;
	}

	/**
	 * Joins the decoded items of each valid day entry in input order, skipping entries that fail
	 * isJCPOneDayPlanString. Empty input gives null, but text with no valid entry gives an empty
	 * array.
	 */
	public static DayOfWeekTimeInfo[] covertJCPPlanString(String jcpPlanString) {
		if (TextUtils.isEmpty(jcpPlanString)) {
			return null;
		}
		String[] JCPPlans = jcpPlanString.split(",");
		List<DayOfWeekTimeInfo> planList = new ArrayList<>();
		for (String plan: JCPPlans) {
			if (isJCPOneDayPlanString(plan)) {
				List<DayOfWeekTimeInfo> planItems = JCPUtils.getOneDayValidHours(plan);
				planList.addAll(planItems);
			}
		}
		return planList.toArray(new DayOfWeekTimeInfo[planList.size()]);
	}

	private static boolean isJCPOneDayPlanString(String planItem) {
		if (TextUtils.isEmpty(planItem)) {
			return false;
		}
		// Requires one day digit from 0 to 6, a colon and then digits; leading zeros in the number
		// are allowed, and '7:5' or '0:-1' are rejected.
		if (planItem.matches("^[0-6]:[0-9]\\d*$")) {
			return true;
		}
		return false;
	}

	private static String getBinaryAllZero() {
		return "00000000000000000000000000000000";
	}

	/**
	 * 从字符串中解析出 0 - 6 每天的时间切片数值
	 */
	public static long[] parseWeekDays(String periodString) {
		// periodString格式如 0:4294967295,1:4294967295,2:4294967295,3:4294967295,4:4294967295,5:4294967295,6:4294967295
		if (TextUtils.isEmpty(periodString)) {
			MLog.w(TAG, "parseWeekDays parse subDataPair failed. invalid argument timeStrategy: " + periodString);
			return null;
		}
		Map<String, String> subDataPairs = JCPUtils.parseSubDataPair(periodString);
		// Needs at least seven pairs, with keys '0' to '6' each holding an all-digit value. Extra
		// keys are ignored, and any missing key or non-number returns null.
		if (subDataPairs.size() < 7) {
			MLog.w(TAG, "parseWeekDays parse subDataPair failed. timeStrategy: " + periodString);
			return null;
		}
		long[] weekDaysArray = new long[7];
		boolean failed = false;
		for (int i = 0; i < 7; i++) {
			String dayPairValue = subDataPairs.get(String.valueOf(i));
			if (TextUtils.isEmpty(dayPairValue)) {
				MLog.w(TAG, "parseWeekDays parse subDataPair of pair failed. absence of i: " + i + " timeStrategy: " + periodString);
				failed = true;
				break;
			}
			if (!dayPairValue.matches("\\d+")) {
				MLog.w(TAG, "parseWeekDays parse subDataPair of pair failed. i: " + i + ", value: " + dayPairValue + ", is not a number timeStrategy: " + periodString);
				failed = true;
				break;
			}
			weekDaysArray[i] = Long.parseLong(dayPairValue);
		}
		if (failed) {
			MLog.w(TAG, "parseWeekDays parse subDataPair pair failed.");
			return null;
		}
		return weekDaysArray;
	}

	/**
	 * Writes 'i:value,' for indices 0 to 6, trailing comma included; an array of all ones gives
	 * '0:1,1:1,2:1,3:1,4:1,5:1,6:1,'. The array needs at least seven elements. parseWeekDays can
	 * read this text back because the empty last piece is dropped.
	 */
	public static String generateWeekDaysArray2TimeStrategyText(long[] weekDaysArray) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			sb.append(i);
			sb.append(":");
			sb.append(String.valueOf(weekDaysArray[i]));
			sb.append(",");
		}
		return sb.toString();
	}
}
