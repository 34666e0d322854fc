package calvilio.utils;

/**
 * Hex text of byte arrays.
 */
public class HexUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Upper-case hex of the bytes, "0x"-prefixed when add0x is true; "" for null. */
    public static String bytesToHex(byte[] bytes, boolean add0x) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2 + 2);
        if (add0x) {
            sb.append("0x");
        }
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
