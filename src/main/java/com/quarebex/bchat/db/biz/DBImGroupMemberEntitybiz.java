/*
 * Manages group member rows through a greenDAO DAO held by a singleton that is refreshed on every
 * getInstance call. A member is found by its group id and voip account pair. loadData is the
 * shared lookup: saveDataLists uses it to skip members already stored, and
 * deleteDataImVoipAndGroupId uses it to find the row to remove. An empty string argument removes
 * filtering from the query it is passed to, widening the result to the whole table.
 */
package com.quarebex.bchat.db.biz;

import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;
import com.quarebex.bchat.db.dao.DBImGroupMemberEntityDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DBImGroupMemberEntitybiz {

    private static Context appContext;
    private static DBImGroupMemberEntitybiz instance;
    private DBImGroupMemberEntityDao mDao;

    private DBImGroupMemberEntitybiz() {

    }

    public static DBImGroupMemberEntitybiz getInstance(Context context) {
        if (instance == null) {
            instance = new DBImGroupMemberEntitybiz();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
        }

        DaoSession daoSession = App.getDaoSession(context);
        instance.mDao = daoSession.getDbImGroupMemberEntityDao();

        return instance;
    }


    public void saveDataLists(final List<DBImGroupMemberEntity> mNewList) {
        if (mNewList == null || mNewList.isEmpty()) {
            return;
        }

        mDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < mNewList.size(); i++) {
                    DBImGroupMemberEntity data = mNewList.get(i);
                    // A member already stored for the same group and voip pair is left untouched,
                    // so a list that repeats an existing member never overwrites its row. The
                    // lookup runs inside the same transaction as the inserts.
                    if(loadData(data.getImGroupId(),data.getVoipAccount())==null)
                        mDao.insertOrReplace(data);
                }
            }
        });
    }

    /**
     * Writes straight through insertOrReplace, outside a transaction and without the existence
     * check that saveDataLists makes.
     */
    public void saveData(final DBImGroupMemberEntity task) {
        // 保存群成员数据到数据库
        mDao.insertOrReplace(task);
    }

    /**
     * 加载的数据
     *
     * @return
     */
    public DBImGroupMemberEntity loadData(String ImGroupId,String voip) {
        QueryBuilder<DBImGroupMemberEntity> qb = mDao.queryBuilder();
        // If either argument is empty, neither condition is added and the first row of the whole
        // table is returned. For example, ("", "1001") returns whichever member is listed first.
        if(!"".equals(ImGroupId) && !"".equals(voip))
            qb.where(qb.and(DBImGroupMemberEntityDao.Properties.ImGroupId.eq(ImGroupId),
                    DBImGroupMemberEntityDao.Properties.VoipAccount.eq(voip)));

        //执行查询
        ArrayList<DBImGroupMemberEntity> templist = (ArrayList<DBImGroupMemberEntity>) qb.list();
        DBImGroupMemberEntity appData = null;
        if (templist != null && templist.size() > 0) {
            appData = templist.get(0);
        }

        return appData;
    }

    /**
     * 加载群组下的所有成员
     *
     * @return
     */
    public ArrayList<DBImGroupMemberEntity> loadDataAll(String groupId) {
        QueryBuilder<DBImGroupMemberEntity> qb = mDao.queryBuilder();
        // An empty groupId skips the filter and returns members of every group. The list is
        // returned as is, even when it is empty.
        if(!"".equals(groupId) )
            qb.where(DBImGroupMemberEntityDao.Properties.ImGroupId.eq(groupId));

        //执行查询
        ArrayList<DBImGroupMemberEntity> templist = (ArrayList<DBImGroupMemberEntity>) qb.list();

        return templist;
    }

    /**
     * 加载该voip账号的所有群成员数据
     *
     * @return
     */
    public ArrayList<DBImGroupMemberEntity> loadDataUserAll(String voip) {
        QueryBuilder<DBImGroupMemberEntity> qb = mDao.queryBuilder();
        // An empty voip skips the filter and returns every member row.
        if(!"".equals(voip)  )
            qb.where(DBImGroupMemberEntityDao.Properties.VoipAccount.eq(voip));

        //执行查询
        ArrayList<DBImGroupMemberEntity> templist = (ArrayList<DBImGroupMemberEntity>) qb.list();

        return templist;
    }


    /**
     * 根据群组Id和voip账号删除该成员
     *
     * @param ImGroupId
     */
    public void deleteDataImVoipAndGroupId(String ImGroupId,String voip) {
        // Removes only the first row matching the pair. Nothing happens when loadData finds no
        // row.
        DBImGroupMemberEntity mEntity=loadData(ImGroupId,voip);
        if(mEntity!=null)
            mDao.delete(mEntity);
    }

    /**
     * 根据群组Id删除所有成员
     *
     * @param ImGroupId
     */
    public void deleteDataImGroupId(String ImGroupId) {
        // Deletes rows one at a time, outside a transaction. With an empty id, loadDataAll returns
        // every member, so all members are deleted.
        ArrayList<DBImGroupMemberEntity> list=loadDataAll(ImGroupId);
        if(list!=null){
            for (int i = 0; i < list.size(); i++) {
                mDao.delete(list.get(i));
            }
        }else{
            return;
        }
    }

}
