/*
 * Wraps the greenDAO DAO for department rows in one shared instance: getInstance rebinds the DAO
 * from App's DaoSession on every call, and the other methods save, query or delete through it.
 * Departments form a tree through ParentDepId. Rows with a NULL ParentDepId are the roots, and
 * several methods list, count or name the children of a given id. Batch saves run in one
 * transaction and replace rows that share a primary key.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;
import android.text.TextUtils;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.dao.DBContactsEntityDao;
import com.quarebex.bchat.db.dao.DBOrganizationEntityDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBOrganizationBiz {
    private static DBOrganizationBiz instance;
    private DBOrganizationEntityDao mDao;
    private static Context appContext;

    private DBOrganizationBiz() {
    }

    /**
     * Creates the shared instance on first use and keeps the application context rather than the
     * caller's. Every call, not only the first, reassigns mDao from App.getDaoSession(context), so
     * later queries use the DAO from the most recent call.
     */
    public static DBOrganizationBiz getInstance(Context context) {
        if (instance == null) {
            instance = new DBOrganizationBiz();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
        }
        DaoSession daoSession = App.getDaoSession(context);
        instance.mDao = daoSession.getDBOrganizationEntityDao();
        return instance;
    }

    /**
     * 存储部门列表
     */
    public void saveDataLists(final List<DBOrganizationEntity> contactsBeanList) {
        // Null or empty lists return without opening a transaction. Otherwise every
        // insertOrReplace runs inside one runInTx, so if an insert throws, none of the batch is
        // committed; a row whose key already exists is overwritten.
        if (contactsBeanList != null && !contactsBeanList.isEmpty()) {
            mDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < contactsBeanList.size(); i++) {
                        DBOrganizationEntity data = contactsBeanList.get(i);
                        mDao.insertOrReplace(data);
                    }
                }
            });
        }
    }

    /**
     * 存储单条数据
     */
    public void saveData(final DBOrganizationEntity contactsBean) {
        if (contactsBean != null) {
            mDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    mDao.insertOrReplace(contactsBean);
                }
            });
        }
    }

    /**
     * 查找ParentDepId为空的部门数据
     */
    public List<DBOrganizationEntity> loadOrganizationAllData() {
        QueryBuilder<DBOrganizationEntity> qb = mDao.queryBuilder();
        // These are the roots of the department tree: only rows whose ParentDepId is NULL match.
        qb.where(DBOrganizationEntityDao.Properties.ParentDepId.isNull());
        List<DBOrganizationEntity> list = qb.list();
        return list;
    }

    /**
     * 查找相对应得ParentDepId的数据
     */
    public List<DBOrganizationEntity> loadParentDepIdObject(String parentDepId){
        QueryBuilder<DBOrganizationEntity> queryBuilder = mDao.queryBuilder();
        // This is the same child lookup as loadparentList, but the id is passed and bound as a
        // String.
        queryBuilder.where(DBOrganizationEntityDao.Properties.ParentDepId.eq(parentDepId));
        List<DBOrganizationEntity> list = queryBuilder.list();
        return list;
    }

    /**
     * 查找相对应得ParentDepId的数据的条数
     */
    public int loadParentDepIdNumber(long parentDepId){
        QueryBuilder<DBOrganizationEntity> queryBuilder = mDao.queryBuilder();
        queryBuilder.where(DBOrganizationEntityDao.Properties.ParentDepId.eq(parentDepId));
        // Every matching row is loaded just to take the list size; an id with no children gives 0.
        int parentDepSize = queryBuilder.list().size();
        if (parentDepSize<=0){
            parentDepSize = 0;
        }
        return parentDepSize;
    }

    /**
     * 查找ParentDepId为指定值的数据的条数
     */
    public long loadparentDepId(long departmentId){
        QueryBuilder<DBOrganizationEntity> qb = mDao.queryBuilder();
        qb.where(DBOrganizationEntityDao.Properties.ParentDepId.eq(departmentId));
        List<DBOrganizationEntity> listSize = qb.list();
        long parentDepId = 0;
        if (listSize.size() > 0){
            // The child count is returned as a long, or 0 when there are none; e.g. three rows
            // with ParentDepId 5 make loadparentDepId(5) return 3.
            parentDepId = listSize.size();
        }
        return parentDepId;
    }

    /**
     * 查找ParentDepId为指定值的数据
     */
    public List<DBOrganizationEntity> loadparentList(long departmentId){
        QueryBuilder<DBOrganizationEntity> qb = mDao.queryBuilder();
        qb.where(DBOrganizationEntityDao.Properties.ParentDepId.eq(departmentId));
        List<DBOrganizationEntity> listSize = qb.list();
        return listSize;
    }


    /***
     * 查找ParentDepId为指定值的第一条数据的DepartmentName，没有则返回null
     */
    public String loadDepartmentName(long departmentId){
        QueryBuilder<DBOrganizationEntity> qb = mDao.queryBuilder();
        // This matches on ParentDepId, not DepartmentId, so the name returned is that of the first
        // child of departmentId. loadDepartName is the lookup by the department's own id.
        qb.where(DBOrganizationEntityDao.Properties.ParentDepId.eq(departmentId));
        String departmentName = null;
        // Each qb.list() call runs the query again: once for the size test and once to read row 0.
        if (qb.list().size()>0){
            departmentName = qb.list().get(0).getDepartmentName();
        }
        // An empty name is turned into null, so callers only need a null check.
        if (TextUtils.isEmpty(departmentName)){
            departmentName = null;
        }
        return departmentName;
    }

    // 通过部门ID查询部门名称
    public String loadDepartName(long departmentId){
        QueryBuilder<DBOrganizationEntity> qb = mDao.queryBuilder();
        // If several rows share this DepartmentId, the name comes from the first row the query
        // returns.
        qb.where(DBOrganizationEntityDao.Properties.DepartmentId.eq(departmentId));
        String departmentName = null;
        if (qb.list().size()>0){
            departmentName = qb.list().get(0).getDepartmentName();
        }
        if (TextUtils.isEmpty(departmentName)){
            departmentName = null;
        }
        return departmentName;
    }

    /**
     * 删除指定数据
     */
    public void deleteData(DBOrganizationEntity data) {
        // 删除操作
        mDao.delete(data);
    }

    /**
     * 删除所有表中的数据
     */
    public void deleteAllData() {
        // 删除所有操作
        mDao.deleteAll();
    }


}
