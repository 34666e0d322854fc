/*
 * Keeps the time ruler's zoom scale as an index into six tick levels, ordered from coarsest
 * (300-second unit) to finest (5-second unit). Level numbers 1 to 6 run the other way, from finest
 * to coarsest. setLevel turns a number into an index by finding the list entry of the class
 * registered for that number. moveToPreviousLevel steps toward coarser ticks and moveToNextLevel
 * toward finer ones, each stopping at the ends, and getCurrentLevel returns the entry at the
 * index. Each nested level gives its unit length, a rounding rule for times and a mark type for a
 * given time.
 */
package com.zennetra.picamera.pvr;

import androidx.collection.SparseArrayCompat;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.pvr.view.LevelNavigator;
import com.zennetra.picamera.pvr.view.TickLevel;

import java.util.LinkedList;

/**
 * 时间轴视图支持时间轴的尺度放大和缩小。
 * 时间轴尺度缩放的精细度是分层的。
 * 尺度越精细，相同的距离包容的时间跨度越小。
 * 该类用于管理时间轴视图尺度的缩放级别。
 */
public class ZoomLevelController implements LevelNavigator {

    private static final String TAG = "c";

    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;

    /**
     * Static and filled once; it maps level numbers to classes, not to instances, so each
     * controller keeps its own instances.
     */
    private static SparseArrayCompat<Class<?>> levelClasses;

    static {
        levelClasses = new SparseArrayCompat<>();
        levelClasses.put(LEVEL_1, TickLevel5s.class);
        levelClasses.put(LEVEL_2, TickLevel25s.class);
        levelClasses.put(LEVEL_3, TickLevel50s.class);
        levelClasses.put(LEVEL_4, TickLevel75s.class);
        levelClasses.put(LEVEL_5, TickLevel150s.class);
        levelClasses.put(LEVEL_6, TickLevel300s.class);
    }

    private LinkedList<TickLevel> levelStrategies = new LinkedList<>();

    /**
     * This is -1 only until the constructor calls setLevel; after that it always points into
     * levelStrategies.
     */
    private int currentLevelIndex = -1;

    public ZoomLevelController() {
        // Order matters here: index 0 is the coarsest level, and the move methods depend on this
        // order.
        levelStrategies.add(new TickLevel300s());
        levelStrategies.add(new TickLevel150s());
        levelStrategies.add(new TickLevel75s());
        levelStrategies.add(new TickLevel50s());
        levelStrategies.add(new TickLevel25s());
        levelStrategies.add(new TickLevel5s());
        setLevel(LEVEL_6);
    }

    public void setLevel(final int level) {
        // A number outside 1 to 6 gives a null class, and the isInstance call then throws
        // NullPointerException.
        Class<?> clazz = levelClasses.get(level);

        for (int i = 0; i < levelStrategies.size(); ++i) {
            if (clazz.isInstance(levelStrategies.get(i))) {
                currentLevelIndex = i;
            }
        }
    }

    public void updateLevelForRange(PvrTimeItem range) {
        // Example: a 20-minute range is 1,200,000 ms, which is not under 900,000 but is under
        // 1,800,000, so it gets LEVEL_3 with 50-second units. A range that ends before it starts
        // has a negative duration and gets LEVEL_1.
        long duration = range.getEndTime() - range.getStartTime();
        Logger.log(TAG, "duration: " + duration);
        int level = LEVEL_6;
        if (duration < 60000) {
            level = LEVEL_1;
        } else if (duration < 15 * 60 * 1000) {
            level = LEVEL_2;
        } else if (duration < 30 * 60 * 1000) {
            level = LEVEL_3;
        } else if (duration < 60 * 60 * 1000) {
            level = LEVEL_4;
        } else if (duration < 3 * 60 * 60 * 1000) {
            level = LEVEL_5;
        } else {
            level = LEVEL_6;
        }
        setLevel(level);
    }

    @Override
    public boolean moveToPreviousLevel() {
        if (currentLevelIndex > 0) {
            currentLevelIndex--;
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToNextLevel() {
        if (currentLevelIndex < levelStrategies.size() - 1) {
            currentLevelIndex++;
            return true;
        }
        return false;
    }

    @Override
    public TickLevel getCurrentLevel() {
        return levelStrategies.get(currentLevelIndex);
    }

    /**
     * 刻度精度：5秒
     */
    protected static class TickLevel5s implements TickLevel {
        @Override
        public long getUnitTickTimeLength() {
            return 5 * 1000;
        }

        @Override
        public long alignTime(long timeInMillis) {
            // Rounds to the nearest second by adding half a second before integer division, so
            // 12,499 becomes 12,000 and 12,500 becomes 13,000.
            return (timeInMillis + (1000 / 2)) / 1000 * 1000;
        }

        @Override
        public int getTickMarkType(long timeInMillis) {
            // Checks run from the largest period down, so a full minute returns 1 even though it
            // is also a multiple of 30 and 10 seconds. 90,000 ms returns 2, and 5,000 ms returns
            // 0.
            if (0 == (timeInMillis % (60 * 1000))) {
                return 1;
            } else if (0 == (timeInMillis % (30 * 1000))) {
                return 2;
            } else if (0 == (timeInMillis % (10 * 1000))) {
                return 3;
            }

            return 0;
        }

    }

    /**
     * 刻度精度: 25秒
     */
    protected static class TickLevel25s implements TickLevel {

        @Override
        public long getUnitTickTimeLength() {
            return 25 * 1000;
        }

        @Override
        public long alignTime(long timeInMillis) {
            // The rounding step here is 5 seconds, one fifth of the unit, and each coarser level
            // below keeps that ratio.
            return (timeInMillis + (5 * 1000 / 2)) / (5 * 1000) * (5 * 1000);
        }

        @Override
        public int getTickMarkType(long timeInMillis) {
            // Example: 450,000 ms is not a multiple of 300,000 but is a multiple of 150,000, so it
            // returns 2.
            if (0 == (timeInMillis % (5 * 60 * 1000))) {
                return 1;
            } else if (0 == (timeInMillis % (50 * 1000 * 3))) {
                return 2;
            } else if (0 == (timeInMillis % (50 * 1000))) {
                return 3;
            }
            return 0;
        }

    }

    /**
     * 刻度精度： 50秒
     */
    protected static class TickLevel50s implements TickLevel {

        @Override
        public long getUnitTickTimeLength() {
            return 50 * 1000;
        }

        @Override
        public long alignTime(long timeInMillis) {
            return (timeInMillis + (10 * 1000 / 2)) / (10 * 1000) * (10 * 1000);
        }

        @Override
        public int getTickMarkType(long timeInMillis) {
            // The periods are 600,000, 300,000 and 100,000 ms, checked in that order.
            if (0 == (timeInMillis % (10 * 60 * 1000))) {
                return 1;
            } else if (0 == (timeInMillis % (100 * 1000 * 3))) {
                return 2;
            } else if (0 == (timeInMillis % (100 * 1000))) {
                return 3;
            }

            return 0;
        }

    }

    protected static class TickLevel75s implements TickLevel {

        @Override
        public long getUnitTickTimeLength() {
            return 75 * 1000;
        }

        @Override
        public long alignTime(long timeInMillis) {
            return (timeInMillis + (15 * 1000 / 2)) / (15 * 1000) * (15 * 1000);
        }

        @Override
        public int getTickMarkType(long timeInMillis) {
            // The periods are 900,000, 450,000 and 150,000 ms; 300,000 ms is a multiple only of
            // the last, so it returns 3.
            if (0 == (timeInMillis % (15 * 60 * 1000))) {
                return 1;
            } else if (0 == (timeInMillis % (150 * 1000 * 3))) {
                return 2;
            } else if (0 == (timeInMillis % (150 * 1000))) {
                return 3;
            }

            return 0;
        }

    }

    protected static class TickLevel150s implements TickLevel {

        @Override
        public long getUnitTickTimeLength() {
            return 150 * 1000;
        }

        @Override
        public long alignTime(long timeInMillis) {
            // Adding 15,000 before dividing by 30,000 rounds to the nearest half minute, so 44,999
            // gives 30,000 and 45,000 gives 60,000.
            long newTime = (timeInMillis + (30 * 1000 / 2)) / (30 * 1000) * (30 * 1000);

            return newTime;
        }

        @Override
        public int getTickMarkType(long timeInMillis) {
            if (0 == (timeInMillis % (30 * 60 * 1000))) {
                return 1;
            } else if (0 == (timeInMillis % (300 * 1000 * 3))) {
                return 2;
            } else if (0 == (timeInMillis % (300 * 1000))) {
                return 3;
            }

            return 0;
        }

    }

    protected static class TickLevel300s implements TickLevel {

        @Override
        public long getUnitTickTimeLength() {
            return 300 * 1000;
        }

        @Override
        public long alignTime(long timeInMillis) {
            long newTime = (timeInMillis + (60 * 1000 / 2)) / (60 * 1000) * (60 * 1000);

            return newTime;
        }

        @Override
        public int getTickMarkType(long timeInMillis) {
            // The periods are one hour, 1,800,000 and 600,000 ms; 5,400,000 ms, an hour and a
            // half, returns 2.
            if (0 == (timeInMillis % (60 * 60 * 1000))) {
                return 1;
            } else if (0 == (timeInMillis % (600 * 1000 * 3))) {
                return 2;
            } else if (0 == (timeInMillis % (600 * 1000))) {
                return 3;
            }

            return 0;
        }

    }

}
