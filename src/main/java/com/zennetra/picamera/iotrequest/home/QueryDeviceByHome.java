/*
 * Holds the filters and paging values for the /living/home/device/query path, tagged version 1.0.0
 * with auth type iotAuth. Each field's QueryName matches its own field name exactly. Nine fields
 * are marked required = false. pageNo and pageSize leave required at the annotation's default.
 */
package com.zennetra.picamera.iotrequest.home;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/living/home/device/query")
public class QueryDeviceByHome {
    /**
     * All String filters are null until their setters run.
     */
    @QueryName(name="deviceNodeType", required = false)
    private String deviceNodeType;
    @QueryName(name="productKey", required = false)
    private String productKey;
    @QueryName(name="categoryKey", required = false)
    private String categoryKey;
    @QueryName(name="homeId", required = false)
    private String homeId;
    @QueryName(name="roomId", required = false)
    private String roomId;
    /**
     * excludedHomeId and excludedRoomId are separate fields from homeId and roomId, so setting one
     * pair neither clears nor checks the other.
     */
    @QueryName(name="excludedHomeId", required = false)
    private String excludedHomeId;
    @QueryName(name="excludedRoomId", required = false)
    private String excludedRoomId;
    /**
     * This is a primitive boolean, so although it is marked optional it always holds a value,
     * false by default. Unlike the String filters, it can never be null.
     */
    @QueryName(name="boundControlGroup", required = false)
    private boolean boundControlGroup;
    /**
     * Stored as one String rather than a list.
     */
    @QueryName(name="propertyIdentifiers", required = false)
    private String propertyIdentifiers;
    /**
     * pageNo and pageSize are primitive ints that start at 0 and are not marked optional. A caller
     * that never sets them leaves both at 0.
     */
    @QueryName(name="pageNo")
    private int pageNo;
    @QueryName(name="pageSize")
    private int pageSize;

    public String getDeviceNodeType() {
        return deviceNodeType;
    }

    public void setDeviceNodeType(String deviceNodeType) {
        this.deviceNodeType = deviceNodeType;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getExcludedHomeId() {
        return excludedHomeId;
    }

    public void setExcludedHomeId(String excludedHomeId) {
        this.excludedHomeId = excludedHomeId;
    }

    public String getExcludedRoomId() {
        return excludedRoomId;
    }

    public void setExcludedRoomId(String excludedRoomId) {
        this.excludedRoomId = excludedRoomId;
    }

    /**
     * The accessor uses the is prefix because the field is a primitive boolean.
     */
    public boolean isBoundControlGroup() {
        return boundControlGroup;
    }

    public void setBoundControlGroup(boolean boundControlGroup) {
        this.boundControlGroup = boundControlGroup;
    }

    public String getPropertyIdentifiers() {
        return propertyIdentifiers;
    }

    public void setPropertyIdentifiers(String propertyIdentifiers) {
        this.propertyIdentifiers = propertyIdentifiers;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
