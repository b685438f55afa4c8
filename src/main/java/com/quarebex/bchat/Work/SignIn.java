/*
 * An attendance screen that polls the sign-in service. After the views are bound it registers a
 * receiver for the "signclick" broadcast and sends a policy request. Each successful request
 * starts a 30-second countdown whose finish sends the request again, so the screen polls until it
 * is destroyed. Each successful round also caches the policy in shared preferences and rebuilds
 * the list adapter from today's signs request. A received broadcast submits a sign request, and
 * onDestroy unregisters the receiver and cancels the current countdown.
 */
package com.quarebex.bchat.Work;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignDtoBean;
import com.quarebex.bchat.SeiviceReturn.SignInFristBean;
import com.quarebex.bchat.SeiviceReturn.TodaySignsBean;
import com.quarebex.bchat.SharedPreferencesUtils;
import com.quarebex.bchat.UI.SignInItemBean;
import com.quarebex.bchat.Work.Adapter.SignInAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:工作考勤约定项类，定义啦更新数据
 */
@EActivity(R.layout.signin_layout)
public class SignIn extends ParentActivity implements View.OnClickListener{
	/**
	 * AndroidAnnotations injects these views by matching each field name to a view id in
	 * signin_layout, so renaming a field means renaming the id too.
	 */
	@ViewById
	TextView actionbar_title;
	@ViewById
	Button sign_top_btn_right;
	@ViewById
	ImageButton sign_top_ib_left;
	@ViewById
	ListView signins_list;
	@ViewById
	RelativeLayout messge;
	
	/**
	 * A new adapter is made on every successful today's-signs response, replacing the previous
	 * one.
	 */
	private SignInAdapter mSignInAdapter;
	/**
	 * It is registered once in initMain and unregistered in onDestroy, and the two calls must stay
	 * paired.
	 */
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * It stays null until the first policy request succeeds, and each round replaces it with a new
	 * timer.
	 */
	private MyCount mc;
	
	/**
	 * The adapter is backed by this list, which is created empty in initMain before any request
	 * can reach getSignStatus.
	 */
	ArrayList<SignInItemBean> list;
	@AfterViews
	void initMain(){
		actionbar_title.setText("工作考勤");
		sign_top_btn_right.setText("设置");
		sign_top_ib_left.setOnClickListener(this);
		sign_top_btn_right.setOnClickListener(this);
		list = new ArrayList<SignInItemBean>();
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("signclick");
		// Android 13 added the exported flag for runtime receivers, and apps targeting Android 14
		// must pass it or registration throws. RECEIVER_NOT_EXPORTED accepts only broadcasts from
		// this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiveBroadCast, filter);
		}
		// This first call starts the polling chain of getSignTime, then MyCount.onFinish, then
		// getSignTime again.
		getSignTime("");
	}

	@Override
	public void onClick(View v) {
		// Both header buttons share this listener and are told apart by their view id.
		switch (v.getId()) {
		case R.id.sign_top_ib_left:
			finish();
			break;
		case R.id.sign_top_btn_right:
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If this is dropped, the receiver registered in initMain outlives the activity.
		unregisterReceiver(receiveBroadCast);
		// mc is still null here if no policy request ever succeeded.
		if (mc != null) {
			mc.cancel();
		}
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("data");
			PutSignIn("");
		 }
	}
	
	/************************************************************* 接口请求方法  **********************************************************/
	
	private void getSignData(String time) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A successful response is parsed with Gson and stored in the "SignIn" preferences file
		// under "SignInBean".
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"signin.getSignPolicy", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
			@Override
			public void myCallback(String url, JSONObject json,
					AjaxStatus status) {
				// Only HTTP 200 with a non-null body counts as success. Any other status or an
				// empty body shows the network-error toast.
				if (status.getCode() == 200 && json != null) {
					try {
						 SignInFristBean result = new Gson().fromJson(json.toString(),
								 SignInFristBean.class);
						 SharedPreferencesUtils ShareUtil = new SharedPreferencesUtils(SignIn.this,"SignIn");
						 ShareUtil.setObject("SignInBean", result);
						 SignInFristBean object = ShareUtil.getObject("SignInBean",SignInFristBean.class);

					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}else{
					MyToast(SignIn.this,getResources().getString(R.string.network_error));
				}
			}
		});
	}
	
	private void getSignTime(String time) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This call acts as the polling heartbeat. The next round starts about 30 s after a
		// success, plus the time the response took to arrive.
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"signin.getSignPolicy", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
			@Override
			public void myCallback(String url, JSONObject json,
					AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					// With 30000 ms and 1000 ms, onTick fires about once per second and does
					// nothing, then onFinish fires once at 30 s.
					mc = new MyCount(30000, 1000);  
					mc.start();
					getSignData("");
					getSignStatus("");
				}else{
					
					MyToast(SignIn.this,getResources().getString(R.string.network_error));
				}
			}
		});
	}
	

	
	private void getSignStatus(String time) {
		JSONObject jsonObj = new JSONObject();
		try {
			// The employee id comes from the logged-in user's info held by app.
			jsonObj.put("empId", app.getUserInfo().result.loginResultInfo.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"signin.getTodaySigns", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
			@Override
			public void myCallback(String url, JSONObject json,
					AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					TodaySignsBean bean = new Gson().fromJson(json.toString(),TodaySignsBean.class);
					mSignInAdapter = new SignInAdapter(SignIn.this,
							list);
					signins_list.setAdapter(mSignInAdapter);
				}else{
					MyToast(SignIn.this, getResources().getString(R.string.network_error));
				}
			}
		});
	}
	
	
	private void PutSignIn(String time) {
		JSONObject jsonObj = new JSONObject();
		SignDtoBean DtoBean = new SignDtoBean();
		DtoBean.signTimeScheduleId = "";
		try {
			jsonObj.put("empId", app.getUserInfo().result.loginResultInfo.userId);
			jsonObj.put("companyId", getCompanyId("CompanyId").toString());
			// The bean is serialised by Gson and reparsed so it is nested as a JSON object, not as
			// a quoted string.
			jsonObj.put("signDto", new JSONObject(new Gson().toJson(DtoBean)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"signin.sign", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
			@Override
			public void myCallback(String url, JSONObject json,
					AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					
				}else{
					MyToast(SignIn.this, getResources().getString(R.string.network_error));
				}
			}
		});
	}
	  
	/**
	 * A countdown whose only job is to send getSignTime again when it finishes, which closes the
	 * polling loop.
	 */
	class MyCount extends CountDownTimer {  
	    public MyCount(long millisInFuture, long countDownInterval) {  
	        super(millisInFuture, countDownInterval);  
	    }  
	    @Override  
	    public void onFinish() {
	    	getSignTime("");
	    }  
	  
	    @Override  
	    public void onTick(long millisUntilFinished) {
	    }
	}
	
}
