/*
 * A single page banner: the inherited click action plus the image to show and a statistics field,
 * each filled by Gson from the matching JSON key.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.SerializedName;

public class BannerItem extends BannerAction {
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("statisticsField")
    private String statisticsField;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStatisticsField() {
        return statisticsField;
    }

    public void setStatisticsField(String statisticsField) {
        this.statisticsField = statisticsField;
    }
}
