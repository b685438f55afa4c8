/*
 * Persists task picture rows with greenDAO and skips pictures already stored for the same task and
 * icon URL. The shared instance from getInstance supplies the DAO. loadAllData lists a task's
 * pictures without any ordering, and saveDataLists runs the duplicate check inside one
 * transaction.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBTaskPictureEntity;
import com.quarebex.bchat.db.dao.DBTaskPictureEntityDao;
import com.quarebex.bchat.db.dao.DBTaskPictureEntityDao.Properties;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DbTaskPictureBiz {
	private static DbTaskPictureBiz instance;
	private DBTaskPictureEntityDao mDao;
	private static Context appContext;

	private DbTaskPictureBiz() {

	}

	public static DbTaskPictureBiz getInstance(Context context) {
		if (instance == null) {
			instance = new DbTaskPictureBiz();

			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
		}

		DaoSession daoSession = App.getDaoSession(context);

		instance.mDao = daoSession.getDBTaskPictureEntityDao();
		return instance;
	}

	public ArrayList<DBTaskPictureEntity> loadAllData(String taskId) {
		QueryBuilder<DBTaskPictureEntity> qb = mDao.queryBuilder();

		qb.where(Properties.TaskId.eq(taskId));
		ArrayList<DBTaskPictureEntity> templist = (ArrayList<DBTaskPictureEntity>) qb
				.list();
		return templist;
	}

	

	public int getCount() {
		return (int) mDao.count();
	}

	public void saveDataLists(final List<DBTaskPictureEntity> mNewList) {
		if (mNewList != null && !mNewList.isEmpty()) {

			// 在事务中进行批量插入
			mDao.getSession().runInTx(new Runnable() {

				@Override
				public void run() {
					
					// Each entity is inserted only if no row with the same TaskId and IconUrl
					// exists. For example, two entries with an equal task and URL in one list
					// produce one row, because the first insert is seen by the second query within
					// the same transaction.
					for (int i = 0; i < mNewList.size(); i++) {
						DBTaskPictureEntity data = mNewList.get(i);
						// 获取查询类对象
						QueryBuilder<DBTaskPictureEntity> qb = mDao.queryBuilder();

						qb.where(qb.and(Properties.TaskId
								.eq(data.getTaskId()), Properties.IconUrl
								.eq(data.getIconUrl())));
						if(qb.list()==null||qb.list().size()<=0){
						
						mDao.insertOrReplace(data);
						}
					}
				}
			});
		}
	}

	
	// 删除所有记录
	public void deleteData() {
		// Clears picture rows for all tasks.
		mDao.deleteAll();
	}
}
