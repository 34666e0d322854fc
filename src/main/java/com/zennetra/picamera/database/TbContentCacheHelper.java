/*
 * Reads and writes TbContentCache rows through the greenDAO session that App holds, keeping the
 * raw text and its Base64 form in step. Writes encode dataValue into base64DataValue before
 * storing. Reads decode base64DataValue back into dataValue on each returned entity. Deletes
 * remove rows by account, optionally narrowed by key. One lazily created instance is shared.
 */
package com.zennetra.picamera.database;

import android.text.TextUtils;
import android.util.Base64;

import com.zennetra.picamera.App;
import com.zennetra.picamera.greendao.database.TbContentCacheDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TbContentCacheHelper {
    private static final String TAG = TbContentCacheHelper.class.getSimpleName();
    public static final String KEY_HOME_BANNER = "HomeBanner";
    public static final String KEY_LAUNCH_PAGE_ADDS = "LaunchPageAdds";
    private static TbContentCacheHelper mInstance;


    private TbContentCacheHelper() {
    }

    /**
     * The first call creates the instance under the class lock. Later calls return the existing
     * instance without taking the lock.
     */
    public static final TbContentCacheHelper getInstance() {
        if (mInstance != null) {
            return mInstance;
        }

        synchronized (TbContentCacheHelper.class) {
            if (mInstance == null) {
                mInstance = new TbContentCacheHelper();
            }
        }
        return mInstance;
    }

    /**
     * Returns the rows matching both account and key, and an empty list rather than null. It
     * decodes each non-empty Base64 value with the platform charset, the same charset the writers
     * encode with. Rows with empty Base64 keep whatever dataValue they already had.
     */
    public List<TbContentCache> queryContentCaches(String accountId, String key) {
        TbContentCacheDao contentCacheDao = App.getInstance().getDbSession().getTbContentCacheDao();
        QueryBuilder<TbContentCache> qb = contentCacheDao.queryBuilder().where(TbContentCacheDao.Properties.AccountId.eq(accountId),
                TbContentCacheDao.Properties.DataKey.eq(key));
        List<TbContentCache> list = qb.list();
        if (list == null) {
            return new ArrayList<>();
        }
        for (TbContentCache bean : list) {
            String json = bean.getBase64DataValue();
            if (!TextUtils.isEmpty(json)) {
                String dataValue = new String(Base64.decode(json, Base64.DEFAULT));
                bean.setDataValue(dataValue);
            }
        }
        return list;
    }

    /**
     * With Base64.DEFAULT, "hi" is stored as "aGk=" followed by a newline. A null or empty
     * dataValue leaves base64DataValue untouched, so the entity is written with whatever encoding
     * it already held.
     */
    public void insertOrReplaceContentCache(TbContentCache tbContentCache) {
        TbContentCacheDao contentCacheDao = App.getInstance().getDbSession().getTbContentCacheDao();
        String json = tbContentCache.getDataValue();
        if (!TextUtils.isEmpty(json)) {
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            tbContentCache.setBase64DataValue(dataValue);
        }
        contentCacheDao.insertOrReplace(tbContentCache);
    }

    /**
     * Encodes every item first, then writes them all in one transaction. The iterable is walked
     * twice, so it must give the same items both times.
     */
    public void insertOrReplaceContentCacheInTx(Iterable<TbContentCache> iterable) {
        TbContentCacheDao contentCacheDao = App.getInstance().getDbSession().getTbContentCacheDao();
        Iterator<TbContentCache> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            TbContentCache tbContentCache = iterator.next();
            String json = tbContentCache.getDataValue();
            if (!TextUtils.isEmpty(json)) {
                String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
                tbContentCache.setBase64DataValue(dataValue);
            }
        }
        contentCacheDao.insertOrReplaceInTx(iterable);
    }

    public void deleteContentCache(String accountId) {
        TbContentCacheDao contentCacheDao = App.getInstance().getDbSession().getTbContentCacheDao();
        QueryBuilder<TbContentCache> qb = contentCacheDao.queryBuilder().where(TbContentCacheDao.Properties.AccountId.eq(accountId));
        // The delete runs in SQL without detaching entities. TbContentCache objects already loaded
        // in the session stay as they were even after their rows are gone.
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteContentCache(String accountId, String key) {
        TbContentCacheDao contentCacheDao = App.getInstance().getDbSession().getTbContentCacheDao();
        QueryBuilder<TbContentCache> qb = contentCacheDao.queryBuilder().where(TbContentCacheDao.Properties.AccountId.eq(accountId),
                TbContentCacheDao.Properties.DataKey.eq(key));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
