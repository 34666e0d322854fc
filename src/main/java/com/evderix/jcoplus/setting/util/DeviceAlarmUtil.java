/*
 * Converts camera alarm settings between the values the app edits and the strings that encode
 * them, and supplies the screen geometry used to draw detection lines and zones. Motion-detection
 * schedules become seven "day:value," entries, where each day's 24 hours are bits of a number, and
 * calculateDetectTime reads such a string back into a RecordPlan. Detection areas are 18 rows of
 * 22 '0'/'1' cells joined by commas. They are built from a rectangle and reduced back to a
 * bounding rectangle. Line and rectangle zone parameters are joined into "vgline"/"vgrect" command
 * strings, with coordinates in a 1920x1080 space that the show/save helpers scale to and from the
 * view. The remaining methods measure distances, angles and line sides for hit-testing and
 * ordering drawn points; every member is static and no state is shared.
 */
package com.evderix.jcoplus.setting.util;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.evderix.jcoplus.setting.bean.AlarmLevel;
import com.evderix.jcoplus.setting.bean.RepeatWeekBean;
import com.evderix.jcoplus.setting.bean.VGLineVO;
import com.evderix.jcoplus.setting.model.RecordPlan;
import com.evderix.jcoplus.setting.model.Weekday;
import com.evderix.jcoplus.util.DataUtil;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static constants and stateless helpers, so nothing here needs an instance.
 */
public class DeviceAlarmUtil {
    private static final String TAG = DeviceAlarmUtil.class.getSimpleName();

    /**
     * 告警类型
     */
    public static final int ALARM_TYPE_MOTION_DETECT = 1;
    /**
     * Distinct integer codes for the alarm kinds; no method in this class branches on them.
     */
    public static final int ALARM_TYPE_VG_RECT = 2;
    public static final int ALARM_TYPE_VG_LINE = 3;
    public static final int ALARM_TYPE_HUMAN_DETECT = 4;

    /**
     * SCREEN_MAP_WIDTH,SCREEN_MAP_HEIGHT 为需要显示到界面的坐标参考宽高
     */
    public static final int SCREEN_MAP_WIDTH = 1920;
    /**
     * Reference space for stored coordinates: the getSave* methods map view pixels into 0..1920 by
     * 0..1080, and the getShow* methods map them back.
     */
    public static final int SCREEN_MAP_HEIGHT = 1080;

    /**
     * 检测区域网格的行数、列数
     */
    public static final int ROW_NUM = 18;
    /**
     * Grid size of the motion area string: createMotionAreaInfo emits ROW_NUM rows of COL_NUM
     * characters each, and the parsers skip rows shorter than COL_NUM.
     */
    public static final int COL_NUM = 22;


    /**
     * 检测时间默认值
     */
    public static final int MOTION_TIME_DEFAULT_START = 0;
    /**
     * Inclusive hour range, so 0 to 23 covers the whole day; both schedule encoders take a
     * shortcut for exactly this range when all seven days are set.
     */
    public static final int MOTION_TIME_DEFAULT_END = 23;

    /**
     * 默认检测区域
     */
    public static final int MOTION_AREA_DEFAULT_TOP = 0;
    public static final int MOTION_AREA_DEFAULT_LEFT = 0;
    /**
     * Equal to ROW_NUM - 1 and COL_NUM - 1, so the default area spans every grid cell, the same
     * fallback calculateMotionArea returns for an empty string.
     */
    public static final int MOTION_AREA_DEFAULT_BOTTOM = 17;
    public static final int MOTION_AREA_DEFAULT_RIGHT = 21;


    /**
     * 广播
     */
    public static final String ACTION_SAVE_DETECT_TIME        = "SAVE_DETECT_TIME_ACTION";
    public static final String ACTION_SAVE_DETECT_TIME_RESULT = "SAVE_DETECT_TIME_RESULT_ACTION";

    /**
     * Each save action has a matching result action name; nothing in this class sends or receives
     * them.
     */
    public static final String ACTION_SAVE_DETECT_AREA        = "SAVE_DETECT_AREA_ACTION";
    public static final String ACTION_SAVE_DETECT_AREA_RESULT = "SAVE_DETECT_AREA_RESULT_ACTION";


    /**
     * 等级描述
     *
     * @param indoor 是否室内
     * @param enable 是否关闭
     * @param level
     * @return
     */
    public static AlarmLevel getAlarmLevel(boolean indoor, int enable, int level) {
        // Close is chosen whenever enable is 0, whatever the level. Otherwise the indoor
        // thresholds are 100 and 50, so level 75 gives Medium and 49 gives Low.
        if (indoor) {
            return enable == 0 ? AlarmLevel.Close : level >= 100 ? AlarmLevel.High : level >= 50 ? AlarmLevel.Medium : AlarmLevel
                    .Low;
        } else {
            // Outdoor cameras use lower thresholds of 60 and 40, so the same level 75 maps to High
            // here.
            return enable == 0 ? AlarmLevel.Close : level >= 60 ? AlarmLevel.High : level >= 40 ? AlarmLevel.Medium : AlarmLevel
                    .Low;
        }
    }

    /**
     * 根据告警级别获取告警（声音、频率）值
     *
     * @param level
     * @param indoor 是否室内摄像机
     * @return
     */
    public static int getAlarmValue(AlarmLevel level, boolean indoor) {
        int alarmValue;

        // Each value lands on or above the matching threshold in getAlarmLevel, so a level
        // converts to a value and back unchanged: indoor Low gives 15, which reads back as Low
        // because 15 is under 50. Close falls to the default and yields 0. A null level throws
        // NullPointerException in the switch.
        if (indoor) {
            switch (level) {
                case High:
                    alarmValue = 100;
                    break;
                case Medium:
                    alarmValue = 50;
                    break;
                case Low:
                    alarmValue = 15;
                    break;
                default:
                    alarmValue = 0;
                    break;
            }
        } else {

            // The outdoor values 60, 40 and 20 follow the outdoor thresholds; 20 is below 40, so
            // it reads back as Low.
            switch (level) {
                case High:
                    alarmValue = 60;
                    break;
                case Medium:
                    alarmValue = 40;
                    break;
                case Low:
                    alarmValue = 20;
                    break;
                default:
                    alarmValue = 0;
                    break;
            }
        }

        return alarmValue;
    }

    /**
     * 获取转义后对应的 String.xml Id
     *
     * @return
     */
    public static int getAlarmLevelString(AlarmLevel level) {
        int id;
        // Close and any unmatched level both resolve to the level_close resource; a null level
        // throws NullPointerException in the switch.
        switch (level) {
            case Close:
                id = R.string.level_close;
                break;
            case High:
                id = R.string.level_high;
                break;
            case Medium:
                id = R.string.level_medium;
                break;
            case Low:
                id = R.string.level_low;
                break;
            default:
                id = R.string.level_close;
                break;
        }

        return id;
    }




    /**
     * 移动侦测 制定命令
     *
     * @return
     */
    public static String createMotionTimeCmd(RecordPlan plan){
        // A null plan yields null instead of a command string.
        if(plan == null ){
            return null;
        }

        // Start and end are hour strings parsed as integers, and non-numeric text throws
        // NumberFormatException. An equal start and end are widened to the whole day, 0..23.
        int startTime = Integer.parseInt(plan.getStart_time());
        int endTime = Integer.parseInt(plan.getEnd_time());
        if(startTime == endTime){
            startTime = 0;
            endTime = 23;
        }

        // With all seven days and the full day, the result is built directly. 2164260863 is what
        // the loop below produces for 24 set bits: 16777215 plus the 0x80000000 added there.
        if(plan.getWeek_count() == 7 && startTime == 0 && endTime == 23){
            return "0:" + 2164260863l + "," + "1:" + 2164260863l + "," + "2:" + 2164260863l + "," + "3:" + 2164260863l +","
                    + "4:" + 2164260863l + ","  + "5:" + 2164260863l + ","  + "6:" + 2164260863l + ",";
        }

        // One row per day, with index 0 as Sunday, and one column per hour, holding '1' for an
        // hour that alarms and '0' otherwise.
        char[][] boolMap = new char[7][24];

        /**
         * 星期模式一致时， 需要特殊处理， 如果开始时间小于结束时间的正常时间段模式；
         *                    如果开始时间大于结束时间为防区模式，即在开始时间到结束之间不报警的模式
         */
        if(plan.getWeek_count() == 7 && startTime < endTime){

            // Every day gets the same inclusive window; for 8 to 17, hours 8 through 17 are '1'.
            for(int i = 0; i < 7; i++)
                for(int j = 0; j < 24; j++) {
                    if(j>= startTime && j <= endTime){
                        boolMap[i][j] = '1';
                    }else{
                        boolMap[i][j] = '0';
                    }
                }

        }else if(plan.getWeek_count() == 7 && startTime > endTime){  //防区模式

            // When start is after end, the window wraps past midnight and only hours strictly
            // between end and start are '0'. Start 22 and end 6 therefore sets hours 22, 23 and 0
            // through 6.
            for(int i = 0; i < 7; i++)
                for(int j = 0; j < 24; j++) {
                    if(j > endTime && j < startTime){
                        boolMap[i][j] = '0';
                    }else {
                        boolMap[i][j] = '1';
                    }
                }

        }else {

            // For fewer than seven days, only days contained in plan.getWeek() get hours set,
            // using the plain window when start <= end and the wrapping window otherwise. Other
            // days stay all '0'.
            for (int i = 0; i < 7; i++) {
                Weekday week = Weekday.Sunday;
                if (i > 0) {
                    week = Weekday.getWeekday(i);
                }

                for (int j = 0; j < 24; j++) {
                    if (plan.getWeek().contains(week) && (startTime <= endTime ? (j >= startTime && j <= endTime) : (j <= endTime || j >= startTime))) {
                        boolMap[i][j] = '1';
                    } else {
                        boolMap[i][j] = '0';
                    }
                }
            }


        }
        StringBuilder cmdBuilder = new StringBuilder();
        for(int index = 0; index < 7; index++){
            // Reversing the row puts hour 0 at the least significant bit before the row is parsed
            // as binary; hours 8 to 17 give 2^18 - 2^8 = 261888.
            String value = new StringBuffer(String.valueOf(boolMap[index])).reverse().toString();
            long low = Long.parseLong(value, 2);
            // A day with any hour set gets 0x80000000 added, so 261888 becomes 2147745536, while
            // an empty day stays 0. The added bit also makes the binary string 32 digits long,
            // which calculateDetectTime relies on.
            if(low > 0){
                low = low + 0x80000000L;
            }
            // Each day is written as "index:value,", so the string ends with a comma after the
            // seventh day.
            cmdBuilder.append(index).append(':').append(low).append(",");
        }
        return cmdBuilder.toString();
    }

    /**
     * 移动侦测 制定命令 - 本地模拟实现
     *
     * @return
     */
    public static String createLocalMotionTimeCmd(RecordPlan plan){
        if(plan == null ){
            return null;
        }

        // Unlike createMotionTimeCmd, hours are clamped into 0..23 and equal values are not
        // widened, so start 5 and end 5 stays a single hour.
        int startTime = Integer.parseInt(plan.getStart_time());
        int endTime = Integer.parseInt(plan.getEnd_time());

        if(startTime < 0){
            startTime = 0;
        }
        if(endTime < 0){
            endTime = 0;
        }
        if(startTime > 23){
            startTime = 23;
        }
        if(endTime> 23){
            endTime = 23;
        }

        // This is the same full-week, full-day shortcut, reached only when the clamped range is
        // exactly 0 to 23.
        if(plan.getWeek_count() == 7 && startTime == 0 && endTime == 23){
            return "0:" + 2164260863l + "," + "1:" + 2164260863l + "," + "2:" + 2164260863l + "," + "3:" + 2164260863l +","
                    + "4:" + 2164260863l + ","  + "5:" + 2164260863l + ","  + "6:" + 2164260863l + ",";
        }

        char[][] boolMap = new char[7][24];

        /**
         * 星期模式一致时， 需要特殊处理， 如果开始时间小于结束时间的正常时间段模式；
         *                    如果开始时间大于结束时间为防区模式，即在开始时间到结束之间不报警的模式
         */
        if(plan.getWeek_count() == 7 && startTime <= endTime){

            // Using <= above means an equal start and end mark that one hour on every day.
            for(int i = 0; i < 7; i++)
                for(int j = 0; j < 24; j++) {
                    if(j>= startTime && j <= endTime){
                        boolMap[i][j] = '1';
                    }else{
                        boolMap[i][j] = '0';
                    }
                }

        }else if(plan.getWeek_count() == 7 && startTime > endTime){  //防区模式

            for(int i = 0; i < 7; i++)
                for(int j = 0; j < 24; j++) {
                    if(j > endTime && j < startTime){
                        boolMap[i][j] = '0';
                    }else {
                        boolMap[i][j] = '1';
                    }
                }

        }else {

            for (int i = 0; i < 7; i++) {
                Weekday week = Weekday.Sunday;
                if (i > 0) {
                    week = Weekday.getWeekday(i);
                }

                for (int j = 0; j < 24; j++) {
                    // With a partial week, start == end takes this plain branch and sets only that
                    // hour on the selected days.
                    if(startTime <= endTime) { //正常的时间段模式
                        if (plan.getWeek().contains(week) && j >= startTime && j <= endTime) {
                            boolMap[i][j] = '1';
                        } else {
                            boolMap[i][j] = '0';
                        }
                    }else if(startTime > endTime){ //防区(即不检测)模式
                        if (plan.getWeek().contains(week) && (j <= endTime || j >= startTime)) {
                            boolMap[i][j] = '1';
                        } else {
                            boolMap[i][j] = '0';
                        }
                    }
                }
            }


        }
        StringBuilder cmdBuilder = new StringBuilder();
        for(int index = 0; index < 7; index++){
            // The encoding matches createMotionTimeCmd exactly, so both outputs parse the same way
            // in calculateDetectTime.
            String value = new StringBuffer(String.valueOf(boolMap[index])).reverse().toString();
            long low = Long.parseLong(value, 2);
            if(low > 0){
                low = low + 0x80000000L;
            }
            cmdBuilder.append(index).append(':').append(low).append(",");
        }
        return cmdBuilder.toString();
    }


    /**
     * 根据检测时间信息计算时间分段日期数据
     * 格式为 "星期序号:数值," 共7段
     * @param detectTime 检测时间段信息
     */
    public static void  calculateDetectTime(String detectTime, RecordPlan recordPlan){
        // With a null plan, nothing is changed.
        if(recordPlan == null){
            return ;
        }

        // The default is every day with hours 0 to 23, the same range the encoders treat as the
        // full schedule.
        if(TextUtils.isEmpty(detectTime)){ //如果为空，则认为是默认全列表选择状态
            recordPlan.setWeek(RepeatWeekBean.everyday().getWeek());
            recordPlan.setStart_time("0");
            recordPlan.setEnd_time("23");

            return ;
        }

        String[] detectTimeArray = detectTime.split(",");

        // Fewer than seven comma-separated entries leave the plan untouched, and entries beyond
        // the seventh are ignored.
        if(detectTimeArray == null || detectTimeArray.length < 7){ //格式是不是正确
            return ;
        }

        List<Weekday> weeks = new ArrayList<>();
        Map<String,Integer> timeMap = new HashMap<>();
        for(int index = 0; index < 7; index ++){
            String item = detectTimeArray[index];
            if(!TextUtils.isEmpty(item)){
                // Only the number after the colon is used; the day comes from the entry's
                // position, not its prefix. An entry without a colon throws
                // ArrayIndexOutOfBoundsException.
                String value = item.split(":")[1];
                long highValue = Long.parseLong(value);
                highValue = Math.abs(highValue);
                // A day encoded with any hour set carries the 0x80000000 bit, so its binary form
                // has 32 digits and the first 24 reversed digits are hours 0..23. A value of 0
                // gives "0", which is too short, so the day stays unselected.
                String highValueStr = Long.toBinaryString(highValue);
                StringBuffer sbf = new StringBuffer(highValueStr);
                String reversedValueStr = sbf.reverse().toString(); //字符串反转， 低位开头表示0点开始。
                if(reversedValueStr.length() >= 24){
                    String twentyfourHours = reversedValueStr.substring(0,24);
                    if(twentyfourHours.contains("1")){
                        // Only the first selected day sets the hours, from its first and last '1',
                        // so differing per-day windows collapse to that day's window.
                        if(!timeMap.containsKey("startIndex")){
                            timeMap.put("startIndex",twentyfourHours.indexOf("1"));
                            timeMap.put("endIndex",twentyfourHours.lastIndexOf("1"));
                            // A wrapping window such as 22 to 6 shows '1' at both ends with a gap
                            // of '0'. indexOf("0") is 7, so end becomes 6; lastIndexOf("0") is 21,
                            // so start becomes 22.
                            if(timeMap.get("startIndex") == 0 && timeMap.get("endIndex") == 23 && twentyfourHours.contains("0")){ //防区模式
                                timeMap.put("endIndex", twentyfourHours.indexOf("0") - 1);
                                timeMap.put("startIndex",twentyfourHours.lastIndexOf("0") + 1);
                            }
                        }

                        // Index 0 maps to Sunday and the other indices go through
                        // Weekday.getWeekday, matching the encoders.
                        Weekday week = Weekday.Sunday;
                        if(index > 0){
                            week = Weekday.getWeekday(index);
                        }
                        weeks.add(week);
                    }
                }

            }
        }

        // The week list is always replaced, so a string with no set hours leaves the plan with no
        // days while keeping its previous start and end.
        recordPlan.setWeek(weeks);
        if(timeMap.containsKey("startIndex")){
            recordPlan.setStart_time(String.valueOf(timeMap.get("startIndex")));
        }

        if(timeMap.containsKey("endIndex")){
            recordPlan.setEnd_time(String.valueOf(timeMap.get("endIndex")));
        }
    }


    /**
     * 移动侦测 制定检测区域信息
     *
     * @return
     */
    public static String createMotionAreaInfo(int left,int top,int right,int bottom){
        // Marks '1' inside the inclusive rectangle of rows top..bottom and columns left..right,
        // ending each row with a comma. For left 0, top 0, right 21 and bottom 17, every cell is
        // '1'.
        StringBuilder blocks = new StringBuilder();
        for(int i = 0; i < ROW_NUM; i++) {
            for(int j = 0; j < COL_NUM; j++) {
                if(i>= top && j >= left && i <= bottom && j <= right){
                    blocks.append('1');
                }else{
                    blocks.append('0');
                }
            }

            blocks.append(",");
        }

        return blocks.toString();
    }


    /**
     *
     * 获取移动检测区域的显示范围， 返回有效区域的左上角和右下角的位置信息：
     * @param areaInfo
     * @return
     */
    public static Map<String, Integer> calculateMotionArea( String areaInfo) {
        // The keys topIndex, leftIndex, bottomIndex and rightIndex hold inclusive grid indices,
        // and empty input gives the whole grid.
        Map<String, Integer> areaIndexMap = new HashMap<>();
        if(TextUtils.isEmpty(areaInfo)) {
            areaIndexMap.put("topIndex",  0);
            areaIndexMap.put("leftIndex", 0);
            areaIndexMap.put("bottomIndex", ROW_NUM - 1);
            areaIndexMap.put("rightIndex",  COL_NUM - 1);
        } else {
            List<int[]> areaIndexBoundary = new ArrayList<>();
            String[] blocksDetectInfo = areaInfo.split(",");
            // The first row containing a '1' supplies top, and its first '1' supplies left; rows
            // shorter than COL_NUM are ignored.
            for(int i = 0; i < blocksDetectInfo.length; i++){
                if(!TextUtils.isEmpty(blocksDetectInfo[i])
                        && (blocksDetectInfo[i].length() >= COL_NUM )
                        && (blocksDetectInfo[i].indexOf("1") >= 0)){
                    areaIndexBoundary.add(new int[]{i, blocksDetectInfo[i].indexOf("1")});
                    break;
                }
            }

            // Scanning backwards, the last row containing a '1' supplies bottom, and its last '1'
            // supplies right. Left and right come only from these two rows, so the exact rectangle
            // is recovered for areas shaped like those createMotionAreaInfo builds.
            for(int i = blocksDetectInfo.length - 1; i >= 0; i--){
                if(!TextUtils.isEmpty(blocksDetectInfo[i])
                        && (blocksDetectInfo[i].length() >= COL_NUM )
                        && (blocksDetectInfo[i].indexOf("1") >= 0)){
                    areaIndexBoundary.add(new int[]{i, blocksDetectInfo[i].lastIndexOf("1")});
                    break;
                }
            }
            /**
             * 每项为 {行, 列}
             */
            if(areaIndexBoundary.size() == 0){
                // When no row holds a '1', the whole grid is returned, as for empty input.
                areaIndexMap.put("topIndex",  0);
                areaIndexMap.put("leftIndex", 0);
                areaIndexMap.put("bottomIndex", ROW_NUM - 1);
                areaIndexMap.put("rightIndex",  COL_NUM - 1);
            }else if(areaIndexBoundary.size() == 1){
                areaIndexMap.put("topIndex",  areaIndexBoundary.get(0)[0]);
                areaIndexMap.put("leftIndex", areaIndexBoundary.get(0)[1]);
                areaIndexMap.put("bottomIndex", areaIndexBoundary.get(0)[0]);
                areaIndexMap.put("rightIndex",  areaIndexBoundary.get(0)[1]);
            }else {
                areaIndexMap.put("topIndex",  areaIndexBoundary.get(0)[0]);
                areaIndexMap.put("leftIndex", areaIndexBoundary.get(0)[1]);
                areaIndexMap.put("bottomIndex", areaIndexBoundary.get(areaIndexBoundary.size() - 1)[0]);
                areaIndexMap.put("rightIndex",  areaIndexBoundary.get(areaIndexBoundary.size() - 1)[1]);
            }
        }


        return areaIndexMap;
    }


    /**
     *
     * 拼接 虚拟线绊 参数信息
     *
     * @return
     */
    public static String createVGLineZoneSaveStr(Map<String, String> vgLineZonePostParams){
        // A null map yields null.
        if(vgLineZonePostParams == null){
            return null;
        }

        // Each parameter is read by name through DataUtil, with the second argument as the value
        // for a missing entry; indoor and blink default to "0" and coordinates to 0.
        String indoor = DataUtil.convertToString(vgLineZonePostParams.get("indoor"), "0");
        String blink = DataUtil.convertToString(vgLineZonePostParams.get("blink"), "0");
        int x0 = DataUtil.convertToInt(vgLineZonePostParams.get("x0"), 0);
        int y0 = DataUtil.convertToInt(vgLineZonePostParams.get("y0"), 0);
        int x1 = DataUtil.convertToInt(vgLineZonePostParams.get("x1"), 0);
        int y1 = DataUtil.convertToInt(vgLineZonePostParams.get("y1"), 0);
        int dx0 = DataUtil.convertToInt(vgLineZonePostParams.get("dx0"), 0);
        int dy0 = DataUtil.convertToInt(vgLineZonePostParams.get("dy0"), 0);
        int dx1 = DataUtil.convertToInt(vgLineZonePostParams.get("dx1"), 0);
        int dy1 = DataUtil.convertToInt(vgLineZonePostParams.get("dy1"), 0);


        // The command always sends -enable 1, followed by the options in a fixed order: indoor,
        // blink, the x0/y0 and x1/y1 pair, then the dx0/dy0 and dx1/dy1 pair.
        return "vgline -act set -enable 1 -indoor " +  indoor
                      + " -blink " + blink
                      + " -x0 " +  x0
                      + " -y0 " +  y0
                      + " -x1 " +  x1
                      + " -y1 " +  y1
                      + " -dx0 " + dx0
                      + " -dy0 " + dy0
                      + " -dx1 " + dx1
                      + " -dy1 " + dy1;

    }


    /**
     * 拼接 虚拟围栏 - 电子围栏 参数信息
     * @param rectZonePostParams
     * @return
     */
    public static String createVGRectZoneSaveStr(Map<String, String> rectZonePostParams){
        if(rectZonePostParams == null){
            return null;
        }

        // Follows the same pattern as createVGLineZoneSaveStr, adding dir and four corner points
        // x0..y3 that each default to 0 when absent.
        String indoor = DataUtil.convertToString(rectZonePostParams.get("indoor"), "0");
        String dir = DataUtil.convertToString(rectZonePostParams.get("dir"), "0");
        String blink = DataUtil.convertToString(rectZonePostParams.get("blink"), "0");
        int x0 = DataUtil.convertToInt(rectZonePostParams.get("x0"), 0);
        int y0 = DataUtil.convertToInt(rectZonePostParams.get("y0"), 0);
        int x1 = DataUtil.convertToInt(rectZonePostParams.get("x1"), 0);
        int y1 = DataUtil.convertToInt(rectZonePostParams.get("y1"), 0);
        int x2 = DataUtil.convertToInt(rectZonePostParams.get("x2"), 0);
        int y2 = DataUtil.convertToInt(rectZonePostParams.get("y2"), 0);
        int x3 = DataUtil.convertToInt(rectZonePostParams.get("x3"), 0);
        int y3 = DataUtil.convertToInt(rectZonePostParams.get("y3"), 0);


        // Produces one "vgrect" line with the options in the order indoor, dir, blink, then
        // corners 0 to 3.
        return "vgrect -act set -enable 1 -indoor " +  indoor
                + " -dir " + dir
                + " -blink " + blink
                + " -x0 " +  x0
                + " -y0 " +  y0
                + " -x1 " +  x1
                + " -y1 " +  y1
                + " -x2 " + x2
                + " -y2 " + y2
                + " -x3 " + x3
                + " -y3 " + y3;

    }


    /**
     * Inverse of detectZoneStr2CharArray: writes each row's characters followed by a comma,
     * matching the layout of createMotionAreaInfo, and a null array gives null. The capacity of
     * 500 covers an 18-by-22 grid, which is 414 characters including commas.
     */
    public static String charArray2String(char[][] blockTempCharArray) {
        if(blockTempCharArray == null){
            return null;
        }

        StringBuilder builder = new StringBuilder(500);
        for ( int j = 0 ; j < blockTempCharArray.length ; j++) {
            for ( int k = 0 ; k < blockTempCharArray[j].length ; k++) {
                builder.append(blockTempCharArray[j][k]);
            }
            builder.append(",");
        }

        return builder.toString();
    }

    /**
     * Starts from an all-'0' ROW_NUM by COL_NUM grid and copies only '1' cells, so other
     * characters, short rows or an empty string leave cells at '0'. Characters past COL_NUM in a
     * row are ignored.
     */
    public static char[][] detectZoneStr2CharArray(String str){
        char[][] blockTempCharArray = new char[ROW_NUM][COL_NUM];
        for(int position = 0; position < ROW_NUM; position++) {

            for(int innerIndex = 0; innerIndex < COL_NUM; innerIndex++) {
                blockTempCharArray[position][innerIndex] = '0';
            }
        }

        if(!TextUtils.isEmpty(str)){
            // String.split drops the trailing empty piece, so the comma after the last row adds no
            // row.
            String[] blocksDetectInfo = str.split(",");
            for(int i = 0; i < blocksDetectInfo.length; i++){
                if(!TextUtils.isEmpty(blocksDetectInfo[i])
                        && (blocksDetectInfo[i].length() >= COL_NUM )){
                    for(int innerIndex = 0; innerIndex < COL_NUM; innerIndex++) {
                        if(blocksDetectInfo[i].charAt(innerIndex) == '1'){
                            blockTempCharArray[i][innerIndex] = '1';
                        }
                    }
                }
            }

        }

        return blockTempCharArray;
    }

    /**
     * 显示位置与保存进行转义的函数
     *
     *
     */
    public static int getShowXPosition(int showVLayoutWidth, int x){
        // Uses integer arithmetic, multiplying before dividing and truncating the result: a saved
        // x of 960 in a view 1080 wide shows at 960*1080/1920 = 540.
        return x * showVLayoutWidth / SCREEN_MAP_WIDTH;
    }

    public static int getShowYPosition(int showVLayoutHeight, int y){
        return y * showVLayoutHeight / SCREEN_MAP_HEIGHT;
    }

    public static int getSaveXPosition(int showVLayoutWidth, int x){
        // Inverse of getShowXPosition: view x 540 in a 1080-wide view saves as 960. Only the upper
        // bound of 1920 is clamped, and a zero width throws ArithmeticException.
        int saveX = x * SCREEN_MAP_WIDTH / showVLayoutWidth;
        return saveX > SCREEN_MAP_WIDTH ? SCREEN_MAP_WIDTH : saveX;
    }

    public static int getSaveYPosition(int showVLayoutHeight, int y){
        // Applies the same conversion to y against 1080, clamping values above SCREEN_MAP_HEIGHT.
        int saveYX = y * SCREEN_MAP_HEIGHT / showVLayoutHeight;
        return saveYX > SCREEN_MAP_HEIGHT ? SCREEN_MAP_HEIGHT : saveYX;
    }



    /**
     * 点到点的距离
     *
     * @param pointA
     * @param pointB
     * @return
     */
    public static double point2PointDistance(Point pointA, Point pointB){
        // Euclidean distance; (0,0) to (3,4) gives 5.
        return  Math.sqrt(Math.pow((pointA.x - pointB.x), 2) + Math.pow((pointA.y - pointB.y), 2));
    }

    /**
     * 点到线的距离
     *
     * 只需要判断点到线的距离，就能判断所点中的点是否在线段上了。
     * 无论线段是横的竖的斜的。
     *
     * @param pointA
     * @param pointB
     * @param pointC  点在距离AB垂直最短时， 如果两点重叠时的距离要约束
     * @return
     */
    public static double point2LineDistance(Point pointA, Point pointB, Point pointC){
        // Measures the distance to the infinite line through A and B, not to the segment, so a
        // point on the line's extension beyond B reads 0. Any null point gives 0.
        if(pointA == null || pointB == null || pointC == null){
            return 0;
        }

        double distance = 0;
        // A vertical line has no slope, so the distance is just the horizontal gap; A equal to B
        // also lands here.
        if((pointA.x == pointB.x)){ //竖线
            distance = Math.abs(pointC.x - pointA.x);
        }else{
            // The slope is kept as a float. For A(0,0), B(10,10) and C(10,0), the formula below
            // gives slope 1 and |0 - 10 + 0 - 0| / sqrt(2), about 7.07.
            float K_AB = (1f * (pointB.y - pointA.y)) /(1f * (pointB.x - pointA.x));
            /**
             * 求AB的 Y = K_AB * X + C 类似的线性方程式。
             * 如果过点A,
             *    Y_A = K_AB * X_A + C -----> C = Y_A - K_AB * X_A;
             * 得到 Y = K_AB * X + Y_A - K_AB * X_A
             * 求得K_AB * X -Y + Y_A - K_AB * X_A = 0，在平面直角坐标系下的距离
             * 公式 d = | A * x0 + B * y0 + C | / Math.sqrt(A^2 + B^2)
             */
            distance = ( Math.abs(pointC.y - pointC.x * K_AB + pointA.x * K_AB - pointA.y) / (Math.pow((Math.pow(K_AB, 2) + 1), 0.5) ));

        }

        return distance;
    }

    /**
     * 一条线段的两点与一个判断点是否在一条线上
     *
     * @param pointA
     * @param pointB
     * @param pointC
     * @return
     */
    public static boolean threePointInOneLine( Point pointA, Point pointB, Point pointC){
        if(pointA == null || pointB == null || pointC == null){
            return false;
        }

        // A point within 10 units of the line through A and B counts as on it, and the bound is
        // inclusive.
        if(point2LineDistance(pointA, pointB, pointC) <= 10.0){
            return true;
        }

        return false;
    }


    /**
     * 判断点到直线AB的有向距离
     *
     * @param judgePoint
     * @param pointA
     * @param pointB
     * @return
     */
    public static double point2LineVector(Point judgePoint, Point pointA, Point pointB){
        // Evaluates the line equation at the point and divides by the line's length term. Points
        // on opposite sides get opposite signs and points on the line get 0; when A equals B the
        // denominator is 0 and the result is NaN.
        return ( (double) (pointB.y - pointA.y) * judgePoint.x + (double) (pointA.x - pointB.x) * judgePoint.y
                        + (pointB.x * pointA.y - pointA.x * pointB.y) )
                        /  ( Math.sqrt(Math.pow((pointB.y - pointA.y), 2) + Math.pow((pointA.x - pointB.x), 2)) );
    }

    /**
     * 判断两个点是否在一条线段的两侧，如果不在两侧则在同侧，计算两个点的向量， 两个值相乘。
     *    负号一致时，比如 (+) * (+) > 0 或者 (-) * (-) > 0 时为同侧
     *                            或者 0* 0 = 0，为共线；
     *    在两侧时 为负数-> 如果负号相异，则是两侧
     *
     *   <0 两侧
     *   >0 同侧
     *  =0  共线
     * @param judgePointA
     * @param judgePointB
     * @param pointA
     * @param pointB
     * @return
     */
    public static boolean isPPLineSide( Point judgePointA, Point judgePointB, Point pointA, Point pointB){
        // Only a strictly positive product counts as the same side. A point on the line makes the
        // product 0 and returns false, and a NaN from identical line points also returns false.
        if( point2LineVector(judgePointA, pointA, pointB) * point2LineVector(judgePointB,pointA,pointB) > 0){
            return true;
        }

        return false;
    }

    /**
     * 判断点是否在矩形中
     *
     * @param judgePoint
     * @param pointA 两点确认一个对角线
     * @param pointB
     * @param pointC
     * @return
     */
    public static boolean isPointInZone(Point judgePoint, Point pointA, Point pointB, Point pointC){
        // The test is against the triangle with corners A, B and C. A point within 10 units of any
        // line through two corners is rejected first, so edges and their extensions return false.
        boolean pointInZone = false;
        if(threePointInOneLine(pointA, pointB, judgePoint) || threePointInOneLine(pointA, pointC, judgePoint) ||
                threePointInOneLine(pointB, pointC, judgePoint)) return pointInZone;

        // The point must lie on C's side of AB, on A's side of BC, and on B's side of AC.
        return isPPLineSide(judgePoint, pointC, pointA, pointB)
                && isPPLineSide(judgePoint, pointA, pointB, pointC)
                && isPPLineSide(judgePoint, pointB, pointA, pointC);
    }

    /**
     * 向量的角度
     *
     *
     * @param pointA 线段首点
     * @param pointB 线段末点
     *
     *
     * @return
     */
    public static double point2Degree(Point pointA, Point pointB){

        // Point coordinates are integers, so the 1e-05 checks match only exact equality. A
        // vertical vector returns pi/2 when B is lower on screen than A, and 3pi/2 otherwise,
        // including when A equals B.
        if (1e-05 >= Math.abs(pointA.x - pointB.x))
        {

            if (pointA.y < pointB.y)
            {
                return Math.PI * 0.5;
            }

            return Math.PI * 1.5;
        }

        if (1e-05 >= Math.abs(pointA.y - pointB.y))
        {

            if (pointA.x < pointB.x)
            {
                return (double)(0);
            }

            return Math.PI;
        }

        // atan gives -pi/2..pi/2, so pi is added when B is left of A and the result is wrapped
        // into 0..2pi. B(-1,1) from the origin gives 3pi/4, and B(1,-1) gives 7pi/4; because
        // screen y grows downward, larger angles turn clockwise on screen.
        double readian = Math.atan((pointB.y - pointA.y) * 1.0 / (pointB.x - pointA.x));
        if (pointA.x > pointB.x)
        {
            readian += Math.PI;
        }
        if (2 * Math.PI <= readian)
        {
            readian -= 2 * Math.PI;
        }
        else if (0 > readian)
        {
            readian += 2 * Math.PI;
        }
        return readian;
    }



    /**
     * 求两点相对X轴得角度，如下图
     *      ________O(0,0)_____X轴
     *    |
     *	 |
     *	 Y轴
     * 如果是旋转，则参考点是左上角,角度顺时针为则负，逆时针则为正
     *
     * @param startPoint
     * @param endPoint
     * @return   相对X轴角度
     */
    public static double CalulateXYAnagle(Point startPoint,Point endPoint)
    {
        // Axis-aligned vectors are handled exactly as in point2Degree, including A equal to B
        // returning 3pi/2.
        if (1e-05 >= Math.abs(startPoint.x - endPoint.x))
        {

            if (startPoint.y < endPoint.y)
            {
                return Math.PI * 0.5;
            }

            return Math.PI * 1.5;
        }

        if (1e-05 >= Math.abs(startPoint.y - endPoint.y))
        {

            if (startPoint.x < endPoint.x)
            {
                return (double)(0);
            }

            return Math.PI;
        }


        // The general case takes the angle of the absolute slope, which is between 0 and 90
        // degrees, and picks the quadrant from the signs of the differences.
        double angle = Math.abs(endPoint.y - startPoint.y) * 1.0 / Math.abs(endPoint.x - startPoint.x);

        // From start (0,0), end (10,10) gives -45, (10,-10) gives 45, (-10,10) gives -135 and
        // (-10,-10) gives 135, so angles grow counterclockwise as seen on screen.
        double x_y = Math.atan(angle) * 180 / Math.PI;
    	
        /*
         *  ________O(0,0)_____X轴
         *    |
         *	 |
         *	 Y轴
         */
        if (endPoint.x > startPoint.x && endPoint.y > startPoint.y)
        {
            return -x_y;
        }
        else if (endPoint.x > startPoint.x && endPoint.y < startPoint.y)
        {
            return x_y;
        }
        else if (endPoint.x < startPoint.x && endPoint.y > startPoint.y)
        {
            return x_y - 180;
        }
        else
        {
            return 180 - x_y;
        }
    }



    /**
     *
     * 求线段中点坐标
     *
     * @param startPoint
     * @param endPoint
     * @param yDfaultVal
     * @param xDfaultVal
     * @return
     */
    public static VGLineVO getLineMidPointCoordinate(Point startPoint,
                                                       Point endPoint,
                                                       int yDfaultVal,
                                                       int xDfaultVal){
        /**
         *
         * 1.求AB距离
         */
        double distance = point2PointDistance(startPoint, endPoint);

        /**
         * 2.求AB相对X轴的角度
         */
        double angle = point2Degree(startPoint, endPoint);

        /**
         * 3.求AC或BC的长度 Q
         *    AC的中点到C为等腰三角形，底边上的高h ----> Q^2 = (distance/ 2)^2 + positionOffset ^2;
         */
        double positionOffset = 50;
        // C1 and C2 lie 50 units on either side of the segment's midpoint, perpendicular to it, so
        // their distance from A is the hypotenuse of half the length and that offset.
        double acOrbc = Math.sqrt(Math.pow((distance / 2), 2) + Math.pow(positionOffset, 2));

        /**
         * 4.求A-C的角度  A|----C
         *              |
         *              |
         *              B
         * a= ∠CAB = Math.atan2(2 * positionOffest, distance);
         */
        double acDegree = Math.atan((positionOffset * 2.0d)/ distance);


        /**
         *
         * 5. 分别求C1 和 C2 的坐标
         *     C1(x1,y1)
         *     C2(x2,y2)
         *
         *         /C2
         *        /
         *       /              /C1
         *      /              /
         *     A-------B      A------- B
         *
         *     x1 = A.x + Q * Math.cos(angle - acDegree)
         *     y1 = A.y + Q * Math.sin(angle - acDegree)
         *
         *     x2 = A.x + Q * Math.cos(angle + acDegree)
         *     y2 = A.y + Q * Math.sin(angle + acDegree)
         */

        double x1 = startPoint.x + acOrbc * Math.cos(angle - acDegree);
        double y1 = startPoint.y + acOrbc * Math.sin(angle - acDegree);

        // For A(0,100) and B(200,100), the length is 200, the angle 0, Q about 111.8 and the
        // offset angle atan(0.5), which places the points at (100,50) and (100,150).
        double x2 = startPoint.x + acOrbc * Math.cos(angle + acDegree);
        double y2 = startPoint.y + acOrbc * Math.sin(angle + acDegree);

        // If either point falls outside 0..xDfaultVal by 0..yDfaultVal (bounds inclusive), the
        // method logs and returns null, so callers must handle null.
        if(x1 < 0 || y1 < 0 || x2 < 0|| y2 < 0
                      || x1 > xDfaultVal || x2 > xDfaultVal
                      || y1 > yDfaultVal || y2 > yDfaultVal){
            Log.d(TAG, "越界了-------------------");
            return null;
        }

        // The result carries the radian angle from point2Degree, the segment length, and both
        // offset points truncated to integers.
        VGLineVO itemVGLine = new VGLineVO();
        itemVGLine.setfDegree(angle);
        itemVGLine.setfLength(distance);
        itemVGLine.setPointA(new Point((int) x1, (int) y1));
        itemVGLine.setPointB(new Point((int)x2, (int)y2));

        return itemVGLine;
    }

    /**
     * 根据一条线段关键点的坐标判断目标点与线的关系，属于哪个地带
     *
     *     首先判断两个点相对中心点的偏角，
     *                              > 0 则为 Right
     *                              < 0 则为 Left， 夹角超过90度时取反
     *
     * @param centerPoint
     * @param pointA
     * @param pointB
     * @param targetPoint
     * @return
     */
    public static int judgeDirection(Point centerPoint,
                                     Point pointA,
                                     Point pointB,
                                     Point targetPoint){

        /**
         * 防区线不能太细，否则按压的点时两条方向的线会重叠，需要判断处理
         */
        if(point2PointTooNear(pointB, targetPoint, 20.0F)){
            // Returns 2 when the target is within 20 units of pointB. Otherwise the result is 0 or
            // 1, decided only by the angles of A and B around the center.
            return 2;
        }

        int pointDirection = 0;
        // Both angles are in 0..2pi. If B's angle is below A's the result is 0, otherwise 1: A at
        // 1.0 and B at 1.5 give 1, and swapped they give 0.
        double point_A_Angle =  point2Degree(centerPoint, pointA);
        double point_B_Angle =  point2Degree( centerPoint, pointB);

        boolean isLeftDirection = ((point_B_Angle - point_A_Angle) < 0? true : false
        );
        if(!isLeftDirection ){
            pointDirection = 1;
        }

        // A gap larger than pi/2 is treated as wrapping past angle 0 and reverses the result. A at
        // 0.1 and B at 6.2 turn 1 into 0, and A at 6.2 and B at 0.1 turn 0 into 1.
        if((point_B_Angle - point_A_Angle > (Math.PI * 0.5))){
            isLeftDirection = true;
            pointDirection = 0;
        }

        if(((point_A_Angle) - point_B_Angle) > ((Math.PI * 0.5))){
            isLeftDirection = true;
            pointDirection = 1;
        }

        return pointDirection;
    }

    /**
     * 判断两点距离是否小于指定半径
     * @param pointA
     * @param pointB
     * @param randomRadius 半径
     * @return
     */
    public static boolean point2PointTooNear(Point pointA, Point pointB, float randomRadius){

        // Compares the squared distance with the squared radius; a point exactly at the radius is
        // not near.
        return Math.pow(point2PointDistance(pointA, pointB), 2) < Math.pow(randomRadius , 2) ? true : false;
    }
    /**
     * 计算点集的最小、最大坐标（min_x, min_y, max_x, max_y）
     */
    public static Map<String, Integer> getPointMaxMinMap(List<Point> pointList) {
        // Returns null when DataUtil.isEmpty reports the list empty. All four values start at the
        // first point, so a single point gives min equal to max.
        if(DataUtil.isEmpty(pointList)){
            return null;
        }

        int left_TopX = pointList.get(0).x;
        int left_TopY = pointList.get(0).y;

        int right_BottomX = pointList.get(0).x;
        int right_BottomY = pointList.get(0).y;

        if(pointList.size() > 1){
            for (int i = 1; i < pointList.size(); i++) {
                Point currentPoint = pointList.get(i);
                left_TopX = Math.min(left_TopX, currentPoint.x);
                right_BottomX = Math.max(right_BottomX, currentPoint.x);

                left_TopY = Math.min(left_TopY, currentPoint.y);
                right_BottomY = Math.max(right_BottomY, currentPoint.y);
            }
        }

        // In screen coordinates, min_x and min_y are the top-left corner of the bounding box and
        // max_x and max_y the bottom-right.
        Map<String, Integer> pointMap = new HashMap<>();
        pointMap.put("min_x", left_TopX);
        pointMap.put("min_y", left_TopY);

        pointMap.put("max_x", right_BottomX);
        pointMap.put("max_y", right_BottomY);


        return pointMap;
    }




    /**
     * 批量选择 区域限定的时候， 点是乱序的，无法按照绳子原则进行绘制限定矩形
     * 在这里调整顺序改变与点在屏幕上的逆序顺或逆
     *
     * index_i 通过遍历可以得到一个进入点，即 该点的X，Y是最小，另外三个点在相邻的点中逆时针，顺时针各有一个大的点的，最后一个有大的点的都最大之一的点
     *
     * @param pointArray
     * @return
     */
    public static List<Point> sortPoints(List<Point> pointArray){
        // Only lists of exactly four points are ordered; anything else returns null.
        if(DataUtil.isEmpty(pointArray) || pointArray.size() != 4){
            return null;
        }

        int index_i = 0;
        int fIndex = 0;
        int tIndex = 0;
        int ftIndex = 0;

        for(; index_i < 4; index_i++) {
            // Masking with 3 takes the index modulo 4, so the other three points follow i in list
            // order and tIndex is opposite i.
            fIndex = (index_i + 1) & 3;
            tIndex = (index_i + 2) & 3;
            ftIndex = (index_i + 3) & 3;

            // Swapping puts the neighbour with the larger x in fIndex, so the output runs
            // top-left, top-right, bottom-right, bottom-left in either list direction. For
            // [(0,0),(0,10),(10,10),(10,0)], i 0 swaps fIndex to 3 and ftIndex to 1, giving
            // (0,0),(10,0),(10,10),(0,10).
            if (pointArray.get(fIndex).x < pointArray.get(ftIndex).x){
                int indexTmp = ftIndex;
                ftIndex = fIndex;
                fIndex = indexTmp;
            }

            // Accepts i only if it is left of fIndex and above ftIndex, fIndex is above tIndex,
            // and tIndex is right of ftIndex and below fIndex.
            if( (pointArray.get(index_i).x < pointArray.get(fIndex).x
                    && pointArray.get(index_i).y < pointArray.get(ftIndex).y
                    && pointArray.get(fIndex).x > pointArray.get(index_i).x
                    && pointArray.get(fIndex).y < pointArray.get(tIndex).y
                    && pointArray.get(tIndex).x > pointArray.get(ftIndex).x
                    && pointArray.get(tIndex).y > pointArray.get(fIndex).y
                    && pointArray.get(ftIndex).x < pointArray.get(tIndex).x
                    && pointArray.get(ftIndex).y > pointArray.get(index_i).y)){
                break;
            }
        }
        // 未找到进入点时使用最后一次遍历的结果
        if(index_i >= 4){
            index_i = 3;
        }
        // The points are returned in the order start, fIndex, tIndex, ftIndex; when no start
        // matched, that is the last iteration's order with index 3 first.
        List<Point> sortedPointList = new ArrayList<>();

        sortedPointList.add(pointArray.get(index_i));
        sortedPointList.add(pointArray.get(fIndex));
        sortedPointList.add(pointArray.get(tIndex));
        sortedPointList.add(pointArray.get(ftIndex));


        return sortedPointList;
    }


}
