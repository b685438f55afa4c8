/*
 * Lets the user compose a schedule as either a voice recording or typed text, choose a time range,
 * members and a share range, and submit it to the server as a new schedule or an update to an
 * existing one. The two inputs sit on a two-page pager, with page 0 for the recording and page 1
 * for text, and switching pages while the other input has content opens a confirmation dialog
 * handled by AllDialogListener. Time, member and share choices come back from child activities
 * through onActivityResult and are held in timeEntity, addfriends/json and
 * shareType/shareArray/shareResult, which both the submit path and the draft path read. A schedule
 * passed in the intent, or parsed from the NewScheduleCache draft, is shown through showDetail. A
 * non-empty schedule id marks edit mode, which selects the update request and skips the save-draft
 * prompt on leaving.
 */
package com.quarebex.bchat.Work.Schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ShareResult;
import com.quarebex.bchat.SeiviceReturn.TimeSettingEntity;
import com.quarebex.bchat.SeiviceReturn.WorkScheduleDetailEntity;
import com.quarebex.bchat.SeiviceReturn.WorkScheduleMemberEntity;
import com.quarebex.bchat.Work.Adapter.ViewPagerAdapter;
import com.quarebex.bchat.Work.draft.NewScheduleCache;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.widget.CCPEditText;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.RecordView;
import com.quarebex.bchat.widget.ScrollableViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleNew extends ParentActivity implements View.OnClickListener,
		RecordView.OnRecordListener {

	private TextView tvCancel;
	private TextView tvSave;

	private ScrollableViewPager vpState;
	private ViewPagerAdapter pagerAdapter;
	private RecordView recordView;
	private CCPEditText et_content;
	private CheckBox cbEmergency;
	private ImageView ivTime, ivPeople, ivShare;
	private ImageView ivNotice;
	private TextView tvIndex1, tvIndex2, tvIndex3;

	private TextView tvPeopleNum;

	/**
	 * Chosen time range and notice id. It is null until TimeSetting returns, showDetail fills it,
	 * or check supplies a whole-day default just before submitting.
	 */
	private TimeSettingEntity timeEntity;
	/**
	 * Selected members as contact rows, kept in step with json, which holds only their friend ids
	 * for the request body.
	 */
	private ArrayList<DBContactsEntity> addfriends;
	private JSONArray json = new JSONArray();
	private String des;
	/**
	 * Schedule passed in the intent or parsed from a draft; a non-empty schedule id makes this
	 * screen edit that schedule instead of creating one.
	 */
	private WorkScheduleDetailEntity entity;
	/**
	 * Day handed in by the caller, or null when the intent has none; it is forwarded to
	 * TimeSetting, and getTimeEntity treats null and empty alike.
	 */
	private String date = "";
	/**
	 * Share type sent to the server; "0" is used for no sharing by getData and onActivityResult,
	 * and shareArray holds the matching user ids.
	 */
	private String shareType = "";
	private JSONArray shareArray = new JSONArray();
	private ShareResult shareResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_new);
		initView();
		initData();
	}

	/**
	 * Page 0 is the RecordView built in code and page 1 is the inflated text input; the order they
	 * are added to views fixes these indices, which every setCurrentItem call in the class relies
	 * on.
	 */
	private void initView() {
		vpState = (ScrollableViewPager) findViewById(R.id.vpState);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvSave = (TextView) findViewById(R.id.tvSave);

		tvIndex1 = (TextView) findViewById(R.id.tvIndex1);
		tvIndex2 = (TextView) findViewById(R.id.tvIndex2);
		tvIndex3 = (TextView) findViewById(R.id.tvIndex3);

		tvPeopleNum = (TextView) findViewById(R.id.tvPeopleNum);
		cbEmergency = (CheckBox) findViewById(R.id.cbEmergency);

		ivTime = (ImageView) findViewById(R.id.ivTime);
		ivNotice = (ImageView) findViewById(R.id.ivNotice);
		ivPeople = (ImageView) findViewById(R.id.ivPeople);
		ivShare = (ImageView) findViewById(R.id.ivShare);

		View inputView = LayoutInflater.from(this).inflate(
				R.layout.task_input_view, null);
		et_content = (CCPEditText) inputView.findViewById(R.id.et_content);
		// Every text change recolours the save button and rewrites the draft.
		et_content.addTextChangedListener(textWatcher);
		List<View> views = new ArrayList<View>();
		recordView = new RecordView(this);
		recordView.setRecordListener(this);
		views.add(recordView);
		views.add(inputView);

		pagerAdapter = new ViewPagerAdapter(views);
		vpState.setAdapter(pagerAdapter);
		vpState.setOnPageChangeListener(pageChangeListener);
		tvCancel.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		ivTime.setOnClickListener(this);
		ivPeople.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		tvIndex1.setOnClickListener(indexOnClickListener);
		tvIndex2.setOnClickListener(indexOnClickListener);
		tvIndex3.setOnClickListener(indexOnClickListener);
	}

	/**
	 * tvIndex1 jumps to the recording page and tvIndex3 to the text page; tvIndex2 has no case, so
	 * tapping it does nothing.
	 */
	View.OnClickListener indexOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 语音
			case R.id.tvIndex1:
				vpState.setCurrentItem(0);
				break;
			// 文字
			case R.id.tvIndex3:
				vpState.setCurrentItem(1);
				break;
			}
		}
	};

	/**
	 * A schedule in the intent is shown for editing. Otherwise the button is relabelled for
	 * submitting, and if a draft exists the user is asked whether to load it with dialog type 3.
	 */
	private void initData() {
		Intent intent = this.getIntent();
		entity = (WorkScheduleDetailEntity) intent
				.getSerializableExtra("ScheduleEntity");
		date = intent.getStringExtra("date");
		if (entity != null) {
			showDetail(entity);
		} else {
			tvSave.setText("提交");
			String cache = NewScheduleCache.getCache();
			if (!TextUtils.isEmpty(cache)) {
				showDialog("是否加载草稿内容", 3);
			}
		}
	}

	/** 1为录音，2为文字. 3为提示加载草稿 */
	private void showDialog(String des, int tag) {
		CustomDialog dialog = new CustomDialog(des, "取消", "确定");
		dialog.setCancelable(false);
		dialog.show(getFragmentManager(), tag + "");
		dialog.setOnDialogClickListener(new AllDialogListener(tag));
	}

	/** 1为录音，2为文字. 3加载草稿,4离开保存草稿 */
	class AllDialogListener implements CustomDialog.OnDialogClickListener {
		private static final int RECORD = 1; // 语音
		private static final int TEXT = 2; // 文字
		private static final int LOADCACHE = 3; // 加载草稿
		private static final int SAVECACHE = 4; // 保存草稿
		private int type = 0;

		public AllDialogListener(int type) {
			this.type = type;
		}

		@Override
		public void onButtonLeftClick() {
			switch (type) {
			case RECORD:
				vpState.setCurrentItem(1);
				break;
			case TEXT:
				vpState.setCurrentItem(0);
				break;
			case LOADCACHE:
				NewScheduleCache.removeCache();
				break;
			case SAVECACHE:
				NewScheduleCache.removeCache();
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onButtonRightClick() {
			switch (type) {
			case RECORD:
				// 切换至语音置为空
				et_content.setText("");
				break;
			case TEXT:
				// 切换至文字置为空
				recordView.deleteRecord();
				break;
			case LOADCACHE:
				try {
					// The draft is read as JSON whose "result" object Gson maps onto the entity,
					// which is then shown as if it came from the intent; any parse failure is only
					// logged and the form stays as it was.
					org.json.JSONObject jsonObject = new org.json.JSONObject(
							NewScheduleCache.getCache());
					entity = new Gson().fromJson(jsonObject
							.getJSONObject("result").toString(),
							WorkScheduleDetailEntity.class);
					if (entity != null) {
						showDetail(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SAVECACHE:
				savaScheduleCache();
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes a snapshot of the whole form to the draft cache. Missing start or end times are
	 * stored as 0 and the notice id as 0 when no time is set; priority is 2 when emergency is
	 * checked and 1 otherwise, and the schedule type is 2 as in the submit requests.
	 */
	private void savaScheduleCache() {
		int priority = cbEmergency.isChecked() ? 2 : 1;
		long startTime = 0;
		if (timeEntity != null
				&& !TextUtils.isEmpty(timeEntity.starttime)) {
			startTime = ScheduleTimeUtils
					.timeToTimestamp(timeEntity.starttime);
		}
		long endTime = 0;
		if (timeEntity != null
				&& !TextUtils.isEmpty(timeEntity.endtime)) {
			endTime = ScheduleTimeUtils
					.timeToTimestamp(timeEntity.endtime);
		}
		int noticeID = 0;
		if (timeEntity != null) {
			noticeID = timeEntity.noticeid;
		}
		String scheduleDes = et_content.getText().toString();
		NewScheduleCache.saveCache(priority, startTime, endTime,
				noticeID, addfriends, shareArray, shareType, 2,
				scheduleDes, recordView.getRecordPath(),
				recordView.getRecordTime());
	}

	/**
	 * A recording is preferred over text: a record URL with a positive duration selects page 0 and
	 * loads playback, otherwise a non-empty description selects page 1. The duration goes through
	 * a string to become an int.
	 */
	private void showDetail(WorkScheduleDetailEntity entity) {
		if (!TextUtils.isEmpty(entity.getRecordUrl())
				&& entity.getDuration() != null
				&& entity.getDuration() > 0) {
			vpState.setCurrentItem(0);
			recordView.setPlayPath(entity.getRecordUrl(), Integer
					.parseInt(entity.getDuration() + ""));
		} else if (!TextUtils.isEmpty(entity.getScheduleDes())) {
			vpState.setCurrentItem(1);
			et_content.setEmojiText(entity.getScheduleDes());
		}
		// Run after an input is filled so the save button colour matches the loaded content.
		checkSave();
		if (entity.getPriority() == 2) {
			cbEmergency.setChecked(true);
		}
		// 编辑状态下无法修改优先级
		if (!TextUtils.isEmpty(entity.getScheduleId())) {
			cbEmergency.setAlpha(0.5f);
			cbEmergency.setEnabled(false);
		}
		// ----------------时刻存储--------------------//
		if (entity.getStartTime() != null
				&& entity.getEndTime() != null) {
			ivTime.setImageResource(R.drawable.iv_time_check);
			timeEntity = new TimeSettingEntity();
			timeEntity.starttime = ScheduleTimeUtils.timestampToTime(entity
					.getStartTime());
			timeEntity.endtime = ScheduleTimeUtils.timestampToTime(entity
					.getEndTime());
			timeEntity.noticeid = entity.getNoticeTime();
			// A notice id above 1 shows the reminder icon, the same rule as case 63; the default
			// from getTimeEntity uses 1, so it shows no icon.
			if (timeEntity.noticeid > 1) {
				ivNotice.setVisibility(View.VISIBLE);
			}
		}
		if (entity.getScheduleMemberArray() != null
				&& entity.getScheduleMemberArray().size() > 0) {
			// Both member lists are replaced together, and each friend id is parsed from its
			// string form for the contact row and for json.
			addfriends = new ArrayList<DBContactsEntity>();
			json = new JSONArray();
			for (WorkScheduleMemberEntity member : entity
					.getScheduleMemberArray()) {
				DBContactsEntity newEntity = new DBContactsEntity();
				newEntity.setUserAlias(member.getFriendName());
				newEntity.setFriendId(Long.valueOf(member.getFriendId()));
				newEntity.setIconUrl(member.getIconUrl());
				addfriends.add(newEntity);
				json.put(Long.parseLong(member.getFriendId()));
			}
			ivPeople.setImageResource(R.drawable.iv_people_have);
			tvPeopleNum.setVisibility(View.VISIBLE);
			tvPeopleNum.setText(addfriends.size() + "");
		}
		// shareResult is always created here, so ShareRange receives the loaded share state and
		// canAlertSave can read its list.
		shareResult = new ShareResult();
		shareResult.type = entity.getShareType();
		shareResult.shareUserList = new ArrayList<Long>();
		// Each share value is cast to String and parsed as a long id. shareType and shareArray
		// are rebuilt too, so a loaded draft is submitted with its share range.
		shareType = entity.getShareType();
		for (int i = 0; i < entity.getShareValue().size(); i++) {
			shareResult.shareUserList.add(Long.valueOf((String) entity
					.getShareValue().get(i)));
			shareArray.put(shareResult.shareUserList.get(i));
		}
		// The share icon is lit only when the type is non-empty and not "0".
		if (!TextUtils.isEmpty(shareResult.type)
				&& !shareResult.type.equals("0")) {
			ivShare.setImageResource(R.drawable.iv_share_have);
		}
	}

	/**
	 * Request codes 63, 11 and 40 tie each launched child activity to its case in
	 * onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消
		case R.id.tvCancel:
			quitSave();
			break;
		// 保存
		case R.id.tvSave:
			if (check()) {
				// The button is disabled once input passes validation, so another tap cannot send
				// a second request while one is pending; each response callback enables it again.
				tvSave.setEnabled(false);
				if (entity != null
						&& !TextUtils.isEmpty(entity.getScheduleId())) {
					getUpdateData();
				} else {
					getData();
				}
			}
			break;
		// 时间
		case R.id.ivTime:
			Intent intent = new Intent(ScheduleNew.this,
					TimeSetting.class);
			if (timeEntity != null) {
				intent.putExtra("TimeEntity", timeEntity);
			}
			intent.putExtra("date", date);
			startActivityForResult(intent, 63);
			break;
		// 成员
		case R.id.ivPeople:
			// Current members are turned into id strings so ScheduleMembers can start with them
			// selected.
			ArrayList<String> friendid = DBContactsBiz.getInstance(
					ScheduleNew.this).getFriendIdEntity(addfriends);
			Intent intent2 = new Intent(ScheduleNew.this,
					ScheduleMembers.class);
			intent2.putStringArrayListExtra("friendSchedule", friendid);
			intent2.putExtra("activityname", "Schedule");
			startActivityForResult(intent2, 11);
			break;
		// 分享
		case R.id.ivShare:
			Intent intent1 = new Intent(ScheduleNew.this,
					ShareRange.class);
			if (shareResult != null) {
				intent1.putExtra("shareResult", shareResult);
			}
			// In edit mode ShareRange is told the schedule already exists.
			if (entity != null
					&& !TextUtils.isEmpty(entity.getScheduleId())) {
				intent1.putExtra("IsEdit", true);
			}
			startActivityForResult(intent1, 40);
			break;
		}
	}

	/**
	 * Requires a recording path or some text. When that holds and no time was chosen, it stores a
	 * whole-day default in timeEntity, so both request builders can read it without a null check;
	 * the only side effect is on the valid path.
	 */
	private Boolean check() {
		Boolean flag = true;
		// 语音或文字不能都不填
		if (TextUtils.isEmpty(recordView.getRecordPath())
				&& TextUtils.isEmpty(et_content.getText().toString())) {
			MyToast(ScheduleNew.this, "语音或文字请上传一个哦，亲");
			flag = false;
		} else if (timeEntity == null) {// 没有时间转自动生成时间
			timeEntity = getTimeEntity();
		}
		return flag;
	}

	/**
	 * For a date D that is not today, the range is "D 00:00" to "D 23:59". A missing date or today
	 * uses the two current-day helpers, and the notice id is 1 in both cases.
	 */
	private TimeSettingEntity getTimeEntity() {
		TimeSettingEntity entity = new TimeSettingEntity();
		if (TextUtils.isEmpty(date) || ScheduleTimeUtils.isToday(date)) {
			entity.starttime = ScheduleTimeUtils.getCurrentDay2() + " 00:00";
			entity.endtime = ScheduleTimeUtils.getCurrentDay() + " 23:59";
		} else {
			entity.starttime = date + " 00:00";
			entity.endtime = date + " 23:59";
		}
		entity.noticeid = 1;
		return entity;
	}

	/**
	 * Builds a "schedule.saveSchedule" body with every field under "schedule". When the record
	 * path names an existing file, the description is blanked and the file is uploaded with the
	 * body to the file URL; otherwise the body is posted as JSON to the base URL.
	 */
	private void getData() {
		loadingShow(this);
		org.json.JSONObject obj = new org.json.JSONObject();
		org.json.JSONObject jsonObj = new org.json.JSONObject();
		des = et_content.getText().toString();
		File file = new File(recordView.getRecordPath());
		if (file.isFile()) {
			des = "";
		}
		// An empty share type is sent as "0".
		if (TextUtils.isEmpty(shareType)) {
			shareType = "0";
		}
		try {
			jsonObj.put("startTime",
					ScheduleTimeUtils.timeToTimestamp(timeEntity.starttime));
			jsonObj.put("endTime",
					ScheduleTimeUtils.timeToTimestamp(timeEntity.endtime));
			jsonObj.put("scheduleDes", des);
			jsonObj.put("scheduleMemberArray", json);
			jsonObj.put("scheduleType", 2);
			jsonObj.put("duration", recordView.getRecordTime());
			jsonObj.put("priority", cbEmergency.isChecked() ? 2 : 1);
			jsonObj.put("noticeTime", timeEntity.noticeid);
			jsonObj.put("shareUserList", shareArray);
			jsonObj.put("type", shareType);
			obj.put("schedule", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (file.isFile()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("file", file);
			params.put("moudle ", "work/schedule/vedio");
			params.put("jsonrpc",
					getFileEntity("schedule.saveSchedule", obj));
			aq.ajax(getFTPURL(), params, org.json.JSONObject.class,
					new BaseAjaxCallback<org.json.JSONObject>(ScheduleNew.this) {
						@Override
						public void myCallback(String url, org.json.JSONObject json,
								AjaxStatus status) {
							loadingCancel();
							tvSave.setEnabled(true);
							if (status.getCode() == 200 && json != null) {
								parseSave(json);
							} else {
								MyToast(ScheduleNew.this,
										getResources().getString(
												R.string.network_error));
							}
						}
					});
		} else {
			aq.post(Constant.BASE_URL, "application/json",
					getEntity("schedule.saveSchedule", obj), org.json.JSONObject.class,
					new BaseAjaxCallback<org.json.JSONObject>(ScheduleNew.this) {
						@Override
						public void myCallback(String url, org.json.JSONObject json,
								AjaxStatus status) {
							loadingCancel();
							tvSave.setEnabled(true);
							if (status.getCode() == 200 && json != null) {
								parseSave(json);
							} else {
								MyToast(ScheduleNew.this,
										getResources().getString(
												R.string.network_error));
							}
						}
					});
		}
	}

	/**
	 * Same request shape as getData, with the schedule id and "schedule.updateSchedule". Duration
	 * is sent only with a new recording file, and the body carries no priority or share fields.
	 */
	private void getUpdateData() {
		loadingShow(this);
		org.json.JSONObject obj = new org.json.JSONObject();
		org.json.JSONObject jsonObj = new org.json.JSONObject();
		String des = et_content.getText().toString();
		File file = new File(recordView.getRecordPath());
		try {
			if (file.isFile()) {
				des = "";
				jsonObj.put("duration", recordView.getRecordTime());
			}
			jsonObj.put("scheduleId", entity.getScheduleId());
			jsonObj.put("startTime",
					ScheduleTimeUtils.timeToTimestamp(timeEntity.starttime));
			jsonObj.put("endTime",
					ScheduleTimeUtils.timeToTimestamp(timeEntity.endtime));
			jsonObj.put("scheduleDes", des);
			jsonObj.put("scheduleMemberArray", json);
			jsonObj.put("scheduleType", 2);
			jsonObj.put("noticeTime", timeEntity.noticeid);
			obj.put("schedule", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (file.isFile()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("file", file);
			params.put("moudle ", "work/schedule/vedio");
			params.put("jsonrpc",
					getFileEntity("schedule.updateSchedule", obj));
			aq.ajax(getFTPURL(), params, org.json.JSONObject.class,
					new BaseAjaxCallback<org.json.JSONObject>(ScheduleNew.this) {
						@Override
						public void myCallback(String url, org.json.JSONObject json,
								AjaxStatus status) {
							loadingCancel();
							tvSave.setEnabled(true);
							if (status.getCode() == 200 && json != null) {
								parseUpdate(json);
							} else {
								MyToast(ScheduleNew.this,
										getResources().getString(
												R.string.network_error));
							}
						}
					});
		} else {
			aq.post(Constant.BASE_URL, "application/json",
					getEntity("schedule.updateSchedule", obj),
					org.json.JSONObject.class, new BaseAjaxCallback<org.json.JSONObject>(
							ScheduleNew.this) {
						@Override
						public void myCallback(String url, org.json.JSONObject json,
								AjaxStatus status) {
							loadingCancel();
							tvSave.setEnabled(true);
							// This callback accepts any status other than -101 when a body
							// arrived, while the other three callbacks require status 200.
							if (status.getCode() != -101 && json != null) {
								parseUpdate(json);
							} else {
								MyToast(ScheduleNew.this,
										getResources().getString(
												R.string.network_error));
							}
						}
					});
		}
	}

	/**
	 * The server message is shown whatever the outcome. Only result code "0000" clears the draft,
	 * returns RESULT_OK and closes; any other code keeps the screen open for another try. Missing
	 * keys throw JSONException, which is only logged.
	 */
	private void parseSave(org.json.JSONObject json) {
		try {
			org.json.JSONObject j = json.getJSONObject("result");
			Toast.makeText(ScheduleNew.this, j.getString("message"),
					1500).show();
			if (j.getString("resultCode").equals("0000")) {
				NewScheduleCache.removeCache();
				setResult(RESULT_OK);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same handling as parseSave, but success returns result code 43 with an empty intent.
	 */
	private void parseUpdate(org.json.JSONObject json) {
		try {
			org.json.JSONObject j = json.getJSONObject("result");
			Toast.makeText(ScheduleNew.this, j.getString("message"),
					1500).show();
			if (j.getString("resultCode").equals("0000")) {
				NewScheduleCache.removeCache();
				Intent intent = new Intent();
				setResult(43, intent);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that returns no data leaves the current choices untouched.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 11:
			// The returned ids are mapped back to contacts. A non-empty selection replaces both
			// member lists and shows the count, and an empty or null one clears the list and hides
			// the count.
			ArrayList<String> friends = data
					.getStringArrayListExtra("friendSchedule");
			List<DBContactsEntity> selectfriends = DBContactsBiz
					.getInstance(ScheduleNew.this).getFriendObject(
							friends);
			if (selectfriends != null && selectfriends.size() > 0) {
				addfriends = new ArrayList<DBContactsEntity>();
				json = new JSONArray();
				for (int i = 0; i < selectfriends.size(); i++) {
					if (!TextUtils.isEmpty(String
							.valueOf(selectfriends.get(i).getFriendId()))) {
						addfriends.add(selectfriends.get(i));
						json.put(selectfriends.get(i).getFriendId());
					}
				}
				if (addfriends != null && addfriends.size() > 0) {
					ivPeople.setImageResource(R.drawable.iv_people_have);
					tvPeopleNum.setVisibility(View.VISIBLE);
					tvPeopleNum.setText(addfriends.size() + "");
				}
			} else {
				if (addfriends != null) {
					addfriends.clear();
					json = new JSONArray();
				}
				tvPeopleNum.setText("0");
				tvPeopleNum.setVisibility(View.GONE);
				ivPeople.setImageResource(R.drawable.iv_people_none);
			}
			break;
		case 40:
			shareResult = (ShareResult) data
					.getSerializableExtra("shareResult");
			// shareArray is always reset, then refilled only for a type other than "0"; a null
			// result or type "0" resets the icon and shareType.
			shareArray = new JSONArray();
			if (shareResult != null && !shareResult.type.equals("0")) {
				ivShare.setImageResource(R.drawable.iv_share_have);
				shareType = shareResult.type;
				for (int i = 0; i < shareResult.shareUserList.size(); i++) {
					shareArray.put(shareResult.shareUserList.get(i));
				}
			} else {
				ivShare.setImageResource(R.drawable.iv_share_none);
				shareType = "0";
			}
			break;
		case 63:
			timeEntity = (TimeSettingEntity) data
					.getSerializableExtra("timeEntity");
			// A null time entity clears both the time and reminder icons.
			if (timeEntity != null) {
				ivTime.setImageResource(R.drawable.iv_time_check);
				if (timeEntity.noticeid > 1) {
					ivNotice.setVisibility(View.VISIBLE);
				} else {
					ivNotice.setVisibility(View.GONE);
				}
			} else {
				ivTime.setImageResource(R.drawable.iv_time_none);
				ivNotice.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the recording view together with the activity.
		recordView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the recording view before the activity itself is torn down.
		recordView.onDestroy();
		super.onDestroy();
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// On page 0, tvIndex2 shows the active mode and tvIndex3 offers text. Leaving text
			// that is not empty prompts with type 1, whose confirm button clears the text.
			if (position == 0) {
				tvIndex1.setVisibility(View.INVISIBLE);
				tvIndex2.setTextColor(getResources().getColor(R.color.be3c));
				tvIndex2.setText("语音");
				tvIndex3.setVisibility(View.VISIBLE);
				tvIndex3.setText("文字");
				tvIndex3.setTextColor(getResources().getColor(R.color.a8e8e8e));
				if (!TextUtils.isEmpty(et_content.getText().toString())) {
					showDialog("切换至语音将放弃文字内容，\n是否继续？", 1);
				}

			} else {
				// Recording or playback is paused before the check, and the type 2 prompt appears
				// only when the record path names an existing file; confirming it deletes the
				// recording.
				tvIndex1.setVisibility(View.VISIBLE);
				tvIndex1.setText("语音");
				tvIndex1.setTextColor(getResources().getColor(R.color.a8e8e8e));
				tvIndex2.setText("文字");
				tvIndex2.setTextColor(getResources().getColor(R.color.be3c));
				tvIndex3.setVisibility(View.INVISIBLE);
				recordView.onPause();
				if (!TextUtils.isEmpty(recordView.getRecordPath())
						&& new File(recordView.getRecordPath()).isFile()) {
					showDialog("切换至文字输入将放弃语音内容，\n是否继续？", 2);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void OnRecordEnd() {
		// Recording state changes the save condition, so the button colour is refreshed.
		checkSave();
	}

	@Override
	public void OnRecordDelete() {
		checkSave();
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each keystroke recolours the button and stores a draft of the current text.
			checkSave();
			OnEditStrSave(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Stores the same snapshot as savaScheduleCache but with the given text, and does nothing for
	 * empty text, so clearing the field leaves the last draft as it was.
	 */
	private void OnEditStrSave(String editextStr) {
		if (!TextUtils.isEmpty(editextStr)) {
			int priority = cbEmergency.isChecked() ? 2 : 1;
			long startTime = 0;
			if (timeEntity != null
					&& !TextUtils.isEmpty(timeEntity.starttime)) {
				startTime = ScheduleTimeUtils
						.timeToTimestamp(timeEntity.starttime);
			}
			long endTime = 0;
			if (timeEntity != null
					&& !TextUtils.isEmpty(timeEntity.endtime)) {
				endTime = ScheduleTimeUtils
						.timeToTimestamp(timeEntity.endtime);
			}
			int noticeID = 0;
			if (timeEntity != null) {
				noticeID = timeEntity.noticeid;
			}
			NewScheduleCache.saveCache(priority, startTime, endTime,
					noticeID, addfriends, shareArray, shareType, 2,
					editextStr, recordView.getRecordPath(),
					recordView.getRecordTime());
		}

	}

	// 检查保存按钮是否有效
	private Boolean checkSave() {
		Boolean flag = true;
		if (TextUtils.isEmpty(recordView.getRecordPath())
				&& TextUtils.isEmpty(et_content.getText().toString())) {
			tvSave.setTextColor(getResources().getColor(R.color.b0b0b0));
			flag = false;
		} else {
			tvSave.setTextColor(getResources().getColor(R.color.be3c));
		}
		return flag;
	}

	// 是否存在需要保存的草稿
	private boolean canAlertSave() {
		String editextStr = et_content.getText().toString();
		File file = new File(recordView.getRecordPath());
		boolean canAlert = cbEmergency.isChecked()
				|| !TextUtils.isEmpty(editextStr)
				|| file.isFile()
				|| (timeEntity != null
						&& !TextUtils.isEmpty(timeEntity.starttime) && !TextUtils
							.isEmpty(timeEntity.endtime)) || json.length() != 0
				|| (shareResult != null && shareResult.shareUserList.size() != 0) ? true
				: false;
		return canAlert;
	}

	// 退出保存草稿，有录音或文字等时
	private void quitSave() {
		if (entity != null
				&& !TextUtils.isEmpty(entity.getScheduleId())) {
			finish();
		} else if (canAlertSave()) {
			showDialog("目前有编辑的内容，是否存草稿", 4);
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is sent to quitSave and consumed; key repeats and other
		// keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 按下的如果是返回键，且重复次数为0
			quitSave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
