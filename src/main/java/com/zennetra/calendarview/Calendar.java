package com.zennetra.calendarview;

import java.util.Locale;

/**
 * A day of the calendar view: year, month (from 1) and day, with an optional scheme text that
 * marks the day (for example, that it has records). Two days are equal when their dates are.
 */
public class Calendar {
    private int year;
    private int month;
    private int day;
    private String scheme;

    public Calendar() {
    }

    /** The day holding timeMillis (phone time zone), marked with scheme. */
    public Calendar(Long timeMillis, String scheme) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        this.year = calendar.get(java.util.Calendar.YEAR);
        this.month = calendar.get(java.util.Calendar.MONTH) + 1;
        this.day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        this.scheme = scheme;
    }

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public boolean hasScheme() {
        return scheme != null && !scheme.isEmpty();
    }

    /** Start of the day (00:00 phone time) in milliseconds. */
    public long getTimeInMillis() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    /** 1 when after other, -1 when before, 0 on the same day. */
    int compareTo(int otherYear, int otherMonth, int otherDay) {
        long a = year * 10000L + month * 100L + day;
        long b = otherYear * 10000L + otherMonth * 100L + otherDay;
        return Long.compare(a, b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar other = (Calendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    /** The date as yyyyMMdd; also the key of the day in scheme maps. */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }
}
