/*
 * Central constants for the app's server endpoints. Each base URL literal passes through
 * ServerSetting.url once, when the class is initialized, and the result is reused as a fixed
 * string. The class also keeps the product id, the app server host name and a built-in JSON
 * description of the local country.
 */
package com.zennetra.picamera;

public class ServerUrls {

    public static final String appBaseUrl = ServerSetting.url("https://app.vendorcloud.example/");
    public static final String webAppBaseUrl = ServerSetting.url("https://webapp.vendorcloud.example");
    public static final String otaBaseUrl = ServerSetting.url("http://ota.tvservice.example");
    public static final String ottBaseUrl = ServerSetting.url("https://ott.tvservice.example");
    public static final String ottXiaopaiBaseUrl = ServerSetting.url("https://ott.callservice.example");
    public static final String videoCallBaseUrl = ServerSetting.url("https://videocall.callservice.example/");

    public static final String productId = "<PRODUCT_ID>";
    /**
     * Same host as the appBaseUrl literal and as the app entry in serverDomainNameList of
     * countryInfoJson.
     */
    public static final String appServerDomain = "app.vendorcloud.example";
    //local country.
    public static final String countryInfoJson = "{\"id\":\"1123598821738675251\",\"countryName\":\"中国\",\"domainAbbreviation\":\"CN\",\"phoneCode\":\"86\",\"serverDomainName\":\"\",\"language\":\"\",\"commonlyUsed\":1,\"remark\":\"中国\",\"countryCode\":\"CN\",\"countryTimeZoneInfo\":[{\"id\":86,\"countryId\":\"1123598821738675251\",\"nameChn\":\"(UTC+08:00)北京，重庆，香港特别行政区，乌鲁木齐\",\"nameEng\":\"(UTC+08:00) Beijing, Chongqing, Hong Kong, Urumqi\",\"deviationAmount\":28800000,\"remark\":\"中国-北京\"}],\"serverDomainNameList\":[{\"function\":\"app\",\"serverDomainName\":\"app.vendorcloud.example\"},{\"function\":\"webapp\",\"serverDomainName\":\"webapp.vendorcloud.example\"}]}";

}
