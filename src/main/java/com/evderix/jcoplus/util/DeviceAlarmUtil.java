/*
 * Converts settings between the app's forms and the device's command strings, and supplies the
 * geometry for drawing detection lines and zones on a preview. An on/off flag plus a sensitivity
 * value maps to an AlarmLevel and back. A RecordPlan (weekdays plus an hour range) becomes seven
 * per-day hour bitmaps, and calculateDetectTime turns such a string back into a plan. An 18×22
 * detection grid is written as comma-terminated rows of '0'/'1' and read back by
 * calculateMotionArea or detectZoneStr2CharArray. Coordinates are scaled against a 1920×1080
 * virtual frame. Every member is static and only constants are shared, so calls need no order.
 */
package com.evderix.jcoplus.util;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.evderix.jcoplus.setting.bean.AlarmLevel;
import com.evderix.jcoplus.setting.bean.RepeatWeekBean;
import com.evderix.jcoplus.setting.model.RecordPlan;
import com.evderix.jcoplus.setting.model.Weekday;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder; every method is static and reads only the constants declared here.
 */
public class DeviceAlarmUtil {

    /**
     * Log tag, used when getLineMidPointCoordinate rejects points that fall outside the view.
     */
    private static final String TAG = "DeviceAlarmUtil";

    /**
     * 保存移动侦测区域的启动
     */
    public static final String ACTION_SAVE_DETECT_AREA = "SAVE_DETECT_AREA_ACTION";
    /**
     * 保存移动侦测区域的返回
     */
    public static final String ACTION_SAVE_DETECT_AREA_RESULT = "SAVE_DETECT_AREA_RESULT_ACTION";

    /**
     * 保存移动侦测时间的启动
     */
    public static final String ACTION_SAVE_DETECT_TIME = "SAVE_DETECT_TIME_ACTION";
    /**
     * 保存移动侦测时间的返回
     */
    public static final String ACTION_SAVE_DETECT_TIME_RESULT = "SAVE_DETECT_TIME_RESULT_ACTION";


    // 设备坐标映射所用的虚拟分辨率
    public static final int SCREEN_MAP_WIDTH = 1920;
    public static final int SCREEN_MAP_HEIGHT = 1080;

    // 移动侦测默认区域
    public static final int MOTION_AREA_DEFAULT_LEFT = 0;
    public static final int MOTION_AREA_DEFAULT_TOP = 0;
    /**
     * Right 21 and bottom 17 are COL_NUM - 1 and ROW_NUM - 1, so the default area covers the whole
     * grid.
     */
    public static final int MOTION_AREA_DEFAULT_RIGHT = 21;
    public static final int MOTION_AREA_DEFAULT_BOTTOM = 17;

    // 移动侦测时间默认
    public static final int MOTION_TIME_DEFAULT_START = 0;
    /**
     * Hours run 0–23. createMotionTimeCmd turns an equal start and end into this full-day range.
     */
    public static final int MOTION_TIME_DEFAULT_END = 23;

    /**
     * Grid size for area strings: each has ROW_NUM comma-terminated rows of COL_NUM characters, 18
     * × 23 = 414 characters in all.
     */
    public static final int ROW_NUM = 18;
    public static final int COL_NUM = 22;


    public static final int ALARM_TYPE_MOTION_DETECT = 1;

    public static final int ALARM_TYPE_VG_RECT = 2;

    public static final int ALARM_TYPE_VG_LINE = 3;

    public static final int ALARM_TYPE_HUMAN_DETECT = 4;


    /**
     * get alarm level from switch state and sensitivity value
     *
     * @param isScale100 true: value scale up to 100, false: value scale up to 60
     * @param enabled    1:on, 0:off
     * @param value      sensitivity value
     */
    public static AlarmLevel getAlarmLevel(boolean isScale100, int enabled, int value) {
        // Any nonzero enabled counts as on. Bounds are inclusive: on the 60 scale, 40 gives Medium
        // and 39 gives Low. On the 100 scale, 50 gives Medium. Negative values fall through to
        // Low.
        AlarmLevel level;
        if (isScale100) {
            if (enabled == 0) {
                level = AlarmLevel.Close;
            } else if (value >= 100) {
                level = AlarmLevel.High;
            } else if (value >= 50) {
                level = AlarmLevel.Medium;
            } else {
                level = AlarmLevel.Low;
            }
        } else {
            if (enabled == 0) {
                level = AlarmLevel.Close;
            } else if (value >= 60) {
                level = AlarmLevel.High;
            } else if (value >= 40) {
                level = AlarmLevel.Medium;
            } else {
                level = AlarmLevel.Low;
            }
        }
        return level;
    }

    /**
     * get sensitivity value by alarm level
     */
    public static int getAlarmValue(AlarmLevel level, boolean isScale100) {
        // Each value maps back to the same level through getAlarmLevel, for example 15 < 50 → Low.
        // Close, or any level without a case, leaves 0. A null level makes the enum switch throw
        // NullPointerException.
        int value = 0;
        if (isScale100) {
            switch (level) {
                case High:
                    value = 100;
                    break;
                case Medium:
                    value = 50;
                    break;
                case Low:
                    value = 15;
                    break;
            }
        } else {
            switch (level) {
                case High:
                    value = 60;
                    break;
                case Medium:
                    value = 40;
                    break;
                case Low:
                    value = 20;
                    break;
            }
        }
        return value;
    }

    /**
     * Returns a string resource id, not text. level_close is the fallback when no case matches.
     */
    public static int getAlarmLevelString(AlarmLevel level) {
        int str = R.string.level_close;
        switch (level) {
            case Close:
                str = R.string.level_close;
                break;
            case High:
                str = R.string.level_high;
                break;
            case Medium:
                str = R.string.level_medium;
                break;
            case Low:
                str = R.string.level_low;
                break;
        }
        return str;
    }

    /**
     * 生成移动侦测时间指令，每天一项，格式为"天:值,"，0为周日，
     * 值为24小时位图(低位为0点)，非0时加上2147483648
     */
    public static String createMotionTimeCmd(RecordPlan recordPlan) {
        // A null plan yields null rather than a command, so callers must check the result.
        if (recordPlan == null) {
            return null;
        }
        // Both times are parsed as integers. A null or non-numeric value throws
        // NumberFormatException.
        int startTime = Integer.parseInt(recordPlan.getStart_time());
        int endTime = Integer.parseInt(recordPlan.getEnd_time());
        // Equal start and end mean the whole day here: "8" and "8" become 0–23, not hour 8 alone.
        if (startTime == endTime) {
            startTime = MOTION_TIME_DEFAULT_START;
            endTime = MOTION_TIME_DEFAULT_END;
        }
        //整周全选全填充为1
        if (recordPlan.getWeek_count() == 7 && startTime == MOTION_TIME_DEFAULT_START && endTime == MOTION_TIME_DEFAULT_END) {
            // Shortcut for every day, all day. Each entry equals what the encoder below produces
            // for 24 set bits: 16777215 + 2147483648 = 2164260863.
            return "0:2164260863,1:2164260863,2:2164260863,3:2164260863,4:2164260863,5:2164260863,6:2164260863,";
        }

        //整周全选，只选中几个时间填充
        char[][] bitmap = new char[7][24];
        // A full week with a range that does not wrap gets the same inclusive hours on every row.
        // For example, start 8 and end 10 set hours 8, 9 and 10.
        if (recordPlan.getWeek_count() == 7 && startTime < endTime) {
            //整周，同一时间
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 24; j++) {
                    //根据选择的时间值，填充1
                    if (j >= startTime && j <= endTime) {
                        bitmap[i][j] = '1';
                    } else {
                        bitmap[i][j] = '0';
                    }
                }
            }

        } else if (recordPlan.getWeek_count() == 7 && startTime > endTime) {        //整周，跨天时间填充
            //整周，同一时间
            for (int i = 0; i < 7; i++) {
                // Wrap past midnight: only hours strictly between end and start stay 0. For
                // example, start 22 and end 6 set hours 0–6 and 22–23.
                for (int j = 0; j < 24; j++) {
                    if (j > endTime && j < startTime) {
                        bitmap[i][j] = '0';
                    } else {
                        bitmap[i][j] = '1';
                    }
                }
            }

        } else {
            //遍历所有周几
            for (int dayLoop = 0; dayLoop < 7; dayLoop++) {
                // Row 0 is Sunday, and rows 1–6 come from Weekday.getWeekday. Days not in the
                // plan's week get an all-zero row. The hour test uses the same inclusive or
                // wrapping rule as the branches above.
                Weekday weekday = Weekday.Sunday;
                if (dayLoop > 0) {
                    weekday = Weekday.getWeekday(dayLoop);
                }
                //遍历24小时
                for (int hourLoop = 0; hourLoop < 24; hourLoop++) {
                    //已经选择星期几，并且在选择星期的时间范围内
                    if (recordPlan.getWeek().contains(weekday) && (startTime <= endTime ? (hourLoop >= startTime && hourLoop <= endTime) : (hourLoop <= endTime || hourLoop >= startTime))) {
                        bitmap[dayLoop][hourLoop] = '1';
                    } else {
                        bitmap[dayLoop][hourLoop] = '0';
                    }
                }
            }
        }

        // Encodes each row as "day:value," with a trailing comma, always seven entries in day
        // order 0–6.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            StringBuffer bit = new StringBuffer(String.valueOf(bitmap[i]));
            // Reversing puts hour 0 in the least significant bit. Hours 8 and 9 give binary
            // 1100000000 = 768. A long is used because the value plus 2^31 exceeds int range.
            long value = Long.parseLong(bit.reverse().toString(), 2);
            // Only non-empty days get 2147483648 (bit 31) added: 768 becomes 2147484416, while an
            // empty day stays "d:0".
            if (value > 0) {
                value += 2147483648L;
            }
            sb.append(i).append(':').append(value).append(',');
        }

        return sb.toString();
    }


    /**
     * Same encoding as createMotionTimeCmd, except that times are clamped to 0–23 and an equal
     * start and end select just that one hour. For example, "8" and "8" set only hour 8 on each
     * chosen day.
     */
    public static String createLocalMotionTimeCmd(RecordPlan recordPlan) {
        if (recordPlan == null) {
            return null;
        }
        int startTime = Integer.parseInt(recordPlan.getStart_time());
        int endTime = Integer.parseInt(recordPlan.getEnd_time());
        // Clamping replaces the equal-times-means-all-day rule. Negative values become 0 and
        // values above 23 become 23.
        if (startTime < 0) {
            startTime = 0;
        }
        if (endTime < 0) {
            endTime = 0;
        }
        if (startTime > 23) {
            startTime = 23;
        }
        if (endTime > 23) {
            endTime = 23;
        }
        //整周全选全填充为1
        if (recordPlan.getWeek_count() == 7 && startTime == MOTION_TIME_DEFAULT_START && endTime == MOTION_TIME_DEFAULT_END) {
            return "0:2164260863,1:2164260863,2:2164260863,3:2164260863,4:2164260863,5:2164260863,6:2164260863,";
        }

        //整周全选，只选中几个时间填充
        char[][] bitmap = new char[7][24];
        // Uses <= here, so on a full week an equal start and end take this branch and set a single
        // hour on every row.
        if (recordPlan.getWeek_count() == 7 && startTime <= endTime) {
            //整周，同一时间
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 24; j++) {
                    //根据选择的时间值，填充1
                    if (j >= startTime && j <= endTime) {
                        bitmap[i][j] = '1';
                    } else {
                        bitmap[i][j] = '0';
                    }
                }
            }

        } else if (recordPlan.getWeek_count() == 7 && startTime > endTime) {        //整周，跨天时间填充
            //整周，同一时间
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 24; j++) {
                    if (j > endTime && j < startTime) {
                        bitmap[i][j] = '0';
                    } else {
                        bitmap[i][j] = '1';
                    }
                }
            }

        } else {
            //遍历所有周几
            for (int dayLoop = 0; dayLoop < 7; dayLoop++) {
                // Row 0 is Sunday, and the rest come from Weekday.getWeekday. Wrapping and
                // non-wrapping ranges are tested in separate branches, but the rule matches
                // createMotionTimeCmd.
                Weekday weekday = Weekday.Sunday;
                if (dayLoop > 0) {
                    weekday = Weekday.getWeekday(dayLoop);
                }
                //遍历24小时
                for (int hourLoop = 0; hourLoop < 24; hourLoop++) {
                    //不跨天
                    if (startTime <= endTime) {
                        //已经选择星期几，并且在选择星期的时间范围内
                        if (recordPlan.getWeek().contains(weekday) && hourLoop >= startTime && hourLoop <= endTime) {
                            bitmap[dayLoop][hourLoop] = '1';
                        } else {
                            bitmap[dayLoop][hourLoop] = '0';
                        }
                    } else if (startTime > endTime) {//跨天

                        if (recordPlan.getWeek().contains(weekday) && (hourLoop <= endTime || hourLoop >= startTime)) {
                            bitmap[dayLoop][hourLoop] = '1';
                        } else {
                            bitmap[dayLoop][hourLoop] = '0';
                        }

                    }

                }
            }
        }

        // The same reversed-bitmap encoding as createMotionTimeCmd, including the 2^31 addition
        // for non-empty days.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            StringBuffer bit = new StringBuffer(String.valueOf(bitmap[i]));
            long value = Long.parseLong(bit.reverse().toString(), 2);
            if (value > 0) {
                value += 2147483648L;
            }
            sb.append(i).append(':').append(value).append(',');
        }

        return sb.toString();
    }


    /**
     * 计算侦测时间的配置
     *
     * @param currentTime 入参，要计算的移动侦测时间
     * @param recordPlan  出参，计算完成之后的移动侦测时间结构体
     */
    public static void calculateDetectTime(String currentTime, RecordPlan recordPlan) {
        // recordPlan is written in place. Nothing is returned, and a null plan is ignored.
        if (recordPlan == null) {
            return;
        }

        // An empty string resets the plan to every day, hours 0–23.
        if (TextUtils.isEmpty(currentTime)) {
            recordPlan.setWeek(RepeatWeekBean.everyday().getWeek());
            recordPlan.setStart_time(String.valueOf(MOTION_TIME_DEFAULT_START));
            recordPlan.setEnd_time(String.valueOf(MOTION_TIME_DEFAULT_END));
        } else {
            // String.split drops the trailing empty piece, so seven "d:v," entries give length 7.
            // Shorter input leaves the plan untouched.
            String[] tempWmList = currentTime.split(",");
            if (tempWmList != null && tempWmList.length >= 7) {
                List<Weekday> temp = new ArrayList<>();
                Map<String, Integer> timeMap = new ArrayMap<>();
                for (int i = 0; i < 7; i++) {
                    if (TextUtils.isEmpty(tempWmList[i])) continue;
                    // The weekday comes from the entry's position i, not from the number before
                    // ':'. An entry without ':' throws ArrayIndexOutOfBoundsException, and a
                    // non-numeric value throws NumberFormatException.
                    long value = Math.abs(Long.parseLong(tempWmList[i].split(":")[1]));
                    String bit = new StringBuffer(Long.toBinaryString(value)).reverse().toString();
                    // The reversed binary string has hour 0 at index 0. Encoded non-empty days
                    // carry bit 31, so they are 32 characters long. For example, 2147484416 has
                    // '1' at indexes 8, 9 and 31. A value of 0 gives "0" and the day is skipped.
                    if (bit.length() >= 24) {
                        String str = bit.substring(0, 24);
                        if (str.contains("1")) {
                            // Only the first day with any hour set fixes the time range. Later
                            // days only add their weekday.
                            if (!timeMap.containsKey("startIndex")) {
                                timeMap.put("startIndex", str.indexOf("1"));
                                timeMap.put("endIndex", str.lastIndexOf("1"));
                                //处理跨零点值
                                int startIndex = timeMap.get("startIndex");
                                int endIndex = timeMap.get("endIndex");
                                // A row that has both hour 0 and hour 23 set, with a gap, is read
                                // as a range across midnight. For hours 0–6 and 22–23, the first
                                // '0' is at 7, so end is 6, and the last '0' is at 21, so start is
                                // 22.
                                if (startIndex == 0 && endIndex == 23 && str.contains("0")) {
                                    timeMap.put("endIndex", str.indexOf("0") - 1);
                                    timeMap.put("startIndex", str.lastIndexOf("0") + 1);
                                }
                            }
                            // 设置week
                            Weekday weekday = Weekday.Sunday;
                            if (i > 0) {
                                weekday = Weekday.getWeekday(i);
                            }
                            // A day joins the week only if at least one of its 24 hour bits is
                            // set.
                            temp.add(weekday);
                        }
                    }
                }
                // The week is replaced even if no day had any hour set, which leaves an empty
                // list.
                recordPlan.setWeek(temp);
                // If no day had hours, the previous start and end times stay as they were.
                if (timeMap.containsKey("startIndex")) {
                    recordPlan.setStart_time(String.valueOf(timeMap.get("startIndex")));
                }
                if (timeMap.containsKey("endIndex")) {
                    recordPlan.setEnd_time(String.valueOf(timeMap.get("endIndex")));
                }
            }
        }
    }

    /**
     * 根据矩形范围生成移动侦测区域字符串，每行以逗号结尾，区域内为1
     *
     * @param left   左列
     * @param top    上行
     * @param right  右列
     * @param bottom 下行
     * @return 区域字符串
     */
    public static String createMotionAreaInfo(int left, int top, int right, int bottom) {
        // Rows and columns are 0-based and the bounds are inclusive. For example, (3, 2, 10, 5)
        // sets columns 3–10 in rows 2–5. Bounds beyond the grid are clipped by the loop limits.
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < ROW_NUM; row++) {
            for (int col = 0; col < COL_NUM; col++) {
                if (row >= top && col >= left && row <= bottom && col <= right) {
                    sb.append('1');
                } else {
                    sb.append('0');
                }
            }
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 计算移动侦测已经设置的区域
     *
     * @param str 入参，移动侦测已经设置的区域字符串
     * @return 出参，计算完成之后的区域放在Map中
     */
    public static Map<String, Integer> calculateMotionArea(String str) {
        // Returns the keys topIndex, leftIndex, bottomIndex and rightIndex. It inverts
        // createMotionAreaInfo: (3, 2, 10, 5) reads back as top 2, left 3, bottom 5, right 10.
        Map<String, Integer> areaMap = new HashMap<>();

        if (TextUtils.isEmpty(str)) {
            areaMap.put("topIndex", MOTION_AREA_DEFAULT_TOP);
            areaMap.put("leftIndex", MOTION_AREA_DEFAULT_LEFT);
            areaMap.put("bottomIndex", MOTION_AREA_DEFAULT_BOTTOM);
            areaMap.put("rightIndex", MOTION_AREA_DEFAULT_RIGHT);
        } else {
            List<int[]> indexList = new ArrayList<>();
            String[] rowStr = str.split(",");
            int rowSize = rowStr.length;

            // Scans top-down for the first row with at least COL_NUM characters that contains a
            // '1', and records that row and its first '1' column.
            for (int i = 0; i < rowSize; i++) {
                if (!TextUtils.isEmpty(rowStr[i]) && rowStr[i].length() >= COL_NUM && rowStr[i].indexOf("1") >= 0) {
                    indexList.add(new int[]{i, rowStr[i].indexOf("1")});
                    break;
                }
            }

            // Scans bottom-up with the same test and records the row and its last '1' column. Left
            // and right therefore come only from these two rows, which is exact for rectangles.
            for (int i = rowStr.length - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(rowStr[i]) && rowStr[i].length() >= COL_NUM && rowStr[i].indexOf("1") >= 0) {
                    indexList.add(new int[]{i, rowStr[i].lastIndexOf("1")});
                    break;
                }
            }

            // No qualifying row, for example all zeros or rows that are too short, falls back to
            // the full default area.
            if (indexList.size() == 0) { //无区域就设为全局
                areaMap.put("topIndex", MOTION_AREA_DEFAULT_TOP);
                areaMap.put("leftIndex", MOTION_AREA_DEFAULT_LEFT);
                areaMap.put("bottomIndex", MOTION_AREA_DEFAULT_BOTTOM);
                areaMap.put("rightIndex", MOTION_AREA_DEFAULT_RIGHT);
            } else if (indexList.size() == 1) { //一个设置点
                areaMap.put("topIndex", indexList.get(0)[0]);
                areaMap.put("leftIndex", indexList.get(0)[1]);
                areaMap.put("bottomIndex", indexList.get(0)[0]);
                areaMap.put("rightIndex", indexList.get(0)[1]);
            } else {    //有多个值，只取最大最小范围
                // When just one row qualifies, both scans pick it, giving top equal to bottom.
                areaMap.put("topIndex", indexList.get(0)[0]);
                areaMap.put("leftIndex", indexList.get(0)[1]);
                areaMap.put("bottomIndex", indexList.get(indexList.size() - 1)[0]);
                areaMap.put("rightIndex", indexList.get(indexList.size() - 1)[1]);
            }


        }

        return areaMap;
    }

    /**
     * vgline -act set -enable 1 -indoor VALUE -blink VALUE -x0 POS -y0 POS -x1 POS -y1 POS -dx0 POS -dy0 POS -dx1 POS -dy1 POS
     */
    public static String createVGLineZoneSaveStr(Map<String, String> valueVO) {
        // A null map yields null. -enable is always 1, and each key falls back to "0" or 0 through
        // DataUtil. The flag order is fixed.
        if (valueVO == null) {
            return null;
        }
        StringBuilder str = new StringBuilder();
        str.append("vgline -act set").
                append(" -enable 1")
                .append(" -indoor ").append(DataUtil.convertToString(valueVO.get("indoor"), "0"))
                .append(" -blink ").append(DataUtil.convertToString(valueVO.get("blink"), "0"))
                .append(" -x0 ").append(DataUtil.convertToInt(valueVO.get("x0"), 0))
                .append(" -y0 ").append(DataUtil.convertToInt(valueVO.get("y0"), 0))
                .append(" -x1 ").append(DataUtil.convertToInt(valueVO.get("x1"), 0))
                .append(" -y1 ").append(DataUtil.convertToInt(valueVO.get("y1"), 0))
                .append(" -dx0 ").append(DataUtil.convertToInt(valueVO.get("dx0"), 0))
                .append(" -dy0 ").append(DataUtil.convertToInt(valueVO.get("dy0"), 0))
                .append(" -dx1 ").append(DataUtil.convertToInt(valueVO.get("dx1"), 0))
                .append(" -dy1 ").append(DataUtil.convertToInt(valueVO.get("dy1"), 0));
        return str.toString();
    }

    /**
     * vgrect -act set -enable 1 -indoor VALUE -dir VALUE -blink VALUE -x0 POS -y0 POS -x1 POS -y1 POS -x2 POS -y2 POS -x3 POS -y3 POS
     *
     * @param valueVO 参数值
     * @return 指令字符串
     */
    public static String createVGRectZoneSaveStr(Map<String, String> valueVO) {
        // A null map yields null. Same layout as the line command, plus -dir and four corner
        // points x0/y0 to x3/y3.
        if (valueVO == null) {
            return null;
        }
        StringBuilder str = new StringBuilder();
        str.append("vgrect -act set").
                append(" -enable 1")
                .append(" -indoor ").append(DataUtil.convertToString(valueVO.get("indoor"), "0"))
                .append(" -dir ").append(DataUtil.convertToString(valueVO.get("dir"), "0"))
                .append(" -blink ").append(DataUtil.convertToString(valueVO.get("blink"), "0"))
                .append(" -x0 ").append(DataUtil.convertToInt(valueVO.get("x0"), 0))
                .append(" -y0 ").append(DataUtil.convertToInt(valueVO.get("y0"), 0))
                .append(" -x1 ").append(DataUtil.convertToInt(valueVO.get("x1"), 0))
                .append(" -y1 ").append(DataUtil.convertToInt(valueVO.get("y1"), 0))
                .append(" -x2 ").append(DataUtil.convertToInt(valueVO.get("x2"), 0))
                .append(" -y2 ").append(DataUtil.convertToInt(valueVO.get("y2"), 0))
                .append(" -x3 ").append(DataUtil.convertToInt(valueVO.get("x3"), 0))
                .append(" -y3 ").append(DataUtil.convertToInt(valueVO.get("y3"), 0));
        return str.toString();
    }

    /**
     * 将char二维数组转换成用逗号分隔的字符串
     *
     * @param bitmap_char char二维数组
     * @return 字符串
     */
    public static String charArray2String(char[][] bitmap_char) {
        // A null array yields null. Each row is written in full and followed by ",", the same
        // layout as createMotionAreaInfo.
        if (bitmap_char == null) {
            return null;
        }
        // 500 characters of initial capacity covers the 414 characters of an 18×22 grid. Larger
        // arrays just grow the buffer.
        StringBuilder sb = new StringBuilder(500);
        for (char[] aBitmap_char : bitmap_char) {
            for (char anABitmap_char : aBitmap_char) {
                sb.append(anABitmap_char);
            }
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 根据字符串str显示区域
     *
     * @param str detect zone string
     * @return char array
     */
    public static char[][] detectZoneStr2CharArray(String str) {
        // 初始化为全0矩阵
        char[][] bitmap_char = new char[ROW_NUM][COL_NUM];
        // Starts from an all-'0' ROW_NUM × COL_NUM grid, so empty or short input still yields a
        // full grid.
        for (int i = 0; i < bitmap_char.length; i++) {
            for (int j = 0; j < bitmap_char[i].length; j++) {
                bitmap_char[i][j] = '0';
            }
        }

        if (!TextUtils.isEmpty(str)) {
            String[] bitString_line = str.split(",");
            for (int index = 0; index < bitString_line.length; index++) {
                // Rows shorter than COL_NUM are skipped, and only the first COL_NUM characters are
                // read. Any character other than '1' stays '0'. Input must hold at most ROW_NUM
                // rows, because index addresses the array directly.
                if (TextUtils.isEmpty(bitString_line[index]) || bitString_line[index].length() < COL_NUM) continue;
                for (int i = 0; i < COL_NUM; i++) {
                    if (bitString_line[index].charAt(i) == '1') {
                        bitmap_char[index][i] = '1';
                    }
                }
            }
        }

        return bitmap_char;
    }


    /*--------------------------------------------------------------------------------------*/

    /**
     * 得到需要显示的x轴坐标位置
     *
     * @param showWidth showWidth
     * @param saveX     saveX
     * @return 显示在屏幕上的坐标
     */
    public static int getShowXPosition(int showWidth, int saveX) {
        // Multiplies before dividing so integer truncation happens once. Saved 960 on a 1080-wide
        // view gives 960 × 1080 / 1920 = 540.
        return saveX * showWidth / SCREEN_MAP_WIDTH;
    }

    /**
     * 得到需要显示的y轴坐标位置
     *
     * @param showHeight showHeight
     * @param saveY      saveY
     * @return 显示在屏幕上的坐标
     */
    public static int getShowYPosition(int showHeight, int saveY) {
        // Saved 540 on a 720-high view gives 540 × 720 / 1080 = 360.
        return saveY * showHeight / SCREEN_MAP_HEIGHT;
    }

    /**
     * 得到需要保存的x轴坐标位置
     *
     * @param areaWidth areaWidth
     * @param showX     showX
     * @return 要保存的坐标
     */
    public static int getSaveXPosition(int areaWidth, int showX) {
        // The inverse of getShowXPosition: 540 on a 1080-wide area gives 960. Truncation can lose
        // a unit on a round trip. An areaWidth of 0 throws ArithmeticException.
        int saveX = (showX * SCREEN_MAP_WIDTH) / areaWidth;
        // Only the upper bound is clamped. Negative positions pass through unchanged.
        if (saveX > SCREEN_MAP_WIDTH) {
            saveX = SCREEN_MAP_WIDTH;
        }
        return saveX;
    }

    /**
     * 得到需要保存的y轴坐标位置
     *
     * @param areaHeight areaHeight
     * @param showY      showY
     * @return y坐标
     */
    public static int getSaveYPosition(int areaHeight, int showY) {
        // The inverse of getShowYPosition, with the same truncation, divide-by-zero and upper-only
        // clamping rules.
        int saveY = (showY * SCREEN_MAP_HEIGHT) / areaHeight;
        if (saveY > SCREEN_MAP_HEIGHT) {
            saveY = SCREEN_MAP_HEIGHT;
        }
        return saveY;
    }

    /**
     * 两个点之间的距离
     *
     * @param a Point a
     * @param b Point b
     * @return 返回直线距离
     */
    public static double point2PointDistance(Point a, Point b) {
        // Euclidean distance. A null point throws NullPointerException.
        return Math.sqrt(Math.pow((a.x - b.x), 2) + Math.pow((a.y - b.y), 2));
    }

    /**
     * 判断两点之间的距离是否小于distance
     *
     * @param a        a
     * @param b        b
     * @param distance distance
     * @return true 太近了
     */
    public static boolean point2PointTooNear(Point a, Point b, float distance) {
        double ab_dis = point2PointDistance(a, b);
        // Comparing squares gives the same result as ab_dis < distance for a non-negative
        // distance. Points 12 and 16 apart on each axis are 20 apart, which is not < 20, so the
        // result is false.
        if (Math.pow(ab_dis, 2) < Math.pow(distance, 2)) {
            return true;
        }
        return false;
    }

    /**
     * 求点到线的距离
     *
     * @param a 线上点a Point a
     * @param b 线上点b Point b
     * @param c 线外点c Point c
     * @return 距离
     */
    public static double point2LineDistance(Point a, Point b, Point c) {
        // Measures to the infinite line through a and b, not to the segment. A null point gives
        // 0.0.
        if (a == null || b == null || c == null) {
            return 0.0;
        }
        double dis = 0.0;
        // The vertical case is handled separately because the slope below would divide by zero.
        // This also covers a equal to b, which yields horizontal distance.
        if (a.x == b.x) {
            //根据给出的三个点的坐标，获取点到线的方程为x=a.x
            dis = Math.abs(c.x - a.x);
        } else {
            // Uses the line y - a.y = k(x - a.x). For a(0,0), b(10,10), c(10,0): k = 1, and |0 -
            // 10 + 0 - 0| / √2 ≈ 7.07.
            float ascB = (b.y - a.y) * 1f / (b.x - a.x);
            dis = Math.abs(c.y - ascB * c.x + ascB * a.x - a.y) / (Math.pow(Math.pow(ascB, 2) + 1, 0.5));
        }
        return dis;
    }

    /**
     * 判断三个点是否在一条直线上
     *
     * @param a 线上点a Point a
     * @param b 线上点b Point b
     * @param c 线外点c Point c
     * @return true在一条线上, false连不成线
     */
    public static boolean threePointInOneLine(Point a, Point b, Point c) {
        if (a == null || b == null || c == null) {
            return false;
        }
        //因为难以做到完全在一条直线上，所以只需判断距离在一定范围即可。
        double dis = point2LineDistance(a, b, c);
        // Tolerance of 10 units in Point coordinates. It also matches points far beyond the ends
        // of ab, since the line is infinite.
        if (dis <= 10) {
            return true;
        } else {
            return false;
        }
    }

    // 点到直线的有符号距离
    public static double point2LineVector(Point p, Point p1, Point p2) {
        // Writes the line through p1 and p2 as Ax + By + C = 0. The sign of the result tells the
        // side, and its size is the distance. If p1 equals p2, A and B are 0 and the result is
        // NaN.
        double A = p2.y - p1.y;
        double B = p1.x - p2.x;
        double C = p2.x * p1.y - p1.x * p2.y;
        return (A * p.x + B * p.y + C) / Math.sqrt(Math.pow(A, 2) + Math.pow(B, 2));
    }


    // 判断两点是否在直线同一侧
    public static boolean isPPLineSide(Point p1, Point p2, Point lineStart, Point lineEnd) {
        // True only when both signed distances are non-zero with the same sign. A point on the
        // line, or a NaN result, gives false.
        return 0 < (point2LineVector(p1, lineStart, lineEnd) * point2LineVector(p2, lineStart, lineEnd));
    }

    /**
     * 判断点是否在三点围成的三角形内
     *
     * @param p  点
     * @param p0 围成三角形的点1
     * @param p1 围成三角形的点2
     * @param p2 围成三角形的点3
     * @return true 在三角形内
     */
    public static boolean isPointInZone(Point p, Point p0, Point p1, Point p2) {
        // p is inside when it is more than 10 units from each edge's line and on the same side of
        // each edge as the opposite vertex. Points near an edge therefore count as outside.
        return !threePointInOneLine(p0, p1, p) && !threePointInOneLine(p0, p2, p)
                && !threePointInOneLine(p1, p2, p) && isPPLineSide(p, p2, p0, p1)
                && isPPLineSide(p, p0, p1, p2) && isPPLineSide(p, p1, p0, p2);
    }


    /**
     * 得到向量ab的弧度值，范围[0, 2π)
     *
     * @param a a
     * @param b b
     * @return 弧度
     */
    public static double point2Degree(Point a, Point b) {
        //处理几个特殊情况，直接返回弧度值
        if ((1e-5) >= Math.abs((a.x - b.x))) { //两点横坐标一样，垂直于X轴的直线
            // Point coordinates are ints, so this 1e-5 test is exact equality. Equal points fall
            // to 3π/2 because a.y < b.y is false.
            if ((a.y < b.y)) {
                return Math.PI / 2;
            } else {
                return 3 * Math.PI / 2;
            }
        } else if (1e-5 >= Math.abs(a.y - b.y)) { //两点纵坐标一样，平行于X轴的直线
            if (a.x < b.x) {
                return 0;
            } else {
                return Math.PI;
            }
        }
        // atan covers only (-π/2, π/2). Adding π when b is left of a, then normalising, gives [0,
        // 2π). For example, b(-1,-1) from the origin gives π/4 + π = 5π/4, and b(1,-1) gives -π/4
        // + 2π = 7π/4.
        double res = Math.atan(1.0 * (b.y - a.y) / (b.x - a.x));
        if (a.x > b.x) {
            res = res + Math.PI;
        }
        if ((2 * Math.PI) <= res) {
            res = res - 2 * Math.PI;
        } else if (0 > res) {
            res = res + 2 * Math.PI;
        }
        return res;
    }

    /**
     * 得到二维坐标系中向量AB的角度
     *
     * @param a a
     * @param b b
     * @return 角度
     */
    public static double CalulateXYAnagle(Point a, Point b) {
        //处理几个特殊情况，直接返回弧度值
        if ((1e-5) >= Math.abs((a.x - b.x))) { //两点横坐标一样，垂直于X轴的直线
            // Vertical and horizontal special cases return radians, while the general path below
            // returns degrees.
            if ((a.y < b.y)) {
                return Math.PI / 2;
            } else {
                return 3 * Math.PI / 2;
            }
        } else if (1e-5 >= Math.abs(a.y - b.y)) { //两点纵坐标一样，平行于X轴的直线
            if (a.x < b.x) {
                return 0;
            } else {
                return Math.PI;
            }
        }

        // Angle to the x-axis in [0, 90) degrees, before sign and quadrant correction. The result
        // equals atan2(a.y - b.y, b.x - a.x) in degrees: b at (10,10) from the origin gives -45,
        // and (-10,-10) gives 135.
        double lengthAB = Math.atan(Math.abs(1.0 * (b.y - a.y) / (b.x - a.x)));
        lengthAB = (lengthAB * 180) / Math.PI;                              //弧度——>
        // 角度
        if ((b.x > a.x) && (b.y > a.y)) {         // 第一象限
            // For example, b at (-10,10) from the origin takes the third branch: 45 - 180 = -135.
            return -lengthAB;  // 画布的y轴向下，需取负
        } else if ((b.x > a.x) && (b.y < a.y)) {  // 第二象限
            return lengthAB;   // 趋势向上
        } else if ((b.x < a.x) && (b.y > a.y)) {  // 第三象限
            return lengthAB - 180;
        } else { //第四象限
            return 180 - lengthAB;
        }
    }

    /**
     * 通过画中线两点,得到偏移线在实时画面上的两端坐标
     *
     * @param a          a
     * @param b          b
     * @param showHeight 显示区域高度
     * @param showWidth  显示区域宽度
     * @return valueVO, 越界时返回null
     */
    public static com.evderix.jcoplus.setting.bean.VGLineVO getLineMidPointCoordinate(Point a, Point b, int showHeight,
                                                                                  int showWidth) {
        // Builds the ends of a 100-unit segment perpendicular to ab through its midpoint. Each end
        // lies 50 units off the midpoint, reached from a at an angle of degree ± atan(100 /
        // length) over a distance of √((length/2)² + 50²).
        double length = point2PointDistance(a, b);    //两点距离
        double degree = point2Degree(a, b);            //弧度

        //偏移线的长度
        int newLineLength = 50;
        // 求a点到偏移点的距离
        double newLength = Math.sqrt(Math.pow(length / 2, 2) + Math.pow(newLineLength, 2));

        // 求底角
        double _01_degree = Math.atan(2 * newLineLength / length);
        // For a(100,100) and b(300,100): length is 200, the offset is atan(0.5), and newLength ≈
        // 111.8. This gives (200,50) for point A and (200,150) for point B.
        double temp_1 = degree - _01_degree;
        double temp_2 = degree + _01_degree;

        // 平移
        double deviation_x_1 = a.x + newLength * Math.cos(temp_1);
        double deviation_y_1 = a.y + newLength * Math.sin(temp_1);
        double deviation_x_2 = a.x + newLength * Math.cos(temp_2);
        double deviation_y_2 = a.y + newLength * Math.sin(temp_2);
        // Returns null if either end falls outside [0, showWidth] × [0, showHeight]. For example,
        // a(0,0) and b(200,0) would put A at y = -50.
        if (deviation_x_1 < 0 || deviation_y_1 < 0 || deviation_x_2 < 0 || deviation_y_2 < 0 ||
                deviation_x_1 > showWidth || deviation_x_2 > showWidth ||
                deviation_y_1 > showHeight || deviation_y_2 > showHeight) {
            Log.d(TAG, "越界了-------------------");
            return null;
        }
        // Stores the angle of ab in radians, the length of ab, and the two ends truncated to int.
        com.evderix.jcoplus.setting.bean.VGLineVO newVO = new com.evderix.jcoplus.setting.bean.VGLineVO();
        newVO.setfDegree(degree);
        newVO.setfLength(length);
        newVO.setPointA(new Point((int) deviation_x_1, (int) deviation_y_1));
        newVO.setPointB(new Point((int) deviation_x_2, (int) deviation_y_2));

        return newVO;
    }


    /**
     * 通过绘制区域四点,画方向线,然后得知绘制方向
     *
     * @param a 画矩形的点1
     * @param b 画矩形的点2
     * @param c 画矩形的点3
     * @param d 画矩形的点4
     * @return 0:逆时针, 1:顺时针, 2:c与d太近
     */
    public static int judgeDirection(Point a, Point b, Point c, Point d) {
        int resValue = 0;

        // The 20-unit closeness test on c and d runs first. When it passes, the angles are not
        // compared and the result is 2.
        boolean bValue = point2PointTooNear(c, d, 20);
        if (bValue) {
            resValue = 2;
        } else {
            // Both angles come from point2Degree, in [0, 2π), measured from a.
            double degree_ab = point2Degree(a, b);
            double degree_ac = point2Degree(a, c);

            if (degree_ac < degree_ab) {
                resValue = 0;   // 此区域为逆时针
            } else {
                resValue = 1;   // 此区域为顺时针
            }

            // A gap wider than π/2 reverses the plain comparison. For example, ab = 0.1 and ac =
            // 6.2 starts as 1, but 6.1 > π/2 makes it 0. The plain comparison stands only for gaps
            // up to π/2.
            if ((degree_ac - degree_ab) > Math.PI / 2) { // 线的跨度>90度
                resValue = 0;
            } else if ((degree_ab - degree_ac) > Math.PI / 2) {
                resValue = 1;
            }
        }

        return resValue;
    }


    /**
     * 获取一组点的最大值,最小值区域
     *
     */
    public static Map<String, Integer> getPointMaxMinMap(List<Point> pointList) {
        // Returns null when DataUtil.isEmpty reports the list empty. Otherwise it returns the keys
        // min_x, min_y, max_x and max_y.
        if (DataUtil.isEmpty(pointList)) {
            return null;
        }

        // 最大和最小
        int min_x = pointList.get(0).x;
        int min_y = pointList.get(0).y;
        int max_x = pointList.get(0).x;
        int max_y = pointList.get(0).y;

        // A single point skips the loop, so each min equals its max.
        if (pointList.size() > 1) {
            for (int index = 1; index < pointList.size(); index++) {
                Point point = pointList.get(index);
                min_x = Math.min(min_x, point.x);
                max_x = Math.max(max_x, point.x);

                min_y = Math.min(min_y, point.y);
                max_y = Math.max(max_y, point.y);
            }
        }
        Map<String, Integer> retList = new HashMap<>();
        retList.put("min_x", min_x);
        retList.put("min_y", min_y);
        retList.put("max_x", max_x);
        retList.put("max_y", max_y);
        return retList;
    }

    /**
     * 四个点, 找出左上角的点,然后按左上、右上、右下、左下排列；
     * 找不到时按最后一次尝试的顺序返回
     *
     */
    public static List<Point> sortPoints(List<Point> pointList) {
        // Anything other than exactly four points returns null.
        if (DataUtil.isEmpty(pointList) || pointList.size() != 4) {
            return null;
        }

        // 判断四个点在第几象限
        int res_0 = 0, res_1 = 0, res_2 = 0, res_3 = 0;
        // Tries each point in turn as the top-left corner, with the other three taken in cyclic
        // order after it.
        for (int index = 0; index < 4; index++) {
            // & 3 equals % 4 for these non-negative indexes, so 3 + 1 wraps to 0.
            int index_2 = (index + 1) & 3;  // 取模4
            int index_3 = (index + 2) & 3;
            int index_4 = (index + 3) & 3;

            // 保证index_2为x较大的点
            if (pointList.get(index_2).x < pointList.get(index_4).x) {
                // XOR swap of two distinct variables, so index_2 ends up as the neighbour with the
                // larger x and index_4 as the one with the smaller x.
                index_2 = index_2 ^ index_4;
                index_4 = index_4 ^ index_2;
                index_2 = index_2 ^ index_4;
            }

            // Checks that the candidate is left of index_2 and above index_4, index_2 is above
            // index_3, index_3 is right of and below its neighbours, and index_4 is below the
            // candidate. The points (10,10), (100,12), (98,90), (12,88) pass at index 0.
            boolean judgeDirection = pointList.get(index).x < pointList.get(index_2).x &&
                                          pointList.get(index).y < pointList.get(index_4).y;  // 第一象限
            judgeDirection = judgeDirection && pointList.get(index_2).x > pointList.get(index).x &&
                                     pointList.get(index_2).y < pointList.get(index_3).y;  // 右上
            judgeDirection = judgeDirection && pointList.get(index_3).x > pointList.get(index_4).x &&
                                     pointList.get(index_3).y > pointList.get(index_2).y;  // 右下
            judgeDirection = judgeDirection && pointList.get(index_4).x < pointList.get(index_3).x &&
                                     pointList.get(index_4).y > pointList.get(index).y;  // 左下

            // The indexes are recorded before the break test, so when no candidate passes, the
            // order from the last try (index 3) is returned.
            res_0 = index;
            res_1 = index_2;
            res_2 = index_3;
            res_3 = index_4;

            // 找到第一象限即停止
            if (judgeDirection) {
                break;
            }
        }

        // The new list holds the same Point objects in top-left, top-right, bottom-right,
        // bottom-left order.
        List<Point> retList = new ArrayList<>();
        retList.add(pointList.get(res_0));
        retList.add(pointList.get(res_1));
        retList.add(pointList.get(res_2));
        retList.add(pointList.get(res_3));

        return retList;
    }

}
