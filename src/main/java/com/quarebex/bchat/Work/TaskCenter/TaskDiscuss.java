/*
 * Shows a paged list of discussion entries for one work item, loaded from the server, and lets the
 * user post either a top-level entry or a reply to an existing one. Pull-to-refresh and load-more
 * both go through getData, which either replaces or extends the list that backs the adapter. The
 * add button and itemAddDiscuss open a bottom input bar and set the reply target. The send button
 * hides the bar and calls addDiscuss, which sends a reply only when replyId and createUserId are
 * both nonzero, then inserts the returned entry into the list locally.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.CommentResult;
import com.quarebex.bchat.SeiviceReturn.QxBackDiscuss;
import com.quarebex.bchat.SeiviceReturn.QxDiscussEntity;
import com.quarebex.bchat.SeiviceReturn.QxTaskScheduleEntity;
import com.quarebex.bchat.Work.Adapter.TaskDiscussAdapter;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDiscuss extends ParentActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private ImageButton ibBack;
	private ImageButton ibAdd;
	private XListView lvDiscusses;
	/**
	 * Current 1-based page number. onLoadMore increments it before the request is sent, and
	 * getData steps it back if that load fails.
	 */
	private int page = 1;
	private final int PER_PAGE = 10;
	/**
	 * This same list instance is handed to the adapter and is changed in place followed by
	 * notifyDataSetChanged, so it must not be reassigned.
	 */
	private List<QxDiscussEntity> scheduleList;
	/**
	 * Index in scheduleList of the entry being replied to. It is set by itemAddDiscuss and read by
	 * addCommentList.
	 */
	private int position = 0;//被评论列表的position
	/**
	 * Zero here, together with a zero createUserId, marks the next send as a top-level entry
	 * rather than a reply.
	 */
	private long replyId = 0;
	private long createUserId = 0;
	private TaskDiscussAdapter discussAdapter;
	private RelativeLayout rlBottom;
	private TextView tvSend;
	private EditText etContent;
	private long workId;
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_task_discuss);
		initView();
		initData();
	}
	
	private void initView() {
		ibBack = (ImageButton) findViewById(R.id.two_top_ib_left);
		ibAdd = (ImageButton) findViewById(R.id.two_top_ib_right);
		aq.id(R.id.two_top_ib_right).image(R.drawable.task_add);
		lvDiscusses = (XListView) findViewById(R.id.lvDiscusses);
		rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
		tvSend = (TextView) findViewById(R.id.tvSend);
		etContent = (EditText) findViewById(R.id.etContent);

       

		lvDiscusses.setPullRefreshEnable(true);
		lvDiscusses.setXListViewListener(this);
		lvDiscusses.setPullLoadEnable(true);
		ibBack.setOnClickListener(this);
		ibAdd.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		aq.id(R.id.actionbar_title).text("任务讨论");
		// Touching the list closes the input bar. Returning false lets the list still scroll and
		// handle the touch.
		lvDiscusses.setOnTouchListener(touchListener);
		scheduleList = new ArrayList<QxDiscussEntity>();
		discussAdapter = new TaskDiscussAdapter(TaskDiscuss.this,scheduleList);
		lvDiscusses.setAdapter(discussAdapter);
	}
	
	private void initData(){
		// workId falls back to 0 if the extra is absent. It is sent as workId when loading and as
		// recordId when posting.
		workId = getIntent().getLongExtra("workId", 0);
		lvDiscusses.setRefreshTime(TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));
		// Must run after initView, because it reads etContent, and before any showSoft or
		// hiddenSoft call, which use imm.
		imm = (InputMethodManager) etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		getData(page);
	}
	
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hiddenSoft();
			return false;
		}
	};

	public void OnClickTopLeft(View view) {
	}

	public void OnClickTopRight(View view) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.two_top_ib_left://left
			finish();
			break;
		case R.id.two_top_ib_right://right
			// Clears any pending reply target so the next send posts a top-level entry.
			replyId = 0;
			createUserId = 0;
			showSoft();
			break;
		case R.id.tvSend://send
			hiddenSoft();
			addDiscuss();
			break;
		default:
			break;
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
		getData(page);
	}
	//显示软键盘
	private void showSoft(){
		// Acts only while the bar is hidden, so repeated calls do not re-request focus or the
		// keyboard.
		if(rlBottom.getVisibility()==View.GONE){
			rlBottom.setVisibility(View.VISIBLE);
			etContent.requestFocus();
			imm.showSoftInput(etContent, InputMethodManager.SHOW_FORCED); 		
		}
	}
	//隐藏软键盘
	private void hiddenSoft(){
		if(rlBottom.getVisibility() == View.VISIBLE){
			rlBottom.setVisibility(View.GONE);
			etContent.clearFocus();
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		}
	}
	
	//访问服务器获取任务讨论数据
	private void getData(final int pageNum) {
		JSONObject jsonObj = new JSONObject(); 
		try {
			jsonObj.put("type", 3);
			jsonObj.put("workId", workId);
			jsonObj.put("pageNum", pageNum);
			jsonObj.put("pageCount", PER_PAGE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("task.taskDiscussList", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(
						TaskDiscuss.this) {

					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						// Both indicators are stopped whatever the outcome, so a failed request
						// does not leave a spinner running.
						lvDiscusses.stopLoadMore();
						lvDiscusses.stopRefresh();
						if (status.getCode() == 200 && json != null) {
							try {
								String discussJson = json.getJSONObject("result").toString();
								QxTaskScheduleEntity discussEntity = new Gson().fromJson(discussJson,QxTaskScheduleEntity.class);
								// Page 1 comes from initial load or refresh, so it replaces the
								// list instead of appending to it.
								if(pageNum == 1){
									scheduleList.clear();
									lvDiscusses.setRefreshTime(TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));
								}
								// A short page means nothing is left to load. With PER_PAGE 10, a
								// page of 7 turns load-more off, while exactly 10 keeps it on, so
								// the following request may return an empty page.
								if(discussEntity.scheduleList.size()<PER_PAGE){
									lvDiscusses.setPullLoadEnable(false);
								}else{
									lvDiscusses.setPullLoadEnable(true);
								}
								scheduleList.addAll(discussEntity.scheduleList);
								discussAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// Rolls back a failed load-more. If page went from 2 to 3 and the call
							// failed, page returns to 2, so the next load-more asks for 3 again.
							// The page == pageNum test skips the rollback when a refresh has
							// already reset page meanwhile.
							if(pageNum > 1 && page == pageNum){
								page--;
							}
							MyToast(TaskDiscuss.this, getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}
	
	/**
	 * 回复列表中的一条讨论
	 */
	public void itemAddDiscuss(int position,long replyId,long createUserId){
		// Opens the input bar first, then stores which entry and user the next send replies to.
		showSoft();
		TaskDiscuss.this.position = position;
		this.replyId = replyId;
		this.createUserId = createUserId;
	}
	
	//访问网络添加任务讨论
	private void addDiscuss(){
		loadingShow(TaskDiscuss.this);
		String content = etContent.getText().toString().toString();
		// Empty input cancels the loading indicator already shown and sends no request.
		if(TextUtils.isEmpty(content)){
			loadingCancel();
			MyToast(TaskDiscuss.this,"请输入内容");
		}else{
			// Both ids must be nonzero to post a reply. Otherwise the top-level branch runs.
			if(replyId != 0 && createUserId != 0){
				//添加二级评论
				JSONObject jsonObj = new JSONObject();
				JSONObject jsonObj2 = new JSONObject();
				try {
					jsonObj.put("content", content);
					jsonObj.put("recordId", workId);
					jsonObj.put("type", 3);
					jsonObj.put("replyId", replyId);
					jsonObj.put("createUserId", createUserId);
					jsonObj2.put("discuss", jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				aq.post(Constant.BASE_URL, "application/json",
						getEntity("works.addDiscuss", jsonObj2),
						JSONObject.class, new BaseAjaxCallback<JSONObject>(
								TaskDiscuss.this) {

							@Override
							public void myCallback(String url, JSONObject json,
									AjaxStatus status) {
								loadingCancel();
								if (status.getCode() == 200 && json != null) {
									CommentResult commentResult = new Gson().fromJson(json.toString(), CommentResult.class);
									if(commentResult != null){
										if(commentResult.result != null){
											if(commentResult.result.dyCommentors != null){
												// Only the first returned entry is used, and it is
												// attached under the entry at position.
												CommentResult.dyCommentors dycom = commentResult.result.dyCommentors.get(0);
												if(dycom!=null){									
													addCommentList(dycom);
												}
											}
										}
									}
									// The input and reply target are cleared after any 200
									// response, even one carrying no entry. On failure they are
									// kept, so the user can send again.
									etContent.setText("");
									replyId = 0;
									createUserId = 0;
									position = 0;
								} else {
									MyToast(TaskDiscuss.this, getResources()
											.getString(R.string.network_error));
								}
							}
						});
			}else{
				//添加一级评论
				JSONObject jsonObj = new JSONObject();
				JSONObject jsonObj2 = new JSONObject();
				try {
					jsonObj.put("content", content);
					jsonObj.put("recordId", workId);
					jsonObj.put("type", 3);
					// A top-level entry sends empty strings for replyId and createUserId instead
					// of ids.
					jsonObj.put("replyId", "");
					jsonObj.put("createUserId", "");
					jsonObj2.put("discuss", jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				aq.post(Constant.BASE_URL, "application/json",
						getEntity("works.addDiscuss", jsonObj2),
						JSONObject.class, new BaseAjaxCallback<JSONObject>(
								TaskDiscuss.this) {

							@Override
							public void myCallback(String url, JSONObject json,
									AjaxStatus status) {
								loadingCancel();
								if (status.getCode() == 200 && json != null) {
									// replyId and createUserId are already zero on this path, so
									// only the text needs clearing.
									etContent.setText("");
									CommentResult commentResult = new Gson().fromJson(json.toString(), CommentResult.class);
									if(commentResult != null){
										if(commentResult.result != null){
											if(commentResult.result.dyCommentors != null){
												CommentResult.dyCommentors dycom = commentResult.result.dyCommentors.get(0);
												if(dycom!=null){		
													addComment(dycom);
												}
											}
										}
									}
								} else {
									MyToast(TaskDiscuss.this, getResources()
											.getString(R.string.network_error));
								}
							}
						});
			}
		}
	}
	
	
	private void addComment(CommentResult.dyCommentors dycom){
		// The new entry is appended locally only while fewer than PER_PAGE entries are loaded.
		// With 10 entries shown it is not appended and appears only after a reload.
		if(scheduleList.size()<PER_PAGE){
			QxDiscussEntity entity = new QxDiscussEntity();
			entity.content = dycom.content;
			entity.createUserId = dycom.createUserId;
			entity.discussId = dycom.discussId;
			entity.recordId = dycom.recordId;
			entity.time = dycom.time;
			entity.type = dycom.type;
			entity.userIcon = dycom.userIcon;
			entity.userName = dycom.userName;
			scheduleList.add(entity);	
			discussAdapter.notifyDataSetChanged();
		}	
		
	}
	
	private void addCommentList(CommentResult.dyCommentors dycom){
		// Relies on position still matching the entry chosen in itemAddDiscuss, which holds only
		// if the list has not been refreshed since. It also expects that entry's discussList to be
		// non-null.
		QxDiscussEntity entity = scheduleList.get(position);
		List<QxBackDiscuss> backList = entity.discussList;
		QxBackDiscuss qxBackDiscuss = new QxBackDiscuss();
		qxBackDiscuss.content = dycom.content;
		qxBackDiscuss.createUserId = dycom.createUserId;
		qxBackDiscuss.discussId = dycom.discussId;
		qxBackDiscuss.recordId = dycom.recordId;
		qxBackDiscuss.time = dycom.time;
		qxBackDiscuss.type = dycom.type;
		qxBackDiscuss.userIcon = dycom.userIcon;
		qxBackDiscuss.userName = dycom.userName;
		qxBackDiscuss.replyName = dycom.replyName;
		backList.add(qxBackDiscuss);
		entity.discussList = backList;
		// Removing and re-inserting at the same index keeps the entry's place in the list.
		scheduleList.remove(position);
		scheduleList.add(position, entity);
		discussAdapter.notifyDataSetChanged();
	}
}
