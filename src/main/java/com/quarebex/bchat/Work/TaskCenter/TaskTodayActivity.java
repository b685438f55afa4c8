/*
 * Shows the signed-in user's tasks for today in a pull-to-refresh list backed by a local cache
 * read through DBTaskTodayBiz. On creation the cached rows fill the list at once. Each resume,
 * pull-down or finished action asks TaskToDayController for rows newer than the cache's latest
 * time, and load-more asks for rows older than its earliest time. TodayTaskCallBack is passed to
 * those requests; its todayTaskIble rereads the whole cache and rebinds the adapter. Task actions
 * from the adapter rows or from returned activities go through requestData to controller calls or
 * direct JSON posts, and successful ones start another refresh.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.HttpController.TaskToDayController;
import com.quarebex.bchat.Interfaces.ActionCallBack;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Interfaces.TaskTodayInterFaces;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.TaskTodayAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBTaskTodayEntity;
import com.quarebex.bchat.db.biz.DBTaskTodayBiz;
import com.quarebex.bchat.db.biz.DbTaskBiz;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.TaskState;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskTodayActivity extends ParentActivity implements View.OnClickListener{

	/* 上下文 */
	Context context = this;
	/* 接受更新值 */
	public static final int UPDATE_DATA = 15;
	/* listview */
	private XListView lvMissions;
	/**
	 * Visible from initView until an adapter is first attached, either from the cache or in
	 * showList.
	 */
	private ProgressBar progress;
	/* Adapter */
	TaskTodayAdapter missionAdapter;
	// 震动
	private Vibrator vibrator;
	/* 新建按钮 */
	private ImageButton ab_right_iv;

	/**
	 * Nothing in this class changes page, so showList takes its first-page branch on every
	 * callback.
	 */
	int page = 1;

	/**
	 * Sent as the page size with every refresh and load-more request.
	 */
	final int pageSize = 10;
	/**
	 * Shown in place of the list when there is no data to display.
	 */
	private RelativeLayout rlNoTask;
	
	/*判断是刷新还是请求更多的数据
	 * 0 或 1 为刷新
	 * -1 加载更多
	 */
	int opType = 0;
	/**
	 * 用户的Id
	 */
	String todayUserId = "0";
	/**
	 * 所有的数据
	 */
	List<DBTaskTodayEntity> todayAllData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_today);
		initView();
	}
	
	/**
	 * 
	 * 描述:初始化View
	 *
	 */
	private void initView() {
		aq.id(R.id.actionbar_title).text("今日任务");
		ab_right_iv = (ImageButton) findViewById(R.id.two_top_ib_right);
		ab_right_iv.setImageResource(R.drawable.into_new_task);
		ab_right_iv.setOnClickListener(this);
		rlNoTask = (RelativeLayout) findViewById(R.id.rlNoTask);
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);
		lvMissions = (XListView) findViewById(R.id.lvMissions);
		lvMissions.setPullRefreshEnable(true);
        // 设置监听属性的实现类
        lvMissions.setXListViewListener(new TaskToDayListViewListener());
        // 设置能加载更多--加载更多的监听才会生效
        lvMissions.setPullLoadEnable(true);
        // Stamps the header with the current time before any request has run; showList stamps it
        // again after each callback.
        lvMissions.setRefreshTime(TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));
        // 获取用户ID
        todayUserId = app.getAppUserId();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		/*读取缓存*/
		todayAllData = DBTaskTodayBiz.getInstance(this).loadTodayAllData();
		LogUtil.LuoYiLog().i("今日数据:"+todayAllData.toString());
		// With an empty cache no adapter is made here and the progress bar stays up; showList
		// builds the adapter when the first callback arrives.
		if (todayAllData != null && todayAllData.size() > 0) {
			missionAdapter = new TaskTodayAdapter(this, todayAllData,
					vibrator, aq, new MainContactsBack(), new TaskActionCallBack());
			lvMissions.setAdapter(missionAdapter);
			if (progress.getVisibility() == View.VISIBLE) {
				progress.setVisibility(View.GONE);
			}
			if (lvMissions.getVisibility() == View.GONE) {
				lvMissions.setVisibility(View.VISIBLE);
			}
		}  
	}
	
	/**
	 * 
	 * 描述:返回
	 * @param view
	 */
	public void OnClickTopLeft(View view){
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate, so cached rows are shown first and
		// then replaced by refreshed cache contents.
		new TaskToDayListViewListener().onRefresh();
	}
	
	/**
	 * Holds no state of its own, so fresh instances are made wherever a refresh is needed; the
	 * shared request mode lives in the activity's opType field.
	 */
	class TaskToDayListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			opType = 0;
			long maxTime = DBTaskTodayBiz.getInstance(TaskTodayActivity.this).gainInfoMaxTime();
			// An empty cache gives maxTime 0, which keeps opType 0; any stored time switches to
			// opType 1 and is sent as the anchor, so the request tells whether the cache was
			// empty.
			if(maxTime != 0){
				opType = 1;
			}
			LogUtil.LuoYiLog().i("maxTime:"+maxTime);
			TaskToDayController.getInstance(TaskTodayActivity.this).getToDayData(aq, pageSize, 
					Long.valueOf(todayUserId), maxTime, opType,new TodayTaskCallBack());
		}

		@Override
		public void onLoadMore() {
			// Load-more is marked by opType -1 and anchored on the smallest cached time, asking
			// for rows older than what is already stored.
			opType = -1;
			long minTime = DBTaskTodayBiz.getInstance(TaskTodayActivity.this).gainMinTime();
			LogUtil.LuoYiLog().i("minTime:"+minTime);
			TaskToDayController.getInstance(TaskTodayActivity.this).getToDayData(aq, pageSize, 
					Long.valueOf(todayUserId), minTime, opType,new TodayTaskCallBack());
		}

	}
	
	/**
	 * 
	 * 描述:列表数据接受
	 *
	 */
	class TodayTaskCallBack implements TaskTodayInterFaces{

		/**
		 * Rebuilds the list from the whole cache rather than from a response, so the screen always
		 * mirrors the database. Both indicators are stopped because the callback does not say
		 * whether a refresh or a load-more started it.
		 */
		@Override
		public void todayTaskIble(int pageSize) {
			/*读取数据库*/
			todayAllData = DBTaskTodayBiz.getInstance(TaskTodayActivity.this).loadTodayAllData();
			/*加载列表数据*/
			showList(todayAllData,pageSize);
			lvMissions.stopRefresh();
			lvMissions.stopLoadMore();
		}

		@Override
		public void todayUpDateIble() {
		  // An update notice is answered with a full refresh, which reloads the cache through
		  // todayTaskIble again.
		  new TaskToDayListViewListener().onRefresh();
		}
		
	}

	/**
	 * 
	 * 描述:展示列表信息
	 */
	 private void showList(List<DBTaskTodayEntity> data,int lenght){
		if(data != null){
			  if(page == 1){
				  /* 加载成功了可以显示刷新时间了 */
					lvMissions.setRefreshTime(TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));
				  /*加载更多*/
				  if(data.size() == 10){
					 lvMissions.setPullLoadEnable(true);  
				  }
				/*显示没数据界面*/
				  if(data.size() == 0){
					  lvMissions.setVisibility(View.GONE);
					  rlNoTask.setVisibility(View.VISIBLE);
				  }else{
					  lvMissions.setVisibility(View.VISIBLE);
					  rlNoTask.setVisibility(View.GONE);
				  }
			  }
			  	
				// Reuses the existing adapter when there is one, so the list keeps its position;
				// otherwise creates it just as initView does.
				if (missionAdapter != null) {
					missionAdapter.setList(data);
					missionAdapter.notifyDataSetChanged();
				}else{
					// Inside this activity method, this is the activity itself, matching the
					// context used in initView.
					missionAdapter = new TaskTodayAdapter(this, data,vibrator, aq, new MainContactsBack(),
							new TaskActionCallBack());
					lvMissions.setAdapter(missionAdapter);
					if (progress.getVisibility() == View.VISIBLE) {
						progress.setVisibility(View.GONE);
					}
					if (lvMissions.getVisibility() == View.GONE) {
						lvMissions.setVisibility(View.VISIBLE);
					}
				}
		}else{
			lvMissions.setVisibility(View.GONE);
			rlNoTask.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Result code UPDATE_DATA (15) carries an action with its extras into requestData. A null
		// intent returns early and also skips the super call. Result code 98 opens the detail
		// screen for the returned taskId.
		if (resultCode == UPDATE_DATA) {
			if (data == null) {
				return;
			}
			String action = data.getExtras().getString("action");
			long taskId = data.getExtras().getLong("taskId");
			String content = data.getExtras().getString("content");
			long delayTime = data.getExtras().getLong("delayTime");
			int isVerify = data.getExtras().getInt("isVerify");
			String status = data.getExtras().getString("status");
			requestData(action, taskId, content, delayTime, isVerify, status);
		}else if(resultCode ==98){
			long taskId = data.getExtras().getLong("taskId");
			Intent intent = new Intent(this, TaskDetailActivity.class);
			intent.putExtra("taskId", taskId);
			startActivityForResult(intent,0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 回调操作
	 * 
	 * @param action
	 * @param taskId
	 * @param content
	 * @param delayTime
	 */
	private void requestData(String action, long taskId, String content,
			long delayTime, int isVerify, String status) {
		// Actions are matched against the TaskState codes. TERMINATED sends stopTask with code 13
		// and FINISH sends doneTask with code 12. POSTPONE sends the delay time. CANCEL_REQUEST
		// and any unmatched action do nothing.
		if (action.equals(TaskState.TaskActionList.TERMINATED.nCode)) {
			TaskToDayController.getInstance(this).stopTask(aq, app, taskId,
					content, 13,new TodayTaskCallBack());
		} else if (action.equals(TaskState.TaskActionList.AUDIT.nCode)) {
			// Status "14" routes the audit to the delay-review endpoint; every other status uses
			// the plain task review.
			if (status.equals("14")) {
				verifyDelayTask(taskId, isVerify, content);
			} else {
				verifyTask(taskId, isVerify, content);
			}
		} else if (action.equals(TaskState.TaskActionList.FINISH.nCode)) {
			TaskToDayController.getInstance(this).doneTask(aq, app, taskId,
					content,12, new TodayTaskCallBack());
		} else if (action.equals(TaskState.TaskActionList.POSTPONE.nCode)) {
			TaskToDayController.getInstance(this).delayTask(aq, app, taskId,
					delayTime, content, new TodayTaskCallBack());
		} else if (action.equals(TaskState.TaskActionList.CANCEL_REQUEST.nCode)) {
		}
	}
	
	/**
	 * 
	 * 描述:单条数据更新
	 * 
	 */
	public void upDateList(long taskIds) {
		// Posts task.taskOpt with opt 11 and empty content. The loading dialog is dismissed before
		// the status check, so it closes on failure too. Success means HTTP 200 with a body, and
		// then the list is refreshed.
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("taskId", taskIds);
			jsonObj.put("opt", 11);
			jsonObj.put("content", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.TASK_URL,
				"application/json",
				getEntity("task.taskOpt",jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							new TaskToDayListViewListener().onRefresh();
						} else {
							MyToast(TaskTodayActivity.this, getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * 审核延期任务
	 * 
	 * @param taskId
	 * @param isVerify
	 * @param verifyContent
	 */
	private void verifyDelayTask(long taskId, int isVerify, String verifyContent) {
		// The userId is parsed from the stored login info. Unlike upDateList, no loading dialog is
		// shown while this request runs.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", Long.valueOf(app.getUserInfo().result.loginResultInfo.userId));
			jsonObj.put("taskId", taskId);
			jsonObj.put("isVerify", isVerify);
			jsonObj.put("verifyContent", verifyContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.TASK_URL,
				"application/json",
				getEntity("verifyDelayTask",jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							new TaskToDayListViewListener().onRefresh();
						} else {
							MyToast(TaskTodayActivity.this, getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * 审核任务
	 * 
	 * @param taskId
	 * @param isVerify
	 * @param verifyContent
	 */
	private void verifyTask(long taskId, int isVerify, String verifyContent) {
		// Sends the same payload as verifyDelayTask, but to the verifyTask method name.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", Long.valueOf(app.getUserInfo().result.loginResultInfo.userId));
			jsonObj.put("taskId", taskId);
			jsonObj.put("isVerify", isVerify);
			jsonObj.put("verifyContent", verifyContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.TASK_URL,
				"application/json",
				getEntity("verifyTask",jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							new TaskToDayListViewListener().onRefresh();
						} else {
							MyToast(TaskTodayActivity.this, getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * 用户回调<操作>
	 */
	class TaskActionCallBack implements ActionCallBack {

		@Override
		public void getDataAndReturn(long taskId, String action,
				String content, long delayTime, String status, int isVerify, int resultCode) {
			// The resultCode argument is not used; row actions follow the same path as results
			// returned to onActivityResult.
			requestData(action, taskId, content, delayTime, isVerify, status);
		}

		@Override
		public void taskEdit() {
		}

		@Override
		public void taskCheck(long taskId) {
			// Request code 0 is ignored on return, because onActivityResult branches on the result
			// code only.
			Intent intent = new Intent(context, TaskDetailActivity.class);
			intent.putExtra("taskId", taskId);
			startActivityForResult(intent,0);
		}

		@Override
		public void taskCancel(final long taskId) {
			JSONObject object = new JSONObject();
			try {
				object.put("taskId", taskId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			aq.post(Constant.TASK_URL,"application/json", getEntity("cancelTask",object), JSONObject.class, new BaseAjaxCallback<JSONObject>(TaskTodayActivity.this) {
				
				@Override
				public void myCallback(String url, JSONObject json, AjaxStatus status) {
					
					// Only code -101 or a missing body counts as a network error. Any other
					// response is parsed, and only result.status SUCCESS refreshes; a JSON parse
					// error is logged with no message to the user.
					if(status.getCode() == -101||json == null){
						MyToast(context, getResources()
								.getString(R.string.network_error));
						return;
					}else{
						try {
							JSONObject result = json.getJSONObject("result");
							if(result.getString("status").equals("SUCCESS")){
								//刷新列表
								new TaskToDayListViewListener().onRefresh();
							}else{
								MyToast(context, "取消任务失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

		}

		@Override
		public void taskRefresh() {
			new TaskToDayListViewListener().onRefresh();
		}

		@Override
		public void taskDelete(final long taskId) {
			
			JSONObject object = new JSONObject();
			try {
				object.put("taskId", taskId);
				object.put("userId", Long.valueOf(app.getUserInfo().result.loginResultInfo.userId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			aq.post(Constant.TASK_URL,"application/json", getEntity("disableTask",object), JSONObject.class, new BaseAjaxCallback<JSONObject>(TaskTodayActivity.this) {
				
				@Override
				public void myCallback(String url, JSONObject json, AjaxStatus status) {
					
					// A network failure returns without any message, unlike taskCancel.
					if(status.getCode() == -101||json == null){
						return;
					}else{
						try {
							JSONObject result = json.getJSONObject("result");
							if(result.getString("status").equals("SUCCESS")){
								// The row is removed from both the task table and the today cache
								// before refreshing. The list is rebuilt from the cache, so
								// without this the deleted task would reappear.
								DbTaskBiz.getInstance(context).deleteDataId(taskId);
								DBTaskTodayBiz.getInstance(context).deleteDataId(taskId);
								//刷新列表
								new TaskToDayListViewListener().onRefresh();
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
	}

	/**
	 * 
	 * 描述:用户回调函数
	 *
	 */
	class MainContactsBack implements ContactsUserCallBack{

		@Override
		public void organizationBack() {
		}

		@Override
		public void userDataInfosBack() {
			 // Redraws the rows so contact details that arrive later are shown; this needs
			 // missionAdapter to be assigned already.
			 missionAdapter.notifyDataSetChanged();
		}

		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 新建任务 */
		case R.id.two_top_ib_right:
			// Request code 20 is not checked on return; the refresh in onResume picks up a newly
			// created task.
			Intent intent = new Intent(this,TaskNew.class);
			startActivityForResult(intent, 20);
			break;
		}
	}
	

}
