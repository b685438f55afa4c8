/*
 * Builds JSON request bodies for task interaction operations, posts them to Constant.TASK_URL
 * through AQuery under an action name wrapped by the inherited getEntity, and handles each reply
 * in an anonymous BaseAjaxCallback. Every handler first requires HTTP 200 and a non-null body,
 * then reads the nested "result" object for its status, code and data. getTaskSchedules is the
 * heavy path: it pages interaction entries from the server and mirrors them, with their pictures
 * and comments, into the local schedule, picture and comment tables before reporting back. Two
 * handlers also store the server's replyTime as the "tasktime" service value.
 */
package com.quarebex.bchat.HttpController;

import android.content.Context;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.CommonCallbackListener;
import com.quarebex.bchat.Interfaces.TaskScheduleCallBack;
import com.quarebex.bchat.Interfaces.TaskScheduleDeleteCallBack;
import com.quarebex.bchat.Interfaces.TaskSingleCallBack;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DbPicurlEntity;
import com.quarebex.bchat.db.bean.DbTaskEntity;
import com.quarebex.bchat.db.bean.DbTaskScheduleListEntity;
import com.quarebex.bchat.db.bean.DbtaskCommentsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DbPicurlEntityBiz;
import com.quarebex.bchat.db.biz.DbTaskCommentsEntityBiz;
import com.quarebex.bchat.db.biz.DbTaskScheduleBiz;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TaskScheduleController extends ParentController {

    /**
     * Shared instance; it is created on the first getInstance call and returned on every later
     * call.
     */
    private static TaskScheduleController instance;

    public static TaskScheduleController getInstance() {
        if (instance == null) {
            instance = new TaskScheduleController();
        }
        return instance;
    }

    /**
     * Requests one page of interactions for taskId, starting from the timestamp, and syncs the
     * page into local storage. The callback's boolean tells whether the reply was usable. The int
     * is the number of entries in the page, zero, or the server error code. EPAGE is not read.
     */
    public void getTaskSchedules(final Context context, AQuery aq,
            final Long taskId, String timestamp, Long interactionId, int pageNum,int EPAGE,
            final TaskScheduleCallBack cmCallback) {
        // The page size depends on the timestamp's leading sign, so timestamp must not be null.
        // For example, "-1" requests 10 entries and "1700" requests 29.
        int Count;
        if(timestamp.startsWith("-")){
            Count=10;
        }else {
            Count=29;
        }
        // If a put fails, only the stack trace is printed, and the request is still sent with
        // whatever fields were set.
        final org.json.JSONObject jsonObj = new org.json.JSONObject();
        try {
            jsonObj.put("taskId", taskId);
            jsonObj.put("pageTime", timestamp);
            jsonObj.put("taskInteractionId", interactionId);
            jsonObj.put("pageNo", pageNum);
            jsonObj.put("pageSize", Count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseAjaxCallback<org.json.JSONObject> callback = new BaseAjaxCallback<org.json.JSONObject>(
                context) {

            @Override
            public void myCallback(String url, org.json.JSONObject json,
                    AjaxStatus status) {
                // Any other status code, or an empty body, takes the network-error branch at the
                // end of this method.
                if (status.getCode() == 200 && json != null) {
                    ArrayList<DbTaskScheduleListEntity> scheduleList = new ArrayList<DbTaskScheduleListEntity>();
                    org.json.JSONObject result;
                    try {
                        result = json.getJSONObject("result");
                        // replyTime is read and saved before the status check, so an ERROR reply
                        // also updates "tasktime". A missing replyTime throws and ends in
                        // callBack(false, 0).
                        long replyTime = result.getLong("replyTime");
                        App.getInstance().SaveServiceData("tasktime", replyTime+"");
                        if (!"ERROR".equals(result.get("status"))) {
                            org.json.JSONObject date = result.getJSONObject("data");
                            // isEmpty yields null when totalCount is absent, and then neither
                            // check below runs.
                            if((isEmpty(date, "totalCount") != null)){
                                // With zero entries the callback reports success and zero and
                                // returns early, leaving the local tables untouched.
                                if(Integer.valueOf(isEmpty(date, "totalCount")) == 0){
                                    cmCallback.callBack(true, 0);
                                    return;
                                }
                                // Local rows for this task are cleared only when the server holds
                                // more than 30 entries. For example, a count of 31 clears them,
                                // while 30 merges the page into the existing rows.
                                if(Integer.valueOf(isEmpty(date, "totalCount")) > 30){
                                    DbTaskScheduleBiz.getInstance(App.getInstance())
                                            .deleteDatataskState(taskId+"");
                                }
                            }
                            // The entry array sits at data.result, one level below the outer
                            // result object.
                            JSONArray array = date.getJSONArray("result");
                            // Both lists are created once per reply and grow across all entries of
                            // the page.
                            ArrayList<DbtaskCommentsEntity> commentList = new ArrayList<DbtaskCommentsEntity>();
                            ArrayList<DbPicurlEntity> picurlList = new ArrayList<DbPicurlEntity>();
                            // maxTime collects the largest updateTime, but only among entries
                            // flagged as deleted.
                            long maxTime=0l;
                            for (int i = 0; i < array.length(); i++) {
                                //判断是否处于删除状态
                                if ((isEmpty(array.getJSONObject(i), "isDelete") != null)&&(isEmpty(array.getJSONObject(i), "isDelete").equals("1"))) {

                                    //通过id来删除评论和汇帖
                                    Long interactionId = Long.parseLong(isEmpty(array.getJSONObject(i), "interactionId"));
                                    // A deleted entry without updateTime leaves maxTime unchanged.
                                    if((isEmpty(array.getJSONObject(i), "updateTime") != null)&&(maxTime<Long.valueOf(isEmpty(array.getJSONObject(i), "updateTime"))  )){
                                        maxTime=Long.valueOf(isEmpty(array.getJSONObject(i), "updateTime"));
                                    }

                                    // The local row for the deleted interaction is removed before
                                    // the entry is skipped or kept.
                                    DbTaskScheduleBiz.getInstance(App.getInstance()).deleteDataId(interactionId);
                                    // a deleted entry is only kept when it is the last one and nothing was collected
                                    if(((array.length()-1!=i)||(scheduleList.size()!=0))) {
                                        continue;
                                    }
                                }

                                // The author's contact record supplies the icon and display name.
                                // userId must parse as a long, or the callback does not run.
                                String userId = isEmpty(array.getJSONObject(i), "userId");
                                DBContactsEntity contactsEntity = DBContactsBiz
                                        .getInstance(this.context).loadFriendId(
                                                Long.valueOf(userId));
                                // Both the timestamp and the time fields take the same updateTime
                                // string.
                                DbTaskScheduleListEntity dbtaskschentity = new DbTaskScheduleListEntity();
                                //判断是否处于删除状态
                                dbtaskschentity.setIsDelete(isEmpty((array.getJSONObject(i)),"isDelete"));
                                dbtaskschentity.setInteractionId(Long.parseLong(isEmpty((array.getJSONObject(i)),"interactionId")));
                                dbtaskschentity.setTaskId(isEmpty((array.getJSONObject(i)),"taskId"));
                                dbtaskschentity.setUserId(userId);
                                dbtaskschentity.setType(isEmpty((array.getJSONObject(i)),"type"));
                                dbtaskschentity.setContent(isEmpty((array.getJSONObject(i)),"content"));
                                dbtaskschentity.setTimestamp(isEmpty((array.getJSONObject(i)),"updateTime"));
                                dbtaskschentity.setTime(isEmpty((array.getJSONObject(i)),"updateTime"));
                                dbtaskschentity.setIsDelete(isEmpty((array.getJSONObject(i)),"isDelete"));
                                dbtaskschentity.setOwnerUserid(isEmpty((array.getJSONObject(i)),"ownerUserid"));
                                dbtaskschentity.setDiscussTotalNumber(isEmpty((array.getJSONObject(i)),"discussTotalNumber"));
                                dbtaskschentity.setVedioUrl(isEmpty((array.getJSONObject(i)),"vedioUrl"));
                                dbtaskschentity.setVoiceUrl(isEmpty((array.getJSONObject(i)),"voiceUrl"));
                                dbtaskschentity.setVoiceTime(isEmpty((array.getJSONObject(i)),"voiceTime"));
                                dbtaskschentity.setFileUrl(isEmpty((array.getJSONObject(i)),"fileUrl"));
                                dbtaskschentity.setFileName(isEmpty((array.getJSONObject(i)),"fileName"));
                                dbtaskschentity.setCreateTime(isEmptyLong((array.getJSONObject(i)),"createTime"));
                                // With no matching contact, the icon and name stay unset rather
                                // than defaulting.
                                if (contactsEntity != null) {
                                    dbtaskschentity.setUserIcon(contactsEntity.getIconUrl());
                                    dbtaskschentity.setUserName(contactsEntity.getUserAlias());
                                }

                                // picUrls and discussDtos must both be present as arrays. A
                                // missing one throws and reports callBack(false, 0), after earlier
                                // entries have already been written to the picture and comment
                                // tables.
                                JSONArray arrayPic = array.getJSONObject(i).getJSONArray(
                                        "picUrls");
                                // Each picture URL becomes its own row, linked to the entry by
                                // interactionId.
                                for (int j = 0; j < arrayPic.length(); j++) {
                                    DbPicurlEntity dbPicurl = new DbPicurlEntity();
                                    dbPicurl.setInteractionId(Long.parseLong(isEmpty((array.getJSONObject(i)),"interactionId")));
                                    dbPicurl.setUrl(arrayPic.getString(j));
                                    picurlList.add(dbPicurl);
                                }
                                JSONArray arrayComment = array.getJSONObject(i)
                                        .getJSONArray("discussDtos"); // 评论Array
                                for (int j = 0; j < arrayComment.length(); j++) {
                                    DbtaskCommentsEntity dbTaskComment = new DbtaskCommentsEntity();
                                    // createUserId is read with getLong, so a missing value throws
                                    // instead of yielding null.
                                    long createUserId = arrayComment.getJSONObject(j).getLong(
                                            "createUserId");
                                    DBContactsEntity creatEntity = DBContactsBiz
                                            .getInstance(this.context).loadFriendId(
                                                    createUserId);
                                    dbTaskComment.setDiscussId(Long.parseLong(isEmpty((arrayComment.getJSONObject(j)),"discussId")));
                                    dbTaskComment.setContent(isEmpty((arrayComment.getJSONObject(j)),"content"));
                                    dbTaskComment.setRecordId(Long.parseLong(isEmpty((arrayComment.getJSONObject(j)),"recordId")));
                                    dbTaskComment.setUpdateTime(isEmpty((arrayComment.getJSONObject(j)),"updateTime"));
                                    dbTaskComment.setType(isEmpty((arrayComment.getJSONObject(j)),"type"));
                                    dbTaskComment.setReplyName(isEmpty((arrayComment.getJSONObject(j)),"replyName"));
                                    dbTaskComment.setReplyId(isEmpty((arrayComment.getJSONObject(j)),"replyId"));
                                    dbTaskComment.setCreateUserId(createUserId);
                                    dbTaskComment.setIsDelete(isEmpty((arrayComment.getJSONObject(j)),"isDelete"));
                                    // A comment flagged as deleted is removed locally by
                                    // discussId. It is still added to commentList below, carrying
                                    // its isDelete value.
                                    if ((isEmpty((arrayComment.getJSONObject(j)),"isDelete")!= null)&&(isEmpty((arrayComment.getJSONObject(j)),"isDelete").equals("1"))) {

                                        //通过id来删除评论和汇帖
                                        Long discussId = Long.parseLong(isEmpty((arrayComment.getJSONObject(j)), "discussId"));
                                        DbTaskCommentsEntityBiz.getInstance(App.getInstance()).deleteDataId(discussId);
                                    }
                                    if (creatEntity != null) {
                                        dbTaskComment
                                                .setUserName(creatEntity.getUserAlias());
                                    }
                                    commentList.add(dbTaskComment);
                                }
                                // The two lists are never cleared inside the loop, so each save
                                // call receives the items of every entry processed so far in this
                                // page.
                                DbPicurlEntityBiz.getInstance(App.getInstance())
                                        .saveDataLists(picurlList);
                                DbTaskCommentsEntityBiz.getInstance(App.getInstance())
                                        .saveDataLists(commentList);
                                scheduleList.add(dbtaskschentity);
                            }

                            if(array.length() > 0 && scheduleList.size()==0 && DbTaskScheduleBiz.getInstance(App.getInstance()).loadAllData(String.valueOf(taskId)).size()>0) {
                                DbTaskScheduleListEntity maxTimeTamp = (DbTaskScheduleListEntity) DbTaskScheduleBiz.getInstance(App.getInstance()).loadAllData(String.valueOf(taskId)).get(0);
                                maxTimeTamp.setTime(maxTime + "");
                                scheduleList.add(maxTimeTamp);
                            }

                            // Only the kept entries are saved. A page whose entries are all
                            // skipped as deleted saves an empty list.
                            DbTaskScheduleBiz.getInstance(App.getInstance()).saveDataLists(
                                    scheduleList);
                            // The count is the raw page length, including deleted entries. For
                            // example, a page of 10 with 3 deletions reports 10.
                            cmCallback.callBack(true, array.length());
                        } else {
                            // On an ERROR status the server's code goes back with false, and
                            // nothing in this page is stored.
                            int code = result.getInt("code");
                            cmCallback.callBack(false, code);
                        }
                    } catch (JSONException e) {
                        cmCallback.callBack(false, 0);
                        e.printStackTrace();
                    }
                } else {
                    // The toast uses the application context, so it does not depend on the
                    // caller's context.
                    Toast.makeText(App.getInstance(), App.getInstance().getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    cmCallback.callBack(false, 0);
                }
            }
        };
        // The reply arrives later through the callback. Unlike the other requests in this class,
        // no progress view is attached here.
        aq.post(Constant.TASK_URL, "application/json",
                getEntity("pageTaskInteraction", jsonObj),
                org.json.JSONObject.class, callback);
    }

    /**
     * Posts a comment on the interaction recordId and calls the listener only when the server
     * reports SUCCESS. A replyId of 0 means the comment replies to no one, and the field is then
     * left out.
     */
    public void addTaskSchedulesComments(final Context context, AQuery aq,
            String testDiscuss, long recordId, long replyId, final CommonCallbackListener cmCallback) {
        final org.json.JSONObject jsonObj = new org.json.JSONObject();
        final org.json.JSONObject jsonDis = new org.json.JSONObject();
        try {
            jsonObj.put("content", testDiscuss);
            jsonObj.put("recordId", recordId);
            if (replyId != 0) {
                jsonObj.put("replyId", replyId);
            }
            // The comment fields are nested under interactionDiscussDto rather than sent at the
            // top level.
            jsonDis.put("interactionDiscussDto", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseAjaxCallback<org.json.JSONObject> callback = new BaseAjaxCallback<org.json.JSONObject>(
                context) {

            @Override
            public void myCallback(String url, org.json.JSONObject json,
                    AjaxStatus status) {
                if (status.getCode() == 200 && json != null) {
                    try {
                        org.json.JSONObject result = json.getJSONObject("result");
                        // Any status other than SUCCESS shows a fixed send-failure message, and
                        // the listener does not fire.
                        if (result.getString("status").equals("SUCCESS")) {
                            cmCallback.callBack();
                        } else {
                            MyToast(this.context, "内容太长啦，发送失败!");
                        }
                    } catch (JSONException e) {
                        // A malformed reply shows the network toast and does not fire the listener.
                        e.printStackTrace();
                        MyToast(this.context, this.context.getResources().getString(R.string.network_error));
                    }
                } else{
                    // Network failures only show a toast. The caller gets no callback in that
                    // case, so it must not wait for one.
                    MyToast(this.context, this.context.getResources().getString(R.string.network_error));
                }
            }
        };
        ((AQuery) aq.progress(R.id.progress)).post(Constant.TASK_URL,
                "application/json",
                getEntity("addTaskInteractionDiscuss", jsonDis),
                org.json.JSONObject.class, callback);
    }

    /**
     * Deletes an interaction on the server and reports the outcome as a string: "true" on SUCCESS,
     * "codeFalse" when the code is -33, and "statusFalse" for any other failure status or parse
     * error.
     */
    public void deleteTaskInteraction(final Context context, AQuery aq,
            long interactionId, final TaskScheduleDeleteCallBack cmCallback) {
        final org.json.JSONObject jsonObj = new org.json.JSONObject();
        try {
            jsonObj.put("interactionId", interactionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseAjaxCallback<org.json.JSONObject> callback = new BaseAjaxCallback<org.json.JSONObject>(
                context) {

            @Override
            public void myCallback(String url, org.json.JSONObject json,
                    AjaxStatus status) {
                if (status.getCode() == 200 && json != null) {
                    org.json.JSONObject result;
                    try {
                        result = json.getJSONObject("result");
                        // As in getTaskSchedules, replyTime is saved before the status is checked.
                        // A missing value makes the handler report "statusFalse".
                        long replyTime = result.getLong("replyTime");
                        App.getInstance().SaveServiceData("tasktime", replyTime+"");
                        if (result.getString("status").equals("SUCCESS")) {
                            cmCallback.callBack("true");
                        } else {
                            // getLong makes a missing code throw, which also ends in
                            // "statusFalse".
                            if(result.getLong("code") == -33){
                                cmCallback.callBack("codeFalse");
                            }else{
                                cmCallback.callBack("statusFalse");
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error here is reported as "statusFalse".
                        e.printStackTrace();
                        cmCallback.callBack("statusFalse");
                    }
                } else{
                    // On a transport failure no string is delivered, only the toast.
                    MyToast(this.context, this.context.getResources().getString(R.string.network_error));
                }
            }
        };
        ((AQuery) aq.progress(R.id.progress)).post(Constant.TASK_URL,
                "application/json",
                getEntity("deleteTaskInteraction", jsonObj),
                org.json.JSONObject.class, callback);
    }

    /**
     * Deletes a single comment on the server. The listener fires only on SUCCESS.
     */
    public void deleteTaskDiscuss(final Context context, AQuery aq,
            long discussId, final CommonCallbackListener cmCallback) {
        final org.json.JSONObject jsonObj = new org.json.JSONObject();
        try {
            jsonObj.put("discussId", discussId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseAjaxCallback<org.json.JSONObject> callback = new BaseAjaxCallback<org.json.JSONObject>(
                context) {

            @Override
            public void myCallback(String url, org.json.JSONObject json,
                    AjaxStatus status) {
                if (status.getCode() == 200 && json != null) {
                    try {
                        org.json.JSONObject result = json.getJSONObject("result");
                        // A non-SUCCESS status or a malformed reply is silent, with no toast and
                        // no callback.
                        if (result.getString("status").equals("SUCCESS")) {
                            cmCallback.callBack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else{
                    MyToast(this.context, this.context.getResources().getString(R.string.network_error));
                }
            }
        };
        ((AQuery) aq.progress(R.id.progress)).post(Constant.TASK_URL,
                "application/json",
                getEntity("deleteTaskInteractionDiscuss", jsonObj),
                org.json.JSONObject.class, callback);
    }

    /**
     * Fetches one task's header fields and delivers them through singleTask, with 0 as the code on
     * success. viewType is always sent as 0.
     */
    public void getSingleTaskSchedule(final Context context, AQuery aq,
            long taskId, final TaskSingleCallBack cmCallback) {
        final org.json.JSONObject jsonObj = new org.json.JSONObject();
        try {
            jsonObj.put("taskId", taskId);
            jsonObj.put("viewType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        BaseAjaxCallback<org.json.JSONObject> callback = new BaseAjaxCallback<org.json.JSONObject>(
                context) {

            @Override
            public void myCallback(String url, org.json.JSONObject json,
                    AjaxStatus status) {
                if (status.getCode() == 200 && json != null) {
                    org.json.JSONObject result;
                    try {
                        result = json.getJSONObject("result");
                        // A missing status throws and shows the network toast, with no callback. An
                        // ERROR reply hands back a null task together with the server code.
                        if (result.get("status").equals("ERROR")) {
                            int code = result.getInt("code");
                            cmCallback.singleTask(null, code);
                        } else {
                            // Every field is read through the inherited isEmpty helpers. taskId
                            // must parse as a long, or no callback runs.
                            org.json.JSONObject obj = result.getJSONObject("data");
                            DbTaskEntity task = new DbTaskEntity();
                            task.setTaskId(Long.valueOf(isEmpty((obj), "taskId")));
                            task.setTitle(isEmpty((obj), "taskTitle"));
                            task.setCompleteTime(isEmpty((obj), "taskCompleteTime"));
                            task.setDeadLine(isEmpty((obj), "taskDeadLine"));
                            // The percentage double is turned into its string form. For example,
                            // 0.5 becomes "0.5".
                            task.setPercentage((isEmptyDouble(obj, "percentage")) + "");
                            task.setStatus(isEmpty(obj, "status"));
                            task.setStartTime(isEmpty(obj, "taskStartTime"));
                            cmCallback.singleTask(task, 0);
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyToast(this.context, this.context.getResources().getString(R.string.network_error));
                    }
                } else{
                    // As in the other single-shot requests, a transport failure only shows the
                    // toast.
                    MyToast(this.context, this.context.getResources().getString(R.string.network_error));
                }
            }
        };
        ((AQuery) aq.progress(R.id.progress)).post(Constant.TASK_URL,
                "application/json", getEntity("getTaskInfo", jsonObj),
                org.json.JSONObject.class, callback);
    }

}
