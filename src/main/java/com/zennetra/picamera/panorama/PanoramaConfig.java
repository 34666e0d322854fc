/*
 * Holds panorama settings that Gson fills from the JSON keys named in the SerializedName
 * annotations: minimum version strings, a stand and a reverse file name, per-orientation capture
 * coordinate lists, crop size, pixel info lists and coordinate maxima. The two URL helpers look up
 * the stand or reverse file name in a ProductInfo's file URL map, so the name fields must be
 * filled before either is called. No field is validated or range-checked here; values are stored
 * exactly as parsed or set.
 */
package com.zennetra.picamera.panorama;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.ProductInfo;

import java.util.List;
import java.util.Map;

public class PanoramaConfig {

    /**
     * The three version values stay strings; nothing in this class compares or parses them.
     */
    @SerializedName("version")
    private String version;
    @SerializedName("app_version_min")
    private String appVersionMin;
    @SerializedName("firmware_version_min")
    private String firmwareVersionMin;
    @SerializedName("pa_name_stand")
    private String paNameStand;
    @SerializedName("pa_name_reverse")
    private String paNameReverse;
    /**
     * Gson matches fields by their annotation keys, not by where they are declared, so the fields
     * declared further down parse the same way as these.
     */
    @SerializedName("coordinate_max_x")
    private int coordinateMaxX;

    /**
     * Looks up paNameStand in the product's file URL map, e.g. a map holding that name returns its
     * URL. Returns null when info has no index info, has no map, or the map lacks the name. info
     * itself must not be null.
     */
    public String getPaFileStandUrl(ProductInfo info) {
        Map<String, String> fileUrlMap = info.getFileUrlMap();
        if (info.getIndexInfo() != null && fileUrlMap != null) {
            return fileUrlMap.get(getPaNameStand());
        }
        return null;
    }

    /**
     * Same lookup as the stand variant but keyed by paNameReverse, with the same null results.
     */
    public String getPaFileReverseUrl(ProductInfo info) {
        Map<String, String> fileUrlMap = info.getFileUrlMap();
        if (info.getIndexInfo() != null && fileUrlMap != null) {
            return fileUrlMap.get(getPaNameReverse());
        }
        return null;
    }

    public String getFirmwareVersionMin() {
        return firmwareVersionMin;
    }

    public void setFirmwareVersionMin(String firmwareVersionMin) {
        this.firmwareVersionMin = firmwareVersionMin;
    }

    public String getPaNameStand() {
        return paNameStand;
    }

    public void setPaNameStand(String paNameStand) {
        this.paNameStand = paNameStand;
    }

    public String getPaNameReverse() {
        return paNameReverse;
    }

    public void setPaNameReverse(String paNameReverse) {
        this.paNameReverse = paNameReverse;
    }

    /**
     * X and Y arrive as separate lists per orientation; nothing here checks that they have equal
     * length, so code pairing entry i of X with entry i of Y must check the sizes itself.
     */
    @SerializedName("capture_x_stand")
    private List<Integer> captureStandX;
    @SerializedName("capture_y_stand")
    private List<Integer> captureStandY;
    @SerializedName("capture_x_reverse")
    private List<Integer> captureReverseX;
    @SerializedName("capture_y_reverse")
    private List<Integer> captureReverseY;

    /**
     * Primitive int, so when the JSON lacks crop_width Gson leaves it at 0; the same holds for
     * crop_height and both coordinate maxima.
     */
    @SerializedName("crop_width")
    private int cropPictureWidth;
    @SerializedName("image_px_info_stand")
    private List<Integer> imagePxInfoStand;
    @SerializedName("image_px_info_reverse")
    private List<Integer> imagePxInfoReverse;

    public List<Integer> getCaptureStandX() {
        return captureStandX;
    }

    public void setCaptureStandX(List<Integer> captureStandX) {
        this.captureStandX = captureStandX;
    }

    public List<Integer> getCaptureStandY() {
        return captureStandY;
    }

    public void setCaptureStandY(List<Integer> captureStandY) {
        this.captureStandY = captureStandY;
    }

    public List<Integer> getCaptureReverseX() {
        return captureReverseX;
    }

    public void setCaptureReverseX(List<Integer> captureReverseX) {
        this.captureReverseX = captureReverseX;
    }

    public List<Integer> getCaptureReverseY() {
        return captureReverseY;
    }

    public void setCaptureReverseY(List<Integer> captureReverseY) {
        this.captureReverseY = captureReverseY;
    }

    public int getCropPictureWidth() {
        return cropPictureWidth;
    }

    public void setCropPictureWidth(int cropPictureWidth) {
        this.cropPictureWidth = cropPictureWidth;
    }

    public List<Integer> getImagePxInfoStand() {
        return imagePxInfoStand;
    }

    public void setImagePxInfoStand(List<Integer> imagePxInfoStand) {
        this.imagePxInfoStand = imagePxInfoStand;
    }

    public List<Integer> getImagePxInfoReverse() {
        return imagePxInfoReverse;
    }

    public void setImagePxInfoReverse(List<Integer> imagePxInfoReverse) {
        this.imagePxInfoReverse = imagePxInfoReverse;
    }

    public int getCropPictureHeight() {
        return cropPictureHeight;
    }

    public void setCropPictureHeight(int cropPictureHeight) {
        this.cropPictureHeight = cropPictureHeight;
    }

    /**
     * Declared after its accessors; this placement has no effect on parsing.
     */
    @SerializedName("crop_height")
    private int cropPictureHeight;

    public int getCoordinateMaxX() {
        return coordinateMaxX;
    }

    public void setCoordinateMaxX(int coordinateMaxX) {
        this.coordinateMaxX = coordinateMaxX;
    }

    public int getCoordinateMaxY() {
        return coordinateMaxY;
    }

    public void setCoordinateMaxY(int coordinateMaxY) {
        this.coordinateMaxY = coordinateMaxY;
    }

    @SerializedName("coordinate_max_y")
    private int coordinateMaxY;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppVersionMin() {
        return appVersionMin;
    }

    public void setAppVersionMin(String appVersionMin) {
        this.appVersionMin = appVersionMin;
    }
}
