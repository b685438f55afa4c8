/*
 * Edits a schedule item's start time, end time and reminder, and returns them as a
 * TimeSettingEntity with result code 63. Start and end default from the date extra or a passed-in
 * TimeSettingEntity. They are changed through a date-and-time picker whose close button writes
 * into the tapped field, and check validates them before returning. The reminder is picked in
 * NoticeTimeStart with request code 41 and kept as noticeId.
 */
package com.quarebex.bchat.Work.Schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.TimeSettingEntity;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 时间设置页
 * 
 */
public class TimeSetting extends ParentActivity implements View.OnClickListener {

	private TextView ab_right_text;
	private TextView startText;
	private TextView endText;
	/**
	 * 1 when the picker edits the start field and 2 for the end field. onClick sets it before
	 * opening the dialog, and closeDialog reads it.
	 */
	private int textFlag = 0;
	private String date = "";

	/*
	 * picker Dialog
	 */
	private Dialog dialog;
	private DatePicker datePicker;
	private TimePicker timePicker;

	private TextView noticeText;
	private TimeSettingEntity timeEntity;
	/**
	 * Reminder id from 1 to 10, shown as noticeStr[noticeId - 1].
	 */
	private int noticeId = 1;
	private Boolean IsEdit = false;
	private String[] noticeStr = { "不提醒", "开始时", "开始前5分钟", "开始前10分钟", "开始前15分钟",
			"开始前30分钟", "开始前1小时", "开始前2小时", "开始前1天", "开始前一周" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timesetting);
		initView();
		initDate();
	}

	private void initView() {
		ab_right_text = (TextView) findViewById(R.id.back_top_tv_right);
		startText = (TextView) findViewById(R.id.startText);
		endText = (TextView) findViewById(R.id.endText);
		noticeText = (TextView) findViewById(R.id.noticeText);
		((AQuery)aq.id(R.id.actionbar_title)).text("设置时间");
		ab_right_text.setText("确定");
		ab_right_text.setOnClickListener(this);
		startText.setOnClickListener(this);
		endText.setOnClickListener(this);
		noticeText.setOnClickListener(this);
	}

	private void initDate() {
		Intent intent = getIntent();
		timeEntity = (TimeSettingEntity) intent.getSerializableExtra(
				"TimeEntity");
		date = intent.getStringExtra("date");
		IsEdit = intent.getBooleanExtra("IsEdit", false);
		// If the date is today, the start is the current time. Any other date spans 00:00 to
		// 23:59, and no date behaves like today.
		if (date != null) {
			if (ScheduleTimeUtils.isToday(date)) {
				startText.setText(ScheduleTimeUtils.getCurrentDay2());
				endText.setText(ScheduleTimeUtils.getCurrentDay() + " 23:59");
			} else {
				startText.setText(date + " 00:00");
				endText.setText(date + " 23:59");
			}
		} else {
			startText.setText(ScheduleTimeUtils.getCurrentDay2());
			endText.setText(ScheduleTimeUtils.getCurrentDay() + " 23:59");
		}
		// A passed-in entity overrides these defaults. Ids outside 1 to 10 fall back to the first
		// label; for example, noticeid 3 shows noticeStr[2].
		if (timeEntity != null) {
			startText.setText(timeEntity.starttime);
			endText.setText(timeEntity.endtime);
			if (timeEntity.noticeid > 0 && timeEntity.noticeid < 11) {
				noticeId = timeEntity.noticeid;
				noticeText.setText(this.noticeStr[noticeId - 1]);
			} else {
				noticeText.setText(this.noticeStr[0]);
			}
		} else {
			noticeText.setText(this.noticeStr[0]);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.noticeText:
			intent = new Intent(TimeSetting.this, NoticeTimeStart.class);
			intent.putExtra("noticeId", noticeId);
			startActivityForResult(intent, 41);
			break;
		case R.id.startText:
			textFlag = 1;
			// The picker opens at the entity's original start time, not the currently shown text.
			// Without an entity it opens at the current time.
			if (timeEntity != null && timeEntity.starttime != null) {
				showPickerDialog(ScheduleTimeUtils
						.timeToTimestamp(timeEntity.starttime));
			} else {
				showPickerDialog(0);
			}

			break;
		case R.id.endText:
			textFlag = 2;
			if (timeEntity != null && timeEntity.endtime != null) {
				showPickerDialog(ScheduleTimeUtils
						.timeToTimestamp(timeEntity.endtime));
			} else {
				showPickerDialog(0);
			}
			break;
		case R.id.back_top_tv_right:
			// Returns only if check passes, and the entity is rebuilt from the shown texts.
			if (check()) {
				intent = new Intent();
				intent.putExtra("timeEntity", getTimeEntity());
				setResult(63, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private Boolean check() {
		Boolean b = true;
		if (TextUtils.isEmpty(startText.getText().toString())) {
			Toast.makeText(this, "请选择开始时间", 1500).show();
			b = false;
		} else if (TextUtils.isEmpty(endText.getText().toString())) {
			Toast.makeText(this, "请选择结束时间", 1500).show();
			b = false;
		} else if (ScheduleTimeUtils.timeToTimestamp(startText.getText().toString()) > ScheduleTimeUtils.timeToTimestamp(endText.getText().toString())) {
			Toast.makeText(this, "开始时间不能大于结束时间", 1500).show();
			b = false;
		}
		return b;
	}

	/**
	 * return TimeSettingEntity
	 */
	private TimeSettingEntity getTimeEntity() {
		TimeSettingEntity timeEntity = new TimeSettingEntity();
		timeEntity.starttime = startText.getText().toString().trim();
		timeEntity.endtime = endText.getText().toString().trim();
		timeEntity.noticeid = noticeId;
		return timeEntity;
	}

	/**
	 * 弹出时间
	 * 
	 * @param datetime
	 */
	private void showPickerDialog(long datetime) {
		// A new dialog is built only when none is showing, so taps while it is open are ignored.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(this);
			dialog.setTitle("请选择时间");
			View view = LayoutInflater.from(this).inflate(
					R.layout.picker_dialog, null);
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85); // 宽度
			lp.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85); // 高度
			dialogWindow.setAttributes(lp);
			dialog.show();
			datePicker = (DatePicker) view.findViewById(R.id.datePicker);
			timePicker = (TimePicker) view.findViewById(R.id.timePicker);

			Calendar calendar = Calendar.getInstance();
			// datetime is in seconds, hence the multiplication. Zero leaves the calendar at the
			// current time.
			if (datetime > 0) {
				calendar.setTimeInMillis(datetime * 1000);
			}
			datePicker.updateDate(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));

			// 24-hour mode makes getCurrentHour return 0 to 23, matching the HH part closeDialog
			// writes.
			if (!timePicker.is24HourView()) {
				timePicker.setIs24HourView(true);
			}
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

			Button closebtn = (Button) view.findViewById(R.id.closeBtn);
			// Closing through this button is what copies the picked value into the field.
			closebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					closeDialog();
				}
			});
		}
	}

	/**
	 * dialog close
	 */
	private void closeDialog() {
		// Builds yyyy-MM-dd HH:mm. DatePicker months are zero-based, so month index 0, day 5, hour
		// 9 and minute 7 give "-01-05 09:07".
		String date = datePicker.getYear() + "-"
				+ new DecimalFormat("00").format((datePicker.getMonth() + 1))
				+ "-"
				+ new DecimalFormat("00").format((datePicker.getDayOfMonth()))
				+ " "
				+ new DecimalFormat("00").format((timePicker.getCurrentHour()))
				+ ":"
				+ new DecimalFormat("00").format((timePicker.getCurrentMinute()));
		dialog.dismiss();
		if (textFlag == 1) {
			startText.setText(date);
		}
		if (textFlag == 2) {
			endText.setText(date);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case 41:
				String noticeStr = data.getStringExtra("NoticeTime");
				// noticeId is updated even when the label is empty, and defaults to 1 if the extra
				// is absent. The label changes only for a non-empty string.
				noticeId = data.getIntExtra("NoticeId", 1);
				if (!TextUtils.isEmpty(noticeStr)) {
					noticeText.setText(noticeStr);
				}
				break;
			}
		}
	}

	/**
	 * 返回（放弃修改）
	 */
	public void OnClickTopLeft(View v) {
		// Finishes without setResult, so the caller receives a cancelled result and no changes.
		finish();
	}
}
