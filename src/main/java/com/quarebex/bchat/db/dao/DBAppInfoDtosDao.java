/*
 * Maps DBAppInfoDtos objects to the twelve-column DBAPP_INFO_DTOS SQLite table for greenDAO's
 * AbstractDao, which calls these hooks when it inserts, loads and updates entities. The Properties
 * ordinals fix the column order, and createTable, bindValues and both readEntity methods must all
 * follow it. Statement parameters are numbered one higher than the ordinals. APP_ID is an INTEGER
 * PRIMARY KEY with a Long key, and after an insert the row id that SQLite assigned is written back
 * into the entity. Every column is nullable: bindValues leaves null fields unbound, and the read
 * methods turn NULL columns back into null.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBAppInfoDtos;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBAPP_INFO_DTOS".
*/
public class DBAppInfoDtosDao extends AbstractDao<DBAppInfoDtos, Long> {

    public static final String TABLENAME = "DBAPP_INFO_DTOS";

    /**
     * Properties of entity DBAppInfoDtos.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's position within the entity's block of cursor columns,
         * counted from the offset. AppId is the only one flagged as primary key.
         */
        public final static Property AppId = new Property(0, Long.class, "appId", true, "APP_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property AppDescription = new Property(2, String.class, "appDescription", false, "APP_DESCRIPTION");
        public final static Property LogoUrl = new Property(3, String.class, "logoUrl", false, "LOGO_URL");
        public final static Property CategoryId = new Property(4, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property CategoryName = new Property(5, String.class, "categoryName", false, "CATEGORY_NAME");
        public final static Property AppStatus = new Property(6, String.class, "appStatus", false, "APP_STATUS");
        public final static Property CreateId = new Property(7, Long.class, "createId", false, "CREATE_ID");
        public final static Property CreateTime = new Property(8, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateId = new Property(9, Long.class, "updateId", false, "UPDATE_ID");
        public final static Property UpdateTime = new Property(10, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property IsFree = new Property(11, String.class, "isFree", false, "IS_FREE");
    };


    public DBAppInfoDtosDao(DaoConfig config) {
        super(config);
    }
    
    public DBAppInfoDtosDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling
        // it on a table that already exists does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, a column declared INTEGER PRIMARY KEY is the rowid alias, so inserting with
        // APP_ID null lets SQLite choose the id.
        db.execSQL("CREATE TABLE " + constraint + "'DBAPP_INFO_DTOS' (" +
                "'APP_ID' INTEGER PRIMARY KEY ," + // 0: appId
                "'NAME' TEXT," + // 1: name
                "'APP_DESCRIPTION' TEXT," + // 2: appDescription
                "'LOGO_URL' TEXT," + // 3: logoUrl
                "'CATEGORY_ID' INTEGER," + // 4: categoryId
                "'CATEGORY_NAME' TEXT," + // 5: categoryName
                "'APP_STATUS' TEXT," + // 6: appStatus
                "'CREATE_ID' INTEGER," + // 7: createId
                "'CREATE_TIME' INTEGER," + // 8: createTime
                "'UPDATE_ID' INTEGER," + // 9: updateId
                "'UPDATE_TIME' INTEGER," + // 10: updateTime
                "'IS_FREE' TEXT);"); // 11: isFree
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is true, IF EXISTS is added, so dropping a table that is not there does
        // not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBAPP_INFO_DTOS'";
        db.execSQL(sql);
    }

    /**
     * Copies the entity's fields into a prepared insert or update statement. Each parameter index
     * is one above its Properties ordinal; for example, updateTime has ordinal 10 and binds at 11.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBAppInfoDtos entity) {
        // greenDAO reuses its prepared statements, so values from the previous entity are cleared
        // first. Any parameter left unbound afterwards reaches SQLite as NULL.
        stmt.clearBindings();
 
        Long appId = entity.getAppId();
        if (appId != null) {
            // A null appId is skipped, which leaves APP_ID NULL, so SQLite assigns a fresh row id
            // on insert.
            stmt.bindLong(1, appId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String appDescription = entity.getAppDescription();
        if (appDescription != null) {
            stmt.bindString(3, appDescription);
        }
 
        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(4, logoUrl);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(5, categoryId);
        }
 
        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(6, categoryName);
        }
 
        String appStatus = entity.getAppStatus();
        if (appStatus != null) {
            stmt.bindString(7, appStatus);
        }
 
        Long createId = entity.getCreateId();
        if (createId != null) {
            stmt.bindLong(8, createId);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(9, createTime);
        }
 
        Long updateId = entity.getUpdateId();
        if (updateId != null) {
            stmt.bindLong(10, updateId);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(11, updateTime);
        }
 
        String isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindString(12, isFree);
        }
    }

    /**
     * Reads the primary key of the row at the cursor's current position without building the
     * entity.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key sits at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBAppInfoDtos readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor. Each column is checked with
        // isNull first, so SQL NULL becomes a Java null instead of a value from getLong or
        // getString.
        DBAppInfoDtos entity = new DBAppInfoDtos(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // appId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appDescription
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // logoUrl
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // categoryId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // categoryName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // appStatus
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // createId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // createTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // updateId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // updateTime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // isFree
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBAppInfoDtos entity, int offset) {
        // Fills an existing entity in place, as greenDAO does when it refreshes an object it
        // already holds. It uses the same ordinal-to-field mapping as the constructor call above.
        entity.setAppId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogoUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategoryId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCategoryName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAppStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUpdateId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setUpdateTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setIsFree(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBAppInfoDtos entity, long rowId) {
        // rowId is the id SQLite reported for the insert. Because APP_ID is the rowid alias, that
        // id is the primary key, so it is stored on the entity and returned.
        entity.setAppId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBAppInfoDtos entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getAppId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh existing entity objects through the
        // in-place readEntity.
        return true;
    }
    
}
