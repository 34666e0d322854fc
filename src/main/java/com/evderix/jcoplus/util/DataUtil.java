/*
 * Static helpers that test lists for null or emptiness and convert arbitrary objects to int, long
 * or String, returning a caller-supplied default instead of throwing.
 */
package com.evderix.jcoplus.util;

import java.util.List;

public class DataUtil {
    /**
     * 检测List集合是否为空
     * 
     * @param list
     *            被检测的List
     * @return 为空返回true，否则返回false
     */
    public static boolean isEmpty(List<?> list) {
        if (list == null || list.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测List集合是否不为空
     * 
     * @param list
     *            被检测的List
     * @return 不为空返回true，否则返回false
     */
    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }

    /**
     * 将一个对象转换成int类型的数值，不是数值的转换为defaultValaue
     * 
     * @param obj
     *            要转换的对象
     */
    public static int convertToInt(Object obj, int defaultValaue) {
        if (obj == null || "".equals(obj.toString())) {
            return defaultValaue;
        } else {
            try {
                // Parses the object's toString, so an Integer 7 or the string "7" gives 7. A
                // string " 7" (not trimmed), "7.5" or an out-of-range value falls into the catch
                // and returns the default.
                return Integer.valueOf(obj.toString());
            } catch (Exception e) {
                return defaultValaue;
            }
        }
    }

    /**
     * 将一个对象转换成long类型的数值，不是数值的转换为defaultValaue
     * 
     * @param obj
     *            要转换的对象
     */
    public static long convertToLong(Object obj, long defaultValaue) {
        if (obj == null || "".equals(obj.toString())) {
            return defaultValaue;
        } else {
            try {
                // Same rules as convertToInt but with the long range, so "3000000000" parses here
                // though it fails as an int.
                return Long.valueOf(obj.toString());
            } catch (Exception e) {
                return defaultValaue;
            }
        }
    }

    /**
     * 将一个对象转换成String类型，不是String的返回defaultValaue
     * 
     * @param obj
     *            要转换的对象
     */
    public static String convertToString(Object obj, String defaultValaue) {
        if (obj == null) {
            return defaultValaue;
        } else {
            try {
                // A cast, not a conversion: an Integer 5 throws ClassCastException, which is
                // caught, so the default is returned.
                return (String) obj;
            } catch (Exception e) {
                return defaultValaue;
            }
        }
    }
}
