/*
 * Manages task schedule entries through greenDAO: time bounds, full and paged listings, and
 * transactional saves and deletes. getInstance supplies the shared instance and rebinds its DAO on
 * each call. Listings return only rows with IsDelete "0", newest CreateTime first. The paged
 * listing continues from a CreateTime cursor.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;
import android.text.TextUtils;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DbTaskScheduleListEntity;
import com.quarebex.bchat.db.dao.DbTaskScheduleListEntityDao;
import com.quarebex.bchat.db.dao.DbTaskScheduleListEntityDao.Properties;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DbTaskScheduleBiz {
	private static DbTaskScheduleBiz instance;
	private DbTaskScheduleListEntityDao mDao;
	private static Context appContext;

	private DbTaskScheduleBiz() {

	}

	public static DbTaskScheduleBiz getInstance(Context context) {
		if (instance == null) {
			instance = new DbTaskScheduleBiz();

			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
		}

		DaoSession daoSession = App.getDaoSession(context);

		instance.mDao = daoSession.getDbTaskScheduleListEntityDao();
		return instance;
	}

	
	/**
	 * Fetches at most one row, the one with the largest Time for the task, and parses its Time.
	 * Returns 0 when there is no row or the Time is empty.
	 */
	public long gainMaxTime(long taskId){
		QueryBuilder<DbTaskScheduleListEntity> qb = mDao.queryBuilder();
		qb.where(Properties.TaskId.eq(taskId));
		qb.orderDesc(Properties.Time);
		qb.limit(1);
		List<DbTaskScheduleListEntity> DbTaskScheduleList = qb.list();
		long maxTime = 0 ;
		// limit(1) means this loop runs at most once.
		if(DbTaskScheduleList.size() > 0 ){
			for(DbTaskScheduleListEntity taskChedule : DbTaskScheduleList){
				if(!TextUtils.isEmpty(taskChedule.getTime())){
					maxTime = Long.valueOf(taskChedule.getTime()); 
				}
			}
			return maxTime ;
		}
		return 0 ;
	}
	/**
	 * Unlike gainMaxTime, this orders by and reads the Timestamp field rather than Time, giving
	 * the earliest Timestamp or 0.
	 */
	public long gainMinTime(long taskId){
		QueryBuilder<DbTaskScheduleListEntity> qb = mDao.queryBuilder();
		qb.where(Properties.TaskId.eq(taskId));
		qb.orderAsc(Properties.Timestamp);
		qb.limit(1);
		List<DbTaskScheduleListEntity> DbTaskScheduleList = qb.list();
		long minTime = 0 ;
		if(DbTaskScheduleList.size() > 0){
			for(DbTaskScheduleListEntity taskChedule : DbTaskScheduleList){
				if(!TextUtils.isEmpty(taskChedule.getTimestamp())){
					minTime = Long.valueOf(taskChedule.getTimestamp()); 
				}
			}
			return minTime ; 
		}
		return 0 ;
	}
	
	public ArrayList<DbTaskScheduleListEntity> loadAllData(String taskId) {
		QueryBuilder<DbTaskScheduleListEntity> qb = mDao.queryBuilder();

		qb.where(qb.and(Properties.TaskId.eq(taskId),
				Properties.IsDelete.eq("0")));
		qb.orderDesc(Properties.CreateTime);
		ArrayList<DbTaskScheduleListEntity> templist = (ArrayList<DbTaskScheduleListEntity>) qb
				.list();
		return templist;
	}

	/**
	 * ct works as a cursor: 0 starts at the newest row, and any other value returns only rows
	 * created strictly before ct, up to pageCount rows. For example, with pageCount 20, passing
	 * the CreateTime of the last row on one page returns the next 20 older rows.
	 */
	public ArrayList<DbTaskScheduleListEntity> loadAllData(String taskId,long ct,int pageCount) {
		QueryBuilder<DbTaskScheduleListEntity> qb = mDao.queryBuilder();

		if(ct == 0){
			qb.where(qb.and(Properties.TaskId.eq(taskId),
					Properties.IsDelete.eq("0")));
		}else{
			qb.where(qb.and(Properties.CreateTime.lt(ct),Properties.TaskId.eq(taskId),
					Properties.IsDelete.eq("0")));
		}
		qb.orderDesc(Properties.CreateTime);
		qb.limit(pageCount);
		ArrayList<DbTaskScheduleListEntity> templist = (ArrayList<DbTaskScheduleListEntity>) qb
				.list();
		return templist;
	}

	public int getCount() {
		return (int) mDao.count();
	}

	/**
	 * Null or empty lists are ignored; each entity is inserted or replaced inside one transaction.
	 */
	public void saveDataLists(final List<DbTaskScheduleListEntity> mNewList) {
		if (mNewList != null && !mNewList.isEmpty()) {
			// 在事务中进行批量插入
			mDao.getSession().runInTx(new Runnable() {

				@Override
				public void run() {
					
					for (int i = 0; i < mNewList.size(); i++) {
						DbTaskScheduleListEntity data = mNewList.get(i);
						mDao.insertOrReplace(data);
					}
				}
			});
		}
	}
	
	/**
	 * A null entity is skipped; the single write still runs in a transaction.
	 */
	public void saveData(final DbTaskScheduleListEntity mNew) {
		if (mNew != null) {

			// 在事务中进行插入
			mDao.getSession().runInTx(new Runnable() {

				@Override
				public void run() {

					mDao.insertOrReplace(mNew);
				}
			});
		}
	}
	
	// 删除指定id的记录
	public void deleteDataId(long id) {
		mDao.deleteByKey(id);
	}

	// 删除所有记录
	public void deleteData() {
		// Clears schedule rows for all tasks.
		mDao.deleteAll();
	}
	
	// 删除指定任务的所有日程记录
		public void deleteDatataskState(String taskId) {
			// Rows are matched on TaskId alone, so rows with IsDelete set are removed too.
			// Deletion happens one by one in a transaction, and an empty result makes it do
			// nothing.
			QueryBuilder<DbTaskScheduleListEntity> qb = mDao
					.queryBuilder();

			qb.where(Properties.TaskId.eq(taskId));
			final ArrayList<DbTaskScheduleListEntity> templist = (ArrayList<DbTaskScheduleListEntity>) qb
					.list();
			// 在事务中进行批量删除
			mDao.getSession().runInTx(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < templist.size(); i++) {
						DbTaskScheduleListEntity data = templist.get(i);
						mDao.delete(data);
					}
				}
			});
		}
}
