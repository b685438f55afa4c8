/*
 * Persists DbtaskCommentsEntity objects in the DBTASK_COMMENTS_ENTITY SQLite table through
 * greenDAO's AbstractDao, keyed by discussId. createTable and dropTable handle the schema.
 * bindValues copies the 10 fields into an insert or update statement, and readKey and the two
 * readEntity methods read them back from a cursor, starting at a given offset. The column order in
 * Properties, the DDL, the bind positions and the cursor indexes must stay in step. After an
 * insert, the row id is copied into discussId.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DbtaskCommentsEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBTASK_COMMENTS_ENTITY".
*/
public class DbtaskCommentsEntityDao extends AbstractDao<DbtaskCommentsEntity, Long> {

    /**
     * The DDL strings below repeat this name literally, so all of them have to change together.
     */
    public static final String TABLENAME = "DBTASK_COMMENTS_ENTITY";

    /**
     * Properties of entity DbtaskCommentsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. DISCUSS_ID is INTEGER PRIMARY KEY, so in SQLite it is the
         * row id.
         */
        public final static Property DiscussId = new Property(0, Long.class, "discussId", true, "DISCUSS_ID");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property RecordId = new Property(2, Long.class, "recordId", false, "RECORD_ID");
        public final static Property UpdateTime = new Property(3, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property ReplyName = new Property(5, String.class, "replyName", false, "REPLY_NAME");
        public final static Property ReplyId = new Property(6, String.class, "replyId", false, "REPLY_ID");
        /**
         * recordId and createUserId are Long properties stored as INTEGER, while replyId (ordinal
         * 6) is a String stored as TEXT.
         */
        public final static Property CreateUserId = new Property(7, Long.class, "createUserId", false, "CREATE_USER_ID");
        public final static Property IsDelete = new Property(8, String.class, "isDelete", false, "IS_DELETE");
        public final static Property UserName = new Property(9, String.class, "userName", false, "USER_NAME");
    };


    public DbtaskCommentsEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DbtaskCommentsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is kept; with false, execSQL throws when the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without AUTOINCREMENT, an insert with a NULL DISCUSS_ID gets a row id chosen by SQLite,
        // and the id of a deleted highest row can come back.
        db.execSQL("CREATE TABLE " + constraint + "'DBTASK_COMMENTS_ENTITY' (" + //
                "'DISCUSS_ID' INTEGER PRIMARY KEY ," + // 0: discussId
                "'CONTENT' TEXT ," + // 1: content
                "'RECORD_ID' INTEGER ," + // 2: recordId
                "'UPDATE_TIME' TEXT ," + // 3: updateTime
                "'TYPE' TEXT ," + // 4: type
                "'REPLY_NAME' TEXT ," + // 5: replyName
                "'REPLY_ID' TEXT ," + // 6: replyId
                "'CREATE_USER_ID' INTEGER ," + // 7: createUserId
                "'IS_DELETE' TEXT ," + // 8: isDelete
                "'USER_NAME' TEXT);"); // 9: userName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping an absent table is a no-op; a present table is dropped
        // together with all its rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBTASK_COMMENTS_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbtaskCommentsEntity entity) {
        // Clearing first keeps a field that is skipped below as NULL, instead of a value left
        // bound from an earlier entity on the same statement.
        stmt.clearBindings();
 
        // If discussId is null, parameter 1 stays NULL and SQLite chooses the key on insert.
        Long discussId = entity.getDiscussId();
        if (discussId != null) {
            stmt.bindLong(1, discussId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        // recordId has ordinal 2 and binds at position 3 with bindLong, matching its INTEGER
        // column.
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(3, recordId);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(4, updateTime);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String replyName = entity.getReplyName();
        if (replyName != null) {
            stmt.bindString(6, replyName);
        }
 
        String replyId = entity.getReplyId();
        if (replyId != null) {
            stmt.bindString(7, replyId);
        }
 
        Long createUserId = entity.getCreateUserId();
        if (createUserId != null) {
            stmt.bindLong(8, createUserId);
        }
 
        String isDelete = entity.getIsDelete();
        if (isDelete != null) {
            stmt.bindString(9, isDelete);
        }
 
        // userName has the last ordinal, 9, and fills position 10, the last parameter of the
        // statement.
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(10, userName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from offset plus 0, returning null for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbtaskCommentsEntity readEntity(Cursor cursor, int offset) {
        // Builds the entity through its all-fields constructor, whose parameter order must match
        // the column order. For example, with offset 4, userName comes from cursor index 13; each
        // isNull check keeps NULL as null.
        DbtaskCommentsEntity entity = new DbtaskCommentsEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // discussId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // recordId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // updateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // replyName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // replyId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // createUserId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // isDelete
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // userName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbtaskCommentsEntity entity, int offset) {
        // Refills the given entity in place; every field is set, so NULL columns clear earlier
        // values to null.
        entity.setDiscussId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRecordId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReplyName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReplyId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateUserId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setIsDelete(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbtaskCommentsEntity entity, long rowId) {
        // The insert's row id becomes discussId, so an insert that returns row id 15 leaves
        // discussId set to 15.
        entity.setDiscussId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbtaskCommentsEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getDiscussId();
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
