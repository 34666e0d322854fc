/*
 * One group of banners as served in the config: a group id, a name, a type name and the list of
 * BannerItem entries shown on one page.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerGroup {
    @SerializedName("name")
    private String groupName;

    @SerializedName("typeName")
    private String typeName;
    @SerializedName("id")
    private int bannerGroupId;

    /**
     * Stays null when the JSON has no bannerConfigList, so readers of getBannerList must handle
     * null as well as an empty list.
     */
    @SerializedName("bannerConfigList")
    private List<BannerItem> bannerList;

    public List<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerGroupId(int bannerGroupId) {
        this.bannerGroupId = bannerGroupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setBannerList(List<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public int getBannerGroupId() {
        return bannerGroupId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getTypeName() {
        return typeName;
    }
}
