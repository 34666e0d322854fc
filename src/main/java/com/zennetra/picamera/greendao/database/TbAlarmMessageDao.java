/*
 * Maps TbAlarmMessage entities to the TB_ALARM_MESSAGE table for greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity's fields into a statement, and
 * readEntity builds or refills an entity from a cursor row. Column order is fixed by the
 * Properties ordinals, and the CREATE statement, both bindValues and both readEntity methods rely
 * on it, so a new column must go at the same place in all of them. The key is the nullable id in
 * column _id, filled in after insert.
 */
package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.zennetra.picamera.database.TbAlarmMessage;

/**
 * DAO for table "TB_ALARM_MESSAGE" (alarm messages kept on the phone), in the form greenDAO
 * generates.
 */
public class TbAlarmMessageDao extends AbstractDao<TbAlarmMessage, Long> {

    public static final String TABLENAME = "TB_ALARM_MESSAGE";

    /**
     * Properties of entity TbAlarmMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; its column _id holds the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IotId = new Property(1, String.class, "iotId", false, "IOT_ID");
        public final static Property EventId = new Property(2, String.class, "eventId", false, "EVENT_ID");
        /**
         * Primitive types here match the NOT NULL columns; object types may be null.
         */
        public final static Property GmtCreate = new Property(3, long.class, "gmtCreate", false, "GMT_CREATE");
        public final static Property AlarmType = new Property(4, int.class, "alarmType", false, "ALARM_TYPE");
        public final static Property IsRead = new Property(5, int.class, "isRead", false, "IS_READ");
        public final static Property UserId = new Property(6, String.class, "userId", false, "USER_ID");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Body = new Property(8, String.class, "body", false, "BODY");
    }

    /**
     * Kept for attachEntity; it stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public TbAlarmMessageDao(DaoConfig config) {
        super(config);
    }

    public TbAlarmMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, creating over an existing table does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TB_ALARM_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IOT_ID\" TEXT ," + // 1: iotId
                "\"EVENT_ID\" TEXT ," + // 2: eventId
                "\"GMT_CREATE\" INTEGER NOT NULL ," + // 3: gmtCreate
                "\"ALARM_TYPE\" INTEGER NOT NULL ," + // 4: alarmType
                "\"IS_READ\" INTEGER NOT NULL ," + // 5: isRead
                "\"USER_ID\" TEXT ," + // 6: userId
                "\"TITLE\" TEXT ," + // 7: title
                "\"BODY\" TEXT);"); // 8: body
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_ALARM_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TbAlarmMessage entity) {
        // Clearing first leaves every unbound parameter NULL, so a null field is written as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes start at 1, so each index is the Properties ordinal plus 1; for
            // example, title, ordinal 7, binds at 8.
            stmt.bindLong(1, id);
        }
        String iotId = entity.getIotId();
        if (iotId != null) {
            stmt.bindString(2, iotId);
        }
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(3, eventId);
        }
        // Primitive fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getGmtCreate());
        stmt.bindLong(5, entity.getAlarmType());
        stmt.bindLong(6, entity.getIsRead());
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(7, userId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(9, body);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TbAlarmMessage entity) {
        // The same bindings for a raw SQLiteStatement; the two methods must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String iotId = entity.getIotId();
        if (iotId != null) {
            stmt.bindString(2, iotId);
        }
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(3, eventId);
        }
        stmt.bindLong(4, entity.getGmtCreate());
        stmt.bindLong(5, entity.getAlarmType());
        stmt.bindLong(6, entity.getIsRead());
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(7, userId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(9, body);
        }
    }

    @Override
    protected final void attachEntity(TbAlarmMessage entity) {
        super.attachEntity(entity);
        // Gives the entity the session it was loaded or saved through.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so column i is read at
        // offset + i.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TbAlarmMessage readEntity(Cursor cursor, int offset) {
        // Arguments follow the ordinals 0 to 8; nullable columns are tested with isNull first, so
        // a NULL id becomes null rather than 0.
        TbAlarmMessage entity = new TbAlarmMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // iotId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eventId
            cursor.getLong(offset + 3), // gmtCreate
            cursor.getInt(offset + 4), // alarmType
            cursor.getInt(offset + 5), // isRead
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // body
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TbAlarmMessage entity, int offset) {
        // Refills an existing entity in place, in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIotId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGmtCreate(cursor.getLong(offset + 3));
        entity.setAlarmType(cursor.getInt(offset + 4));
        entity.setIsRead(cursor.getInt(offset + 5));
        entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBody(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(TbAlarmMessage entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, which SQLite makes an alias of the row id, so the row id
        // from the insert is the new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TbAlarmMessage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TbAlarmMessage entity) {
        // True once the entity was inserted or loaded, or an id was set by hand.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO write the new key back through updateKeyAfterInsert.
        return true;
    }

}
