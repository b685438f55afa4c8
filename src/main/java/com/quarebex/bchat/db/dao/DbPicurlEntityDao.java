/*
 * Persists DbPicurlEntity objects in the three-column table DB_PICURL_ENTITY: an autoincrementing
 * ID key, an INTERACTION_ID number and a URL string. bindValues, readKey and both readEntity
 * methods use positions 0 to 2 in Properties order, binding at ordinal + 1 and reading at offset +
 * ordinal, and updateKeyAfterInsert writes the row id SQLite assigned back into id.
 */
package com.quarebex.bchat.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DbPicurlEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DB_PICURL_ENTITY".
*/
public class DbPicurlEntityDao extends AbstractDao<DbPicurlEntity, Long> {

    public static final String TABLENAME = "DB_PICURL_ENTITY";

    /**
     * Properties of entity DbPicurlEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals 0 to 2 are also column positions: Url at 2 is bound at 3 and read from
         * offset + 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property InteractionId = new Property(1, Long.class, "interactionId", false, "INTERACTION_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
    };


    public DbPicurlEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DbPicurlEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that only grow and never reuse the id of a
        // deleted row, kept track of in its sqlite_sequence table; leaving id null on insert lets
        // SQLite pick the value.
        db.execSQL("CREATE TABLE " + constraint + "'DB_PICURL_ENTITY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'INTERACTION_ID' INTEGER ," + // 1: interactionId
                "'URL' TEXT);"); // 2: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DB_PICURL_ENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbPicurlEntity entity) {
        // Clearing first makes any null field skipped below end up NULL instead of keeping a value
        // from the entity bound before.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // INTERACTION_ID is a plain INTEGER with no foreign-key constraint, so nothing in this
        // schema checks that the referenced row exists.
        Long interactionId = entity.getInteractionId();
        if (interactionId != null) {
            stmt.bindLong(2, interactionId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbPicurlEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset through offset + 2, mapping NULL to null for
        // each.
        DbPicurlEntity entity = new DbPicurlEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // interactionId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbPicurlEntity entity, int offset) {
        // Overwrites all three fields of the given instance, so NULL columns clear earlier values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInteractionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbPicurlEntity entity, long rowId) {
        // Stores the row id from the insert as the entity's id, so the entity now carries the key
        // that finds its row later.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbPicurlEntity entity) {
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
