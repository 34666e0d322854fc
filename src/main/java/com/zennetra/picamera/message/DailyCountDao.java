/*
 * Read-only greenDAO access to an SQLite view that counts alarm messages per user and per local
 * calendar day. createView must have run before any query, because the DAO reads from
 * view_daily_count and not from a table. Each cursor row is mapped onto a DailyCount by column
 * position, in Properties order: date, count, userId. The key and insert hooks throw
 * UnsupportedOperationException and readKey yields null, so rows carry no key and cannot be looked
 * up by one.
 */
package com.zennetra.picamera.message;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennetra.picamera.greendao.database.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 按照日期和用户分组显示每天时间统计数量
 */
public class DailyCountDao extends AbstractDao<DailyCount, String> {

    /**
     * Must match the view name hard-coded in createView and dropView.
     */
    public static final String TABLENAME = "view_daily_count";
    private DaoSession daoSession;

    public DailyCountDao(DaoConfig config) {
        super(config);
    }

    public DailyCountDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor offsets that readEntity uses; the last argument is the
         * view's column name, which is how user_id maps to userId.
         */
        public final static Property Date = new Property(0, String.class, "date", false, "date");
        public final static Property Count = new Property(1, int.class, "count", false, "count");
        public final static Property UserId = new Property(2, String.class, "userId", false, "user_id");
    }

    @Override
    protected boolean isEntityUpdateable() {
        // A view has no stored rows to change, so greenDAO treats these entities as not updatable.
        return false;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // There is no primary key, so the key read from any row is null.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected DailyCount readEntity(Cursor cursor, int offset) {
        // Each column is null-checked so that a SQL NULL becomes a Java null; the count ternary
        // yields a boxed Integer so it can hold that null.
        DailyCount entity = new DailyCount( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // date
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // count
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userId
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, DailyCount entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructing
        // overload.
        entity.setDate(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(DailyCount entity, long rowId) {
        // Rows come from a view, so there is no generated row id to copy back into the entity.
        throw new UnsupportedOperationException("不支持插入");
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String getKey(DailyCount entity) {
        // greenDAO paths that need an entity's key end up here or in hasKey and throw.
        throw new UnsupportedOperationException("没有Key");
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean hasKey(DailyCount entity) {
        throw new UnsupportedOperationException("没有Key");
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, DailyCount entity) {
        // Clearing first makes unset parameters NULL instead of keeping values from the previous
        // entity; a null date or count is left unbound and so stays NULL.
        stmt.clearBindings();
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(1, date);
        }

        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(2, count);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DailyCount entity) {
        // Same binding as the DatabaseStatement overload, for the platform statement type.
        stmt.clearBindings();

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(1, date);
        }

        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(2, (long) count);
        }
    }

    /**
     * 创建视图
     */
    public static void createView(Database db, boolean ifNotExists) {
        // When ifNotExists is true, an existing view is kept and no error is raised.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // gmtCreate holds epoch milliseconds, so integer division by 1000 gives seconds, and
        // date(...,'unixepoch','localtime') turns them into a yyyy-MM-dd string in the local time
        // zone. For example, 86400000 becomes 86400 seconds, which is 1970-01-02 in UTC and may be
        // another day locally. Grouping by user_id and that string gives one row per user per day.
        db.execSQL("CREATE VIEW " + constraint + "\"view_daily_count\" AS " +
                "SELECT count(*) count,date(T.gmtCreate/1000, 'unixepoch', 'localtime') 'date',user_id " +
                "FROM \"t_alarm_message\" T GROUP BY user_id, date(T.gmtCreate/1000, 'unixepoch', 'localtime')");
    }

    /**
     * 删除视图
     */
    public static void dropView(Database db, boolean ifExists) {
        // When ifExists is true, dropping a view that is not there is not an error.
        String sql = "DROP VIEW " + (ifExists ? "IF EXISTS " : "") + "\"view_daily_count\"";
        db.execSQL(sql);
    }

}
