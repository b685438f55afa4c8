/*
 * Maps DBActionEntity objects to rows of a four-column SQLite table through greenDAO's
 * AbstractDao, which calls these methods as hooks. createTable and dropTable manage the schema.
 * bindValues writes an entity's fields into statement slots 1 to 4, and the two readEntity methods
 * read them back from cursor columns offset to offset+3. The column order in createTable, the
 * Property ordinals, the bind indexes and the cursor offsets must all agree, so adding a column
 * means changing all four together.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBActionEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBACTION_ENTITY".
*/
public class DBActionEntityDao extends AbstractDao<DBActionEntity, Long> {

    public static final String TABLENAME = "DBACTION_ENTITY";

    /**
     * Properties of entity DBActionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the 0-based column position also used by the readers, and true
         * marks this as the primary key that getKey returns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Action = new Property(1, String.class, "action", false, "ACTION");
        public final static Property RoleType = new Property(2, Long.class, "roleType", false, "ROLE_TYPE");
        public final static Property TaskStatus = new Property(3, String.class, "taskStatus", false, "TASK_STATUS");
    };


    public DBActionEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DBActionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the table name separated from the keyword when the clause is
        // used.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DBACTION_ENTITY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ACTION' TEXT ," + // 1: action
                "'ROLE_TYPE' INTEGER ," + // 2: roleType
                "'TASK_STATUS' TEXT);"); // 3: taskStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBACTION_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBActionEntity entity) {
        // The statement is reused between inserts, so clearing first makes every null field below
        // go in as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving a null id unbound inserts NULL, and SQLite's AUTOINCREMENT then assigns a
            // fresh id.
            stmt.bindLong(1, id);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(2, action);
        }
 
        Long roleType = entity.getRoleType();
        if (roleType != null) {
            stmt.bindLong(3, roleType);
        }
 
        String taskStatus = entity.getTaskStatus();
        if (taskStatus != null) {
            stmt.bindString(4, taskStatus);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor; for offset 0 the id is column
        // 0, and for offset 5 it is column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBActionEntity readEntity(Cursor cursor, int offset) {
        DBActionEntity entity = new DBActionEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // action
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // roleType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // taskStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBActionEntity entity, int offset) {
        // Overwrites every field of an existing instance, setting a field to null wherever its
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAction(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRoleType(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTaskStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBActionEntity entity, long rowId) {
        // Copies the id SQLite assigned back into the entity, so later updates and deletes by key
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBActionEntity entity) {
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
