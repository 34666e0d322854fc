/*
 * Holds one page of CallRecord entries together with the current, pages, size and total numbers,
 * as Gson reads them.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class PageResult {
    // All four counters are primitive ints that read as 0 when their keys are missing. Nothing
    // here checks that records holds at most size entries or that current lies within pages.
    @SerializedName("current")
    private int current;
    @SerializedName("pages")
    private int pages;
    @SerializedName("records")
    private List<CallRecord> records;
    @SerializedName("size")
    private int size;
    @SerializedName("total")
    private int total;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setRecords(List<CallRecord> records) {
        this.records = records;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<CallRecord> getRecords() {
        return records;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }
}
