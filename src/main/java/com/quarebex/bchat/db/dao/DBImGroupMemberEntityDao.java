/*
 * Maps DBImGroupMemberEntity objects to a four-column SQLite table through greenDAO's AbstractDao.
 * The table holds an auto-assigned id, two text columns and a boolean flag kept as an integer.
 * bindValues writes slots 1 to 4, and the readers take columns offset to offset+3.
 * updateKeyAfterInsert hands the new id back to the entity, so the column order in createTable has
 * to match every index used below.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBIM_GROUP_MEMBER_ENTITY".
*/
public class DBImGroupMemberEntityDao extends AbstractDao<DBImGroupMemberEntity, Long> {

    public static final String TABLENAME = "DBIM_GROUP_MEMBER_ENTITY";

    /**
     * Properties of entity DBImGroupMemberEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ImGroupId = new Property(1, String.class, "imGroupId", false, "IM_GROUP_ID");
        public final static Property VoipAccount = new Property(2, String.class, "voipAccount", false, "VOIP_ACCOUNT");
        /**
         * isLoad is declared with boolean.class, so unlike the other properties it has no null
         * form and its column is NOT NULL.
         */
        public final static Property IsLoad = new Property(3, boolean.class, "isLoad", false, "IS_LOAD");
    };


    public DBImGroupMemberEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DBImGroupMemberEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DBIM_GROUP_MEMBER_ENTITY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'IM_GROUP_ID' TEXT ," + // 1: imGroupId
                "'VOIP_ACCOUNT' TEXT ," + // 2: voipAccount
                "'IS_LOAD' INTEGER NOT NULL);"); // 3: isLoad
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBIM_GROUP_MEMBER_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBImGroupMemberEntity entity) {
        // Clearing first turns a null id, group id or account into an unbound slot, stored as
        // NULL; a null id lets AUTOINCREMENT pick the next id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String imGroupId = entity.getImGroupId();
        if (imGroupId != null) {
            stmt.bindString(2, imGroupId);
        }
 
        String voipAccount = entity.getVoipAccount();
        if (voipAccount != null) {
            stmt.bindString(3, voipAccount);
        }
        // Encodes the flag as 1 for true and 0 for false, bound on every call with no null branch.
        stmt.bindLong(4, entity.getIsLoad() ? 1l: 0l);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBImGroupMemberEntity readEntity(Cursor cursor, int offset) {
        DBImGroupMemberEntity entity = new DBImGroupMemberEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imGroupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // voipAccount
            cursor.getShort(offset + 3) != 0 // isLoad
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBImGroupMemberEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVoipAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Uses the same decoding as the constructor form: 1 becomes true and 0 becomes false.
        entity.setIsLoad(cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBImGroupMemberEntity entity, long rowId) {
        // Writes the SQLite-assigned id back so the entity can be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBImGroupMemberEntity entity) {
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
