/*
 * Keeps group info records through a greenDAO DAO reached via a singleton that fetches the DAO
 * again on each getInstance call. Groups are looked up by their ImGroupId string, and saves use
 * insertOrReplace within session transactions. The group-name update reads the row through
 * loadData, changes the name and writes the row back.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.db.dao.DBImGroupInfoEntityDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DBImGroupInfoEntitybiz {

    private static Context appContext;
    private static DBImGroupInfoEntitybiz instance;
    private DBImGroupInfoEntityDao mDao;

    private DBImGroupInfoEntitybiz() {

    }

    /**
     * The application context of the first context is kept. The DAO is
     * fetched again on every call.
     */
    public static DBImGroupInfoEntitybiz getInstance(Context context) {
        if (instance == null) {
            instance = new DBImGroupInfoEntitybiz();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
        }

        DaoSession daoSession = App.getDaoSession(context);
        instance.mDao = daoSession.getDbImGroupInfoEntityDao();

        return instance;
    }

    /**
     * Counts all stored groups and narrows the long result to int.
     */
    public int getCount(){
       return (int) mDao.count();
    }

    /**
     * A null or empty list returns at once. Otherwise every entry is inserted or replaced in one
     * transaction, so a failure rolls back the whole list.
     */
    public void saveDataLists(final List<DBImGroupInfoEntity> mNewList) {
        if (mNewList == null || mNewList.isEmpty()) {
            return;
        }

        mDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < mNewList.size(); i++) {
                    DBImGroupInfoEntity data = mNewList.get(i);
                        mDao.insertOrReplace(data);
                }
            }
        });
    }

    public void saveData(final DBImGroupInfoEntity task) {
        if (task != null) {
            mDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    // 保存群组数据到数据库
                    mDao.insertOrReplace(task);
                }
            });
        }
    }

    /**
     * 加载的数据
     *
     * @return
     */
    public DBImGroupInfoEntity loadData(String ImGroupId) {
        QueryBuilder<DBImGroupInfoEntity> qb = mDao.queryBuilder();
        // Returns the first group with the given ImGroupId, or null when there is none.
        qb.where(DBImGroupInfoEntityDao.Properties.ImGroupId.eq(ImGroupId));
        //执行查询
        ArrayList<DBImGroupInfoEntity> templist = (ArrayList<DBImGroupInfoEntity>) qb.list();
        DBImGroupInfoEntity appData = null;
        if (templist != null && templist.size() > 0) {
            appData = templist.get(0);
        }

        return appData;
    }

    /**
     * 加载所有的数据
     *
     * @return
     */
    public ArrayList<DBImGroupInfoEntity> loadData() {
        QueryBuilder<DBImGroupInfoEntity> qb = mDao.queryBuilder();

        //执行查询
        ArrayList<DBImGroupInfoEntity> templist = (ArrayList<DBImGroupInfoEntity>) qb.list();
        // An empty table yields null rather than an empty list.
        if (templist == null || templist.size() <= 0) {
            templist = null;
        }
        return templist;
    }


    /**
     * 根据群组Id删除该群组
     *
     * @param ImGroupId
     */
    public void deleteDataImGroupId(String ImGroupId) {
        // deleteByKey treats ImGroupId as the entity's key value.
        mDao.deleteByKey(ImGroupId);
    }


    /**
     * 根据群组Id更新群名称
     */
    public void updateDataImGroupId(String ImGroupId, String GroupName) {
        // Nothing happens when no group has this id. Otherwise only the name changes, and update
        // writes the row back by its key.
        DBImGroupInfoEntity infoEntity = loadData(ImGroupId);
        if (infoEntity != null) {
            infoEntity.setGroupName(GroupName);
            mDao.update(infoEntity);
        }
    }


}
