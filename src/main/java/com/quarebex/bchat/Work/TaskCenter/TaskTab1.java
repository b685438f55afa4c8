/*
 * Shows the server's paged task list for task view state 11 in a pull-to-refresh XListView, and
 * lets the user act on single tasks. At creation the page saved under "task1Data" is shown at
 * once. onResume then refetches page 1, and onLoadMore asks for later pages; both go through
 * getData, whose callback hands the JSON to showList to replace or append. The field page is state
 * shared by getData, its callback and showList, and decides both replace-versus-append and which
 * pull gestures are allowed. Task actions arrive through onActivityResult, requestData sends each
 * one as a single RPC call, and every successful call ends in onRefresh.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.MissionUnderwayResult;
import com.quarebex.bchat.SeiviceReturn.QxTaskDetailEntity;
import com.quarebex.bchat.Work.Adapter.TaskAdapter;
import com.quarebex.bchat.utils.TaskState;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行中的任务
 *
 */
public class TaskTab1 extends ParentActivity implements XListView.IXListViewListener {

    private XListView lvMissions;
    private TaskAdapter missionAdapter;
    /**
     * The same list instance is handed to TaskAdapter, so showList changes it in place and then
     * calls notifyDataSetChanged. Assigning a new list here would leave the adapter showing the
     * old one.
     */
    private List<QxTaskDetailEntity> taskLists;
    /**
     * 1-based page being shown or requested. onRefresh resets it to 1, onLoadMore raises it before
     * the request, and a failed request lowers it again.
     */
    private int page = 1;//页数
    /**
     * Also the threshold showList uses: a page of exactly this many items means another page may
     * follow.
     */
    private final int EPAGE = 10;//每条条数
    private ProgressBar progress;
    /**
     * JSON read from "task1Data" in initData. Page-1 responses are compared with it, ignoring
     * case, and are saved only when they differ.
     */
    private String taskData;

    /**
     * Passed to TaskAdapter and cancelled in onStop.
     */
    private Vibrator vibrator;
    /**
     * Result code a returning activity must set for onActivityResult to treat its intent as a task
     * action. Any other code is ignored here.
     */
    public static final int UPDATE_DATA = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.work_task_center_tab1);


        initView();
    }

    private void initView() {
        lvMissions = (XListView) findViewById(R.id.lvMissions);
        lvMissions.setPullRefreshEnable(true);
        lvMissions.setXListViewListener(this);
        lvMissions.setPullLoadEnable(true);

        progress = (ProgressBar) findViewById(R.id.progress);
        // Stays visible until data first arrives, either from the cache in initData or from the
        // first getData callback.
        progress.setVisibility(ProgressBar.VISIBLE);

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including right after onCreate. The cached list is therefore
        // always followed by a fresh page-1 request, and returning from another screen reloads
        // from the first page.
        onRefresh();
    }

    private void initData() {

        lvMissions.setRefreshTime(TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));
        // Fetched before the adapter is built, because the adapter receives it.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        taskLists = new ArrayList<QxTaskDetailEntity>();
        missionAdapter = new TaskAdapter(this, taskLists,vibrator);
        lvMissions.setAdapter(missionAdapter);

        //获取上次保存的数据
        taskData = GetServiceData("task1Data");
        // A non-empty cache is rendered while page is still 1, so showList replaces rather than
        // appends. With no cache, the progress bar stays up until getData's callback.
        if (taskData != null && taskData.length() > 0) {
            showList(taskData);
            if (progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
            }
            if (lvMissions.getVisibility() == View.GONE) {
                lvMissions.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reset to 1 so that showList clears the list instead of appending the fresh results.
        page = 1;
        getData(page);
    }

    @Override
    public void onLoadMore() {
        // Raised before the request. If the request fails, the callback lowers it, so the next
        // pull asks for the same page again.
        page++;
        getData(page);
    }

    /**
     * @param pageNum
     * @category 获取进行中的任务数据
     */
    private void getData(int pageNum) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("taskViewState", 11);//进行中的任务传11
            jsonObj.put("pageNum", pageNum);
            jsonObj.put("pageCount", EPAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Decided from the field page rather than pageNum; both callers pass the field, so the two
        // agree. A refresh disables load-more and a load-more disables refresh, so one gesture
        // cannot start while the other's request is running. The callback re-enables refresh, and
        // showList decides about load-more.
        if (page == 1) {
            lvMissions.setPullLoadEnable(false);
        } else {
            lvMissions.setPullRefreshEnable(false);
        }
        // The parent's getEntity builds the request body from the method name "task.taskCenter"
        // and the parameters above, and the reply is parsed as a JSONObject.
        aq.post("http://app.taskserver.example/app/jsonRpcServlet", "application/json", getEntity("task.taskCenter", jsonObj),
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {


                        // Both indicators are stopped, and progress and list visibility are reset,
                        // on success and on failure alike, since either gesture may have started
                        // this request.
                        lvMissions.stopLoadMore();
                        lvMissions.stopRefresh();
                        // 加载更多时禁用的下拉刷新在请求结束后恢复
                        lvMissions.setPullRefreshEnable(true);
                        if (progress.getVisibility() == ProgressBar.VISIBLE) {
                            progress.setVisibility(ProgressBar.GONE);
                        }
                        if (lvMissions.getVisibility() == View.GONE) {
                            lvMissions.setVisibility(View.VISIBLE);
                        }

                        // Only HTTP 200 with a parsed body counts as success. Anything else shows
                        // the network error toast.
                        if (status.getCode() == 200 && json != null) {
                            if (page == 1) {//判断当前是第一页
                                //判断缓存的数据和当前获取的数据是否一致 ,
                                if (taskData == null || !taskData.equalsIgnoreCase(json.toString())) {
                                    // Only page 1 is cached, so the next launch opens on the first
                                    // page. Later pages are never saved.
                                    SaveServiceData("task1Data", json.toString());
                                }

                            }
                            //更新列表
                            showList(json.toString());

                        } else {
                            // Undoes the increment from onLoadMore so page keeps pointing at the
                            // last page actually loaded. Page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                            MyToast(TaskTab1.this, getResources().getString(R.string.network_error));

                        }
                    }
                });
    }

    /**
     * 更新list
     *
     * @param json
     */
    private void showList(String json) {

        // The string is either the cached text or a fresh response, and both are parsed into the
        // same MissionUnderwayResult shape.
        MissionUnderwayResult taskListResult = new Gson().fromJson(json, MissionUnderwayResult.class);

        // If any level is missing, the list, page and the pull settings are all left unchanged.
        if (taskListResult != null && taskListResult.result != null && taskListResult.result.taskList != null) {

            if (page == 1) {
                taskLists.clear();
                // Example: page 1 with 10 tasks turns load-more on. With 7 tasks it stays off,
                // because getData turned it off before the request and the next check turns it off
                // again.
                if (taskListResult.result.taskList.size() == EPAGE) {// 说明还有请求更多
                    lvMissions.setPullLoadEnable(true);
                }
                lvMissions.setRefreshTime(TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));
            }

            // Checked for every page. Example: page 2 returning 4 tasks disables load-more and
            // leaves 14 tasks in the list.
            if (taskListResult.result.taskList.size() < EPAGE) {
                lvMissions.setPullLoadEnable(false);
            }
            taskLists.addAll(taskListResult.result.taskList);

            missionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param taskId
     * @category 更新单独的一条数据
     */
    public void upDateList(final long taskId) {
        // Sends task.taskOpt with opt 11 and empty content for the given task, and reloads from
        // page 1 on success.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("taskId", taskId);
            jsonObj.put("opt", 11);
            jsonObj.put("content", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // aq.progress ties this request to the progress view, so AQuery shows it while the call
        // runs.
        AQuery aq1 = aq.progress(R.id.progress);
        aq1.post("http://app.taskserver.example/app/jsonRpcServlet", "application/json", getEntity("task.taskOpt", jsonObj),
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {

                        if (status.getCode() == 200 && json != null) {

                            // Reloading from page 1 replaces the whole list, so the task's new
                            // state appears without editing the list locally.
                            onRefresh();

                        } else {
                            MyToast(TaskTab1.this, getResources().getString(R.string.network_error));
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results carrying UPDATE_DATA are handled. A null intent returns before
        // super.onActivityResult is reached.
        if (resultCode == UPDATE_DATA) {
            if (data == null) return;
            String action = data.getExtras().getString("action");
            long taskId = data.getExtras().getLong("taskId");
            String content = data.getExtras().getString("content");
            long delayTime = data.getExtras().getLong("delayTime");
            int isVerify = data.getExtras().getInt("isVerify");
            // Every extra is read whatever the action, though each request uses only some of them.
            // Missing long and int extras come back from the Bundle as 0.
            requestData(action, taskId, content, delayTime, isVerify);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 请求接口
     *
     * @param action
     * @param taskId
     * @param content
     * @param delayTime
     */
    private void requestData(String action, long taskId, String content, long delayTime, int isVerify) {
        // Compares the action string with each enum constant's nCode; an action matching none of
        // them sends nothing. TERMINATED and FINISH both use actionTest and differ only in the opt
        // value, 13 and 12.
        if (action.equals(TaskState.TaskActionList.TERMINATED.nCode)) {// 撤项
            actionTest(taskId, content, 13);
        } else if (action.equals(TaskState.TaskActionList.AUDIT.nCode)) {//审核
            actionAudit(taskId, content, isVerify);
        } else if (action.equals(TaskState.TaskActionList.FINISH.nCode)) {// 完成
            actionTest(taskId, content, 12);
        } else if (action.equals(TaskState.TaskActionList.POSTPONE.nCode)) {//延期
            actionDelay(taskId, content, delayTime);
        } else if (action.equals(TaskState.TaskActionList.CANCEL_REQUEST.nCode)) {//撤销请求
            cancelRequest(taskId, content);
        }
    }

    /**
     * @param taskId
     * @category 撤项 或 完成
     */
    private void actionTest(final long taskId, String content, int taskState) {
        // Same task.taskOpt call as upDateList, but with the caller's opt value and content.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("taskId", taskId);
            jsonObj.put("opt", taskState);
            jsonObj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AQuery aq1 = aq.progress(R.id.progress);
        aq1.post("http://app.taskserver.example/app/jsonRpcServlet", "application/json", getEntity("task.taskOpt", jsonObj),
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {

                        if (status.getCode() == 200 && json != null) {

                            onRefresh();

                        } else {
                            MyToast(TaskTab1.this, getResources().getString(R.string.network_error));
                        }
                    }
                });
    }

    /**
     * @param taskId
     * @param content
     * @param delayTime
     * @category 延期
     */
    private void actionDelay(final long taskId, final String content, final long delayTime) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("taskId", taskId);
            // The delay request uses its own method name and its own keys, extensionContent and
            // delayTime, instead of opt and content.
            jsonObj.put("extensionContent", content);
            jsonObj.put("delayTime", delayTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AQuery aq1 = aq.progress(R.id.progress);
        aq1.post("http://app.taskserver.example/app/jsonRpcServlet", "application/json", getEntity("task.taskDelayApplication", jsonObj),
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {

                        if (status.getCode() == 200 && json != null) {

                            onRefresh();

                        } else {
                            MyToast(TaskTab1.this, getResources().getString(R.string.network_error));
                        }
                    }
                });
    }

    /**
     * @param taskId
     * @param content
     * @category 审核
     */
    private void actionAudit(final long taskId, final String content, final int isVerify) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("taskId", taskId);
            // The content goes under verifyContent, and isVerify is passed exactly as read from
            // the result intent.
            jsonObj.put("verifyContent", content);
            jsonObj.put("isVerify", isVerify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AQuery aq1 = aq.progress(R.id.progress);
        aq1.post("http://app.taskserver.example/app/jsonRpcServlet", "application/json", getEntity("task.taskVerify", jsonObj),
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {

                        if (status.getCode() == 200 && json != null) {

                            onRefresh();

                        } else {
                            MyToast(TaskTab1.this, getResources().getString(R.string.network_error));
                        }
                    }
                });
    }

    /**
     * @category 撤销请求
     */
    private void cancelRequest(final long taskId, final String content) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Only taskId and content are sent; the method name task.taskDelayCancel alone selects
            // the operation.
            jsonObj.put("taskId", taskId);
            jsonObj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AQuery aq1 = aq.progress(R.id.progress);
        aq1.post("http://app.taskserver.example/app/jsonRpcServlet", "application/json", getEntity("task.taskDelayCancel", jsonObj),
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {

                        if (status.getCode() == 200 && json != null) {

                            onRefresh();

                        } else {
                            MyToast(TaskTab1.this, getResources().getString(R.string.network_error));
                        }
                    }
                });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops any vibration started through the vibrator shared with the adapter once the
        // activity is no longer visible.
        vibrator.cancel();
    }
}
