/*
 * Carries the four query parameters of the per-day count request as strings. Each is sent under
 * the name in its QueryName annotation, and the path, version and auth type come from the class
 * annotations.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Asks how many messages each day of a month holds, for the calendar marks. month is yyyy-MM.
 */
@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/message/center/record/day/count")
public class MessageSchemeRequest {
    /**
     * None of these four annotations says required = false, unlike the fields of
     * QueryMessagesRequest.
     */
    @QueryName(name = "accountId")
    private String accountId;

    @QueryName(name = "month")
    private String month;

    @QueryName(name = "type")
    private String type;

    @QueryName(name = "scope")
    private String scope;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
