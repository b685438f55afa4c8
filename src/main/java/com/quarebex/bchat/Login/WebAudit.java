/*
 * Shows the state of a request to join an organization, using the applyStatus string and the
 * ApplyInfo object passed in the Intent. Status "0" or "1" shows the waiting text, and the next
 * button cancels the request. Status "2" shows the rejected text and swaps the next button for a
 * reapply button. Status "3" makes the next button open the phone dialer. The reset and cancel
 * calls post the applyId to the server and update the screen from result.success. The back key,
 * the top-left button and a successful cancel all leave through jumpToCorchange.
 */
package com.quarebex.bchat.Login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Other.CorChange;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAudit extends ParentActivity {
	private String loginResultInfo = "";
	private ReturnWebAudit mWebAudit;
	private String applyStatus = "";
	private ReturnjoinResult.Result.ApplyInfo info;
	/**
	 * Read by jumpToCorchange to decide between returning a result and starting CorChange.
	 */
	private String activityname = "";//判断从哪个Activity中进来的action

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.login_webaudit);
		
		((AQuery) aq.id(R.id.actionbar_title)).text("加入审核");
		
		applyStatus = getIntent().getStringExtra("applyStatus");
		info = (ReturnjoinResult.Result.ApplyInfo) getIntent().getSerializableExtra("ApplyInfo");
		activityname = getIntent().getStringExtra("activityname");
		
		( (AQuery) aq.id(R.id.textView2)).text(info.companyName);
		// A zero or negative applyTime shows the current device time instead of the applied time.
		if (info.applyTime > 0) {
			String time = TimeCalculate.getTime(this, Long.toString(info.applyTime));
			((AQuery) aq.id(R.id.textView4)).text("申请时间：" + time);
			
			if(!TextUtils.isEmpty(time)){
				// A formatted time that begins with a minus sign is replaced by the current device
				// time.
				if(time.startsWith("-")){
					((AQuery) aq.id(R.id.textView4)).text("申请时间：" + TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));
				}
			}
		} else {
			((AQuery) aq.id(R.id.textView4)).text("申请时间：" + TimeCalculate.getTimeFromStamp(System.currentTimeMillis()));
		}

		if(applyStatus.equals("0") || applyStatus.equals("1")){//等待管理员审核和管理员审批中
			((AQuery) aq.id(R.id.textView31)).visible();
		}else if(applyStatus.equals("2")){//管理员已拒绝
			((AQuery) aq.id(R.id.textView31)).gone();
			((AQuery) aq.id(R.id.textView32)).visible();
			((AQuery) aq.id(R.id.button_next)).gone();
			((AQuery) aq.id(R.id.button_re)).visible();
		}else if(applyStatus.equals("3")){//您的审批信息已过期
			
		}

		
	}

	
	public void OnClickTopLeft(View v) {
		jumpToCorchange();
	}

	//打电话给客服
	public void telphone(){
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent intent = new Intent();  
		intent.setAction("android.intent.action.DIAL");  
		intent.setData(Uri.parse("tel:4000123456"));  
		startActivity(intent);
	}

	//重新申请
		public void OnReVerify(View v) {
			// Without ApplyInfo no request is sent and nothing is shown to the user.
			if(info != null){
				resetCompanyVerify(info.applyId);
			}		
		}
		//下一步
		public void OnNext(View v) {
			// Status "2" does nothing here, since that state hides this button and shows the
			// reapply button.
			if(applyStatus.equals("0") || applyStatus.equals("1")){
				if(info != null){
					cancelCompanyVerify(info.applyId);
				}
				
			}else if(applyStatus.equals("3")){
				telphone();
			}
		}

	private void resetCompanyVerify(final long applyId) {
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try {
			// A long value with a non-null key cannot make put fail, so this catch only satisfies
			// the checked exception.
			jsonObj.put("applyId", applyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"user.resetCompanyVerifyV13", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						// The loading view is dismissed before any checks, so parse errors and
						// failures also clear it.
						loadingCancel();
						if (status.getCode() == 200
								&& json != null) {
							try {
								JSONObject obj = json
										.getJSONObject("result");
								// isFull is checked before success, so a full organization always
								// shows the dialog. If either key is missing, a JSONException is
								// thrown and only logged, and no toast appears.
								if(obj.getString("isFull").equals("1")){
									CustomDialog mDialog = new CustomDialog("抱歉，您要加入的组织授权人数已达上限，请联系组织管理员进行处理", "确定");
									mDialog.show(getFragmentManager(), "full");
								}else if (obj.getString("success").equals("1")) {//审核重新申请
									((AQuery) aq.id(R.id.button_next)).visible();
									((AQuery) aq.id(R.id.button_re)).gone();
									((AQuery) aq.id(R.id.textView31)).visible();
									((AQuery) aq.id(R.id.textView32)).gone();
									((AQuery) aq.id(R.id.textView4)).text("申请时间：1秒前");
								} else {
									MyToast(WebAudit.this,"重新申请失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						} else {
							// A non-200 status or an empty body both show the generic network
							// error.
							MyToast(WebAudit.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}

	private void cancelCompanyVerify(final long applyId) {
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("applyId", applyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"user.cancelCompanyVerifyV13", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200
								&& json != null) {
							try {
								JSONObject obj = json
										.getJSONObject("result");
								if (obj.getString("success").equals("1")) {//审核取消成功
									// A cancelled request leaves this screen, because there is
									// nothing left to audit.
									jumpToCorchange();//返回到组织变更
								} else {
									MyToast(WebAudit.this,"取消申请失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						} else {
							MyToast(WebAudit.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * Nested classes that mirror a JSON-RPC reply carrying the join details; this is the type of
	 * mWebAudit.
	 */
	public class ReturnWebAudit {

		public int jsonrpc;
		public int id;
		public Result result;

		public class Result {
			public JoinResult joinResult;

			public class JoinResult {
				public long applyTime;
				public long applyId;
				public String companyName;
				public long companyId;
			}
		}
	}
	public class ReturnValue {

		public int jsonrpc;
		public Result result;
		public int id;

		public class Result {
			public DeleteResult deleteResult;

			public class DeleteResult {
				public String message;
				public String success;
			}

		}
	}
	private void jumpToCorchange(){
		// If the caller passed activityname "CorChange", the code 0x48 is set as the result and
		// the screen finishes back to it. Any other name, or a null or empty one, starts CorChange
		// first and then finishes.
		if (!TextUtils.isEmpty(activityname)) {
			if (activityname.equals("CorChange")) {
				setResult(0x48);
			} else {
				jump(CorChange.class);
			}
			finish();
		}else {
			jump(CorChange.class);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			jumpToCorchange();
			// super is skipped for the back key, so the screen always leaves through
			// jumpToCorchange and not through the default back handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
