/*
 * A dialog that shows a date picker and a 24-hour time picker from the picker_dialog layout, with
 * a close button that forwards its click to an optional listener. The getters read the pickers'
 * current values: the date as the long that TimeUtils makes from a yyyy-MM-dd string, and the time
 * as zero-padded "HH:mm" text or as milliseconds since midnight. setDate and setTime push values
 * back into the pickers. The picker fields are only set by init in the constructor, so every other
 * method relies on that having run.
 */
package com.quarebex.bchat.UI;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.quarebex.bchat.R;
import com.quarebex.bchat.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends Dialog implements android.view.View.OnClickListener{
	
	private DatePicker datePicker;
	private TimePicker timePicker;
	private OnButtonClickListener mListener;
	
	public DateTimePickerDialog(Context context) {
		super(context);
		setContentView(R.layout.picker_dialog);
		init();
	}

	
	private void init() {
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		// Forces the 24-hour display so that getCurrentHour reads back in the range 0 to 23.
		if (!timePicker.is24HourView()) {
			timePicker.setIs24HourView(true);
		}
		
		Button closebtn = (Button) findViewById(R.id.closeBtn);
		closebtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// The click does nothing if no listener is set, and the dialog is not dismissed here.
		if (mListener != null) {
			mListener.onClick();
		}
	}
	
	public long getDateLong() {
		// DatePicker months are 0-based, so 1 is added before formatting; for example, March comes
		// back from getMonth() as 2 and is passed as 3.
		String str = TimeUtils.TimeChangeStr(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
		return TimeUtils.stringToLongByFormat(str, "yyyy-MM-dd");
	}
	
	public String getTimeString() {
		return new StringBuilder().append(TimeUtils.one2Two(timePicker.getCurrentHour())).append(":").append(TimeUtils.one2Two(timePicker.getCurrentMinute())).toString();
	}
	
	public long getTimeLong() {
		// Gives milliseconds since midnight, for example 09:30 -> (9*3600 + 30*60)*1000 =
		// 34,200,000. Even 23:59 gives 86,340,000, which fits in an int.
		return (timePicker.getCurrentHour() * 60 * 60 + timePicker.getCurrentMinute() * 60) * 1000;
	}

	public int getHour(){
		return timePicker.getCurrentHour();
	}
	
	public int getMinute(){
		return timePicker.getCurrentMinute();
	}
	
	public void setDateVisibility(int visibilty) {
		datePicker.setVisibility(visibilty);
	}
	public void setTimeVisibility(int visibilty) {
		timePicker.setVisibility(visibilty);
	}
	public void setDate(String str){
		// Null or empty text leaves the picker unchanged.
		if (!TextUtils.isEmpty(str)) {
			// The text must match this pattern of year, month and day digits, each followed by its
			// literal character.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			Date date = null;
			try {
				date = sdf.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A parse failure is only printed and leaves date null, so the picker keeps its
			// current date.
			if (date == null) {
				return;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.MONTH is 0-based like DatePicker, so no adjustment is needed.
			datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
	}
	
	public void setTime(long time){
	      // This is the inverse of getTimeLong. Seconds and milliseconds are dropped by integer
	      // division, so 34,200,000 -> 570 minutes -> h = 9, m = 30.
	      time /=(1000 * 60);
	      long h = time / (60);
	      long m = time % (60);
	      timePicker.setCurrentHour(Integer.parseInt(h+""));
	      timePicker.setCurrentMinute(Integer.parseInt(m+""));
	}
	
	public interface OnButtonClickListener {
		public void onClick();
	}
	
	public void setOnButtonClickListener(OnButtonClickListener clickListener) {
		mListener = clickListener;
	}
}
