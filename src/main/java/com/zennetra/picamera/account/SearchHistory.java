package com.zennetra.picamera.account;

/**
 * A device search keyword (table TB_SEARCH_HISTORY); searching it again replaces the row with a
 * new timestamp.
 */
public class SearchHistory {
    private String keyword;
    private long timestamp;

    public SearchHistory() {
    }

    public SearchHistory(String keyword, long timestamp) {
        this.keyword = keyword;
        this.timestamp = timestamp;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
