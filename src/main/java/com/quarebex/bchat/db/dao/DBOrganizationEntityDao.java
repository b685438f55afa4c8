/*
 * Maps DBOrganizationEntity objects to rows of a three-column SQLite table through greenDAO's
 * AbstractDao, keyed by a Long department id. The static createTable and dropTable manage the
 * schema. The base class calls bindValues to write an entity into an insert or update statement,
 * and readKey and readEntity to turn cursor rows back into objects. Column positions are shared by
 * the Properties ordinals, the CREATE TABLE order, the 1-based bind indices and the cursor
 * offsets, so all four must change together.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBORGANIZATION_ENTITY".
*/
public class DBOrganizationEntityDao extends AbstractDao<DBOrganizationEntity, Long> {

    public static final String TABLENAME = "DBORGANIZATION_ENTITY";

    /**
     * Properties of entity DBOrganizationEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes departmentId the key column, and each ordinal
         * is the column's position in the table and in cursor reads.
         */
        public final static Property DepartmentId = new Property(0, Long.class, "departmentId", true, "DEPARTMENT_ID");
        public final static Property DepartmentName = new Property(1, String.class, "departmentName", false, "DEPARTMENT_NAME");
        public final static Property ParentDepId = new Property(2, String.class, "parentDepId", false, "PARENT_DEP_ID");
    };


    public DBOrganizationEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DBOrganizationEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts "CREATE TABLE IF NOT EXISTS", so running it against
        // an existing table does nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DBORGANIZATION_ENTITY' (" + //
                "'DEPARTMENT_ID' INTEGER PRIMARY KEY ," + // 0: departmentId
                "'DEPARTMENT_NAME' TEXT ," + // 1: departmentName
                "'PARENT_DEP_ID' TEXT);"); // 2: parentDepId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBORGANIZATION_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBOrganizationEntity entity) {
        // The compiled statement is reused between calls, so clearing it first leaves each null
        // field bound as SQL NULL rather than the previous entity's value; bind indices are
        // 1-based, e.g. ordinal 2 (parentDepId) binds at index 3.
        stmt.clearBindings();
 
        Long departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindLong(1, departmentId);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(2, departmentName);
        }
 
        String parentDepId = entity.getParentDepId();
        if (parentDepId != null) {
            stmt.bindString(3, parentDepId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so with offset 3 the key comes
        // from cursor column 3; a NULL key yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBOrganizationEntity readEntity(Cursor cursor, int offset) {
        DBOrganizationEntity entity = new DBOrganizationEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // departmentId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // departmentName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // parentDepId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBOrganizationEntity entity, int offset) {
        entity.setDepartmentId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDepartmentName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentDepId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBOrganizationEntity entity, long rowId) {
        // DEPARTMENT_ID is an INTEGER PRIMARY KEY and so serves as the SQLite rowid; an entity
        // inserted with a null id gets the generated rowid written back here.
        entity.setDepartmentId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBOrganizationEntity entity) {
        if(entity != null) {
            return entity.getDepartmentId();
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
