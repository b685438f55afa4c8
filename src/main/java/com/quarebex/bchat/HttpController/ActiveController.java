/*
 * Sends an "addActive" POST to COM_URL carrying agency, company and employee ids. It logs the raw
 * response and shows a network_error toast when the status is not 200 or the body is null.
 */
package com.quarebex.bchat.HttpController;

import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.CommonCallbackListener;
import com.quarebex.bchat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveController extends ParentController {
	private static ActiveController instance;

	public static ActiveController getInstance() {
		if (instance == null) {
			instance = new ActiveController();
		}
		return instance;
	}

	/**
	 * The ids go out as strings under fixed keys. If a put throws, the trace is printed and the
	 * request is still sent with the keys added so far.
	 */
	public void addActive(Context context, AQuery aq, String agencyId, String companyId, String empId, CommonCallbackListener callback){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("agencyId", agencyId);
			jsonObj.put("companyId", companyId);
			jsonObj.put("empId", empId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Constant.COM_URL;
		aq.post(url, "application/json",
				getEntity("addActive", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(context) {
			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				// String.valueOf logs the text "null" when no body was parsed.
				Log.i("TAG",String.valueOf(json));
				if (status.getCode() == 200 && json != null) {

				}else{
					MyToast(context, context.getResources().getString(R.string.network_error));
				}
			}
		});
	}



}
