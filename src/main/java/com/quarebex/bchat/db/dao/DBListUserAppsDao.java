/*
 * Maps DBListUserApps objects to a two-column SQLite table through greenDAO's AbstractDao, keyed
 * by a primitive appId. The key is a primitive long, so it is always bound and always read, with
 * none of the null checks the other column gets. bindValues, readKey and both readEntity methods
 * index the columns as offset+0 and offset+1, in createTable's order.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBListUserApps;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBLIST_USER_APPS".
*/
public class DBListUserAppsDao extends AbstractDao<DBListUserApps, Long> {

    public static final String TABLENAME = "DBLIST_USER_APPS";

    /**
     * Properties of entity DBListUserApps.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * appId is bound as a plain value on every insert, so SQLite never picks it; two entities
         * with the same appId collide on the primary key.
         */
        public final static Property AppId = new Property(0, long.class, "appId", true, "APP_ID");
        public final static Property UserAddStatus = new Property(1, String.class, "userAddStatus", false, "USER_ADD_STATUS");
    };


    public DBListUserAppsDao(DaoConfig config) {
        super(config);
    }
    
    public DBListUserAppsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DBLIST_USER_APPS' (" + //
                "'APP_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: appId
                "'USER_ADD_STATUS' TEXT);"); // 1: userAddStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBLIST_USER_APPS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBListUserApps entity) {
        stmt.clearBindings();
        // Bound without a null check, so the caller's appId always becomes the row key rather than
        // one SQLite picks.
        stmt.bindLong(1, entity.getAppId());
 
        String userAddStatus = entity.getUserAddStatus();
        if (userAddStatus != null) {
            stmt.bindString(2, userAddStatus);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is needed since the column is NOT NULL; with offset 2 the key is read
        // from column 2.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBListUserApps readEntity(Cursor cursor, int offset) {
        DBListUserApps entity = new DBListUserApps( //
            cursor.getLong(offset + 0), // appId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // userAddStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBListUserApps entity, int offset) {
        entity.setAppId(cursor.getLong(offset + 0));
        entity.setUserAddStatus(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBListUserApps entity, long rowId) {
        // rowId here equals the appId that was bound, since an INTEGER PRIMARY KEY column is the
        // rowid, so this write leaves the value unchanged.
        entity.setAppId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBListUserApps entity) {
        if(entity != null) {
            return entity.getAppId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
