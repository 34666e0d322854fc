/*
 * Tracks disks through two maps. An order number, filled by parse or addIndexOrder, maps to a disk
 * index string, and that string maps to a JCPDiskInfo added with addDiskInfo. A lookup by order
 * goes through both maps, so a disk is found by order only after both its order entry and its info
 * exist. Only addDiskInfo is synchronized; the order map and count are not guarded by that lock.
 */
package com.zennetra.picamera.jco.bean.nvr;

import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.sky.clientcommon.MLog;

import java.util.Map;
import java.util.Objects;

public class JCPDiskManager {

    private static final String TAG = "DiskManager";

    //used for query by index
    private Map<String, JCPDiskInfo> diskInfoIndexMap = new ArrayMap<>();
    //make sure in order
    private SparseArray<String> orderIndexMap = new SparseArray<>();
    /**
     * Set by parse from disk_count or by setCount; parse uses it to drop disk_index_ entries
     * numbered above it.
     */
    private int count;

    /**
     * Overwrites any index already stored for the same order.
     */
    public void addIndexOrder(int order, String index) {
        orderIndexMap.put(order, index);
    }

    public synchronized void addDiskInfo(String index, JCPDiskInfo diskInfo) {
        diskInfoIndexMap.put(index, diskInfo);
    }

    /**
     * Returns null when the order is unknown or when its index has no JCPDiskInfo yet.
     */
    public JCPDiskInfo getDiskInfoByOrder(int order) {
        String index = orderIndexMap.get(order);
        if (index != null) {
            return diskInfoIndexMap.get(index);
        }
        return null;
    }

    public String getIndexByOrder(int order) {
        Log.d(TAG, "getIndexByOrder: " + orderIndexMap);
        return orderIndexMap.get(order);
    }

    /**
     * Scans the values in key order for the first one equal to index (Objects.equals, so null
     * matches null), then returns the key at that position. For orders {1:"a", 2:"b"}, "b" sits at
     * position 1, so the method returns 2.
     */
    public int getOrderByIndex(String index) {
        int orderIndex = -1;
        for (int i = 0; i < orderIndexMap.size(); i++) {
            if (Objects.equals(orderIndexMap.valueAt(i), index)) {
                orderIndex = i;
                break;
            }
        }
        return orderIndexMap.keyAt(orderIndex);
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
     * Example: "disk_count=2;disk_index_1=a;disk_index_2=b" sets count to 2 and maps 1→a and 2→b.
     * Entries from earlier calls are kept, not cleared.
     */
    public void parse(String data) {
        if(data == null) return;
        String[] pairs = data.split(";");
        for (String pair: pairs) {

            // Pairs without '=' are logged and skipped. The value is everything after the first
            // '=', so it may itself contain '='.
            int index = pair.indexOf("=");
            if(index == -1) {
                MLog.w(TAG, pair + " is not correct string");
            } else {
                String key = pair.substring(0, index);
                String value = pair.substring(index + 1);
                //disk count
                if(key.startsWith("disk_count")) {
                    // A non-numeric value throws NumberFormatException out of parse, and pairs
                    // handled before it stay applied.
                    count = Integer.parseInt(value);
                    //get index
                } else if (key.startsWith("disk_index_")) {
                    // 11 is the length of "disk_index_", so "disk_index_3" yields 3.
                    int currentIndex = Integer.parseInt(key.substring(11));
                    // Compares with count as set so far, so disk_count must come before the index
                    // pairs. Otherwise, with count still 0, every order above 0 is dropped.
                    if(currentIndex <= count) {
                        orderIndexMap.put(currentIndex, value);
                    }

                }
            }



        }
    }

    @Override
    public String toString() {
        return "DiskManager{" +
                "diskInfoIndexMap=" + diskInfoIndexMap +
                ", orderIndexMap=" + orderIndexMap +
                ", count=" + count +
                '}';
    }
}
