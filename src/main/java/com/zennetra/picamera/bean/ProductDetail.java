/*
 * Holds a product's icon reference and its Chinese and English names, read from JSON keys whose
 * names differ from the Java fields.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class ProductDetail {

    /**
     * The JSON key "product_icon" maps to the field icon; keys with an underscore and a "product_"
     * prefix must be kept when serializing.
     */
    @SerializedName("product_icon")
    private String icon;
    @SerializedName("product_name_zh")
    private String nameZh;
    @SerializedName("product_name_en")
    private String nameEn;

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNameZh() {
        return nameZh;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    /**
     * Labels the names as zhName and enName, which match neither the field names nor the JSON
     * keys.
     */
    @Override
    public String toString() {
        return "ProductDetail{" +
                "icon='" + icon + '\'' +
                ", zhName='" + nameZh + '\'' +
                ", enName='" + nameEn + '\'' +
                '}';
    }
}
