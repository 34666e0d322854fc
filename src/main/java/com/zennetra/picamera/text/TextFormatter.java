package com.zennetra.picamera.text;

import android.content.Context;

import com.zennetra.picamera.R;

/**
 * Texts of the detection settings' values, as the setting screens list them: sensitivity levels,
 * human detection scenarios, indoor/outdoor scenes and the crossing directions of line and area
 * detection. A value outside the list gives an empty text.
 */
public class TextFormatter {

    /** Texts of the values 0, 1, 2 ... of one setting. */
    public static class ValueText {
        private final int[] textResIds;

        ValueText(int... textResIds) {
            this.textResIds = textResIds;
        }

        public String format(Context context, int value) {
            if (value < 0 || value >= textResIds.length) {
                return "";
            }
            return context.getString(textResIds[value]);
        }
    }

    /** 0 close, 1 low, 2 medium, 3 high. */
    public static final ValueText sensitivity = new ValueText(R.string.sensitivity_close,
            R.string.sensitivity_low, R.string.sensitivity_medium, R.string.sensitivity_high);

    /** Human detection scene: 0 indoor, 1 outdoor, 2 outdoor with vehicles. */
    public static final ValueText scenario = new ValueText(R.string.scenario_indoor_human,
            R.string.scenario_outdoor_human, R.string.scenario_outdoor_human_and_car);

    public static final ValueText scenarioMode = scenario;

    private static final ValueText INDOOR_TEXT = new ValueText(R.string.scene_outdoor, R.string.scene_indoor);
    private static final ValueText AREA_DIRECTION_TEXT = new ValueText(R.string.direction_entry,
            R.string.direction_exit, R.string.direction_entry_and_exit);
    private static final ValueText LINE_DIRECTION_TEXT = new ValueText(R.string.direction_a2b,
            R.string.direction_b2a, R.string.direction_both);

    /** Scene of area detection: 0 outdoor, 1 indoor. */
    public static class DirectionText {
        public static String getText(Context context, int value) {
            return INDOOR_TEXT.format(context, value);
        }
    }

    /** Scene of line detection: 0 outdoor, 1 indoor. */
    public static class ScenarioModeText {
        public static String getText(Context context, int value) {
            return INDOOR_TEXT.format(context, value);
        }
    }

    /** Trigger of area detection: 0 entering, 1 leaving, 2 both. */
    public static class TriggerModeText {
        public static String getText(Context context, int value) {
            return AREA_DIRECTION_TEXT.format(context, value);
        }
    }

    /** Crossing direction of line detection: 0 A to B, 1 B to A, 2 both. */
    public static class DirectionTextHelper {
        public static String getText(Context context, int value) {
            return LINE_DIRECTION_TEXT.format(context, value);
        }
    }
}
