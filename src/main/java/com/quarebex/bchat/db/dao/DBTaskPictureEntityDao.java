/*
 * Stores DBTaskPictureEntity objects in a three-column SQLite table through greenDAO's
 * AbstractDao, pairing a task id with an icon URL under an auto-incremented Long id. bindValues
 * fills insert and update statements, readEntity builds or refreshes objects from cursor rows at a
 * given column offset, and updateKeyAfterInsert copies the generated id back onto the inserted
 * object.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBTaskPictureEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBTASK_PICTURE_ENTITY".
*/
public class DBTaskPictureEntityDao extends AbstractDao<DBTaskPictureEntity, Long> {

    public static final String TABLENAME = "DBTASK_PICTURE_ENTITY";

    /**
     * Properties of entity DBTaskPictureEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id carries the primary-key flag; TaskId is an ordinary nullable column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property TaskId = new Property(1, Long.class, "taskId", false, "TASK_ID");
        public final static Property IconUrl = new Property(2, String.class, "iconUrl", false, "ICON_URL");
    };


    public DBTaskPictureEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DBTaskPictureEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row; TASK_ID has no
        // foreign-key or index declaration, so the schema does not tie pictures to any other
        // table.
        db.execSQL("CREATE TABLE " + constraint + "'DBTASK_PICTURE_ENTITY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TASK_ID' INTEGER ," + // 1: taskId
                "'ICON_URL' TEXT);"); // 2: iconUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBTASK_PICTURE_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBTaskPictureEntity entity) {
        // Clearing first keeps a null id, task id or URL as SQL NULL in the reused statement; a
        // null id lets SQLite assign the next AUTOINCREMENT value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindLong(2, taskId);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBTaskPictureEntity readEntity(Cursor cursor, int offset) {
        DBTaskPictureEntity entity = new DBTaskPictureEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // iconUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBTaskPictureEntity entity, int offset) {
        // Overwrites all three fields of an existing object in place, reading the same
        // offset-relative columns as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIconUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBTaskPictureEntity entity, long rowId) {
        // rowId is the value SQLite stored in ID, e.g. if ids 1 to 6 were ever used, an insert
        // with a null id gets 7 here even when some earlier rows were deleted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBTaskPictureEntity entity) {
        if(entity != null) {
            return entity.getId();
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
