package com.evderix.jcoplus.alarm.util;

import android.graphics.Point;

import com.evderix.jcoplus.setting.util.DeviceAlarmUtil;

import java.util.Map;

/**
 * Converts the alarm areas drawn over the live picture to and from the device's grid format:
 * DeviceAlarmUtil.ROW_NUM rows of DeviceAlarmUtil.COL_NUM '0'/'1' cells, each row followed by a
 * comma. A motion area is the rectangle of cells between four inclusive indexes; a human area is
 * the cell grid itself. Also resolves the trigger direction of a drawn cross-border line.
 */
public class HumanAreaCodec {

    /**
     * Encodes the cell rectangle from (left, top) to (right, bottom), bounds included.
     */
    public static String encodeMotionArea(int left, int top, int right, int bottom) {
        return DeviceAlarmUtil.createMotionAreaInfo(left, top, right, bottom);
    }

    /**
     * Reads back a motion area as "leftIndex", "topIndex", "rightIndex" and "bottomIndex"; an
     * empty or unmarked grid gives the whole picture.
     */
    public static Map<String, Integer> decodeMotionArea(String area) {
        return DeviceAlarmUtil.calculateMotionArea(area);
    }

    /**
     * Encodes a grid of cells, '1' marking a cell in the area.
     */
    public static String encodeHumanArea(char[][] cells) {
        return DeviceAlarmUtil.charArray2String(cells);
    }

    /**
     * Reads back a grid of ROW_NUM by COL_NUM cells; an empty text gives a grid with no cell
     * marked.
     */
    public static char[][] decodeHumanArea(String area) {
        return DeviceAlarmUtil.detectZoneStr2CharArray(area);
    }

    /**
     * Trigger direction of a line from lineStart to lineEnd whose arrows end at arrow1 and arrow2:
     * 0 when arrow1 lies on the left of the line, 1 on its right, 2 when both arrows meet (both
     * directions); -1 when a point is missing.
     */
    public static int resolveTriggerMode(Point lineStart, Point lineEnd, Point arrow1, Point arrow2) {
        if (lineStart == null || lineEnd == null || arrow1 == null || arrow2 == null) {
            return -1;
        }
        return DeviceAlarmUtil.judgeDirection(lineStart, lineEnd, arrow1, arrow2);
    }
}
