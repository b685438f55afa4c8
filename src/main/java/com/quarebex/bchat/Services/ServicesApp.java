/*
 * Activity that shows the services_app layout. Its getData posts a user.login JSON-RPC request
 * with fixed credentials. On a 200 response with a body, it parses the JSON as ReturnUserlogin and
 * passes it to setUserInfo; otherwise it shows the network-error toast.
 */
package com.quarebex.bchat.Services;

import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicesApp extends ParentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services_app);
	}
	// 用户登录
	private void getData() {

		JSONObject jsonObj=new JSONObject();
		// A JSONException is only printed, and the request still goes out with the fields already
		// put.
		try {
			jsonObj.put("username","13800000000");
			jsonObj.put("password","YOUR_PASSWORD");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Unlike the registration post, no progress view is attached.
		aq.post("http://api.example/app/jsonRpcServlet",
				"application/json", getEntity("user.login", jsonObj),
				JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url,
							JSONObject json, AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							Gson gson = new Gson();
							ReturnUserlogin result = gson
									.fromJson(json.toString(),
											ReturnUserlogin.class);
							// Any 200 reply with a body reaches here, and its nested result fields
							// are not checked before setUserInfo.
							setUserInfo(result);
						}else {
								MyToast(
										ServicesApp.this,
										getResources().getString(
												R.string.network_error));
						}
					}
				});
	}
}
