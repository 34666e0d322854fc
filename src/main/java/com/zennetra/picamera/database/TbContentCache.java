/*
 * Holds one cached entry, keyed by account id and data key. It stores the raw text together with
 * its Base64 form, plus the app version code and the modify time.
 */
package com.zennetra.picamera.database;

public class TbContentCache {
    private Long id; //id
    private String accountId;
    /**
     * Only the no-argument constructor keeps 10303. The constructors that take arguments overwrite
     * it with the value passed in.
     */
    private int appVersionCode = 10303;//记录保存该数据的app版本号
    /**
     * Defaults to the creation time in milliseconds. The copy constructor and the argument
     * constructors replace it.
     */
    private long modifyTime = System.currentTimeMillis();//记录数据的修改时间
    private String dataKey;
    private String dataValue;//原始数据
    private String base64DataValue;//数据base64 encode之后的数据

    public TbContentCache() {

    }

    /**
     * Copies all seven fields by reference. Every field is a String, Long or primitive, so the
     * copy and the original share no state that can change.
     */
    public TbContentCache(TbContentCache bean) {
        this.id = bean.id;
        this.appVersionCode = bean.appVersionCode;
        this.accountId = bean.accountId;
        this.modifyTime = bean.modifyTime;
        this.dataKey = bean.dataKey;
        this.dataValue = bean.dataValue;
        this.base64DataValue = bean.base64DataValue;
    }

    /**
     * Leaves dataValue null, so the raw text only exists once it is set from base64DataValue, as
     * TbContentCacheHelper.queryContentCaches does.
     */
    public TbContentCache(Long id, int appVersionCode, String accountId, long modifyTime, String dataKey, String base64DataValue) {
        this.id = id;
        this.appVersionCode = appVersionCode;
        this.accountId = accountId;
        this.modifyTime = modifyTime;
        this.dataKey = dataKey;
        this.base64DataValue = base64DataValue;
    }

    /**
     * Sets all seven fields. Nothing here checks that dataValue and base64DataValue encode the
     * same text.
     */
    public TbContentCache(Long id, int appVersionCode, String accountId, long modifyTime, String dataKey, String dataValue, String base64DataValue) {
        this.id = id;
        this.appVersionCode = appVersionCode;
        this.accountId = accountId;
        this.modifyTime = modifyTime;
        this.dataKey = dataKey;
        this.dataValue = dataValue;
        this.base64DataValue = base64DataValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public String getBase64DataValue() {
        return base64DataValue;
    }

    public void setBase64DataValue(String base64DataValue) {
        this.base64DataValue = base64DataValue;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
