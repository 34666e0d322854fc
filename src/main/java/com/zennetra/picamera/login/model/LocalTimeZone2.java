/*
 * Gson model of one time zone entry, as listed under a region's countryTimeZoneInfo. It holds an
 * id, a country id, Chinese and English names, an offset and a remark. getLocalizedName picks
 * which name to show from the current locale.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.utils.PicameraUtils;

public class LocalTimeZone2 {
    @SerializedName("id")
    private int id;
    @SerializedName("countryId")
    private String countryId;
    @SerializedName("nameChn")
    private String nameChn;
    @SerializedName("nameEng")
    private String nameEng;
    /**
     * The JSON key is deviationAmount, but it is stored in offset, so getOffset and setOffset read
     * and write that server field.
     */
    @SerializedName("deviationAmount")
    private int offset;
    @SerializedName("remark")
    private String remark;

    public String getCountryId() {
        return countryId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public int getId() {
        return id;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setNameChn(String nameChn) {
        this.nameChn = nameChn;
    }

    public String getLocalizedName() {
        // A Chinese locale returns nameChn and any other locale returns nameEng. Either may be
        // null if the server left it out, and there is no fallback to the other name.
        if (PicameraUtils.isChineseLocale()) {
            return nameChn;
        }
        return nameEng;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public String getNameChn() {
        return nameChn;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNameEng() {
        return nameEng;
    }

    public int getOffset() {
        return offset;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String toString() {
        // The labels here (LocalTimeZone, name_chn, offset) differ from both the class name and
        // the JSON keys, so log output will not match the wire format.
        return "LocalTimeZone{" +
                "id=" + id +
                ", countryId='" + countryId + '\'' +
                ", name_chn='" + nameChn + '\'' +
                ", name_eng='" + nameEng + '\'' +
                ", offset=" + offset +
                ", remark='" + remark + '\'' +
                '}';
    }
}
