/*
 * Maps DBImGroupInfoEntity objects to the DBIM_GROUP_INFO_ENTITY table for greenDAO, keyed by the
 * String IM_GROUP_ID instead of a numeric row id. createTable, bindValues and both readEntity
 * methods follow the Properties ordinals 0 to 7, and statement parameters are one higher. Group
 * name, icon URL and owner are NOT NULL and are bound and read without null checks. Group type and
 * the three ARG columns are optional.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBIM_GROUP_INFO_ENTITY".
*/
public class DBImGroupInfoEntityDao extends AbstractDao<DBImGroupInfoEntity, String> {

    public static final String TABLENAME = "DBIM_GROUP_INFO_ENTITY";

    /**
     * Properties of entity DBImGroupInfoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is text, so the caller must supply it, and it cannot come from the SQLite row id
         * after an insert.
         */
        public final static Property ImGroupId = new Property(0, String.class, "imGroupId", true, "IM_GROUP_ID");
        public final static Property GroupName = new Property(1, String.class, "groupName", false, "GROUP_NAME");
        public final static Property GroupIconUrl = new Property(2, String.class, "groupIconUrl", false, "GROUP_ICON_URL");
        public final static Property Owner = new Property(3, String.class, "owner", false, "OWNER");
        public final static Property GroupType = new Property(4, String.class, "groupType", false, "GROUP_TYPE");
        public final static Property Arg0 = new Property(5, String.class, "arg0", false, "ARG0");
        public final static Property Arg1 = new Property(6, String.class, "arg1", false, "ARG1");
        public final static Property Arg2 = new Property(7, String.class, "arg2", false, "ARG2");
    };


    public DBImGroupInfoEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DBImGroupInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With IM_GROUP_ID as TEXT PRIMARY KEY NOT NULL, inserting a second row with the same id
        // breaks the key constraint unless insert-or-replace is used.
        db.execSQL("CREATE TABLE " + constraint + "'DBIM_GROUP_INFO_ENTITY' (" +
                "'IM_GROUP_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: imGroupId
                "'GROUP_NAME' TEXT NOT NULL ," + // 1: groupName
                "'GROUP_ICON_URL' TEXT NOT NULL ," + // 2: groupIconUrl
                "'OWNER' TEXT NOT NULL ," + // 3: owner
                "'GROUP_TYPE' TEXT," + // 4: groupType
                "'ARG0' TEXT," + // 5: arg0
                "'ARG1' TEXT," + // 6: arg1
                "'ARG2' TEXT);"); // 7: arg2
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBIM_GROUP_INFO_ENTITY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBImGroupInfoEntity entity) {
        // Clears values left from the previous use of the statement, so a skipped optional field
        // is sent as NULL.
        stmt.clearBindings();
 
        String imGroupId = entity.getImGroupId();
        if (imGroupId != null) {
            stmt.bindString(1, imGroupId);
        }
        // These three fields are bound without a null check because their columns are NOT NULL. A
        // null value here makes Android's bindString throw IllegalArgumentException.
        stmt.bindString(2, entity.getGroupName());
        stmt.bindString(3, entity.getGroupIconUrl());
        stmt.bindString(4, entity.getOwner());
 
        // Group type and the ARG fields are optional, so a null value is left unbound and stored
        // as NULL.
        String groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindString(5, groupType);
        }
 
        String arg0 = entity.getArg0();
        if (arg0 != null) {
            stmt.bindString(6, arg0);
        }
 
        String arg1 = entity.getArg1();
        if (arg1 != null) {
            stmt.bindString(7, arg1);
        }
 
        String arg2 = entity.getArg2();
        if (arg2 != null) {
            stmt.bindString(8, arg2);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as a string from the first column of this entity's block in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBImGroupInfoEntity readEntity(Cursor cursor, int offset) {
        // Columns 1 to 3 are read directly, since NOT NULL guarantees them a value. The other
        // columns are checked with isNull, so SQL NULL becomes a Java null.
        DBImGroupInfoEntity entity = new DBImGroupInfoEntity(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // imGroupId
            cursor.getString(offset + 1), // groupName
            cursor.getString(offset + 2), // groupIconUrl
            cursor.getString(offset + 3), // owner
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // groupType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // arg0
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // arg1
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // arg2
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBImGroupInfoEntity entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the constructor
        // call above.
        entity.setImGroupId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroupName(cursor.getString(offset + 1));
        entity.setGroupIconUrl(cursor.getString(offset + 2));
        entity.setOwner(cursor.getString(offset + 3));
        entity.setGroupType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArg0(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArg1(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setArg2(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBImGroupInfoEntity entity, long rowId) {
        // The SQLite row id is ignored. The entity already holds its text key, so that key is
        // returned unchanged.
        return entity.getImGroupId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DBImGroupInfoEntity entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getImGroupId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh existing group entities in place.
        return true;
    }
    
}
