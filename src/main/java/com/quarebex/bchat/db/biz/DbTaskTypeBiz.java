/*
 * Provides a process-wide singleton over the greenDAO DAO for task-type rows, which can query rows
 * by role, status and level and can save or delete them. getInstance must run before any other
 * method, because it is the only place mDao is set. Each call to it re-reads the DAO from the
 * session that App returns for the stored application context. The load methods AND their
 * conditions together, keep only rows whose Disable is "0" and sort newest Updatetime first, and
 * their paged forms continue below a given updatetime. Writes use insertOrReplace, and list saves
 * and deletes run inside one session transaction.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DbTaskTypeEntity;
import com.quarebex.bchat.db.dao.DbTaskTypeEntityDao;
import com.quarebex.bchat.db.dao.DbTaskTypeEntityDao.Properties;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DbTaskTypeBiz {
	/**
	 * Replaced on every getInstance call, so it always matches the DAO of the session App returned
	 * at that call.
	 */
	private DbTaskTypeEntityDao mDao;
	private static DbTaskTypeBiz instance;
	/**
	 * Set only when the instance is first created, and it stores the application context rather
	 * than the caller's context; contexts passed on later calls are ignored.
	 */
	private static Context appContext;

	private DbTaskTypeBiz() {
	}

	public static DbTaskTypeBiz getInstance(Context context) {
		if (instance == null) {
			instance = new DbTaskTypeBiz();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
		}
		// Runs on every call, not just the first, so mDao is refreshed from whatever session App
		// currently gives for the stored context.
		DaoSession daoSession = App.getDaoSession(appContext);
		instance.mDao = daoSession.getDbTaskTypeEntityDao();
		return instance;
	}

	/**
	 * 按角色、状态、等级查询最大的修改时间，无数据时返回null
	 */
	public String gainMaxTime(int type_flag, int task_status, int days) {
		QueryBuilder<DbTaskTypeEntity> qb = mDao.queryBuilder();
		qb.where(Properties.Taskrole.eq(type_flag));
		qb.where(Properties.Taskstatus.eq(task_status));
		qb.where(Properties.Tasklevel.eq(days));
		List<DbTaskTypeEntity> dbTaskScheduleList = qb.list();

		// An empty result returns null rather than a number. Each updatetime is turned into text
		// and parsed as a long, so a null or non-numeric value makes Long.parseLong throw
		// NumberFormatException. Unlike the load methods, no Disable filter is applied, so
		// disabled rows count too.
		if (dbTaskScheduleList.size() != 0) {
			// The running maximum starts at 0: rows with updatetimes 5, 12 and 9 move it to 5,
			// then 12, and "12" is returned.
			long maxTime = 0;
			for (int i = 0; i < dbTaskScheduleList.size(); i++) {
				if (maxTime < Long.parseLong("" + dbTaskScheduleList.get(i).getUpdatetime()))
					maxTime = Long.parseLong("" + dbTaskScheduleList.get(i).getUpdatetime());
			}
			return maxTime + "";
		}
		return null;
	}

	/**
	 * 按角色、状态、等级查询最小的修改时间，无数据时返回null
	 */
	public String gainMinTime(int type_flag, int task_status, int days) {
		QueryBuilder<DbTaskTypeEntity> qb = mDao.queryBuilder();
		qb.where(Properties.Taskrole.eq(type_flag));
		qb.where(Properties.Taskstatus.eq(task_status));
		qb.where(Properties.Tasklevel.eq(days));
		List<DbTaskTypeEntity> dbTaskScheduleList = qb.list();

		if (dbTaskScheduleList.size() != 0) {
			// Seeded from the first row, so the minimum comes only from stored values: 5, 12 and 3
			// give 5, stay at 5, then 3, and "3" is returned.
			long minTime = Long.parseLong("" + dbTaskScheduleList.get(0).getUpdatetime());
			for (int i = 0; i < dbTaskScheduleList.size(); i++) {
				if (minTime > Long.parseLong("" + dbTaskScheduleList.get(i).getUpdatetime()))
					minTime = Long.parseLong("" + dbTaskScheduleList.get(i).getUpdatetime());
			}
			return minTime + "";
		}
		return null;
	}

	/**
	 * 根据角色、状态、等级查询可用的数据，按修改时间倒序
	 */
	public ArrayList<DbTaskTypeEntity> loadAllData(int role, int taskStatus, int DaysInt) {
		QueryBuilder<DbTaskTypeEntity> qb = mDao.queryBuilder();
		qb.where(Properties.Taskrole.eq(role));
		qb.where(Properties.Taskstatus.eq(taskStatus));
		qb.where(Properties.Tasklevel.eq(DaysInt));
		qb.where(Properties.Disable.eq("0"));
		// Newest rows come first, so index 0 holds the largest Updatetime.
		qb.orderDesc(Properties.Updatetime);
		ArrayList<DbTaskTypeEntity> DbTaskTypeList = (ArrayList<DbTaskTypeEntity>) qb.list();
		return DbTaskTypeList;
	}

	/**
	 * 根据角色、状态、等级查询可用数据的taskid，按修改时间倒序
	 */
	public ArrayList<String> loadAllId(int role, int taskStatus, int DaysInt) {
		ArrayList<String> strlist = new ArrayList<String>();
		QueryBuilder<DbTaskTypeEntity> qb = mDao.queryBuilder();
		qb.where(Properties.Taskrole.eq(role));
		qb.where(Properties.Taskstatus.eq(taskStatus));
		qb.where(Properties.Tasklevel.eq(DaysInt));
		qb.where(Properties.Disable.eq("0"));
		qb.orderDesc(Properties.Updatetime);
		ArrayList<DbTaskTypeEntity> DbTaskTypeList = (ArrayList<DbTaskTypeEntity>) qb.list();
		for (int i = 0; i < DbTaskTypeList.size(); i++) {
			// Each Taskid is converted to its string form, and the list keeps the query's
			// newest-first order.
			strlist.add(DbTaskTypeList.get(i).getTaskid() + "");
		}
		return strlist;
	}

	/**
	 * 根据角色、状态、等级查询可用的数据；updatetime不为0时只取更早修改的数据
	 * disable=‘0’表示可用(‘1’表示不可用）
	 */
	public ArrayList<DbTaskTypeEntity> loadAllData(int role, int taskStatus, int DaysInt, long updatetime, int pagecount) {
		QueryBuilder<DbTaskTypeEntity> qb;
		// An updatetime of 0 means the first page, with no time bound. Any other value works as a
		// cursor: passing the last updatetime of the previous page, say 1700, selects rows with
		// Updatetime < "1700". Because lt is strict, rows that share exactly that updatetime are
		// excluded.
		if (updatetime == 0) {
			qb = mDao.queryBuilder();
			qb.where(qb.and(Properties.Taskrole.eq(role), Properties.Taskstatus.eq(taskStatus),
					Properties.Disable.eq("0"), Properties.Tasklevel.eq(DaysInt)));
		} else {
			qb = mDao.queryBuilder();
			qb.where(qb.and(Properties.Updatetime.lt("" + updatetime), Properties.Taskrole.eq(role),
					Properties.Taskstatus.eq(taskStatus), Properties.Disable.eq("0"), Properties.Tasklevel.eq(DaysInt)));
		}
		qb.orderDesc(Properties.Updatetime);
		// With the descending sort, this returns the newest pagecount rows below the bound.
		qb.limit(pagecount);
		qb.toString();
		ArrayList<DbTaskTypeEntity> DbTaskTypeList = (ArrayList<DbTaskTypeEntity>) qb.list();
		return DbTaskTypeList;
	}
	
	/**
	 * 根据角色、状态、等级查询可用数据；updatetime不为0时只取更早修改的数据
	 * disable=‘0’表示可用(‘1’表示不可用）
	 * return task id
	 */
	public ArrayList<String> loadAllId(int role, int taskStatus, int DaysInt, long updatetime, int pagecount) {
		QueryBuilder<DbTaskTypeEntity> qb;
		// Uses the same paging as the five-argument loadAllData but returns only the Taskid
		// strings.
		if (updatetime == 0) {
			qb = mDao.queryBuilder();
			qb.where(qb.and(Properties.Taskrole.eq(role), Properties.Taskstatus.eq(taskStatus),
					Properties.Disable.eq("0"), Properties.Tasklevel.eq(DaysInt)));
		} else {
			qb = mDao.queryBuilder();
			qb.where(qb.and(Properties.Updatetime.lt("" + updatetime), Properties.Taskrole.eq(role),
					Properties.Taskstatus.eq(taskStatus), Properties.Disable.eq("0"),
					Properties.Tasklevel.eq(DaysInt)));
		}
		qb.orderDesc(Properties.Updatetime);
		qb.limit(pagecount);
		qb.toString();
		ArrayList<DbTaskTypeEntity> DbTaskTypeList = (ArrayList<DbTaskTypeEntity>) qb.list();
		ArrayList<String> strlist = new ArrayList<String>();
		for (int i = 0; i < DbTaskTypeList.size(); i++) {
			strlist.add(DbTaskTypeList.get(i).getTaskid() + "");
		}
		return strlist;
	}

	/**
	 * 保存单条数据
	 * 
	 * @param entity
	 * 
	 */
	public void saveDataByEntity(DbTaskTypeEntity entity) {
		// INSERT OR REPLACE: a row whose key matches an existing one overwrites it; otherwise a
		// new row is added.
		mDao.insertOrReplace(entity);
	}
	
	/**
	 * 保存一个list对象
	 * 
	 * @param mNewList
	 * 
	 */
	public void saveDataLists(final List<DbTaskTypeEntity> mNewList) {
		// Null or empty input returns at once and opens no transaction.
		if (mNewList == null || mNewList.isEmpty()) {
			return;
		}

		// Every lookup and write for the list runs in one session transaction, so greenDAO commits
		// the batch together or rolls it back if an item throws.
		mDao.getSession().runInTx(new Runnable() {
			public void run() {
				for (int i = 0; i < mNewList.size(); i++) {
					DbTaskTypeEntity data = mNewList.get(i);

					// An existing row is matched on Taskid, role, status and level together, not
					// on the primary key.
					QueryBuilder<DbTaskTypeEntity> qb = mDao.queryBuilder();
					qb.where(Properties.Taskid.eq(data.getTaskid()));
					qb.where(Properties.Taskrole.eq(data.getTaskrole()));
					qb.where(Properties.Taskstatus.eq(data.getTaskstatus()));
					qb.where(Properties.Tasklevel.eq(data.getTasklevel()));
					qb.limit(1);

					ArrayList<DbTaskTypeEntity> list = (ArrayList<DbTaskTypeEntity>) qb.list();

					if (list.size() == 0) {
						mDao.insertOrReplace(data);
						// mDao.count() runs an extra count query for each item, only to build this
						// log line.
						System.out.println("新增 mDao.count() ------------------->" + mDao.count());
					} else {
						// On a match, the stored row is overwritten field by field from the
						// incoming item and written back, so the incoming object itself is not the
						// one persisted.
						DbTaskTypeEntity mTempType = list.get(0);
						mTempType.setTaskid(mNewList.get(i).getTaskid());
						mTempType.setUpdatetime(mNewList.get(i).getUpdatetime());
						mTempType.setTaskstatus(mNewList.get(i).getTaskstatus());
						mTempType.setTaskrole(mNewList.get(i).getTaskrole());
						mTempType.setTasklevel(mNewList.get(i).getTasklevel());
						mTempType.setDisable(mNewList.get(i).getDisable());

						mDao.insertOrReplace(mTempType);
						System.out.println("更新 mDao.count() ------------------->" + mDao.count());
					}
				}
			}
		});
	}
	
	
	public void deleteTaskRelative(long taskID){
		// Every row with this Taskid is removed, whatever its role, status or level.
		QueryBuilder<DbTaskTypeEntity> qb = mDao.queryBuilder();
		qb.where(Properties.Taskid.eq(taskID));
		// The rows are loaded outside the transaction; only the deletes run inside runInTx.
		final ArrayList<DbTaskTypeEntity> templist =(ArrayList<DbTaskTypeEntity>) qb.list();
		mDao.getSession().runInTx(new Runnable() {
			public void run() {
				for(int i=0;i<templist.size();i++){
					DbTaskTypeEntity data = templist.get(i);
					mDao.delete(data);
				}
				
			}
		});
	}
}
