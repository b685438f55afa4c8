/*
 * Shows one task's details, fetched by taskId through the task.taskDetail JSON-RPC call, and plays
 * its voice recording with a circular progress bar. initData reads the id, starts the fetch, may
 * send a read-status update, and creates the Handler that the playback timer posts to.
 * showTaskData fills the views once the reply has been parsed into detailEntity. The cbVoice
 * checkbox drives playback: checking starts or resumes a MediaPlayer on recordPath, unchecking
 * pauses it, and stopPlayback tears down the player and timer on completion or in onPause. The
 * edit action opens TaskNew, and any OK result from it closes this screen.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxTaskDetailEntity;
import com.quarebex.bchat.Work.Adapter.TaskDetailMemberAdapter;
import com.quarebex.bchat.utils.TaskState;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.NestGridView;
import com.quarebex.bchat.widget.NumberCircleProgressBar;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailAct extends ParentActivity implements View.OnClickListener {

	private View vSpace;
	private CCPTextView tvTitle, tvDesc, tvTimeInfo, tvLeader, tvAuthor, tvMNum;
	private TextView actionbar_right_text , tvSecond;
	private NumberCircleProgressBar pbProgress;
	private CheckBox cbVoice;
	private RelativeLayout rlVoice;
	private NestGridView gvMembers;

	/**
	 * Read from the launching intent's long extra "taskId"; it is 0 when the extra is absent.
	 */
	private long taskId;
	/**
	 * Null until the detail reply is parsed; stopPlayback and the voice views read from it.
	 */
	private QxTaskDetailEntity detailEntity;
	
	private ArrayList<String> actionList;
	private Handler handler;
	private MediaPlayer mPlayer = null;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Set when the box is unchecked, so the timer keeps running but posts no progress messages
	 * while paused.
	 */
	private boolean isPause = false;
	private String recordPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail_act);

		initView();
		initData();
	}

	private void initView() {
		pbProgress = (NumberCircleProgressBar) findViewById(R.id.pbProgress);
		vSpace = (View) findViewById(R.id.vSpace);
		tvTitle = (CCPTextView) findViewById(R.id.tvTitle);
		tvDesc = (CCPTextView) findViewById(R.id.tvDesc);
		tvTimeInfo = (CCPTextView) findViewById(R.id.tvTimeInfo);
		tvLeader = (CCPTextView) findViewById(R.id.tvLeader);
		tvAuthor = (CCPTextView) findViewById(R.id.tvAuthor);
		tvMNum = (CCPTextView) findViewById(R.id.tvMNum);
		tvSecond = (TextView) findViewById(R.id.tvSecond);
		pbProgress = (NumberCircleProgressBar) findViewById(R.id.pbProgress);
		cbVoice = (CheckBox) findViewById(R.id.cbVoice);
		rlVoice = (RelativeLayout) findViewById(R.id.rlVoice);
		gvMembers = (NestGridView) findViewById(R.id.gvMembers);

		aq.id(R.id.actionbar_title).text("任务详情");
		actionbar_right_text = (TextView) findViewById(R.id.actionbar_right_text);
		actionbar_right_text.setText("编辑");
		
		actionbar_right_text.setVisibility(View.GONE);
		actionbar_right_text.setOnClickListener(this);
		cbVoice.setOnCheckedChangeListener(checkedChangeListener);
	}

	private void initData() {
		taskId = getIntent().getLongExtra("taskId", 0);
		getTaskData();
		
		String isRead = getIntent().getStringExtra("isRead");
		// Only an explicit "0" extra triggers the read-status update; a missing value or any other
		// value skips it.
		if(!TextUtils.isEmpty(isRead)&&isRead.equals("0")){
			setToUnRead();
		}
		// Starts full; playback resets it to 0 and sets the max to the clip's duration.
		pbProgress.setProgress(100);
		
		// dispatchMessage is overridden, so every message, whatever its what value, copies the
		// player's current position in milliseconds into the progress bar on the thread that
		// created this handler.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				if (mPlayer != null) {
					pbProgress.setProgress(mPlayer.getCurrentPosition());
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_right_text:
			Intent intent = new Intent(this, TaskNew.class);
			intent.putExtra("taskId", taskId);
			startActivityForResult(intent, 10);
			break;
		}
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	private void setToUnRead() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("taskId", taskId);
			jsonObj.put("type", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// A 200 reply with a body needs no change to the UI; anything else shows the
				// network-error toast.
				if (status.getCode() == 200 && json != null) {

				} else {
					MyToast(TaskDetailAct.this, getResources().getString(R.string.network_error));
				}
			}
		};

		aq.progress(R.id.progress).post("http://app.example/app/jsonRpcServlet",
				"application/json", getEntity("user.updateRead", jsonObj),
				JSONObject.class, cb);
	}

	private void getTaskData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("taskId", taskId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					try {
						// Only the "result" object is mapped. A missing key throws JSONException
						// and mismatched field types throw JsonSyntaxException, and both are
						// reported as a network error.
						detailEntity = new Gson().fromJson(json.getJSONObject("result").toString(), QxTaskDetailEntity.class);
						if(detailEntity != null){
							showTaskData();
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						MyToast(TaskDetailAct.this,
								getResources().getString(R.string.network_error));
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast(TaskDetailAct.this,
								getResources().getString(R.string.network_error));
					}
				} else {
					MyToast(TaskDetailAct.this,
							getResources().getString(R.string.network_error));
				}
			}
		};
		aq.progress(R.id.progress).post("http://app.example/app/jsonRpcServlet",
				"application/json", getEntity("task.taskDetail", jsonObj),
				JSONObject.class, cb);
	}

	private void showTaskData() {
		
		actionList = detailEntity.actionList;
		recordPath = detailEntity.recordUrl;
		// The edit action stays hidden unless the server lists the EDIT code among the task's
		// allowed actions.
		if (actionList.contains(TaskState.TaskActionList.EDIT.nCode)) {
			actionbar_right_text.setVisibility(View.VISIBLE);
		}
		tvTitle.setEmojiText(detailEntity.taskTitle);
		if (!TextUtils.isEmpty(detailEntity.taskDesc)) {
			tvDesc.setVisibility(View.VISIBLE);
			tvDesc.setEmojiText(detailEntity.taskDesc);
			View.OnLongClickListener onClickMsg = new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Utils.copyToClipBoard(TaskDetailAct.this, detailEntity.taskDesc);
					return true;
				}

			};
			tvDesc.setOnLongClickListener(onClickMsg);
		} else {
			tvDesc.setVisibility(View.GONE);
			vSpace.setVisibility(View.VISIBLE);
		}
		// The voice row appears only when the task has a recording URL.
		if(TextUtils.isEmpty(recordPath)){
			rlVoice.setVisibility(View.GONE);
		}else{
			rlVoice.setVisibility(View.VISIBLE);
		}
		// Times arrive in seconds and are multiplied by 1000 before they are formatted, so 86400
		// becomes 86400000 ms.
		String timeInfo = TimeCalculate.timeToZeroDate(detailEntity.taskStartTime*1000)
				+ " - "
				+ TimeCalculate.timeToZeroDate(detailEntity.taskDeadLine*1000);
		tvTimeInfo.setEmojiText(timeInfo);
		tvLeader.setEmojiText(detailEntity.taskHander);
		tvAuthor.setEmojiText(detailEntity.taskAuditorName);
		tvMNum.setEmojiText(detailEntity.taskMemberList.size() + "人");
		TaskDetailMemberAdapter memberAdapter = new TaskDetailMemberAdapter(this,
				detailEntity.taskMemberList);
		gvMembers.setAdapter(memberAdapter);
		Utils.updateTextViewWithTimeFormat(tvSecond, detailEntity.voiceTime);
		// Making the grid visible is posted to run after the current pass, once the adapter has
		// been set.
		gvMembers.post(new Runnable() {
			
			@Override
			public void run() {
				gvMembers.setVisibility(View.VISIBLE);
			}
		});
	}
	
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				isPause = false;
				// No player means a fresh start; otherwise the existing paused player is resumed
				// with start().
				if (mPlayer == null) {
					pbProgress.setProgress(0);
					mPlayer = new MediaPlayer();
					try {
						mPlayer.setDataSource(recordPath);

						// Preparation is asynchronous, so the duration is read and playback begins
						// only in onPrepared.
						mPlayer.prepareAsync();
						mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								pbProgress.setMax(mp.getDuration());
								mp.start();
							}
						});

						// Only one timer is kept at a time. It fires every 1 ms on a background
						// thread and hands progress to the handler, because the views are updated
						// there.
						if (mTimer == null || mTimerTask == null) {
							mTimer = new Timer();
							mTimerTask = new TimerTask() {
								@Override
								public void run() {
									if (!isPause) {
										handler.sendEmptyMessage(0);
									}
								}
							};
							mTimer.schedule(mTimerTask, 0, 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mPlayer.release();
						mPlayer = null;
						MyToast(TaskDetailAct.this,
								getResources().getString(R.string.network_error));
						buttonView.setChecked(false);
						return;
					}
				} else {
					mPlayer.start();
				}
				// Set on every start or resume; on completion it runs stopPlayback, which also
				// unchecks cbVoice.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlayback();
					}
				});
			} else {
				isPause = true;
				if (mPlayer != null) {
					mPlayer.pause();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops and releases any playback instead of pausing it, so the next
		// check starts from the beginning.
		stopPlayback();
	}

	/**
	 * Does nothing when no player exists. setChecked(false) runs before release, so the listener
	 * sets isPause and calls pause on the still-live player. The time label and the progress bar
	 * then return to the idle 100/100 state.
	 */
	private void stopPlayback() {
		if (mPlayer != null) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimer = null;
			mTimerTask = null;
			cbVoice.setChecked(false);
			mPlayer.release();
			mPlayer = null;
			Utils.updateTextViewWithTimeFormat(tvSecond, detailEntity.voiceTime);
			pbProgress.setMax(100);
			pbProgress.setProgress(100);
		}
	}
}
