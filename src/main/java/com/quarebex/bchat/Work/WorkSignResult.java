/*
 * Confirms a finished sign action. It reads "action" (0 sign-in, 1 sign-out, 2 outing) and the
 * parcelable "result" from the launching intent, then shows the matching title, status, time and
 * address. The top-right button opens ReleaseNew with a SignShareEntity built from the same
 * result; the back and OK buttons close the screen.
 */
package com.quarebex.bchat.Work;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignInSubmitResult;
import com.quarebex.bchat.SeiviceReturn.SignShareEntity;
import com.quarebex.bchat.utils.Utils;

public class WorkSignResult extends ParentActivity{
	//签到签退结果页面
	static final int REQUEST_WORKSIGN = 1;  //从发起页面返回
	private int action;//签到的action
	private SignInSubmitResult mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_sign_result);
		aq.id(R.id.top_imagebutton1).image(R.drawable.img_back);
		aq.id(R.id.top_imagebutton2).image(R.drawable.work_sign_result_right);
		Intent intent = getIntent();
		//获取动作 
		action = intent.getIntExtra("action", 0);
		//获取结果集
		mResult = intent.getParcelableExtra("result");
		// Values other than 0, 1 or 2 leave the title and status text as the layout defines them.
		switch(action){
			case 0:
				aq.id(R.id.actionbar_title).text("签到");
				aq.id(R.id.tvState).text("签到成功");
				break;
			case 1:
				aq.id(R.id.actionbar_title).text("签退");
				aq.id(R.id.tvState).text("签退成功");
				break;
			case 2:
				aq.id(R.id.actionbar_title).text("外出");
				aq.id(R.id.tvState).text("外出签到成功");
				break;
			default:
				break;
		}
		// mResult must be present in the intent; its date is in seconds and becomes milliseconds
		// here.
		aq.id(R.id.tvSignTime).text(Utils.getSignInSubmitResultTime(mResult.date*1000));//时间
		aq.id(R.id.tvSignAddress).text(mResult.signAddress);//地址
	}
	

	public void OnClickTopLeft(View view) {
		finish();
	}
	public void OnClickTopRight(View view) {
		Intent intent = new Intent(this, ReleaseNew.class);
		intent.putExtra("type", 7);
		SignShareEntity share = new SignShareEntity();
		// The share type encodes the action as 7 + action: sign-in gives "7", sign-out "8", outing
		// "9".
		share.setType(String.valueOf(7 + action));
		share.setSignAddress(mResult.signAddress);
		share.setRecordTime(mResult.date * 1000);
		intent.putExtra("shareEntity", share);
		try {
			startActivityForResult(intent ,REQUEST_WORKSIGN);
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "Call ReleaseNew failed", ex);
		}
	}
	public void onClickOK(View view) {
		finish();
	}
}
