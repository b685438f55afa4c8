/*
 * Lets the user pick a reminder time from a radio group and returns it to the caller. The button
 * whose tag equals the incoming "noticeId" extra is pre-checked. Any later check change returns
 * that button's text and numeric tag with result code 41, then finishes the activity.
 */
package com.quarebex.bchat.Work.Schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

/**
 * 提醒时间选择
 */
public class NoticeTime extends ParentActivity {
	private TextView abRightText;
	private RadioGroup noticeRadioGroup;
	private String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticetime);
		((AQuery) aq.id(R.id.actionbar_title)).text("提醒时间");

		noticeRadioGroup = (RadioGroup) findViewById(R.id.radiobutton_notice);
		int noticeId=getIntent().getIntExtra("noticeId", 0);
		// Only ids 1–10 pre-check a button; the default 0 leaves none checked. The lookup relies
		// on each button's tag being its id as text.
		if(noticeId>0&&noticeId<11){
			noticeRadioGroup.check(noticeRadioGroup.findViewWithTag(noticeId+"").getId());
		}
		// Attached after the pre-check, so the programmatic check does not immediately return a
		// result and close.
		noticeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) findViewById(checkedId);
						result = rb.getText().toString();
						Intent intent = new Intent();
						intent.putExtra("NoticeTime", result);
						// The tag is parsed as an int, so every button's tag must be numeric text.
						intent.putExtra("NoticeId", Integer.parseInt(rb.getTag()+""));
						setResult(41, intent);
						finish();

					}
				});
	}

	/**
	 * Closes without setting a result.
	 */
	public void OnClickTopLeft(View v) {
		finish();
	}

}
