/*
 * Shows one schedule's details. onCreate builds the header view into the member grid, reads
 * scheduleId and posts a scheduleDetail request. The reply is parsed into entity, which fills
 * either the voice panel or the text description, the time range, an owner-only edit button and
 * the member grid. A checkbox plays the voice record through a MediaPlayer, while a Timer feeds a
 * main-thread Handler that moves the progress ring; stopPlayback resets everything on completion
 * or onPause. The edit button opens ScheduleNew, and a returned result code 43 reloads the
 * details.
 */
package com.quarebex.bchat.Work.Schedule;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.WorkScheduleDetailEntity;
import com.quarebex.bchat.SeiviceReturn.WorkScheduleMemberEntity;
import com.quarebex.bchat.Work.Adapter.SingleLineMemberAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.listener.CopyOnLongClickListener;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.HeaderGridView;
import com.quarebex.bchat.widget.NumberCircleProgressBar;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDetail extends ParentActivity implements View.OnClickListener {
	private CCPTextView tvDesc;
	private TextView tvTimeInfo, tvMNum, actionbar_right_text, tvSecond;
	private HeaderGridView gvMembers;
	private String scheduleId ="";
	private ArrayList<String> friendsIdList;
	private ArrayList<DBContactsEntity> addfriends;
	private ScrollView svDesc;
	private RelativeLayout rlVoice;
	private NumberCircleProgressBar pbProgress;
	private CheckBox cbVoice;
	private WorkScheduleDetailEntity entity;
	private LinearLayout ll_member;
	/**
	 * isPause records a user pause, so a player that finishes preparing afterwards does not start
	 * on its own.
	 */
	private boolean isPause = false;
	private MediaPlayer mPlayer = null;
	/**
	 * Guards start, pause and getCurrentPosition until asynchronous preparation has finished.
	 */
	private boolean isPrepared = false;
	/**
	 * One timer and task pair per playback; stopPlayback nulls both, so the next play creates a
	 * new pair.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_schedule_detail);
		initView();
		initData();
		getDetailData();
	}

	private void initView() {
		gvMembers = (HeaderGridView) findViewById(R.id.gvMembers);
		// The description, time and member count sit in a grid header, so they scroll together
		// with the member grid.
		View headerview = getLayoutInflater().inflate(
				R.layout.schedule_headerview, null);
		gvMembers.addHeaderView(headerview);
		tvDesc = (CCPTextView) headerview.findViewById(R.id.tvDesc);
		tvTimeInfo = (TextView) headerview.findViewById(R.id.tvTimeInfo);
		tvMNum = (TextView) headerview.findViewById(R.id.tvMNum);
		svDesc = (ScrollView) headerview.findViewById(R.id.svDesc);
		rlVoice = (RelativeLayout) headerview.findViewById(R.id.rlVoice);
		tvSecond = (TextView) headerview.findViewById(R.id.tvSecond);
		pbProgress = (NumberCircleProgressBar) headerview
				.findViewById(R.id.pbProgress);
		cbVoice = (CheckBox) headerview.findViewById(R.id.cbVoice);
		ll_member = (LinearLayout) headerview.findViewById(R.id.ll_member);
		((AQuery) aq.id(R.id.actionbar_title)).text("日程详情");
		actionbar_right_text = (TextView) findViewById(R.id.back_top_tv_right);
		actionbar_right_text.setText("编辑");
		// Stays hidden until the reply shows that the current user is the owner.
		actionbar_right_text.setVisibility(View.GONE);
		actionbar_right_text.setOnClickListener(this);
		cbVoice.setOnCheckedChangeListener(checkedChangeListener);
	}

	private void initData() {
		scheduleId = getIntent().getStringExtra("scheduleId");
		// A full ring is the idle state; stopPlayback restores max 100 and progress 100.
		pbProgress.setProgress(100);
		// Created on the main thread so timer ticks read the player and update views there. The
		// playback position is in milliseconds, shown as whole seconds; e.g. 12500 gives 12.
		handler = new Handler() {
			public void dispatchMessage(Message msg) {
				if (isPause || mPlayer == null || !isPrepared) {
					return;
				}
				int progress = mPlayer.getCurrentPosition();
				pbProgress.setProgress(progress);
				Utils.updateTextViewWithTimeFormat(tvSecond, progress / 1000);
			};
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top_tv_right:
			Intent i = new Intent(this, ScheduleNew.class);
			i.putExtra("ScheduleEntity", entity);
			// onActivityResult switches on the result code 43, not on this request code.
			startActivityForResult(i, 43);
			break;
		default:
			break;
		}
	}

	private void getDetailData() {
		loadingShow(this);
		// The request body is {"schedule":{"scheduleId":...}}; a put failure is only logged.
		JSONObject jsonObj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("scheduleId", scheduleId);
			jsonObj.put("schedule", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("schedule.scheduleDetail", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {

					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						actionbar_right_text.setEnabled(true);
						// Status -101 or a null body shows a network error; every other reply goes
						// to parseDetail.
						if (status.getCode() == -101 || json == null) {
							MyToast(ScheduleDetail.this,
									getResources().getString(
											R.string.network_error));
						} else {
							parseDetail(json);
						}
					}

				});
	}

	private void parseDetail(JSONObject json) {
		try {
			JSONObject resultObj = json.getJSONObject("result");
			// A missing scheduleEntity, or one without a scheduleId, hides the edit button and
			// toasts the server message; a missing message is ignored.
			JSONObject detailObj = resultObj.optJSONObject("scheduleEntity");
			Gson gson = new Gson();
			entity = detailObj == null ? null : gson.fromJson(detailObj.toString(),
					WorkScheduleDetailEntity.class);
			if (entity == null || TextUtils.isEmpty(entity.getScheduleId())) {
				try {
					actionbar_right_text.setVisibility(View.GONE);
					MyToast(this, resultObj.getString("message"));
				} catch (Exception e) {
				}
				return;
			}
			setDesOrRecord();
			tvTimeInfo.setText(ScheduleTimeUtils.timestampToTime(entity
					.getStartTime())
					+ " - "
					+ ScheduleTimeUtils.timestampToTime(entity.getEndTime()));
			if (isOwner()) {
				actionbar_right_text.setVisibility(View.VISIBLE);
			} else {
				actionbar_right_text.setVisibility(View.GONE);
			}
			friendsIdList = new ArrayList<String>();
			// Members with an empty friendId are skipped, and the shown count is the size of the
			// contact list returned from the local database.
			for (WorkScheduleMemberEntity member : entity
					.getScheduleMemberArray()) {
				if (!TextUtils.isEmpty(member.getFriendId())) {
					friendsIdList.add(member.getFriendId());
				}
			}
			addfriends = DBContactsBiz.getInstance(this).getFriendObject(
					friendsIdList);
			if (addfriends.size() > 0) {
				ll_member.setVisibility(View.VISIBLE);
				tvMNum.setText(addfriends.size() + "人");
			} else {
				ll_member.setVisibility(View.GONE);
			}
			SingleLineMemberAdapter peopleAdapter = new SingleLineMemberAdapter(
					this, addfriends);
			gvMembers.setAdapter(peopleAdapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setDesOrRecord() {
		// The voice panel is chosen only when a record URL exists and the duration is above 0.
		// Otherwise the description shows and the voice panel turns INVISIBLE, which keeps its
		// space.
		if (!TextUtils.isEmpty(entity.getRecordUrl())
				&& entity.getDuration() != null && entity.getDuration() > 0) {
			rlVoice.setVisibility(View.VISIBLE);
			svDesc.setVisibility(View.GONE);
			Utils.updateTextViewWithTimeFormat(tvSecond,
					Integer.parseInt(entity.getDuration() + ""));
		} else {
			rlVoice.setVisibility(View.INVISIBLE);
			svDesc.setVisibility(View.VISIBLE);
			tvDesc.setEmojiText(entity.getScheduleDes());
			tvDesc.setOnLongClickListener(new CopyOnLongClickListener(
					ScheduleDetail.this, tvDesc, entity.getScheduleDes()));
		}
	}

	private Boolean isOwner() {
		Boolean isOwner = false;
		// The logged-in userId is parsed as an int, so it must be numeric text.
		if (entity.getOwnerId() == Integer.parseInt(app.getUserInfo().result.loginResultInfo.userId)) {
			isOwner = true;
		}

		return isOwner;
	}

	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				isPause = false;
				// The first check after a release builds a new player and prepares it in the
				// background from the record URL; it starts once prepared. Later checks only resume it.
				if (mPlayer == null) {
					// Resets progress and clears isPrepared before the new player is prepared.
					pbProgress.setProgress(0);
					isPrepared = false;
					mPlayer = new MediaPlayer();
					try {
						mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								isPrepared = true;
								// The ring's max becomes the duration in milliseconds, the same
								// unit as the positions the handler reads.
								pbProgress.setMax(mp.getDuration());
								// If the user unchecked during preparation, start is deferred; a
								// later check starts the player through the isPrepared branch.
								if (!isPause) {
									mp.start();
								}
							}
						});
						mPlayer.setDataSource(entity.getRecordUrl());
						mPlayer.prepareAsync();
						// Ticks every 1 ms from the timer thread. Each tick only posts to the
						// handler, which ignores it while paused or unprepared.
						if (mTimer == null || mTimerTask == null) {
							mTimer = new Timer();
							mTimerTask = new TimerTask() {
								@Override
								public void run() {
									handler.sendEmptyMessage(0);
								}
							};
							mTimer.schedule(mTimerTask, 0, 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// mPlayer is nulled before unchecking, so the listener's unchecked branch
						// then does nothing.
						mPlayer.release();
						mPlayer = null;
						cbVoice.setChecked(false);
						MyToast(ScheduleDetail.this,
								getResources().getString(R.string.network_error));
						return;
					}
				} else if (isPrepared) {
					mPlayer.start();
				}
				// Attached on every check, both for a new player and for a resumed one.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Completion releases the player and resets the display, so the next play
						// starts from the beginning.
						stopPlayback();
					}
				});
			} else {
				// Pausing before preparation only sets isPause, which stops onPrepared from
				// starting playback.
				if (mPlayer != null) {
					isPause = true;
					if (isPrepared) {
						mPlayer.pause();
					}
				}
			}
		}
	};

	public void OnClickTopLeft(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops playback and resets the display.
		stopPlayback();
	}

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
			// Unchecking while mPlayer is still set runs the listener's pause branch before the
			// player is released.
			cbVoice.setChecked(false);
			mPlayer.release();
			mPlayer = null;
			Utils.updateTextViewWithTimeFormat(tvSecond,
					Integer.parseInt(entity.getDuration() + ""));
			pbProgress.setMax(100);
			pbProgress.setProgress(100);
		}
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimer = null;
			mTimerTask = null;
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		// Drops queued progress messages so none run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads when the editor finishes with result code 43.
		switch (resultCode) {
		case 43:
			getDetailData();
			break;

		default:
			break;
		}
	}

}
