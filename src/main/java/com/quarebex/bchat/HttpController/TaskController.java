/*
 * Fetches task lists from the server through AQuery, stores the returned rows in local tables, and
 * sends single task actions such as stop, done, delay and verify. getTask takes a timestamp from
 * the stored tasks, posts the filter, and turns each returned row into a DbTaskEntity and a
 * DbTaskTypeEntity. It saves both lists and then reports the row count to a
 * CommonCallbackwithStatusListener. Each other method posts one JSON body under a named operation;
 * on an HTTP 200 with a parsed body it hands off to an AjaxCallback or an ActionCallBack, and
 * otherwise it shows a network-error toast. Callers get the shared instance from getInstance,
 * which also replaces the static mContext that every response callback is built with.
 */
package com.quarebex.bchat.HttpController;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.ActionCallBack;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.CommonCallbackwithStatusListener;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBActionEntity;
import com.quarebex.bchat.db.bean.DbTaskEntity;
import com.quarebex.bchat.db.bean.DbTaskTypeEntity;
import com.quarebex.bchat.db.biz.DBTaskTodayBiz;
import com.quarebex.bchat.db.biz.DbActionBiz;
import com.quarebex.bchat.db.biz.DbTaskBiz;
import com.quarebex.bchat.db.biz.DbTaskTypeBiz;
import com.umeng.common.message.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state for a single request; the only fields are the static singleton and the static
 * context, both shared by every caller.
 */
public class TaskController extends ParentController {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static TaskController instance;
    /**
     * Passed to every BaseAjaxCallback created below; the action methods show toasts with their
     * own context argument, and getTask uses the application instance.
     */
    public static Context mContext;

    public static TaskController getInstance(Context context) {
        // Only the first call constructs the controller; later calls skip this branch and reuse
        // the same object.
        if (instance == null) {
            instance = new TaskController();
        }
        // Assigned on every call, even when the instance already exists, so requests made after
        // this call build their callbacks with this context until another caller replaces it.
        mContext = context;
        return instance;
    }

    /**
     * tRole, tStatus and tLevel filter the request, with 0 meaning no filter. direction 1 selects
     * the minimum stored time and any other value selects the maximum. Each failure path handled
     * below reports 0 to cmCallback.
     */
    public void getTask(AQuery aq, int pageNo, final int tRole, final int tStatus, final int tLevel,
                        int direction,
                        final CommonCallbackwithStatusListener cmCallback) {

        // Stays 0 when the app has no stored user id, and that 0 is sent as userId.
        Long userId = (long) 0;

        // Start time for the elapsed-milliseconds print made after both tables are saved.
        long b = System.currentTimeMillis();
        // The null and empty-string cases both skip parsing, so parseLong only ever receives a
        // non-empty id.
        if (App.getInstance().getAppUserId() != null && !App.getInstance().getAppUserId().equals("")) {
            userId = Long.parseLong(App.getInstance().getAppUserId());
        }
        String timestamp;
        String opType;
        // direction 1 reads gainMinTime for this exact role, status and level and sends opType
        // "-1". Both values go out as strings.
        if (direction == 1) {
            timestamp = DbTaskBiz.getInstance(App.getInstance()).gainMinTime(tRole, tStatus, tLevel) + "";
            opType = -1 + "";
        } else {
            // Any other direction reads gainMaxTime and sends opType "1", unless the stored
            // maximum is 0. In that case the string comparison sees "0" and opType becomes "0", so
            // a filter with nothing stored sends updateTime "0" and opType "0".
            timestamp = DbTaskBiz.getInstance(App.getInstance()).gainMaxTime(tRole, tStatus, tLevel) + "";
            opType = 1 + "";
            if (timestamp.equals("0")) {
                opType = 0 + "";
            }
        }


        // Request body for getEntity; pageNo, pageSize, userId and the nonzero filters are
        // numbers, while updateTime and opType are strings.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pageNo", pageNo);
            // The page size is fixed at 100 rows per request, whatever pageNo is.
            jsonObj.put("pageSize", 100);
            jsonObj.put("userId", userId);
            // A filter of 0 is sent as an explicit JSON null rather than left out, so the server
            // always receives the taskStatus, taskUserType and priority keys.
            if (tStatus == 0) {
                jsonObj.put("taskStatus", JSONObject.NULL);
            } else {
                jsonObj.put("taskStatus", tStatus);
            }

            if (tRole == 0) {
                jsonObj.put("taskUserType", JSONObject.NULL);
            } else {
                jsonObj.put("taskUserType", tRole);
            }

            if (tLevel == 0) {
                jsonObj.put("priority", JSONObject.NULL);
            } else
                jsonObj.put("priority", tLevel);

            jsonObj.put("updateTime", timestamp);
            jsonObj.put("opType", opType);


        } catch (JSONException e) {
            // Failures while building the body are only printed; the request is still posted with
            // the fields set before the failure.
            e.printStackTrace();
        }

        // Posted to TASK_URL under the taskCenter operation; the reply is handled in myCallback
        // below, and mContext at this moment goes to the callback.
        aq.post(Constant.TASK_URL, "application/json", getEntity("taskCenter", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(mContext) {

                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        // Anything other than HTTP 200 with a parsed body goes to the final else,
                        // which shows a toast and reports 0.
                        if (status.getCode() == 200 && json != null) {
                            try {
                                // There are three early exits, each reporting 0: a null or absent
                                // result, a result status other than SUCCESS (which also shows a
                                // toast), and a totalCount of 0.
                                if (!json.isNull("result")) {
                                    if (json.getJSONObject("result").getString("status").equals("SUCCESS")) {

                                        if (json.getJSONObject("result").getJSONObject("data").getInt("totalCount") == 0) {
                                            cmCallback.callBack(0);
                                            return;
                                        }
                                    } else {
                                        MyToast(App.getInstance(), App.getInstance().getResources().getString(R.string.network_error));
                                        cmCallback.callBack(0);
                                        return;
                                    }
                                } else {
                                    cmCallback.callBack(0);
                                    return;
                                }
                            } catch (JSONException e) {
                                // A missing status, data or totalCount key only prints here.
                                // Control then moves on to the parsing block, whose own catch
                                // reports 0 if the same lookups fail again.
                                e.printStackTrace();
                            }
                            try {

                                // list feeds the task table and list2 the task-type table. Both
                                // get one entry for each row that passes the disable check, so
                                // index i names the same task in both.
                                ArrayList<DbTaskEntity> list = new ArrayList<DbTaskEntity>();
                                ArrayList<DbTaskTypeEntity> list2 = new ArrayList<DbTaskTypeEntity>();

                                // The rows are read again from the same result.data path that was
                                // checked for totalCount above.
                                JSONArray array = json.getJSONObject("result")
                                        .getJSONObject("data").getJSONArray("rows");

                                // An empty rows array reports 0 and writes nothing to either
                                // table.
                                if (array.length() != 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        // Stays 0 when updateTime is null or absent, and that 0
                                        // later makes the type row fall back to createTime.
                                        long updatetime = 0;
                                        if (!array.getJSONObject(i).isNull("updateTime")) {
                                            // A 10-digit value is read as seconds and multiplied
                                            // by 1000, so "1234567890" becomes 1234567890000. Any
                                            // other length is parsed as milliseconds unchanged.
                                            if (array.getJSONObject(i).getString("updateTime")
                                                    .length() == 10) {
                                                updatetime = Long.parseLong(array
                                                        .getJSONObject(i).getString("updateTime")) * 1000;
                                            } else {
                                                updatetime = Long.parseLong(array
                                                        .getJSONObject(i).getString("updateTime"));
                                            }
                                        }
                                        // isEmpty is checked first, so getBoolean is reached only
                                        // when it returns a value for the disable key.
                                        if (isEmpty(array.getJSONObject(i), "disable") != null) {
                                            if (array.getJSONObject(i).getBoolean(
                                                    "disable")) {
                                                // A disabled task is deleted from both the task
                                                // table and the today-task table by its id.
                                                long DisabletaskId = Long.parseLong(array.getJSONObject(i).getString("taskId"));
                                                DbTaskBiz.getInstance(App.getInstance()).deleteDataId(DisabletaskId);
                                                DBTaskTodayBiz.getInstance(context).deleteDataId(DisabletaskId);
                                                // Disabled rows are skipped except the last row of
                                                // the array, which falls through and is parsed like
                                                // any other. For example, with three rows where only
                                                // index 2 is disabled, that row is deleted and then
                                                // still added to both lists, and the callback
                                                // reports 3.
                                                if (array.length() - 1 != i) {
                                                    continue;
                                                }
                                            }
                                        }
                                        // The status is kept as a string because it picks which
                                        // actions DbActionBiz returns for each role further down.
                                        String taskStatus = isEmpty(array.getJSONObject(i), "status");
                                        DbTaskEntity taskEntity = new DbTaskEntity();
                                        // Remains 0 when taskId is null. setTaskId is then skipped
                                        // on the task entity, but the type entity still receives
                                        // 0.
                                        long taskId = 0;
                                        if (!array.getJSONObject(i).isNull("taskId")) {
                                            taskId = Long.parseLong(array.getJSONObject(i).getString("taskId"));
                                            taskEntity.setTaskId(taskId);
                                        }
                                        // The server's postponeReason is stored as the entity's
                                        // no-pass reason.
                                        taskEntity.setNopassReason(isEmpty(array.getJSONObject(i), "postponeReason"));
                                        taskEntity.setStatus(isEmpty(array.getJSONObject(i), "status"));
                                        if (!array.getJSONObject(i).isNull("finishDesc")) {
                                            taskEntity.setFinishDesc(array.getJSONObject(i)
                                                    .getString("finishDesc"));
                                        }
                                        // Uses the same seconds-to-milliseconds rule as updateTime
                                        // but stores text, so "1234567890" is stored as
                                        // "1234567890000".
                                        if (!array.getJSONObject(i).isNull("createTime")) {
                                            if (array.getJSONObject(i).getString("createTime").length() == 10) {
                                                taskEntity.setCreateTime(Long.parseLong(array.getJSONObject(i).getString("createTime")) * 1000 + "");
                                            } else {
                                                taskEntity.setCreateTime(array.getJSONObject(i).getString("createTime"));
                                            }
                                        }

                                        // delayDeadline, deadLine, completeTime and startTime all
                                        // follow the same 10-digit rule and are stored as strings.
                                        if (!array.getJSONObject(i).isNull("delayDeadline")) {

                                            if (array.getJSONObject(i).getString("delayDeadline").length() == 10) {

                                                taskEntity.setDelayDeadline(Long.parseLong(array.getJSONObject(i).getString("delayDeadline")) * 1000 + "");

                                            } else {
                                                taskEntity.setDelayDeadline(array.getJSONObject(i).getString("delayDeadline"));

                                            }
                                        }
                                        if (!array.getJSONObject(i).isNull("deadLine")) {
                                            if (array.getJSONObject(i).getString("deadLine").length() == 10) {
                                                taskEntity.setDeadLine(Long.parseLong(array.getJSONObject(i).getString("deadLine")) * 1000 + "");
                                            } else {
                                                taskEntity.setDeadLine(array.getJSONObject(i)
                                                        .getString("deadLine"));
                                            }

                                        }
                                        if (!array.getJSONObject(i).isNull("delayReason")) {
                                            taskEntity.setDelayReason(array.getJSONObject(i).getString("delayReason"));
                                        }
                                        if (!array.getJSONObject(i).isNull("completeTime")) {
                                            if (array.getJSONObject(i).getString("completeTime").length() == 10) {
                                                taskEntity.setCompleteTime(Long.parseLong(array.getJSONObject(i).getString("completeTime")) * 1000 + "");

                                            } else {
                                                taskEntity.setCompleteTime(array.getJSONObject(i)
                                                        .getString("completeTime"));
                                            }
                                        }
                                        // creater, hander and auditer are copied as text only when
                                        // present and non-null.
                                        if (!array.getJSONObject(i).isNull("creater")) {
                                            taskEntity.setCreater(array.getJSONObject(i)
                                                    .getString("creater"));
                                        }
                                        if (!array.getJSONObject(i).isNull("hander")) {
                                            taskEntity.setHander(array.getJSONObject(i)
                                                    .getString("hander"));
                                        }
                                        if (!array.getJSONObject(i).isNull("auditer")) {
                                            taskEntity.setAuditer(array.getJSONObject(i)
                                                    .getString("auditer"));
                                        }
                                        // Copied only when present, so a missing updateTime leaves
                                        // the task entity's field unset instead of writing 0.
                                        if (!array.getJSONObject(i).isNull("updateTime")) {
                                            taskEntity.setUpdateTime(updatetime);
                                        }
                                        // Gathers the distinct actions allowed for this status
                                        // across all of the task's roles.
                                        ArrayList<String> DbActionList = new ArrayList<String>();
                                        // Any taskRole key must hold an array, because
                                        // getJSONArray throws on other values and that throw ends
                                        // the whole batch with 0.
                                        if (array.getJSONObject(i).has("taskRole")) {
                                            JSONArray actionArray = array.getJSONObject(i).getJSONArray("taskRole");
                                            // The array's JSON text is stored as well, for example
                                            // "[1,2]".
                                            taskEntity.setTaskRole(array.getJSONObject(i).getString("taskRole"));
                                            for (int j = 0; j < actionArray.length(); j++) {
                                                // Each role's actions for the current status come
                                                // from the local action table, not from the
                                                // response.
                                                ArrayList<DBActionEntity> tempAction = DbActionBiz.getInstance().loadAllData(taskStatus, actionArray.get(j).toString());
                                                for (int k = 0; k < tempAction.size(); k++) {
                                                    // contains drops repeats, so each action keeps the
                                                    // position from the first role that grants it.
                                                    if (!DbActionList.contains(tempAction.get(k).getAction()))
                                                        DbActionList.add(tempAction.get(k).getAction());
                                                }
                                            }
                                            // Joined with commas and no trailing comma: roles
                                            // giving [A,B] and [B,C] produce "A,B,C", and no
                                            // actions gives an empty string.
                                            String tempActionlist = "";
                                            for (int j = 0; j < DbActionList.size(); j++) {
                                                if (j == DbActionList.size() - 1)
                                                    tempActionlist += DbActionList.get(j);
                                                else
                                                    tempActionlist += DbActionList.get(j).toString() + ",";
                                            }
                                            taskEntity.setActionList(tempActionlist);
                                        }

                                        // The title goes through isEmpty like status and priority,
                                        // not through a direct getString.
                                        taskEntity.setTitle(isEmpty(array.getJSONObject(i), "title"));
                                        if (!array.getJSONObject(i).isNull("startTime")) {
                                            if (array.getJSONObject(i).getString("startTime")
                                                    .length() == 10) {
                                                taskEntity.setStartTime(Long
                                                        .parseLong(array.getJSONObject(i)
                                                                .getString("startTime")) * 1000 + "");
                                            } else {
                                                taskEntity.setStartTime(array.getJSONObject(i)
                                                        .getString("startTime"));
                                            }
                                        }
                                        // The priority is stored as the string that isEmpty
                                        // returns, separate from the numeric tLevel filter saved
                                        // on the type row.
                                        taskEntity.setPriority(isEmpty(array.getJSONObject(i), "priority"));
                                        taskEntity.setIsRead(isEmptyBoolean(array.getJSONObject(i), "isRead"));


                                        // Added before its type entity, which keeps the two lists
                                        // aligned row for row.
                                        list.add(taskEntity);

                                        // Links the task id to the filter values this request
                                        // used, each stored as text, so an unfiltered role is
                                        // saved as "0".
                                        DbTaskTypeEntity typeEntity = new DbTaskTypeEntity();
                                        typeEntity.setTaskid(taskId);
                                        typeEntity.setTasklevel(tLevel + "");
                                        typeEntity.setTaskrole(tRole + "");
                                        typeEntity.setTaskstatus(tStatus + "");
                                        // The disable flag is copied here. The disabled last row
                                        // is the only row with a true flag that can get past the
                                        // skip above.
                                        typeEntity.setDisable(isEmptyBoolean(array.getJSONObject(i), "disable"));


                                        // With no updateTime, the type row's time comes from
                                        // createTime using the same seconds rule. If createTime is
                                        // also null, setUpdatetime is never called.
                                        if ((updatetime + "").equals("0")) {
                                            if (!array.getJSONObject(i).isNull("createTime")) {
                                                if (array.getJSONObject(i).getString("createTime").length() == 10) {
                                                    typeEntity.setUpdatetime(Long.parseLong(array.getJSONObject(i)
                                                            .getString("createTime")) * 1000);
                                                } else {
                                                    typeEntity.setUpdatetime(Long.parseLong(array.getJSONObject(i)
                                                            .getString("createTime")));
                                                }
                                            }


                                        } else {
                                            // Logs the raw updateTime value before seconds are
                                            // scaled to milliseconds.
                                            Log.e("TAG", Long.parseLong(array
                                                    .getJSONObject(i).getString("updateTime")) + "");
                                            typeEntity.setUpdatetime(updatetime);
                                        }
                                        // Added for every row that reached this point, including
                                        // the disabled last row.
                                        list2.add(typeEntity);
                                    }

                                    // Both tables are written only after every row has been
                                    // parsed. A JSON error on any row stops the batch, nothing is
                                    // saved, and cmCallback reports 0.
                                    DbTaskBiz.getInstance(App.getInstance()).saveDataLists(
                                            list);
                                    DbTaskTypeBiz.getInstance(App.getInstance()).saveDataLists(
                                            list2);


                                    // Prints the elapsed milliseconds since the start of getTask
                                    // to standard output, network time included.
                                    long e = System.currentTimeMillis();
                                    System.out.println("一共运行了" + (e - b) + "毫秒");
                                    // Reports the number of rows parsed and saved, not the
                                    // totalCount from the response.
                                    cmCallback.callBack(list.size());
                                } else {
                                    // Reached only when the server reports a nonzero totalCount
                                    // but returns an empty rows array.
                                    cmCallback.callBack(0);
                                }

                            } catch (JSONException e) {
                                // Any JSONException in the row loop ends up here, before either
                                // table is written.
                                e.printStackTrace();
                                cmCallback.callBack(0);
                            }

                        } else {
                            // The toast uses the application instance and its resources rather
                            // than mContext.
                            MyToast(
                                    App.getInstance(),
                                    App.getInstance().getResources()
                                            .getString(R.string.network_error));
                            cmCallback.callBack(0);
                        }
                    }

                }
        );

    }

    /**
     * 获取当前用户下所有的unRead的tasks的数量
     */
    public void getUnreadCount(final Context context, AQuery aq, final AjaxCallback<JSONObject> callback) {

        // Sends an empty body to BASE_URL and passes a successful reply to callback unchanged. On
        // failure only a toast is shown and callback is not called, so a caller waiting on it gets
        // no signal.
        JSONObject jsonObj = new JSONObject();

        aq.post(Constant.BASE_URL, "application/json", getEntity("task.getUnreadCountByStatus", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(mContext) {

                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        if (status.getCode() == 200 && json != null) {
                            // The counts are read out of json by the caller; this method does not
                            // parse them.
                            callback.callback(url, json, status);
                        } else {
                            MyToast(context, context.getResources()
                                    .getString(R.string.network_error));
                        }
                    }
                }
        );
    }

    /**
     * 请求取消原因
     *
     * @param aq
     * @param taskId
     * @param callback
     */
    public void cancelRequest(final Context context, AQuery aq, String taskId, String content, final AjaxCallback<JSONObject> callback) {
        // The loading indicator is raised before posting. The response handler dismisses it first,
        // on both the success path and the failure path.
        loadingShow(context);
        // taskId and content are put as given, with no check for null or empty values.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("taskId", taskId);
            jsonObj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Goes to BASE_URL under a dotted operation name, like getUnreadCount, while the task
        // actions below use TASK_URL.
        aq.post(Constant.BASE_URL, "application/json", getEntity("task.taskDelayCancel", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(mContext) {

                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        loadingCancel();
                        // On success the whole reply goes to callback; on failure only a toast is
                        // shown.
                        if (status.getCode() == 200 && json != null) {
                            callback.callback(url, json, status);
                        } else {
                            MyToast(context, context.getResources()
                                    .getString(R.string.network_error));
                        }
                    }
                });
    }
    /**
     * 停止任务
     * @param aq
     * @param taskId:任务id
     * @param content:停止内容
     * @param refresh
     */
    public void stopTask(final Context context, AQuery aq, long taskId, String content, final ActionCallBack refresh){
        // userId comes from the logged-in user's info, so that info must already be loaded, and
        // Long.valueOf needs the stored id to be numeric.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", Long.valueOf(App.getInstance().getUserInfo().result.loginResultInfo.userId));
            jsonObj.put("taskId", taskId);
            jsonObj.put("stopContent", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted to TASK_URL under the stopTask operation, with the given text sent as
        // stopContent.
        aq.post(Constant.TASK_URL, "application/json", getEntity("stopTask", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(mContext) {

                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        // Any HTTP 200 with a parsed body counts as success; the result status
                        // inside it is not checked before taskRefresh runs.
                        if (status.getCode() == 200 && json != null) {
                            refresh.taskRefresh();
                        } else {
                            MyToast(context, context.getResources()
                                    .getString(R.string.network_error));
                        }
                    }
                });
    }
    /**
     * 完成任务
     * @param aq
     * @param taskId:任务id
     * @param content:完成内容描述
     * @param refresh
     */
    public void doneTask(final Context context, AQuery aq, long taskId, String content, final ActionCallBack refresh){
        // Same body shape as stopTask, except the text goes in doneContent and the operation is
        // doneTask.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", Long.valueOf(App.getInstance().getUserInfo().result.loginResultInfo.userId));
            jsonObj.put("taskId", taskId);
            jsonObj.put("doneContent", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aq.post(Constant.TASK_URL, "application/json", getEntity("doneTask", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(mContext) {

                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        if (status.getCode() == 200 && json != null) {
                            refresh.taskRefresh();
                        } else {
                            MyToast(context, context.getResources()
                                    .getString(R.string.network_error));
                        }
                    }
                });
    }
    /**
     * 延迟任务
     * @param aq
     * @param taskId:任务id
     * @param delayTime:延迟时间
     * @param delayDesc:延迟原因
     * @param refresh
     */
    public void delayTask(final Context context, AQuery aq, long taskId, long delayTime, String delayDesc, final ActionCallBack refresh){
        // delayTime is sent as extensionTime exactly as passed, with no unit conversion done here.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", Long.valueOf(App.getInstance().getUserInfo().result.loginResultInfo.userId));
            jsonObj.put("taskId", taskId);
            jsonObj.put("extensionTime", delayTime);
            jsonObj.put("extensionContent", delayDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success again means HTTP 200 with a body, after which the caller's taskRefresh runs.
        aq.post(Constant.TASK_URL, "application/json", getEntity("delayTask", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(mContext) {

                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        if (status.getCode() == 200 && json != null) {
                            refresh.taskRefresh();
                        } else {
                            MyToast(context, context.getResources()
                                    .getString(R.string.network_error));
                        }
                    }
                });
    }
    /**
     * 审核延迟任务
     * @param aq
     * @param taskId:任务id
     * @param result:审核结果
     * @param auditContent:审核说明
     * @param refresh
     */
    public void verifyDelayTask(final Context context, AQuery aq, long taskId, int result, String auditContent, final ActionCallBack refresh){
        // result is forwarded as isVerify with no range check; what its values mean is left to the
        // server.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", Long.valueOf(App.getInstance().getUserInfo().result.loginResultInfo.userId));
            jsonObj.put("taskId", taskId);
            jsonObj.put("isVerify", result);
            jsonObj.put("verifyContent", auditContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aq.post(Constant.TASK_URL, "application/json", getEntity("verifyDelayTask", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(mContext) {

                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        if (status.getCode() == 200 && json != null) {
                            refresh.taskRefresh();
                        } else {
                            MyToast(context, context.getResources()
                                    .getString(R.string.network_error));
                        }
                    }
                });
    }
    /**
     * 审核完成任务
     * @param aq
     * @param taskId:任务id
     * @param result:审核结果
     * @param auditContent:审核说明
     * @param refresh
     */
    public void verifyTask(final Context context, AQuery aq, long taskId, int result, String auditContent, final ActionCallBack refresh){
        // The body matches verifyDelayTask field for field; only the operation name verifyTask
        // differs.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", Long.valueOf(App.getInstance().getUserInfo().result.loginResultInfo.userId));
            jsonObj.put("taskId", taskId);
            jsonObj.put("isVerify", result);
            jsonObj.put("verifyContent", auditContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aq.post(Constant.TASK_URL, "application/json", getEntity("verifyTask", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(mContext) {

                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        if (status.getCode() == 200 && json != null) {
                            refresh.taskRefresh();
                        } else {
                            MyToast(context, context.getResources()
                                    .getString(R.string.network_error));
                        }
                    }
                });
    }
    /**
     * 改变任务状态
     * @param aq
     * @param taskId
     * @param status:待修改状态
     * @param refresh
     */
    public void changeTaskStatus(final Context context, AQuery aq, long taskId, int status, final ActionCallBack refresh){
        // Unlike the other action methods, this body has no userId, only the task id and the
        // target status.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("taskId", taskId);
            jsonObj.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aq.post(Constant.TASK_URL, "application/json", getEntity("changeTaskStatus", jsonObj), JSONObject.class,
                new BaseAjaxCallback<JSONObject>(mContext) {

                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        // Inside myCallback, status is the AjaxStatus parameter, which hides the
                        // outer int status of changeTaskStatus.
                        if (status.getCode() == 200 && json != null) {
                            refresh.taskRefresh();
                        } else {
                            MyToast(context, context.getResources()
                                    .getString(R.string.network_error));
                        }
                    }
                });
    }

}
