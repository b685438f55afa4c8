/*
 * Persists DBTaskDetailEntity, a 46-field task record, in one SQLite table through greenDAO's
 * AbstractDao, keyed by a Long task id. Properties, the CREATE TABLE column list, bindValues and
 * both readEntity methods walk the same 46 columns in the same order: Property ordinal n is table
 * column n, bind index n+1 and cursor column offset+n. Every field is written only when non-null
 * except percentage, which sits in the single NOT NULL column and is bound and read without null
 * checks. The base class calls bindValues on insert and update, readKey and readEntity on queries,
 * and updateKeyAfterInsert once an insert returns its rowid.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBTaskDetailEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBTASK_DETAIL_ENTITY".
*/
public class DBTaskDetailEntityDao extends AbstractDao<DBTaskDetailEntity, Long> {

    /**
     * TABLENAME matches the name quoted inside createTable and dropTable, so renaming the table
     * means changing all three strings together.
     */
    public static final String TABLENAME = "DBTASK_DETAIL_ENTITY";

    /**
     * Properties of entity DBTaskDetailEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * TaskId, ordinal 0, is the only property with the primary-key flag; the other 45 are
         * plain columns, and the Long, String or Double type given here matches whether bindValues
         * uses bindLong, bindString or bindDouble for that field.
         */
        public final static Property TaskId = new Property(0, Long.class, "taskId", true, "TASK_ID");
        public final static Property AuditorVoipAccount = new Property(1, String.class, "auditorVoipAccount", false, "AUDITOR_VOIP_ACCOUNT");
        public final static Property ShareValue = new Property(2, String.class, "shareValue", false, "SHARE_VALUE");
        public final static Property TaskDesc = new Property(3, String.class, "taskDesc", false, "TASK_DESC");
        public final static Property TaskCreateImg = new Property(4, String.class, "taskCreateImg", false, "TASK_CREATE_IMG");
        /**
         * CurTime is a Long stored in an INTEGER column, like the other Long properties such as
         * TaskCreateTime, NoticeTime and TaskDeadLine, so query conditions on these columns
         * compare integers.
         */
        public final static Property CurTime = new Property(5, Long.class, "curTime", false, "CUR_TIME");
        public final static Property TaskAuditorName = new Property(6, String.class, "taskAuditorName", false, "TASK_AUDITOR_NAME");
        public final static Property TaskCreateTime = new Property(7, Long.class, "taskCreateTime", false, "TASK_CREATE_TIME");
        public final static Property CreateId = new Property(8, Long.class, "createId", false, "CREATE_ID");
        public final static Property TaskCreateName = new Property(9, String.class, "taskCreateName", false, "TASK_CREATE_NAME");
        public final static Property TaskHander = new Property(10, String.class, "taskHander", false, "TASK_HANDER");
        public final static Property NoticeTime = new Property(11, Long.class, "noticeTime", false, "NOTICE_TIME");
        public final static Property TaskAuditorId = new Property(12, String.class, "taskAuditorId", false, "TASK_AUDITOR_ID");
        public final static Property TaskStartTime = new Property(13, Long.class, "taskStartTime", false, "TASK_START_TIME");
        public final static Property IsPrivate = new Property(14, String.class, "isPrivate", false, "IS_PRIVATE");
        public final static Property TaskHanderId = new Property(15, String.class, "taskHanderId", false, "TASK_HANDER_ID");
        public final static Property Priority = new Property(16, String.class, "priority", false, "PRIORITY");
        public final static Property TaskAuditorIconUrl = new Property(17, String.class, "taskAuditorIconUrl", false, "TASK_AUDITOR_ICON_URL");
        public final static Property RecordUrl = new Property(18, String.class, "recordUrl", false, "RECORD_URL");
        public final static Property IsVerified = new Property(19, String.class, "isVerified", false, "IS_VERIFIED");
        public final static Property PostponeReason = new Property(20, String.class, "postponeReason", false, "POSTPONE_REASON");
        public final static Property Status = new Property(21, String.class, "status", false, "STATUS");
        /**
         * Percentage is the only Double property and the only one backed by a NOT NULL column,
         * declared REAL in the table.
         */
        public final static Property Percentage = new Property(22, Double.class, "percentage", false, "PERCENTAGE");
        public final static Property TaskIgnore = new Property(23, String.class, "taskIgnore", false, "TASK_IGNORE");
        public final static Property LeftTime = new Property(24, Long.class, "leftTime", false, "LEFT_TIME");
        public final static Property HeaderVoipAccount = new Property(25, String.class, "headerVoipAccount", false, "HEADER_VOIP_ACCOUNT");
        public final static Property ScheduleNoticeArray = new Property(26, String.class, "scheduleNoticeArray", false, "SCHEDULE_NOTICE_ARRAY");
        public final static Property ScheduleNotice = new Property(27, String.class, "scheduleNotice", false, "SCHEDULE_NOTICE");
        public final static Property TaskSchedule = new Property(28, String.class, "taskSchedule", false, "TASK_SCHEDULE");
        public final static Property DelayDeadline = new Property(29, Long.class, "delayDeadline", false, "DELAY_DEADLINE");
        public final static Property TaskDeadLine = new Property(30, Long.class, "taskDeadLine", false, "TASK_DEAD_LINE");
        public final static Property ActionList = new Property(31, String.class, "actionList", false, "ACTION_LIST");
        public final static Property TaskRole = new Property(32, String.class, "taskRole", false, "TASK_ROLE");
        public final static Property ApplyPerson = new Property(33, String.class, "applyPerson", false, "APPLY_PERSON");
        public final static Property TaskMemberList = new Property(34, String.class, "taskMemberList", false, "TASK_MEMBER_LIST");
        public final static Property TaskTitle = new Property(35, String.class, "taskTitle", false, "TASK_TITLE");
        public final static Property Content = new Property(36, String.class, "content", false, "CONTENT");
        public final static Property TaskCompleteTime = new Property(37, Long.class, "taskCompleteTime", false, "TASK_COMPLETE_TIME");
        /**
         * NoticeTimeStr is a TEXT column separate from the INTEGER NoticeTime at ordinal 11;
         * nothing in this class keeps the two values consistent with each other.
         */
        public final static Property NoticeTimeStr = new Property(38, String.class, "noticeTimeStr", false, "NOTICE_TIME_STR");
        public final static Property TaskHanderIconUrl = new Property(39, String.class, "taskHanderIconUrl", false, "TASK_HANDER_ICON_URL");
        public final static Property NoticeRate = new Property(40, String.class, "noticeRate", false, "NOTICE_RATE");
        public final static Property IsShare = new Property(41, String.class, "isShare", false, "IS_SHARE");
        public final static Property ShareType = new Property(42, String.class, "shareType", false, "SHARE_TYPE");
        public final static Property VoiceTime = new Property(43, String.class, "voiceTime", false, "VOICE_TIME");
        public final static Property IsRead = new Property(44, String.class, "isRead", false, "IS_READ");
        /**
         * ImagePaths, ordinal 45, is the last column; the constructor-based readEntity does not
         * pass it to the entity constructor but assigns it afterwards.
         */
        public final static Property ImagePaths = new Property(45, String.class, "imagePaths", false, "IMAGE_PATHS");
    };


    /**
     * Builds the DAO from a DaoConfig alone; the two-argument form below also hands the DaoSession
     * to the base class.
     */
    public DBTaskDetailEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DBTaskDetailEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts "CREATE TABLE IF NOT EXISTS", so calling this on a
        // database that already has the table does nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order in this statement must match the Property ordinals, because readEntity
        // reads by position; PERCENTAGE is the one NOT NULL column, which bindValues always fills,
        // so an insert never leaves it empty.
        db.execSQL("CREATE TABLE " + constraint + "'DBTASK_DETAIL_ENTITY' (" + //
                "'TASK_ID' INTEGER PRIMARY KEY ," + // 0: taskId
                "'AUDITOR_VOIP_ACCOUNT' TEXT ," + // 1: auditorVoipAccount
                "'SHARE_VALUE' TEXT ," + // 2: shareValue
                "'TASK_DESC' TEXT ," + // 3: taskDesc
                "'TASK_CREATE_IMG' TEXT ," + // 4: taskCreateImg
                "'CUR_TIME' INTEGER ," + // 5: curTime
                "'TASK_AUDITOR_NAME' TEXT ," + // 6: taskAuditorName
                "'TASK_CREATE_TIME' INTEGER ," + // 7: taskCreateTime
                "'CREATE_ID' INTEGER ," + // 8: createId
                "'TASK_CREATE_NAME' TEXT ," + // 9: taskCreateName
                "'TASK_HANDER' TEXT ," + // 10: taskHander
                "'NOTICE_TIME' INTEGER ," + // 11: noticeTime
                "'TASK_AUDITOR_ID' TEXT ," + // 12: taskAuditorId
                "'TASK_START_TIME' INTEGER ," + // 13: taskStartTime
                "'IS_PRIVATE' TEXT ," + // 14: isPrivate
                "'TASK_HANDER_ID' TEXT ," + // 15: taskHanderId
                "'PRIORITY' TEXT ," + // 16: priority
                "'TASK_AUDITOR_ICON_URL' TEXT ," + // 17: taskAuditorIconUrl
                "'RECORD_URL' TEXT ," + // 18: recordUrl
                "'IS_VERIFIED' TEXT ," + // 19: isVerified
                "'POSTPONE_REASON' TEXT ," + // 20: postponeReason
                "'STATUS' TEXT ," + // 21: status
                "'PERCENTAGE' REAL NOT NULL ," + // 22: percentage
                "'TASK_IGNORE' TEXT ," + // 23: taskIgnore
                "'LEFT_TIME' INTEGER ," + // 24: leftTime
                "'HEADER_VOIP_ACCOUNT' TEXT ," + // 25: headerVoipAccount
                "'SCHEDULE_NOTICE_ARRAY' TEXT ," + // 26: scheduleNoticeArray
                "'SCHEDULE_NOTICE' TEXT ," + // 27: scheduleNotice
                "'TASK_SCHEDULE' TEXT ," + // 28: taskSchedule
                "'DELAY_DEADLINE' INTEGER ," + // 29: delayDeadline
                "'TASK_DEAD_LINE' INTEGER ," + // 30: taskDeadLine
                "'ACTION_LIST' TEXT ," + // 31: actionList
                "'TASK_ROLE' TEXT ," + // 32: taskRole
                "'APPLY_PERSON' TEXT ," + // 33: applyPerson
                "'TASK_MEMBER_LIST' TEXT ," + // 34: taskMemberList
                "'TASK_TITLE' TEXT ," + // 35: taskTitle
                "'CONTENT' TEXT ," + // 36: content
                "'TASK_COMPLETE_TIME' INTEGER ," + // 37: taskCompleteTime
                "'NOTICE_TIME_STR' TEXT ," + // 38: noticeTimeStr
                "'TASK_HANDER_ICON_URL' TEXT ," + // 39: taskHanderIconUrl
                "'NOTICE_RATE' TEXT ," + // 40: noticeRate
                "'IS_SHARE' TEXT ," + // 41: isShare
                "'SHARE_TYPE' TEXT ," + // 42: shareType
                "'VOICE_TIME' TEXT ," + // 43: voiceTime
                "'IS_READ' TEXT ," + // 44: isRead
                "'IMAGE_PATHS' TEXT);"); // 45: imagePaths
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping removes every stored task row; with ifExists false, calling this on a database
        // without the table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBTASK_DETAIL_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBTaskDetailEntity entity) {
        // The compiled statement is reused between calls, so clearing it first resets every slot
        // to SQL NULL; any null field skipped below then stays NULL instead of carrying over the
        // previous entity's value.
        stmt.clearBindings();
 
        // taskId binds at index 1; left null, the INTEGER PRIMARY KEY column receives a rowid
        // chosen by SQLite, which updateKeyAfterInsert then copies back onto the entity.
        Long taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindLong(1, taskId);
        }
 
        // String fields such as auditorVoipAccount go through bindString into TEXT columns, here
        // at index 2 for ordinal 1; a null string is not bound and so stays NULL after
        // clearBindings.
        String auditorVoipAccount = entity.getAuditorVoipAccount();
        if (auditorVoipAccount != null) {
            stmt.bindString(2, auditorVoipAccount);
        }
 
        String shareValue = entity.getShareValue();
        if (shareValue != null) {
            stmt.bindString(3, shareValue);
        }
 
        String taskDesc = entity.getTaskDesc();
        if (taskDesc != null) {
            stmt.bindString(4, taskDesc);
        }
 
        String taskCreateImg = entity.getTaskCreateImg();
        if (taskCreateImg != null) {
            stmt.bindString(5, taskCreateImg);
        }
 
        // Long fields such as curTime go through bindLong into INTEGER columns, here at index 6
        // for ordinal 5; a null Long skips the bind and the slot stays NULL.
        Long curTime = entity.getCurTime();
        if (curTime != null) {
            stmt.bindLong(6, curTime);
        }
 
        String taskAuditorName = entity.getTaskAuditorName();
        if (taskAuditorName != null) {
            stmt.bindString(7, taskAuditorName);
        }
 
        Long taskCreateTime = entity.getTaskCreateTime();
        if (taskCreateTime != null) {
            stmt.bindLong(8, taskCreateTime);
        }
 
        // createId is bound as an integer at index 9, whereas taskAuditorId at index 13 and
        // taskHanderId at index 16 are bound as strings, so code matching ids across these columns
        // has to account for the differing types.
        Long createId = entity.getCreateId();
        if (createId != null) {
            stmt.bindLong(9, createId);
        }
 
        String taskCreateName = entity.getTaskCreateName();
        if (taskCreateName != null) {
            stmt.bindString(10, taskCreateName);
        }
 
        String taskHander = entity.getTaskHander();
        if (taskHander != null) {
            stmt.bindString(11, taskHander);
        }
 
        Long noticeTime = entity.getNoticeTime();
        if (noticeTime != null) {
            stmt.bindLong(12, noticeTime);
        }
 
        String taskAuditorId = entity.getTaskAuditorId();
        if (taskAuditorId != null) {
            stmt.bindString(13, taskAuditorId);
        }
 
        Long taskStartTime = entity.getTaskStartTime();
        if (taskStartTime != null) {
            stmt.bindLong(14, taskStartTime);
        }
 
        // isPrivate is a String bound as TEXT at index 15; isVerified, isShare and isRead are also
        // stored as text rather than as integer or boolean columns.
        String isPrivate = entity.getIsPrivate();
        if (isPrivate != null) {
            stmt.bindString(15, isPrivate);
        }
 
        String taskHanderId = entity.getTaskHanderId();
        if (taskHanderId != null) {
            stmt.bindString(16, taskHanderId);
        }
 
        String priority = entity.getPriority();
        if (priority != null) {
            stmt.bindString(17, priority);
        }
 
        String taskAuditorIconUrl = entity.getTaskAuditorIconUrl();
        if (taskAuditorIconUrl != null) {
            stmt.bindString(18, taskAuditorIconUrl);
        }
 
        String recordUrl = entity.getRecordUrl();
        if (recordUrl != null) {
            stmt.bindString(19, recordUrl);
        }
 
        String isVerified = entity.getIsVerified();
        if (isVerified != null) {
            stmt.bindString(20, isVerified);
        }
 
        String postponeReason = entity.getPostponeReason();
        if (postponeReason != null) {
            stmt.bindString(21, postponeReason);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(22, status);
        }
        // percentage is bound with no null check at index 23 for ordinal 22, so the NOT NULL
        // column receives a value on every insert and update.
        stmt.bindDouble(23, entity.getPercentage());
 
        // After percentage the pattern resumes unchanged: each remaining bind index is still its
        // ordinal plus one, e.g. taskIgnore, ordinal 23, binds at index 24.
        String taskIgnore = entity.getTaskIgnore();
        if (taskIgnore != null) {
            stmt.bindString(24, taskIgnore);
        }
 
        Long leftTime = entity.getLeftTime();
        if (leftTime != null) {
            stmt.bindLong(25, leftTime);
        }
 
        String headerVoipAccount = entity.getHeaderVoipAccount();
        if (headerVoipAccount != null) {
            stmt.bindString(26, headerVoipAccount);
        }
 
        // scheduleNoticeArray and scheduleNotice are separate TEXT columns bound at indices 27 and
        // 28, each only when non-null.
        String scheduleNoticeArray = entity.getScheduleNoticeArray();
        if (scheduleNoticeArray != null) {
            stmt.bindString(27, scheduleNoticeArray);
        }
 
        String scheduleNotice = entity.getScheduleNotice();
        if (scheduleNotice != null) {
            stmt.bindString(28, scheduleNotice);
        }
 
        String taskSchedule = entity.getTaskSchedule();
        if (taskSchedule != null) {
            stmt.bindString(29, taskSchedule);
        }
 
        // delayDeadline and taskDeadLine are distinct Long fields bound at indices 30 and 31; both
        // are stored as INTEGER and either may be NULL independently.
        Long delayDeadline = entity.getDelayDeadline();
        if (delayDeadline != null) {
            stmt.bindLong(30, delayDeadline);
        }
 
        Long taskDeadLine = entity.getTaskDeadLine();
        if (taskDeadLine != null) {
            stmt.bindLong(31, taskDeadLine);
        }
 
        String actionList = entity.getActionList();
        if (actionList != null) {
            stmt.bindString(32, actionList);
        }
 
        String taskRole = entity.getTaskRole();
        if (taskRole != null) {
            stmt.bindString(33, taskRole);
        }
 
        String applyPerson = entity.getApplyPerson();
        if (applyPerson != null) {
            stmt.bindString(34, applyPerson);
        }
 
        String taskMemberList = entity.getTaskMemberList();
        if (taskMemberList != null) {
            stmt.bindString(35, taskMemberList);
        }
 
        String taskTitle = entity.getTaskTitle();
        if (taskTitle != null) {
            stmt.bindString(36, taskTitle);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(37, content);
        }
 
        // taskCompleteTime binds at index 38 for ordinal 37, following the same rule as the other
        // Long fields.
        Long taskCompleteTime = entity.getTaskCompleteTime();
        if (taskCompleteTime != null) {
            stmt.bindLong(38, taskCompleteTime);
        }
 
        String noticeTimeStr = entity.getNoticeTimeStr();
        if (noticeTimeStr != null) {
            stmt.bindString(39, noticeTimeStr);
        }
 
        String taskHanderIconUrl = entity.getTaskHanderIconUrl();
        if (taskHanderIconUrl != null) {
            stmt.bindString(40, taskHanderIconUrl);
        }
 
        String noticeRate = entity.getNoticeRate();
        if (noticeRate != null) {
            stmt.bindString(41, noticeRate);
        }
 
        String isShare = entity.getIsShare();
        if (isShare != null) {
            stmt.bindString(42, isShare);
        }
 
        String shareType = entity.getShareType();
        if (shareType != null) {
            stmt.bindString(43, shareType);
        }
 
        String voiceTime = entity.getVoiceTime();
        if (voiceTime != null) {
            stmt.bindString(44, voiceTime);
        }
 
        String isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindString(45, isRead);
        }
 
        // imagePaths, ordinal 45, takes the last index, 46; adding a column means extending
        // Properties, createTable, this method and both readEntity methods past it in the same
        // order.
        String imagePaths = entity.getImagePaths();
        if (imagePaths != null) {
            stmt.bindString(46, imagePaths);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index where this entity's columns begin, so with offset 4 the key
        // is read from cursor column 4; a NULL key yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBTaskDetailEntity readEntity(Cursor cursor, int offset) {
        // Builds the entity from cursor columns offset+0 through offset+44 in constructor-argument
        // order, e.g. with offset 0 the title comes from column 35. Each nullable column is
        // checked with isNull first, so an SQL NULL becomes a Java null in the entity.
        DBTaskDetailEntity entity = new DBTaskDetailEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // taskId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // auditorVoipAccount
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // shareValue
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // taskDesc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // taskCreateImg
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // curTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // taskAuditorName
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // taskCreateTime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // createId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // taskCreateName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // taskHander
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // noticeTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // taskAuditorId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // taskStartTime
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // isPrivate
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // taskHanderId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // priority
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // taskAuditorIconUrl
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // recordUrl
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // isVerified
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // postponeReason
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // status
            cursor.getDouble(offset + 22), // percentage
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // taskIgnore
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // leftTime
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // headerVoipAccount
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // scheduleNoticeArray
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // scheduleNotice
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // taskSchedule
            cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29), // delayDeadline
            cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30), // taskDeadLine
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // actionList
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // taskRole
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // applyPerson
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // taskMemberList
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // taskTitle
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // content
            cursor.isNull(offset + 37) ? null : cursor.getLong(offset + 37), // taskCompleteTime
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // noticeTimeStr
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // taskHanderIconUrl
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // noticeRate
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // isShare
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // shareType
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // voiceTime
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44) // isRead
        );
        // Column offset+45 is outside the constructor call, so imagePaths is assigned here after
        // construction; without this line, entities loaded this way would not receive IMAGE_PATHS
        // from the row.
        entity.setImagePaths(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBTaskDetailEntity entity, int offset) {
        // Refreshes an existing object in place from the same 46 offset-relative columns, so every
        // field is overwritten by the row and a NULL column resets its field to null.
        entity.setTaskId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAuditorVoipAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setShareValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTaskDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTaskCreateImg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCurTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTaskAuditorName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTaskCreateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCreateId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setTaskCreateName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTaskHander(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNoticeTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setTaskAuditorId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTaskStartTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setIsPrivate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTaskHanderId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPriority(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTaskAuditorIconUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRecordUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIsVerified(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPostponeReason(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setStatus(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // percentage is read without an isNull check, matching the NOT NULL column at cursor
        // position offset+22.
        entity.setPercentage(cursor.getDouble(offset + 22));
        entity.setTaskIgnore(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setLeftTime(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setHeaderVoipAccount(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setScheduleNoticeArray(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setScheduleNotice(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setTaskSchedule(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setDelayDeadline(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
        entity.setTaskDeadLine(cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30));
        entity.setActionList(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setTaskRole(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setApplyPerson(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setTaskMemberList(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        // With offset 0 this reads TASK_TITLE from cursor column 35, the same position as the
        // TaskTitle ordinal.
        entity.setTaskTitle(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setContent(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setTaskCompleteTime(cursor.isNull(offset + 37) ? null : cursor.getLong(offset + 37));
        entity.setNoticeTimeStr(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setTaskHanderIconUrl(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setNoticeRate(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setIsShare(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setShareType(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setVoiceTime(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setIsRead(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        // Unlike the constructor-based readEntity, this method sets imagePaths in the same run as
        // every other field.
        entity.setImagePaths(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBTaskDetailEntity entity, long rowId) {
        // rowId is the value SQLite stored in TASK_ID, an INTEGER PRIMARY KEY, so after inserting
        // an entity with a null taskId the generated key is written back onto the object and
        // returned.
        entity.setTaskId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBTaskDetailEntity entity) {
        // Returns null for a null entity and also for one whose taskId has not been set yet, e.g.
        // before its first insert.
        if(entity != null) {
            return entity.getTaskId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports entities of this type to the base class as updatable; updateKeyAfterInsert and
        // the in-place readEntity both change an existing object.
        return true;
    }
    
}
