package calvilio.utils;

/**
 * Bit and byte helpers.
 */
public class BitUtils {

    /** The low 8 bits of value. */
    public static byte toByte(int value) {
        return (byte) (value & 0xFF);
    }
}
