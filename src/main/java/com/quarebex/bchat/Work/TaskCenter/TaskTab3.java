/*
 * Shows the server's paged task list for task view state 13 in a pull-to-refresh XListView. The
 * page saved under "task3Data" is shown at creation, every resume refetches page 1, and load-more
 * asks for later pages through getData, whose callback passes the JSON to showList. The field page
 * decides whether showList replaces or appends, and which pull gestures are allowed while a
 * request runs. Only a failed request rolls page back; a reply without a task list leaves page
 * raised.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.MissionUnderwayResult;
import com.quarebex.bchat.SeiviceReturn.QxTaskDetailEntity;
import com.quarebex.bchat.Work.Adapter.TaskAdapter;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有任务待审核
 *
 */
public class TaskTab3 extends ParentActivity implements XListView.IXListViewListener {

    private XListView lvMissions;
    private TaskAdapter missionAdapter;
    /**
     * The same instance the adapter holds; showList changes it in place and then notifies the
     * adapter.
     */
    private List<QxTaskDetailEntity> taskLists;
    private int page = 1;//页数
    private final int EPAGE = 10;//每条条数
    private ProgressBar progress;
    /**
     * First page read from "task3Data" in initData. Page-1 responses are saved only when they
     * differ from it, ignoring case.
     */
    private String taskData;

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
        progress.setVisibility(ProgressBar.VISIBLE);

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs right after onCreate too, so cached data is always followed by a fresh page-1
        // request.
        onRefresh();
    }

    private void initData() {

        taskLists = new ArrayList<QxTaskDetailEntity>();
        missionAdapter = new TaskAdapter(this, taskLists);
        lvMissions.setAdapter(missionAdapter);

        lvMissions.setRefreshTime(TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));

        //获取上次保存的数据
        taskData = GetServiceData("task3Data");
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
        page = 1;
        getData(page);
    }

    @Override
    public void onLoadMore() {
        page++;
        // Raised before the request; the callback lowers it again only when the request fails.
        getData(page);
    }

    /**
     * @param pageNum
     * @category 获取所有待审核的任务数据
     */
    private void getData(int pageNum) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("taskViewState", 13);//所有待审核的任务传13
            jsonObj.put("pageNum", pageNum);
            jsonObj.put("pageCount", EPAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A refresh disables load-more and a load-more disables refresh, so the two cannot overlap
        // on the shared page counter. The callback restores refresh, and showList restores
        // load-more.
        if (page == 1) {
            lvMissions.setPullLoadEnable(false);
        } else {
            lvMissions.setPullRefreshEnable(false);
        }
        aq.post("http://app.taskserver.example/app/jsonRpcServlet", "application/json", getEntity("task.taskCenter", jsonObj),
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {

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

                        // Success needs HTTP 200 and a parsed body. On failure, a load-more is
                        // undone and the network error toast is shown.
                        if (status.getCode() == 200 && json != null) {

                            if (page == 1) {//判断当前是第一页
                                //判断缓存的数据和当前获取的数据是否一致 ,
                                if (taskData == null || !taskData.equalsIgnoreCase(json.toString())) {
                                    // Only page 1 is stored, so the next launch opens on the first
                                    // page.
                                    SaveServiceData("task3Data", json.toString());
                                }

                            }
                            //更新列表
                            showList(json.toString());

                        } else {
                            if (page > 1) {
                                page--;
                            }
                            MyToast(TaskTab3.this, getResources().getString(R.string.network_error));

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

        MissionUnderwayResult taskListResult = new Gson().fromJson(json.toString(), MissionUnderwayResult.class);

        // With any level missing, nothing changes, not even page.
        if (taskListResult != null && taskListResult.result != null && taskListResult.result.taskList != null) {

            if (page == 1) {
                taskLists.clear();
                // Example: page 1 with 10 tasks turns load-more on, and page 2 with 6 tasks turns
                // it off, leaving 16 tasks listed.
                if (taskListResult.result.taskList.size() == EPAGE) {// 说明还有请求更多
                    lvMissions.setPullLoadEnable(true);
                }
                lvMissions.setRefreshTime(TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));
            }

            if (taskListResult.result.taskList.size() < EPAGE) {
                lvMissions.setPullLoadEnable(false);
            }
            taskLists.addAll(taskListResult.result.taskList);

            missionAdapter.notifyDataSetChanged();
        }

    }
}
