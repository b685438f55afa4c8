/*
 * An Android screen for editing a task's start time, end time, warning option and weekly reminder.
 * It is seeded from the launching intent's extras and hands the edited values back to the caller.
 * initData fills the fields and applies defaults when the times are missing; a nonzero taskId
 * locks most controls. Taps go through onClick to a date/time dialog, a reminder-time dialog, the
 * NoticeTime screen (its reply is read in onActivityResult), or sendText. The dialogs and
 * onActivityResult write the shared fields taskStartTime, taskEndTime, noticeTimeStr and
 * noticeTime; sendText validates them and returns them with result code 21.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Schedule.NoticeTime;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.UISwitchButton;

import java.util.ArrayList;
import java.util.Calendar;

public class NTaskSetTime extends ParentActivity implements
		OnClickListener{

	private LinearLayout llNoticeSet,ll_notice_all;
	private RelativeLayout rlStartTime, rlEndTime,rlWarnTime,rlNoticeRate,rlNoticeTime;

	private UISwitchButton sb;
	private CheckBox cbMon, cbTue, cbWed, cbThu, cbFri, cbSat, cbSun;

	private TextView tvStartTime, tvEndTime,tvWarnTime,tvNoticeTime;

	private Dialog dialog;

	private DatePicker datePicker;
	private TimePicker timePicker;
	private String taskStartTime, taskEndTime;
	/**
	 * Set by onClick just before showPicker; closeDialog reads it to decide whether the picked
	 * value goes to the start field or the end field.
	 */
	private boolean isStartTime = false;
	
	private long taskId;
	/**
	 * Weekday codes "1" for Monday through "7" for Sunday, matching the check boxes; it comes in
	 * from the intent and is rebuilt from the boxes in sendText.
	 */
	private ArrayList<String> scheduleNoticeArray;
	private String noticeTimeStr;
	/**
	 * Warning-option code that setWarnTime turns into a label; the default 1 shows the no-reminder
	 * label.
	 */
	private int noticeTime=1;
	private int scheduleNotice=0;//0->不提醒,1->提醒
	
	/**
	 * Shows the reminder detail block while the switch is on and hides it when off, touching
	 * visibility only when it actually differs.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				if(llNoticeSet.getVisibility() == View.GONE){
					llNoticeSet.setVisibility(View.VISIBLE);
				}
			}else{
				if(llNoticeSet.getVisibility() == View.VISIBLE){
					llNoticeSet.setVisibility(View.GONE);
				}
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_task_set_time);
		initView();
		initData();
	}

	private void initView() {
		llNoticeSet= (LinearLayout) findViewById(R.id.llNoticeSet);
		ll_notice_all = (LinearLayout) findViewById(R.id.ll_notice_all);
		rlStartTime = (RelativeLayout) findViewById(R.id.rlStartTime);
		rlEndTime = (RelativeLayout) findViewById(R.id.rlEndTime);
		rlWarnTime=(RelativeLayout) findViewById(R.id.rlWarnTime);
		rlNoticeRate= (RelativeLayout) findViewById(R.id.rlNoticeRate);
		rlNoticeTime= (RelativeLayout) findViewById(R.id.rlNoticeTime);
		tvWarnTime=(TextView) findViewById(R.id.tvWarnTime);
		tvNoticeTime=(TextView) findViewById(R.id.tvNoticeTime);
		
		TextView actionbar_right_text = (TextView) findViewById(R.id.back_top_tv_right);
		actionbar_right_text.setOnClickListener(this);
		actionbar_right_text.setText("确定");
		cbMon = (CheckBox) findViewById(R.id.cbMon);
		cbTue = (CheckBox) findViewById(R.id.cbTue);
		cbWed = (CheckBox) findViewById(R.id.cbWed);
		cbThu = (CheckBox) findViewById(R.id.cbThu);
		cbFri = (CheckBox) findViewById(R.id.cbFri);
		cbSat = (CheckBox) findViewById(R.id.cbSat);
		cbSun = (CheckBox) findViewById(R.id.cbSun);
		aq.id(R.id.actionbar_title).text("设置时间");
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		rlStartTime.setOnClickListener(this);
		rlEndTime.setOnClickListener(this);
		rlWarnTime.setOnClickListener(this);
		rlNoticeTime.setOnClickListener(this);
		sb = (UISwitchButton) findViewById(R.id.sb);
		sb.setOnCheckedChangeListener(checkedChangeListener);
		// The listener is attached before this call, so any checked-state change made here or in
		// initData also updates llNoticeSet's visibility.
		sb.setChecked(false);
	}

	private void initData() {
		taskStartTime=getIntent().getStringExtra("taskStartTime");
		taskEndTime=getIntent().getStringExtra("taskEndTime");
		noticeTime=getIntent().getIntExtra("noticeTime", 1);
		scheduleNotice=getIntent().getIntExtra("scheduleNotice", 0);
		noticeTimeStr=getIntent().getStringExtra("noticeTimeStr");
		scheduleNoticeArray=getIntent().getStringArrayListExtra("scheduleNoticeArray");
		taskId = getIntent().getLongExtra("taskId", 0);
		// Missing times fall back to defaults: the start uses getCurrentDay2() and the end uses
		// today's date followed by " 23:59".
		if(TextUtils.isEmpty(taskStartTime)){
			taskStartTime = ScheduleTimeUtils.getCurrentDay2();
		}
		tvStartTime.setText(taskStartTime);
		if(TextUtils.isEmpty(taskEndTime)){
			taskEndTime = ScheduleTimeUtils.getCurrentDay()+" 23:59";
		}
		tvEndTime.setText(taskEndTime);
		tvWarnTime.setText(setWarnTime(noticeTime));
		if(scheduleNotice==1){
			sb.setChecked(true);
		}else{
			sb.setChecked(false);
		}
		if(!TextUtils.isEmpty(noticeTimeStr)){
			tvNoticeTime.setText(noticeTimeStr);
		}
		
		// Each entry "1" to "7" ticks the matching box; other strings do nothing, and a repeated
		// entry just ticks the same box again.
		if(scheduleNoticeArray!=null){
			for (String s : scheduleNoticeArray) { 
				if(s.equals("1")){
					cbMon.setChecked(true);
				}
				if(s.equals("2")){
					cbTue.setChecked(true);
				}
				if(s.equals("3")){
					cbWed.setChecked(true);
				}
				if(s.equals("4")){
					cbThu.setChecked(true);
				}
				if(s.equals("5")){
					cbFri.setChecked(true);
				}
				if(s.equals("6")){
					cbSat.setChecked(true);
				}
				if(s.equals("7")){
					cbSun.setChecked(true);
				}
			}
		}

		// A nonzero taskId locks the time fields, the reminder switch, the weekday boxes and the
		// reminder-time row, and dims them to half opacity. rlWarnTime and the confirm button are
		// not disabled here.
		if(taskId != 0){
			rlStartTime.setClickable(false);
			rlEndTime.setClickable(false);
			rlNoticeRate.setClickable(false);
			rlNoticeTime.setClickable(false);
			sb.setEnabled(false);
			cbMon.setEnabled(false);
			cbTue.setEnabled(false);
			cbWed.setEnabled(false);
			cbThu.setEnabled(false);
			cbFri.setEnabled(false);
			cbSat.setEnabled(false);
			cbSun.setEnabled(false);
			rlStartTime.setAlpha(0.5f);
			rlEndTime.setAlpha(0.5f);
			ll_notice_all.setAlpha(0.5f);
		}
	}

	/**
	 * Finishes without calling setResult, so the caller receives no data from this path.
	 */
	public void OnClickTopLeft(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlStartTime:
			isStartTime = true;
			showPicker();
			break;
		case R.id.rlEndTime:
			isStartTime = false;
			showPicker();
			break;
		// Request code 10 is sent, but onActivityResult matches the reply only by its result code,
		// 41.
		case R.id.rlWarnTime:
			Intent intent = new Intent(this, NoticeTime.class);
			intent.putExtra("noticeId", noticeTime);
			startActivityForResult(intent, 10);
			break;
		case R.id.rlNoticeTime:
			showTimePicker();	
			break;
		case R.id.back_top_tv_right:
			sendText();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Checks run in this order: start time set, end time set, then (only when reminders are on) at
	 * least one weekday and a non-blank reminder time, and finally the end not before the start. A
	 * failed check shows a toast and keeps the screen open.
	 */
	private void sendText(){
		scheduleNotice=sb.isChecked()?1:0;
		if(TextUtils.isEmpty(taskStartTime)){
			MyToast(this, "请设置开始时间");
		}else if(TextUtils.isEmpty(taskEndTime)){
			MyToast(this, "请设置截止时间时间");
		}else{
			if(scheduleNotice==1){
				if(sb.isChecked()){
					if(scheduleNoticeArray==null){
						scheduleNoticeArray=new ArrayList<String>();
					}
					// The list is cleared and rebuilt from the boxes, so weekdays that came in
					// through the intent but are now unticked are dropped.
					scheduleNoticeArray.clear();
					if(cbMon.isChecked()){
						scheduleNoticeArray.add("1");
					}
					if(cbTue.isChecked()){
						scheduleNoticeArray.add("2");
					}
					if(cbWed.isChecked()){
						scheduleNoticeArray.add("3");
					}
					if(cbThu.isChecked()){
						scheduleNoticeArray.add("4");
					}
					if(cbFri.isChecked()){
						scheduleNoticeArray.add("5");
					}
					if(cbSat.isChecked()){
						scheduleNoticeArray.add("6");
					}
					if(cbSun.isChecked()){
						scheduleNoticeArray.add("7");
					}
					if(scheduleNoticeArray.size()==0){
						MyToast(this, "请设置提醒频率");
						return;
					}
				}
				if(TextUtils.isEmpty(tvNoticeTime.getText().toString().trim())){
					MyToast(this, "请设置提醒时间");
					return;
				}
			}
			// Timestamps are scaled by 1000 to milliseconds, the same unit closeDialog uses when
			// comparing against System.currentTimeMillis.
			long startTime=ScheduleTimeUtils.timeToTimestamp(taskStartTime)*1000;
			long endTime=ScheduleTimeUtils.timeToTimestamp(taskEndTime)*1000;
			if(TimeCalculate.isBiger(startTime, endTime)){
				MyToast(this, "截止时间不能小于开始时间");
			}else{
				Intent intent = new Intent();
				intent.putExtra("taskStartTime", taskStartTime);
				intent.putExtra("taskEndTime", taskEndTime);
				intent.putExtra("noticeTime", noticeTime);
				intent.putExtra("scheduleNotice", scheduleNotice);
				intent.putStringArrayListExtra("scheduleNoticeArray", scheduleNoticeArray);
				// With reminders off, noticeRate 0 and an empty noticeTimeStr are sent. The
				// weekday list is not rebuilt on that path, so it goes back exactly as it arrived,
				// possibly null.
				if(scheduleNotice==0){
					intent.putExtra("noticeRate", 0);
					intent.putExtra("noticeTimeStr", "");
				}else{
					intent.putExtra("noticeTimeStr", noticeTimeStr);
				}
				// The caller must look for result code 21 to pick up these extras.
				setResult(21, intent);
				finish();
			}
		}
	}
	private void showPicker(){
		// A new picker is built only when none is showing, so a second tap while it is open does
		// not stack another dialog.
		if (dialog == null || !dialog.isShowing()){
			dialog = new Dialog(this);
			dialog.setTitle("请选择时间");
			View view = LayoutInflater.from(this).inflate(
					R.layout.picker_dialog, null);
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			// The dialog takes 85 percent of each screen dimension; for example, a 1080-pixel-wide
			// screen gives a width of 918.
			lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85); // 宽度
			lp.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85); // 高度
			dialogWindow.setAttributes(lp);
			dialog.show();
			datePicker = (DatePicker) view.findViewById(R.id.datePicker);
			timePicker = (TimePicker) view.findViewById(R.id.timePicker);

			Calendar calendar = Calendar.getInstance();

			// The picker is forced into 24-hour mode so that getCurrentHour matches the HH part of
			// the string built in closeDialog.
			if (!timePicker.is24HourView()) {
				timePicker.setIs24HourView(true);
			}
			// Both the start and the end pickers are preset from taskStartTime. time[1] is treated
			// as a 1-based month and lowered by one, because DatePicker months are zero-based.
			if(!TextUtils.isEmpty(taskStartTime)){

				int [] time = TimeCalculate.time(taskStartTime);
				datePicker.updateDate(time[0], time[1]-1, time[2]);
				timePicker.setCurrentHour(time[3]);
				timePicker.setCurrentMinute(time[4]);

			}else{
				timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			}
			Button closebtn = (Button) view.findViewById(R.id.closeBtn);
			closebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					closeDialog();
				}
			});
		}
	}

	private void closeDialog(){
		if (datePicker != null) {
			// The picks are turned into "yyyy-MM-dd HH:mm", with addZero padding each part; a
			// month index of 2 becomes "03".
			String chooseDate = datePicker.getYear() + "-"
					+ TimeCalculate.addZero((datePicker.getMonth() + 1)) + "-"
					+ TimeCalculate.addZero(datePicker.getDayOfMonth())
					+ " "
					+ TimeCalculate.addZero(timePicker.getCurrentHour())
					+ ":"
					+ TimeCalculate.addZero(timePicker.getCurrentMinute());

			long startTime= ScheduleTimeUtils.timeToTimestamp(chooseDate)*1000;
			// There is a one-minute grace period: a pick counts as in the past only if it is
			// earlier than now minus 60000 ms, so choosing the current minute still passes. The
			// check applies to both the start and end times.
			long sysTime=System.currentTimeMillis()-60000;
			// The dialog closes on both branches; after a rejected pick, the field keeps its
			// previous value.
			dialog.dismiss();
			if(TimeCalculate.isBiger(sysTime, startTime)){
				MyToast(this,"对不起，不能使用月光宝盒回到过去！");
			}else{
				if(isStartTime){
					taskStartTime = chooseDate;
					tvStartTime.setText(taskStartTime);
				}else{
					taskEndTime = chooseDate;
					tvEndTime.setText(taskEndTime);
				}
			}


		}
	}
	/**
	 * A fresh dialog is built on every call and always opens at the current clock time, not at the
	 * saved noticeTimeStr.
	 */
	private void showTimePicker(){
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("请选择提醒时间");
		View view = LayoutInflater.from(this).inflate(
				R.layout.timer_picker, null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85); // 宽度
		dialogWindow.setAttributes(lp);
		dialog.show();
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);

		Calendar calendar = Calendar.getInstance();

		if (!timePicker.is24HourView()) {
			timePicker.setIs24HourView(true);
		}
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		Button closebtn = (Button) view.findViewById(R.id.closeBtn);
		closebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The hour and minute are padded to HH:mm; for example, 9 and 5 become "09:05".
				String delayTimeStr=TimeCalculate.addZero(timePicker.getCurrentHour())+":"+TimeCalculate.addZero(timePicker.getCurrentMinute());
				noticeTimeStr=delayTimeStr;
				tvNoticeTime.setText(delayTimeStr);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is examined. Code 41 carries the choice under "NoticeId", spelled
		// differently from the "noticeId" extra sent out. Null data returns early and skips the
		// super call.
		switch (resultCode) {
		case 41:
			if(data!=null){
				noticeTime=data.getIntExtra("NoticeId", 1);
				tvWarnTime.setText(setWarnTime(noticeTime));
			}else{
				return;
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Maps warning codes 1 to 10 to their labels; any other code yields an empty string, which
	 * leaves tvWarnTime blank.
	 */
	private String setWarnTime(int noticeTime){
		String warnTime="";
		switch (noticeTime) {
		case 1:
			warnTime="不提醒";
			break;
		case 2:
			warnTime="结束时";
			break;
		case 3:
			warnTime="结束前5分钟";
			break;
		case 4:
			warnTime="结束前10分钟";
			break;
		case 5:
			warnTime="结束前15分钟";
			break;
		case 6:
			warnTime="结束前30分钟";
			break;
		case 7:
			warnTime="结束前1小时";
			break;
		case 8:
			warnTime="结束前2小时";
			break;
		case 9:
			warnTime="结束前一天";
			break;
		case 10:
			warnTime="结束前一周";
			break;

		default:
			break;
		}
		return warnTime;
	}
}
