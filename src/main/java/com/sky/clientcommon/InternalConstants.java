/*
 * Integer codes for the device's active network type, with -1 meaning no connection at all.
 */
package com.sky.clientcommon;

public final class InternalConstants {

    //--------------------------------- net api ------------------------------
    public static final int NETWORK_TYPE_ETHERNET = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_MOBILE = 2;     // 移动数据
    public static final int NETWORK_TYPE_NONE = -1;

}
