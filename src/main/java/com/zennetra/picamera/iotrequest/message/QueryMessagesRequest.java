/*
 * Builds one page request of the message record query. Each field with a QueryName annotation is
 * sent under that name, and every such field is marked required = false, so unset fields stay
 * null. Paging state lives in nextToken, maxResults and pageSize, which are boxed, so the caller
 * chooses which to fill.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.Arrays;
import java.util.List;

/**
 * Pages through the message records of one or more devices in a time range (milliseconds),
 * newest first unless another sort is set. dateText only tags the request for the caller and is
 * not sent.
 */
@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/message/center/record/query")
public class QueryMessagesRequest {

    /**
     * Not assigned to sortType in this class; a caller passes it through setSortType.
     */
    public static final String DEFAULT_ORDER = "desc";
    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException. Since it is static, handing it to setSubTypes shares this one
     * list object with every request that does the same.
     */
    public static final List<String> DEFAULT_SUB_TYPES = Arrays.asList("event", "alarm");

    /**
     * No QueryName annotation, so it is never part of the query.
     */
    private String dateText;

    @QueryName(name = "startTime", required = false)
    private Long startTime;
    @QueryName(name = "endTime", required = false)
    private Long endTime;
    /**
     * iotId and iotIdList are both optional, and nothing here stops a caller from setting both or
     * neither.
     */
    @QueryName(name = "iotId", required = false)
    private String iotId;
    @QueryName(name = "iotIdList", required = false)
    private List<String> iotIdList;
    @QueryName(name = "identityId", required = false)
    private String identityId;
    /**
     * Integer rather than int, so "no token" is null rather than 0.
     */
    @QueryName(name = "nextToken", required = false)
    private Integer nextToken;
    @QueryName(name = "maxResults", required = false)
    private Integer maxResults;
    /**
     * Its setter takes an int, so once set it cannot be cleared back to null.
     */
    @QueryName(name = "pageSize", required = false)
    private Integer pageSize;
    @QueryName(name = "sortType", required = false)
    private String sortType;
    @QueryName(name = "subTypes", required = false)
    private List<String> subTypes;
    @QueryName(name = "type", required = false)
    private String type;
    @QueryName(name = "messageType", required = false)
    private String messageType;
    @QueryName(name = "messageSource", required = false)
    private String messageSource;
    @QueryName(name = "targetType", required = false)
    private String targetType;

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show up in this
     * request.
     */
    public void setIotIdList(List<String> iotIdList) {
        this.iotIdList = iotIdList;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public Integer getNextToken() {
        return nextToken;
    }

    public void setNextToken(Integer nextToken) {
        this.nextToken = nextToken;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * The int argument is autoboxed into the Integer field.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setSubTypes(List<String> subTypes) {
        this.subTypes = subTypes;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessageSource(String messageSource) {
        this.messageSource = messageSource;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }
}
