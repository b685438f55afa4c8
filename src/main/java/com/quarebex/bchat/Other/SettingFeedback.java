/*
 * Feedback form. The top-right button is wired to onClick, which trims the text and either asks
 * for input or calls feedSubmit. feedSubmit sends the text under the key "context" in a
 * "user.createFeedBack" request to Constant.BASE_URL. A 200 status with a JSON body shows a
 * success toast and closes the screen. Any other reply shows a failure toast and keeps the text
 * for a retry.
 */
package com.quarebex.bchat.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFeedback extends ParentActivity implements View.OnClickListener {
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback);
		
		((AQuery) aq.id(R.id.actionbar_title)).text("意见反馈");
		((AQuery) aq.id(R.id.grouptruct_top_btn_right)).text("提交");
		editText = (EditText)findViewById(R.id.feed_edit);

		((AQuery) aq.id(R.id.grouptruct_top_btn_right)).clicked(this);
	} 
	@Override
	public void onClick(View arg0) {
		String feedStr = editText.getText().toString().trim();
		// Whitespace-only input is empty after trim and is rejected here.
		if (feedStr == null ||feedStr.equals("")) {
			MyToast(this, "请输入反馈意见");
		}else{
			feedSubmit(feedStr);
		}
	}
	
	private void feedSubmit(String content ) {

		// The loading dialog stays up until the callback cancels it, whatever the outcome.
		loadingShow(this);
		JSONObject Obj = new JSONObject();
		try {
			Obj.put("context", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		BaseAjaxCallback<JSONObject> mAjaxCallback = new BaseAjaxCallback<JSONObject>(this) {
			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				loadingCancel();

				// Success depends only on the HTTP status and a non-null body; the body's contents
				// are not inspected.
				if (status.getCode() == 200 && json != null) {
					MyToast(SettingFeedback.this, "提交成功");
					finish();
				} else {
					MyToast(SettingFeedback.this, "提交失败");
				}
			};
		};
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.createFeedBack", Obj), JSONObject.class,
				mAjaxCallback);
	}
	
	public void OnClickTopLeft(View v) {
		finish();
	}

}
