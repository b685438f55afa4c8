/*
 * Builds one working context over the shared database. For each of fifteen entity types it copies
 * the DaoConfig that DaoMaster registered, gives the copy an identity scope of the requested type,
 * creates the DAO on it and records the DAO against its entity class. Callers then use the typed
 * getters, or the inherited generic methods that look up the DAO by an entity's class. The config
 * copies are kept as fields because clear() empties their identity scopes. The constructor reads
 * daoConfigMap by DAO class, so every DAO listed here must first have been registered by
 * DaoMaster.
 */
package com.quarebex.bchat.db;

import android.database.sqlite.SQLiteDatabase;

import com.quarebex.bchat.db.bean.DBActionEntity;
import com.quarebex.bchat.db.bean.DBAppInfoDtos;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;
import com.quarebex.bchat.db.bean.DBListUserApps;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.bean.DBTaskDetailEntity;
import com.quarebex.bchat.db.bean.DBTaskPictureEntity;
import com.quarebex.bchat.db.bean.DBTaskTodayEntity;
import com.quarebex.bchat.db.bean.DbPicurlEntity;
import com.quarebex.bchat.db.bean.DbTaskEntity;
import com.quarebex.bchat.db.bean.DbTaskScheduleListEntity;
import com.quarebex.bchat.db.bean.DbTaskTypeEntity;
import com.quarebex.bchat.db.bean.DbtaskCommentsEntity;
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

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 说明：用于管理dao entity
 */
public class DaoSession extends AbstractDaoSession {

    //步骤4：声明dao配置
	private final  DaoConfig dBActionEntityDaoConfig;
	/**
	 * Each config is this session's own copy and holds the identity scope that caches entities for
	 * its table; keeping the copies apart from DaoMaster's map lets several sessions hold separate
	 * caches.
	 */
	private final  DaoConfig dbTaskScheduleListEntityDaoConfig;
	private final  DaoConfig dbtaskCommentsEntityDaoConfig;
	private final  DaoConfig dbPicurlEntityDaoConfig;
	private final  DaoConfig dBContactsEntityDaoConfig;
	private final  DaoConfig dbTaskEntityDaoConfig;
	private final  DaoConfig dbTaskTypeEntityDaoConfig;
	private final  DaoConfig dBOrganizationEntityDaoConfig;
	private final  DaoConfig dBTaskDetailEntityDaoConfig;
	private final  DaoConfig dBTaskTodayEntityDaoConfig;
	private final  DaoConfig dbImGroupInfoEntityDaoConfig;
	private final  DaoConfig dbImGroupMemberEntityDaoConfig;
	private final  DaoConfig dBAppInfoDtosDaoConfig;
	private final  DaoConfig dBListUserAppsDaoConfig;
	private final  DaoConfig dBTaskPictureEntityDaoConfig;

	//步骤5：声明dao
	private final DBActionEntityDao dBActionEntityDao;
	/**
	 * There is one DAO per entity, created once in the constructor and returned by the getters, so
	 * every caller of one session goes through the same DAO and its cache.
	 */
	private final DbTaskScheduleListEntityDao dbTaskScheduleListEntityDao;
	private final DbtaskCommentsEntityDao dbtaskCommentsEntityDao;
	private final DbPicurlEntityDao dbPicurlEntityDao;
	private final DBContactsEntityDao dBContactsEntityDao;
	private final DbTaskEntityDao dbTaskEntityDao;
	private final DbTaskTypeEntityDao dbTaskTypeEntityDao;
	private final DBOrganizationEntityDao dBOrganizationEntityDao;
	private final DBTaskDetailEntityDao dBTaskDetailEntityDao;
	private final DBTaskTodayEntityDao dBTaskTodayEntityDao;
	private final DBImGroupInfoEntityDao dbImGroupInfoEntityDao;
	private final DBImGroupMemberEntityDao dbImGroupMemberEntityDao;
	private final DBAppInfoDtosDao dBAppInfoDtosDao;
	private final DBListUserAppsDao dBListUserAppsDao;
	private final DBTaskPictureEntityDao dBTaskPictureEntityDao;


    /**
     * The daoConfigMap is the one filled by DaoMaster's registerDaoClass calls and keyed by DAO
     * class. A DAO missing from it makes get return null and the following clone call throw a
     * NullPointerException, so steps 6 to 8 must list exactly the classes that DaoMaster
     * registers.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The superclass keeps db for the generic operations that run through the registered DAOs.
        super(db);
		//步骤6：初始化dao配置
		dBActionEntityDaoConfig = daoConfigMap.get(DBActionEntityDao.class).clone();
        // Cloning first means initIdentityScope acts on this session's copy only. The default
        // newSession passes Session for a per-session cache, while DaoMaster.newSession(type) lets
        // a caller pick another scope type.
        dBActionEntityDaoConfig.initIdentityScope(type);

		dbTaskScheduleListEntityDaoConfig = daoConfigMap.get(DbTaskScheduleListEntityDao.class).clone();
		dbTaskScheduleListEntityDaoConfig.initIdentityScope(type);

		dbtaskCommentsEntityDaoConfig = daoConfigMap.get(DbtaskCommentsEntityDao.class).clone();
		dbtaskCommentsEntityDaoConfig.initIdentityScope(type);

		dbPicurlEntityDaoConfig = daoConfigMap.get(DbPicurlEntityDao.class).clone();
		dbPicurlEntityDaoConfig.initIdentityScope(type);

		dBContactsEntityDaoConfig = daoConfigMap.get(DBContactsEntityDao.class).clone();
		dBContactsEntityDaoConfig.initIdentityScope(type);

		dbTaskEntityDaoConfig = daoConfigMap.get(DbTaskEntityDao.class).clone();
		dbTaskEntityDaoConfig.initIdentityScope(type);

		dbTaskTypeEntityDaoConfig = daoConfigMap.get(DbTaskTypeEntityDao.class).clone();
		dbTaskTypeEntityDaoConfig.initIdentityScope(type);

		dBOrganizationEntityDaoConfig = daoConfigMap.get(DBOrganizationEntityDao.class).clone();
		dBOrganizationEntityDaoConfig.initIdentityScope(type);

		dBTaskDetailEntityDaoConfig = daoConfigMap.get(DBTaskDetailEntityDao.class).clone();
		dBTaskDetailEntityDaoConfig.initIdentityScope(type);

		dBTaskTodayEntityDaoConfig = daoConfigMap.get(DBTaskTodayEntityDao.class).clone();
		dBTaskTodayEntityDaoConfig.initIdentityScope(type);

		dbImGroupInfoEntityDaoConfig = daoConfigMap.get(DBImGroupInfoEntityDao.class).clone();
		dbImGroupInfoEntityDaoConfig.initIdentityScope(type);

		dbImGroupMemberEntityDaoConfig = daoConfigMap.get(DBImGroupMemberEntityDao.class).clone();
		dbImGroupMemberEntityDaoConfig.initIdentityScope(type);

		dBAppInfoDtosDaoConfig = daoConfigMap.get(DBAppInfoDtosDao.class).clone();
		dBAppInfoDtosDaoConfig.initIdentityScope(type);

		dBListUserAppsDaoConfig = daoConfigMap.get(DBListUserAppsDao.class).clone();
		dBListUserAppsDaoConfig.initIdentityScope(type);

		dBTaskPictureEntityDaoConfig = daoConfigMap.get(DBTaskPictureEntityDao.class).clone();
		dBTaskPictureEntityDaoConfig.initIdentityScope(type);


		//步骤7：实例化dao类
		dBActionEntityDao = new DBActionEntityDao(dBActionEntityDaoConfig, this);
		// Each DAO receives its session-specific config and this session; the DAOs are created
		// only after all their configs have their identity scopes set, since each DAO is built
		// from its config.
		dbTaskScheduleListEntityDao = new DbTaskScheduleListEntityDao(dbTaskScheduleListEntityDaoConfig, this);
		dbtaskCommentsEntityDao = new DbtaskCommentsEntityDao(dbtaskCommentsEntityDaoConfig, this);
		dbPicurlEntityDao = new DbPicurlEntityDao(dbPicurlEntityDaoConfig, this);
		dBContactsEntityDao = new DBContactsEntityDao(dBContactsEntityDaoConfig, this);
		dbTaskEntityDao = new DbTaskEntityDao(dbTaskEntityDaoConfig, this);
		dbTaskTypeEntityDao = new DbTaskTypeEntityDao(dbTaskTypeEntityDaoConfig, this);
		dBOrganizationEntityDao = new DBOrganizationEntityDao(dBOrganizationEntityDaoConfig, this);
		dBTaskDetailEntityDao = new DBTaskDetailEntityDao(dBTaskDetailEntityDaoConfig, this);
		dBTaskTodayEntityDao = new DBTaskTodayEntityDao(dBTaskTodayEntityDaoConfig, this);
		dbImGroupInfoEntityDao = new DBImGroupInfoEntityDao(dbImGroupInfoEntityDaoConfig, this);
		dbImGroupMemberEntityDao = new DBImGroupMemberEntityDao(dbImGroupMemberEntityDaoConfig, this);
		dBAppInfoDtosDao = new DBAppInfoDtosDao(dBAppInfoDtosDaoConfig, this);
		dBListUserAppsDao = new DBListUserAppsDao(dBListUserAppsDaoConfig, this);
		dBTaskPictureEntityDao = new DBTaskPictureEntityDao(dBTaskPictureEntityDaoConfig, this);


        //步骤8：注册到列表中操作bean
		registerDao(DBActionEntity.class, dBActionEntityDao);
		// Maps each entity class to its DAO so that the inherited generic calls, such as inserting
		// or loading an entity by its class, can find the right DAO.
		registerDao(DbTaskScheduleListEntity.class, dbTaskScheduleListEntityDao);
		registerDao(DbtaskCommentsEntity.class, dbtaskCommentsEntityDao);
		registerDao(DbPicurlEntity.class, dbPicurlEntityDao);
		registerDao(DBContactsEntity.class, dBContactsEntityDao);
		registerDao(DbTaskEntity.class, dbTaskEntityDao);
		registerDao(DbTaskTypeEntity.class, dbTaskTypeEntityDao);
		registerDao(DBOrganizationEntity.class, dBOrganizationEntityDao);
		registerDao(DBTaskDetailEntity.class, dBTaskDetailEntityDao);
		registerDao(DBTaskTodayEntity.class, dBTaskTodayEntityDao);
		registerDao(DBImGroupInfoEntity.class, dbImGroupInfoEntityDao);
		registerDao(DBImGroupMemberEntity.class, dbImGroupMemberEntityDao);
		registerDao(DBAppInfoDtos.class, dBAppInfoDtosDao);
		registerDao(DBListUserApps.class, dBListUserAppsDao);
		registerDao(DBTaskPictureEntity.class, dBTaskPictureEntityDao);
    }

    /**
     * Empties the identity scope of all fifteen configs, so later loads through this session build
     * entities from fresh queries instead of returning cached instances. Without it, after a row
     * is changed by a statement that bypasses this session's DAOs, a load by key can still return
     * the earlier cached object. The database itself and other sessions' caches are not touched.
     */
    public void clear() {

		//步骤9：清除操作类的缓存
		dBActionEntityDaoConfig.getIdentityScope().clear();
		dbTaskScheduleListEntityDaoConfig.getIdentityScope().clear();
		dbtaskCommentsEntityDaoConfig.getIdentityScope().clear();
		dbPicurlEntityDaoConfig.getIdentityScope().clear();
		dBContactsEntityDaoConfig.getIdentityScope().clear();
		dbTaskEntityDaoConfig.getIdentityScope().clear();
		dbTaskTypeEntityDaoConfig.getIdentityScope().clear();
		dBOrganizationEntityDaoConfig.getIdentityScope().clear();
		dBTaskDetailEntityDaoConfig.getIdentityScope().clear();
		dBTaskTodayEntityDaoConfig.getIdentityScope().clear();
		dbImGroupInfoEntityDaoConfig.getIdentityScope().clear();
		dbImGroupMemberEntityDaoConfig.getIdentityScope().clear();
		dBAppInfoDtosDaoConfig.getIdentityScope().clear();
		dBListUserAppsDaoConfig.getIdentityScope().clear();
		dBTaskPictureEntityDaoConfig.getIdentityScope().clear();

    }


	//步骤10：为操作类添加访问方法
	public DBActionEntityDao getDBActionEntityDao() {
		// Each getter returns the DAO built in the constructor, the same instance on every call
		// for the life of this session.
		return dBActionEntityDao;
	}

	public DbTaskScheduleListEntityDao getDbTaskScheduleListEntityDao() {
		return dbTaskScheduleListEntityDao;
	}

	public DbtaskCommentsEntityDao getDbtaskCommentsEntityDao() {
		return dbtaskCommentsEntityDao;
	}

	public DbPicurlEntityDao getDbPicurlEntityDao() {
		return dbPicurlEntityDao;
	}

	public DBContactsEntityDao getDBContactsEntityDao() {
		return dBContactsEntityDao;
	}

	public DbTaskEntityDao getDbTaskEntityDao() {
		return dbTaskEntityDao;
	}

	public DbTaskTypeEntityDao getDbTaskTypeEntityDao() {
		return dbTaskTypeEntityDao;
	}

	public DBOrganizationEntityDao getDBOrganizationEntityDao() {
		return dBOrganizationEntityDao;
	}

	public DBTaskDetailEntityDao getDBTaskDetailEntityDao() {
		return dBTaskDetailEntityDao;
	}

	public DBTaskTodayEntityDao getDBTaskTodayEntityDao() {
		return dBTaskTodayEntityDao;
	}

	public DBImGroupInfoEntityDao getDbImGroupInfoEntityDao() {
		return dbImGroupInfoEntityDao;
	}

	public DBImGroupMemberEntityDao getDbImGroupMemberEntityDao() {
		return dbImGroupMemberEntityDao;
	}

	public DBAppInfoDtosDao getDBAppInfoDtosDao() {
		return dBAppInfoDtosDao;
	}

	public DBListUserAppsDao getDBListUserAppsDao() {
		return dBListUserAppsDao;
	}

	public DBTaskPictureEntityDao getDBTaskPictureEntityDao() {
		return dBTaskPictureEntityDao;
	}

}
