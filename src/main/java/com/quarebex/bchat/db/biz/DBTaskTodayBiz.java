/*
 * Stores and reads today's task rows through a shared greenDAO DAO that getInstance rebinds on
 * every call. The two list queries post-process each loaded entity in memory. They fill in a
 * progress percentage from start time and deadline, change status 11 to 19 once
 * TimeCalculate.getSecond() reaches the deadline, and drop rows with status 12 or 13 from the
 * result. These methods write none of that back. The remaining methods save, look up by TaskId,
 * delete, and read the newest or oldest UpdateTime.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBTaskTodayEntity;
import com.quarebex.bchat.db.dao.DBTaskTodayEntityDao;
import com.quarebex.bchat.utils.TimeCalculate;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBTaskTodayBiz {
    private static DBTaskTodayBiz instance;
    private DBTaskTodayEntityDao mDao;
    private static Context appContext;

    private DBTaskTodayBiz() {
    }

    public static DBTaskTodayBiz getInstance(Context context) {
        if (instance == null) {
            instance = new DBTaskTodayBiz();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
        }
        DaoSession daoSession = App.getDaoSession(context);
        instance.mDao = daoSession.getDBTaskTodayEntityDao();
        return instance;
    }

    /**
     * 存储任务列表
     */
    public void saveDataLists(final List<DBTaskTodayEntity> taskTodayList) {
        // Null or empty lists are skipped. Otherwise all rows are written in one transaction, and
        // each replaces any row with the same primary key.
        if (taskTodayList != null && !taskTodayList.isEmpty()) {
            mDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < taskTodayList.size(); i++) {
                        DBTaskTodayEntity data = taskTodayList.get(i);
                        mDao.insertOrReplace(data);
                    }
                }
            });
        }
    }

    /***
     * 查询所有的数据
     */
    public List<DBTaskTodayEntity> loadTodayAllData() {
        QueryBuilder<DBTaskTodayEntity> qb = mDao.queryBuilder();
        // The order of the sort keys matters: rows are grouped by IsRead ascending first, and only
        // within each IsRead value are they sorted newest UpdateTime first.
        qb.orderAsc(DBTaskTodayEntityDao.Properties.IsRead);
        qb.orderDesc(DBTaskTodayEntityDao.Properties.UpdateTime);
        // 执行该查询，并获取结果
        ArrayList<DBTaskTodayEntity> tempList = (ArrayList<DBTaskTodayEntity>) qb.list();
        for (int i = 0; i < tempList.size(); i++) {
            // The percentage is turned into a String and parsed back. A negative result is stored
            // as "0", and any value of zero or above is kept in its string form.
            String perchentage = "" + TimeCalculate.getPercent(tempList.get(i).getStartTime(), tempList.get(i).getDeadLine());
            if (Double.valueOf(perchentage) < 0) {
                tempList.get(i).setPercentage("0");
            } else {
                tempList.get(i).setPercentage(perchentage);
            }
            // Status must be a numeric string, because Integer.valueOf throws on anything else,
            // including null. A status of 11 becomes "19" when TimeCalculate.getSecond() is at or
            // past the deadline parsed as a long; e.g. a deadline of 1000 and a current value of
            // 1000 already switch it.
            if (Integer.valueOf(tempList.get(i).getStatus()) == 11) {
                long second = TimeCalculate.getSecond();
                if (second >= Long.valueOf(tempList.get(i).getDeadLine())) {
                    if (tempList.get(i).getStatus().equals("10")) {
                        tempList.get(i).setStatus("19");
                    } else if (tempList.get(i).getStatus().equals("11")) {
                        tempList.get(i).setStatus("19");
                    }
                }
            }
            // Statuses 12 and 13 are removed from the returned list only. The i-- keeps the index
            // on the element that shifted into slot i: for [A(12), B(10)], A is removed, i drops
            // to -1, and the loop's i++ then checks B at index 0.
            if (Integer.valueOf(tempList.get(i).getStatus()) == 12 || Integer.valueOf(tempList.get(i).getStatus()) == 13) {
                tempList.remove(i);
                i--;
            }
        }
        return tempList;
    }

    /**
     * 存储单条数据
     */
    public void saveData(final DBTaskTodayEntity task) {
        // Unlike saveDataLists, there is no null check and no explicit transaction: the entity is
        // inserted, or replaces the row with its primary key, directly.
        mDao.insertOrReplace(task);
    }

    /**
     * 查询指定taskId的数据集合
     */
    public ArrayList<DBTaskTodayEntity> loadDataByTaskID(long taskId) {
        QueryBuilder<DBTaskTodayEntity> qb = mDao.queryBuilder();
        // Applies the same post-processing as loadTodayAllData, but limited to one TaskId and
        // ordered only by UpdateTime, newest first.
        qb.where(DBTaskTodayEntityDao.Properties.TaskId.eq(taskId));
        qb.orderDesc(DBTaskTodayEntityDao.Properties.UpdateTime);
        ArrayList<DBTaskTodayEntity> templist1 = (ArrayList<DBTaskTodayEntity>) qb.list();
        for (int i = 0; i < templist1.size(); i++) {
            String perchentage = "" + TimeCalculate.getPercent(templist1.get(i).getStartTime(), templist1.get(i).getDeadLine());
            if (Double.valueOf(perchentage) < 0) {
                templist1.get(i).setPercentage("0");
            } else {
                templist1.get(i).setPercentage(perchentage);
            }

            if (Integer.valueOf(templist1.get(i).getStatus()) == 11) {
                long second = TimeCalculate.getSecond();
                if (second >= Long.valueOf(templist1.get(i).getDeadLine())) {
                    if (templist1.get(i).getStatus().equals("10")) {
                        templist1.get(i).setStatus("19");
                    } else if (templist1.get(i).getStatus().equals("11")) {
                        templist1.get(i).setStatus("19");
                    }
                }
            }
            if (Integer.valueOf(templist1.get(i).getStatus()) == 12 || Integer.valueOf(templist1.get(i).getStatus()) == 13) {
                templist1.remove(i);
                i--;
            }
        }
        return templist1;
    }

    /***
     *  获取指定taskId的DBTaskTodayEntity数据
     */
    public DBTaskTodayEntity loadTaskId(long id) {
        QueryBuilder<DBTaskTodayEntity> queryBuilder = mDao.queryBuilder();
        queryBuilder.where(DBTaskTodayEntityDao.Properties.TaskId.eq(id));
        List<DBTaskTodayEntity> list = queryBuilder.list();
        DBTaskTodayEntity taskTodayEntity = null;
        // Returns the first loaded row whose TaskId equals id, or null when none is stored. The
        // row comes back raw, without the percentage and status handling of the list queries.
        for (Iterator<DBTaskTodayEntity> iterator = list.iterator(); iterator.hasNext(); ) {
            taskTodayEntity = iterator.next();
            if (id == taskTodayEntity.getTaskId()) {
                return taskTodayEntity;
            }
        }
        return null;
    }

    /**
     * 删除所有表中的数据
     */
    public void deleteAllNote() {
        // 删除所有操作
        mDao.deleteAll();
    }

    /**
     * 删除指定主键的数据
     */
    public void deleteDataId(long id) {
        // 删除操作
        mDao.deleteByKey(id);
    }

    /**
     * 删除指定数据
     */
    public void deleteData(DBTaskTodayEntity data) {
        // 删除操作
        mDao.delete(data);
    }

    /**
     * 操作数据库按时间轴排序取出最大的时间
     */
    public long gainInfoMaxTime() {
        long maxTime = 0;
        // An empty table leaves maxTime at 0. Any exception from the query is caught, and the
        // method then returns whatever maxTime holds, which is 0 if no row was read.
        try {
            QueryBuilder<DBTaskTodayEntity> qb = mDao.queryBuilder();
            // Descending order with limit 1 picks the newest UpdateTime. SQLite sorts NULLs last
            // in descending order, so a null is read, giving 0, only when no row has a time.
            qb.orderDesc(DBTaskTodayEntityDao.Properties.UpdateTime);
            qb.limit(1);
            List<DBTaskTodayEntity> taskList = qb.list();
            for (DBTaskTodayEntity taskTodayEntity : taskList) {
                if (taskTodayEntity.getUpdateTime() == null) {
                    maxTime = 0;
                } else {
                    maxTime = taskTodayEntity.getUpdateTime();
                }
            }
        } catch (Exception er) {
        }
        return maxTime;
    }

    /**
     * 操作数据库按时间轴排序取出最小的时间
     */
    public long gainMinTime() {
        long minTime = 0;
        QueryBuilder<DBTaskTodayEntity> qb = mDao.queryBuilder();
        // Ascending order puts NULL UpdateTime values first in SQLite, so a single row without a
        // time makes this return 0 even when other rows have times.
        qb.orderAsc(DBTaskTodayEntityDao.Properties.UpdateTime);
        qb.limit(1);
        List<DBTaskTodayEntity> DbTaskScheduleList = qb.list();
        // With no rows the method returns 0, the same value a null time gives.
        if (DbTaskScheduleList.size() > 0) {
            for (DBTaskTodayEntity taskChedule : DbTaskScheduleList) {
                if (taskChedule.getUpdateTime() == null) {
                    minTime = 0;
                } else {
                    minTime = taskChedule.getUpdateTime();
                }
            }
            return minTime;
        }
        return 0;
    }

}
