/*
 * Keeps picture URL rows grouped by InteractionId through a shared greenDAO DAO that getInstance
 * rebinds on each call. Batch saves add only InteractionId and Url pairs that are not yet stored.
 * Reads return all rows for one InteractionId, and deletes work by primary key or on the whole
 * table.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DbPicurlEntity;
import com.quarebex.bchat.db.dao.DbPicurlEntityDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DbPicurlEntityBiz {

    private static DbPicurlEntityBiz instance;
    private DbPicurlEntityDao mDao;
    private static Context appContext;

    private DbPicurlEntityBiz() {
    }

    public static DbPicurlEntityBiz getInstance(Context context) {
        if (instance == null) {
            instance = new DbPicurlEntityBiz();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
        }
        DaoSession daoSession = App.getDaoSession(context);
        instance.mDao = daoSession.getDbPicurlEntityDao();
        return instance;
    }

    /**
     * 查询指定interactionId的所有数据
     */
    public ArrayList<DbPicurlEntity> loadAllData(String interactionId) {
        QueryBuilder<DbPicurlEntity> qb = mDao.queryBuilder();
        qb.where(DbPicurlEntityDao.Properties.InteractionId.eq(interactionId));
        ArrayList<DbPicurlEntity> templist = (ArrayList<DbPicurlEntity>) qb.list();
        return templist;
    }


    /**
     * 查询DbPicurlEntity表中所有数据总共有多少条
     */
    public int getCount() {
        // The long row count is narrowed to int. Unlike DbActionBiz.getCount, this method does not
        // catch exceptions.
        int i = (int) mDao.count();
        return i;
    }


    /**
     * 批量存储数据，跳过InteractionId和Url都已存在的数据
     */
    public void saveDataLists(final List<DbPicurlEntity> mNewList) {
        if (mNewList != null && !mNewList.isEmpty()) {
            mDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mNewList.size(); i++) {
                        DbPicurlEntity data = mNewList.get(i);
                        // 查询数据，查询和本地数据库相同的数据
                        QueryBuilder<DbPicurlEntity> qb = mDao.queryBuilder();
                        // Both conditions must match, so only an identical InteractionId and Url
                        // pair counts as existing. The check runs inside the same transaction, so
                        // rows inserted earlier in this batch are found too: a list holding the
                        // same pair twice stores it once.
                        qb.where(
                                qb.and(DbPicurlEntityDao.Properties.InteractionId.eq(data.getInteractionId()),
                                        DbPicurlEntityDao.Properties.Url.eq(data.getUrl())
                                )
                        );
                        // When a match is found the entry is skipped, not updated. Each qb.list()
                        // call runs the query again, so the query may run twice here.
                        if ((qb.list() == null) || (qb.list().size() <= 0)) {
                            mDao.insertOrReplace(data);
                        }
                    }
                }
            });
        }
    }

    /**
     * This removes one row by primary key. A missing key changes nothing in the table.
     */
    public void deleteDataId(long id) {
        // 删除操作
        mDao.deleteByKey(id);
    }

    /**
     * Despite its name, this removes every row in the table, not a single entry.
     */
    public void deleteData() {
        // 删除所有操作
        mDao.deleteAll();
    }

}
