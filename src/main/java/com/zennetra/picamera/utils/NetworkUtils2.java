package com.zennetra.picamera.utils;

import android.text.TextUtils;

/**
 * IPv4 address and net mask checks for the LAN camera screens.
 */
public class NetworkUtils2 {

    private NetworkUtils2() {
    }

    /**
     * Dotted IPv4 address as a 32-bit int (first octet in the high byte), or -1 when not valid.
     */
    private static long toLong(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return -1;
        }
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) {
                return -1;
            }
            int octet;
            try {
                octet = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                return -1;
            }
            if (octet < 0 || octet > 255) {
                return -1;
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    public static boolean isValidIp(String ip) {
        return toLong(ip) >= 0;
    }

    /**
     * A net mask: a valid address whose one-bits are contiguous from the top.
     */
    public static boolean isValidMask(String mask) {
        long value = toLong(mask);
        if (value < 0) {
            return false;
        }
        long inverted = ~value & 0xFFFFFFFFL;
        return (inverted & (inverted + 1)) == 0;
    }

    /**
     * Like isValidMask, but a mask of all zeros or all ones is refused.
     */
    public static boolean isValidNetMask(String mask) {
        long value = toLong(mask);
        return isValidMask(mask) && value != 0 && value != 0xFFFFFFFFL;
    }

    /**
     * Prefix length of a net mask (255.255.255.0 gives 24), or -1 when it is not a mask.
     */
    public static int parseMask(String mask) {
        if (!isValidMask(mask)) {
            return -1;
        }
        return Long.bitCount(toLong(mask));
    }

    public static int getPrefixLength(String mask) {
        return parseMask(mask);
    }

    /**
     * The net mask as an int with the first octet in the high byte (255.255.255.0 gives
     * 0xFFFFFF00).
     */
    public static int toNetMaskInt(String mask) {
        long value = toLong(mask);
        return value < 0 ? 0 : (int) value;
    }

    /**
     * True when both addresses share the first prefixLength bits.
     */
    public static boolean isSameSubnet(String ip1, String ip2, int prefixLength) {
        long a = toLong(ip1);
        long b = toLong(ip2);
        if (a < 0 || b < 0 || prefixLength < 0 || prefixLength > 32) {
            return false;
        }
        long mask = prefixLength == 0 ? 0 : (0xFFFFFFFFL << (32 - prefixLength)) & 0xFFFFFFFFL;
        return (a & mask) == (b & mask);
    }

    /**
     * True when both addresses are in the same network under the given mask (see toNetMaskInt).
     */
    public static boolean isInSubnet(String ip1, String ip2, int netMask) {
        long a = toLong(ip1);
        long b = toLong(ip2);
        if (a < 0 || b < 0) {
            return false;
        }
        long mask = netMask & 0xFFFFFFFFL;
        return (a & mask) == (b & mask);
    }
}
