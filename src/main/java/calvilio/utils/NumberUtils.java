package calvilio.utils;

/**
 * Output OOB actions of mesh provisioning. A node announces the actions it supports as a bitmask
 * (bit 0 blink, 1 beep, 2 vibrate, 3 output numeric, 4 output alphanumeric); the Provisioning
 * Start PDU names the chosen one by its bit number.
 */
public class NumberUtils {

    /** One supported action, as its bit; the lowest set bit, or 0 when none is supported. */
    public static int selectOutputOobAction(int outputOobActions) {
        return Integer.lowestOneBit(outputOobActions & 0x1F);
    }

    /** The bit number of a single action bit, or 0 for no action. */
    public static int getOutputOobActionValue(short outputOobAction) {
        int action = outputOobAction & 0xFFFF;
        return action == 0 ? 0 : Integer.numberOfTrailingZeros(action);
    }
}
