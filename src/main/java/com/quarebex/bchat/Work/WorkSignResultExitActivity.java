/*
 * Shows the outcome of signing out from the Status and ResultExitTime extras: status 0 with no
 * time shows the failure panel, status 0 or 1 shows the success message, and status 3 shows the
 * red early-leave styling. The back key and the top-left button both return to WorkSign_ with
 * CLEAR_TOP and SignWork set to SignSetting, then finish. The OK button opens RankActivity.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.Login.RankActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 
 * @ClassName: WorkSignResultExitActivity 
 * @Description: 签退状态页面
 *
 */
@EActivity(R.layout.work_sign_result_exit)
public class WorkSignResultExitActivity extends ParentActivity {
	@ViewById
	TextView actionbar_title;
	@ViewById
	Button btnSure;
	@ViewById
	RelativeLayout image_bg;
	@ViewById
	TextView tvState, tvTime, tvContentOne, tvContentTwo;
	@ViewById
	LinearLayout work_no, work_ok;
	
	/**
	 * Defaults to 0 when the Status extra is absent, which counts as a failure unless a time is
	 * also present.
	 */
	private int isstatus; // 签到状态
	private String nowtime;
	@AfterViews
	void initView(){
		actionbar_title.setText("工作考勤");
		// 根据状态来控制第一行文字提示语
		
		isstatus = getIntent().getIntExtra("Status", 0);
		nowtime = getIntent().getStringExtra("ResultExitTime");
		tvTime.setText(nowtime);
		// A null or empty time with status 0 shows the failure panel; with a time present, status
		// 0 falls through to the success case.
		if (isstatus == 0 && (nowtime == null || nowtime.equals(""))) {
			work_ok.setVisibility(View.GONE);
			work_no.setVisibility(View.VISIBLE);
		} else {
			// Status 2 and other values hit the default case and leave the layout as inflated.
			switch (isstatus) {
			case 0: // 正常签退
			case 1:
				tvState.setText("签退成功");
				tvState.setTextColor(getResources().getColor(R.color.a00be3c));
				tvContentOne.setText("工作辛苦啦");
				tvContentTwo.setText("别忘了汇报任务进度让老板看到哦！");
				image_bg.setBackgroundResource(R.drawable.sign_in_early);
				break;
			case 3: // 早退
				tvState.setText("你早退了");
				tvState.setTextColor(getResources().getColor(R.color.fa5a5a));
				tvContentOne.setVisibility(View.GONE);
				tvContentTwo.setText("感谢您为公司做出的贡献！");
				btnSure.setBackgroundResource(R.drawable.checkin_ok_bg_red);
				image_bg.setBackgroundResource(R.drawable.sign_in_late_bg);
				break;
			default:
				break;
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held key acts only once; other keys go to the parent
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 返回签到页面
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(WorkSignResultExitActivity.this,
					WorkSign_.class);
			intent.putExtra("SignWork", "SignSetting");
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void OnClickTopLeft(View view){
		Intent intent = new Intent();
		// CLEAR_TOP drops activities above an existing WorkSign_ instance, and finish removes this
		// page.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(WorkSignResultExitActivity.this, WorkSign_.class);
		intent.putExtra("SignWork", "SignSetting");
		startActivity(intent);
		finish();
	}

	/**
	 * This page is not finished, so going back from the ranking screen returns here.
	 */
	public void onClickOK(View view){
		// 跳转到排行榜页面
		Intent xx = new Intent(WorkSignResultExitActivity.this,
				RankActivity.class);
		xx.putExtra("WorkSignIn", true);
		startActivity(xx);
	}
}
