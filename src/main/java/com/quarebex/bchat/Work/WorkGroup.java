/*
 * Shows a paged feed of work-circle posts and lets the user praise, comment on, delete and open
 * them. initDate picks one of three modes from the intent extras: the everyone feed (no target
 * user and no message), one user's feed (trgetUserId is nonzero), or a single post opened from a
 * notification (messageEntity). Feed pages come from getData, whose callback passes through
 * parseDate into ShowListView, which fills the shared dyList that the adapter displays. The first
 * page of the everyone feed is also cached under "WorkGroupData" and shown at start, before the
 * request returns. ClickListener handles list taps: it stores the target index in position or the
 * tapped view in view, then calls the matching request, while comments wait for the EmojiFooter
 * send callback.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QXContactFriendsEntity;
import com.quarebex.bchat.SeiviceReturn.QxDiscussEntity;
import com.quarebex.bchat.SeiviceReturn.QxDiscussListEntity;
import com.quarebex.bchat.SeiviceReturn.QxDynDetailEntity;
import com.quarebex.bchat.SeiviceReturn.WorkGroupMessageEntity;
import com.quarebex.bchat.Work.Adapter.WorkGroupNewAdapter;
import com.quarebex.bchat.Work.Schedule.ScheduleDetail;
import com.quarebex.bchat.Work.TaskCenter.TaskDetailAct;
import com.quarebex.bchat.widget.CircularImage;
import com.quarebex.bchat.widget.EmojiFooter;
import com.quarebex.bchat.widget.EmoticonUtil;
import com.quarebex.bchat.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作圈
 */
public class WorkGroup extends ParentActivity implements PullListView.PullListViewListener,
		EmojiFooter.OnSendClickListener, View.OnTouchListener {

	private ImageButton btn_edit;
	private CircularImage iv_circle_top;
	private PullListView mListView;
	private WorkGroupNewAdapter mAdapter;
	private EmojiFooter view_emoji_footer;
	/**
	 * View tapped to start a comment; addDiscuss reads its tag to find which post or comment the
	 * new text answers.
	 */
	private View view;
	/**
	 * One-based page number; onLoadMore raises it before the request, and failed or empty
	 * responses step it back so the same page is asked for again.
	 */
	private int indexPage = 1;
	private int count = 10;
	/**
	 * Single list instance owned by the adapter; it is cleared and refilled in place so
	 * notifyDataSetChanged shows every change.
	 */
	private List<QxDynDetailEntity.DyList> dyList;
	/**
	 * Last raw JSON "result" text; parseDate compares against it to skip rewriting the cache when
	 * nothing changed.
	 */
	private String WorkGroupData;
	private TextView tv_top;
	private int trgetUserId = 0;   // 点击头像进来工作圈，或头像详情
	private Boolean isReplyName = false;  // 点击评论列表中的评论
	private int position = 0; // 记录点击评论、删除、点赞等位置
	private WorkGroupMessageEntity.dyMsgList msgEntity;  // 消息页面点击通知后进来的详情页面
	/**
	 * Matched against v.getId() in ClickListener to tell a tap on an existing comment apart from a
	 * tap on a post's comment button.
	 */
	private final int REPLYNAME = 9999;
	/**
	 * Request code for the publish screen; any result for it triggers a full refresh.
	 */
	private final int REQUEST_WORKGROUP = 0X0001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.workgroupnew);

		// initView must run first, because initDate sets the adapter on mListView and changes
		// tv_top, btn_edit and iv_circle_top.
		initView();
		initDate();
		EmoticonUtil.initEmoji();

		// 如果有通知页面点击进入的消息就不调用拉取所有工作圈消息接口
		if (msgEntity == null) {
			getData(indexPage, count);
		} else {
			// A single notification post has no paging, so pull-to-refresh is turned off;
			// load-more is already off from initView.
			mListView.setPullRefreshEnable(false);
			getMsgDetail(msgEntity);
		}
	}

	private void initView() {

		mListView = (PullListView) findViewById(R.id.listview_workgroup);
		mListView.setPullListViewListener(this);
		// Load-more starts disabled; ShowListView turns it on once a full page arrives.
		mListView.setPullLoadEnable(false);
		// Any touch on the list hides the emoji footer through onTouch, which returns false so the
		// list still scrolls.
		mListView.setOnTouchListener(this);

		tv_top = (TextView) findViewById(R.id.tv_top);
		btn_edit = (ImageButton) findViewById(R.id.btn_edit);
		view_emoji_footer = (EmojiFooter) findViewById(R.id.view_emoji_footer);
		view_emoji_footer.setOnSendClickLinstener(this);

		btn_edit.setOnClickListener(ClickListener);

		iv_circle_top = (CircularImage) findViewById(R.id.iv_circle_top);

		findViewById(R.id.btn_back).setOnClickListener(ClickListener);

	}

	private void initDate() {
		if (dyList == null)
			dyList = new ArrayList<QxDynDetailEntity.DyList>();
		Intent intent = getIntent();
		trgetUserId = intent.getIntExtra("trgetUserId", 0);
		msgEntity = (WorkGroupMessageEntity.dyMsgList) intent.getSerializableExtra("messageEntity");

		QxDynDetailEntity data = null;
		// Only the everyone feed reads the cached JSON, so its last saved first page appears at
		// once.
		if (trgetUserId == 0 && msgEntity == null) {
			WorkGroupData = GetServiceData("WorkGroupData");
			if (WorkGroupData != null && WorkGroupData.length() > 0) {
				try {
					data = new Gson().fromJson(WorkGroupData.toString(),
							QxDynDetailEntity.class);
					dyList.clear();
					dyList.addAll(data.dyList);
				} catch (Exception e) {
					Log.e(TAG, "WorkGroup Exception: " + e.getMessage());
				}
			}
			mAdapter = new WorkGroupNewAdapter(this, dyList, ClickListener, null, true);
		} else {
			mAdapter = new WorkGroupNewAdapter(this, dyList, ClickListener, null, false);
		}
		mListView.setAdapter(mAdapter);

		if (msgEntity != null) {
			tv_top.setText("详情");
			btn_edit.setVisibility(View.GONE);
			iv_circle_top.setVisibility(View.GONE);
		} else if (trgetUserId != 0) {
			// 获取昵称和头像
			for (QXContactFriendsEntity.Friends mFriends : app.getAllUserInfos()) {
				if (mFriends.friendId.equals("" + trgetUserId)) {
					tv_top.setText(mFriends.userAlias + "的" + "工作圈");
					btn_edit.setVisibility(View.GONE);
					iv_circle_top.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mFriends.iconUrl, iv_circle_top);
					break;
				}
			}
		} else {
			tv_top.setText("工作圈");
			btn_edit.setVisibility(View.VISIBLE);
			iv_circle_top.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by the header buttons and the adapter's row views; rows pass their data through view
	 * tags.
	 */
	View.OnClickListener ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_edit:
				Intent intent = new Intent(WorkGroup.this, ReleaseNew.class);
				intent.putExtra("type", 6); // 6:发布工作圈
				startActivityForResult(intent, REQUEST_WORKGROUP);
				break;

			// 点击通知消息
			case R.id.rl_message:
				Intent intent2 = new Intent(WorkGroup.this, WorkGroupMessage.class);
				// Request code 67 makes onActivityResult clear the unread count stored on the
				// first item.
				startActivityForResult(intent2, 67);
				break;

			// 点击跳转详情
			case R.id.ll_box:
				// The tag is the post itself; a null tag is ignored.
				QxDynDetailEntity.DyList dyItem = (QxDynDetailEntity.DyList) v.getTag();
				if (dyItem != null)
					listClick(dyItem);
				break;

			// 点赞
			case R.id.ll_praiseview:
				// position is a shared field. The comment callback indexes dyList with its value
				// when the reply arrives. Praise and delete keep the item they started with.
				position = (Integer) v.getTag();
				addPraise();
				break;

			// 评论
			case R.id.ll_commentview:
				isReplyName = false;
				view = v;
				view_emoji_footer.setVisibility(View.VISIBLE);
				view_emoji_footer.setMode(0);
				break;

			// 评论列表里的评论
			case REPLYNAME:
				isReplyName = true;
				view = v;
				view_emoji_footer.setVisibility(View.VISIBLE);
				view_emoji_footer.setMode(0);
				break;

			// 删除
			case R.id.tv_delete:
				// Concatenating with "" before parsing accepts the tag whether it holds an Integer
				// or a String.
				position = Integer.parseInt("" + v.getTag());
				deleteDy();
				break;

			// 点击头像跳转工作圈
			case R.id.iv_circle:
				// Opens a new WorkGroup for that user only from the everyone feed and only for
				// someone else's avatar.
				String ownerId = "" + v.getTag();
				// 点击自己的头像不会跳转
				if (!ownerId.equals(app.getUserInfo().result.loginResultInfo.userId)
				// 已在某人的工作圈中时，点击头像不会跳转
						&& trgetUserId == 0)// 0：从底下tab进入的，
				{
					Intent intent3 = new Intent(WorkGroup.this, WorkGroup.class);
					intent3.putExtra("trgetUserId", Integer.parseInt(ownerId));
					startActivity(intent3);
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 获取工作圈消息列表
	 * 
	 * @param indexPage
	 * @param count
	 */
	private void getData(int indexPage, int count) {
		// Only the first page shows the pull-down refresh header; later pages use the footer.
		if (indexPage == 1) {
			mListView.refresh(WorkGroup.this);
		}
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("pageNum", indexPage);
			jsonObj.put("pageCount", count);
			// trgetUserId is sent even when it is 0; the two branches below differ only in the RPC
			// method name.
			jsonObj.put("trgetUserId", trgetUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AjaxCallback<JSONObject> cb;
		// 0:表示获取所有人的工作圈 | 不为0,表示获取userId用户的工作圈
		if (trgetUserId == 0) {
			cb = new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					// Both indicators are stopped whatever the outcome, so neither the header nor
					// the footer keeps spinning.
					mListView.stopRefresh();
					mListView.stopLoadMore();
					if (status.getCode() == 200 && json != null) {
						parseDate(json);
					} else {
						// Rolls back a failed load-more; for example, if page 3 fails, indexPage
						// returns to 2 and the next pull asks for page 3 again.
						if (WorkGroup.this.indexPage > 1)
							WorkGroup.this.indexPage--;
						mListView.setRefreshResult(PullListView.REFRESH_RESULT.FAIL);
						MyToast(WorkGroup.this, getResources().getString(R.string.network_error));
					}
				}
			};
			aq.post("https://app.workcircle.example/service/jsonRpcServlet", "application/json",
					getEntity("dynamics.getAllDyNew", jsonObj), JSONObject.class, cb);
		} else {
			cb = new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					mListView.stopRefresh();
					mListView.stopLoadMore();
					if (status.getCode() == 200 && json != null) {
						parseDate(json);
					} else {
						if (WorkGroup.this.indexPage > 1)
							WorkGroup.this.indexPage--;
						mListView.setRefreshResult(PullListView.REFRESH_RESULT.FAIL);
						MyToast(WorkGroup.this, getResources().getString(R.string.network_error));
					}
				}
			};
			aq.post("https://app.workcircle.example/service/jsonRpcServlet", "application/json",
					getEntity("dynamics.getAllDy", jsonObj), JSONObject.class, cb);
		}
	}

	/**
	 * 获取通知对应的动态详情
	 * 
	 * @param entity
	 */
	private void getMsgDetail(WorkGroupMessageEntity.dyMsgList entity) {
		JSONObject jsonObj = new JSONObject();
		try {
			// The request names both the post and the notification record.
			jsonObj.put("dynId", entity.dynId);
			jsonObj.put("dyMsgId", entity.dyMsgId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AjaxCallback<JSONObject> cb;
		cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					try {
						// The reply's result.msgDetail is a single post, and the list is replaced
						// by just that item.
						JSONObject msgDetail = json.getJSONObject("result").getJSONObject("msgDetail");
						QxDynDetailEntity.DyList msg = new Gson().fromJson(msgDetail.toString(),
								QxDynDetailEntity.DyList.class);
						dyList.clear();
						dyList.add(msg);
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyToast(WorkGroup.this, getResources().getString(R.string.network_error));
				}
			}
		};
		aq.progress(R.id.progress).post("https://app.workcircle.example/service/jsonRpcServlet", "application/json",
				getEntity("dynamics.dyMsgDetail", jsonObj), JSONObject.class, cb);
	}

	private void parseDate(JSONObject json) {
		try {
			String data = json.getJSONObject("result").toString();
			// Only the first page of the everyone feed is cached, and only when its text differs
			// from the last copy.
			if (indexPage == 1 && trgetUserId == 0) {
				if (WorkGroupData == null || !WorkGroupData.equals(data)) {
					SaveServiceData("WorkGroupData", data);
				}
			}
			if (data == null)
				return;
			// Kept so the next first page can be compared with it.
			WorkGroupData = data;
			QxDynDetailEntity mData;
			try {
				mData = new Gson().fromJson(WorkGroupData.toString(),
						QxDynDetailEntity.class);
				ShowListView(mData);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void ShowListView(QxDynDetailEntity mData) {
		if (mData == null)
			return;
		// An empty page leaves the list untouched; on a later page it steps the counter back, so
		// an empty page 4 leaves indexPage at 3.
		if (mData.dyList == null || mData.dyList.size() == 0) {
			if (indexPage > 1)
				indexPage--;
			return;
		}

		// The first page replaces the list, and later pages append to it.
		if (indexPage == 1) {
			this.dyList.clear();
		}
		// A page of fewer than 10 items is taken as the last one, so 7 items disables load-more
		// and 10 keeps it on.
		if (mData.dyList.size() < 10)
			mListView.setPullLoadEnable(false);
		else
			mListView.setPullLoadEnable(true);
		this.dyList.addAll(mData.dyList);
		// The unread message count and its URL travel on the first item, which onActivityResult
		// also clears.
		dyList.get(0).dyMsgNum = mData.dyMsgNum;
		dyList.get(0).dyMsgUrl = mData.dyMsgUrl;
		mAdapter.notifyDataSetChanged();
		if (indexPage == 1) {
			mListView.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
			// After a refresh, the list scrolls back to the top.
			mListView.setSelection(0);
		}
	}

	@Override
	public void onRefresh() {
		// Resets paging so ShowListView clears the list before adding the new first page.
		indexPage = 1;
		getData(indexPage, count);
	}

	@Override
	public void onLoadMore() {
		indexPage++;
		getData(indexPage, count);
	}

	/**
	 * 按动态类型跳转详情
	 * 
	 * @param dyItem
	 */
	private void listClick(QxDynDetailEntity.DyList dyItem) {
		Intent intent = new Intent();
		// Only types 2, 3 and 5 open a detail screen; any other type does nothing.
		switch (dyItem.dyType) {
		case 2:// 日程详情
			intent.setClass(WorkGroup.this, ScheduleDetail.class);
			intent.putExtra("scheduleId", dyItem.dyShareId);
			startActivity(intent);
			break;
		case 3:// 任务详情 传id
			intent.setClass(WorkGroup.this, TaskDetailAct.class);
			// The share id is a string, and the task screen expects it parsed as a long.
			intent.putExtra("taskId", Long.parseLong(dyItem.dyShareId));
			startActivity(intent);
			break;
		case 5:// 签到
			intent.setClass(WorkGroup.this, LocationSignin.class);
			intent.putExtra("dyLong", dyItem.dyLong);
			intent.putExtra("dyLat", dyItem.dyLat);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	private void addPraise() {
		// The item is captured here so the callback updates the same object even if position
		// changes before the reply.
		final QxDynDetailEntity.DyList item = dyList.get(position);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("dynId", dyList.get(position).dyId);
			jsonObj.put("content", "");
			// Toggles the praise: "1" sends type "0" and "0" sends type "1"; any other value sends
			// no type.
			if (dyList.get(position).dyIsPraise.equals("1")) {
				jsonObj.put("type", "0");
			} else if (dyList.get(position).dyIsPraise.equals("0")) {
				jsonObj.put("type", "1");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		AjaxCallback<JSONObject> cb;
		cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					QxDynDetailEntity data;
					try {
						// The reply carries the updated post as the first element of dyList; only
						// its praise flag and praiser list are copied over.
						data = new Gson().fromJson(json.getJSONObject("result").toString(), QxDynDetailEntity.class);
						item.dyIsPraise = data.dyList.get(0).dyIsPraise;
						item.dyPraises = data.dyList.get(0).dyPraises;
						mAdapter.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					MyToast(WorkGroup.this, getResources().getString(R.string.network_error));
				}
			}
		};
		aq.progress(R.id.progress).post("https://app.workcircle.example/service/jsonRpcServlet", "application/json",
				getEntity("dynamics.dyMutual", jsonObj), JSONObject.class, cb);

	}

	/**
	 * 添加评论
	 * 
	 * @param view
	 * @param content
	 * @param isReplyName
	 */
	private void addDiscuss(View view, String content, Boolean isReplyName) {

		JSONObject obj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		try {// 1代表工作圈
			jsonObj.put("type", 1);
			jsonObj.put("content", content);
			jsonObj.put("createUserId", app.getUserInfo().result.loginResultInfo.userId);

			// A reply to a comment carries a QxDiscussEntity tag with the parent post's recordId;
			// a new comment carries the post itself.
			if (isReplyName) {
				QxDiscussEntity disEntity = (QxDiscussEntity) view.getTag();
				jsonObj.put("recordId", disEntity.recordId);
				jsonObj.put("replyId", disEntity.discussId);
				jsonObj.put("replyName", disEntity.userName);
				// Sets the shared position from the index stored on the tag, so the callback knows
				// which post receives the comment.
				position = disEntity.position;
			} else {
				QxDynDetailEntity.DyList dyItem = (QxDynDetailEntity.DyList) view.getTag();
				jsonObj.put("recordId", dyItem.dyId);
				position = dyItem.position;
			}

			// Unlike the other requests, this body is wrapped in a "discuss" object.
			obj.put("discuss", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AjaxCallback<JSONObject> cb;
		cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					QxDiscussListEntity discussDate;
					try {
						discussDate = new Gson().fromJson(json.getJSONObject("result").toString(),
								QxDiscussListEntity.class);
						// The first commentor returned by the server is appended to the post's
						// existing comment list.
						dyList.get(position).dyCommentors.add(discussDate.dyCommentors.get(0));
						mAdapter.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					MyToast(WorkGroup.this, getResources().getString(R.string.network_error));
				}
			}
		};
		aq.progress(R.id.progress).post("https://app.workcircle.example/service/jsonRpcServlet", "application/json",
				getEntity("works.addDiscuss", obj), JSONObject.class, cb);

	}

	/**
	 * 删除动态
	 */
	private void deleteDy() {

		// The captured item is removed by identity, so earlier removals that shift indexes do not
		// remove the wrong post.
		final QxDynDetailEntity.DyList item = dyList.get(position);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("dynId", dyList.get(position).dyId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		AjaxCallback<JSONObject> cb;
		cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					try {
						JSONObject result = json.getJSONObject("result");
						// Success is decided by an exact match on the result message; any other
						// message is shown to the user as a toast.
						if (result.getString("message").equals("删除成功!")) {
							dyList.remove(item);
							mAdapter.notifyDataSetChanged();
						} else {
							MyToast(WorkGroup.this, result.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyToast(WorkGroup.this, getResources().getString(R.string.network_error));
				}
			}
		};
		aq.progress(R.id.progress).post("https://app.workcircle.example/service/jsonRpcServlet", "application/json",
				getEntity("dynamics.deldy", jsonObj), JSONObject.class, cb);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_WORKGROUP:
			// Refreshes for any result code, including a cancelled publish.
			onRefresh();
			break;

		case 67:
			// Returning from the message page clears the unread count stored on the first item.
			dyList.get(0).dyMsgNum = "";
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public boolean onSendTextMesage(String text) {
		// Empty text shows a toast and returns false without sending any request.
		if (TextUtils.isEmpty(text)) {
			MyToast(WorkGroup.this, "评论不能为空");
			return false;
		} else {
			// Uses the view and isReplyName stored by the last comment tap, then hides the footer.
			addDiscuss(view, text, isReplyName);
			resetEmojiFooter();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the footer is open, Back closes it instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && view_emoji_footer.getVisibility() == View.VISIBLE) {
			resetEmojiFooter();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		resetEmojiFooter();
		return false;
	}

	/**
	 * 重置底部表情
	 */
	private void resetEmojiFooter() {
		view_emoji_footer.setMode(5);
		view_emoji_footer.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		resetEmojiFooter();
		// Pauses the adapter's player whenever the screen leaves the foreground.
		mAdapter.playerPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		resetEmojiFooter();
		// Releases the adapter's player before the activity is torn down.
		mAdapter.playerDestroy();
		super.onDestroy();
	}

}
