package com.zennetra.picamera.iotresponse.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the message list query. A nextToken of 0 means there is no further page.
 */
public class MessageListResponse {
    @SerializedName("nextToken")
    private Integer nextToken;
    @SerializedName("maxResults")
    private Integer maxResults;
    @SerializedName("data")
    private List<MessageRecord> list;

    public List<MessageRecord> getList() {
        return list;
    }

    public void setList(List<MessageRecord> list) {
        this.list = list;
    }

    /**
     * 0 when the server sent none.
     */
    public Integer getNextToken() {
        return nextToken == null ? Integer.valueOf(0) : nextToken;
    }

    public void setNextToken(Integer nextToken) {
        this.nextToken = nextToken;
    }

    public Integer getMaxResults() {
        return maxResults;
    }
}
