/*
 * Stores and queries contact rows through a greenDAO DAO behind a singleton whose DAO is fetched
 * again from the session on each getInstance call. Rows carry a soft-delete flag, IsDelete, and
 * the filtered reads keep only rows where it is "0". loadAllData1, getCount and the friend-id and
 * voip lookups do not check the flag. Rows with role "1" come back from loadDepartmentPrincipal,
 * and rows with role "2" or "3" come back from the per-department queries. Helper methods turn
 * contact lists into friend-id strings and resolve ids back to contacts through loadFriendId,
 * which costs one query per id.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.dao.DBContactsEntityDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Function:数据库使用的方法
 */
public class DBContactsBiz {
    private static DBContactsBiz instance = null;
    private DBContactsEntityDao mDao;
    private static Context appContext = null;

    private DBContactsBiz() {

    }

    /**
     * The context argument, not the stored appContext, is passed to getDaoSession, so a non-null
     * context is needed on every call. Only the first call's application context is kept.
     */
    public static DBContactsBiz getInstance(Context context) {
        if (instance == null) {
            instance = new DBContactsBiz();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
        }

        DaoSession daoSession = App.getDaoSession(context);
        instance.mDao = daoSession.getDBContactsEntityDao();

        return instance;
    }

    /**
     * A null or empty list returns at once. Otherwise all items are written with insertOrReplace
     * in a single transaction, so any failure rolls back the whole batch.
     */
    public void saveDataLists(final List<DBContactsEntity> contactsBeanList) {
        if (contactsBeanList == null || contactsBeanList.isEmpty()) {
            return;
        }

        mDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < contactsBeanList.size(); i++) {
                    DBContactsEntity data = contactsBeanList.get(i);
                    mDao.insertOrReplace(data);
                }
            }
        });
    }

    public void saveData(final DBContactsEntity contactsBean) {
        if (contactsBean != null) {
            mDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    mDao.insertOrReplace(contactsBean);
                }
            });
        }
    }

    /**
     * 获取数据库所有的内容
     *
     * @return
     */
    public List<DBContactsEntity> loadAllData() {
        QueryBuilder<DBContactsEntity> qb = mDao.queryBuilder();
        // Only rows whose IsDelete is "0" are returned. loadAllData1 returns every row, including
        // soft-deleted ones.
        qb.where(DBContactsEntityDao.Properties.IsDelete.eq("0"));
        return qb.list();
    }

    /**
     * 获取数据库所有的内容
     *
     * @return
     */
    public List<DBContactsEntity> loadAllData1() {
        QueryBuilder<DBContactsEntity> qb = mDao.queryBuilder();
        return qb.list();
    }

    /**
     * 获取整个部门的数量
     *
     * @return
     */
    public int loadWholeDepartmentNumber() {
        // Counts the rows that are not soft-deleted, using raw SQL against the generated table
        // name. The first result row's count is returned, or 0 if the cursor has no row.
        String sql = "select COUNT(*) from DBCONTACTS_ENTITY where IS_DELETE = 0";
        Cursor cursor = mDao.getDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            cursor.close();
        } finally {
            // The finally block closes the cursor on every path, including the return from inside
            // the loop.
            cursor.close();
        }
        return 0;
    }


    /**
     * 获取每个部门的员工的数量
     *
     * @param departmentId
     * @return员工的数量
     */
    public int loadDepartmentIdNumber(long departmentId) {
        int i = 0;
        QueryBuilder<DBContactsEntity> queryBuilder = mDao.queryBuilder();
        // or() groups the two role tests, so the following where calls are ANDed with the pair as
        // a whole. The filter is: role 2 or 3, not deleted, and the matching department.
        queryBuilder.where(queryBuilder.or(DBContactsEntityDao.Properties.RoleId.eq("2"), DBContactsEntityDao.Properties.RoleId.eq("3")));
        queryBuilder.where(DBContactsEntityDao.Properties.IsDelete.eq("0"));
        queryBuilder.where(DBContactsEntityDao.Properties.DepartmentId.eq(departmentId));
        List list = queryBuilder.list();
        // The result is the list size, so an empty list gives 0.
        if (list.size() > 0) {
            i = list.size();
        }
        return i;
    }

    /**
     * 查询数据库中部门负责人
     *
     * @return 部门负责人列表
     */
    public List<DBContactsEntity> loadDepartmentPrincipal() {
        QueryBuilder<DBContactsEntity> queryBuilder = mDao.queryBuilder();
        queryBuilder.where(DBContactsEntityDao.Properties.IsDelete.eq("0"));
        // Returns rows that are not deleted and have role "1", regardless of department.
        queryBuilder.where(DBContactsEntityDao.Properties.RoleId.eq("1"));
        return queryBuilder.list();
    }

    /**
     * 获取每个部门的员工
     *
     * @param departmentId
     * @return员工的Object
     */
    public List<DBContactsEntity> loadDepartmentIdObject(long departmentId) {
        QueryBuilder<DBContactsEntity> queryBuilder = mDao.queryBuilder();
        queryBuilder.where(DBContactsEntityDao.Properties.IsDelete.eq("0"));
        // Applies the same three filters as loadDepartmentIdNumber but returns the rows instead of
        // their count.
        queryBuilder.where(queryBuilder.or(DBContactsEntityDao.Properties.RoleId.eq("2"), DBContactsEntityDao.Properties.RoleId.eq("3")));
        queryBuilder.where(DBContactsEntityDao.Properties.DepartmentId.eq(departmentId));
        return queryBuilder.list();
    }


    /*
    查询部门Id
     */
    public List<DBContactsEntity> loadDepartmentId() {
        String sql = "select DEPARTMENT_ID,DEPARTMENT_NAME,COUNT(DEPARTMENT_ID) from DBCONTACTS_ENTITY group by DEPARTMENT_ID";
        Cursor cursor = mDao.getDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
            }
        } catch (Exception e) {
            cursor.close();
            return null;
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * 获取当前好友的对象
     *
     * @param id 指定的成员ID
     * @return
     */
    public DBContactsEntity loadFriendId(long id) {
        QueryBuilder<DBContactsEntity> queryBuilder = mDao.queryBuilder();
        // After the query, the loop checks each row's friend id against id again and returns the
        // first match, or null when there is none.
        queryBuilder.where(DBContactsEntityDao.Properties.FriendId.eq(id));
        List<DBContactsEntity> list = queryBuilder.list();
        for (DBContactsEntity contactsEntity : list) {
            if (id == contactsEntity.getFriendId()) {
                return contactsEntity;
            }
        }
        return null;
    }

    /**
     * 获取当前voip账号的对象
     *
     * @param voip voip账号
     * @return
     */
    public DBContactsEntity loadFriendVoipAccount(String voip) {
        QueryBuilder<DBContactsEntity> queryBuilder = mDao.queryBuilder();
        // Returns the first row whose VoipAccount equals voip, or null when none does.
        queryBuilder.where(DBContactsEntityDao.Properties.VoipAccount.eq(voip));
        List<DBContactsEntity> list = queryBuilder.list();
        for (DBContactsEntity contactsEntity : list) {
            if (voip.equals(contactsEntity.getVoipAccount())) {
                return contactsEntity;
            }
        }
        return null;
    }


    /**
     * 查询通讯录的数据（输入框的筛选）
     *
     * @param sort 查询的内容
     * @return
     */
    public List<DBContactsEntity> getQueryNameData(String sort) {
        QueryBuilder<DBContactsEntity> qb = mDao.queryBuilder();
        qb.where(DBContactsEntityDao.Properties.IsDelete.eq("0"));
        // The pattern must match the whole input, so only a single ASCII letter searches
        // SortLetters. For example, "a" filters SortLetters like %a%, while "ab" filters UserAlias
        // like %ab%. A null or empty sort adds no name filter and returns all contacts that are
        // not deleted.
        if (!TextUtils.isEmpty(sort)) {
            Pattern p = Pattern.compile("[a-zA-Z]");
            Matcher matcher = p.matcher(sort);
            if (matcher.matches()) {
                qb.where(DBContactsEntityDao.Properties.SortLetters.like("%" + sort + "%"));
            } else {
                qb.where(DBContactsEntityDao.Properties.UserAlias.like("%" + sort + "%"));
            }
        }
        return qb.list();
    }


    /*
    删除所有的数据
     */
    public void deleteAllNote() {
        mDao.deleteAll();
    }

    /*
    根据Id删除
    @param id 删除的id
     */
    public void deleteDataId(long id) {
        // Deletes by primary key, which is not necessarily the FriendId used by loadFriendId.
        mDao.deleteByKey(id);
    }


    /*
        删除数据
        @param  data 数据
         */
    public void deleteData(DBContactsEntity data) {
        mDao.delete(data);
    }

    /**
     * 获取指定DBContactsEntity集合的FriendId
     *
     * @param contactEntity
     * @return
     */
    public ArrayList<String> getFriendIdEntity(ArrayList<DBContactsEntity> contactEntity) {
        ArrayList<String> mFriendList = null;
        if (contactEntity == null) return null;
        mFriendList = new ArrayList<>();
        // A null input gives null. Entries with a null friend id are skipped, so the result can be
        // shorter than the input.
        for (int i = 0; i < contactEntity.size(); i++) {
            if (contactEntity.get(i).getFriendId() != null)
                mFriendList.add(String.valueOf(contactEntity.get(i).getFriendId()));
        }
        return mFriendList;
    }

    /**
     * 获取指定DBContactsEntity集合的FriendId
     *
     * @param contactEntity
     * @return
     */
    public List<String> getTaskFriendId(List<DBContactsEntity> contactEntity) {
        // Does the same conversion as getFriendIdEntity but accepts any List.
        List<String> mFriendList = null;
        if (contactEntity == null) return null;
        mFriendList = new ArrayList<>();
        for (int i = 0; i < contactEntity.size(); i++) {
            if (contactEntity.get(i).getFriendId() != null)
                mFriendList.add(String.valueOf(contactEntity.get(i).getFriendId()));
        }
        return mFriendList;
    }

    /**
     * 根据FriendId集合获取指定的 DBContactsEntity
     *
     * @param friendId
     * @return
     */
    public ArrayList<DBContactsEntity> getFriendObject(ArrayList<String> friendId) {
        ArrayList<DBContactsEntity> mFriendId = null;
        if (friendId == null) return null;
        mFriendId = new ArrayList<>();
        for (int i = 0; i < friendId.size(); i++) {
            // Skips null, empty and the literal text "null". Other entries go through
            // Long.valueOf, which throws NumberFormatException for non-numeric text. For example,
            // ["12","null",""] performs one lookup, for 12.
            if (friendId.get(i) != null && !friendId.get(i).equals("") && !friendId.get(i).equals("null")) {
                DBContactsEntity entity = loadFriendId(Long.valueOf(friendId.get(i)));
                // Ids that have no stored contact are dropped, so the result can be shorter than
                // the input.
                if (entity != null)
                    mFriendId.add(entity);
            }
        }
        return mFriendId;
    }

    /**
     * 根据FriendId集合获取指定的 DBContactsEntity
     *
     * @param friendId
     * @return
     */
    public ArrayList<DBContactsEntity> getFriendsByIds(ArrayList<Long> friendId) {
        ArrayList<DBContactsEntity> mFriendId = null;
        if (friendId == null) return null;
        mFriendId = new ArrayList<>();
        for (int i = 0; i < friendId.size(); i++) {
            // Null and zero ids are skipped. Each remaining id costs one query through
            // loadFriendId, and ids with no stored contact are dropped.
            if (friendId.get(i) != null && !friendId.get(i).equals("") && !friendId.get(i).equals("null") && friendId.get(i) != 0) {
                DBContactsEntity entity = loadFriendId(friendId.get(i));
                if (entity != null)
                    mFriendId.add(entity);
            }
        }
        return mFriendId;
    }

    /**
     * 获取联系人数据库总数
     *
     * @return
     */
    public int getCount() {
        // Counts every row, soft-deleted ones included, and narrows the long count to int.
        return (int) mDao.count();
    }

}
