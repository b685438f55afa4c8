/*
 * Gives shared access to action rows, selected by task status and role, through a greenDAO DAO
 * rebound on every getInstance call. Unlike the other helpers here, it takes no caller context and
 * uses the application object from App.getInstance() to get its DaoSession.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBActionEntity;
import com.quarebex.bchat.db.dao.DBActionEntityDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DbActionBiz {

    private static DbActionBiz instance;
    private DBActionEntityDao mDao;
    private static Context appContext;

    private DbActionBiz() {
    }

    public static DbActionBiz getInstance() {
        if (instance == null) {
            instance = new DbActionBiz();
            if (appContext == null) {
                appContext = App.getInstance();
            }
        }
        DaoSession daoSession = App.getDaoSession(appContext);
        instance.mDao = daoSession.getDBActionEntityDao();
        return instance;
    }

    /**
     * 根据任务状态和角色来查询数据
     *
     * @param taskStatus 任务状态
     * @param roleType   角色
     */
    public ArrayList<DBActionEntity> loadAllData(String taskStatus, String roleType) {
        QueryBuilder<DBActionEntity> qb = mDao.queryBuilder();
        // The two where calls are combined with AND, so a row must match both taskStatus and
        // roleType.
        qb.where(DBActionEntityDao.Properties.TaskStatus.eq(taskStatus));
        qb.where(DBActionEntityDao.Properties.RoleType.eq(roleType));
        ArrayList<DBActionEntity> DbActionList = (ArrayList<DBActionEntity>) qb.list();
        return DbActionList;
    }

    /**
     * 查询DbAction表中所有数据总共有多少条，出错时返回0
     */
    public int getCount() {
        int i = 0;
        try {
            // count() returns a long that is cast to int. On any exception the stack trace is
            // printed and 0 is returned, so 0 can mean either an empty table or a failed count.
            i = (int) mDao.count();  //表中总共有多少条数据
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 批量存储数据
     */
    public void saveDataLists(final List<DBActionEntity> mNewList) {
        // Null or empty lists do nothing. Otherwise the batch is written in one transaction, and
        // each row replaces any row with the same primary key.
        if (mNewList != null && !mNewList.isEmpty()) {
            mDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mNewList.size(); i++) {
                        DBActionEntity data = mNewList.get(i);
                        mDao.insertOrReplace(data);
                    }
                }
            });
        }
    }


}
