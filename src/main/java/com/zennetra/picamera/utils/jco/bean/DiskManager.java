/*
 * Tracks storage disks through two lookups: disk order number to index string, filled by parse or
 * addIndexOrder, and index string to JCPDiskInfo, filled by addDiskInfo. getDiskInfoByOrder chains
 * the two, so a disk is found only once both its order entry and its details are stored. parse
 * reads the disk count and keeps only index entries whose order is within that count.
 */
package com.zennetra.picamera.utils.jco.bean;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.jco.bean.nvr.JCPDiskInfo;

import java.util.Map;

/**
 * SD卡管理
 */
public class DiskManager {

    private static final String TAG = "DiskManager";

    private Map<String, JCPDiskInfo> diskInfoIndexMap = new ArrayMap<>();
    private SparseArray<String> orderIndexMap = new SparseArray<>();
    private int count;

    public void addIndexOrder(int order, String index) {
        orderIndexMap.put(order, index);
    }

    public synchronized void addDiskInfo(String index, JCPDiskInfo diskInfo) {
        this.diskInfoIndexMap.put(index, diskInfo);
    }

    /**
     * 根据顺序获取磁盘详细信息
     * @param order 顺序
     * @return 磁盘详细信息
     */
    public JCPDiskInfo getDiskInfoByOrder(int order) {
        String index = orderIndexMap.get(order);
        if (index != null) {
            return diskInfoIndexMap.get(index);
        }
        return null;
    }

    /**
     * 根据顺序获取磁盘对应的索引
     * @param order 磁盘顺序
     * @return 磁盘索引
     */
    public String getIndexByOrder(int order) {
        Log.d(TAG, "getIndexByOrder: " + orderIndexMap);
        return orderIndexMap.get(order);
    }

    public int getOrderByIndex(String index) {
        // Index strings are compared by content. If nothing matches, -1 is returned.
        int position = -1;
        for (int i = 0; i < orderIndexMap.size(); i++) {
            if (TextUtils.equals(orderIndexMap.valueAt(i), index)) {
                position = i;
                break;
            }
        }
        // position is a slot in the SparseArray, so its key is returned. With {1→"default1"},
        // looking up "default1" finds slot 0 and returns order 1.
        return position < 0 ? -1 : orderIndexMap.keyAt(position);
    }

    public JCPDiskInfo getDiskInfoByIndex(String index) {
        return diskInfoIndexMap.get(index);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 解析命令结果，例
     *  disk_count=1;disk_index_1=default1;
     * @param disk_manager 解析的字符串
     */
    public void parse(String disk_manager) {
        // A null reply is ignored. Earlier entries are never cleared, so repeated parses add to or
        // overwrite existing orders.
        if (disk_manager == null) return;

        String[] pairs = disk_manager.split(";");
        for (String pair : pairs) {
            int pos = pair.indexOf("=");
            if (pos == -1) {
                MLog.w(TAG, pair + " is not correct string");
                continue;
            }

            String key = pair.substring(0, pos);
            String value = pair.substring(pos + 1);

            // Entries are handled in text order, so disk_count must come before the disk_index_
            // keys; otherwise indexes are checked against the previous count.
            if (key.startsWith("disk_count")) {
                this.count = Integer.parseInt(value);
            } else if (key.startsWith("disk_index_")) {
                int diskNumberIndex = "disk_index_".length();
                // The suffix after "disk_index_" is the order, and a non-numeric suffix throws
                // NumberFormatException.
                int diskNumber = Integer.parseInt(key.substring(diskNumberIndex));
                // For "disk_count=1;disk_index_1=default1;disk_index_2=x", order 1 maps to
                // "default1" and order 2 is dropped because 2 exceeds 1.
                if (diskNumber <= this.count) {
                    this.orderIndexMap.put(diskNumber, value);
                }
            }
        }
    }
}
