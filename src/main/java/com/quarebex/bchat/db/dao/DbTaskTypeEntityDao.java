/*
 * Stores DbTaskTypeEntity objects in the DB_TASK_TYPE_ENTITY SQLite table through greenDAO's
 * AbstractDao, using the Long id column as the key. The static helpers create and drop the table.
 * bindValues fills insert and update statements from the entity's 11 fields, and readKey and the
 * two readEntity methods rebuild fields from a cursor. The Properties ordinals, the DDL column
 * order, the bind positions (ordinal plus one) and the cursor indexes (offset plus ordinal) all
 * follow one order, so they must be changed together.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DbTaskTypeEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DB_TASK_TYPE_ENTITY".
*/
public class DbTaskTypeEntityDao extends AbstractDao<DbTaskTypeEntity, Long> {

    public static final String TABLENAME = "DB_TASK_TYPE_ENTITY";

    /**
     * Properties of entity DbTaskTypeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. ID is declared INTEGER PRIMARY KEY AUTOINCREMENT, so
         * SQLite hands out ids that keep increasing and are not reused after deletes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Taskrole = new Property(1, String.class, "taskrole", false, "TASKROLE");
        public final static Property Taskstatus = new Property(2, String.class, "taskstatus", false, "TASKSTATUS");
        public final static Property Tasklevel = new Property(3, String.class, "tasklevel", false, "TASKLEVEL");
        /**
         * updatetime and taskid (ordinals 4 and 5) are the only non-key Long properties and are
         * stored as INTEGER; every other property is a String stored as TEXT.
         */
        public final static Property Updatetime = new Property(4, Long.class, "updatetime", false, "UPDATETIME");
        public final static Property Taskid = new Property(5, Long.class, "taskid", false, "TASKID");
        public final static Property Disable = new Property(6, String.class, "disable", false, "DISABLE");
        public final static Property Custom1 = new Property(7, String.class, "custom1", false, "CUSTOM1");
        public final static Property Custom2 = new Property(8, String.class, "custom2", false, "CUSTOM2");
        public final static Property Custom3 = new Property(9, String.class, "custom3", false, "CUSTOM3");
        /**
         * custom1 to custom4 are plain TEXT columns with no constraint in the schema.
         */
        public final static Property Custom4 = new Property(10, String.class, "custom4", false, "CUSTOM4");
    };


    public DbTaskTypeEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DbTaskTypeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is kept as it is; with false, execSQL throws if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite record the highest id it has used in its sqlite_sequence
        // table, so after id 7 is deleted the next insert still gets an id above 7.
        db.execSQL("CREATE TABLE " + constraint + "'DB_TASK_TYPE_ENTITY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TASKROLE' TEXT ," + // 1: taskrole
                "'TASKSTATUS' TEXT ," + // 2: taskstatus
                "'TASKLEVEL' TEXT ," + // 3: tasklevel
                "'UPDATETIME' INTEGER ," + // 4: updatetime
                "'TASKID' INTEGER ," + // 5: taskid
                "'DISABLE' TEXT ," + // 6: disable
                "'CUSTOM1' TEXT ," + // 7: custom1
                "'CUSTOM2' TEXT ," + // 8: custom2
                "'CUSTOM3' TEXT ," + // 9: custom3
                "'CUSTOM4' TEXT);"); // 10: custom4
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping an absent table is not an error; dropping a present table
        // removes all its rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DB_TASK_TYPE_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbTaskTypeEntity entity) {
        // Bindings persist on a reused statement, so clearing them first keeps a null field below
        // as NULL instead of an earlier entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so on insert SQLite allocates the next id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String taskrole = entity.getTaskrole();
        if (taskrole != null) {
            stmt.bindString(2, taskrole);
        }
 
        String taskstatus = entity.getTaskstatus();
        if (taskstatus != null) {
            stmt.bindString(3, taskstatus);
        }
 
        String tasklevel = entity.getTasklevel();
        if (tasklevel != null) {
            stmt.bindString(4, tasklevel);
        }
 
        // updatetime has ordinal 4 and binds at position 5 with bindLong, matching its INTEGER
        // column.
        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(5, updatetime);
        }
 
        Long taskid = entity.getTaskid();
        if (taskid != null) {
            stmt.bindLong(6, taskid);
        }
 
        String disable = entity.getDisable();
        if (disable != null) {
            stmt.bindString(7, disable);
        }
 
        String custom1 = entity.getCustom1();
        if (custom1 != null) {
            stmt.bindString(8, custom1);
        }
 
        String custom2 = entity.getCustom2();
        if (custom2 != null) {
            stmt.bindString(9, custom2);
        }
 
        String custom3 = entity.getCustom3();
        if (custom3 != null) {
            stmt.bindString(10, custom3);
        }
 
        String custom4 = entity.getCustom4();
        if (custom4 != null) {
            stmt.bindString(11, custom4);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset plus 0; a NULL column gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbTaskTypeEntity readEntity(Cursor cursor, int offset) {
        // Argument order must match both the constructor's parameters and the column order. isNull
        // is checked per column so that NULL stays null. For example, with offset 2, custom4 is
        // read from cursor index 12.
        DbTaskTypeEntity entity = new DbTaskTypeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskrole
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // taskstatus
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tasklevel
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // updatetime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // taskid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // disable
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // custom1
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // custom2
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // custom3
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // custom4
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbTaskTypeEntity entity, int offset) {
        // Overwrites every field of the given entity from the row, using the same offset
        // arithmetic; NULL columns set fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskrole(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTaskstatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTasklevel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdatetime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setTaskid(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDisable(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCustom1(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCustom2(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCustom3(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCustom4(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbTaskTypeEntity entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so an insert that yields row
        // id 8 leaves id set to 8.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbTaskTypeEntity entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Declares to the base class that stored entities of this type may be updated in place.
        return true;
    }
    
}
