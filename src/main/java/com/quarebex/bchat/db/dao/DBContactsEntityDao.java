/*
 * Maps DBContactsEntity objects to a seventeen-column SQLite table through greenDAO's AbstractDao.
 * FRIEND_ID is the key, and the other sixteen columns are nullable values, two of them integers
 * and the rest text. bindValues writes fields to statement slots 1 to 17 in column order. Both
 * readEntity methods read cursor columns offset to offset+16 in that same order. The schema in
 * createTable, the Property ordinals, the bind indexes and the cursor positions must therefore
 * move together whenever a column is added or reordered.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBContactsEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBCONTACTS_ENTITY".
*/
public class DBContactsEntityDao extends AbstractDao<DBContactsEntity, Long> {

    public static final String TABLENAME = "DBCONTACTS_ENTITY";

    /**
     * Properties of entity DBContactsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a Long named friendId rather than an id field; getKey, readKey and
         * updateKeyAfterInsert all go through it.
         */
        public final static Property FriendId = new Property(0, Long.class, "friendId", true, "FRIEND_ID");
        /**
         * Property's last argument is the SQL column name, which must match the quoted name in
         * createTable for QueryBuilder conditions to hit the right column.
         */
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        /**
         * Every column from here through IS_DELETE except DEPARTMENT_ID is text, read with
         * getString and bound with bindString.
         */
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property UserAlias = new Property(3, String.class, "userAlias", false, "USER_ALIAS");
        public final static Property FriendName = new Property(4, String.class, "friendName", false, "FRIEND_NAME");
        public final static Property IconUrl = new Property(5, String.class, "iconUrl", false, "ICON_URL");
        public final static Property Phone = new Property(6, String.class, "phone", false, "PHONE");
        public final static Property Email = new Property(7, String.class, "email", false, "EMAIL");
        public final static Property Sex = new Property(8, String.class, "sex", false, "SEX");
        /**
         * departmentId is a Long while parentDepId below is a String, so comparing a department
         * with its parent needs a conversion.
         */
        public final static Property DepartmentId = new Property(9, Long.class, "departmentId", false, "DEPARTMENT_ID");
        public final static Property Designer = new Property(10, String.class, "designer", false, "DESIGNER");
        public final static Property VoipAccount = new Property(11, String.class, "voipAccount", false, "VOIP_ACCOUNT");
        public final static Property DepartmentName = new Property(12, String.class, "departmentName", false, "DEPARTMENT_NAME");
        public final static Property SortLetters = new Property(13, String.class, "sortLetters", false, "SORT_LETTERS");
        public final static Property ParentDepId = new Property(14, String.class, "parentDepId", false, "PARENT_DEP_ID");
        public final static Property RoleId = new Property(15, String.class, "roleId", false, "ROLE_ID");
        /**
         * isDelete is stored as text, and nothing in this class filters rows on it.
         */
        public final static Property IsDelete = new Property(16, String.class, "isDelete", false, "IS_DELETE");
    };


    public DBContactsEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DBContactsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column and table names are single-quoted, which SQLite accepts as an identifier where a
        // name is expected.
        db.execSQL("CREATE TABLE " + constraint + "'DBCONTACTS_ENTITY' (" + //
                "'FRIEND_ID' INTEGER PRIMARY KEY ," + // 0: friendId
                "'USER_ID' INTEGER ," + // 1: userId
                "'USER_NAME' TEXT ," + // 2: userName
                "'USER_ALIAS' TEXT ," + // 3: userAlias
                "'FRIEND_NAME' TEXT ," + // 4: friendName
                "'ICON_URL' TEXT ," + // 5: iconUrl
                "'PHONE' TEXT ," + // 6: phone
                "'EMAIL' TEXT ," + // 7: email
                "'SEX' TEXT ," + // 8: sex
                "'DEPARTMENT_ID' INTEGER ," + // 9: departmentId
                "'DESIGNER' TEXT ," + // 10: designer
                "'VOIP_ACCOUNT' TEXT ," + // 11: voipAccount
                "'DEPARTMENT_NAME' TEXT ," + // 12: departmentName
                "'SORT_LETTERS' TEXT ," + // 13: sortLetters
                "'PARENT_DEP_ID' TEXT ," + // 14: parentDepId
                "'ROLE_ID' TEXT ," + // 15: roleId
                "'IS_DELETE' TEXT);"); // 16: isDelete
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBCONTACTS_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBContactsEntity entity) {
        // Clearing first matters because the statement is reused: any field that is null below is
        // left unbound and so stored as NULL, rather than carrying over the last contact's value.
        stmt.clearBindings();
 
        Long friendId = entity.getFriendId();
        if (friendId != null) {
            // Binding an explicit friendId makes the row take that key, so inserting a key already
            // present conflicts with the existing row.
            stmt.bindLong(1, friendId);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String userAlias = entity.getUserAlias();
        if (userAlias != null) {
            stmt.bindString(4, userAlias);
        }
 
        String friendName = entity.getFriendName();
        if (friendName != null) {
            stmt.bindString(5, friendName);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(6, iconUrl);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(7, phone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(9, sex);
        }
 
        Long departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            // bindLong here matches the INTEGER column and the getLong read at offset+9; each slot
            // number is the Property ordinal plus one.
            stmt.bindLong(10, departmentId);
        }
 
        String designer = entity.getDesigner();
        if (designer != null) {
            stmt.bindString(11, designer);
        }
 
        String voipAccount = entity.getVoipAccount();
        if (voipAccount != null) {
            stmt.bindString(12, voipAccount);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(13, departmentName);
        }
 
        String sortLetters = entity.getSortLetters();
        if (sortLetters != null) {
            stmt.bindString(14, sortLetters);
        }
 
        String parentDepId = entity.getParentDepId();
        if (parentDepId != null) {
            stmt.bindString(15, parentDepId);
        }
 
        String roleId = entity.getRoleId();
        if (roleId != null) {
            stmt.bindString(16, roleId);
        }
 
        String isDelete = entity.getIsDelete();
        if (isDelete != null) {
            // Slot 17 is the last column; a new column would bind at 18 and need ordinal 17 in
            // Properties and offset+17 in both readers.
            stmt.bindString(17, isDelete);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; with offset 3, for example, friendId comes from cursor column
        // 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBContactsEntity readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL column becomes a null field rather
        // than whatever value getLong or getString gives for NULL.
        DBContactsEntity entity = new DBContactsEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // friendId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userAlias
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // friendName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // phone
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // email
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sex
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // departmentId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // designer
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // voipAccount
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // departmentName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // sortLetters
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // parentDepId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // roleId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // isDelete
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBContactsEntity entity, int offset) {
        // Refills an existing instance in place, overwriting every field, so values set on it
        // earlier are lost even where the column is NULL.
        entity.setFriendId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserAlias(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFriendName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSex(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDepartmentId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDesigner(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVoipAccount(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDepartmentName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSortLetters(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setParentDepId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRoleId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIsDelete(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBContactsEntity entity, long rowId) {
        // Stores the rowid SQLite assigned into friendId so the entity can be updated or deleted
        // by key afterwards; when friendId was bound, rowId equals it.
        entity.setFriendId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBContactsEntity entity) {
        // Returns null both for a null entity and for one whose friendId was never set.
        if(entity != null) {
            return entity.getFriendId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to run updates on stored rows of this table.
        return true;
    }
    
}
