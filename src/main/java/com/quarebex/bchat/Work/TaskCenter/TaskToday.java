/*
 * Shows a paged list of today's tasks from a JSON-RPC endpoint, with pull-to-refresh and
 * load-more. The first page's JSON is cached, and on creation the cache is rendered at once.
 * onResume then reloads page 1 from the server, and both paths share showList, which parses the
 * JSON into the list the adapter displays. Results returned by child activities are sent as task
 * operations, and every successful operation triggers a fresh page-1 reload. The shared page
 * counter decides whether showList replaces or appends rows.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
 * 今日任务Activity
 */
public class TaskToday extends ParentActivity implements XListView.IXListViewListener {

	/**
	 * Result code a child activity must return for onActivityResult to read its extras and send a
	 * task operation.
	 */
	public static final int UPDATE_DATA = 15;
	private XListView lvMissions;
	private RelativeLayout rlNoTask;
	private List<QxTaskDetailEntity> taskLists;
	private TaskAdapter missionAdapter;
	private Vibrator vibrator;
	private ProgressBar progress;
	/**
	 * Current page number, starting at 1. The network callback and showList read it to choose
	 * between replacing and appending rows.
	 */
	private int page = 1;
	/**
	 * Page size, sent as pageCount. A page of exactly this many rows keeps load-more enabled;
	 * fewer rows marks the last page.
	 */
	private final int EPAGE = 10;
	/**
	 * Cached first-page JSON read at creation, compared with later page-1 responses so the cache
	 * is rewritten only when the text differs.
	 */
	private String taskData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_today);
		initView();
		initData();
		// Renders the cached JSON before any request returns and hides the spinner, so the user
		// sees the last list while onResume fetches fresh data.
		taskData = GetServiceData("taskTodayData");
		if (taskData != null && taskData.length() > 0) {
			showList(taskData);
			if (progress.getVisibility() == View.VISIBLE){
				progress.setVisibility(View.GONE);
			}
			if (lvMissions.getVisibility() == View.GONE){
				lvMissions.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initView() {
		aq.id(R.id.actionbar_title).text("今日任务");
		rlNoTask = (RelativeLayout) findViewById(R.id.rlNoTask);
		lvMissions = (XListView) findViewById(R.id.lvMissions);
		progress = (ProgressBar) findViewById(R.id.progress);
		// The spinner stays visible until cached data is shown or the first network callback hides
		// it.
		progress.setVisibility(View.VISIBLE);
		lvMissions.setPullRefreshEnable(true);
		lvMissions.setXListViewListener(this);
		lvMissions.setPullLoadEnable(true);
	}

	private void initData() {
		lvMissions.setRefreshTime(TimeCalculate.getTimeFromStamp(System
				.currentTimeMillis()));
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The adapter holds this same list instance, so showList changes it in place and then
		// calls notifyDataSetChanged.
		taskLists = new ArrayList<QxTaskDetailEntity>();
		missionAdapter = new TaskAdapter(this, taskLists, vibrator);
		lvMissions.setAdapter(missionAdapter);
	}

	/* 返回事件 */
	public void OnClickTopLeft(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and after returning from any child screen, so the list is reloaded
		// from page 1 each time.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes showList clear the old rows instead of appending.
		page = 1;
		getData(page);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; the failure path decrements it so the next load-more
		// asks for the same page again.
		page++;
		getData(page);
	}

	/**
	 * 获取任务列表数据
	 * 
	 * @param pageNum
	 *            当前请求的页码
	 */
	private void getData(int pageNum) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("pageNum", pageNum);
			jsonObj.put("pageCount", EPAGE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// While a load is running, the opposite gesture is disabled: a refresh blocks load-more
		// and a load-more blocks refresh. The callback turns both back on.
		if (page == 1) {
			lvMissions.setPullLoadEnable(false);
		} else {
			lvMissions.setPullRefreshEnable(false);
		}

		aq.post("http://app.example/api/jsonRpcServlet",
				"application/json",
				getEntity("task.taskToday", jsonObj), JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						lvMissions.stopLoadMore();
						lvMissions.stopRefresh();
						// Load-more is re-enabled here, but showList may disable it again when the
						// page holds fewer than EPAGE rows.
						lvMissions.setPullLoadEnable(true);
						lvMissions.setPullRefreshEnable(true);
						if (progress.getVisibility() == View.VISIBLE){
							progress.setVisibility(View.GONE);
						}
						if (lvMissions.getVisibility() == View.GONE){
							lvMissions.setVisibility(View.VISIBLE);
						}
						if (status.getCode() == 200 && json != null) {
							// Every successful response is rendered, replacing the list shown from
							// the cache.
							showList(json.toString());
						} else {
							// Undoes the increment from onLoadMore. For example, a failed page 3
							// sets page back to 2, so the next load-more requests page 3 again.
							// Page 1 is left as it is.
							if (page > 1) {
								page--;
							}
							MyToast(TaskToday.this, getResources().getString(
									R.string.network_error));
						}
					}
				});
	}

	private void showList(String json) {

		MissionUnderwayResult taskListResult = new Gson()
				.fromJson(
						json,
						MissionUnderwayResult.class);
		// When the result or its taskList is missing, the no-task view is shown and the rows
		// already in the list are kept.
		if (taskListResult == null || taskListResult.result == null
				|| taskListResult.result.taskList == null) {
			lvMissions.setVisibility(View.GONE);
			rlNoTask.setVisibility(View.VISIBLE);
			return;
		}
		// On page 1 the list is cleared and the refresh time updated. Later pages skip this block
		// and only append.
		if (page == 1) {
			taskLists.clear();
			lvMissions.setRefreshTime(TimeCalculate
					.getTimeFromStamp(System.currentTimeMillis()));
			// Example: a first page of 10 rows re-enables load-more, while a page of 7 rows is
			// caught below and disables it.
			if (taskListResult.result.taskList.size() == EPAGE) {
				lvMissions.setPullLoadEnable(true);
			}
			if (taskListResult.result.taskList.size() == 0) {
				lvMissions.setVisibility(View.GONE);
				rlNoTask.setVisibility(View.VISIBLE);
			} else {
				rlNoTask.setVisibility(View.GONE);
				// Only a non-empty first page is cached, so an empty response never overwrites the
				// stored list.
				if (taskData == null || !taskData.equalsIgnoreCase(json.toString())){
					SaveServiceData("taskTodayData",json.toString());
				}
			}
		}
		if (taskListResult.result.taskList.size() < EPAGE) {
			lvMissions.setPullLoadEnable(false);
		}
		// Rows are appended after any clearing above, so page 1 replaces the list and later pages
		// extend it.
		taskLists.addAll(taskListResult.result.taskList);
		missionAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新任务列表
	 * 
	 * @param taskId
	 *            任务id
	 */
	public void upDateList(long taskId) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("taskId", taskId);
			// Sends operation code 11 with empty content through the same task.taskOpt call that
			// actionTest uses for codes 12 and 13.
			jsonObj.put("opt", 11);
			jsonObj.put("content", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AQuery) aq.progress(R.id.progress))
				.post("http://app.example/api/jsonRpcServlet",
						"application/json",
						getEntity("task.taskOpt", jsonObj), JSONObject.class,
						new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								if (status.getCode() == 200 && json != null) {
									onRefresh();
								} else {
									MyToast(TaskToday.this, getResources()
											.getString(R.string.network_error));
								}
							}
						});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes are only passed to the superclass. A null Intent also stops here,
		// before any extras are read.
		if (resultCode == UPDATE_DATA) {
			if (data == null) {
				return;
			}
			String action = data.getExtras().getString(
					"action");
			long taskId = data.getExtras().getLong("taskId");
			String content = data.getExtras().getString(
					"content");
			long delayTime = data.getExtras().getLong(
					"delayTime");
			int isVerify = data.getExtras().getInt("isVerify");
			// Converts the extras into one server call chosen by the action code.
			requestData(action, taskId, content, delayTime, isVerify);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择请求接口
	 * 
	 * @param action
	 *            动作
	 * @param taskId
	 *            任务id
	 * @param content
	 *            动作内容
	 * @param delayTime
	 *            延迟时间
	 */
	private void requestData(String action, long taskId, String content,
			long delayTime, int isVerify) {
		// Each action code maps to one call. An action that matches none of these codes sends
		// nothing.
		if (action.equals(TaskState.TaskActionList.TERMINATED.nCode)) {
			actionTest(taskId, content, 13);
		} else if (action.equals(TaskState.TaskActionList.AUDIT.nCode)){
			actionAudit(taskId, content, isVerify);
		} else if (action.equals(TaskState.TaskActionList.FINISH.nCode)) {
			actionTest(taskId, content, 12);
		} else if (action.equals(TaskState.TaskActionList.POSTPONE.nCode)) {
			actionDelay(taskId, content, delayTime);
		} else if (action.equals(TaskState.TaskActionList.CANCEL_REQUEST.nCode)) {
			cancelRequest(taskId, content);
		}
	}

	/**
	 * 终止任务和标为完成接口
	 * 
	 * @param taskId
	 *            任务id
	 * @param content
	 *            终止内容
	 * @param taskState
	 *            任务状态（12完成 13终止）
	 */
	private void actionTest(long taskId, String content, int taskState) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("taskId", taskId);
			// The caller supplies the operation code, 12 for finish and 13 for terminate, so one
			// request builder serves both actions.
			jsonObj.put("opt", taskState);
			jsonObj.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AQuery) aq.progress(R.id.progress))
		.post("http://app.example/api/jsonRpcServlet",
				"application/json",
				getEntity("task.taskOpt", jsonObj), JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							// A successful operation reloads page 1 so the list shows the task's
							// new state. Any later pages loaded before are dropped.
							onRefresh();
						} else {
							MyToast(TaskToday.this, getResources()
									.getString(R.string.network_error));
						}
					}
				});

	}

	/**
	 * 延期调用接口
	 * 
	 * @param taskId
	 *            任务id
	 * @param content
	 *            延期内容
	 * @param delayTime
	 *            延期时间
	 */
	private void actionDelay(long taskId, String content, long delayTime) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("taskId", taskId);
			// The delay request uses extensionContent and delayTime as its keys, unlike the
			// content key used by taskOpt.
			jsonObj.put("extensionContent", content);
			jsonObj.put("delayTime", delayTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AQuery) aq.progress(R.id.progress))
		.post("http://app.example/api/jsonRpcServlet",
				"application/json",
				getEntity("task.taskDelayApplication", jsonObj), JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							onRefresh();
						} else {
							MyToast(TaskToday.this, getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * 审核接口
	 * 
	 * @param taskId
	 *            任务id
	 * @param content
	 *            审核内容
	 * @param isVerify
	 *            审核结果
	 */
	private void actionAudit(long taskId, String content, int isVerify) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("taskId", taskId);
			// The audit result from the child screen is sent unchanged as isVerify, with the text
			// sent as verifyContent.
			jsonObj.put("verifyContent", content);
			jsonObj.put("isVerify", isVerify);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AQuery) aq.progress(R.id.progress))
		.post("http://app.example/api/jsonRpcServlet",
				"application/json",
				getEntity("task.taskVerify", jsonObj), JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							onRefresh();
						} else {
							MyToast(TaskToday.this, getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * 取消延期申请接口
	 * 
	 * @param taskId
	 *            任务id
	 * @param content
	 *            延期内容
	 */
	private void cancelRequest(long taskId, String content) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("taskId", taskId);
			// Only the task id and text are sent. Like the other operations, a success reloads
			// page 1 and a failure shows the network error toast.
			jsonObj.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AQuery) aq.progress(R.id.progress))
		.post("http://app.example/api/jsonRpcServlet",
				"application/json",
				getEntity("task.taskDelayCancel", jsonObj), JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							onRefresh();
						} else {
							MyToast(TaskToday.this, getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}
}
