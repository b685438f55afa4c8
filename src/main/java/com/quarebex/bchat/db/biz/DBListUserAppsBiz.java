/*
 * Stores a user's app list entries through a greenDAO DAO behind a singleton that takes the
 * application object as its context and reads the DAO again on each getInstance call. Entries are
 * written with insertOrReplace inside transactions and read by their AppId. updateDataAppId
 * changes only the userAddStatus of an entry that is already stored.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBListUserApps;
import com.quarebex.bchat.db.dao.DBListUserAppsDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DBListUserAppsBiz {


    private static DBListUserAppsBiz instance = null;
    private static Context appContext = null;
    private DBListUserAppsDao mDao;

    private DBListUserAppsBiz() {

    }

    public static DBListUserAppsBiz getInstance() {
        if( instance == null){
            instance = new DBListUserAppsBiz();
            if ( appContext == null ) {
                appContext = App.getInstance();
            }
        }
        DaoSession daoSession = App.getDaoSession(appContext);
        instance.mDao=daoSession.getDBListUserAppsDao();
        return instance;
    }

    /**
     * A null or empty list returns at once. Otherwise every entry is written in one transaction,
     * so an exception part-way rolls back the whole list.
     */
    public void saveUserAppsDataList( final List<DBListUserApps> appList) {
        if (appList == null || appList.isEmpty()) {
            return;
        }

        mDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < appList.size(); i++) {
                    DBListUserApps data = appList.get(i);
                    mDao.insertOrReplace(data);
                }
            }
        });
    }

    public void addAppDataInfo(final DBListUserApps appInfo) {
        if (appInfo != null) {
            mDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    // 保存应用数据到数据库
                    mDao.insertOrReplace(appInfo);
                }
            });
        }
    }

    /**
     * 加载所有的数据
     * @return
     */
    public  ArrayList<DBListUserApps> loadMyAllData() {
        QueryBuilder<DBListUserApps> qb = mDao.queryBuilder();
        ArrayList<DBListUserApps> applist = (ArrayList<DBListUserApps>) qb.list();
        // An empty table gives null rather than an empty list, so callers must null-check.
        if (applist == null || applist.size() <= 0) {
            applist = null;
        }

        return applist;
    }

    /**
     * 获取某一个应用的数据
     * @param appId
     * @return
     */
    public DBListUserApps loadAppData(long appId) {
        QueryBuilder<DBListUserApps> qb = mDao.queryBuilder();
        // Filters on the AppId property and returns the first match, or null.
        qb.where(DBListUserAppsDao.Properties.AppId.eq(appId));
        //执行查询
        ArrayList<DBListUserApps> applist = (ArrayList<DBListUserApps>) qb.list();
        DBListUserApps appData = null;
        if (applist != null && applist.size() > 0) {
            appData = applist.get(0);
        }

        return appData;
    }

    /**
     * 根据应用ID删除该应用
     * @param appId
     */
    public void deleteDataAppId(long appId) {
        // Deletes by primary key, whereas loadAppData matches on the AppId property.
        mDao.deleteByKey(appId);
    }

    public void deleteAllAppId() {
        mDao.deleteAll();
    }
    /**
     * 更新数据库 ，根据该应用的ID
     */
    public void updateDataAppId(long appId,String userAddStatus) {
        // Reads the entry through loadAppData, so the match is on the AppId property. If no entry
        // exists the call does nothing; otherwise the status is set and the row is written back by
        // its key.
        DBListUserApps appInfo = loadAppData(appId);
        if(appInfo!=null){
            appInfo.setUserAddStatus(userAddStatus);
            mDao.update(appInfo);
        }

    }


}
