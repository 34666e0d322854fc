/*
 * Parses device command replies and converts between text, annotated objects and weekly hour
 * schedules. parseResult turns a reply tagged [Success] or [Error] into a JcpResult, and
 * getResultValue, splitNonEmpty and parseKeyValuePairs split reply bodies into pairs.
 * createFromMap copies a pair map into fields marked with JCPSerializedName through fillFields,
 * and a subclass field wins over a superclass field with the same name. A day's schedule is a
 * 32-bit value with a flag byte on top and bit h marking hour h. buildBitmask and bitmaskToInt
 * produce it, parseTimeSlots reads it back into hour ranges, and toWeekDaysString and
 * parseWeekDays carry seven such values as text.
 */
package com.zennetra.picamera.command;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.Logger;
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

public class JcpUtils {

    private static final String TAG = "JCPUtils";

    public static final String SUCCESS_PREFIX = "[Success]";

    public static final String ERROR_PREFIX = "[Error]";

    public static final String NO_SUCH_CMD = "no such cmd";

    public static final String NO_SUCH_COMMAND = "no such command";

    /**
     * Needs an accessible no-argument constructor; returns null when creation fails or any field
     * cannot be filled, and the half-filled instance is then dropped.
     */
    public static <T> T createFromMap(Class<T> clz, Map<String, String> keyValuePairData) {
        try {
            T instance = clz.newInstance();
            if (fillFields(instance, clz, keyValuePairData)) return instance;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String zeroBitmask() {
        return "00000000000000000000000000000000";
    }

    /**
     * Example: weekDay 1 with the single block [8, 9] (start and end hour, both inclusive) gives
     * "1:768", because hours 8 and 9 set 2^8 + 2^9 and the flag bit is cleared.
     */
    public static String encodeStrategy(int weekDay, List<Integer[]> blocks) {
        return weekDay + ":" + bitmaskToInt(blocks);
    }

    /**
     * Left-pads to 32 digits so character p holds bit 31 - p; values of 2^31 or more already have
     * 32 digits and are returned as is. Example: 768 gives 22 zeros followed by 1100000000.
     */
    public static String toBinaryString32(long value) {
        BigInteger bigInt = new BigInteger(String.valueOf(value));
        String str = bigInt.toString(2);
        if (value >= Math.pow(2, 31)) return str;
        StringBuilder sb = new StringBuilder();
        for (int i = 0, l = 32 - str.length(); i < l; i++)
            sb.append("0");
        sb.append(str);
        return sb.toString();
    }

    /**
     * Drops the first [Success] and the first [Error] tag, splits on ';' and returns the text
     * after "key=" in the first piece starting with it; returns null for empty data or no match.
     * Example: key a on "[Success]b=2;a=1" gives "1".
     */
    public static String getResultValue(String key, String data) {
        if (TextUtils.isEmpty(data)) return null;
        String content = data.replaceFirst("\\[Success]", "")
                .replaceFirst("\\[Error]", "");
        String[] pairs = content.split(";");
        for (String pair : pairs) {
            if (TextUtils.isEmpty(pair)) continue;
            if (pair.startsWith(key + "="))
                return pair.replace(key + "=", "");
        }

        return null;
    }

    /**
     * 以第一位存放标志位，后面 24 位依次表示 23 时到 0 时是否有效
     */
    public static String buildBitmask(List<Integer[]> blockList) {
        final String FLAG = "10000000";
        // With no blocks the result carries no flag, so bitmaskToInt yields 0.
        if (blockList == null || blockList.isEmpty()) return zeroBitmask();
        // Sorts the caller's list in place by end hour, latest first, so the scan from hour 23
        // down meets the blocks in order; each block is {start, end}, both inclusive.
        Collections.sort(blockList, new Comparator<Integer[]>() {
            @Override
            public int compare(Integer[] o1, Integer[] o2) {
                return o2[1] - o1[1];
            }
        });
        StringBuilder builder = new StringBuilder(FLAG);
        Iterator<Integer[]> ite = blockList.iterator();
        Integer[] block = ite.hasNext() ? ite.next() : null;
        // Above the current block's end a bit is 0 and inside the block it is 1. Below the block's
        // start the scan moves to the next block and sets the bit only if that block ends at this
        // same hour. Example: [[1,2],[5,6]] sets hours 6, 5, 2 and 1.
        for (int i = 23; i >= 0; i--) {
            if (block == null || i > block[1]) {
                builder.append("0");
                continue;
            }
            if (i >= block[0]) {
                builder.append("1");
            } else {
                if (!ite.hasNext()) {
                    builder.append("0");
                    block = null;
                } else {
                    block = ite.next();
                    if (i == block[1])
                        builder.append("1");
                    else
                        builder.append("0");
                }
            }
        }

        return builder.toString();
    }

    public static String toWeekDaysString(int[] arr) {
        StringBuilder builder = new StringBuilder();
        // Expects at least seven entries and writes "0:v,1:v,...,6:v," with a trailing comma; each
        // int is printed as its unsigned 32-bit value, so -1 becomes 4294967295, which
        // parseWeekDays casts back to -1.
        for (int i = 0; i < 7; i++) {
            builder.append(i);
            builder.append(":");
            builder.append(0xFFFFFFFFL & arr[i]);
            builder.append(",");
        }

        return builder.toString();
    }

    public static boolean isFlagOne(int flag) {
        return flag == 1;
    }

    public static boolean fillFields(Object instance, Class<?> clz, Map<String, String> keyValuePairData) {
        // Walks clz and its superclasses up to but not including Object, sharing one set of
        // claimed names so a name filled in a subclass is skipped in its superclasses. Stops at
        // the first class that fails, and fields already set stay set.
        Set<String> parsedSerializedNamesOfSubClass = new TreeSet<>();
        try {
            while (Object.class != clz) {
                if (!fillClassFields(instance, clz, keyValuePairData, parsedSerializedNamesOfSubClass))
                    return false;
                clz = clz.getSuperclass();
            }

            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean fillClassFields(Object instance, Class<?> clz, Map<String,
            String> keyValuePairData, Set<String> parsedNamesOfSubClass) throws IllegalAccessException {
        Set<String> parsedNamesOfCurrentClass = new TreeSet<>();
        Field[] fields = clz.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);

            JCPSerializedName annotation = field.getAnnotation(JCPSerializedName.class);
            if (annotation == null) continue;

            // Within one class a repeated name keeps whichever field getDeclaredFields lists
            // first.
            if (parsedNamesOfCurrentClass.contains(annotation.value())) {
                Logger.debug(TAG, "fillData error. serializedName: " + annotation.value()
                        + ", field name: " + field.getName() + ", is already at current class yet!");
                continue;
            }

            if (parsedNamesOfSubClass.contains(annotation.value())) {
                Logger.info(TAG,"fillData ignore serializedName: " + annotation.value()
                        + ", field name: " + field.getName() + ", already parse in subclass.");
                continue;
            }

            parsedNamesOfCurrentClass.add(annotation.value());
            parsedNamesOfSubClass.add(annotation.value());

            String valueText = keyValuePairData.get(annotation.value());
            boolean isMustExist = annotation.isMustExists();
            Class type = field.getType();
            // An absent or empty value fails only a field marked isMustExists; otherwise String
            // fields become "" and other fields keep their current value.
            if (TextUtils.isEmpty(valueText)) {
                if (isMustExist) {
                    Logger.warn(TAG, clz.getName() + " fillData failed, result "
                            + "text not contains this value. field: " + field.getName()
                            + ", type: " + field.getType()
                            + ", parse key: " + annotation.value());
                    return false;
                }

                if (type == String.class) {
                    field.set(instance, "");
                }
                continue;
            }
            // Numbers are set only when the text is plain digits, with one decimal point allowed
            // for float and double, so "-5" or "1e3" is skipped silently. Digits outside the
            // type's range make the parse throw NumberFormatException out to the caller.
            if (type == short.class) {
                if (valueText.matches("\\d+")) {
                    field.setShort(instance, Short.parseShort(valueText));
                }
            } else if (type == int.class) {
                if (valueText.matches("\\d+")) {
                    field.setInt(instance, Integer.parseInt(valueText));
                }
            } else if (type == long.class) {
                if (valueText.matches("\\d+")) {
                    field.setLong(instance, Long.parseLong(valueText));
                }
            } else if (type == float.class) {
                if (valueText.matches("(\\d+)|(\\d+[.]\\d+)")) {
                    field.setFloat(instance, Float.parseFloat(valueText));
                }
            } else if (type == double.class) {
                if (valueText.matches("(\\d+)|(\\d+[.]\\d+)")) {
                    field.setDouble(instance, Double.parseDouble(valueText));
                }
            } else if (type == boolean.class) {
                // parseBoolean is true only for "true" in any letter case, so "1" sets false.
                field.setBoolean(instance, Boolean.parseBoolean(valueText));
            } else if (type == String.class) {
                field.set(instance, valueText);
            } else {
                Log.w(TAG, clz.getName() + " fillData failed. field: " + field.getName() + ", type: " +
                        field.getType().getName());
                return false;
            }
        }

        return true;
    }

    /**
     * 解析以逗号分隔的星期时间策略，每项格式为 "星期[0-6]:数值"
     */
    public static DayOfWeekTimeInfo[] parseTimeStrategies(String sState) {
        // Returns null for empty input and an empty array when no item is well formed; each
        // "day:value" item adds one entry per run of set hour bits, so "1:768" gives one entry for
        // day 1.
        if (TextUtils.isEmpty(sState)) return null;
        String[] states = sState.split(",");
        List<DayOfWeekTimeInfo> infos = new ArrayList<>();
        for (String state : states) {
            if (isWeekTimeItem(state)) {
                infos.addAll(JcpUtils.parseTimeSlots(state));
            }
        }

        return infos.toArray(new DayOfWeekTimeInfo[infos.size()]);
    }

    public static int bitmaskToInt(List<Integer[]> blocks) {
        String bitmask = buildBitmask(blocks);
        String bitmaskCache = bitmask;
        // Only the flag can be the leading 1, since buildBitmask starts every non-empty mask with
        // it. Clearing it keeps bit 31 off, so the result is non-negative and equals the sum of
        // 2^h over the set hours h.
        if (bitmask.startsWith("1")) {
            bitmaskCache = bitmask.replaceFirst("1", "0");
        }

        BigInteger bigInt = new BigInteger(bitmaskCache, 2);
        return bigInt.intValue();
    }

    public static boolean isEnabledString(String text) {
        // Accepts surrounding spaces and leading zeros: " 01 " is true, while "2", "-1" and "" are
        // false; a digit string beyond int range throws NumberFormatException.
        if (TextUtils.isEmpty(text)) return false;
        String trimmed = text.trim();
        if (!trimmed.matches("\\d+")) return false;
        return isFlagOne(Integer.parseInt(trimmed));
    }

    private static boolean isWeekTimeItem(String item) {
        // Day 0 to 6, a colon, then an unsigned digit string such as "3:768".
        return !TextUtils.isEmpty(item) && item.matches("^[0-6]:[0-9]\\d*$");
    }

    public static boolean isDefaultStrategy(String timeStrategies) {
        // Null or empty text returns false, but malformed items are skipped, so text made only of
        // malformed items returns true; one well-formed item ending in neither value returns
        // false.
        if (TextUtils.isEmpty(timeStrategies)) return false;
        String[] weekTimes = timeStrategies.split(",");
        for (String wt : weekTimes) {
            if (!isWeekTimeItem(wt)) continue;
            if (!wt.endsWith(":2164260863") && !wt.endsWith("16777215")) return false;
        }

        return true;
    }

    public static List<DayOfWeekTimeInfo> parseTimeSlots(String strategy) {
        // Expects a "day:value" item of the kind isWeekTimeItem accepts, with a value below 2^32.
        String[] items = strategy.split(":");
        int weekDay = Integer.valueOf(items[0]);
        long filterState = Long.valueOf(items[1]);
        String filter = toBinaryString32(filterState);
        String hourBits = filter.substring(8);//去掉前 8 位，取后 24 位

        List<Integer[]> blocks = new ArrayList<>();//区间
        Integer[] block = null;
        // Index i of hourBits is hour 23 - i. The first set bit of a run opens a block with that
        // hour as its end, and each further set bit moves the start down. A clear bit right after
        // a one-hour run sets the start to 24 - i, the hour just passed.
        for (int i = 0; i < 24; i++) {
            if ('1' == hourBits.charAt(i)) {
                if (block == null) {
                    block = new Integer[2];
                    blocks.add(block);
                    block[1] = 24 - i - 1;
                } else {
                    block[0] = 24 - i - 1;
                }
            } else {
                if (block != null && block[0] == null) {
                    block[0] = 24 - i;
                }
                block = null;
            }
        }

        // A one-hour run on the last bit, hour 0, is closed here.
        if (block != null && block[0] == null) block[0] = 0;

        List<DayOfWeekTimeInfo> infos = new ArrayList<>();
        for (Integer[] slot : blocks) {
            DayOfWeekTimeInfo info = new DayOfWeekTimeInfo();
            info.setDayOfWeek(weekDay);
            // Times are seconds from midnight, and the end is the start of the last set hour:
            // value 768 (hours 8 and 9) gives begin 28800 and end 32400, and a single hour gives
            // begin equal to end.
            info.setBeginTime(slot[0] * 3600);
            info.setEndTime(slot[1] * 3600);
            infos.add(info);
        }

        return infos;
    }

    public static List<String> splitNonEmpty(String text, String regex) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) return result;
        // Splits on a regular expression, so literal separators such as "." or "|" need escaping.
        // Empty pieces are dropped and kept pieces are trimmed, so a whitespace-only piece passes
        // the check and is added as "".
        String[] items = text.split(regex);
        if (items != null) {
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) result.add(item.trim());
            }
        }

        return result;
    }

    /**
     * 按分隔符切分文本，并把每项 "key:value" 解析成键值对，没有值的项对应空字符串
     */
    public static Map<String, String> parseKeyValuePairs(String parameters, String pairSeparator) {
        Map<String, String> paramPairs = new ArrayMap<>();
        if (TextUtils.isEmpty(parameters)) return paramPairs;
        List<String> pairs = splitNonEmpty(parameters, pairSeparator);
        for (String pair : pairs) {
            // Only the first colon splits, so "t:12:30" gives key t and value 12:30. An item with
            // a leading colon is dropped, and one with no colon or only a trailing one is stored
            // whole with value "", so "a:" becomes key "a:". A later duplicate key replaces an
            // earlier one.
            int i = pair.indexOf(":");
            if (i != -1) {
                if (i <= 0) {
                    Logger.info(TAG, "parse sub result param pair. invalid text: " + pair);
                    continue;
                }

                if (i != pair.length() - 1) {
                    String key = pair.substring(0, i).trim();
                    String value = pair.substring(i + 1).trim();
                    paramPairs.put(key, value);
                    continue;
                }
            }

            paramPairs.put(pair, "");
        }

        return paramPairs;
    }

    public static JcpResult parseResult(String data) {
        String realData = data == null ? null : data.trim();//去掉返回值前后的空格
        JcpResult result = new JcpResult(realData);
        // The JcpResult keeps the trimmed raw text. A success reply stores its body without the
        // tag, an error reply stores its stripped body as both data and error message, and an
        // empty or untagged reply gets only an error message. Success is set to true only in the
        // first branch.
        if (!TextUtils.isEmpty(realData)) {
            if (realData.startsWith(SUCCESS_PREFIX)) {
                result.setSuccess(true);
                realData = stripResultPrefix(realData, SUCCESS_PREFIX);
                result.setData(realData);
            } else if (realData.startsWith(ERROR_PREFIX)) {
                realData = stripResultPrefix(realData, ERROR_PREFIX);
                result.setData(realData);
                realData = result.getData();
                result.setErrorMsg(realData);
            } else {
                realData = "not content keyword of [Success] or [Error]";
                Log.i(TAG, "parseResult " + realData);
                result.setErrorMsg(realData);
            }
        } else {
            realData = "content is empty String";
            result.setErrorMsg(realData);
            Log.i(TAG, "parseResult " + realData);
        }

        return result;
    }

    public static int[] parseWeekDays(String wDays) {
        String msg = null;
        // The do-while(false) acts as a block that break leaves to log msg and return null. At
        // least seven pairs are needed, and extra keys count toward the seven, so keys 0 to 5 plus
        // 7 pass the size check but then fail on 6.
        do {
            if (TextUtils.isEmpty(wDays)) {
                msg = "parseWeekDays parse subDataPair failed. invalid argument timeStrategy: " + wDays;
                break;
            }

            Map<String, String> timeDatePairs = parseKeyValuePairs(wDays, ",");
            if (timeDatePairs.size() < 7) {
                msg = "parseWeekDays parse subDataPair failed. timeStrategy: " + wDays;
                break;
            }

            boolean hasException = false;
            int[] weeks = new int[7];
            for (int i = 0; i < 7; i++) {
                String key = String.valueOf(i);
                String value = timeDatePairs.get(key);
                if (TextUtils.isEmpty(value)) {
                    msg = "parseWeekDays parse subDataPair of pair failed. absence of i: " + i + " timeStrategy: " + wDays;
                    hasException = true;
                } else if (value.matches("-?[0-9]\\d*")) {
                    // Parsing as long and then casting turns unsigned 32-bit text such as
                    // 4294967295 into the int -1, matching toWeekDaysString; text beyond long
                    // range throws NumberFormatException.
                    weeks[i] = (int) Long.parseLong(value);
                } else {
                    msg = "parseWeekDays parse subDataPair of pair failed. i: " + i
                            + ", value: " + value + ", is not a number timeStrategy: " + wDays;
                    hasException = true;
                }

                if (hasException) {
                    Logger.warn(TAG, msg);
                    break;
                }
            }

            if (!hasException) return weeks;

            // A failing element is logged twice: first with its own message inside the loop, then
            // with this general one.
            msg = "parseWeekDays parse subDataPair pair failed.";
        } while (false);

        Logger.warn(TAG, msg);

        return null;
    }

    private static String stripResultPrefix(String text, String prefix) {
        String cachedText = text.substring(prefix.length());
        if (TextUtils.isEmpty(cachedText)) return "";
        // The searched literal is four characters, backslash r backslash n, not a line break; that
        // text is cut only when it ends the body, so a body of a=1 followed by those four
        // characters yields "a=1".
        int output = cachedText.lastIndexOf("\\r\\n");
        if (-1 != output && output == cachedText.length() - 4) {
            return cachedText.substring(0, output);
        }

        return cachedText;
    }

    /**
     * Alias of toWeekDaysString; its output round-trips through parseTimeStrategy.
     */
    public static String toTimeStrategy(int[] weekDays) {
        return toWeekDaysString(weekDays);
    }

    public static int[] parseTimeStrategy(String timeStrategy) {
        return parseWeekDays(timeStrategy);
    }
}
