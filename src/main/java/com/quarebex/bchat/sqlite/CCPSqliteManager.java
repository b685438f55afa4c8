/*
 * Stores the app's chat data in a local SQLite database reached through sqliteDB() from the parent
 * manager. It uses an im_message table keyed by MSGID and grouped by SESSIONID, an im_group_info
 * table of group names keyed by GROUPID, and a yhby_message table keyed by rqrpId. Callers share
 * one manager from getInstance() until release() drops it. Writes build ContentValues and rethrow
 * any failure as java.sql.SQLException, while most reads catch their errors and return null, false
 * or zero. CURDATE orders messages in every query, and conversation lists come from one grouped
 * join with a per-session unread count.
 */
package com.quarebex.bchat.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.quarebex.bchat.Message.model.IMChatMessageDetail;
import com.quarebex.bchat.Message.model.IMConversation;
import com.quarebex.bchat.Message.model.IMGroup;
import com.quarebex.bchat.SeiviceReturn.YHBYEntity;
import com.quarebex.bchat.utils.FileUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

public class CCPSqliteManager extends AbstractSQLManager {
    /**
     * Shared manager built lazily by getInstance(); release() sets it back to null so the next
     * getInstance() call builds a fresh one.
     */
    private static CCPSqliteManager instance;
    public static String TAG = "CCPSqliteManager";

    /**
     * Returns the same manager on every call until release() runs. The first call, or the first
     * call after release(), creates it.
     */
    public static CCPSqliteManager getInstance() {
        if (instance == null) {
            instance = new CCPSqliteManager();
        }
        return instance;
    }

    /**
     * Adds one row to yhby_message from the entity's seven fields. createUserName and
     * createUserUrl are stored under the shorter column names createName and createUrl, and
     * queryYHBYMessages reads them back by those names. A null entity or an empty rqrpId is
     * rejected before the database is touched, because rqrpId is the key deleteYHBYBySessionId
     * uses to find the row again.
     */
    public void insertYHBYMessage(YHBYEntity mEntity) throws SQLException {
        if (mEntity == null) {
            throw new SQLException("[AbstractSQLManager] The inserted data is empty  : YHBYEntity");
        }
        if (TextUtils.isEmpty(mEntity.rqrpId)) {
            throw new SQLException("[AbstractSQLManager] notice message data id " +
                    "update is empty : QxReqRespEntity.rqrpId");
        }
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("rqrpId", mEntity.rqrpId);
            values.put("content", mEntity.content);
            values.put("type", mEntity.type);
            values.put("createTime", mEntity.createTime);
            values.put("createName", mEntity.createUserName);
            values.put("createUrl", mEntity.createUserUrl);
            values.put("groupId", mEntity.groupId);
            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, and
            // that return value is not checked here. Only thrown exceptions reach the catch below,
            // which turns them into SQLException.
            this.sqliteDB().insert("yhby_message", null, values);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * 插入一条IM群信息
     *
     * @param imGroup IMGroup 群实体
     * @throws SQLException 如果传入参数错误或者SQL执行错误
     */
    public void insertIMGroupInfo(IMGroup imGroup) throws SQLException {
        // A group without a groupId is refused, since every later lookup, update and name query
        // finds group rows only by GROUPID.
        if (imGroup == null || TextUtils.isEmpty(imGroup.groupId)) {
            throw new SQLException("[insertIMGroupInfo] The inserted data is empty imGroup : " + imGroup);
        }

        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("GROUPID", imGroup.groupId);
            values.put("NAME", imGroup.name);
            values.put("PERMISSION", imGroup.permission);
            values.put("TYPE", imGroup.type);
            values.put("OWNER", imGroup.owner);
            // CREATE_DATE and DECLARED both receive imGroup.declared, so the two columns always
            // hold the same value for rows written here and by updateGroupInfo.
            values.put("CREATE_DATE", imGroup.declared);
            values.put("DECLARED", imGroup.declared);
            values.put("COUNT", imGroup.count);

            this.sqliteDB().insert("im_group_info", null, values);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * 插入多个群信息
     *
     * @throws SQLException 如果传入参数错误或者SQL执行错误
     */
    public void insertIMGroupInfos(ArrayList<IMGroup> imGroups) throws SQLException {
        if (imGroups == null) {
            throw new SQLException("The inserted data is empty.");
        }
        try {
            // Every insert in the loop joins this one transaction, so the list is committed
            // together rather than row by row.
            this.sqliteDB().beginTransaction();
            for (IMGroup imGroup : imGroups) {
                // A failing group, for example one with an empty groupId, is printed and skipped.
                // The loop then continues, so the remaining groups are still committed.
                try {
                    insertIMGroupInfo(imGroup);
                } catch (Exception insertDataException) {
                    insertDataException.printStackTrace();
                }
            }
            // This is reached even when some items failed inside the loop, because those failures
            // were caught per item. An empty list commits an empty transaction.
            this.sqliteDB().setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            // endTransaction always runs. It commits if setTransactionSuccessful was reached and
            // otherwise rolls back, for example when sqliteDB() or beginTransaction threw.
            this.sqliteDB().endTransaction();
        }
    }

    /**
     * 判断群id在数据库中是否已经存在
     *
     * @param groupId
     * @return
     * @throws SQLException
     */
    public String isExistsGroupId(String groupId) throws SQLException {

        // Stays null. A missing row, an empty groupId and a failed query all return null, so
        // callers cannot tell these cases apart.
        String GroupsId = null;

        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        Cursor cursor = null;
        try {

            String where = "GROUPID = ?";
            cursor = this.sqliteDB().query("im_group_info",
                    new String[]{
                            "GROUPID"
                    }, where, new String[]{groupId}, null, null, null);

            // If several rows share the id, only the first one's GROUPID is read. Because the
            // query filters on the same value, a hit returns groupId itself.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                return cursor.getString(cursor.getColumnIndex("GROUPID"));

            }
        } catch (Exception ex) {
            // Query errors are only printed, and the method then falls through to return null as
            // if the group did not exist.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return GroupsId;
    }


    /**
     * @param imGroup IMGroup 群实体
     * @Title: updateGroupInfo
     * @Description: 更新群信息
     */
    public void updateGroupInfo(IMGroup imGroup) throws SQLException {

        // Uses the same validation as insertIMGroupInfo: a null group or an empty groupId throws
        // before any write.
        if (imGroup == null || TextUtils.isEmpty(imGroup.groupId)) {
            throw new SQLException("[updateGroupInfo] The update data is empty imGroup : " + imGroup);
        }

        ContentValues values = null;
        String where = "GROUPID = ?";

        try {
            values = new ContentValues();

            values.put("GROUPID", imGroup.groupId);

            values.put("NAME", imGroup.name);

            values.put("PERMISSION", imGroup.permission);

            values.put("TYPE", imGroup.type);

            values.put("OWNER", imGroup.owner);

            values.put("CREATE_DATE", imGroup.declared);

            values.put("DECLARED", imGroup.declared);

            values.put("COUNT", imGroup.count);

            // Overwrites every column of the row whose GROUPID matches, GROUPID included with the
            // same value. When no row matches, zero rows change and nothing is inserted, so
            // callers needing upsert behaviour should check isExistsGroupId first.
            this.sqliteDB().update("im_group_info", values, where, new String[]{imGroup.groupId});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }

    }


    /**
     * Batch version of updateGroupInfo. It runs all updates inside one transaction and skips any
     * group that fails, in the same way insertIMGroupInfos does.
     */
    public void updateGroupInfos(ArrayList<IMGroup> imGroups) throws SQLException {
        if (imGroups == null) {
            throw new SQLException("[AbstractSQLManager]The inserted data is empty.");
        }
        try {
            this.sqliteDB().beginTransaction();
            for (IMGroup imGroup : imGroups) {
                try {
                    // A failed update for one group is caught and printed here, so the rest of the
                    // batch is still committed.
                    updateGroupInfo(imGroup);
                } catch (Exception insertDataException) {
                    insertDataException.printStackTrace();
                }
            }
            this.sqliteDB().setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            this.sqliteDB().endTransaction();
        }
    }


    /**
     * 查询群名称，查不到时返回传入的群ID
     */
    public String queryGroupName(String groupId) {
        // Starts as the id itself, so a group with no stored row, or a failed query, shows its id
        // instead of a name. A stored NULL NAME replaces it with null.
        String GroupName = groupId;
        Cursor cursor = null;
        String where = "GROUPID = ?";
        try {

            cursor = this.sqliteDB().query("im_group_info", new String[]{
                    "NAME"
            }, where, new String[]{String.valueOf(groupId)}, null, null, null);


            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndex("NAME");
                GroupName = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            Log.d(TAG, "[AbstractSQLManager] queryGroupName: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return GroupName;
    }

    /**
     * 根据会话ID查询消息，本地文件不存在的文件类消息被跳过
     * @param sessionId
     * @return
     */
    public ArrayList<IMChatMessageDetail> queryIMMessagesBySessionId(String sessionId) {
        // An empty or null session id throws an unchecked RuntimeException rather than
        // SQLException, and this happens before any query. deleteIMMessageBySessionId depends on
        // this check running before its own delete.
        if (TextUtils.isEmpty(sessionId)) {
            throw new RuntimeException("Error , sessionId is " + sessionId);
        }
        Cursor cursor = null;

        ArrayList<IMChatMessageDetail> mIMMessageDetails = null;
        try {
            String where = "SESSIONID = ?";
            // Passing null as the column list loads every column. CURDATE with no direction sorts
            // ascending, so the oldest message comes first when CURDATE strings sort in time
            // order.
            cursor = this.sqliteDB().query("im_message",
                    null,
                    where, new String[]{sessionId},
                    null,
                    null,
                    "CURDATE");
            // query Messages
            if (cursor != null && cursor.getCount() > 0) {
                // The list is created only when the query returns rows. No rows, or an exception,
                // gives null, while rows that are all dropped by the file check below give an
                // empty list.
                mIMMessageDetails = new ArrayList<IMChatMessageDetail>();
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(cursor.getColumnIndex("MSGID"));
                    int messageType = cursor.getInt(cursor.getColumnIndex("MSG_TYPE"));
                    String groupSender = cursor.getString(cursor.getColumnIndex("SENDER"));
                    int isRead = cursor.getInt(cursor.getColumnIndex("ISREAD"));
                    int imState = cursor.getInt(cursor.getColumnIndex("IM_STATE"));
                    String dateCreated = cursor.getString(cursor.getColumnIndex("CREATEDATE"));
                    String curCreated = cursor.getString(cursor.getColumnIndex("CURDATE"));
                    String userData = cursor.getString(cursor.getColumnIndex("USERDATA"));
                    String messageContent = cursor.getString(cursor.getColumnIndex("MSGCONTENT"));

                    String fileUrl = cursor.getString(cursor.getColumnIndex("FILEURL"));
                    String filePath = cursor.getString(cursor.getColumnIndex("FILEPATH"));
                    String fileExt = cursor.getString(cursor.getColumnIndex("FILEEXT"));
                    int duration = cursor.getInt(cursor.getColumnIndex("DURATION"));

                    String sender_voip_id = cursor.getString(cursor.getColumnIndex("SEND_VOIP_ID"));
                    String sender_name = cursor.getString(cursor.getColumnIndex("SEND_NAME"));
                    String msgSendHeaderUrl = cursor.getString(cursor.getColumnIndex("SEND_HEADER_URL"));

                    String receive_voip_id = cursor.getString(cursor.getColumnIndex("RECEIVE_VOIP_ID"));
                    String receive_name = cursor.getString(cursor.getColumnIndex("RECEIVE_NAME"));

                    int read_sound = cursor.getInt(cursor.getColumnIndex("IM_READ_SOUND"));

                    // Types below 6, other than 1, carry a file, and such a row is left out when
                    // its FILEPATH no longer exists on disk. Type 1 and types 6 and up are always
                    // kept. A file type row with a null FILEPATH is left out as well.
                    if ((messageType < 6) &&
                            messageType != 1) {
                        File file = filePath == null ? null : new File(filePath);

                        if (file == null || !file.exists()) {
                            continue;
                        }
                    }

                    // The session id passed in is stored on each detail rather than the SESSIONID
                    // column. The two are equal because the query filters on that value.
                    IMChatMessageDetail mIMMessageDetail = new IMChatMessageDetail(
                            messageId,
                            sessionId,
                            messageType,
                            groupSender,
                            isRead,
                            imState,
                            dateCreated,
                            curCreated,
                            userData,
                            messageContent,
                            fileUrl,
                            filePath,
                            fileExt,
                            sender_voip_id,
                            sender_name,
                            receive_voip_id,
                            receive_name,
                            msgSendHeaderUrl,
                            read_sound,
                            duration);
                    mIMMessageDetails.add(mIMMessageDetail);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mIMMessageDetails;
    }
    /**
     * 判断消息ID是否不存在，不存在时返回true
     * @param msg
     * @return
     */
    public boolean queryIMMessagesByMsgId(String msg) {
        // Returns true when no im_message row has this MSGID and false when at least one has. The
        // empty-id check throws an unchecked RuntimeException whose text names the value as a
        // session id.
        if (TextUtils.isEmpty(msg)) {
            throw new RuntimeException("Error , sessionId is " + msg);
        }
        Cursor cursor = null;
        boolean num=true;
        try {
            String where = "MSGID = ?";
            cursor = this.sqliteDB().query("im_message",
                    null,
                    where, new String[]{msg},
                    null,
                    null,
                    "CURDATE");
            // query Messages
            if (cursor != null && cursor.getCount() > 0) {
                // Each row sets the flag to false, so any count above zero ends as false. Reading
                // the rows adds nothing beyond the count.
                while (cursor.moveToNext()) {
                    num=false;
                }
            }

        } catch (Exception ex) {
            // A query failure is printed and leaves the flag at true, so an error reads as "id not
            // present".
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }
    /**
     * 判断会话中是否有消息
     * @param groupId
     * @return
     */
    public boolean queryIMMessagesBySessionidId(String groupId) {
        // Returns true when the session holds at least one message row. An empty id throws
        // RuntimeException, and a failed query returns false.
        if (TextUtils.isEmpty(groupId)) {
            throw new RuntimeException("Error , sessionId is " + groupId);
        }
        Cursor cursor = null;
        boolean num=false;
        try {
            String where = "SESSIONID = ?";
            cursor = this.sqliteDB().query("im_message",
                    null,
                    where, new String[]{groupId},
                    null,
                    null,
                    "CURDATE");
            // query Messages
            if (cursor != null && cursor.getCount() > 0) {
                // Any single row is enough to make the result true. Iterating over the remaining
                // rows does not change it.
                while (cursor.moveToNext()) {
                    num=true;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }
    /**
     * 查询会话中的未读消息
     *
     * @param sessionId
     * @return
     */
    public ArrayList<IMChatMessageDetail> queryNewIMMessagesBySessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            throw new RuntimeException("Error , messageId is " + sessionId);
        }
        Cursor cursor = null;

        ArrayList<IMChatMessageDetail> mIMMessageDetails = null;
        try {
            // Selects only rows with ISREAD 0, in CURDATE order. Unlike
            // queryIMMessagesBySessionId, it does not drop file rows whose local file is missing.
            String where = "SESSIONID = ? and ISREAD =0";
            cursor = this.sqliteDB().query("im_message",
                    null,
                    where, new String[]{sessionId},
                    null,
                    null,
                    "CURDATE");
            // query Messages
            if (cursor != null && cursor.getCount() > 0) {
                // As in the other list queries, no matching rows, or a failure, returns null
                // rather than an empty list.
                mIMMessageDetails = new ArrayList<IMChatMessageDetail>();
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(cursor.getColumnIndex("MSGID"));
                    String sessionid = cursor.getString(cursor.getColumnIndex("SESSIONID"));
                    int messageType = cursor.getInt(cursor.getColumnIndex("MSG_TYPE"));
                    String groupSender = cursor.getString(cursor.getColumnIndex("SENDER"));
                    int isRead = cursor.getInt(cursor.getColumnIndex("ISREAD"));
                    int imState = cursor.getInt(cursor.getColumnIndex("IM_STATE"));
                    String dateCreated = cursor.getString(cursor.getColumnIndex("CREATEDATE"));
                    String curCreated = cursor.getString(cursor.getColumnIndex("CURDATE"));
                    String userData = cursor.getString(cursor.getColumnIndex("USERDATA"));
                    String messageContent = cursor.getString(cursor.getColumnIndex("MSGCONTENT"));

                    String fileUrl = cursor.getString(cursor.getColumnIndex("FILEURL"));
                    String filePath = cursor.getString(cursor.getColumnIndex("FILEPATH"));
                    String fileExt = cursor.getString(cursor.getColumnIndex("FILEEXT"));
                    int duration = cursor.getInt(cursor.getColumnIndex("DURATION"));

                    String sender_voip_id = cursor.getString(cursor.getColumnIndex("SEND_VOIP_ID"));
                    String sender_name = cursor.getString(cursor.getColumnIndex("SEND_NAME"));
                    String msgSendHeaderUrl = cursor.getString(cursor.getColumnIndex("SEND_HEADER_URL"));

                    String receive_voip_id = cursor.getString(cursor.getColumnIndex("RECEIVE_VOIP_ID"));
                    String receive_name = cursor.getString(cursor.getColumnIndex("RECEIVE_NAME"));

                    int read_sound = cursor.getInt(cursor.getColumnIndex("IM_READ_SOUND"));

                    // The session id here comes from the row's own SESSIONID column, which matches
                    // the filter value.
                    IMChatMessageDetail mIMMessageDetail = new IMChatMessageDetail(
                            messageId,
                            sessionid,
                            messageType,
                            groupSender,
                            isRead,
                            imState,
                            dateCreated,
                            curCreated,
                            userData,
                            messageContent,
                            fileUrl,
                            filePath,
                            fileExt,
                            sender_voip_id,
                            sender_name,
                            receive_voip_id,
                            receive_name,
                            msgSendHeaderUrl,
                            read_sound,
                            duration);
                    mIMMessageDetails.add(mIMMessageDetail);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mIMMessageDetails;
    }

    /**
     * 根据消息ID查询消息
     *
     * @param messagesId
     * @return
     */
    public IMChatMessageDetail queryNewIMMessagesId(String messagesId) {
        // Loads one message by MSGID. An empty id throws RuntimeException, and a missing row or a
        // failed query returns null.
        if (TextUtils.isEmpty(messagesId)) {
            throw new RuntimeException("Error , messageId is " + messagesId);
        }
        Cursor cursor = null;

        IMChatMessageDetail mIMMessageDetails = null;
        try {
            String where = "MSGID = ?";
            cursor = this.sqliteDB().query("im_message",
                    null,
                    where, new String[]{messagesId},
                    null,
                    null,
                    "CURDATE");
            // query Messages
            if (cursor != null && cursor.getCount() > 0) {
                // This empty detail only marks that rows exist. The loop always replaces it,
                // because getCount() was above zero, so callers never receive this blank object.
                mIMMessageDetails = new IMChatMessageDetail();
                // Each row overwrites the result, so if several rows share the MSGID, the one with
                // the latest CURDATE is returned.
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(cursor.getColumnIndex("MSGID"));
                    String sessionid = cursor.getString(cursor.getColumnIndex("SESSIONID"));
                    int messageType = cursor.getInt(cursor.getColumnIndex("MSG_TYPE"));
                    String groupSender = cursor.getString(cursor.getColumnIndex("SENDER"));
                    int isRead = cursor.getInt(cursor.getColumnIndex("ISREAD"));
                    int imState = cursor.getInt(cursor.getColumnIndex("IM_STATE"));
                    String dateCreated = cursor.getString(cursor.getColumnIndex("CREATEDATE"));
                    String curCreated = cursor.getString(cursor.getColumnIndex("CURDATE"));
                    String userData = cursor.getString(cursor.getColumnIndex("USERDATA"));
                    String messageContent = cursor.getString(cursor.getColumnIndex("MSGCONTENT"));

                    String fileUrl = cursor.getString(cursor.getColumnIndex("FILEURL"));
                    String filePath = cursor.getString(cursor.getColumnIndex("FILEPATH"));
                    String fileExt = cursor.getString(cursor.getColumnIndex("FILEEXT"));
                    int duration = cursor.getInt(cursor.getColumnIndex("DURATION"));

                    String sender_voip_id = cursor.getString(cursor.getColumnIndex("SEND_VOIP_ID"));
                    String sender_name = cursor.getString(cursor.getColumnIndex("SEND_NAME"));
                    String msgSendHeaderUrl = cursor.getString(cursor.getColumnIndex("SEND_HEADER_URL"));

                    String receive_voip_id = cursor.getString(cursor.getColumnIndex("RECEIVE_VOIP_ID"));
                    String receive_name = cursor.getString(cursor.getColumnIndex("RECEIVE_NAME"));
                    int read_sound = cursor.getInt(cursor.getColumnIndex("IM_READ_SOUND"));

                    mIMMessageDetails = new IMChatMessageDetail(
                            messageId,
                            sessionid,
                            messageType,
                            groupSender,
                            isRead,
                            imState,
                            dateCreated,
                            curCreated,
                            userData,
                            messageContent,
                            fileUrl,
                            filePath,
                            fileExt,
                            sender_voip_id,
                            sender_name,
                            receive_voip_id,
                            receive_name,
                            msgSendHeaderUrl,
                            read_sound,
                            duration);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mIMMessageDetails;
    }

    /**
     * 查询会话中的图片消息
     * @param sessionId
     * @return
     */
    public ArrayList<IMChatMessageDetail> queryIMMessagesBySessionIdPicture(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            throw new RuntimeException("Error , messageId is " + sessionId);
        }
        Cursor cursor = null;

        ArrayList<IMChatMessageDetail> mIMMessageDetails = null;
        try {
            // The inner select keeps rows whose FILEEXT is exactly one of five lowercase
            // extensions. SQLite's default comparison is case-sensitive, so "JPG" or "Png" are
            // left out. The outer select then narrows to the session, oldest first by CURDATE.
            String sql = "select * from (select * from im_message where  FILEEXT in ('bmp','gif','png','jpg','jpeg')) " +
                    "where SESSIONID = ? ORDER BY CURDATE ASC;";
            // The session id is bound as a parameter rather than concatenated into the SQL text.
            cursor = this.sqliteDB().rawQuery(sql, new String[]{sessionId});

            // query Messages
            if (cursor != null && cursor.getCount() > 0) {
                mIMMessageDetails = new ArrayList<IMChatMessageDetail>();
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(cursor.getColumnIndex("MSGID"));
                    String sessionid = cursor.getString(cursor.getColumnIndex("SESSIONID"));
                    int messageType = cursor.getInt(cursor.getColumnIndex("MSG_TYPE"));
                    String groupSender = cursor.getString(cursor.getColumnIndex("SENDER"));
                    int isRead = cursor.getInt(cursor.getColumnIndex("ISREAD"));
                    int imState = cursor.getInt(cursor.getColumnIndex("IM_STATE"));
                    String dateCreated = cursor.getString(cursor.getColumnIndex("CREATEDATE"));
                    String curCreated = cursor.getString(cursor.getColumnIndex("CURDATE"));
                    String userData = cursor.getString(cursor.getColumnIndex("USERDATA"));
                    String messageContent = cursor.getString(cursor.getColumnIndex("MSGCONTENT"));

                    String fileUrl = cursor.getString(cursor.getColumnIndex("FILEURL"));
                    String filePath = cursor.getString(cursor.getColumnIndex("FILEPATH"));
                    String fileExt = cursor.getString(cursor.getColumnIndex("FILEEXT"));
                    int duration = cursor.getInt(cursor.getColumnIndex("DURATION"));

                    String sender_voip_id = cursor.getString(cursor.getColumnIndex("SEND_VOIP_ID"));
                    String sender_name = cursor.getString(cursor.getColumnIndex("SEND_NAME"));
                    String msgSendHeaderUrl = cursor.getString(cursor.getColumnIndex("SEND_HEADER_URL"));

                    String receive_voip_id = cursor.getString(cursor.getColumnIndex("RECEIVE_VOIP_ID"));
                    String receive_name = cursor.getString(cursor.getColumnIndex("RECEIVE_NAME"));
                    int read_sound = cursor.getInt(cursor.getColumnIndex("IM_READ_SOUND"));

                    IMChatMessageDetail mIMMessageDetail = new IMChatMessageDetail(
                            messageId,
                            sessionid,
                            messageType,
                            groupSender,
                            isRead,
                            imState,
                            dateCreated,
                            curCreated,
                            userData,
                            messageContent,
                            fileUrl,
                            filePath,
                            fileExt,
                            sender_voip_id,
                            sender_name,
                            receive_voip_id,
                            receive_name,
                            msgSendHeaderUrl,
                            read_sound,
                            duration);
                    mIMMessageDetails.add(mIMMessageDetail);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mIMMessageDetails;
    }

    public ArrayList<IMChatMessageDetail> queryNotDownloadIMqixinMessages() {
        Cursor cursor = null;

        ArrayList<IMChatMessageDetail> mIMMessageDetails = null;
        try {

            // Picks unread rows of types 2 and 3 across all sessions. The file check below then
            // keeps only those whose FILEPATH is missing locally, a null FILEPATH included.
            // Returns null when nothing matches the SQL.
            String where = "ISREAD =0 and " +
                    "MSG_TYPE IN (2 ,3)";
            cursor = this.sqliteDB().query("im_message",
                    null,
                    where, null,
                    null,
                    null,
                    "CURDATE");
            // query Messages
            if (cursor != null && cursor.getCount() > 0) {
                // Unlike the session queries, this list can come back empty rather than null when
                // every matching row already has its file on disk.
                mIMMessageDetails = new ArrayList<IMChatMessageDetail>();
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(cursor.getColumnIndex("MSGID"));
                    String sessionid = cursor.getString(cursor.getColumnIndex("SESSIONID"));
                    int messageType = cursor.getInt(cursor.getColumnIndex("MSG_TYPE"));
                    String groupSender = cursor.getString(cursor.getColumnIndex("SENDER"));
                    int isRead = cursor.getInt(cursor.getColumnIndex("ISREAD"));
                    int imState = cursor.getInt(cursor.getColumnIndex("IM_STATE"));
                    String dateCreated = cursor.getString(cursor.getColumnIndex("CREATEDATE"));
                    String curCreated = cursor.getString(cursor.getColumnIndex("CURDATE"));
                    String userData = cursor.getString(cursor.getColumnIndex("USERDATA"));
                    String messageContent = cursor.getString(cursor.getColumnIndex("MSGCONTENT"));

                    String fileUrl = cursor.getString(cursor.getColumnIndex("FILEURL"));
                    String filePath = cursor.getString(cursor.getColumnIndex("FILEPATH"));
                    String fileExt = cursor.getString(cursor.getColumnIndex("FILEEXT"));
                    int duration = cursor.getInt(cursor.getColumnIndex("DURATION"));

                    String sender_voip_id = cursor.getString(cursor.getColumnIndex("SEND_VOIP_ID"));
                    String sender_name = cursor.getString(cursor.getColumnIndex("SEND_NAME"));
                    String msgSendHeaderUrl = cursor.getString(cursor.getColumnIndex("SEND_HEADER_URL"));

                    String receive_voip_id = cursor.getString(cursor.getColumnIndex("RECEIVE_VOIP_ID"));
                    String receive_name = cursor.getString(cursor.getColumnIndex("RECEIVE_NAME"));
                    int read_sound = cursor.getInt(cursor.getColumnIndex("IM_READ_SOUND"));

                    // only messages whose local file is missing
                    if (filePath == null || !new File(filePath).exists()) {
                        IMChatMessageDetail mIMMessageDetail = new IMChatMessageDetail(
                                messageId,
                                sessionid,
                                messageType,
                                groupSender,
                                isRead,
                                imState,
                                dateCreated,
                                curCreated,
                                userData,
                                messageContent,
                                fileUrl,
                                filePath,
                                fileExt,
                                sender_voip_id,
                                sender_name,
                                receive_voip_id,
                                receive_name,
                                msgSendHeaderUrl,
                                read_sound,
                                duration);
                        mIMMessageDetails.add(mIMMessageDetail);
                    }

                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mIMMessageDetails;
    }

    /**
     * 分页查询会话中的消息
     *
     * @param sessionId
     * @param num    条数
     * @param offset 偏移量
     * @return
     */
    public ArrayList<IMChatMessageDetail> queryPageIMMessagesBySessionId(String sessionId, int num, int offset) {
        if (TextUtils.isEmpty(sessionId)) {
            throw new RuntimeException("Error , sessionId is " + sessionId);
        }
        Cursor cursor = null;

        ArrayList<IMChatMessageDetail> mIMMessageDetails = null;
        try {
            String where = "SESSIONID = ?";
            // SQLite reads "offset,count" in LIMIT as skip-then-take. For example, offset 20 and
            // num 10 give "20,10", which skips the 20 oldest rows by CURDATE and returns the next
            // ten at most. A negative num removes the upper bound in SQLite.
            String pageLimit = offset + "," + num;
            cursor = this.sqliteDB().query("im_message",
                    null,
                    where, new String[]{sessionId},
                    null,
                    null,
                    "CURDATE",
                    pageLimit);

            // query Messages
            if (cursor != null && cursor.getCount() > 0) {
                // No rows in the requested page, for example an offset past the end, returns null
                // rather than an empty list.
                mIMMessageDetails = new ArrayList<IMChatMessageDetail>();
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(cursor.getColumnIndex("MSGID"));
                    int messageType = cursor.getInt(cursor.getColumnIndex("MSG_TYPE"));
                    String groupSender = cursor.getString(cursor.getColumnIndex("SENDER"));
                    int isRead = cursor.getInt(cursor.getColumnIndex("ISREAD"));
                    int imState = cursor.getInt(cursor.getColumnIndex("IM_STATE"));
                    String dateCreated = cursor.getString(cursor.getColumnIndex("CREATEDATE"));
                    String curCreated = cursor.getString(cursor.getColumnIndex("CURDATE"));
                    String userData = cursor.getString(cursor.getColumnIndex("USERDATA"));
                    String messageContent = cursor.getString(cursor.getColumnIndex("MSGCONTENT"));

                    String fileUrl = cursor.getString(cursor.getColumnIndex("FILEURL"));
                    String filePath = cursor.getString(cursor.getColumnIndex("FILEPATH"));
                    String fileExt = cursor.getString(cursor.getColumnIndex("FILEEXT"));
                    int duration = cursor.getInt(cursor.getColumnIndex("DURATION"));

                    String sender_voip_id = cursor.getString(cursor.getColumnIndex("SEND_VOIP_ID"));
                    String sender_name = cursor.getString(cursor.getColumnIndex("SEND_NAME"));
                    String msgSendHeaderUrl = cursor.getString(cursor.getColumnIndex("SEND_HEADER_URL"));

                    String receive_voip_id = cursor.getString(cursor.getColumnIndex("RECEIVE_VOIP_ID"));
                    String receive_name = cursor.getString(cursor.getColumnIndex("RECEIVE_NAME"));

                    int read_sound = cursor.getInt(cursor.getColumnIndex("IM_READ_SOUND"));
                    IMChatMessageDetail mIMMessageDetail = new IMChatMessageDetail(
                            messageId,
                            sessionId,
                            messageType,
                            groupSender,
                            isRead,
                            imState,
                            dateCreated,
                            curCreated,
                            userData,
                            messageContent,
                            fileUrl,
                            filePath,
                            fileExt,
                            sender_voip_id,
                            sender_name,
                            receive_voip_id,
                            receive_name,
                            msgSendHeaderUrl,
                            read_sound,
                            duration);
                    mIMMessageDetails.add(mIMMessageDetail);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mIMMessageDetails;
    }

    /**
     * 插入IM消息
     *
     * @param imChatMessageDetail IMChatMessageDetail
     * @throws SQLException 如果传入参数为空或SQL执行错误
     */
    public void insertIMMessage(IMChatMessageDetail imChatMessageDetail) throws SQLException {
        // A null detail throws. The message id itself is not validated here, only checked for
        // existence below.
        if (imChatMessageDetail == null) {
            throw new SQLException("[AbstractSQLManager] The inserted data is empty : " + imChatMessageDetail);
        }

        // Insert only if the message id does not exist yet
        if (TextUtils.isEmpty(isExistsIMmessageId(imChatMessageDetail.getMessageId()))) {
            // isExistsIMmessageId returns null both for an unknown id and for an empty one. An
            // empty or null message id therefore passes the check and the row is inserted. A
            // failed existence query also returns null and allows the insert.
            ContentValues values = null;
            try {
                values = new ContentValues();
                values.put("MSGID", imChatMessageDetail.getMessageId());
                values.put("SESSIONID", imChatMessageDetail.getSessionId());
                values.put("MSG_TYPE", imChatMessageDetail.getMessageType());
                values.put("SENDER", imChatMessageDetail.getGroupSender());
                values.put("ISREAD", imChatMessageDetail.getReadStatus());
                values.put("IM_STATE", imChatMessageDetail.getImState());
                values.put("CREATEDATE", imChatMessageDetail.getDateCreated());
                values.put("CURDATE", imChatMessageDetail.getCurDate());
                values.put("USERDATA", imChatMessageDetail.getUserData());
                values.put("MSGCONTENT", imChatMessageDetail.getMessageContent());
                values.put("FILEURL", imChatMessageDetail.getFileUrl());
                values.put("FILEPATH", imChatMessageDetail.getFilePath());
                values.put("FILEEXT", imChatMessageDetail.getFileExt());
                values.put("DURATION", imChatMessageDetail.getDuration());

                values.put("SEND_VOIP_ID", imChatMessageDetail.getSender_voip_id());
                values.put("SEND_NAME", imChatMessageDetail.getSender_name());
                values.put("SEND_HEADER_URL", imChatMessageDetail.getSender_header_url());
                values.put("RECEIVE_VOIP_ID", imChatMessageDetail.getReceive_voip_id());
                values.put("RECEIVE_NAME", imChatMessageDetail.getReceive_name());

                // for add message read state ( sound attachment )
                if (imChatMessageDetail.getMessageType() == 3) {
                    values.put("IM_READ_SOUND", 0);
                }

                // For types other than 3, IM_READ_SOUND is not in the values, so the stored value
                // is whatever the table definition gives. updateIMMessageUnreadStatusToReadSound
                // only changes rows holding 0.
                this.sqliteDB().insert("im_message", null, values);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new SQLException(ex.getMessage());
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }
    }

    /**
     * 判断消息id在数据库中是否已经存在
     *
     * @param messageId
     * @return
     * @throws SQLException
     */
    public String isExistsIMmessageId(String messageId) throws SQLException {

        // Returned unchanged when the id is empty, absent or the query fails, so insertIMMessage
        // treats all three as "new message".
        String GroupsId = null;

        if (TextUtils.isEmpty(messageId)) {
            return null;
        }

        Cursor cursor = null;
        try {

            String where = "MSGID = ?";
            cursor = this.sqliteDB().query("im_message",
                    new String[]{
                            "MSGID"
                    }, where, new String[]{messageId}, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                // Returns the stored MSGID of the first match, which equals the argument because
                // the query filters on it.
                return cursor.getString(cursor.getColumnIndex("MSGID"));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return GroupsId;
    }


    public void deleteAllIMMessage() throws SQLException {
        try {
            // Removes every row of im_message with a null where clause. It does not touch files on
            // disk or the other tables.
            this.sqliteDB().delete("im_message", null, null);
        } catch (Exception sql) {// Just one catch
            throw new SQLException(sql.getMessage());
        }
    }

    /**
     * 根据SessionID查询该会话中非文本消息的本地文件路径
     *
     * @param sessionId
     * @return
     */
    public ArrayList<String> queryIMMessageFileLocalPathBySession(String sessionId) throws SQLException {
        Cursor cursor = null;
        // The emptiness check comes after the cursor variable is declared but before any query, so
        // an empty id throws SQLException without opening a cursor.
        if (TextUtils.isEmpty(sessionId)) {
            throw new SQLException("Sql execute error , that sessionId is " + sessionId);
        }

        ArrayList<String> mIMFiledLocalPaths = null;

        try {
            // Every type except 1 is collected, including notice types with no file, so the result
            // can hold null paths.
            String where = "SESSIONID= ? and "
                    + "MSG_TYPE <> 1";
            cursor = this.sqliteDB().query("im_message"
                    , new String[]{"FILEPATH"}
                    , where
                    , new String[]{sessionId}
                    , null
                    , null
                    , null);

            // The list is created after the query succeeds. A failed query therefore returns null,
            // while a session with no matching rows returns an empty list.
            mIMFiledLocalPaths = new ArrayList<String>();
            // query Messages
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String FilePath = cursor.getString(cursor.getColumnIndex("FILEPATH"));

                    mIMFiledLocalPaths.add(FilePath);

                }
            }


        } catch (Exception ex) {
            Log.d(TAG, "[AbstractSQLManager] queryIMMessageFileLocalPathBySession: " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mIMFiledLocalPaths;
    }

    /**
     * 根据会话Id删除某个会话中的消息
     *
     * @param sessionId
     * @throws SQLException
     */
    public void deleteIMMessageBySessionId(String sessionId) throws SQLException {
        // This load goes through queryIMMessagesBySessionId, which already drops file rows whose
        // file is missing, so only files still on disk reach the deletion below. An empty
        // sessionId throws RuntimeException here before any file or row is removed.
        ArrayList<IMChatMessageDetail> iDetails = queryIMMessagesBySessionId(sessionId);

        if (iDetails != null) {
            for (int i = 0; i < iDetails.size(); i++) {

                IMChatMessageDetail iMessageDetail = iDetails.get(i);

                // Only these four exact lowercase extensions have their files deleted. Other file
                // types, and upper-case extensions, stay on disk after their rows are gone.
                if (
                        "png".equals(iMessageDetail.getFileExt())||
                        "jpg".equals(iMessageDetail.getFileExt())||
                        "jpeg".equals(iMessageDetail.getFileExt())||
                        "amr".equals(iMessageDetail.getFileExt())){
                    String path = iMessageDetail.getFilePath();
                    FileUtils.delFile(path);
                }

            }
        }

        try {
            String where = "SESSIONID= ?";
            // Rows are deleted after the files. If this delete fails, the files removed above are
            // already gone, while their rows remain.
            this.sqliteDB().delete("im_message", where, new String[]{sessionId});

        } catch (Exception sql) {// Just one catch
            throw new SQLException(sql.getMessage());
        }
    }

    /**
     * 根据rqrpId删除yhby_message中的消息
     *
     * @param Id
     * @throws SQLException
     */
    public void deleteYHBYBySessionId(String Id) throws SQLException {

        try {
            String where = "rqrpId= ?";
            // A null Id becomes the text "null" through String.valueOf, so only a row with that
            // literal rqrpId would match. A missing id deletes nothing and does not throw.
            this.sqliteDB().delete("yhby_message", where, new String[]{String.valueOf(Id)});

        } catch (Exception sql) {// Just one catch
            throw new SQLException(sql.getMessage());
        }
    }

    /**
     * 根据消息Id删除某一条消息
     *
     * @param messageId
     * @throws SQLException
     */
    public void deleteIMMessageByMessageId(String messageId) throws SQLException {
        try {
            String where = "MSGID= ?";
            // Deletes every row with this MSGID. An unknown id changes nothing and does not throw.
            this.sqliteDB().delete("im_message", where, new String[]{String.valueOf(messageId)});

        } catch (Exception sql) {// Just one catch
            throw new SQLException(sql.getMessage());
        }
    }

    /**
     * @param messageId 消息ID
     * @param unRead
     * @throws SQLException
     * @Title: updateIMMessageStatus
     * @Description: 根据Messageid更新未读消息的阅读状态
     */
    public void updateIMMessageStatus(String messageId, int unRead) throws SQLException {
        if (TextUtils.isEmpty(messageId)) {
            throw new SQLException("The insterted message ID is empty ：" + messageId);
        }
        ContentValues values = null;
        String where;
        try {

            where = "MSGID = ? and ISREAD =0";

            // The where clause also requires ISREAD 0, so only an unread message changes. A
            // message already marked read keeps its value whatever unRead is passed.
            values = new ContentValues();
            values.put("ISREAD", unRead);

            this.sqliteDB().update("im_message", values, where, new String[]{messageId});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * @param messageId 消息ID
     * @param date
     * @throws SQLException
     * @Title: updateIMMessageDate
     * @Description: 根据Messageid更新消息时间
     */
    public void updateIMMessageDate(String messageId,String date) throws SQLException {
        if (TextUtils.isEmpty(messageId)) {
            throw new SQLException("The insterted message ID is empty ：" + messageId);
        }
        ContentValues values = null;
        String where;
        try {

            where = "MSGID = ?";

            values = new ContentValues();
            values.put("CURDATE", date);

            // CURDATE is the sort key of every message and conversation query, so rewriting it
            // moves the message within its session's order.
            this.sqliteDB().update("im_message", values, where, new String[]{messageId});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * @param sessionId
     * @param unRead
     * @throws SQLException
     * @Title: updateIMMessageStatusBySessionId
     * @Description: 根据sessionId更新消息状态
     */
    public void updateIMMessageStatusBySessionId(String sessionId, int unRead) throws SQLException {
        if (TextUtils.isEmpty(sessionId)) {
            throw new SQLException("The IM sessionId is empty ：" + sessionId);
        }
        ContentValues values = null;
        String where;
        try {

            where = "SESSIONID = ?";

            values = new ContentValues();
            values.put("ISREAD", unRead);

            // Sets ISREAD on every row of the session whatever its current value. For example,
            // passing 0 marks a fully read session as unread again, which
            // updateIMMessageUnreadStatusToReadBySessionId cannot do.
            this.sqliteDB().update("im_message", values, where, new String[]{sessionId});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * @param sendId
     * @param SendName
     * @throws SQLException
     * @Title: updateIMMessageSendNameBySendId
     * @Description: 根据发送者ID更新发送者名称
     */
    public void updateIMMessageSendNameBySendId(String sendId, String SendName) throws SQLException {
        if (TextUtils.isEmpty(sendId)) {
            throw new SQLException("The IM sessionId is empty ：" + sendId);
        }
        ContentValues values = null;
        String where;
        try {

            where = "SEND_VOIP_ID = ?";

            values = new ContentValues();
            values.put("SEND_NAME", SendName);

            // Renames the sender on every stored message from that sender id, across all sessions.
            // A null name writes NULL.
            this.sqliteDB().update("im_message", values, where, new String[]{sendId});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * @param im
     * @throws SQLException
     * @Title: updateIMMessageBySessionId
     * @Description: 根据sessionId更新发送者名称和ID
     */
    public void updateIMMessageBySessionId(IMChatMessageDetail im) throws SQLException {
        // im must not be null, because getSessionId() is called before the try and a null would
        // throw outside the SQLException wrapping.
        if (TextUtils.isEmpty(im.getSessionId())) {
            throw new SQLException("The IM sessionId is empty ：" + im.getSessionId());
        }
        ContentValues values = null;
        String where;
        try {

            where = "SESSIONID = ?";

            values = new ContentValues();
            values.put("SEND_NAME", im.getSender_name());
            values.put("SEND_VOIP_ID", im.getSender_voip_id());

            // Every message in the session gets the same sender name and sender id, including
            // messages that came from different senders.
            this.sqliteDB().update("im_message", values, where, new String[]{im.getSessionId()});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * 更新会话中未读消息的阅读状态
     *
     * @param sessionId 会话Id
     * @param unRead    已读状态
     * @throws SQLException
     */
    public void updateIMMessageUnreadStatusToReadBySessionId(String sessionId, int unRead) throws SQLException {
        if (TextUtils.isEmpty(sessionId)) {
            throw new SQLException("The IM sessionId is empty ：" + sessionId);
        }

        ContentValues values = null;
        String where;

        try {

            where = "SESSIONID = ? and ISREAD = 0";

            values = new ContentValues();
            values.put("ISREAD", unRead);

            // Only unread rows are touched. With unRead 1, a session with three unread and five
            // read messages changes exactly three rows.
            this.sqliteDB().update("im_message", values, where, new String[]{sessionId});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * 更新IM消息内容
     *
     * @param MessageId    消息Id
     * @param MessageContext    消息内容
     * @throws SQLException
     */
    public void updateIMMessageContext(String MessageId, String MessageContext) throws SQLException {
        // The check is on the new content, not on the id. An empty content throws, while a null
        // MessageId becomes the text "null" in the query and matches nothing.
        if (TextUtils.isEmpty(MessageContext)) {
            throw new SQLException("The IM sessionId is empty ：" + MessageContext);
        }

        ContentValues values = null;
        String where;

        try {

            where = "MSGID = ?";

            values = new ContentValues();
            values.put("MSGCONTENT", MessageContext);

            this.sqliteDB().update("im_message", values, where, new String[]{String.valueOf(MessageId)});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * @param imChatMessages
     * @param unRead         0， 未读，1，已读
     * @throws SQLException
     * @Title: updateIMMessageUnreadStatusToRead
     * @Description: 更新消息的阅读状态
     */
    public void updateIMMessageUnreadStatusToRead(ArrayList<IMChatMessageDetail> imChatMessages, int unRead) throws SQLException {
        ContentValues values = null;
        String where;
        try {
            if (imChatMessages != null) {
                // Runs one update per message with no transaction. If one update throws, earlier
                // messages stay changed and later ones are not processed. A null list does
                // nothing.
                for (IMChatMessageDetail imChatMessage : imChatMessages) {
                    where = "MSGID = ? and ISREAD =0";

                    values = new ContentValues();
                    values.put("ISREAD", unRead);

                    this.sqliteDB().update("im_message", values, where,
                            new String[]{String.valueOf(imChatMessage.getMessageId())});

                    // values is never null inside the loop. Clearing it here only empties the map
                    // before the next iteration creates a new one.
                    if (values != null) {
                        values.clear();
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * @param MessageId   消息ID
     * @param readSound   已读声音状态
     * @throws SQLException
     * @Title: updateIMMessageUnreadStatusToReadSound
     * @Description: 根据某条消息更新阅读语音状态
     */
    public void updateIMMessageUnreadStatusToReadSound(String MessageId, int readSound) throws SQLException {
        ContentValues values = null;
        String where;
        try {
            where = "MSGID = ? and IM_READ_SOUND =0";

            values = new ContentValues();
            values.put("IM_READ_SOUND", readSound);

            // Only rows whose IM_READ_SOUND is 0 change. insertIMMessage writes that 0 only for
            // type 3, so other rows change only if their stored value is already 0.
            this.sqliteDB().update("im_message", values, where, new String[]{String.valueOf(MessageId)});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }
    /**
     * 根据会话ID更新接收者名称
     *
     * @param mIMConversation
     * @throws SQLException
     */
    public void updateGroupIMMessageByID(IMConversation mIMConversation) throws SQLException {
        // A null conversation is ignored without an exception.
        if (mIMConversation != null) {
            ContentValues values = null;
            try {
                String where = "SESSIONID = ?";
                values = new ContentValues();
                values.put("RECEIVE_NAME", mIMConversation.getMY_NAME());

                // The conversation id is matched against SESSIONID, so every message in that
                // session takes the conversation's MY_NAME as its receiver name.
                this.sqliteDB().update("im_message", values, where,
                        new String[]{String.valueOf(mIMConversation.getId())});

            } catch (Exception ex) {
                ex.printStackTrace();
                throw new SQLException(ex.getMessage());
            } finally {
                if (values != null) {
                    values.clear();
                }
            }

        }
    }
    /**
     * 更新IM消息
     *
     * @param mIMConversation
     * @throws SQLException
     */
    public void updateOneIMMessageByID(IMConversation mIMConversation) throws SQLException {
        if (mIMConversation != null) {
            ContentValues values = null;
            try {
                String where = "SEND_VOIP_ID = ?";
                values = new ContentValues();
                values.put("SEND_NAME", mIMConversation.getFRIEND_NAME());
                values.put("SEND_HEADER_URL", mIMConversation.getFRIEND_HEADER_URL());

                // The conversation id is compared with SEND_VOIP_ID, not SESSIONID, so this
                // updates messages sent by that id in every session.
                this.sqliteDB().update("im_message", values, where,
                        new String[]{String.valueOf(mIMConversation.getId())});

            } catch (Exception ex) {
                ex.printStackTrace();
                throw new SQLException(ex.getMessage());
            } finally {
                if (values != null) {
                    values.clear();
                }
            }

        }
    }

    /**
     * 根据账号ID更新用户名称和头像
     *
     * @param mIMDetail
     * @throws SQLException
     */
    public void updateOneIMDetailMessageByID(IMChatMessageDetail mIMDetail) throws SQLException {
        if (mIMDetail != null) {
            ContentValues values = null;
            try {
                String where = "SEND_VOIP_ID = ?";
                values = new ContentValues();
                values.put("SEND_NAME", mIMDetail.getSender_name());
                values.put("SEND_HEADER_URL", mIMDetail.getSender_header_url());

                // Updates name and header URL on all rows whose SEND_VOIP_ID equals the detail's
                // sender id. A null sender id becomes the text "null" and matches nothing.
                this.sqliteDB().update("im_message", values, where,
                        new String[]{String.valueOf(mIMDetail.getSender_voip_id())});

            } catch (Exception ex) {
                ex.printStackTrace();
                throw new SQLException(ex.getMessage());
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }
    }

    /**
     * 更新IM消息
     */
    public void updateAllIMMessageSendFailed() throws SQLException {
        ContentValues values = null;
        String where;
        try {
            where = "IM_STATE = 0";
            values = new ContentValues();
            // Moves every message across all sessions from IM_STATE 0 to 2. Rows in other states
            // keep their values.
            values.put("IM_STATE", 2);

            this.sqliteDB().update("im_message", values, where, null);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * Sets IM_STATE to any given value for rows with this MSGID, without checking the current
     * state.
     */
    public void updateIMMessageSendStatusByMessageId(String messageId, int sendStatus) throws SQLException {
        if (TextUtils.isEmpty(messageId)) {
            throw new SQLException("The IM message messageId is empty ：" + messageId);
        }

        ContentValues values = null;
        String where;

        try {

            where = "MSGID = ?";

            values = new ContentValues();
            values.put("IM_STATE", sendStatus);

            this.sqliteDB().update("im_message", values, where, new String[]{messageId});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }

    }

    /**
     * The parameter is a session id despite the method name. Only rows of that session still in
     * IM_STATE 0 are set to 2, unlike updateAllIMMessageSendFailed, which covers every session.
     */
    public void updateIMMessageSendStatusByMessageId1(String sessionId) throws SQLException {
        if (TextUtils.isEmpty(sessionId)) {
            throw new SQLException("The IM message messageId is empty ：" + sessionId);
        }

        ContentValues values = null;
        String where;

        try {

            where = "IM_STATE = 0 and SESSIONID = ?";

            values = new ContentValues();
            values.put("IM_STATE", 2);

            this.sqliteDB().update("im_message", values, where, new String[]{sessionId});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }

    }

    public void updateIMMessageSendMessageId(String oldMessageId, String newMessageId) throws SQLException {
        if (TextUtils.isEmpty(newMessageId)) {
            // An empty new id returns silently rather than throwing, and the old id is kept.
            return;
        }
        ContentValues values = null;
        String where;

        try {

            where = "MSGID = ?";

            values = new ContentValues();
            values.put("MSGID", newMessageId);

            // Changes the row's key. After this, isExistsIMmessageId, queryNewIMMessagesId and the
            // delete and update methods find the message only by the new id.
            this.sqliteDB().update("im_message", values, where, new String[]{String.valueOf(oldMessageId)});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }
    }

    /**
     * @param groupId
     * @param chatName
     * @throws SQLException
     * @Title: updateIMChatGroupsName
     * @Description: 更新联系人群名称
     */
    public void updateIMChatGroupsName(String groupId, String chatName) throws SQLException {

        if (chatName == null || TextUtils.isEmpty(chatName)) {
            throw new SQLException("[updateGroupInfo] The update data is empty imGroup : " + chatName);
        }

        ContentValues values = null;
        String where = "RECEIVE_VOIP_ID = ?";

        try {
            values = new ContentValues();

            values.put("RECEIVE_NAME", chatName);

            // Matches RECEIVE_VOIP_ID, not SESSIONID, so every message whose receiver id equals
            // groupId takes the new receiver name.
            this.sqliteDB().update("im_message", values, where, new String[]{String.valueOf(groupId)});

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        } finally {
            if (values != null) {
                values.clear();
            }
        }

    }


    /**
     * Returns the number of unread messages sent from MYVOIPID within the one session SESSIONID.
     * It gets this by running the same grouped join used for the conversation list and summing the
     * matching row.
     */
    public int queryIMUnreadMessages(String MYVOIPID,String SESSIONID) {
        Cursor cursor = null;
        int unreadNum = 0;

        try {
            // The aa side has one row per session in im_message, with SQLite taking the other
            // selected columns from one row of each group. The bb side counts rows with ISREAD 0
            // from MYVOIPID per session. The LEFT JOIN leaves unread_num NULL for sessions with no
            // such rows.
            String sql = "select aa.* , bb.unread_num from " +
                    "(" +
                    "(" +
                    "select a.SESSIONID ,a.MSG_TYPE , b.NAME from ( im_message as a " +
                    "LEFT JOIN im_group_info as b ON a.SESSIONID = b.GROUPID) group by SESSIONID order by CURDATE DESC " +
                    ")" +
                    "as aa " +
                    "LEFT JOIN" +
                    " (select count(ISREAD) unread_num ,SESSIONID from im_message where SEND_VOIP_ID = ? and ISREAD = 0 group by SESSIONID) as bb " +
                    "ON aa.SESSIONID = bb.SESSIONID )";
            cursor = this.sqliteDB().rawQuery(sql, new String[]{String.valueOf(MYVOIPID)});

            // query Messages
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String aa = cursor.getString(cursor.getColumnIndex("SESSIONID"));
                    // Filtering happens in Java, after every session has been fetched. For
                    // example, bb rows s1:2 and s2:4 with SESSIONID "s2" add up to 4. A row with a
                    // null SESSIONID would throw here, and the catch then returns the sum so far.
                    if (aa.equals(SESSIONID)){
                        int tmp_unreadNum = cursor.getInt(cursor.getColumnIndex("unread_num"));

                        unreadNum += tmp_unreadNum;
                    }

                }
            }
            System.out.println("查询的未读消息数量："+unreadNum );

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return unreadNum;
    }
    /**
     * Returns the unread count of one session. Here bb is already limited to that session by the
     * bound parameter, so the sum over all aa rows equals that session's count.
     */
    public int queryIMUnreadMessages1(String SESSIONID) {
        Cursor cursor = null;
        int unreadNum = 0;

        try {

            String sql = "select aa.* , bb.unread_num from " +
                    "(" +
                    "(" +
                    "select a.SESSIONID ,a.MSG_TYPE , b.NAME from ( im_message as a " +
                    "LEFT JOIN im_group_info as b ON a.SESSIONID = b.GROUPID) group by SESSIONID order by CURDATE DESC " +
                    ")" +
                    "as aa " +
                    "LEFT JOIN" +
                    " (select count(ISREAD) unread_num ,SESSIONID from im_message where ISREAD = 0 and SESSIONID = ? group by SESSIONID) as bb " +
                    "ON aa.SESSIONID = bb.SESSIONID )";
            cursor = this.sqliteDB().rawQuery(sql, new String[]{String.valueOf(SESSIONID)});

            // query Messages
            if (cursor != null && cursor.getCount() > 0) {

                // Only the requested session's row carries a non-NULL unread_num. For example, a
                // session with 3 unread rows adds 3, and every other session's row contributes
                // nothing.
                while (cursor.moveToNext()) {

                    int tmp_unreadNum = cursor.getInt(cursor.getColumnIndex("unread_num"));

                    unreadNum += tmp_unreadNum;

                }
            }
            System.out.println("查询的未读消息数量："+unreadNum );

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return unreadNum;
    }

    /**
     * Builds one conversation entry per session for the conversation list and returns an empty
     * list when there are no messages. Although it declares Exception, it catches everything
     * itself: a failure before any row gives null, and a failure during the loop returns the
     * entries built so far.
     */
    public ArrayList<IMConversation> queryIMConversation() throws Exception {

        Cursor cursor = null;
        Cursor cursor2 = null;
        ArrayList<IMConversation> mIMConversation = null;
        try {
            // Both sides group im_message by SESSIONID. SQLite fills the non-grouped columns of aa
            // from one row of each group, and the outer ORDER BY sorts the sessions by that
            // CURDATE, newest first. count(ISREAD) with ISREAD = 0 counts every unread row.
            String sql = "select aa.* , bb.unread_num from " +
                    "(" +
                    "(" +
                    "select a.SESSIONID ,a.MSGID ,a.CURDATE ,a.MSGCONTENT,a.SEND_VOIP_ID,a.SEND_NAME,a.SEND_HEADER_URL,a.RECEIVE_VOIP_ID,a.RECEIVE_NAME,a.FILEEXT,a.MSG_TYPE" +
                    " , b.NAME from " +
                    "( im_message as a " +
                    "LEFT JOIN" +
                    " im_group_info as b ON a.SESSIONID = b.GROUPID) group by SESSIONID order by CURDATE DESC " +
                    ")" +
                    "as aa " +
                    "LEFT JOIN" +
                    " (select count(ISREAD) unread_num ,SESSIONID from im_message where ISREAD = 0 group by SESSIONID) as bb " +
                    "ON aa.SESSIONID = bb.SESSIONID )";

            cursor = this.sqliteDB().rawQuery(sql, null);

            // query Messages
            if (cursor != null && cursor.getCount() > 0) {
                mIMConversation = new ArrayList<IMConversation>();
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(cursor.getColumnIndex("SESSIONID"));
                    String groupName = cursor.getString(cursor.getColumnIndex("NAME"));
                    String dateCreated = cursor.getString(cursor.getColumnIndex("CURDATE"));
                    String messageContent = cursor.getString(cursor.getColumnIndex("MSGCONTENT"));
                    int messageType = cursor.getInt(cursor.getColumnIndex("MSG_TYPE"));
                    String fileExt = cursor.getString(cursor.getColumnIndex("FILEEXT"));
                    int Num = cursor.getInt(cursor.getColumnIndex("unread_num"));
                    String MsgId =cursor.getString(cursor.getColumnIndex("MSGID"));

                    //**********all add for notice**************//
                    String FRIEND_VOIP_ID = cursor.getString(cursor.getColumnIndex("SEND_VOIP_ID"));
                    String FRIEND_NAME = cursor.getString(cursor.getColumnIndex("SEND_NAME"));
                    String FRIEND_HEADER_URL = cursor.getString(cursor.getColumnIndex("SEND_HEADER_URL"));
                    String MY_VOIP_ID = cursor.getString(cursor.getColumnIndex("RECEIVE_VOIP_ID"));
                    String MY_NAME = cursor.getString(cursor.getColumnIndex("RECEIVE_NAME"));

                    //end for notice
                    IMConversation mSession = new IMConversation();
                    mSession.setId(contactId);
                    mSession.setMsgId(MsgId);
                    mSession.setDateCreated(dateCreated);
                    // Counts above 99 are replaced by "...". For example, 100 unread rows display
                    // "..." and 99 display "99".
                    String unReadNum = Integer.toString(Num);
                    if (Num>99){
                        unReadNum="...";
                    }
                    mSession.setUnReadNum(unReadNum);
                    mSession.setType(1);
                    // A session with no im_group_info row, or an empty NAME, shows its SESSIONID
                    // as the contact instead.
                    if (TextUtils.isEmpty(groupName)) {
                        mSession.setContact(contactId);
                    } else {
                        mSession.setContact(groupName);
                    }
                    // The preview is the message text for types 1, 7, 8 and 12, and a fixed label
                    // for other listed types. Types 6 to 12 also record the type as a notice type.
                    // Any type not listed leaves the preview unset.
                    if (messageType == 1) {
                        mSession.setRecentMessage(messageContent);
                    }else if (messageType == 3) {
                        mSession.setRecentMessage("[语音]");
                    }else if (messageType == 4){
                        mSession.setRecentMessage("[图片]");
                    }else if (messageType == 5){
                        mSession.setRecentMessage("[视频]");
                    }else if (messageType == 2){
                        // Type 2 is labelled by extension, ignoring case: png, jpg and jpeg take
                        // the image label, mp4 takes the video label, and anything else, null
                        // included, takes the file label.
                        if (("png".equalsIgnoreCase(fileExt))||("jpg".equalsIgnoreCase(fileExt))||("jpeg".equalsIgnoreCase(fileExt))){
                            mSession.setRecentMessage("[图片]");
                        }else if ("mp4".equalsIgnoreCase(fileExt)){
                            mSession.setRecentMessage("[视频]");
                        }else {
                            mSession.setRecentMessage("[文件]");
                        }
                    }else if (messageType == 6){
                        mSession.setType_notice(6);
                        mSession.setRecentMessage("邀请你加入群聊");
                    }else if (messageType == 7){
                        mSession.setRecentMessage(messageContent);
                        mSession.setType_notice(7);
                    } else if (messageType == 8){
                        mSession.setType_notice(8);
                        mSession.setRecentMessage(messageContent);
                    } else if (messageType == 12){
                        mSession.setRecentMessage(messageContent);
                        mSession.setType_notice(12);
                    } else if (messageType == 9){
                        mSession.setType_notice(9);
                        mSession.setRecentMessage("解散群聊");
                    } else if (messageType == 10){
                        mSession.setType_notice(10);
                        mSession.setRecentMessage("离开群聊");
                    } else if (messageType == 11){
                        mSession.setType_notice(11);
                        mSession.setRecentMessage("离开群聊");
                    }
                    //**********all add for notice**************//
                    mSession.setMY_VOIP_ID(MY_VOIP_ID);
                    mSession.setMY_NAME(MY_NAME);
                    mSession.setFRIEND_VOIP_ID(FRIEND_VOIP_ID);
                    mSession.setFRIEND_NAME(FRIEND_NAME);
                    mSession.setFRIEND_HEADER_URL(FRIEND_HEADER_URL);

                    mIMConversation.add(mSession);
                }

            }
            if (mIMConversation == null) {
                mIMConversation = new ArrayList<IMConversation>();
            }

            // The finally block still closes the cursor after this return, because finally always
            // runs before the method exits.
            return mIMConversation;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "[AbstractSQLManager] queryIMConversation: " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        return mIMConversation;
    }
    /**
     * 查询是否有未读消息
     *
     * @return
     * @throws Exception
     */
    public boolean queryIMUnread() throws Exception {

        // Reports whether any message in im_message is unread. It sums every session's unread
        // count from the same join the conversation list uses and returns true when the total is
        // above zero.
        Cursor cursor = null;
        Cursor cursor2 = null;
        ArrayList<IMConversation> mIMConversation = null;
        int unreadNum = 0;
        boolean num =false;
        try {

            String sql = "select aa.* , bb.unread_num from " +
                    "(" +
                    "(" +
                    "select a.SESSIONID ,a.MSG_TYPE , b.NAME from ( im_message as a " +
                    "LEFT JOIN im_group_info as b ON a.SESSIONID = b.GROUPID) group by SESSIONID order by CURDATE DESC " +
                    ")" +
                    "as aa " +
                    "LEFT JOIN" +
                    " (select count(ISREAD) unread_num ,SESSIONID from im_message where ISREAD = 0 group by SESSIONID) as bb " +
                    "ON aa.SESSIONID = bb.SESSIONID )";

            cursor = this.sqliteDB().rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                mIMConversation = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int tmp_unreadNum = cursor.getInt(cursor.getColumnIndex("unread_num"));
                    unreadNum += tmp_unreadNum;
                }
                // For example, sessions with 0, 0 and 2 unread rows add up to 2, giving true. An
                // empty table, or a failed query, leaves the result false.
                if (unreadNum>0){
                    num=true;
                }
                if (mIMConversation == null) {
                    mIMConversation = new ArrayList<IMConversation>();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "[AbstractSQLManager] queryIMConversation: " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        return num;
    }
    /**
     * 获取所有公告通知会话
     *
     * @return
     * @throws Exception
     */
    public ArrayList<IMConversation> queryYHBYConversation() throws Exception {

        Cursor cursor = null;
        Cursor cursor2 = null;
        ArrayList<IMConversation> mIMConversation = null;
        try {
            // Keeps only messages whose RECEIVE_NAME ends with the fixed text after the %
            // wildcard. Only sessions holding such a message appear, while the unread count still
            // covers all of their unread rows.
            String where = " where a.RECEIVE_NAME like '%公告通知'";
            String sql = "select aa.* , bb.unread_num from " +
                    "(" +
                    "(" +
                    "select a.SESSIONID ,a.CURDATE ,a.MSGCONTENT,a.SEND_VOIP_ID,a.SEND_NAME,a.SEND_HEADER_URL,a.RECEIVE_VOIP_ID,a.RECEIVE_NAME,a.FILEEXT,a.MSG_TYPE" +
                    " , b.NAME from " +
                    "( im_message as a " +
                    "LEFT JOIN" +
                    " im_group_info as b ON a.SESSIONID = b.GROUPID) " + where + " group by " + "SESSIONID"
                    + " order by " + "CURDATE" + " " + "DESC" + " )" +
                    "as aa " +
                    "LEFT JOIN" +
                    " (select count(" + "ISREAD" + ") " + "unread_num" + " ," + "SESSIONID" +
                    " from " + "im_message" + " where " + "ISREAD" + " = " + 0
                    + " group by " + "SESSIONID" + ") as bb " +
                    "ON aa." + "SESSIONID" + " = bb." + "SESSIONID" + " )";
            cursor = this.sqliteDB().rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                mIMConversation = new ArrayList<IMConversation>();
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(cursor.getColumnIndex("SESSIONID"));
                    String groupName = cursor.getString(cursor.getColumnIndex("NAME"));
                    String dateCreated = cursor.getString(cursor.getColumnIndex("CURDATE"));
                    String messageContent = cursor.getString(cursor.getColumnIndex("MSGCONTENT"));
                    int messageType = cursor.getInt(cursor.getColumnIndex("MSG_TYPE"));
                    String fileExt = cursor.getString(cursor.getColumnIndex("FILEEXT"));
                    int Num = cursor.getInt(cursor.getColumnIndex("unread_num"));

                    //**********all add**************//
                    String FRIEND_VOIP_ID = cursor.getString(cursor.getColumnIndex("SEND_VOIP_ID"));
                    String FRIEND_NAME = cursor.getString(cursor.getColumnIndex("SEND_NAME"));
                    String FRIEND_HEADER_URL = cursor.getString(cursor.getColumnIndex("SEND_HEADER_URL"));
                    String MY_VOIP_ID = cursor.getString(cursor.getColumnIndex("RECEIVE_VOIP_ID"));
                    String MY_NAME = cursor.getString(cursor.getColumnIndex("RECEIVE_NAME"));

                    IMConversation mSession = new IMConversation();
                    mSession.setId(contactId);
                    mSession.setDateCreated(dateCreated);
                    String unReadNum = Integer.toString(Num);
                    if (Num > 99) {
                        unReadNum = "...";
                    }
                    mSession.setUnReadNum(unReadNum);
                    mSession.setType(1);
                    if (TextUtils.isEmpty(groupName)) {
                        mSession.setContact(contactId);
                    } else {
                        mSession.setContact(groupName);
                    }
                    // Unlike queryIMConversation, no message id or notice type is set, and only
                    // types 1 to 5 get a preview.
                    if (messageType == 1) {
                        mSession.setRecentMessage(messageContent);
                    } else if (messageType == 3) {
                        mSession.setRecentMessage("[语音]");
                    } else if (messageType == 4) {
                        mSession.setRecentMessage("[图片]");
                    } else if (messageType == 5) {
                        mSession.setRecentMessage("[视频]");
                    } else if (messageType == 2) {
                        if (("png".equalsIgnoreCase(fileExt)) || ("jpg".equalsIgnoreCase(fileExt)) || ("jpeg".equalsIgnoreCase(fileExt))) {
                            mSession.setRecentMessage("[图片]");
                        } else if ("mp4".equalsIgnoreCase(fileExt)) {
                            mSession.setRecentMessage("[视频]");
                        } else {
                            mSession.setRecentMessage("[文件]");
                        }
                    }
                    //**********all add**************//
                    mSession.setMY_VOIP_ID(MY_VOIP_ID);
                    mSession.setMY_NAME(MY_NAME);
                    mSession.setFRIEND_VOIP_ID(FRIEND_VOIP_ID);
                    mSession.setFRIEND_NAME(FRIEND_NAME);
                    mSession.setFRIEND_HEADER_URL(FRIEND_HEADER_URL);

                    mIMConversation.add(mSession);
                }

            }
            if (mIMConversation == null) {
                mIMConversation = new ArrayList<IMConversation>();
            }

            return mIMConversation;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "[AbstractSQLManager] queryIMConversation: " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        return mIMConversation;
    }

    /**
     * 获取yhby_message表中的所有数据
     *
     * @return
     * @throws Exception
     */
    public ArrayList<YHBYEntity> queryYHBYMessages() throws Exception {
        // Reads every yhby_message row, newest createTime first as ordered by string comparison.
        // It returns null when the table is empty or the query fails.
        Cursor cursor = null;
        ArrayList<YHBYEntity> msgList = null;

        try {
            cursor = this.sqliteDB().query("yhby_message",
                    null, null, null, null,
                    null, "createTime desc");

            if (cursor != null && cursor.getCount() > 0) {
                msgList = new ArrayList<YHBYEntity>();

                while (cursor.moveToNext()) {
                    YHBYEntity mEntity = new YHBYEntity();
                    // Columns are read back under the names insertYHBYMessage stored them with, so
                    // createName fills createUserName and createUrl fills createUserUrl.
                    mEntity.rqrpId = cursor.getString(cursor.getColumnIndex("rqrpId"));
                    mEntity.content = cursor.getString(cursor.getColumnIndex("content"));
                    mEntity.type = cursor.getString(cursor.getColumnIndex("type"));
                    mEntity.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                    mEntity.createUserName = cursor.getString(cursor.getColumnIndex("createName"));
                    mEntity.createUserUrl = cursor.getString(cursor.getColumnIndex("createUrl"));
                    mEntity.groupId = cursor.getString(cursor.getColumnIndex("groupId"));

                    msgList.add(mEntity);
                }

            }

        } catch (Exception ex) {
            Log.d(TAG, "[AbstractSQLManager] queryYHBY: " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return msgList;
    }

    /**
     * 获取yhby_message表中数据的条数
     *
     * @return
     * @throws Exception
     */
    public int queryYHBYMessagesCount() throws Exception {
        Cursor cursor = null;
        int count = 0;

        try {
            // Loads every row just to count them. The ORDER BY does not change the count.
            cursor = this.sqliteDB().query("yhby_message",
                    null, null, null, null,
                    null, "createTime desc");

            if (cursor != null && cursor.getCount() > 0) {
                // An empty table and a failed query both give 0.
                count = cursor.getCount();
            }

        } catch (Exception ex) {
            Log.d(TAG, "[AbstractSQLManager] queryYHBY: " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    //清除数据库
    public void deleteTables() throws SQLException {
        // Empties four tables one after another with no transaction. If one delete throws, the
        // tables before it stay empty, the ones after keep their rows, and the error surfaces as
        // SQLException. No files on disk are removed.
        try {
            this.sqliteDB().delete("im_group_info", null, null);
            this.sqliteDB().delete("im_group_notice", null, null);
            this.sqliteDB().delete("im_message", null, null);
            this.sqliteDB().delete("yhby_message", null, null);

        } catch (Exception sql) {// Just one catch
            throw new SQLException(sql.getMessage());
        }
    }

    @Override
    protected void release() {
        instance = null;
    }

}
