package com.zennetra.picamera.db;

import com.zennetra.picamera.database.TbContentCache;

/**
 * A cached payload under an id tag (the account's phone number, or a common tag) and a key: a
 * TbContentCache row seen with the names the caching callers use. The type is the app version
 * code that wrote the record; the time is when it was written.
 */
public class CacheRecord extends TbContentCache {

    public CacheRecord() {
    }

    public CacheRecord(TbContentCache bean) {
        super(bean);
    }

    public int getType() {
        return getAppVersionCode();
    }

    public void setType(int type) {
        setAppVersionCode(type);
    }

    public void setAppId(int appId) {
        setAppVersionCode(appId);
    }

    public long getTime() {
        return getModifyTime();
    }

    public void setTime(long time) {
        setModifyTime(time);
    }

    public void setTimestamp(long timestamp) {
        setModifyTime(timestamp);
    }

    public void setIdTag(String idTag) {
        setAccountId(idTag);
    }

    public void setPhoneNo(String phoneNo) {
        setAccountId(phoneNo);
    }

    public void setKey(String key) {
        setDataKey(key);
    }

    public void setCacheKey(String cacheKey) {
        setDataKey(cacheKey);
    }

    public String getContent() {
        return getDataValue();
    }

    public void setContent(String content) {
        setDataValue(content);
    }
}
