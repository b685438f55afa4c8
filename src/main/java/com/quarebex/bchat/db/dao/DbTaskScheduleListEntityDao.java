/*
 * Maps DbTaskScheduleListEntity objects to rows of the DB_TASK_SCHEDULE_LIST_ENTITY SQLite table
 * through greenDAO's AbstractDao, keyed by interactionId as a Long. createTable and dropTable
 * manage the schema. bindValues writes the entity's 18 fields into an insert or update statement,
 * and readKey and the two readEntity methods turn a cursor row back into fields. All of these rely
 * on one column order, so the Properties ordinals, the CREATE TABLE column list, the bind
 * positions (ordinal plus one) and the cursor indexes (offset plus ordinal) must agree. After an
 * insert, updateKeyAfterInsert copies the SQLite row id into the entity so that later updates and
 * deletes find the same row.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DbTaskScheduleListEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DB_TASK_SCHEDULE_LIST_ENTITY".
*/
public class DbTaskScheduleListEntityDao extends AbstractDao<DbTaskScheduleListEntity, Long> {

    /**
     * The DDL strings in createTable and dropTable spell out this name themselves, so changing it
     * here alone would not change the table they create or drop.
     */
    public static final String TABLENAME = "DB_TASK_SCHEDULE_LIST_ENTITY";

    /**
     * Properties of entity DbTaskScheduleListEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only primary-key property; its column is declared INTEGER PRIMARY KEY,
         * so in SQLite this column is the row id itself.
         */
        public final static Property InteractionId = new Property(0, Long.class, "interactionId", true, "INTERACTION_ID");
        public final static Property TaskId = new Property(1, String.class, "taskId", false, "TASK_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Timestamp = new Property(5, String.class, "timestamp", false, "TIMESTAMP");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
        public final static Property IsDelete = new Property(7, String.class, "isDelete", false, "IS_DELETE");
        public final static Property OwnerUserid = new Property(8, String.class, "ownerUserid", false, "OWNER_USERID");
        public final static Property DiscussTotalNumber = new Property(9, String.class, "discussTotalNumber", false, "DISCUSS_TOTAL_NUMBER");
        public final static Property VedioUrl = new Property(10, String.class, "vedioUrl", false, "VEDIO_URL");
        public final static Property VoiceUrl = new Property(11, String.class, "voiceUrl", false, "VOICE_URL");
        public final static Property VoiceTime = new Property(12, String.class, "voiceTime", false, "VOICE_TIME");
        public final static Property FileUrl = new Property(13, String.class, "fileUrl", false, "FILE_URL");
        public final static Property FileName = new Property(14, String.class, "fileName", false, "FILE_NAME");
        public final static Property UserIcon = new Property(15, String.class, "userIcon", false, "USER_ICON");
        public final static Property UserName = new Property(16, String.class, "userName", false, "USER_NAME");
        /**
         * Ordinal 17 is the last column. Together with interactionId it is one of only two Long
         * properties, stored as INTEGER; every other property is a String stored as TEXT,
         * including timestamp and time.
         */
        public final static Property CreateTime = new Property(17, Long.class, "createTime", false, "CREATE_TIME");
    };


    public DbTaskScheduleListEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DbTaskScheduleListEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table and its rows are kept and no error is raised;
        // with false, creating a table that already exists makes execSQL throw an SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTERACTION_ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so an insert with a NULL
        // key gets a new row id from SQLite, and the id of a deleted highest row may be handed out
        // again.
        db.execSQL("CREATE TABLE " + constraint + "'DB_TASK_SCHEDULE_LIST_ENTITY' (" + //
                "'INTERACTION_ID' INTEGER PRIMARY KEY ," + // 0: interactionId
                "'TASK_ID' TEXT ," + // 1: taskId
                "'USER_ID' TEXT ," + // 2: userId
                "'TYPE' TEXT ," + // 3: type
                "'CONTENT' TEXT ," + // 4: content
                "'TIMESTAMP' TEXT ," + // 5: timestamp
                "'TIME' TEXT ," + // 6: time
                "'IS_DELETE' TEXT ," + // 7: isDelete
                "'OWNER_USERID' TEXT ," + // 8: ownerUserid
                "'DISCUSS_TOTAL_NUMBER' TEXT ," + // 9: discussTotalNumber
                "'VEDIO_URL' TEXT ," + // 10: vedioUrl
                "'VOICE_URL' TEXT ," + // 11: voiceUrl
                "'VOICE_TIME' TEXT ," + // 12: voiceTime
                "'FILE_URL' TEXT ," + // 13: fileUrl
                "'FILE_NAME' TEXT ," + // 14: fileName
                "'USER_ICON' TEXT ," + // 15: userIcon
                "'USER_NAME' TEXT ," + // 16: userName
                "'CREATE_TIME' INTEGER);"); // 17: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping an absent table does nothing instead of failing; dropping a
        // present table deletes every stored row with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DB_TASK_SCHEDULE_LIST_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbTaskScheduleListEntity entity) {
        // Values bound on a SQLiteStatement stay until cleared. Clearing first means that a field
        // left unbound below because it is null stays NULL, instead of keeping the value bound for
        // an earlier entity on the same statement.
        stmt.clearBindings();
 
        // Position 1 holds the key. When it is null nothing is bound, the parameter stays NULL,
        // and on insert SQLite assigns a fresh row id.
        Long interactionId = entity.getInteractionId();
        if (interactionId != null) {
            stmt.bindLong(1, interactionId);
        }
 
        // Each field binds at its ordinal plus one, because statement parameters count from 1; for
        // example, taskId has ordinal 1 and goes to position 2.
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(6, timestamp);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        String isDelete = entity.getIsDelete();
        if (isDelete != null) {
            stmt.bindString(8, isDelete);
        }
 
        String ownerUserid = entity.getOwnerUserid();
        if (ownerUserid != null) {
            stmt.bindString(9, ownerUserid);
        }
 
        String discussTotalNumber = entity.getDiscussTotalNumber();
        if (discussTotalNumber != null) {
            stmt.bindString(10, discussTotalNumber);
        }
 
        String vedioUrl = entity.getVedioUrl();
        if (vedioUrl != null) {
            stmt.bindString(11, vedioUrl);
        }
 
        String voiceUrl = entity.getVoiceUrl();
        if (voiceUrl != null) {
            stmt.bindString(12, voiceUrl);
        }
 
        String voiceTime = entity.getVoiceTime();
        if (voiceTime != null) {
            stmt.bindString(13, voiceTime);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(14, fileUrl);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(15, fileName);
        }
 
        String userIcon = entity.getUserIcon();
        if (userIcon != null) {
            stmt.bindString(16, userIcon);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(17, userName);
        }
 
        // createTime has ordinal 17 and binds at position 18 with bindLong, matching its INTEGER
        // column; the string fields above use bindString.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(18, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, 0 for a query on this table
        // alone. The key sits at offset plus 0 and becomes null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbTaskScheduleListEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its all-fields constructor, so the argument order must match
        // the constructor's parameters as well as the column order. Each column is checked with
        // isNull first, so a NULL becomes a null reference rather than whatever getLong or
        // getString would return. For example, with offset 3, createTime is read from cursor index
        // 20.
        DbTaskScheduleListEntity entity = new DbTaskScheduleListEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // interactionId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // timestamp
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // isDelete
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ownerUserid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // discussTotalNumber
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // vedioUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // voiceUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // voiceTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // fileUrl
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // fileName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userIcon
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userName
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbTaskScheduleListEntity entity, int offset) {
        // Refills an existing entity in place instead of allocating one, using the same offset
        // arithmetic as the constructor form. All 18 setters are called, so a NULL column
        // overwrites any earlier value in the entity with null.
        entity.setInteractionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimestamp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsDelete(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOwnerUserid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDiscussTotalNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVedioUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVoiceUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setVoiceTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFileUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFileName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUserIcon(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUserName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCreateTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbTaskScheduleListEntity entity, long rowId) {
        // Because INTERACTION_ID is the row id, writing rowId back makes the key match the stored
        // row; an insert that returns row id 42 leaves interactionId set to 42.
        entity.setInteractionId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbTaskScheduleListEntity entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getInteractionId();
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
