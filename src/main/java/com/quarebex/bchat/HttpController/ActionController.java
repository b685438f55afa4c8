/*
 * Fetches the action list from the task endpoint with a "getActions" POST and an empty JSON body.
 * Each entry of result.data becomes a DBActionEntity holding action, roleType and taskStatus. The
 * whole list is saved through DbActionBiz, and only then is the optional caller callback run.
 * Callers reach it through one lazily created shared instance.
 */
package com.quarebex.bchat.HttpController;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.CommonCallbackListener;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBActionEntity;
import com.quarebex.bchat.db.biz.DbActionBiz;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionController extends ParentController {
	private static ActionController instance;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static ActionController getInstance() {
		if (instance == null) {
			instance = new ActionController();
		}
		return instance;
	}

	private Context context;

	public void getActionList(Context context, AQuery aq, final CommonCallbackListener callback){
		// loadingCancel runs first in the callback, before any status check, so the indicator
		// shown here is closed on success, failure and parse errors alike.
		loadingShow(context);
		JSONObject jsonObj = new JSONObject();
		String url = Constant.TASK_URL;
		aq.post(url, "application/json",
				getEntity("getActions", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(context) {
			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				loadingCancel();

				// Only an HTTP 200 with a parsed body is processed; any other status, or a null
				// body, shows the network_error toast instead.
				if (status.getCode() == 200 && json != null) {
					try {
						// When result is absent or JSON null, nothing is saved and the callback is
						// not called.
						if(!json.isNull("result")){
							// A missing data array, a non-object entry, or a missing action,
							// roleType or taskStatus throws JSONException before saveDataLists.
							// The catch below then drops the partly built list and skips the
							// callback.
							JSONArray array = json.getJSONObject("result").getJSONArray("data");

							ArrayList<DBActionEntity> list=new ArrayList<DBActionEntity>();

							for (int i=0;i<array.length();i++){
								DBActionEntity e=new DBActionEntity();
								e.setAction(array.getJSONObject(i).getString("action"));
								e.setRoleType(array.getJSONObject(i).getLong("roleType"));
								e.setTaskStatus(array.getJSONObject(i).getString("taskStatus"));
								list.add(e);
							}

							DbActionBiz.getInstance().saveDataLists(list);

							if(callback!=null)
								callback.callBack();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}



				}else{
					MyToast(context, context.getResources().getString(R.string.network_error));
				}

			}
		});
	}


}
