/*
 * Holds one page of alarm push messages as Gson reads it: the data list plus the nextToken and
 * maxResults numbers from the same JSON object. Both numbers are boxed, so a key missing from the
 * JSON stays null rather than becoming 0.
 */
package com.zennetra.picamera.iotresponse.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlarmMessagePage {
    @SerializedName("nextToken")
    private Integer nextToken;
    @SerializedName("maxResults")
    private Integer maxResults;
    @SerializedName("data")
    private List<AlarmPushMessage> data;

    public List<AlarmPushMessage> getData() {
        return data;
    }

    public void setMaxResults(Integer mMaxResults) {
        maxResults = mMaxResults;
    }

    public void setData(List<AlarmPushMessage> dataLs) {
        data = dataLs;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public void setNextToken(Integer mNextToken) {
        nextToken = mNextToken;
    }

    public Integer getNextToken() {
        return nextToken;
    }
}
