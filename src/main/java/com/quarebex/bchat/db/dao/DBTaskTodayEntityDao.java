/*
 * Persists DBTaskTodayEntity objects in the SQLite table DBTASK_TODAY_ENTITY through greenDAO's
 * AbstractDao base class, with TASK_ID as the Long key. The ordinals in Properties, the column
 * order in createTable, the bind positions in bindValues and the cursor offsets in both readEntity
 * methods all follow one sequence, so the column at ordinal n is bound at n + 1 and read at offset
 * + n. Writes go from entity through bindValues into a statement, and reads go from a cursor
 * through readEntity back into an entity, with NULL columns and null fields mapping to each other
 * both ways. After an insert, updateKeyAfterInsert stores the new row id on the entity, and getKey
 * reads it back for later lookups.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBTaskTodayEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBTASK_TODAY_ENTITY".
*/
public class DBTaskTodayEntityDao extends AbstractDao<DBTaskTodayEntity, Long> {

    /**
     * Must equal the quoted table name used literally in createTable and dropTable; renaming one
     * without the others leaves the DAO pointing at a table the schema code never creates.
     */
    public static final String TABLENAME = "DBTASK_TODAY_ENTITY";

    /**
     * Properties of entity DBTaskTodayEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, with the primary-key flag set; every ordinal here doubles as the column
         * position, so Title at 1 is bound with bindString(2, ...) and read with getString(offset
         * + 1). Inserting a property in the middle would shift every later index in bindValues and
         * in both readEntity methods.
         */
        public final static Property TaskId = new Property(0, Long.class, "taskId", true, "TASK_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Creater = new Property(2, String.class, "creater", false, "CREATER");
        public final static Property Hander = new Property(3, String.class, "hander", false, "HANDER");
        public final static Property Auditer = new Property(4, String.class, "auditer", false, "AUDITER");
        /**
         * The time fields are Long values kept in INTEGER columns, so queries on them compare
         * numerically.
         */
        public final static Property CreateTime = new Property(5, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property StartTime = new Property(6, Long.class, "startTime", false, "START_TIME");
        public final static Property CompleteTime = new Property(7, Long.class, "completeTime", false, "COMPLETE_TIME");
        public final static Property DeadLine = new Property(8, Long.class, "deadLine", false, "DEAD_LINE");
        public final static Property Priority = new Property(9, String.class, "priority", false, "PRIORITY");
        public final static Property NopassReason = new Property(10, String.class, "nopassReason", false, "NOPASS_REASON");
        public final static Property FinishDesc = new Property(11, String.class, "finishDesc", false, "FINISH_DESC");
        public final static Property DelayDeadline = new Property(12, Long.class, "delayDeadline", false, "DELAY_DEADLINE");
        public final static Property TaskRole = new Property(13, String.class, "taskRole", false, "TASK_ROLE");
        public final static Property DelayReason = new Property(14, String.class, "delayReason", false, "DELAY_REASON");
        public final static Property UpdateTime = new Property(15, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Status = new Property(16, String.class, "status", false, "STATUS");
        /**
         * IsRead and Disable are Boolean in Java but stored as INTEGER 1 or 0, with NULL kept for
         * an unset value.
         */
        public final static Property IsRead = new Property(17, Boolean.class, "isRead", false, "IS_READ");
        public final static Property Disable = new Property(18, Boolean.class, "disable", false, "DISABLE");
        public final static Property Percentage = new Property(19, String.class, "percentage", false, "PERCENTAGE");
        public final static Property ActionList = new Property(20, String.class, "actionList", false, "ACTION_LIST");
        public final static Property Creatername = new Property(21, String.class, "creatername", false, "CREATERNAME");
    };


    public DBTaskTodayEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the DaoSession to the base class; otherwise the same as the config-only
     * constructor above.
     */
    public DBTaskTodayEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Adds the IF NOT EXISTS guard only when asked, so createTable(db, true) runs CREATE TABLE
        // IF NOT EXISTS 'DBTASK_TODAY_ENTITY' (...) and does nothing on a database that already
        // has the table, while false makes a second call throw from execSQL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TASK_ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it is the rowid
        // itself: a bound value is stored as given, and a row inserted with TASK_ID left NULL gets
        // a rowid chosen by SQLite. Column order here must stay aligned with the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "'DBTASK_TODAY_ENTITY' (" + //
                "'TASK_ID' INTEGER PRIMARY KEY ," + // 0: taskId
                "'TITLE' TEXT ," + // 1: title
                "'CREATER' TEXT ," + // 2: creater
                "'HANDER' TEXT ," + // 3: hander
                "'AUDITER' TEXT ," + // 4: auditer
                "'CREATE_TIME' INTEGER ," + // 5: createTime
                "'START_TIME' INTEGER ," + // 6: startTime
                "'COMPLETE_TIME' INTEGER ," + // 7: completeTime
                "'DEAD_LINE' INTEGER ," + // 8: deadLine
                "'PRIORITY' TEXT ," + // 9: priority
                "'NOPASS_REASON' TEXT ," + // 10: nopassReason
                "'FINISH_DESC' TEXT ," + // 11: finishDesc
                "'DELAY_DEADLINE' INTEGER ," + // 12: delayDeadline
                "'TASK_ROLE' TEXT ," + // 13: taskRole
                "'DELAY_REASON' TEXT ," + // 14: delayReason
                "'UPDATE_TIME' INTEGER ," + // 15: updateTime
                "'STATUS' TEXT ," + // 16: status
                "'IS_READ' INTEGER ," + // 17: isRead
                "'DISABLE' INTEGER ," + // 18: disable
                "'PERCENTAGE' TEXT ," + // 19: percentage
                "'ACTION_LIST' TEXT ," + // 20: actionList
                "'CREATERNAME' TEXT);"); // 21: creatername
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw; with true
        // the call does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBTASK_TODAY_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBTaskTodayEntity entity) {
        // The statement is reused across entities and null fields are skipped rather than bound,
        // so clearing first is what turns each skipped position into NULL; without it a null field
        // would silently keep the value bound for the previous entity.
        stmt.clearBindings();
 
        // A null taskId leaves position 1 NULL, which lets SQLite assign the key on insert;
        // updateKeyAfterInsert then copies that row id back.
        Long taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindLong(1, taskId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String creater = entity.getCreater();
        if (creater != null) {
            stmt.bindString(3, creater);
        }
 
        String hander = entity.getHander();
        if (hander != null) {
            stmt.bindString(4, hander);
        }
 
        String auditer = entity.getAuditer();
        if (auditer != null) {
            stmt.bindString(5, auditer);
        }
 
        // Times are bound as plain longs; this code attaches no unit or time zone and stores
        // whatever number the entity holds.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(7, startTime);
        }
 
        Long completeTime = entity.getCompleteTime();
        if (completeTime != null) {
            stmt.bindLong(8, completeTime);
        }
 
        Long deadLine = entity.getDeadLine();
        if (deadLine != null) {
            stmt.bindLong(9, deadLine);
        }
 
        String priority = entity.getPriority();
        if (priority != null) {
            stmt.bindString(10, priority);
        }
 
        String nopassReason = entity.getNopassReason();
        if (nopassReason != null) {
            stmt.bindString(11, nopassReason);
        }
 
        String finishDesc = entity.getFinishDesc();
        if (finishDesc != null) {
            stmt.bindString(12, finishDesc);
        }
 
        Long delayDeadline = entity.getDelayDeadline();
        if (delayDeadline != null) {
            stmt.bindLong(13, delayDeadline);
        }
 
        String taskRole = entity.getTaskRole();
        if (taskRole != null) {
            stmt.bindString(14, taskRole);
        }
 
        String delayReason = entity.getDelayReason();
        if (delayReason != null) {
            stmt.bindString(15, delayReason);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(16, updateTime);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(17, status);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // Booleans go in as 1 for true and 0 for false; a null Boolean stays NULL, so the
            // column has three possible states.
            stmt.bindLong(18, isRead ? 1l: 0l);
        }
 
        Boolean disable = entity.getDisable();
        if (disable != null) {
            stmt.bindLong(19, disable ? 1l: 0l);
        }
 
        String percentage = entity.getPercentage();
        if (percentage != null) {
            stmt.bindString(20, percentage);
        }
 
        String actionList = entity.getActionList();
        if (actionList != null) {
            stmt.bindString(21, actionList);
        }
 
        // Position 22 is the last placeholder; a new column must be appended here, in createTable,
        // in Properties and in both readEntity methods at matching indices.
        String creatername = entity.getCreatername();
        if (creatername != null) {
            stmt.bindString(22, creatername);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, without building an entity; a NULL
        // TASK_ID gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBTaskTodayEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row starting at column offset, passing all 22 values by
        // position, so the argument order must match both the entity constructor and the table
        // columns; with offset 3, for example, TITLE is read from cursor column 4. Each column is
        // checked with isNull first because a primitive from getLong or getShort cannot express
        // NULL.
        DBTaskTodayEntity entity = new DBTaskTodayEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // taskId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // creater
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // hander
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // auditer
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // createTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // startTime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // completeTime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // deadLine
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // priority
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // nopassReason
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // finishDesc
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // delayDeadline
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // taskRole
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // delayReason
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // updateTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // status
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // isRead
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // disable
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // percentage
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // actionList
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // creatername
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBTaskTodayEntity entity, int offset) {
        // Refills an existing instance instead of allocating one, using the same offsets as the
        // constructor path; every field is overwritten, so a NULL column clears a value the entity
        // held before.
        entity.setTaskId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreater(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHander(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuditer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setStartTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCompleteTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDeadLine(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setPriority(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNopassReason(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFinishDesc(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDelayDeadline(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setTaskRole(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDelayReason(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUpdateTime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setStatus(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // getShort(...) != 0 maps any nonzero stored value to true and 0 to false; only a NULL
        // column gives null.
        entity.setIsRead(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setDisable(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setPercentage(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setActionList(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCreatername(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBTaskTodayEntity entity, long rowId) {
        // Copies the row id returned for the insert into taskId and returns it as the key; when
        // taskId was bound, the row id equals that bound value because TASK_ID aliases the rowid.
        entity.setTaskId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBTaskTodayEntity entity) {
        // A null entity yields a null key instead of throwing; an entity with no taskId set also
        // yields null.
        if(entity != null) {
            return entity.getTaskId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type may be changed in place,
        // as the setter-based readEntity and updateKeyAfterInsert already do.
        return true;
    }
    
}
