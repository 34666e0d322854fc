/*
 * Carries device grouping data as two lists read by Gson: per-device sort entries and group
 * definitions. DeviceSortItem is Comparable on its sort value, so allDeviceListSort can be ordered
 * with Collections.sort. DeviceGroup holds its own int sort and a parentId that links groups, but
 * nothing in this class orders or links them. Each list is null when its key is absent.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 设备分组列表
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class DeviceGroupList {
    @SerializedName("allDeviceListSort")
    private List<DeviceSortItem> allDeviceListSort;
    @SerializedName("deviceGroups")
    private List<DeviceGroup> deviceGroups;

    public List<DeviceSortItem> getAllDeviceListSort() {
        return allDeviceListSort;
    }

    public void setAllDeviceListSort(List<DeviceSortItem> allDeviceListSort) {
        this.allDeviceListSort = allDeviceListSort;
    }

    public List<DeviceGroup> getDeviceGroups() {
        return deviceGroups;
    }

    public void setDeviceGroups(List<DeviceGroup> deviceGroups) {
        this.deviceGroups = deviceGroups;
    }

    // Static nested, so it can be created without an outer DeviceGroupList instance.
    public static class DeviceSortItem implements Comparable<DeviceSortItem> {
        @SerializedName("deviceSerialNumber")
        private String deviceSerialNumber;
        @SerializedName("id")
        private String id;
        /**
         * sort is a boxed Integer, so it stays null when the key is missing; compareTo and getSort
         * both unbox it and need it set.
         */
        @SerializedName("sort")
        private Integer sort;
        @SerializedName("userId")
        private String userId;

        /**
         * Orders ascending by sort: an item with sort 2 against one with sort 5 gives a negative
         * result, so after sorting the 2 comes first. Equal sort values compare as 0.
         */
        @Override
        public int compareTo(DeviceSortItem o) {
            return sort.compareTo(o.sort);
        }

        public String getDeviceSerialNumber() {
            return deviceSerialNumber;
        }

        /**
         * Takes a primitive int that is autoboxed into the Integer field, so after this call sort
         * is never null.
         */
        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setDeviceSerialNumber(String deviceSerialNumber) {
            this.deviceSerialNumber = deviceSerialNumber;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Unboxes sort, so if the field was never set or was missing from the JSON this throws
         * NullPointerException.
         */
        public int getSort() {
            return sort;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    // Unlike DeviceSortItem, sort here is a primitive int that defaults to 0 when absent, and the
    // class is not Comparable.
    public static class DeviceGroup {
        @SerializedName("createTime")
        private String createTime;
        @SerializedName("description")
        private String description;
        @SerializedName("devTenantId")
        private String devTenantId;
        @SerializedName("groupName")
        private String groupName;
        @SerializedName("id")
        private String id;
        /**
         * parentId refers to another group's id by value only; no lookup or check of that link
         * happens here.
         */
        @SerializedName("parentId")
        private String parentId;
        @SerializedName("sort")
        private int sort;
        @SerializedName("updateTime")
        private String updateTime;
        @SerializedName("userId")
        private String userId;

        public String getCreateTime() {
            return createTime;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDevTenantId() {
            return devTenantId;
        }

        public void setDevTenantId(String devTenantId) {
            this.devTenantId = devTenantId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public int getSort() {
            return sort;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
