/*
 * Reads and writes task detail rows through a shared greenDAO DAO that getInstance rebinds from
 * App's DaoSession on each call. Rows are saved one at a time with insertOrReplace, looked up by
 * TaskId, and deleted singly, by primary key, or all at once.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBTaskDetailEntity;
import com.quarebex.bchat.db.dao.DBTaskDetailEntityDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;
import java.util.List;

public class DBTaskDetailBiz {
    private static DBTaskDetailBiz instance;
    private DBTaskDetailEntityDao mDao;
    private static Context appContext;

    private DBTaskDetailBiz() {
    }

    public static DBTaskDetailBiz getInstance(Context context) {
        if (instance == null) {
            instance = new DBTaskDetailBiz();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
        }
        DaoSession daoSession = App.getDaoSession(context);
        instance.mDao = daoSession.getDBTaskDetailEntityDao();
        return instance;
    }

    //插入单条数据到数据库
    public void saveData(final DBTaskDetailEntity taskDetailEntity) {
        // A null entity is ignored. Otherwise the row is inserted, or replaces the row with the
        // same primary key, inside its own transaction.
        if (taskDetailEntity != null) {
            mDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    mDao.insertOrReplace(taskDetailEntity);
                }
            });
        }
    }

    //查询相对应taskid的数据，正常就一条数据，既可以判断是否有本地有该数据
    public DBTaskDetailEntity loadTaskId(long id) {
        QueryBuilder<DBTaskDetailEntity> queryBuilder = mDao.queryBuilder();
        queryBuilder.where(DBTaskDetailEntityDao.Properties.TaskId.eq(id));
        List<DBTaskDetailEntity> list = queryBuilder.list();
        DBTaskDetailEntity taskTodayEntity = null;
        // The loop re-checks getTaskId against id and returns the first match. With no stored row
        // for that TaskId the result is null, so callers can use this to test whether a detail
        // exists locally.
        for (Iterator<DBTaskDetailEntity> iterator = list.iterator(); iterator.hasNext(); ) {
            taskTodayEntity = iterator.next();
            if (id == taskTodayEntity.getTaskId()) {
                return taskTodayEntity;
            }
        }
        return null;
    }

    //删除数据库中的所有数据
    public void deleteAllNote() {
        mDao.deleteAll();
    }

    //删除指定主键的数据
    public void deleteDataId(long id) {
        // This deletes by primary key. To remove a row by TaskId, fetch it with loadTaskId and
        // pass the entity to deleteData.
        mDao.deleteByKey(id);
    }

    //删除指定数据
    public void deleteData(DBTaskDetailEntity data) {
        mDao.delete(data);
    }

}
