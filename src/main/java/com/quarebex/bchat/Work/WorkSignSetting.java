package com.quarebex.bchat.Work;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarebex.bchat.HttpController.SignManagerController;
import com.quarebex.bchat.Interfaces.CommonCallbackListener;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Sign.RuleManager.WorkSignManager_;

/**
 * 考勤设置: opened from the sign-in screen's top-right button. The company's sign managers get
 * the row that opens rule management (WorkSignManager); everyone else sees only the hint.
 */
public class WorkSignSetting extends ParentActivity {

	private View ll_sign_rule;
	private TextView tv_setting_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_sign_setting);
		aq.id(R.id.actionbar_title).text("考勤设置");
		ll_sign_rule = findViewById(R.id.ll_sign_rule);
		tv_setting_hint = (TextView) findViewById(R.id.tv_setting_hint);
		ll_sign_rule.setVisibility(View.GONE);
		// isSignManager calls back only when the server says this user manages the rules.
		SignManagerController.getInstance(this, aq).isSignManager(
				new CommonCallbackListener() {
					@Override
					public void callBack() {
						ll_sign_rule.setVisibility(View.VISIBLE);
						tv_setting_hint.setVisibility(View.GONE);
					}
				});
	}

	public void onClickSignRule(View view) {
		jump(WorkSignManager_.class);
	}

	public void OnClickTopLeft(View view) {
		finish();
	}
}
