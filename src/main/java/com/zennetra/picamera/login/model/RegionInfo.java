/*
 * Gson model for one region entry. It carries the id, country name, phone code, domain
 * abbreviation, language and remark, plus two nested lists: the region's server hosts as HostInfo
 * items and its time zones as LocalTimeZone2 items. The class only holds data, and its setters and
 * getters store and return the list references unchanged.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegionInfo {
    @SerializedName("id")
    private String id;
    @SerializedName("countryName")
    private String countryName;
    @SerializedName("phoneCode")
    private String phoneCode;
    @SerializedName("domainAbbreviation")
    private String domainAbbreviation;
    /**
     * The JSON key serverDomainNameList fills hostInfoList. The field has no initializer, so it
     * stays null, not empty, when the key is missing.
     */
    @SerializedName("serverDomainNameList")
    private List<HostInfo> hostInfoList;
    /**
     * Filled from countryTimeZoneInfo, with each element parsed into a LocalTimeZone2.
     */
    @SerializedName("countryTimeZoneInfo")
    private List<LocalTimeZone2> timeZoneList;
    @SerializedName("language")
    private String language;
    @SerializedName("remark")
    private String remark;

    public String getDomainAbbreviation() {
        return domainAbbreviation;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        this.domainAbbreviation = domainAbbreviation;
    }

    public void setHostInfoList(List<HostInfo> hostInfoList) {
        this.hostInfoList = hostInfoList;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setTimeZoneList(List<LocalTimeZone2> timeZoneList) {
        this.timeZoneList = timeZoneList;
    }

    public List<HostInfo> getHostInfoList() {
        return hostInfoList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public List<LocalTimeZone2> getTimeZoneList() {
        return timeZoneList;
    }

    @Override
    public String toString() {
        // The nested lists print through their elements' toString. Time zones print their fields,
        // but HostInfo has no toString of its own, so its entries show only the default object
        // text.
        return "RegionInfo{" +
                "id='" + id + '\'' +
                ", countryName='" + countryName + '\'' +
                ", abbreviation='" + domainAbbreviation + '\'' +
                ", phoneCode='" + phoneCode + '\'' +
                ", hostInfoList=" + hostInfoList +
                ", language='" + language + '\'' +
                ", remark='" + remark + '\'' +
                ", timeZoneList=" + timeZoneList +
                '}';
    }

    /**
     * Pairs the function label read from JSON with a serverDomainName. Choosing a host by function
     * is left to the code that reads the list.
     */
    public static class HostInfo {
        @SerializedName("function")
        private String function;
        @SerializedName("serverDomainName")
        private String serverDomainName;

        public String getFunction() {
            return function;
        }

        public void setFunction(String function) {
            this.function = function;
        }

        public String getServerDomainName() {
            return serverDomainName;
        }

        public void setServerDomainName(String serverDomainName) {
            this.serverDomainName = serverDomainName;
        }
    }
}
