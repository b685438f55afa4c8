/*
 * Reads and writes task rows through a greenDAO DAO and joins them with task-type lookups in
 * DbTaskTypeBiz. Callers get the shared instance from getInstance, which rebinds the DAO to the
 * current session on every call. The list loaders first ask DbTaskTypeBiz for matching task ids.
 * processingData then loads those tasks, filters them by the requested status and sets a display
 * percentage on each. Deleting a single task also removes its related records through
 * DbTaskTypeBiz.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DbTaskEntity;
import com.quarebex.bchat.db.dao.DbTaskEntityDao;
import com.quarebex.bchat.db.dao.DbTaskEntityDao.Properties;
import com.quarebex.bchat.utils.TimeCalculate;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DbTaskBiz {
	private static DbTaskBiz instance;
	private DbTaskEntityDao mDao;
	private static Context appContext;
	
	private int lastCount;
	
	private DbTaskBiz() {
		
	}

	/**
	 * appContext is captured only when the instance is first created, but mDao is reassigned from
	 * App.getDaoSession(context) on each call.
	 */
	public static DbTaskBiz getInstance(Context context) {
		if (instance == null) {
			instance = new DbTaskBiz();
			
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
		}

		DaoSession daoSession = App.getDaoSession(context);

		instance.mDao = daoSession.getDbTaskEntityDao();
		return instance;
	}

	
	/**
	 * Parses the string returned by DbTaskTypeBiz; a null result gives 0, and a non-numeric string
	 * makes parseLong throw NumberFormatException.
	 */
	public long gainMaxTime(int role,int status,int level){
		String temp=DbTaskTypeBiz.getInstance(appContext).gainMaxTime(role
				,  status, level);
		
		return temp==null? 0:Long.parseLong(temp);
	}
	public long gainMinTime(int role,int status,int level){
		String temp=DbTaskTypeBiz.getInstance(appContext).gainMinTime(role
				,  status, level);

		return temp==null? 0:Long.parseLong(temp);
	}
	
	
	/**
	 * Returns the row for this task id with the latest UpdateTime, or null when no row matches.
	 */
	public DbTaskEntity loadData(long id) {
		// 获取查询类对象
		QueryBuilder<DbTaskEntity> qb = mDao.queryBuilder();

		// 查询条件接口
		qb.where(Properties.TaskId.eq(id));

		// 排序
		qb.orderDesc(Properties.UpdateTime);

		ArrayList<DbTaskEntity> templist = (ArrayList<DbTaskEntity>) qb.list();
		if (templist != null && templist.size() > 0) {

			return templist.get(0);
		}

		return null;
	}
	
	/**
	 * Same query as loadData, but every matching row is returned, newest UpdateTime first.
	 */
	public ArrayList<DbTaskEntity> loadDataByTaskID(long taskId) {
		// 获取查询类对象
		QueryBuilder<DbTaskEntity> qb = mDao.queryBuilder();

		// 查询条件接口
		qb.where(Properties.TaskId.eq(taskId));

		// 排序
		qb.orderDesc(Properties.UpdateTime);

		ArrayList<DbTaskEntity> templist = (ArrayList<DbTaskEntity>) qb.list();
		
		return templist;
	}
	
	/**
	 * role, status and level choose the task ids in DbTaskTypeBiz; status is used again in
	 * processingData to filter the loaded rows.
	 */
	public ArrayList<DbTaskEntity> loadAllData(int role,int status,int level) {
		ArrayList<String> dbTaskTypeList = DbTaskTypeBiz.getInstance(App.getInstance())
				.loadAllId(role,status,level);
		return processingData(status, dbTaskTypeList);
		
	}
	
	

	/**
	 * ut and pageCount are passed to DbTaskTypeBiz, so paging limits the id list rather than the
	 * task rows queried here.
	 */
	public ArrayList<DbTaskEntity> loadAllData(int role,int status,int level,long ut,int pageCount) {
        ArrayList<String> dbTaskTypeList = DbTaskTypeBiz.getInstance(App.getInstance())
                                         .loadAllId(role, status, level, ut, pageCount);
		return processingData(status, dbTaskTypeList);
	}
	
	/**
	 * When no ids are given the result is an empty list. Otherwise the rows are ordered by IsRead
	 * ascending, then by newest UpdateTime.
	 */
	private ArrayList<DbTaskEntity> processingData(int status,
			ArrayList<String> dbTaskTypeList) {
		ArrayList<DbTaskEntity> alltasklist=new ArrayList<DbTaskEntity>();
		if(dbTaskTypeList!=null&&dbTaskTypeList.size()>0){
			// 获取查询类对象
			QueryBuilder<DbTaskEntity> qb = mDao.queryBuilder();
			
			qb.where(Properties.TaskId.in(dbTaskTypeList));
			
			qb.orderAsc(Properties.IsRead);
			qb.orderDesc(Properties.UpdateTime);
			ArrayList<DbTaskEntity> templist = (ArrayList<DbTaskEntity>) qb.list();
			if(templist!=null&&templist.size()>0){
				for(int i=0;i<templist.size();i++){

					// A requested status of 11 keeps rows whose status is not 10, 12, 13, 14 or
					// 16. A request of 10 keeps 10 or 14, 12 keeps only 12, 13 keeps 13 or 16, and
					// any other request keeps every row. For example, a row with status "14"
					// passes for a request of 10 but not for 11.
					if( status==11? !templist.get(i).getStatus().equals("12") &&
										! templist.get(i).getStatus().equals("13") && 
										! templist.get(i).getStatus().equals("14") &&
										! templist.get(i).getStatus().equals("10") &&
										 !templist.get(i).getStatus().equals("16")
									:status==10?
											(templist.get(i).getStatus().equals("14")||templist.get(i).getStatus().equals("10"))	
											:status==12?templist.get(i).getStatus().equals("12")
											:status==13 ?(templist.get(i).getStatus().equals("13")|| 
											templist.get(i).getStatus().equals("16"))
											:true	
											
											)
						{
						// StartTime and DeadLine must hold numeric strings or parseLong throws; a
						// negative percent is stored as "0".
						String perchentage=""+TimeCalculate.getPercent(Long.parseLong(templist.get(i).getStartTime())
				  				, Long.parseLong(templist.get(i).getDeadLine()));
						if(Double.valueOf(perchentage)<0){
							templist.get(i).setPercentage("0");
						}else{
						templist.get(i).setPercentage(perchentage);
						}
						// A requested status of 19 replaces the computed percentage with "2".
						if(status==19){
							templist.get(i).setPercentage("2");
						}
						// For a request of 11 or 0, a row still at "11" is changed to "19" in
						// memory once TimeCalculate.getSecond() reaches DeadLine. Nothing is
						// written back to the database here.
						if(status==11||status==0){
							if(templist.get(i).getDeadLine()!=null) 
							//超过期限时间
								if(TimeCalculate.getSecond()>=Long.parseLong(templist.get(i).getDeadLine()))
									
									if(templist.get(i).getStatus().equals("11")){
									templist.get(i).setStatus("19");
									}
						}
							alltasklist.add(templist.get(i));
					}			
				}
				
			}
		}
		
		return  alltasklist;
	}
	
	public int getCount() {
		return (int) mDao.count();
	}

	/**
	 * Null or empty lists are ignored; each entity is inserted or replaced inside one transaction.
	 */
	public void saveDataLists(final List<DbTaskEntity> mNewList) {
		if (mNewList != null && !mNewList.isEmpty()) {
			// 在事务中进行批量插入
			mDao.getSession().runInTx(new Runnable() {

				@Override
				public void run() {
					
					for (int i = 0; i < mNewList.size(); i++) {
						DbTaskEntity data = mNewList.get(i);
						mDao.insertOrReplace(data);
					}
				}
			});
		}
	}
	
	public void saveData(DbTaskEntity mNew) {
	
			mDao.insertOrReplace(mNew);
	
	}
	// 删除指定的记录
	public void deleteData(DbTaskEntity task) {
		// The row is deleted first, then the related DbTaskTypeBiz records with the same task id.
		mDao.delete(task);
		DbTaskTypeBiz.getInstance(App.getInstance())
                     .deleteTaskRelative(task.getTaskId());
	}
	
	// 删除指定id的记录
	public void deleteDataId(long taskid) {
		// taskid is used as the primary key here and as the relation key in DbTaskTypeBiz.
		mDao.deleteByKey(taskid);
		DbTaskTypeBiz.getInstance(App.getInstance()).deleteTaskRelative(taskid);
	}

	public void deleteDatataskState(int role,int status,int level){
	       
	}
	
	// 删除所有记录
	public void deleteData() {
		// Clears only this table; records held by DbTaskTypeBiz are left in place.
		mDao.deleteAll();
	}
}
