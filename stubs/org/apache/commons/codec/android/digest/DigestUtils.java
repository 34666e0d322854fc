package org.apache.commons.codec.android.digest;

// Stand-in for the commons-codec repackage (not served): hands on to the served commons-codec.
public class DigestUtils {

    public static String md5Hex(String data) {
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(data);
    }
}
