/*
 * Builds the greenDAO session that hands out one DAO per table. The constructor looks up each
 * DAO's shared DaoConfig in the supplied map, clones it, gives the clone an identity scope of the
 * requested type, builds the DAO from that clone and this session, and then registers each entity
 * class with its DAO. clearAllIdentityScopes empties the entity caches held in those cloned
 * configs. The getters return the DAOs built here, and several DAOs can be reached through two or
 * three differently named getters.
 */
package com.zennetra.picamera.greendao.database;

import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.account.OnvifAccount;
import com.zennetra.picamera.account.OperationLogEntity;
import com.zennetra.picamera.account.SearchHistory;
import com.zennetra.picamera.account.TbDeviceCapacityInfo;
import com.zennetra.picamera.account.TbNvrChannelInfo;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.database.TbAlarmMessage;
import com.zennetra.picamera.database.TbAlarmPicture;
import com.zennetra.picamera.database.TbContentCache;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.db.TbTvDevice;
import com.zennetra.picamera.entity.DeviceEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO. The identity scope created on the clone belongs to this session,
     * so entities cached here are not held in the map's original entries.
     */
    private final DaoConfig contentCacheDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig deviceCapacityInfoDaoConfig;
    private final DaoConfig deviceProductInfoDaoConfig;
    private final DaoConfig nvrChannelInfoDaoConfig;
    private final DaoConfig onvifAccountDaoConfig;
    private final DaoConfig operationLogDaoConfig;
    private final DaoConfig ottDeviceDaoConfig;
    private final DaoConfig refreshTokenDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig alarmPictureDaoConfig;
    private final DaoConfig alarmMessageDaoConfig;

    /**
     * Each DAO is built once in the constructor and never replaced, so every getter returns the
     * same instance for the life of the session.
     */
    private final TbContentCacheDao contentCacheDao;
    private final TbDeviceDao deviceDao;
    private final TbDeviceCapacityInfoDao deviceCapacityInfoDao;
    private final TbDeviceProductInfoDao deviceProductInfoDao;
    private final TbNvrChannelInfoDao nvrChannelInfoDao;
    private final TbOnvifAccountDao onvifAccountDao;
    private final TbOperationLogDao operationLogDao;
    private final TbOttDeviceDao ottDeviceDao;
    private final TbRefreshTokenDao refreshTokenDao;
    private final TbSearchHistoryDao searchHistoryDao;
    private final TbUserDao userDao;
    private final TbAlarmPictureDao alarmPictureDao;
    private final TbAlarmMessageDao alarmMessageDao;

    /**
     * The map must hold an entry for all 13 DAO classes listed below, because a missing class
     * makes get return null and the clone call then throws. The steps run in a fixed order:
     * configs first, because each DAO needs its config, and DAOs next, because registerDao needs
     * the instance. The type passed in is applied to every config alike, so either all tables
     * cache entities by key or none do.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        // The database goes to the base session first, so it is in place before any DAO is built
        // against this session.
        super(db);

        contentCacheDaoConfig = daoConfigMap.get(TbContentCacheDao.class).clone();
        contentCacheDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(TbDeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        deviceCapacityInfoDaoConfig = daoConfigMap.get(TbDeviceCapacityInfoDao.class).clone();
        deviceCapacityInfoDaoConfig.initIdentityScope(type);

        deviceProductInfoDaoConfig = daoConfigMap.get(TbDeviceProductInfoDao.class).clone();
        deviceProductInfoDaoConfig.initIdentityScope(type);

        nvrChannelInfoDaoConfig = daoConfigMap.get(TbNvrChannelInfoDao.class).clone();
        nvrChannelInfoDaoConfig.initIdentityScope(type);

        onvifAccountDaoConfig = daoConfigMap.get(TbOnvifAccountDao.class).clone();
        onvifAccountDaoConfig.initIdentityScope(type);

        operationLogDaoConfig = daoConfigMap.get(TbOperationLogDao.class).clone();
        operationLogDaoConfig.initIdentityScope(type);

        ottDeviceDaoConfig = daoConfigMap.get(TbOttDeviceDao.class).clone();
        ottDeviceDaoConfig.initIdentityScope(type);

        refreshTokenDaoConfig = daoConfigMap.get(TbRefreshTokenDao.class).clone();
        refreshTokenDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(TbSearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(TbUserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        alarmPictureDaoConfig = daoConfigMap.get(TbAlarmPictureDao.class).clone();
        alarmPictureDaoConfig.initIdentityScope(type);

        alarmMessageDaoConfig = daoConfigMap.get(TbAlarmMessageDao.class).clone();
        alarmMessageDaoConfig.initIdentityScope(type);

        // Each DAO gets this session as its owner as well as its config, which is how the DAO
        // reaches the session's other DAOs and its database.
        contentCacheDao = new TbContentCacheDao(contentCacheDaoConfig, this);
        deviceDao = new TbDeviceDao(deviceDaoConfig, this);
        deviceCapacityInfoDao = new TbDeviceCapacityInfoDao(deviceCapacityInfoDaoConfig, this);
        deviceProductInfoDao = new TbDeviceProductInfoDao(deviceProductInfoDaoConfig, this);
        nvrChannelInfoDao = new TbNvrChannelInfoDao(nvrChannelInfoDaoConfig, this);
        onvifAccountDao = new TbOnvifAccountDao(onvifAccountDaoConfig, this);
        operationLogDao = new TbOperationLogDao(operationLogDaoConfig, this);
        ottDeviceDao = new TbOttDeviceDao(ottDeviceDaoConfig, this);
        refreshTokenDao = new TbRefreshTokenDao(refreshTokenDaoConfig, this);
        searchHistoryDao = new TbSearchHistoryDao(searchHistoryDaoConfig, this);
        userDao = new TbUserDao(userDaoConfig, this);
        alarmPictureDao = new TbAlarmPictureDao(alarmPictureDaoConfig, this);
        alarmMessageDao = new TbAlarmMessageDao(alarmMessageDaoConfig, this);

        // registerDao links each entity class to its DAO for the session's generic entity
        // operations. This pairing is the only link between the two sets of names: DeviceEntity to
        // deviceDao, LoginUser to refreshTokenDao and TbTvDevice to ottDeviceDao.
        registerDao(TbContentCache.class, contentCacheDao);
        registerDao(DeviceEntity.class, deviceDao);
        registerDao(TbDeviceCapacityInfo.class, deviceCapacityInfoDao);
        registerDao(TbDeviceProductInfo.class, deviceProductInfoDao);
        registerDao(TbNvrChannelInfo.class, nvrChannelInfoDao);
        registerDao(OnvifAccount.class, onvifAccountDao);
        registerDao(OperationLogEntity.class, operationLogDao);
        registerDao(TbTvDevice.class, ottDeviceDao);
        registerDao(LoginUser.class, refreshTokenDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(UserEntity.class, userDao);
        registerDao(TbAlarmPicture.class, alarmPictureDao);
        registerDao(TbAlarmMessage.class, alarmMessageDao);
    }

    /**
     * Clears the cache in each of the 13 configs. Entities loaded after this are built fresh from
     * the database rather than returned from the cache, which matters after rows have been changed
     * outside these DAOs.
     */
    public void clearAllIdentityScopes() {
        contentCacheDaoConfig.clearIdentityScope();
        deviceDaoConfig.clearIdentityScope();
        deviceCapacityInfoDaoConfig.clearIdentityScope();
        deviceProductInfoDaoConfig.clearIdentityScope();
        nvrChannelInfoDaoConfig.clearIdentityScope();
        onvifAccountDaoConfig.clearIdentityScope();
        operationLogDaoConfig.clearIdentityScope();
        ottDeviceDaoConfig.clearIdentityScope();
        refreshTokenDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        alarmPictureDaoConfig.clearIdentityScope();
        alarmMessageDaoConfig.clearIdentityScope();
    }

    public TbContentCacheDao getContentCacheDao() {
        return contentCacheDao;
    }

    public TbDeviceCapacityInfoDao getDeviceCapacityInfoDao() {
        return deviceCapacityInfoDao;
    }

    public TbDeviceDao getDeviceDao() {
        return deviceDao;
    }

    public TbDeviceProductInfoDao getDeviceProductInfoDao() {
        return deviceProductInfoDao;
    }

    public TbNvrChannelInfoDao getNvrChannelInfoDao() {
        return nvrChannelInfoDao;
    }

    public TbOnvifAccountDao getOnvifAccountDao() {
        return onvifAccountDao;
    }

    public TbOperationLogDao getOperationLogDao() {
        return operationLogDao;
    }

    public TbOttDeviceDao getOttDeviceDao() {
        return ottDeviceDao;
    }

    /**
     * This is the DAO registered for LoginUser, so LoginUser rows are stored and loaded through
     * it.
     */
    public TbRefreshTokenDao getRefreshTokenDao() {
        return refreshTokenDao;
    }

    public TbSearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public TbUserDao getUserDao() {
        return userDao;
    }

    /**
     * The Tb-prefixed getters from here on return the same fields as the plain getters above. For
     * example, getTbContentCacheDao and getContentCacheDao both return contentCacheDao, so either
     * name can be used.
     */
    public TbContentCacheDao getTbContentCacheDao() {
        return contentCacheDao;
    }

    public TbDeviceDao getTbDeviceDao() {
        return deviceDao;
    }

    public TbDeviceProductInfoDao getTbDeviceProductInfoDao() {
        return deviceProductInfoDao;
    }

    public TbOnvifAccountDao getTbOnvifAccountDao() {
        return onvifAccountDao;
    }

    public TbOperationLogDao getTbOperationLogDao() {
        return operationLogDao;
    }

    /**
     * Returns ottDeviceDao, the DAO registered for TbTvDevice, and is the same object that
     * getOttDeviceDao returns.
     */
    public TbOttDeviceDao getTbTvDeviceDao() {
        return ottDeviceDao;
    }

    public TbUserDao getTbUserDao() {
        return userDao;
    }

    /**
     * This is the third getter for userDao, after getUserDao and getTbUserDao. It is named after
     * UserEntity, the class registered to that DAO.
     */
    public TbUserDao getUserEntityDao() {
        return userDao;
    }

    /**
     * The two alarm DAOs have only these Tb-prefixed getters and no plain-named ones.
     */
    public TbAlarmPictureDao getTbAlarmPictureDao() {
        return alarmPictureDao;
    }

    public TbAlarmMessageDao getTbAlarmMessageDao() {
        return alarmMessageDao;
    }

}
