/*
 * Maps alarm levels to integer codes 0 to 3 and back; getAlarmLevel scans the enum's public
 * constants by reflection and returns the one whose code matches.
 */
package com.evderix.jcoplus.setting.bean;

import java.lang.reflect.Field;

public enum AlarmLevel {
    Close(0), Low(1), Medium(2), High(3), ;
    private final int intVal;

    public int getIntVal() {
        return intVal;
    }

    AlarmLevel(int intVal) {
        this.intVal = intVal;
    }

    /**
     * Any code with no matching constant falls through to getAlarmLevel(0), which returns Close
     * because Close has code 0; e.g. 7 or -1 gives Close.
     */
    public static AlarmLevel getAlarmLevel(int alarmLevel) {
        Class<AlarmLevel> entityClass = AlarmLevel.class;
        Field[] fields = entityClass.getFields();
        for (Field field : fields) {
            if (field == null) {
                continue;
            }
            if (!field.isEnumConstant()) {
                continue;
            }
            if (field.getDeclaringClass() != entityClass) {
                continue;
            }

            try {
                AlarmLevel al = (AlarmLevel) field.get(null);
                int val = al.getIntVal();
                if (val == alarmLevel) {
                    return al;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        return getAlarmLevel(0);
    }
}
