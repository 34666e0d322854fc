/*
 * Holds a list of repeat weekdays and turns it into display text. bitsCalc folds a list into a
 * seven-bit mask, with Monday in bit 0 and Sunday in bit 6, and the everyday, workday and weekend
 * tests compare that mask for exact equality. getRepeatString names a single day first, then tries
 * those three named sets, and otherwise lists the days through traverseWeekdays, taking names from
 * the string resources of the given Context. The static factories build fresh lists for the four
 * preset choices.
 */
package com.evderix.jcoplus.setting.bean;

import android.content.Context;

import com.evderix.jcoplus.setting.model.Weekday;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepeatWeekBean implements Serializable {
    public RepeatWeekBean() {
    }

    public RepeatWeekBean(List<Weekday> week) {
        this.week = week;
    }

    List<Weekday> week;

    //获取重复字符串
    public String getRepeatString() {
        // Uses the application instance as the Context, so this overload needs none from the
        // caller.
        return getRepeatString(App.getInstance(), week);
    }

    //是不是每天
    public static boolean isEveryday(List<Weekday> dayList) {
        int bits = bitsCalc(dayList);
        // Exact match: duplicates do not change the mask, and None sets no bit, so the seven days
        // plus None still count as everyday.
        return bits == 0b1111111;
    }

    //是不是工作日
    public static boolean isWorkday(List<Weekday> dayList) {
        int bits = bitsCalc(dayList);
        // Exact match, so Monday to Friday plus Saturday (0b111111) is not a workday.
        return bits == 0b11111;
    }

    //是不是周末
    public static boolean isWeekend(List<Weekday> dayList) {
        int bits = bitsCalc(dayList);
        return bits == 0b1100000;
    }

    //是不是自定义
    public static boolean isCustom(List<Weekday> dayList) {
        // Also true for null or empty lists, since their mask is 0.
        return !isEveryday(dayList) && !isWeekend(dayList) && !isWorkday(dayList);
    }

    public static String getRepeatString(Context c, List<Weekday> dayList) {
        // A single-entry list is named directly, without bit tests; e.g. [Friday] yields the
        // Friday string.
        if (dayList != null && dayList.size() == 1) {//只有一天
            return getWeekName(c, dayList.get(0));
        } else if (isEveryday(dayList)) {//每天
            return c.getResources().getString(R.string.everyday);
        } else if (isWorkday(dayList)) {//工作日
            return c.getResources().getString(R.string.workday);
        } else if (isWeekend(dayList)) {//周末
            return c.getResources().getString(R.string.weekend);
        } else {//遍历组合
            // Null and empty lists also end up here, since a mask of 0 matches no named set.
            return traverseWeekdays(c, dayList);
        }
    }


    /**
     * 遍历重复日期这个list，并返回对应的名称
     *
     * @param c       context实例
     * @param dayList 重复日期这个list
     * @return dayList对应的名称
     */
    private static String traverseWeekdays(Context c, List<Weekday> dayList) {
        // An empty repeat set is shown as the once string.
        if (dayList == null || dayList.isEmpty()) {
            return c.getResources().getString(R.string.once);
        }

        StringBuilder daysStr = new StringBuilder();
        // Walking day values 1 to 7 instead of the list puts names in Monday-first order and shows
        // each day once; e.g. [Wednesday, Monday, Monday] gives the Monday and Wednesday names
        // joined by a comma.
        for (int i = 1; i <= 7; i++) {
            Weekday day = Weekday.getWeekday(i);
            if (dayList.contains(day)) {
                daysStr.append(getWeekName(c, day)).append(",");
            }
        }
        // Removes the comma left after the last name.
        daysStr.deleteCharAt(daysStr.length() - 1);
        return daysStr.toString();

    }


    public static String getWeekName(Context c, Weekday day) {
        // None has no case, so it keeps 0 and yields an empty string.
        int strId = 0;
        switch (day) {
            case Monday:
                strId = R.string.monday;
                break;
            case Tuesday:
                strId = R.string.tuesday;
                break;
            case Wednesday:
                strId = R.string.wednesday;
                break;
            case Thursday:
                strId = R.string.thursday;
                break;
            case Friday:
                strId = R.string.friday;
                break;
            case Saturday:
                strId = R.string.saturday;
                break;
            case Sunday:
                strId = R.string.sunday;
                break;
        }
        if (strId == 0) {
            return "";
        }
        return c.getResources().getString(strId);
    }


    //每天所在的二进制位
    private static final int BIT_MONDAY = 0b1;
    private static final int BIT_TUESDAY = 0b10;
    private static final int BIT_WEDNESDAY = 0b100;
    private static final int BIT_THURSDAY = 0b1000;
    private static final int BIT_FRIDAY = 0b10000;
    private static final int BIT_SATURDAY = 0b100000;
    private static final int BIT_SUNDAY = 0b1000000;

    /**
     * ORs one bit per recognised day; e.g. [Saturday, Sunday] gives 0b100000 | 0b1000000 =
     * 0b1100000, the weekend mask.
     */
    private static int bitsCalc(List<Weekday> list) {

        int bits = 0b0;

        if (list == null || list.isEmpty()) {
            return bits;
        }

        for (Weekday week : list) {
            if (week == Weekday.Monday) {
                bits = bits | BIT_MONDAY;
            } else if (week == Weekday.Tuesday) {
                bits = bits | BIT_TUESDAY;
            } else if (week == Weekday.Wednesday) {
                bits = bits | BIT_WEDNESDAY;
            } else if (week == Weekday.Thursday) {
                bits = bits | BIT_THURSDAY;
            } else if (week == Weekday.Friday) {
                bits = bits | BIT_FRIDAY;
            } else if (week == Weekday.Saturday) {
                bits = bits | BIT_SATURDAY;
            } else if (week == Weekday.Sunday) {
                bits = bits | BIT_SUNDAY;
            }
        }
        return bits;
    }

    public List<Weekday> getWeek() {
        return week;
    }

    public void setWeek(List<Weekday> week) {
        this.week = week;
    }

    /**
     * Each factory builds a new mutable list, so a caller can edit it without touching any other
     * bean.
     */
    public static RepeatWeekBean everyday() {
        List<Weekday> list = new ArrayList<>();
        list.add(Weekday.Monday);
        list.add(Weekday.Tuesday);
        list.add(Weekday.Wednesday);
        list.add(Weekday.Thursday);
        list.add(Weekday.Friday);
        list.add(Weekday.Saturday);
        list.add(Weekday.Sunday);
        return new RepeatWeekBean(list);
    }

    public static RepeatWeekBean workday() {
        List<Weekday> list = new ArrayList<>();
        list.add(Weekday.Monday);
        list.add(Weekday.Tuesday);
        list.add(Weekday.Wednesday);
        list.add(Weekday.Thursday);
        list.add(Weekday.Friday);
        return new RepeatWeekBean(list);
    }

    public static RepeatWeekBean weekend() {
        List<Weekday> list = new ArrayList<>();
        list.add(Weekday.Saturday);
        list.add(Weekday.Sunday);
        return new RepeatWeekBean(list);
    }

    /**
     * The list starts empty, which getRepeatString renders as the once string.
     */
    public static RepeatWeekBean custom() {
        List<Weekday> list = new ArrayList<>();
        return new RepeatWeekBean(list);
    }
}
