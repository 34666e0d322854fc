/*
 * Gson-mapped data holder for a JSON object identifying a device: iotId, group, namespace, tenant,
 * category, creation time, thing type, product key, device name and batch id. Each field is tied
 * to its JSON key by @SerializedName and exposed through a plain getter and setter. Nothing in it
 * validates or transforms values.
 */
package com.zennetra.picamera.alichannel;

import com.google.gson.annotations.SerializedName;

public class PropertiesChangeInfo {
    /**
     * The annotation pins the JSON key, so renaming the Java field does not change which key it is
     * read from.
     */
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("groupId")
    private String groupId;
    @SerializedName("namespace")
    private String namespace;
    @SerializedName("tenantId")
    private String tenantId;
    @SerializedName("categoryKey")
    private String categoryKey;
    /**
     * A primitive long, so an absent key leaves it 0 instead of null; every String field is null
     * when its key is absent.
     */
    @SerializedName("gmtCreate")
    private long gmtCreate;
    @SerializedName("thingType")
    private String thingType;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("batchId")
    private String batchId;
    /**
     * Gson fills fields directly by reflection, so logic added to these setters will not run while
     * parsing.
     */
    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
    /**
     * Getters return whatever was parsed or set, including null.
     */
    public String getIotId() {
        return iotId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    public String getGroupId() {
        return groupId;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
    public String getNamespace() {
        return namespace;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
    public String getTenantId() {
        return tenantId;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }
    public String getCategoryKey() {
        return categoryKey;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }
    public String getThingType() {
        return thingType;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
    public String getBatchId() {
        return batchId;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
    public String getProductKey() {
        return productKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public String getDeviceName() {
        return deviceName;
    }

}
