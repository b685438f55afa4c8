/*
 * Shows one task's progress screen: a header with the title, an end, completion or termination
 * time and a progress dial, above a pull-to-refresh list of progress entries and their reply
 * comments. initData first paints values passed in the launching Intent and marks the task read in
 * two local task tables. It then fills the list from the local schedule store and asks the server
 * for both the single task and the newest entries. After each network reply the list is reloaded
 * from the local store rather than from the response, and the adapter is created once and then
 * only given new lists. Reply targets (recordId, replyId, createUserId) are set by
 * setScheduleDiscuss and setCommentDiscuss and read by sendDiscuss, while the input bar opens and
 * closes only through showSoft and hiddenSoft.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.GroupChatActivity;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.HttpController.TaskScheduleController;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.CommonCallbackListener;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Interfaces.TaskScheduleCallBack;
import com.quarebex.bchat.Interfaces.TaskScheduleDeleteCallBack;
import com.quarebex.bchat.Interfaces.TaskSingleCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.TaskScheduleAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBTaskDetailEntity;
import com.quarebex.bchat.db.bean.DBTaskTodayEntity;
import com.quarebex.bchat.db.bean.DbTaskEntity;
import com.quarebex.bchat.db.bean.DbTaskScheduleListEntity;
import com.quarebex.bchat.db.bean.DbtaskCommentsEntity;
import com.quarebex.bchat.db.biz.DBTaskDetailBiz;
import com.quarebex.bchat.db.biz.DBTaskTodayBiz;
import com.quarebex.bchat.db.biz.DbTaskBiz;
import com.quarebex.bchat.db.biz.DbTaskScheduleBiz;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.TimeUtils;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CCPEditText;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.RoundProgressBar;
import com.quarebex.bchat.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskScheduleAct extends ParentActivity implements View.OnClickListener {

	private ImageButton ibBack;
	private TextView tvChat;
	private TextView tvTime; // 结束时间
	private TextView tvProgress;// 进度状态文字
	private TextView tvSend;
	private RoundProgressBar pwProgress;// 进度条

	private XListView lvSchedules;
	private MediaPlayer mPlayer;
	private View vLine1;
	private View vLine2;
	private InputMethodManager imm;
	private RelativeLayout rlBottom;// 添加任务进度
	private RelativeLayout rlInput; // 回复输入框
	private CCPEditText etContent;

	private TaskScheduleAdapter scheduleAdapter;

	/**
	 * Page size passed to every local and network page load; the first local read in getLoaclData
	 * hardcodes the same 10.
	 */
	private final int EPAGE = 10;
	/**
	 * 交互信息实体
	 */
	private List<DbTaskScheduleListEntity> interactionEntities;
	/**
	 * Forwarded to the detail screen under the "actionList" extra.
	 */
	private ArrayList<String> actionList;
	private Context context;
	/**
	 * Starts from the "taskId" extra (0 if absent) and is replaced by the server's value in
	 * TaskSingleCb; every database and network call in this class keys on it.
	 */
	private long taskId;

	/**
	 * Task status code as a string; drives both showEndTime and showProgress, and stays null until
	 * TaskSingleCb runs if the Intent carried no "status" extra.
	 */
	private String status;
	private long taskCompleteTime;
	private long taskDeadLine;
	private long taskStartTime;
	/**
	 * Progress as a fraction, not a percent: showProgress multiplies it by 100, so 0.85 shows 85
	 * on the dial.
	 */
	private double percentage = 0;
	/**
	 * Set true on the first loadConstacts call, so the contacts request is sent at most once per
	 * activity instance.
	 */
	private boolean loadConstacts = false;
	private ProgressBar progress;
	private ImageView pwLine;
	private boolean isRead;// 是否已读

	private CCPTextView tvProject;

	// 被回复讨论的创建者userId
	private long createUserId = 0;

	/**
	 * Id of the progress entry a reply belongs to; sent by sendDiscuss and reset to 0 when the
	 * back key closes the input bar.
	 */
	private long recordId = 0;

	/**
	 * Id of the comment being answered; setCommentDiscuss sets it, setScheduleDiscuss puts it back
	 * to 0 so the reply targets the entry itself.
	 */
	private long replyId = 0;

	private int position;

	/**
	 * Network page counter: onRefresh resets it to 1, onLoadMore adds 1 before getLoaclData may
	 * pass it to getListData.
	 */
	private int page = 1;// 页数

	public static final int DISCUSS = 10;// 任务讨论

	public static final int DETAIL_VOICE = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData uses etContent, lvSchedules and
		// progress that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mission_schedule_act);
		initView();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// 添加基础的功能按钮

		ibBack = (ImageButton) findViewById(R.id.back_top_ib_left);
		tvChat = (TextView) findViewById(R.id.back_top_tv_right);

		((AQuery) aq.id(R.id.actionbar_title)).text("任务进度");
		((AQuery) aq.id(R.id.back_top_tv_right)).text("讨论");
		// The application context is kept for the database singletons and controller calls instead
		// of the activity.
		context = getApplicationContext();

		rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
		rlInput = (RelativeLayout) findViewById(R.id.rlInput);
		tvSend = (TextView) findViewById(R.id.tvSend);
		tvSend.setOnClickListener(this);

		tvProject = (CCPTextView) findViewById(R.id.tvProject);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		pwProgress = (RoundProgressBar) findViewById(R.id.pwProgress);

		lvSchedules = (XListView) findViewById(R.id.lvSchedules);
		// Load-more starts off; onRefresh turns it on, and GetTaskScheduleCallback turns it off
		// again when the server reports success with num 0.
		lvSchedules.setPullLoadEnable(false);
		lvSchedules.setPullRefreshEnable(true);
		lvSchedules.setOnTouchListener(touchListener);
		lvSchedules.setXListViewListener(new TaskScheduleListViewListener());

		etContent = (CCPEditText) findViewById(R.id.etContent);
		pwLine = (ImageView) findViewById(R.id.pwLine);
		progress = (ProgressBar) findViewById(R.id.progress);

		vLine1 = findViewById(R.id.vLine1);
		vLine2 = findViewById(R.id.vLine2);
		RelativeLayout rlDetail = (RelativeLayout) findViewById(R.id.rlDetail);

		rlDetail.setOnClickListener(this);
		rlBottom.setOnClickListener(this);
		ibBack.setOnClickListener(this);
		tvChat.setOnClickListener(this);
		// Consumes every touch on the input bar, so taps on its empty area stop there instead of
		// reaching views beneath it.
		rlInput.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
	}

	private void initData() {
		// 获取任务ID
		taskId = getIntent().getLongExtra("taskId", 0);
		status = getIntent().getStringExtra("status");
		String taskTitle = getIntent().getStringExtra("taskTitle");
		taskCompleteTime = getIntent().getLongExtra("taskCompleteTime", 0);
		taskDeadLine = getIntent().getLongExtra("taskDeadLine", 0);
		taskStartTime = getIntent().getLongExtra("taskStartTime", 0);

		// Percentage arrives as a string extra; without it the field keeps 0 until the server's
		// answer in TaskSingleCb.
		if (getIntent().getStringExtra("percentage") != null) {
			percentage = Double.valueOf(getIntent().getStringExtra("percentage"));
		}

		// Asynchronous: TaskSingleCb later overwrites the header values that are painted below
		// from the Intent extras.
		TaskScheduleController.getInstance().getSingleTaskSchedule(context, aq, taskId, new TaskSingleCb());

		// Each table is updated only when it holds a row for this task id, so a task missing from
		// the local cache is not created here.
		if (DbTaskBiz.getInstance(this).loadDataByTaskID(taskId).size() > 0) {
			DbTaskEntity task = DbTaskBiz.getInstance(this).loadDataByTaskID(taskId).get(0);
			task.setIsRead("1");
			DbTaskBiz.getInstance(this).saveData(task);
		}
		/** 任务进度已读 */
		if (DBTaskTodayBiz.getInstance(this).loadDataByTaskID(taskId).size() > 0) {
			DBTaskTodayEntity tasktoday = DBTaskTodayBiz.getInstance(this).loadDataByTaskID(taskId).get(0);
			tasktoday.setIsRead(true);
			DBTaskTodayBiz.getInstance(this).saveData(tasktoday);
		}

		// 展示结束时间
		showEndTime(taskTitle, status, taskCompleteTime, taskDeadLine);
		// 展示进度百分比
		if (status != null)
			showProgress(percentage, status);

		imm = (InputMethodManager) etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		lvSchedules.setRefreshTime(TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));
		// Must be non-null before getLoaclData, which reads its size to choose between first fill
		// and paging.
		interactionEntities = new ArrayList<DbTaskScheduleListEntity>();/********* 获取任务交流信息 *********/

		// Local rows are shown first and the adapter is built here; the refresh after it depends
		// on that adapter existing when GetTaskScheduleCallback calls setList.
		getLoaclData();
		progress.setVisibility(View.VISIBLE);
		new TaskScheduleListViewListener().onRefresh();// 加载网络数据
	}

	/** 从数据库读取任务详情并刷新结束时间 */
	private void loadDetailDb() {
		// Called when the detail screen returns; it repaints only title and time from the cached
		// detail row and leaves the dial alone. A missing row changes nothing.
		DBTaskDetailEntity dbTaskDetailEntity = DBTaskDetailBiz.getInstance(this).loadTaskId(taskId);
		if (dbTaskDetailEntity != null) {
			try {
				showEndTime(dbTaskDetailEntity.getTaskTitle(), dbTaskDetailEntity.getStatus(),
						dbTaskDetailEntity.getTaskCompleteTime(), dbTaskDetailEntity.getTaskDeadLine());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 添加任务
		case R.id.rlBottom:
			jumpToAddSchedule();
			break;
		// 发送讨论/回复
		case R.id.tvSend:
			// The send proceeds only when Utils.onFastClick() returns true.
			if (!Utils.onFastClick())
				return;
			sendDiscuss();
			break;
		// 跳转任务详情
		case R.id.rlDetail:
			Intent intent1 = new Intent(this, com.quarebex.bchat.Work.TaskCenter.TaskDetailActivity.class);
			intent1.putExtra("taskId", taskId);
			intent1.putExtra("isRead", isRead);
			intent1.putStringArrayListExtra("actionList", actionList);
			// Request code 11 makes onActivityResult reread the header from the detail cache when
			// this screen comes back.
			startActivityForResult(intent1, 11);
			break;
		case R.id.back_top_ib_left:
			// Closes the reply bar and keyboard first, then reports RESULT_OK to the caller before
			// finishing.
			if (imm.isActive()) {
				hiddenSoft();
			}
			Intent it = new Intent();
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.back_top_tv_right:
			// Stays unclickable until the group-id request answers, which blocks a second request
			// while one is pending.
			tvChat.setClickable(false);
			getGroupDiscuss();
			break;
		}
	}

	/******************************* 处理与界面交互 *******************************/
	public void OnClickTopLeft(View view) {

	}

	/**
	 * 修改进度
	 */
	private void jumpToAddSchedule() {
		Intent intent = new Intent(this, TaskAddSchedule.class);
		intent.putExtra("taskId", taskId);
		// Request code 1; a result code of 1 from this screen makes onActivityResult scroll to the
		// top and refresh.
		startActivityForResult(intent, 1);
	}

	/**
	 * 获取任务进度列表(10分页)
	 * 
	 * @param pageNum
	 *            页数
	 * @param st
	 *            毫秒数
	 * @param interactionId
	 *            id
	 */
	private void getListData(final int pageNum, final String st, final long interactionId) {
		// Results are not read here: GetTaskScheduleCallback reloads the whole stored list for the
		// task when the server answers.
		TaskScheduleController.getInstance().getTaskSchedules(this, aq, taskId, st, interactionId, pageNum, EPAGE,
				new GetTaskScheduleCallback());
	}

	/**
	 * 从数据库分页加载数据，数据库没有更多数据时从网络拉取
	 */
	private void getLoaclData() {
		// Paging path: reads up to EPAGE stored rows for this task using the createTime of the
		// last shown row as the anchor, and appends them.
		if (interactionEntities.size() > 0) {
			List<DbTaskScheduleListEntity> tempList = DbTaskScheduleBiz.getInstance(context).loadAllData(taskId + "",
					interactionEntities.get(interactionEntities.size() - 1).getCreateTime(), EPAGE);
			interactionEntities.addAll(tempList);
			// Local store gave nothing more, so the server is asked for older rows with the oldest
			// stored time prefixed by "-" and the last shown interaction id.
			if (tempList.size() == 0) {
				String timestamp = DbTaskScheduleBiz.getInstance(context).gainMinTime(taskId) + "";
				if (!TextUtils.isEmpty(timestamp)) {
					getListData(page, "-" + timestamp, interactionEntities.get(interactionEntities.size() - 1)
							.getInteractionId());
				}
			}
		} else {
			// First fill: the first 10 stored rows, with 0 as the time anchor; this replaces the
			// empty list object.
			interactionEntities = DbTaskScheduleBiz.getInstance(context).loadAllData(taskId + "", 0, 10);
		}
		// The adapter is created once; later calls only swap its list, and both paths stop the
		// list's refresh and load-more spinners.
		if (scheduleAdapter == null) {
			scheduleAdapter = new TaskScheduleAdapter(this, interactionEntities, mPlayer, status, clickListener);
			scheduleAdapter.setPercentage(percentage);
			lvSchedules.setAdapter(scheduleAdapter);
		} else {
			scheduleAdapter.setList(interactionEntities);
			scheduleAdapter.setPercentage(percentage);
			scheduleAdapter.notifyDataSetChanged();
		}
		lvSchedules.stopLoadMore();
		lvSchedules.stopRefresh();
	}

	/**
	 * 展示结束时间信息
	 * 
	 * @param task
	 *            任务实体
	 */
	@SuppressWarnings("deprecation")
	private void showEndTime(final DbTaskEntity task) {
		// Same status rules as the four-argument overload, but the times arrive as strings and are
		// formatted with TimeCalculate.timeToZeroDate.
		tvProject.setEmojiText(task.getTitle());

		if (task.getStatus().equals("12")) {
			tvTime.setText("完成时间 "
					+ TimeCalculate.timeToZeroDate(Long.valueOf(task.getCompleteTime()).longValue()));
		} else if (task.getStatus().equals("13")) {
			tvTime.setText("终止时间 "
					+ TimeCalculate.timeToZeroDate(Long.valueOf(task.getCompleteTime()).longValue()));
		} else {
			tvTime.setText("结束时间 "
					+ TimeCalculate.timeToZeroDate(Long.valueOf(task.getDeadLine()).longValue()));
		}
	}

	/**
	 * Status "12" shows the completion time, "13" the termination time and any other code the
	 * deadline; with a null status only the title is set. Any exception is printed and leaves the
	 * remaining views unchanged.
	 */
	private void showEndTime(String taskTitle, String status, long taskCompleteTime, long taskDeadLine) {
		try {
			tvProject.setEmojiText(taskTitle);

			if (status != null) {
				if (status.equals("12")) {
					tvTime.setText("完成时间 " + TimeUtils.longToString(taskCompleteTime));
				} else if (status.equals("13")) {
					tvTime.setText("终止时间 " + TimeUtils.longToString(taskCompleteTime));
				} else {
					tvTime.setText("结束时间 " + TimeUtils.longToString(taskDeadLine));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取任务讨论组IMgroupId
	 */
	private void getGroupDiscuss() {
		// Request body is {"taskId": id}, wrapped by getEntity under the action name
		// "getTaskImGroup".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("taskId", taskId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AQuery) aq.progress(R.id.progress)).post(Constant.TASK_URL, "application/json",
				getEntity("getTaskImGroup", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {

					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						// Re-enabled first, so every answer, successful or not, frees the discuss
						// button.
						tvChat.setClickable(true);
						if (status.getCode() == 200 && json != null) {
							String response = null;
							try {
								JSONObject object = json.getJSONObject("result");
								String str = object.getString("status");
								// On SUCCESS, non-empty data opens the group chat with that id,
								// while empty data or the literal text "null" opens it with an
								// empty id. Any other status opens nothing.
								if ("SUCCESS".equals(str)) {
									response = object.getString("data");
									if (response != null && !"null".equals(response) && !"".equals(response)) {
										TaskScheduleAct.this.startActivity(response);
									} else {
										TaskScheduleAct.this.startActivity("");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A non-200 code or a null body shows the network error toast.
							MyToast(TaskScheduleAct.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * Overloads Activity.startActivity by parameter type; opens the group chat as group type 2
	 * with the task id as a string, and both branches put a string under "imGroupId".
	 */
	private void startActivity(String imGroupId) {
		Intent intent = new Intent(this, GroupChatActivity.class);
		intent.putExtra("taskId", taskId + "");
		intent.putExtra("groupType", 2);
		if (!"".equals(imGroupId)) {
			intent.putExtra("imGroupId", imGroupId);
		} else {
			intent.putExtra("imGroupId", "");
		}
		startActivity(intent);
	}

	/**
	 * Handed to the adapter; each delete label carries its entry as the view tag, so the entity is
	 * read from the clicked view.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.task_schedule_delete_tv:
				DbTaskScheduleListEntity interactionEntity = (DbTaskScheduleListEntity) v.getTag();
				if (interactionEntity != null)
					deleteTaskSchedule(interactionEntity);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 针对某次回复交流
	 * 
	 * @param position
	 * @param interactionEntity
	 *            交流信息实体
	 */
	public void setScheduleDiscuss(int position, DbTaskScheduleListEntity interactionEntity) {
		if (interactionEntity != null) {
			createUserId = 0;
			if (interactionEntity.getInteractionId() != null)
				recordId = interactionEntity.getInteractionId();
			replyId = 0;
			this.position = position;
			showSoft();
			if (!TextUtils.isEmpty(interactionEntity.getUserName())) {
				etContent.setHint("回复" + interactionEntity.getUserName() + ":");
			} else {
				etContent.setHint("");
			}
		}
	}

	/**
	 * 任务讨论或则删除
	 * 
	 * @param position
	 * @param discussEntity
	 */
	public void setCommentDiscuss(int position, DbtaskCommentsEntity discussEntity) {
		// Each id is copied only when non-null, so a null field keeps the previous target. When
		// the comment's creator equals the logged-in user (compared as strings, e.g. 42 becomes
		// "42"), the tap offers deletion; otherwise it opens the reply bar for that comment.
		if (discussEntity != null) {
			if (discussEntity.getCreateUserId() != null)
				createUserId = discussEntity.getCreateUserId();
			if (discussEntity.getRecordId() != null)
				recordId = discussEntity.getRecordId();
			if (discussEntity.getDiscussId() != null)
				replyId = discussEntity.getDiscussId();
			this.position = position;
			if (app.getUserInfo() != null
					&& (createUserId + "").equals(app.getUserInfo().result.loginResultInfo.userId)) {
				// 删除
				deleteTaskDiscuss(discussEntity.getDiscussId());
			} else {
				// 评论
				showSoft();
				if (!TextUtils.isEmpty(discussEntity.getUserName())) {
					etContent.setHint("回复" + discussEntity.getUserName() + ":");
				} else {
					etContent.setHint("");
				}
			}
		}
	}

	/**
	 * 发送内容
	 */
	private void sendDiscuss() {
		// Trimmed first, so whitespace-only input counts as empty and gets the toast instead of a
		// request. On success GetTaskScheduleCommentCallback clears the input and refreshes.
		String testDiscuss = etContent.getText().toString().trim();
		if (!TextUtils.isEmpty(testDiscuss)) {
			TaskScheduleController.getInstance().addTaskSchedulesComments(context, aq.progress(R.id.progress),
					testDiscuss, recordId, replyId, new GetTaskScheduleCommentCallback());
		} else {
			MyToast(this, "消息不能为空");
			tvSend.setEnabled(true);
		}
	}

	/**
	 * 显示键盘
	 */
	private void showSoft() {
		// Does nothing when the bar is already open, so picking a second target only changes the
		// hint its caller sets.
		if (rlInput.getVisibility() == View.GONE) {
			rlInput.setVisibility(View.VISIBLE);
			etContent.requestFocus();
			imm.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hiddenSoft() {
		// Clears text and hint as well as hiding the bar, so an unsent reply is discarded whenever
		// the bar closes.
		if (rlInput != null && rlInput.getVisibility() == View.VISIBLE) {
			rlInput.setVisibility(View.GONE);
			etContent.clearFocus();
			etContent.setHint("");
			etContent.setText("");
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 means entries changed: scroll to the top and reload from the server.
		// RESULT_OK is passed straight on to this screen's caller and closes the screen.
		if (resultCode == 1) {
			if (lvSchedules != null)
				lvSchedules.setSelection(0);
			progress.setVisibility(View.VISIBLE);
			new TaskScheduleListViewListener().onRefresh();
		} else if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		// Checked separately from the result code, so the header is reread from the detail cache
		// every time the detail screen returns.
		if (requestCode == 11) {
			// 加载详细信息
			loadDetailDb();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops and frees the player when the screen pauses, then drops the reference so a later
		// pause skips this block.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Code -11 means the user is no longer a task member and ends in showDialogNotIn; a null
	 * entity without that code shows the network error toast.
	 */
	class TaskSingleCb implements TaskSingleCallBack {

		@Override
		public void singleTask(DbTaskEntity entity, int code) {
			if (code == -11) {
				showDialogNotIn();
				return;
			}
			if (entity == null) {
				MyToast(TaskScheduleAct.this, getResources().getString(R.string.network_error));
				return;
			}
			taskId = entity.getTaskId();
			status = entity.getStatus();
			// 获取进度百分比
			if (!TextUtils.isEmpty(entity.getPercentage()) && !entity.getPercentage().equals("null")) {
				percentage = Double.valueOf(entity.getPercentage());
			}
			String taskTitle = entity.getTitle();
			if (!TextUtils.isEmpty(entity.getCompleteTime()) && !entity.getCompleteTime().equals("null")) {
				taskCompleteTime = Long.valueOf(entity.getCompleteTime());
			}
			if (!TextUtils.isEmpty(entity.getDeadLine()) && !entity.getDeadLine().equals("null")) {
				taskDeadLine = Long.valueOf(entity.getDeadLine());
			}
			if (!TextUtils.isEmpty(entity.getStartTime()) && !entity.getStartTime().equals("null")) {
				taskStartTime = Long.valueOf(entity.getStartTime());
			}

			showEndTime(taskTitle, status, taskCompleteTime, taskDeadLine);
			// 展示进度百分比
			showProgress(percentage, status);
			// Pushes the new status and percentage into the adapter so its rows redraw with them.
			if (scheduleAdapter != null) {
				scheduleAdapter.setStatue(status);
				scheduleAdapter.setPercentage(percentage);
				scheduleAdapter.notifyDataSetChanged();
			}
			// Hides the spinner that initData showed before the network calls.
			if (progress.getVisibility() == View.VISIBLE) {
				progress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops view, player and list references after the superclass teardown and then requests a
		// garbage collection.
		super.onDestroy();

		ibBack = null;
		tvChat = null;
		tvTime = null;
		tvProgress = null;
		tvSend = null;
		pwProgress = null;
		lvSchedules = null;
		vLine1 = null;
		vLine2 = null;
		imm = null;
		rlBottom = null;
		rlInput = null;
		etContent = null;
		mPlayer = null;
		context = null;
		imm = null;
		interactionEntities = null;
		scheduleAdapter = null;
		actionList = null;
		progress = null;
		pwLine = null;
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 这里重写返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& rlInput.getVisibility() == View.VISIBLE) {
			hiddenSoft();
			createUserId = 0;
			recordId = 0;
			replyId = 0;
			setResult(RESULT_OK);
			return true;
		}
		setResult(RESULT_OK);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 删除任务进度
	 * 
	 * @param interactionEntity
	 */
	private void deleteTaskSchedule(final DbTaskScheduleListEntity interactionEntity) {
		// Deletion is sent only from the right-hand "是" button; the left button just closes the
		// dialog.
		CustomDialog dialog = new CustomDialog("是否删除", "否", "是");
		dialog.show(getFragmentManager(), "deleteTask");
		dialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {
			@Override
			public void onButtonLeftClick() {

			}

			@Override
			public void onButtonRightClick() {
				TaskScheduleController.getInstance().deleteTaskInteraction(context, aq,
						interactionEntity.getInteractionId(), new DeleteTaskScheduleCallback(interactionEntity));
			}
		});
	}

	/******************************* 删除回调内部类 ************************************/

	class DeleteTaskDiscussCallback implements CommonCallbackListener {

		@Override
		public void callBack() {
			if (progress.getVisibility() == View.VISIBLE) {
				progress.setVisibility(View.GONE);
			}
			new TaskScheduleListViewListener().onRefresh();
		}
	}

	/***********************************
	 * 刷新加载处理类
	 **********************************/
	class TaskScheduleListViewListener implements XListView.IXListViewListener {

		public void onRefresh() {
			lvSchedules.setPullLoadEnable(true);
			page = 1;// 重新使页数从第一页开始
			// Newest stored createTime for this task, turned into a string, is passed as the time
			// argument of the request.
			String time = DbTaskScheduleBiz.getInstance(context).gainMaxTime(taskId) + "";
			Log.i("TAG", "299---------------->" + time);
			if (time == null || time.equals("")) {
				getListData(page, "0", 0);
			}
			// With rows shown, the last row's interaction id is sent too; with an empty list it is
			// 0.
			if (interactionEntities.size() > 0) {
				getListData(
						page,
						time,
						interactionEntities.get(interactionEntities.size() - 1)
								.getInteractionId());
			} else getListData(page, time, 0);
		}

		public void onLoadMore() {
			// Advanced before getLoaclData, which only sends it to the server once the local store
			// runs out.
			page += 1;
			getLoaclData();
		}
	}

	/**
	 * 获取任务进度列表回调
	 */
	class GetTaskScheduleCallback implements TaskScheduleCallBack {

		@Override
		public void callBack(boolean success, int num) {
			// 已不在任务成员中
			if (!success && num == -11) {
				showDialogNotIn();
				return;
			}
			lvSchedules.setRefreshTime(TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));
			// The whole stored list for the task replaces the field, which also drops any rows
			// appended by local paging.
			interactionEntities = DbTaskScheduleBiz.getInstance(context).loadAllData(taskId + "");
			LogUtil.LuoYiLog().i("interactionEntities:" + String.valueOf(interactionEntities));
			// Success with num 0 turns load-more off; a failure or any other num leaves it on.
			if (success && num == 0) {
				lvSchedules.setPullLoadEnable(false);
			} else {
				lvSchedules.setPullLoadEnable(true);
			}
			scheduleAdapter.setList(interactionEntities);
			scheduleAdapter.setPercentage(percentage);
			scheduleAdapter.notifyDataSetChanged();
			lvSchedules.stopRefresh();
			lvSchedules.stopLoadMore();
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除任务进度回调
	 */
	class DeleteTaskScheduleCallback implements TaskScheduleDeleteCallBack {

		/**
		 * The entry being deleted, kept so the success branch can remove its row from the local
		 * store.
		 */
		DbTaskScheduleListEntity interactionEntity;

		public DeleteTaskScheduleCallback(DbTaskScheduleListEntity interactionEntity) {
			this.interactionEntity = interactionEntity;
		}

		@Override
		public void callBack(String status) {
			// "codeFalse": the server refused; the dialog says entries published more than 5
			// minutes ago cannot be deleted, and the list redraws unchanged.
			if (status.equals("codeFalse")) {
				CustomDialog dialog = new CustomDialog("发布时间超过5分钟的进度，不能被删除", "我知道了");
				dialog.setCancelable(false);
				dialog.show(getFragmentManager(), "");
				dialog.setOnDialogSingleClickListener(new CustomDialog.OnDialogSingleClickListener() {

					@Override
					public void onButtonClick() {
					}
				});
				scheduleAdapter.notifyDataSetChanged();

			}
			// "statusFalse" only shows a failure toast; the list and store stay as they are.
			if (status.equals("statusFalse")) {
				MyToast(TaskScheduleAct.this, "删除失败");
			}
			// "true": removes the row locally by interaction id, reloads the stored list, and
			// closes any open reply bar. Any other status string does nothing.
			if (status.equals("true")) {
				MyToast(TaskScheduleAct.this, "删除成功");
				DbTaskScheduleBiz.getInstance(context).deleteDataId(interactionEntity.getInteractionId());
				interactionEntities = DbTaskScheduleBiz.getInstance(context).loadAllData(taskId + "");
				scheduleAdapter.setList(interactionEntities);
				scheduleAdapter.setPercentage(percentage);
				scheduleAdapter.notifyDataSetChanged();
				etContent.setText("");
				hiddenSoft();
				if (progress.getVisibility() == View.VISIBLE) {
					progress.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 发表进度回调
	 * 
	 */
	class GetTaskScheduleCommentCallback implements CommonCallbackListener {

		@Override
		public void callBack() {
			// Re-enables send, clears and closes the input, then refreshes so the new comment is
			// read back through the store.
			tvSend.setEnabled(true);
			etContent.setText("");
			hiddenSoft();
			// 重新刷新数据
			new TaskScheduleListViewListener().onRefresh();// 刷新数据
			if (progress.getVisibility() == View.VISIBLE) {
				progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 展示百分比信息
	 * 
	 * @param percentage
	 *            进度百分比
	 * @param status
	 *            任务状态
	 */
	private void showProgress(double percentage, String status) {
		// 正常状态
		if (status.equals("11") || status.equals("12") || status.equals("15") || status.equals("16")
				|| status.equals("17") || status.equals("18")) {
			pwLine.setVisibility(View.VISIBLE);
			// The dial value is truncated to an int, so 0.857 gives 85.
			pwProgress.setProgress((int) (percentage * 100));
			// 任务已完成
			if (status.equals("12")) {
				tvProgress.setVisibility(View.VISIBLE);
				pwProgress.setVisibility(View.GONE);
				tvProgress.setText("完成");
				tvProgress.setTextColor(context.getResources().getColor(R.color.be3c));
				tvProgress.setBackgroundResource(R.drawable.img_finish);

				vLine1.setBackgroundColor(getResources().getColor(R.color.be3c));
				vLine2.setBackgroundColor(getResources().getColor(R.color.be3c));
				pwLine.setVisibility(View.GONE);
			} else {
				// 任务已完成
				if (percentage * 100 >= 100.0) {
					tvProgress.setVisibility(View.VISIBLE);
					pwProgress.setVisibility(View.GONE);
					tvProgress.setText("完成");
					tvProgress.setTextColor(context.getResources().getColor(R.color.be3c));
					tvProgress.setBackgroundResource(R.drawable.img_finish);

					vLine1.setBackgroundColor(getResources().getColor(R.color.be3c));
					vLine2.setBackgroundColor(getResources().getColor(R.color.be3c));
					pwLine.setVisibility(View.GONE);

				} else {
					// 进度80%以上显示红色，否则显示绿色
					if (percentage * 100 >= 80.0 && percentage * 100 < 100.0) {
						tvProgress.setVisibility(View.GONE);
						pwProgress.setVisibility(View.VISIBLE);
						pwProgress.setCricleProgressColor(context.getResources().getColor(R.color.fa5a5a));
						pwProgress.setTextColor(context.getResources().getColor(R.color.fa5a5a));

						vLine1.setBackgroundColor(getResources().getColor(R.color.fa5a5a));
						vLine2.setBackgroundColor(getResources().getColor(R.color.fa5a5a));
						pwLine.setBackgroundResource(R.drawable.pointer_red_long);
					} else {
						tvProgress.setVisibility(View.GONE);
						pwProgress.setVisibility(View.VISIBLE);
						pwProgress.setCricleProgressColor(context.getResources().getColor(R.color.be3c));
						pwProgress.setTextColor(context.getResources().getColor(R.color.be3c));

						vLine1.setBackgroundColor(getResources().getColor(R.color.be3c));
						vLine2.setBackgroundColor(getResources().getColor(R.color.be3c));
						pwLine.setBackgroundResource(R.drawable.pointer_green_long);
					}
				}
			}

			// 指针旋转角度
			int range = (int) (360 * percentage - 2);
			AnimatorSet set = new AnimatorSet();
			set.play(ObjectAnimator.ofFloat(pwLine, "rotation", 0, range));
			// A zero duration applies the rotation at once instead of animating it.
			set.setDuration(0).start();

		} else {
			// 逾期
			if (status.equals("19") || status.equals("20")) {
				tvProgress.setText("逾期");
				tvProgress.setTextColor(getResources().getColor(R.color.EA4747));
				tvProgress.setBackgroundResource(R.drawable.img_overdue);
				pwLine.setVisibility(View.GONE);
				vLine1.setBackgroundColor(getResources().getColor(R.color.EA4747));
				vLine2.setBackgroundColor(getResources().getColor(R.color.EA4747));
				tvProgress.setVisibility(View.VISIBLE);
				pwProgress.setVisibility(View.GONE);
			} else {
				if (status.equals("10")) {
					// Status 10 shows an empty dial with the pointer hidden.
					pwProgress.setProgress(0);
					vLine1.setBackgroundColor(getResources().getColor(R.color.a379F48));
					vLine2.setBackgroundColor(getResources().getColor(R.color.a379F48));
					tvProgress.setVisibility(View.GONE);
					pwProgress.setVisibility(View.VISIBLE);
					pwLine.setVisibility(View.GONE);

				} else {
					// 审核
					if (status.equals("14")) {
						tvProgress.setText("审核");
						tvProgress.setTextColor(getResources().getColor(R.color.white));
						tvProgress.setBackgroundResource(R.drawable.img_audit);
						vLine1.setBackgroundColor(getResources().getColor(R.color.EA4747));
						vLine2.setBackgroundColor(getResources().getColor(R.color.EA4747));
						tvProgress.setVisibility(View.VISIBLE);
						pwProgress.setVisibility(View.GONE);
						pwLine.setVisibility(View.GONE);

					} else {
						// 终止
						if (status.equals("13")) {
							tvProgress.setText("终止");
							tvProgress.setTextColor(getResources().getColor(R.color.CCCCCC));
							tvProgress.setBackgroundResource(R.drawable.img_terminated);
							vLine1.setBackgroundColor(getResources().getColor(R.color.CCCCCC));
							vLine2.setBackgroundColor(getResources().getColor(R.color.CCCCCC));
							tvProgress.setVisibility(View.VISIBLE);
							pwProgress.setVisibility(View.GONE);
							pwLine.setVisibility(View.GONE);
						}
					}

				}
			}
		}
	}

	/**
	 * 加载通讯录信息（只加载一次）
	 */
	public void loadConstacts() {
		if (!loadConstacts) {
			// A failed request still leaves the flag set, so it is not retried on a later call.
			loadConstacts = true; // 只加载一次通讯录信息
			Log.e(TAG, "任务进度加载通讯录-----------------------------------------------");
			ContactsController.getInstance(this).selAllUserInfos(aq, this, "", new ContactsBack());
		}
	}

	/**
	 * 通讯录信息加载完毕回调
	 */
	class ContactsBack implements ContactsUserCallBack {

		@Override
		public void userDataInfosBack() {
			scheduleAdapter.notifyDataSetChanged();

		}

		@Override
		public void organizationBack() {

		}

		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {

		}

	}

	/**
	 * 删除任务讨论
	 *
	 * @param discussId
	 */
	private void deleteTaskDiscuss(final Long discussId) {
		// The delete request is sent only from the right-hand "是" button; the left button just
		// closes the dialog.
		CustomDialog dialog = new CustomDialog("是否删除", "否", "是");
		dialog.show(getFragmentManager(), "deleteTaskDiscuss");
		dialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {
			@Override
			public void onButtonLeftClick() {

			}

			@Override
			public void onButtonRightClick() {
				TaskScheduleController.getInstance().deleteTaskDiscuss(context, aq, discussId,
						new DeleteTaskDiscussCallback());
			}
		});
	}

	// 触摸其他区域隐藏键盘
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hiddenSoft();
			// Returns false so the list still receives the touch and scrolls normally.
			return false;
		}
	};

	/**
	 * Not cancelable, so the user must press the button; doing so deletes this task's rows from
	 * both local task tables, sets RESULT_OK and finishes the screen.
	 */
	private void showDialogNotIn() {
		CustomDialog dialog = new CustomDialog("您已不在任务成员中", "确定");
		dialog.setCancelable(false);
		dialog.show(getFragmentManager(), "notIn");
		dialog.setOnDialogSingleClickListener(new CustomDialog.OnDialogSingleClickListener() {

			@Override
			public void onButtonClick() {
				DBTaskTodayBiz.getInstance(TaskScheduleAct.this).deleteDataId(taskId);
				DbTaskBiz.getInstance(TaskScheduleAct.this).deleteDataId(taskId);
				Intent it = new Intent();
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
}
