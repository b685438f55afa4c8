/*
 * Shows the result of a work check-in using the "Status" and "ResultInTime" extras.
 * AndroidAnnotations binds the @ViewById fields and runs initView after the layout is set. Back
 * and top-left both return to WorkSign_. Top-right packs the check-in into a SignShareEntity for
 * ReleaseNew, and the OK button opens RankActivity.
 */
package com.quarebex.bchat.Work;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.Login.RankActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignShareEntity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 工作签到结果
 *
 */
@EActivity(R.layout.work_sign_result_in)
public class WorkSignResultInActivity extends ParentActivity {
	/**
	 * Request code used when launching ReleaseNew to share the check-in.
	 */
	final static int REQUEST_WORKSIGN = 1;
	@ViewById
	Button btnSure;
	@ViewById
	TextView tvState, tvContent, tvTime;
	@ViewById
	RelativeLayout image_bg;
	/**
	 * Read once in initView and reused by OnClickTopRight to derive the late flag.
	 */
	private int isstatus;
	@ViewById
	LinearLayout work_no, work_ok;
	private String nowtime;
	@ViewById
	TextView actionbar_title;

	@AfterViews
	void initView() {
		actionbar_title.setText("工作考勤");

		isstatus = getIntent().getIntExtra("Status", 0);
		// 获取签到时间
		nowtime = getIntent().getStringExtra("ResultInTime");
		tvTime.setText(nowtime);
		// Status 0 with no time means there is no record, so the work_no panel is shown. Status 0
		// with a time is treated as a success, like 1.
		if ((isstatus == 0) && (nowtime == null || nowtime.equals(""))) {
			work_ok.setVisibility(View.GONE);
			work_no.setVisibility(View.VISIBLE);
		} else {
			// Status 2 applies the late styling. Any value other than 0, 1 or 2 leaves the
			// layout's default text and backgrounds.
			switch (isstatus) {
			case 0:
			case 1:
				tvState.setText("签到成功");
				tvState.setTextColor(getResources().getColor(R.color.a00be3c));
				tvContent.setText("记得按时完成任务哦！");
				image_bg.setBackgroundResource(R.drawable.sign_in_early);

				break;
			case 2:
				tvState.setText("你迟到了");
				tvState.setTextColor(getResources().getColor(R.color.fa5a5a));
				tvContent.setText("下次记得早起哦！");
				btnSure.setBackgroundResource(R.drawable.checkin_ok_bg_red);
				image_bg.setBackgroundResource(R.drawable.sign_in_late_bg);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Checking repeat count 0 keeps a held key from launching WorkSign_ repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			// With CLEAR_TOP, an existing WorkSign_ in the task is brought forward and the
			// activities above it are closed; finish then removes this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(WorkSignResultInActivity.this, WorkSign_.class);
			intent.putExtra("SignWork", "SignSetting");
			startActivity(intent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void OnClickTopLeft(View view) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(WorkSignResultInActivity.this, WorkSign_.class);
		intent.putExtra("SignWork", "SignSetting");
		startActivity(intent);
		finish();
	}

	public void OnClickTopRight(View view) {
		Intent intent = new Intent(WorkSignResultInActivity.this,
				ReleaseNew.class);
		intent.putExtra("type", 7);
		SignShareEntity share = new SignShareEntity();
		share.setType("7");
		// The late flag is "1" only for status 2; for example, status 1 gives "0". Missing extras
		// default to 0.
		share.setIsLate(isstatus == 2 ? "1" : "0");
		share.setSignId(getIntent().getLongExtra("SignId", 0));
		share.setRecordTime(getIntent().getLongExtra("SignTime", 0));
		share.setRank(getIntent().getIntExtra("Rank", 0));
		intent.putExtra("shareEntity", share);
		try {
			// A missing ReleaseNew is only logged, so the tap silently does nothing.
			startActivityForResult(intent, REQUEST_WORKSIGN);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "Call ReleaseNew failed", e);
		}
	}

	public void onClickOK(View view) {
		Intent it = new Intent(this, RankActivity.class);
		startActivity(it);
	}
}
