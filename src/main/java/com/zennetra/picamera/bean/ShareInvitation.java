/*
 * Describes one device-sharing invitation as Gson maps it from JSON, with each field under a key
 * equal to its own name. The class has plain getters and setters with no logic, plus two public
 * int constants, 1 and -1, for callers.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 分享邀请
 */
public class ShareInvitation {

    public static final int SET = 1;

    public static final int UNSET = -1;

    /**
     * batch Id.
     */
    @SerializedName("batchId")
    private String batchId;

    /**
     * 描述信息.
     */
    @SerializedName("description")
    private String description;

    /**
     * 设备名称.
     */
    @SerializedName("deviceName")
    private String deviceName;

    /**
     * 创建时间
     */
    @SerializedName("gmtCreate")
    private long gmtCreate;

    /**
     * 邀请人昵称
     */
    @SerializedName("initiatorAlias")
    private String initiatorAlias;

    /**
     * 更新时间
     */
    @SerializedName("gmtModified")
    private long gmtModified;

    /**
     * 设备图片
     */
    @SerializedName("productImage")
    private String productImage;

    /**
     * 设备品类图片
     */
    @SerializedName("categoryImage")
    private String categoryImage;

    /**
     * 产品名称
     */
    @SerializedName("productName")
    private String productName;

    /**
     * Arrives as an int, not a boolean, and is passed through without being mapped to true or
     * false.
     */
    @SerializedName("isReceiver")
    private int isReceiver;

    /**
     * 接收人昵称
     */
    @SerializedName("receiverAlias")
    private String receiverAlias;

    /**
     * 邀请记录Id
     */
    @SerializedName("recordId")
    private String recordId;

    /**
     * 分享设备状态
     */
    @SerializedName("status")
    private int status;

    /**
     * 分享对象
     */
    @SerializedName("targetId")
    private String targetId;

    /**
     * 分享类型
     */
    @SerializedName("targetType")
    private String targetType;

    public String getBatchId() {
        return batchId;
    }

    public void setIsReceiver(int isReceiver) {
        this.isReceiver = isReceiver;
    }

    /**
     * Creation and modification times are kept as longs exactly as received; no unit or time-zone
     * conversion happens here.
     */
    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    /**
     * The product image and category image are separate strings; neither is derived from the other
     * here.
     */
    public String getCategoryImage() {
        return categoryImage;
    }

    /**
     * A raw int whose values are not checked here.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setInitiatorAlias(String initiatorAlias) {
        this.initiatorAlias = initiatorAlias;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    /**
     * Initiator and receiver aliases are separate nickname strings; either may be null when the
     * JSON omits it.
     */
    public String getInitiatorAlias() {
        return initiatorAlias;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getIsReceiver() {
        return isReceiver;
    }

    public void setReceiverAlias(String receiverAlias) {
        this.receiverAlias = receiverAlias;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getProductName() {
        return productName;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getReceiverAlias() {
        return receiverAlias;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    /**
     * recordId and batchId are separate string ids, and this class does not relate one to the
     * other.
     */
    public String getRecordId() {
        return recordId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returned as stored; null when the JSON carried no targetId.
     */
    public String getTargetId() {
        return targetId;
    }

    public String getTargetType() {
        return targetType;
    }
}
