/*
 * Persists DbTaskEntity objects in DB_TASK_ENTITY through greenDAO's AbstractDao, keyed by the
 * Long TASK_ID. Apart from the key and UPDATE_TIME, every column is TEXT, including the time
 * fields and IS_READ, so those values are stored and read back as the exact strings the entity
 * holds, with no numeric conversion. Properties ordinals, the createTable column list, the bind
 * positions (ordinal + 1) and the cursor offsets (offset + ordinal) form one shared sequence that
 * every method depends on. Inserts flow through bindValues, reads through readEntity, and
 * updateKeyAfterInsert puts the new row id back on the entity.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DbTaskEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DB_TASK_ENTITY".
*/
public class DbTaskEntityDao extends AbstractDao<DbTaskEntity, Long> {

    /**
     * Has to match the literal table name in createTable and dropTable.
     */
    public static final String TABLENAME = "DB_TASK_ENTITY";

    /**
     * Properties of entity DbTaskEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * TaskId, ordinal 0, is the only primary-key property; every ordinal also fixes the bind
         * position and cursor offset, e.g. Priority at 10 is bound at 11 and read at offset + 10.
         */
        public final static Property TaskId = new Property(0, Long.class, "taskId", true, "TASK_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Creater = new Property(2, String.class, "creater", false, "CREATER");
        public final static Property Hander = new Property(3, String.class, "hander", false, "HANDER");
        public final static Property Auditer = new Property(4, String.class, "auditer", false, "AUDITER");
        /**
         * CreateTime, StartTime, DeadLine, CompleteTime and DelayDeadline are Strings in TEXT
         * columns, so ordering queries on them compare text, where for example "9" sorts after
         * "10".
         */
        public final static Property CreateTime = new Property(5, String.class, "createTime", false, "CREATE_TIME");
        public final static Property StartTime = new Property(6, String.class, "startTime", false, "START_TIME");
        /**
         * DeadLine comes before CompleteTime in this table, the reverse of DBTASK_TODAY_ENTITY, so
         * indices cannot be copied between the two DAOs.
         */
        public final static Property DeadLine = new Property(7, String.class, "deadLine", false, "DEAD_LINE");
        public final static Property CompleteTime = new Property(8, String.class, "completeTime", false, "COMPLETE_TIME");
        public final static Property DelayDeadline = new Property(9, String.class, "delayDeadline", false, "DELAY_DEADLINE");
        public final static Property Priority = new Property(10, String.class, "priority", false, "PRIORITY");
        public final static Property NopassReason = new Property(11, String.class, "nopassReason", false, "NOPASS_REASON");
        public final static Property FinishDesc = new Property(12, String.class, "finishDesc", false, "FINISH_DESC");
        public final static Property DelayReason = new Property(13, String.class, "delayReason", false, "DELAY_REASON");
        public final static Property TaskRole = new Property(14, String.class, "taskRole", false, "TASK_ROLE");
        public final static Property Status = new Property(15, String.class, "status", false, "STATUS");
        /**
         * IsRead is a String stored in a TEXT column, not a Boolean; whatever text the entity
         * carries is kept as is.
         */
        public final static Property IsRead = new Property(16, String.class, "isRead", false, "IS_READ");
        public final static Property Percentage = new Property(17, String.class, "percentage", false, "PERCENTAGE");
        public final static Property ActionList = new Property(18, String.class, "actionList", false, "ACTION_LIST");
        /**
         * UpdateTime is the only non-key Long field and lives in an INTEGER column, so unlike the
         * other time fields it compares numerically.
         */
        public final static Property UpdateTime = new Property(19, Long.class, "updateTime", false, "UPDATE_TIME");
        /**
         * Custom1 to Custom4 are TEXT columns whose content nothing in this class interprets.
         */
        public final static Property Custom1 = new Property(20, String.class, "custom1", false, "CUSTOM1");
        public final static Property Custom2 = new Property(21, String.class, "custom2", false, "CUSTOM2");
        public final static Property Custom3 = new Property(22, String.class, "custom3", false, "CUSTOM3");
        public final static Property Custom4 = new Property(23, String.class, "custom4", false, "CUSTOM4");
    };


    public DbTaskEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the DaoSession to the base class; otherwise the same as the config-only
     * constructor.
     */
    public DbTaskEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is included only when ifNotExists is true; with false, creating over an
        // existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TASK_ID INTEGER PRIMARY KEY aliases the SQLite rowid, so an insert that leaves it NULL
        // gets a key chosen by SQLite. Columns must stay in ordinal order, 24 in all, ending with
        // CUSTOM4 at position 23.
        db.execSQL("CREATE TABLE " + constraint + "'DB_TASK_ENTITY' (" + //
                "'TASK_ID' INTEGER PRIMARY KEY ," + // 0: taskId
                "'TITLE' TEXT ," + // 1: title
                "'CREATER' TEXT ," + // 2: creater
                "'HANDER' TEXT ," + // 3: hander
                "'AUDITER' TEXT ," + // 4: auditer
                "'CREATE_TIME' TEXT ," + // 5: createTime
                "'START_TIME' TEXT ," + // 6: startTime
                "'DEAD_LINE' TEXT ," + // 7: deadLine
                "'COMPLETE_TIME' TEXT ," + // 8: completeTime
                "'DELAY_DEADLINE' TEXT ," + // 9: delayDeadline
                "'PRIORITY' TEXT ," + // 10: priority
                "'NOPASS_REASON' TEXT ," + // 11: nopassReason
                "'FINISH_DESC' TEXT ," + // 12: finishDesc
                "'DELAY_REASON' TEXT ," + // 13: delayReason
                "'TASK_ROLE' TEXT ," + // 14: taskRole
                "'STATUS' TEXT ," + // 15: status
                "'IS_READ' TEXT ," + // 16: isRead
                "'PERCENTAGE' TEXT ," + // 17: percentage
                "'ACTION_LIST' TEXT ," + // 18: actionList
                "'UPDATE_TIME' INTEGER ," + // 19: updateTime
                "'CUSTOM1' TEXT ," + // 20: custom1
                "'CUSTOM2' TEXT ," + // 21: custom2
                "'CUSTOM3' TEXT ," + // 22: custom3
                "'CUSTOM4' TEXT);"); // 23: custom4
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true turns a missing table into a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DB_TASK_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbTaskEntity entity) {
        // Needed because null fields are skipped below: a cleared position is sent as NULL, while
        // an uncleared one would keep the value bound for the previous entity on this reused
        // statement.
        stmt.clearBindings();
 
        // Leaving taskId null lets SQLite assign it; the value then comes back through
        // updateKeyAfterInsert.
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
 
        // Time values are bound with bindString, so even a purely numeric string is stored as text
        // and read back unchanged.
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(7, startTime);
        }
 
        String deadLine = entity.getDeadLine();
        if (deadLine != null) {
            stmt.bindString(8, deadLine);
        }
 
        String completeTime = entity.getCompleteTime();
        if (completeTime != null) {
            stmt.bindString(9, completeTime);
        }
 
        String delayDeadline = entity.getDelayDeadline();
        if (delayDeadline != null) {
            stmt.bindString(10, delayDeadline);
        }
 
        String priority = entity.getPriority();
        if (priority != null) {
            stmt.bindString(11, priority);
        }
 
        String nopassReason = entity.getNopassReason();
        if (nopassReason != null) {
            stmt.bindString(12, nopassReason);
        }
 
        String finishDesc = entity.getFinishDesc();
        if (finishDesc != null) {
            stmt.bindString(13, finishDesc);
        }
 
        String delayReason = entity.getDelayReason();
        if (delayReason != null) {
            stmt.bindString(14, delayReason);
        }
 
        String taskRole = entity.getTaskRole();
        if (taskRole != null) {
            stmt.bindString(15, taskRole);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(16, status);
        }
 
        // isRead is bound as its string value, not as 1 or 0, so queries must compare it with the
        // same text the entity stored.
        String isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindString(17, isRead);
        }
 
        String percentage = entity.getPercentage();
        if (percentage != null) {
            stmt.bindString(18, percentage);
        }
 
        String actionList = entity.getActionList();
        if (actionList != null) {
            stmt.bindString(19, actionList);
        }
 
        // Position 20 takes a long, matching the INTEGER UPDATE_TIME column.
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(20, updateTime);
        }
 
        String custom1 = entity.getCustom1();
        if (custom1 != null) {
            stmt.bindString(21, custom1);
        }
 
        String custom2 = entity.getCustom2();
        if (custom2 != null) {
            stmt.bindString(22, custom2);
        }
 
        String custom3 = entity.getCustom3();
        if (custom3 != null) {
            stmt.bindString(23, custom3);
        }
 
        // Position 24 is the last placeholder; a new column must be appended here, in createTable,
        // in Properties and in both readEntity methods at the same index.
        String custom4 = entity.getCustom4();
        if (custom4 != null) {
            stmt.bindString(24, custom4);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key at the offset; NULL gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbTaskEntity readEntity(Cursor cursor, int offset) {
        // Constructs the entity from 24 consecutive columns starting at offset, in constructor
        // argument order; with offset 2, for instance, IS_READ at ordinal 16 comes from cursor
        // column 18. Each isNull check keeps a NULL column as null, which a primitive from getLong
        // cannot express.
        DbTaskEntity entity = new DbTaskEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // taskId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // creater
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // hander
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // auditer
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // startTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // deadLine
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // completeTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // delayDeadline
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // priority
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // nopassReason
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // finishDesc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // delayReason
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // taskRole
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // status
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // isRead
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // percentage
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // actionList
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // updateTime
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // custom1
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // custom2
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // custom3
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // custom4
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbTaskEntity entity, int offset) {
        // Same mapping as the constructor path but written into an existing instance; every field
        // is set, so a NULL column replaces an earlier value with null.
        entity.setTaskId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreater(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHander(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuditer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStartTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDeadLine(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCompleteTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDelayDeadline(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPriority(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNopassReason(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFinishDesc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDelayReason(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTaskRole(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStatus(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIsRead(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPercentage(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setActionList(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // getLong here matches the INTEGER UPDATE_TIME column; the other non-key fields are all
        // read as strings.
        entity.setUpdateTime(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setCustom1(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCustom2(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCustom3(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCustom4(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbTaskEntity entity, long rowId) {
        // Writes the insert's row id into taskId and returns it; if taskId was already bound, the
        // row id is that same value since TASK_ID is the rowid alias.
        entity.setTaskId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbTaskEntity entity) {
        // Returns null for a null entity and for an entity whose taskId is still unset.
        if(entity != null) {
            return entity.getTaskId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true declares that instances can be changed in place, consistent with the setters used
        // by the three-argument readEntity and updateKeyAfterInsert.
        return true;
    }
    
}
