package lib.util.bytes;

// Stand-in for the BLE SDK utilities (not served): byte array helpers.

import java.util.Arrays;

public class ByteArrayUtils {

    /** Bytes from (inclusive) to (exclusive); null for a null array. */
    public static byte[] copyOfRange(byte[] data, int from, int to) {
        return data == null ? null : Arrays.copyOfRange(data, from, to);
    }
}
