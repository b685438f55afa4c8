/*
 * Defines the greenDAO schema at version 6. The static createAllTables and dropAllTables pass a
 * flag to each of fifteen DAO classes, and the constructor registers the same fifteen classes so
 * that their configs land in the inherited daoConfigMap. OpenHelper creates the tables on first
 * open, and DevOpenHelper handles a version rise by dropping and recreating every table. A
 * DaoMaster is built on an opened SQLiteDatabase and hands out DaoSession objects that share that
 * database and config map.
 */
package com.quarebex.bchat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quarebex.bchat.db.dao.DBActionEntityDao;
import com.quarebex.bchat.db.dao.DBAppInfoDtosDao;
import com.quarebex.bchat.db.dao.DBContactsEntityDao;
import com.quarebex.bchat.db.dao.DBImGroupInfoEntityDao;
import com.quarebex.bchat.db.dao.DBImGroupMemberEntityDao;
import com.quarebex.bchat.db.dao.DBListUserAppsDao;
import com.quarebex.bchat.db.dao.DBOrganizationEntityDao;
import com.quarebex.bchat.db.dao.DBTaskDetailEntityDao;
import com.quarebex.bchat.db.dao.DBTaskPictureEntityDao;
import com.quarebex.bchat.db.dao.DBTaskTodayEntityDao;
import com.quarebex.bchat.db.dao.DbPicurlEntityDao;
import com.quarebex.bchat.db.dao.DbTaskEntityDao;
import com.quarebex.bchat.db.dao.DbTaskScheduleListEntityDao;
import com.quarebex.bchat.db.dao.DbTaskTypeEntityDao;
import com.quarebex.bchat.db.dao.DbtaskCommentsEntityDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 说明：数据库操作对象总管理，用于管理与创建数据库表,注册dao file目录
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Goes to both SQLiteOpenHelper and the superclass; raising it makes a device with a lower
     * stored version run onUpgrade on next open.
     */
    public static final int SCHEMA_VERSION = 6;

	 /**
	  * The ifNotExists flag is handed unchanged to each DAO's static createTable; onCreate passes
	  * false because the database is new at that point.
	  */
	 public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
	    	//步骤1：注册dao
			DBActionEntityDao.createTable(db, ifNotExists);
			DbTaskScheduleListEntityDao.createTable(db, ifNotExists);
			DbtaskCommentsEntityDao.createTable(db, ifNotExists);
			DbPicurlEntityDao.createTable(db, ifNotExists);
			DBContactsEntityDao.createTable(db, ifNotExists);
			DbTaskEntityDao.createTable(db, ifNotExists);
			DbTaskTypeEntityDao.createTable(db, ifNotExists);
			DBOrganizationEntityDao.createTable(db, ifNotExists);
			DBTaskDetailEntityDao.createTable(db, ifNotExists);
			DBTaskTodayEntityDao.createTable(db, ifNotExists);
			DBImGroupInfoEntityDao.createTable(db, ifNotExists);
			DBImGroupMemberEntityDao.createTable(db, ifNotExists);
			DBAppInfoDtosDao.createTable(db, ifNotExists);
			DBListUserAppsDao.createTable(db, ifNotExists);
			DBTaskPictureEntityDao.createTable(db, ifNotExists);

	    }
	    
	    /**
	     * Lists the same fifteen DAOs as createAllTables; the two lists must stay in step so that
	     * DevOpenHelper's drop-then-create cycle covers every table.
	     */
	    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
	    	//步骤2：注册dao
			DBActionEntityDao.dropTable(db, ifExists);
			DbTaskScheduleListEntityDao.dropTable(db, ifExists);
			DbtaskCommentsEntityDao.dropTable(db, ifExists);
			DbPicurlEntityDao.dropTable(db, ifExists);
			DBContactsEntityDao.dropTable(db, ifExists);
			DbTaskEntityDao.dropTable(db, ifExists);
			DbTaskTypeEntityDao.dropTable(db, ifExists);
			DBOrganizationEntityDao.dropTable(db, ifExists);
			DBTaskDetailEntityDao.dropTable(db, ifExists);
			DBTaskTodayEntityDao.dropTable(db, ifExists);
			DBImGroupInfoEntityDao.dropTable(db, ifExists);
			DBImGroupMemberEntityDao.dropTable(db, ifExists);
			DBAppInfoDtosDao.dropTable(db, ifExists);
			DBListUserAppsDao.dropTable(db, ifExists);
			DBTaskPictureEntityDao.dropTable(db, ifExists);

	    }
    
	    /**
	     * Abstract because SQLiteOpenHelper's onUpgrade is left to subclasses such as
	     * DevOpenHelper; this class fixes only the version and the first-open table creation.
	     */
	    public static abstract class OpenHelper extends SQLiteOpenHelper {
	    	
	    	public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
	    		super(context, name, factory, SCHEMA_VERSION);
	    	}
	    	
	    	@Override
	    	public void onCreate(SQLiteDatabase db) {
	    		Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
	    		createAllTables(db, false);
	    	}
	    }

    /**
     * 实例化DaoMaster并注册所有dao
     */
    public DaoMaster(SQLiteDatabase db) {
        // The superclass keeps db and the version; each registerDaoClass below stores a DaoConfig
        // in daoConfigMap, which DaoSession's constructor later reads by DAO class.
        super(db, SCHEMA_VERSION);
        //步骤3：注册dao
        registerDaoClass(DBActionEntityDao.class);
        registerDaoClass(DbTaskScheduleListEntityDao.class);
        registerDaoClass(DbtaskCommentsEntityDao.class);
        registerDaoClass(DbPicurlEntityDao.class);
        registerDaoClass(DBContactsEntityDao.class);
        registerDaoClass(DbTaskEntityDao.class);
        registerDaoClass(DbTaskTypeEntityDao.class);
        registerDaoClass(DBOrganizationEntityDao.class);
        registerDaoClass(DBTaskDetailEntityDao.class);
        registerDaoClass(DBTaskTodayEntityDao.class);
        registerDaoClass(DBImGroupInfoEntityDao.class);
        registerDaoClass(DBImGroupMemberEntityDao.class);
        registerDaoClass(DBAppInfoDtosDao.class);
        registerDaoClass(DBListUserAppsDao.class);
        registerDaoClass(DBTaskPictureEntityDao.class);

    }


    @Override
    public DaoSession newSession() {
        // Session scope makes the session cache loaded entities by key, so two loads of the same
        // row through one session return one instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Every session gets the same db and daoConfigMap; DaoSession clones each config, so
        // sessions made here keep separate identity caches.
        return new DaoSession(db, type, daoConfigMap);
    }

    /*-------------升级数据库-------------*/
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Example: a device with stored version 5 that opens with SCHEMA_VERSION 6 arrives
            // here with oldVersion 5 and newVersion 6; all fifteen tables are dropped and then
            // recreated by onCreate, so every previously stored row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
