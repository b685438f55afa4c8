/*
 * Stores and reads task comment rows through a greenDAO DAO on a lazily created shared instance.
 * getInstance rebinds that DAO to the current session on each call. Queries return a record's
 * comments that are not flagged deleted, and saves run inside transactions.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DbtaskCommentsEntity;
import com.quarebex.bchat.db.dao.DbtaskCommentsEntityDao;
import com.quarebex.bchat.db.dao.DbtaskCommentsEntityDao.Properties;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DbTaskCommentsEntityBiz {
	private static DbTaskCommentsEntityBiz instance;
	private DbtaskCommentsEntityDao mDao;
	private static Context appContext;

	private DbTaskCommentsEntityBiz() {

	}

	public static DbTaskCommentsEntityBiz getInstance(Context context) {
		if (instance == null) {
			instance = new DbTaskCommentsEntityBiz();

			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
		}

		DaoSession daoSession = App.getDaoSession(context);

		instance.mDao = daoSession.getDbtaskCommentsEntityDao();
		return instance;
	}

	public ArrayList<DbtaskCommentsEntity> loadAllData(String recordId) {
		QueryBuilder<DbtaskCommentsEntity> qb = mDao.queryBuilder();

		// Rows whose IsDelete is not "0" stay in the table but are left out; results come oldest
		// UpdateTime first.
		qb.where(qb.and(Properties.RecordId.eq(recordId),
				Properties.IsDelete.eq("0"))).orderAsc(Properties.UpdateTime);
		ArrayList<DbtaskCommentsEntity> templist = (ArrayList<DbtaskCommentsEntity>) qb
				.list();
		return templist;
	}

	public int getCount() {
		return (int) mDao.count();
	}

	/**
	 * Null or empty lists are ignored; each entity is inserted or replaced inside one transaction.
	 */
	public void saveDataLists(final List<DbtaskCommentsEntity> mNewList) {
		if (mNewList != null && !mNewList.isEmpty()) {

			// 在事务中进行批量插入
			mDao.getSession().runInTx(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < mNewList.size(); i++) {
						DbtaskCommentsEntity data = mNewList.get(i);
						mDao.insertOrReplace(data);
					}
				}
			});
		}
	}

	/**
	 * A null entity is skipped; even a single insertOrReplace runs in a transaction.
	 */
	public void saveData(final DbtaskCommentsEntity mNew) {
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
		// Removes comment rows for every record, not just one.
		mDao.deleteAll();
	}
}
