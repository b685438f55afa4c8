/*
 * Persists app info records through a greenDAO DAO held by a process-wide singleton. getInstance
 * creates the object once, keeps the application object as its context, and reads the DAO from the
 * session again on every call, so callers go through getInstance before using any other method.
 * Writes use insertOrReplace inside session transactions. Reads go through query builders, and the
 * all-rows read turns an empty result into null.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBAppInfoDtos;
import com.quarebex.bchat.db.dao.DBAppInfoDtosDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DBAppInfoDtosBiz {

    private static DBAppInfoDtosBiz instance = null;
    private static Context appContext = null;
    private DBAppInfoDtosDao mDao;
    private DBAppInfoDtosBiz() {

    }

    /**
     * Each call replaces mDao with the DAO from whatever session App.getDaoSession returns at that
     * moment. The stored appContext is set only on the first call.
     */
    public static DBAppInfoDtosBiz getInstance() {
        if( instance == null){
            instance = new DBAppInfoDtosBiz();
            if ( appContext == null ) {
                appContext = App.getInstance();
            }
        }
        DaoSession daoSession = App.getDaoSession(appContext);
        instance.mDao=daoSession.getDBAppInfoDtosDao();
        return instance;
    }

    /**
     * A null or empty list returns before any transaction starts. Otherwise every item is written
     * in one transaction, so an exception part-way rolls back the whole list.
     */
    public void saveAppsDataList( final List<DBAppInfoDtos> appList) {
        if (appList == null || appList.isEmpty()) {
            return;
        }

        mDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < appList.size(); i++) {
                    DBAppInfoDtos data = appList.get(i);
                    mDao.insertOrReplace(data);
                }
            }
        });
    }

    public void addAppDataInfo(final DBAppInfoDtos appInfo) {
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
    public  ArrayList<DBAppInfoDtos> loadAppsAllData() {
        QueryBuilder<DBAppInfoDtos> qb = mDao.queryBuilder();
        ArrayList<DBAppInfoDtos> applist = (ArrayList<DBAppInfoDtos>) qb.list();
        // Callers get null rather than an empty list when the table has no rows, so they must
        // null-check before iterating.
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
    public DBAppInfoDtos loadAppData(long appId) {
        QueryBuilder<DBAppInfoDtos> qb = mDao.queryBuilder();
        // Filters on the AppId property and keeps only the first hit; zero hits give null.
        qb.where(DBAppInfoDtosDao.Properties.AppId.eq(appId));
        //执行查询
        ArrayList<DBAppInfoDtos> applist = (ArrayList<DBAppInfoDtos>) qb.list();
        DBAppInfoDtos appData = null;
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
        // Deletes by primary key, whereas loadAppData filters on the AppId property.
        mDao.deleteByKey(appId);
    }

    public void deleteAllAppId() {
        mDao.deleteAll();
    }
    /**
     * 更新数据库 ，根据该应用的ID
     */
    public void updateDataAppId( DBAppInfoDtos appInfo) {
        // A null argument is ignored; otherwise update writes the entity back by its key.
        if(appInfo!=null){
            mDao.update(appInfo);
        }

    }


}
