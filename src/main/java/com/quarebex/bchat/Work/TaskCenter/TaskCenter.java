/*
 * Shows a pull-to-refresh, load-more list of tasks filtered by three independent selectors (role,
 * status and level) and sends task actions to the server. A refresh sets page to 1 and asks
 * TaskController to fetch from the server. GetTaskCallback then reads the matching rows back from
 * the local task tables through the two getLocalDate overloads and hands them to one
 * TaskListAdapter, which is created on the first load and reused after that. Each ShowTaskState
 * filter callback stores the new code, empties the list and fetches again. Child activities set
 * RESULTCODE, and onResume reads it to decide whether to refresh.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.HttpController.TaskController;
import com.quarebex.bchat.Interfaces.ActionCallBack;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.CommonCallbackwithStatusListener;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.TaskListAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DbTaskEntity;
import com.quarebex.bchat.db.biz.DBTaskTodayBiz;
import com.quarebex.bchat.db.biz.DbTaskBiz;
import com.quarebex.bchat.db.biz.DbTaskTypeBiz;
import com.quarebex.bchat.utils.TaskState;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.ShowTaskState;
import com.quarebex.bchat.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.n_task_center)
public class TaskCenter extends ParentActivity implements View.OnClickListener,ShowTaskState.OnPopupWindow,XListView.IXListViewListener {
	/**
	 * Identify which selector opened the popup; onClick keeps this in curTask so that a second tap
	 * on the same selector closes the popup instead of reopening it.
	 */
	private final int TASK_ROLE = 151;
	private final int TASK_STATUS = 152;
	private final int TASK_LEVEL = 153;
	
	/**
	 * Role filter codes. The role callbacks below write these same numbers, as literals, into
	 * first_current_state.
	 */
	private final int STATE_ALL_ROLE = 0;
	private final int STATE_PARTIN = 3;
	private final int STATE_HANDLER = 2;
	private final int STATE_AUDITOR = 1;
	
	/**
	 * Status filter codes, written into second_current_state by the status callbacks.
	 */
	private final int STATE_ALL_STATUS = 0;
	private final int STATE_TASK_ING = 11;
	private final int STATE_TASK_WAIT = 10;
	private final int STATE_TASK_FINISH = 12;
	private final int STATE_TASK_STOP = 13;
	
	/**
	 * Level filter codes, written into third_current_state by the level callbacks.
	 */
	private final int STATE_ALL_LEVEL = 0;
	private final int STATE_HIGH_LEVEL = 2;
	private final int STATE_LOW_LEVEL = 1;
	
	/**
	 * Current filter values, each starting at 0 ("all"); all three are passed together to every
	 * server fetch and every local database query.
	 */
	private int first_current_state = STATE_ALL_ROLE;
	private int second_current_state = STATE_ALL_STATUS;
	private int third_current_state = STATE_ALL_LEVEL;
	/**
	 * Maximum number of rows that one local load-more read appends.
	 */
	private int EPAGE = 10;
	/**
	 * Set back to 1 by a refresh or a filter change; each getLocalDate call increments it, so the
	 * next load-more server request asks for the following page.
	 */
	private int page = 1;
	
	
	
	@ViewById(R.id.two_top_ib_left)
	ImageButton ibBack;
	@ViewById(R.id.two_top_ib_right)
	ImageButton ivNew;
	@ViewById(R.id.lvMissions)
	XListView lvMissions;
	
	@ViewById
	LinearLayout rbtnTask1;
	@ViewById
	LinearLayout rbtnTask2;
	@ViewById
	LinearLayout rbtnTask3;
	
	@ViewById
	TextView tv_Task1;
	@ViewById
	TextView tv_Task2;
	@ViewById
	TextView tv_Task3;
	
	@ViewById
	ImageView iv_Task1;
	@ViewById
	ImageView iv_Task2;
	@ViewById
	ImageView iv_Task3;
	
	@ViewById(R.id.progress)
	ProgressBar progress;
	private Context context;
	
	@ViewById(R.id.showState)
	ShowTaskState showState;
	private int curTask;
	
	@ViewById(R.id.actionbar_title)
	TextView title;
	/**
	 * Result codes 341 and 346 make onResume refresh every time; onNewIntent replaces the value.
	 */
	@Extra
	int code;
	
	private List<DbTaskEntity> taskLists;
	
	private TaskListAdapter missionAdapter;
	@AfterViews
	void initView() {
		context = this.getApplicationContext();
		lvMissions.setRefreshTime(TimeCalculate.getTimeFromStamp(System
				.currentTimeMillis()));
		// Flips the spinner between VISIBLE and GONE; an INVISIBLE spinner is left as it is.
		if(progress.getVisibility() == View.VISIBLE){
			progress.setVisibility(View.GONE);
		}else {
			if(progress.getVisibility() == View.GONE){
				progress.setVisibility(View.VISIBLE);
			}
		}
		
		if(lvMissions.getVisibility() == View.GONE){
			lvMissions.setVisibility(View.VISIBLE);
		}

		title.setText("任务中心");
		
		ibBack.setOnClickListener(this);
		lvMissions.setPullRefreshEnable(true);
		lvMissions.setXListViewListener(this);
		lvMissions.setPullLoadEnable(true);
		ivNew.setOnClickListener(this);
		showState.setPopupShowListener(this);
		rbtnTask1.setOnClickListener(this);
		rbtnTask2.setOnClickListener(this);
		rbtnTask3.setOnClickListener(this);
		
		tv_Task1.setText("所有角色");
		tv_Task2.setText("所有状态");
		tv_Task3.setText("所有程度");
		
		// Starts empty, so the first server callback takes the full-load branch of getLocalDate().
		taskLists = new ArrayList<DbTaskEntity>();

	}
	
	@Override
	public void onClick(View v) {
		// A tap on the selector whose popup is open closes it. Otherwise the popup opens for that
		// selector (index 1, 2 or 3) with its current value preselected, its arrow points up and
		// the other two arrows point down.
		switch (v.getId()) {
		case R.id.rbtnTask1:
			if (showState.isChoiceShow() && curTask == TASK_ROLE)
				showState.closeChoicePop();
			else {
				showState.showChoicePop(1,first_current_state);
				iv_Task1.setBackgroundResource(R.drawable.isselect_up);
				iv_Task2.setBackgroundResource(R.drawable.isselect_dowm);
				iv_Task3.setBackgroundResource(R.drawable.isselect_dowm);
			}
			curTask = TASK_ROLE;
			break;
		case R.id.rbtnTask2:
			if (showState.isChoiceShow() && curTask == TASK_STATUS)
				showState.closeChoicePop();
			else {
				showState.showChoicePop(2,second_current_state);
				iv_Task2.setBackgroundResource(R.drawable.isselect_up);
				iv_Task1.setBackgroundResource(R.drawable.isselect_dowm);
				iv_Task3.setBackgroundResource(R.drawable.isselect_dowm);
			}
			curTask = TASK_STATUS;
			break;
		case R.id.rbtnTask3:
			if (showState.isChoiceShow() && curTask == TASK_LEVEL)
				showState.closeChoicePop();
			else {
				showState.showChoicePop(3,third_current_state);
				iv_Task3.setBackgroundResource(R.drawable.isselect_up);
				iv_Task1.setBackgroundResource(R.drawable.isselect_dowm);
				iv_Task2.setBackgroundResource(R.drawable.isselect_dowm);
			}
			curTask = TASK_LEVEL;
			break;
		case R.id.two_top_ib_left:
			finish();
			break;
		case R.id.two_top_ib_right:
			Intent intent = new Intent(this, TaskNew.class);
			// Request code 20. A RESULT_OK (-1) result resets RESULTCODE to 0, so onResume
			// refreshes; RESULT_CANCELED (0) sets it to 99, so the refresh is skipped.
			TaskCenter.this.startActivityForResult(intent,20);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("TAG", "onNewIntent");
		code = intent.getIntExtra("code", 0);
		Log.i("TAG", "code---》"+code);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TAG", "onResume");
		// A code of 341 or 346 always refreshes. For any other code, a RESULTCODE of 99 skips one
		// refresh and is reset to 0, so the resume after that refreshes again.
		if(code ==341){
			onRefresh();
		}else if(code==346){
			onRefresh();
		}else{
			if(RESULTCODE != 99){
				onRefresh();
			}else if(RESULTCODE == 99){
				RESULTCODE= 0;
			}
		}
		
	}
	@Override
	public void onRefresh() {
		// Page 1 with isTimeStap 0 starts a fresh server fetch; the callback then rebuilds the
		// list from the local tables.
		page = 1;
		getTaskDate(0);
	}

	@Override
	public void onLoadMore() {
		// Reads older rows from the local tables first, and goes to the server only when none are
		// left locally.
		getLocalDate();
	}

	/**
	 * The last minimum time that started a server fetch. If a load-more finds no local rows for
	 * the same minimum time, the server is not asked again. Every filter change resets it to "".
	 */
	private String maxTimeStamp = "";

	/**
	 * Appends up to EPAGE rows older than the current filters' minimum time, or loads every
	 * matching row when the list is empty. When the append finds nothing and the minimum time has
	 * not been tried yet, the method records that time and returns early to fetch the next server
	 * page with isTimeStap 1. The adapter is not touched in that case; the callback finishes the
	 * load.
	 */
	private void getLocalDate() {
		// Incremented before any server request below, so getTaskDate(1) asks for the new page
		// number.
		page++;
		if (taskLists.size() > 0) {
			String minTime = DbTaskTypeBiz.getInstance(App.getInstance()).gainMinTime(first_current_state, second_current_state, third_current_state);
			// An empty minimum time gives an empty list. It also fails the non-empty check below,
			// so the loaders just stop.
			List<DbTaskEntity> list = TextUtils.isEmpty(minTime) ? new ArrayList<DbTaskEntity>()
					: DbTaskBiz.getInstance(context).loadAllData(first_current_state,second_current_state,
					third_current_state, Long.valueOf(minTime), EPAGE);
			taskLists.addAll(list);
			if ((list.size() == 0) && !TextUtils.equals(minTime, maxTimeStamp)) {
				maxTimeStamp = minTime;
				if (!TextUtils.isEmpty(minTime)) {
					getTaskDate(1);
					return;
				}
			}
		} else {
			// No row limit here: every row that matches the three filters is loaded.
			taskLists = DbTaskBiz.getInstance(context).loadAllData(
					first_current_state, second_current_state, third_current_state);
		}
		// The adapter is built once with the contact and action callbacks; later loads swap its
		// list and redraw.
		if (missionAdapter == null) {
			missionAdapter = new TaskListAdapter(TaskCenter.this, taskLists, aq,
					new MainContactsBack(), new TaskActionCallBack());
			lvMissions.setAdapter(missionAdapter);
		} else {
			missionAdapter.setList(taskLists);
			missionAdapter.notifyDataSetChanged();
		}
		// Stops both the header and the footer animation, whichever one started this load.
		lvMissions.stopRefresh();
		lvMissions.stopLoadMore();
		if(progress.getVisibility() ==View.VISIBLE){
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the list instead of appending to it, passing 0 where the other overload passes the
	 * minimum time and using size as the limit. Example: with 20 rows shown and a server callback
	 * size of 10, up to 30 rows are reloaded.
	 */
	private void getLocalDate(int size) {
		page++;
		if (taskLists.size() > 0) {
			taskLists = DbTaskBiz.getInstance(context).loadAllData(first_current_state,second_current_state,
					third_current_state,0, size);
		} else {
			taskLists = DbTaskBiz.getInstance(context).loadAllData(
					first_current_state, second_current_state, third_current_state);
		}
		if (missionAdapter == null) {
			missionAdapter = new TaskListAdapter(TaskCenter.this, taskLists, aq,
					new MainContactsBack(), new TaskActionCallBack());
			lvMissions.setAdapter(missionAdapter);
		} else {
			missionAdapter.setList(taskLists);
			missionAdapter.notifyDataSetChanged();
		}
		lvMissions.stopRefresh();
		lvMissions.stopLoadMore();
		if(progress.getVisibility() ==View.VISIBLE){
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * The spinner appears only for page 1. isTimeStap is 0 for a refresh or filter change and 1
	 * for a load-more.
	 */
	private void getTaskDate(int isTimeStap) {
		if (page == 1) {
			progress.setVisibility(View.VISIBLE);
		}
		TaskController.getInstance(context).getTask(aq, page,
				first_current_state, second_current_state, third_current_state, isTimeStap,
				new GetTaskCallback());
	}

	/**
	 * Receives the size reported by TaskController once a server fetch ends and rebuilds the
	 * visible list from the local tables.
	 */
	class GetTaskCallback implements CommonCallbackwithStatusListener {

		@Override
		public void callBack(int size) {
			System.out.println("callBack---->" + size);
			// A non-empty list is reloaded with room for the new rows; an empty list gets a full
			// load.
			if (taskLists != null && taskLists.size() > 0) {
				getLocalDate(taskLists.size() + size);
			} else {
				getLocalDate();
			}

			// Once any task is shown and the stored "taskguide" value is not "true", the guide
			// opens with request code 99. Its result normally sets RESULTCODE to 99, so closing it
			// does not start a refresh.
			if (taskLists.size() > 0
					&& !"true".equals(GetServiceData("taskguide"))) {
				Intent intent = new Intent().setClass(TaskCenter.this,
						TaskGuideGesture.class);
				startActivityForResult(intent, 99);
			}

		}

	}
	/**
	 * The last child result code; 99 means the next onResume skips its refresh.
	 */
	private int RESULTCODE = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Set before the branches; the 15 branch keeps 15, so the resume that follows also
			// refreshes.
			RESULTCODE = resultCode;
		if (resultCode == 15) {
			if (data == null)
				return;
			// The extras describe the action the child chose; requestData sends it to the server.
			String action = data.getExtras().getString("action");
			long taskId = data.getExtras().getLong("taskId");
			String content = data.getExtras().getString("content");
			long delayTime = data.getExtras().getLong("delayTime");
			int isVerify = data.getExtras().getInt("isVerify");
			String status = data.getExtras().getString("status");

			requestData(action, taskId, content, delayTime, isVerify,status);
		}else if(resultCode == -1){
			RESULTCODE = 0;
		} else if(resultCode == 98){
			// Result 98 opens the task detail with request code 0, and 99 stops this resume from
			// reloading the list first.
			RESULTCODE = 99;
			long taskId = data.getExtras().getLong("taskId");

			Intent intent = new Intent(TaskCenter.this,
					TaskDetailActivity.class);
			intent.putExtra("taskId", taskId);
			startActivityForResult(intent, 00);
		}else{
			RESULTCODE = 99;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Chooses the server call by comparing action with the TaskActionList codes. An audit whose
	 * status is "14" uses the delay-verify call, and an action that matches nothing only
	 * refreshes. Each call gets its own TaskActionCallBack to report through.
	 */
	private void requestData(String action, long taskId, String content,
			long delayTime, int isVerify,String status) {
		
		if (action.equals(TaskState.TaskActionList.TERMINATED.nCode)) {
			TaskController.getInstance(context).stopTask(context,aq, taskId, content,
					new TaskActionCallBack());
		} else if (action.equals(TaskState.TaskActionList.AUDIT.nCode)){
			if(status.equals("14")){
			TaskController.getInstance(context).verifyDelayTask(context,aq, taskId,
					isVerify, content, new TaskActionCallBack());
			}else{
			TaskController.getInstance(context).verifyTask(context,aq, taskId,
					isVerify, content, new TaskActionCallBack());
			}
		} else if (action.equals(TaskState.TaskActionList.FINISH.nCode)) {
			TaskController.getInstance(context).doneTask(context,aq, taskId, content,
					new TaskActionCallBack());
		} else if (action.equals(TaskState.TaskActionList.POSTPONE.nCode)) {
			TaskController.getInstance(context).delayTask(context,aq, taskId, delayTime,
					content, new TaskActionCallBack());
		} else if (action.equals(TaskState.TaskActionList.CANCEL_REQUEST.nCode)) {
			cancelRequest(taskId, content);
		} else {
			onRefresh();
		}
	}
	

	/**
	 * The adapter rows and TaskController report row actions and server results to the activity
	 * through this callback.
	 */
	class TaskActionCallBack implements ActionCallBack {

		@Override
		public void taskDelete(final long taskId) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("taskId", taskId);
				jo.put("userId", Long.valueOf(app.getUserInfo().result.loginResultInfo.userId));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			aq.post(Constant.TASK_URL, "application/json",
					getEntity("disableTask", jo), 
					JSONObject.class,
					new BaseAjaxCallback<JSONObject>(TaskCenter.this){
						@Override
						public void myCallback(String url,	JSONObject json, AjaxStatus status) {
							// Responses with status code -101 or with no body are ignored without
							// a message.
							if(status.getCode() != -101&&json!=null){
								try {
									if(json.getJSONObject("result").getString("status").equals("SUCCESS")){
										DbTaskBiz.getInstance(context).deleteDataId(taskId);
										DBTaskTodayBiz.getInstance(context).deleteDataId(taskId);
										onRefresh();
									}else{
										Toast.makeText(context, "删除任务失败", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
			});
			
		}

		@Override
		public void taskCancel(long taskId) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("taskId", taskId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			aq.post(Constant.TASK_URL, "application/json",
					getEntity("cancelTask", jo), 
					JSONObject.class,
					new BaseAjaxCallback<JSONObject>(TaskCenter.this){
						@Override
						public void myCallback(String url,	JSONObject json,
								AjaxStatus status) {
							if(status.getCode() != -101&&json!=null){
								try {
									if(json.getJSONObject("result").getString("status").equals("SUCCESS")){
										onRefresh();
									}else{
										MyToast(TaskCenter.this, "取消任务失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								MyToast(TaskCenter.this, getResources().getString(R.string.network_error));
							}
						}
					});
		
		}

		@Override
		public void taskCheck(long taskId) {
			Intent intent = new Intent(TaskCenter.this,
					TaskDetailActivity.class);
			intent.putExtra("taskId", taskId);
			intent.putExtra("fromtaskcenter",true);
			TaskCenter.this.startActivityForResult(intent,00);
		}

		@Override
		public void taskRefresh() {
			onRefresh();
		}

		@Override
		public void getDataAndReturn(long taskId, String action,
				String content, long delayTime,String status, int isVerify, int curPage) {
			requestData(action, taskId, content, delayTime, isVerify,status);
		}

		@Override
		public void taskEdit() {

		}

	}
	@Override
	protected void onDestroy() {
		showState.closeChoicePop();
		ivNew = null;
		ibBack = null;
		rbtnTask1 = null;
		rbtnTask2 = null;
		rbtnTask3 = null;
		lvMissions =null;
		progress = null;
		context  = null;
		taskLists = null;
		missionAdapter =null;
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onAllRole() {
		first_current_state = 0;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task1.setText("所有角色");
		rbtnTask1.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onPartin() {
		// 3 is STATE_PARTIN; 2 and 1 below are STATE_HANDLER and STATE_AUDITOR.
		first_current_state = 3;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task1.setText("参与人");
		rbtnTask1.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onResponsible() {
		first_current_state = 2;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task1.setText("负责人");
		rbtnTask1.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onAuditor() {
		first_current_state = 1;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task1.setText("审核人");
		rbtnTask1.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onAllstatus() {
		// The status callbacks use 0, 11, 10, 12 and 13, the STATE_TASK_* codes.
		second_current_state = 0;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task2.setText("所有状态");
		rbtnTask2.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onTaskIng() {
		second_current_state = 11;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task2.setText("进行中");
		rbtnTask2.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onTaskWait() {
		second_current_state = 10;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task2.setText("待审核");
		rbtnTask2.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onTaskFinish() {
		second_current_state = 12;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task2.setText("已完成");
		rbtnTask2.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onTaskStop() {
		second_current_state = 13;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task2.setText("已终止");
		rbtnTask2.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onAlllevel() {
		// The level callbacks use 0, 2 and 1: all, high and low.
		third_current_state = 0;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task3.setText("所有程度");
		rbtnTask3.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onHighlevel() {
		third_current_state = 2;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task3.setText("紧急任务");
		rbtnTask3.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onLowlevel() {
		third_current_state = 1;
		taskLists = new ArrayList<DbTaskEntity>();
		System.gc();
		page = 1;
		maxTimeStamp = "";
		showState.closeChoicePop();
		tv_Task3.setText("一般任务");
		rbtnTask3.setVisibility(View.VISIBLE);
		getTaskDate(0);
	}
	@Override
	public void onCloseDoing() {

		iv_Task1.setBackgroundResource(R.drawable.isselect_dowm);
		iv_Task2.setBackgroundResource(R.drawable.isselect_dowm);
		iv_Task3.setBackgroundResource(R.drawable.isselect_dowm);
	}
	
	
	/**
	 * Redraws the list rows when contact data arrives.
	 */
	class MainContactsBack implements ContactsUserCallBack {

		@Override
		public void userDataInfosBack() {
			missionAdapter.notifyDataSetChanged();
		}

		@Override
		public void organizationBack() {

		}

		@Override
		public void userDataSelfBack(DBContactsEntity userSelf) {
			missionAdapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * These match the result codes that onActivityResult and onResume compare as literals (15, 98
	 * and 99).
	 */
	public static final int UPDATE_DATA =15;
	public static final int GO_DETAIL =98;
	public static final int NOT_REFRESH =99;
	
	/**
	 * Acknowledges a decided task (the overlay of the old TaskAdapter rows) by sending the
	 * status it passes; the list reloads through TaskActionCallBack.taskRefresh.
	 */
	public void actionTest(Long taskId, String content, int status) {
		TaskController.getInstance(context).changeTaskStatus(context, aq, taskId, status,
				new TaskActionCallBack());
	}

	/**
	 * Sends the id as a string and refreshes once any response arrives, whatever its status.
	 */
	private void cancelRequest(long taskId, String content){
		
		TaskController.getInstance(this).cancelRequest(context, aq, taskId+"", content, new BaseAjaxCallback<JSONObject>(this){

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				onRefresh();
			}
			
		});
	}

}
