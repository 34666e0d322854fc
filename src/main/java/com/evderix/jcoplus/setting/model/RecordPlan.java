/*
 * Holds one recording schedule entry: a number, the weekdays it repeats on, start and end time
 * strings and an on/off flag. Weekdays are stored as int day values with a separate count, and
 * getWeek and setWeek convert between those ints and Weekday values. copy, equals and hashCode all
 * work on these same stored fields.
 */
package com.evderix.jcoplus.setting.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordPlan implements Serializable {
    int record_no;

    /**
     * setWeek keeps this equal to the length of week.
     */
    int week_count;

    /**
     * Day values as given by Weekday.getDayValue: 0 for None, 1 to 7 for Monday to Sunday.
     */
    int[] week;

    String start_time;

    String end_time;

    boolean status_open;

    public int getRecord_no() {
        return record_no;
    }

    public void setRecord_no(int record_no) {
        this.record_no = record_no;
    }

    public int getWeek_count() {
        return week_count;
    }

    /**
     * Always returns a new list, empty when week is null. Values outside 0..7 come back as null
     * entries, because that is what Weekday.getWeekday returns for them.
     */
    public List<Weekday> getWeek() {
        List<Weekday> result = new ArrayList<>();
        if (week != null) {
            for (int i = 0; i < week.length; i++) {
                result.add(Weekday.getWeekday(week[i]));
            }
        }
        return result;

    }

    public void setWeek(List<Weekday>weekdays) {

        // A null list leaves both week and week_count as they were.
        if(weekdays!=null) {
          this.week_count = weekdays.size();
          // Replaces the array instead of filling the old one, so earlier references to it are
          // unaffected; e.g. [Monday, Friday] stores {1, 5} with a count of 2.
          week = new int[this.week_count];
          for(int i = 0;i<this.week_count;i++){
              week[i] = weekdays.get(i).getDayValue();
            }
        }

    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public boolean isStatus_open() {
        return status_open;
    }

    public void setStatus_open(boolean status_open) {
        this.status_open = status_open;
    }

    @Override
    public String toString() {
        return "RecordPlan{" +
                "record_no=" + record_no +
                ", week_count=" + week_count +
                ", week=" + Arrays.toString(week) +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", status_open=" + status_open +
                '}';
    }

    public RecordPlan copy() {
        RecordPlan newPlan = new RecordPlan();
        newPlan.setRecord_no(this.getRecord_no());
        if (this.week != null) {
            // The round trip through getWeek and setWeek gives the copy its own array, so editing
            // one plan's days leaves the other's alone.
            newPlan.setWeek(this.getWeek());
        }
        newPlan.setStatus_open(this.isStatus_open());
        newPlan.setStart_time(this.getStart_time());
        newPlan.setEnd_time(this.getEnd_time());
        return newPlan;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecordPlan that = (RecordPlan) o;

        if (record_no != that.record_no) return false;
        if (week_count != that.week_count) return false;
        if (status_open != that.status_open) return false;
        // Compares the day arrays element by element in order, so {1, 5} and {5, 1} are unequal.
        if (!Arrays.equals(week, that.week)) return false;
        if (start_time != null ? !start_time.equals(that.start_time) : that.start_time != null)
            return false;
        return end_time != null ? end_time.equals(that.end_time) : that.end_time == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, so equal plans get equal hashes.
        int result = record_no;
        result = 31 * result + week_count;
        result = 31 * result + Arrays.hashCode(week);
        result = 31 * result + (start_time != null ? start_time.hashCode() : 0);
        result = 31 * result + (end_time != null ? end_time.hashCode() : 0);
        result = 31 * result + (status_open ? 1 : 0);
        return result;
    }
}
