package com.zennetra.picamera.db;

import com.zennetra.picamera.database.TbContentCache;
import com.zennetra.picamera.database.TbContentCacheHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes cache records in the content cache table through TbContentCacheHelper.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The records stored under the id tag and key, with their content decoded. */
    public List<CacheRecord> query(String idTag, String key) {
        List<CacheRecord> records = new ArrayList<>();
        for (TbContentCache cache : TbContentCacheHelper.getInstance().queryContentCaches(idTag, key)) {
            records.add(new CacheRecord(cache));
        }
        return records;
    }

    public void insert(CacheRecord record) {
        TbContentCacheHelper.getInstance().insertOrReplaceContentCache(record);
    }

    public void delete(String idTag, String key) {
        TbContentCacheHelper.getInstance().deleteContentCache(idTag, key);
    }
}
