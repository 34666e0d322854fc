/*
 * Holds one stored alarm message and ties it to its database session: the DAO calls
 * __setDaoSession when it loads or inserts the entity, after which update, delete and refresh hand
 * the entity to that DAO and getTbDevice looks up the matching device through the same session.
 * The plain fields are the stored columns; the transient ones exist only while the entity is
 * attached, and tbDevice with its resolved key caches the device lookup for this one entity.
 */
package com.zennetra.picamera.database;

import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbAlarmMessageDao;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.iotresponse.message.AlarmMessageRecord;

import org.greenrobot.greendao.DaoException;

/**
 * An alarm message kept in the local database (table TB_ALARM_MESSAGE), keyed by the server's
 * message id. isRead is 1 once read. Loaded entities are attached to their session, so update()
 * and delete() write through and getTbDevice() resolves the device by iotId.
 */
public class TbAlarmMessage {
    private Long id;
    private String iotId;
    private String eventId;
    private long gmtCreate;
    private int alarmType;
    private int isRead;
    private String userId;
    private String title;
    private String body;

    /**
     * Session and DAO are set together by __setDaoSession and are not columns; both stay null on
     * an entity built with new until a DAO attaches it.
     */
    private transient DaoSession daoSession;
    private transient TbAlarmMessageDao myDao;
    private TbDevice tbDevice;
    /**
     * The iotId that the cached tbDevice was loaded for; getTbDevice loads again whenever iotId no
     * longer equals it.
     */
    private transient String tbDevice__resolvedKey;

    public TbAlarmMessage() {
    }

    public TbAlarmMessage(Long id, String iotId, String eventId, long gmtCreate, int alarmType, int isRead,
                          String userId, String title, String body) {
        this.id = id;
        this.iotId = iotId;
        this.eventId = eventId;
        this.gmtCreate = gmtCreate;
        this.alarmType = alarmType;
        this.isRead = isRead;
        this.userId = userId;
        this.title = title;
        this.body = body;
    }

    /**
     * userId is not taken from the record and is left null here.
     */
    public TbAlarmMessage(AlarmMessageRecord record) {
        this(record.getId(), record.getIotId(), record.getEventId(), record.getGmtCreate(), record.getAlarmType(),
                record.getIsRead(), null, record.getTitle(), record.getBody());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The device the message came from, loaded once per iotId; null when it is not stored.
     */
    public TbDevice getTbDevice() {
        String key = this.iotId;
        // A null resolved key always forces a lookup, so an entity whose iotId is null checks the
        // session again on every call and returns null without querying.
        if (tbDevice__resolvedKey == null || !tbDevice__resolvedKey.equals(key)) {
            final DaoSession session = daoSession;
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TbDeviceDao targetDao = session.getTbDeviceDao();
            TbDevice tbDeviceNew = key == null ? null : targetDao.load(key);
            // The load has already finished, so only the paired assignment of device and key runs
            // under the entity's lock.
            synchronized (this) {
                tbDevice = tbDeviceNew;
                tbDevice__resolvedKey = key;
            }
        }
        return tbDevice;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Overwrites this entity's fields with the values now stored for its id; like update and
     * delete it throws DaoException on an entity that is not attached.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Called by the DAO when the entity is loaded or inserted. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null and later update, delete, refresh
        // and getTbDevice calls throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTbAlarmMessageDao() : null;
    }
}
