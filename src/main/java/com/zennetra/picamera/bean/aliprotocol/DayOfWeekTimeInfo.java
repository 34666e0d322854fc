/*
 * Describes one weekly time window: a start and an end in seconds into a day, plus the weekdays it
 * repeats on, kept as a comma-separated token string that Gson maps to RepeatDays. The list of
 * weekday numbers is derived from that string: getDayOfWeekList reparses it on every call, while
 * setDayOfWeekList goes the other way and rewrites the string. getTimeSpans places the window on
 * each listed weekday as second offsets from the start of Sunday, and overlaps and
 * overlapsWithInterval compare two windows span by span. Instances can also be written to and read
 * from an Android Parcel.
 */
package com.zennetra.picamera.bean.aliprotocol;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@TargetJsonORM
public class DayOfWeekTimeInfo implements Parcelable {
    /**
     * Day numbers run Sunday-first from 0 to 6, so a day number times SECONDS_PER_DAY is the
     * offset of that day's midnight from the start of Sunday.
     */
    public static final int SUNDAY = 0;
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;
    /**
     * 86400 seconds; seven of these make the 604800-second week that getTimeSpans wraps at.
     */
    public static final int SECONDS_PER_DAY = 24 * 60 * 60;
    public static final int ENABLED = 1;
    public static final int DISABLED = 0;
    public static final String TAG = DayOfWeekTimeInfo.class.getSimpleName();
    @SerializedName("BeginTime")
    private int beginTime; // 一天开始
    @SerializedName("EndTime")
    private int endTime; // 一天结束
    @SerializedName("DayOfWeek")
    private int dayOfWeek;
    /**
     * Cache of repeatDays as sorted day numbers; every getDayOfWeekList call clears and refills it
     * from repeatDays, so edits made to it directly do not last.
     */
    @IgnoreJsonORM
    private List<Integer> dayOfWeekList = new ArrayList<>();
    /**
     * Tokens such as mon or wed joined by commas; null or empty means the window repeats on no day
     * and yields no time spans.
     */
    @SerializedName("RepeatDays")
    private String repeatDays;
    @SerializedName("Enable")
    private int enable; // 0禁用, 1启用

    /**
     * A window covering the whole day, 0 to 86399, enabled, but with no repeat days yet, so
     * getTimeSpans returns an empty list until days are set.
     */
    public DayOfWeekTimeInfo() {
        this.dayOfWeek = MONDAY;
        this.endTime = 24 * 3600 - 1;
        this.enable = ENABLED;
    }
    public DayOfWeekTimeInfo(int beginTime, int endTime, int dayOfWeek) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.dayOfWeek = dayOfWeek;
        this.enable = ENABLED;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected DayOfWeekTimeInfo(Parcel in) {
        beginTime = in.readInt();
        endTime = in.readInt();
        dayOfWeek = in.readInt();
        dayOfWeekList = new ArrayList<>();
        in.readList(dayOfWeekList, Integer.class.getClassLoader());
        repeatDays = in.readString();
        enable = in.readInt();
    }

    /**
     * Copies the stored fields but not the day list; the copy rebuilds that list from repeatDays
     * the first time getDayOfWeekList runs.
     */
    public DayOfWeekTimeInfo(DayOfWeekTimeInfo dayOfWeekTimeInfo) {
        this.beginTime = dayOfWeekTimeInfo.beginTime;
        this.endTime = dayOfWeekTimeInfo.endTime;
        this.dayOfWeek = dayOfWeekTimeInfo.dayOfWeek;
        this.repeatDays = dayOfWeekTimeInfo.repeatDays;
        this.enable = dayOfWeekTimeInfo.enable;
    }

    /**
     * True only for a single entry spanning 0 to 86399 whose repeat string has at least 27
     * characters, the length of the full mon,tue,wed,thu,fri,sat,sun list that createDefault
     * writes (seven three-letter tokens and six commas); null, empty or multi-entry arrays give
     * false.
     */
    public static boolean isAllDay(DayOfWeekTimeInfo[] times) {
        if (times != null && times.length == 1) {
            DayOfWeekTimeInfo dayWeekTime = times[0];
            // 全天
            return dayWeekTime.getBeginTime() == 0 && dayWeekTime.getEndTime() == 24 * 3600 - 1
                    && dayWeekTime.getRepeatDays() != null && dayWeekTime.getRepeatDays().length() >= 27;
        }
        return false;
    }

    /**
     * Builds the one-entry, whole-day, every-day schedule that isAllDay recognises.
     */
    public static DayOfWeekTimeInfo[] createDefault() {
        DayOfWeekTimeInfo[] times = new DayOfWeekTimeInfo[1];
        DayOfWeekTimeInfo time = new DayOfWeekTimeInfo();
        time.setBeginTime(0);
        time.setEndTime(24 * 3600 - 1);
        time.setDayOfWeek(SUNDAY);
        time.setEnable(ENABLED);
        time.setRepeatDays("mon,tue,wed,thu,fri,sat,sun");
        times[0] = time;
        return times;
    }

    public static final Creator<DayOfWeekTimeInfo> CREATOR = new Creator<DayOfWeekTimeInfo>() {
        @Override
        public DayOfWeekTimeInfo createFromParcel(Parcel in) {
            return new DayOfWeekTimeInfo(in);
        }

        @Override
        public DayOfWeekTimeInfo[] newArray(int size) {
            return new DayOfWeekTimeInfo[size];
        }
    };

    private int dayToIndex(String day) {
        int index = SUNDAY;
        // Matching is exact and case-sensitive; any token that is not one of the listed names,
        // including one with spaces or capitals, counts as Sunday.
        switch (day) {
            case "mon":
                index = MONDAY;
                break;
            case "tue":
                index = TUESDAY;
                break;
            case "wed":
                index = WEDNESDAY;
                break;
            case "thu":
                index = THURSDAY;
                break;
            case "fri":
                index = FRIDAY;
                break;
            case "sat":
                index = SATURDAY;
                break;
            case "sun":
            default:
                index = SUNDAY;
                break;
        }

        return index;
    }

    /**
     * Writes dayOfWeekList back into repeatDays in list order, keeping duplicates; numbers outside
     * 1 to 6 are written as sun. For example [1, 3] gives mon,wed, and an empty list gives null.
     */
    private void buildRepeatDays() {
        StringBuilder builder = new StringBuilder();
        for (int day : dayOfWeekList) {
            switch (day) {
                case MONDAY:
                    builder.append("mon,");
                    break;
                case TUESDAY:
                    builder.append("tue,");
                    break;
                case WEDNESDAY:
                    builder.append("wed,");
                    break;
                case THURSDAY:
                    builder.append("thu,");
                    break;
                case FRIDAY:
                    builder.append("fri,");
                    break;
                case SATURDAY:
                    builder.append("sat,");
                    break;
                case SUNDAY:
                default:
                    builder.append("sun,");
                    break;
            }
        }
        repeatDays = TextUtils.isEmpty(builder) ? null : builder.substring(0, builder.length() - 1); // remove last ','
    }

    /**
     * Refills the cached list in place, so a list handed to setDayOfWeekList is itself cleared and
     * rewritten here. Sorting puts Sunday (0) first: wed,mon,sun becomes [0, 1, 3].
     */
    private void parseRepeatDays() {
        dayOfWeekList.clear();
        if (!TextUtils.isEmpty(repeatDays)) {
            String[] dayArray = repeatDays.split(",");
            if (dayArray != null) {
                for (String day : dayArray) {
                    dayOfWeekList.add(dayToIndex(day));
                }
            }
        }
        Collections.sort(dayOfWeekList);
    }

    public int getBeginTime() {
        return beginTime;
    }

    /**
     * Reparses repeatDays first, then joins localized day names in Sunday-first order, each
     * followed by a space, so the text keeps a trailing space and is empty when no days are set.
     */
    public String getRepeatDaysText(Resources resources) {
        parseRepeatDays();

        StringBuilder builder = new StringBuilder();
        List<Integer> list = this.dayOfWeekList;
        if (list != null) {
            for (int day : list) {
                builder.append(getDayName(resources, day)).append(" ");
            }
        }
        return builder.toString();
    }

    /**
     * Day numbers outside 0 to 6 give an empty string without touching resources.
     */
    public String getDayName(@NonNull Resources resources, int day) {
        @StringRes int strId = 0;
        switch (day) {
            case MONDAY:
                strId = R.string.monday;
                break;
            case TUESDAY:
                strId = R.string.tuesday;
                break;
            case WEDNESDAY:
                strId = R.string.wednesday;
                break;
            case THURSDAY:
                strId = R.string.thursday;
                break;
            case FRIDAY:
                strId = R.string.friday;
                break;
            case SATURDAY:
                strId = R.string.saturday;
                break;
            case SUNDAY:
                strId = R.string.sunday;
                break;
            default:
                return "";
        }
        return resources.getString(strId);
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Only the string changes here; the day list catches up on the next getDayOfWeekList call.
     */
    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    /**
     * The given list is kept, not copied, and must be non-null because buildRepeatDays iterates it
     * at once.
     */
    public void setDayOfWeekList(List<Integer> dayOfWeekList) {
        this.dayOfWeekList = dayOfWeekList;
        buildRepeatDays();
    }

    /**
     * Strict overlap in week seconds: for each pair of spans the common part runs from the later
     * start to the earlier end and must be longer than zero. Spans 0 to 3600 and 3600 to 7200 give
     * start 3600 and end 3600, so windows that only touch do not overlap. An empty schedule on
     * either side gives false.
     */
    public boolean overlaps(DayOfWeekTimeInfo dayOfWeekInfo) {
        List<TimeSpan> srcTimeSpanList = getTimeSpans();
        List<TimeSpan> otherTimeSpanList = dayOfWeekInfo.getTimeSpans();
        if (srcTimeSpanList == null || srcTimeSpanList.isEmpty()) {
            Logger.warn(TAG, "current DayOfWeekInfo repeatList is empty");
            return false;
        }

        if (otherTimeSpanList == null || otherTimeSpanList.isEmpty()) {
            Logger.warn(TAG, "other DayOfWeekInfo repeatList is empty");
            return false;
        }

        for (TimeSpan s : srcTimeSpanList) {
            for (TimeSpan o : otherTimeSpanList) {
                int start = Math.max(s.getBeginTime(), o.getBeginTime());
                int end = Math.min(s.getEndTime(), o.getEndTime());
                if (start < end) {
                    Logger.info(TAG, "src:" + s + ", compare:" + o);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Widens each of the other spans by interval on both sides. It then reports true if either
     * widened edge falls inside a source span, or the widened span covers a source span, with
     * inclusive bounds. For example, the other span
     * 3600 to 7200 with interval 600 tests the points 3000 and 7800.
     */
    public boolean overlapsWithInterval(DayOfWeekTimeInfo dayOfWeekInfo, int interval) {
        List<TimeSpan> srcTimeSpanList = getTimeSpans();
        List<TimeSpan> otherTimeSpanList = dayOfWeekInfo.getTimeSpans();
        if (srcTimeSpanList == null || srcTimeSpanList.isEmpty()) {
            Logger.warn(TAG, "current DayOfWeekInfo repeatList is empty");
            return false;
        }

        if (otherTimeSpanList == null || otherTimeSpanList.isEmpty()) {
            Logger.warn(TAG, "other DayOfWeekInfo repeatList is empty");
            return false;
        }

        // With interval 0 the edge tests are inclusive, so unlike overlaps, spans that only touch
        // count as a hit; the first hit returns true.
        for (TimeSpan s : srcTimeSpanList) {
            for (TimeSpan o : otherTimeSpanList) {
                int begin = o.beginTime - interval;
                int end = o.endTime + interval;
                if (begin >= s.beginTime && begin <= s.endTime) {
                    Logger.info(TAG, "compare begin,src:" + s + ", compare:" + o + ", interval:" + interval);
                    return true;
                } else if (end >= s.beginTime && end <= s.endTime) {
                    Logger.info(TAG, "compare end,src:" + s + ", compare:" + o + ", interval:" + interval);
                    return true;
                } else if (begin <= s.beginTime && end >= s.endTime) {
                    // Reached when the widened span contains the whole source span, so neither of
                    // its edges lies inside it.
                    Logger.info(TAG, "compare cover,src:" + s + ", compare:" + o + ", interval:" + interval);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each listed day shifts the window by day times 86400: Monday with 3600 to 7200 gives 90000
     * to 93600. The day list comes from getDayOfWeekList, so this reparses repeatDays too.
     */
    public List<TimeSpan> getTimeSpans() {
        List<Integer> weekList = getDayOfWeekList();
        List<TimeSpan> timeSpanList = new ArrayList<>();
        if (weekList == null || weekList.isEmpty()) {
            return timeSpanList;
        }

        for (int i = 0; i < weekList.size(); i++) {
            int offset = weekList.get(i) * SECONDS_PER_DAY;
            int begin = beginTime + offset;
            int end = endTime + offset;
            // spans past the end of the week wrap around to its start
            if (end > 604800) {
                // A window splits only when its end passes 604800: Saturday with endTime 90000
                // gives end 608400, split into begin to 604800 and 0 to 3600. A window ending by
                // 86399 never splits, since Saturday then ends at 604799.
                timeSpanList.add(new TimeSpan(begin, 604800));
                timeSpanList.add(new TimeSpan(0, end % 604800));
            } else {
                timeSpanList.add(new TimeSpan(begin, end));
            }
        }

        return timeSpanList;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getEnable() {
        return enable;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * Compares the five stored fields, with TextUtils.equals treating two null repeat strings as
     * equal; the cached day list is left out.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DayOfWeekTimeInfo)) {
            return false;
        }
        DayOfWeekTimeInfo that = (DayOfWeekTimeInfo) o;
        return getBeginTime() == that.getBeginTime() &&
                getEndTime() == that.getEndTime() &&
                getDayOfWeek() == that.getDayOfWeek() &&
                TextUtils.equals(getRepeatDays(), that.getRepeatDays()) &&
                getEnable() == that.getEnable();
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    /**
     * Returns the internal list itself after reparsing, so the result always matches the current
     * repeatDays but is overwritten by later calls.
     */
    public List<Integer> getDayOfWeekList() {
        parseRepeatDays();
        return dayOfWeekList;
    }

    public boolean hasRepeatDays() {
        return !TextUtils.isEmpty(repeatDays);
    }

    /**
     * Uses a subset of the fields equals compares, so equal objects still get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getBeginTime(), getEndTime(), getDayOfWeek());
    }

    @Override
    public String toString() {
        // Shows the cached list as last parsed or set, which can lag behind a repeatDays changed
        // by setRepeatDays.
        return "DayOfWeekTimeInfo{" +
                "beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", dayOfWeek=" + dayOfWeek +
                ", dayOfWeekList = " + Arrays.toString(dayOfWeekList.toArray()) +
                ", repeatDays=" + repeatDays +
                ", enable=" + enable +
                '}';
    }

    /**
     * Writes the cached list as well as repeatDays; the field order here is the order the Parcel
     * constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(beginTime);
        dest.writeInt(endTime);
        dest.writeInt(dayOfWeek);
        dest.writeList(dayOfWeekList);
        dest.writeString(repeatDays);
        dest.writeInt(enable);
    }

    /**
     * One stretch of the week in seconds from the start of Sunday; overlapsWithInterval treats its
     * bounds as inclusive while overlaps compares them strictly.
     */
    private class TimeSpan {
        private int beginTime;
        private int endTime;

        public TimeSpan(int beginTime, int endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        public int getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(int beginTime) {
            this.beginTime = beginTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        @NonNull
        @Override
        public String toString() {
            return "CompareDayOfWeek{" +
                    "beginTime=" + beginTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    // The names the recorder screens use for the members above.

    public int getStartTime() {
        return getBeginTime();
    }

    public void setStartTime(int startTime) {
        setBeginTime(startTime);
    }

    /**
     * Goes through setDayOfWeekList, so repeatDays is rewritten from the list.
     */
    public void setDaysOfWeek(List<Integer> daysOfWeek) {
        setDayOfWeekList(daysOfWeek);
    }

    /** 1 makes the period active on its days. */
    public void setRepeat(int repeat) {
        setEnable(repeat);
    }
}
