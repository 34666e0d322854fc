/*
 * Weekday values with day numbers 0 for None and 1 to 7 for Monday to Sunday, plus helpers over
 * lists of them. getWeekday turns a number back into a constant by scanning the enum's public
 * constants by reflection. The set tests fold a list into a seven-bit mask, with Monday in bit 0,
 * and check that every bit of a named set is present, so a list can hold extra days and still
 * match. The factory methods return fresh lists for the preset sets.
 */
package com.evderix.jcoplus.setting.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public enum  Weekday {

    None(0),Monday(1),Tuesday(2),Wednesday(3),Thursday(4),Friday(5),Saturday(6),Sunday(7),;

    private Weekday(int day) {
        this.dayValue =day;
    }

    private final int dayValue;

    public int getDayValue() {
        return dayValue;
    }
    public static Weekday getWeekday(int dayVal) {

        // Values outside 0..7 give null; 0 gives None.
        if(dayVal>7||dayVal<0) {
            return null;
        }

        Class<Weekday> entityClass = Weekday.class;
        Field[] fields = entityClass.getFields();
        for (Field field : fields) {
            // Only constants declared here are compared, and a match returns at once; 0 yields
            // None because None is a real constant.
            if (field.getDeclaringClass() != entityClass) {
                continue;
            }
            if (!field.isEnumConstant()) {
                continue;
            }

            try {
                Weekday al = (Weekday) field.get(null);
                int val = al.getDayValue();
                if (val == dayVal) {
                    return al;
                }
            } catch (IllegalAccessException e) {
                // An access failure ends the lookup with null instead of trying the remaining
                // constants.
                e.printStackTrace();
                return null;
            }

        }
            return null;
    }


    //每天所在的二进制位
    private static final int BIT_MONDAY = 0b1;
    private static final int BIT_TUESDAY = 0b10;
    private static final int BIT_WEDNESDAY = 0b100;
    private static final int BIT_THURSDAY = 0b1000;
    private static final int BIT_FRIDAY = 0b10000;
    private static final int BIT_SATURDAY = 0b100000;
    private static final int BIT_SUNDAY = 0b1000000;

    public static boolean isEveryday(List<Weekday> dayList) {
        int bits = bitsCalc(dayList);
        // Subset test, unlike the exact test in RepeatWeekBean: any list holding all seven days
        // passes, whatever else it holds.
        return (bits&0b1111111) == 0b1111111;
    }

    //是不是工作日
    public static boolean isWorkday(List<Weekday> dayList) {
        int bits = bitsCalc(dayList);
        // Monday to Saturday passes here because Saturday's bit is masked out, but the same list
        // fails isWeekend because Sunday is missing.
        return (bits&0b11111) == 0b11111;
    }

    //是不是周末
    public static boolean isWeekend(List<Weekday> dayList) {
        int bits = bitsCalc(dayList);
        return (bits&0b1100000) == 0b1100000;
    }

    //是不是自定义
    public static boolean isCustom(List<Weekday> dayList) {
        // An everyday list also passes the workday and weekend tests, so a list is custom only
        // when none of the three sets is fully present; e.g. [Monday, Saturday] is custom.
        return !isEveryday(dayList) && !isWeekend(dayList) && !isWorkday(dayList);
    }

    /**
     * None and null entries set no bit, and duplicates set the same bit again.
     */
    private static int bitsCalc(List<Weekday> list) {
        int bits = 0b0;

        if (list == null || list.isEmpty()) {
            return bits;
        }

        for (Weekday week : list) {
            if (week == Monday) {
                bits = bits | BIT_MONDAY;
            } else if (week == Tuesday) {
                bits = bits | BIT_TUESDAY;
            } else if (week == Wednesday) {
                bits = bits | BIT_WEDNESDAY;
            } else if (week == Thursday) {
                bits = bits | BIT_THURSDAY;
            } else if (week == Friday) {
                bits = bits | BIT_FRIDAY;
            } else if (week == Saturday) {
                bits = bits | BIT_SATURDAY;
            } else if (week == Sunday) {
                bits = bits | BIT_SUNDAY;
            }
        }
        return bits;
    }

    /**
     * Each call returns a new mutable list in Monday-first order.
     */
    public static List<Weekday> everyday() {
        List<Weekday> list = new ArrayList<>();
        list.add(Weekday.Monday);
        list.add(Weekday.Tuesday);
        list.add(Weekday.Wednesday);
        list.add(Weekday.Thursday);
        list.add(Weekday.Friday);
        list.add(Weekday.Saturday);
        list.add(Weekday.Sunday);
        return list;
    }

    public static List<Weekday> workday() {
        List<Weekday> list = new ArrayList<>();
        list.add(Weekday.Monday);
        list.add(Weekday.Tuesday);
        list.add(Weekday.Wednesday);
        list.add(Weekday.Thursday);
        list.add(Weekday.Friday);
        return list;
    }

    public static List<Weekday> weekend() {
        List<Weekday> list = new ArrayList<>();
        list.add(Weekday.Saturday);
        list.add(Weekday.Sunday);
        return list;
    }

    public static List<Weekday> custom() {
        return new ArrayList<>();
    }
}
