/*
 * Shows an editable list of departments for the company name passed in the launching intent, lets
 * the user mark one as the default group, and sends the whole list to the server in one request.
 * The list in arr is the same instance the ConfigAdapter displays, so the adapter's edits,
 * deletions and selections all land in arr. The adapter calls back into delDepart and changeState.
 * OnNext validates the names before createCompanyAndDepart posts them. On success the returned
 * company and department ids are copied into the cached login info and Main is opened.
 */
package com.quarebex.bchat.Login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ConfigEntity;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config extends ParentActivity implements View.OnClickListener {
	private ListView listview;
	private TextView actionbar_right_text;
	private ConfigAdapter adapter;
	private LinearLayout addLinearLayout;
	private ArrayList<ConfigEntity> arr;
	/**
	 * Sent as companyName in the request; getStringExtra replaces this default with null when the
	 * intent lacks the extra.
	 */
	private String company="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_config);
		company = getIntent().getStringExtra("companyName");
		aq.id(R.id.actionbar_title).text("配置部门和群组");
		listview = (ListView) findViewById(R.id.config_listview);
		actionbar_right_text = (TextView) findViewById(R.id.back_top_tv_right);
		actionbar_right_text.setText("编辑");
		actionbar_right_text.setOnClickListener(this);
		// Must run before the adapter is built, because the adapter keeps a reference to this list
		// rather than a copy.
		initdata();
		addLinearLayout = (LinearLayout) View.inflate(this,
				R.layout.login_config_buttom, null);
		adapter = new ConfigAdapter(this, arr);
		// The footer is added before setAdapter, which older ListView versions require.
		listview.addFooterView(addLinearLayout);
		listview.setAdapter(adapter);
	}

	/**
	 * Seeds three entries with exactly one selected, matching the single-default rule that
	 * changeState enforces.
	 */
	private void initdata() {
		arr = new ArrayList<ConfigEntity>();
		ConfigEntity ce = new ConfigEntity();
		ce.departName = "市场部";
		ce.selected = true;
		arr.add(ce);
		ConfigEntity ce1 = new ConfigEntity();
		ce1.departName = "技术部";
		ce1.selected = false;
		arr.add(ce1);
		ConfigEntity ce2 = new ConfigEntity();
		ce2.departName = "人事部";
		ce2.selected = false;
		arr.add(ce2);

	}

	public void OnClickTopLeft(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top_tv_right:
			// getView reads isEdit on every bind, so the notify call redraws all rows in the new
			// mode; the footer is hidden while editing, so rows can only be added outside edit
			// mode.
			adapter.isEdit = !adapter.isEdit;
			adapter.notifyDataSetChanged();
			if (adapter.isEdit) {
				actionbar_right_text.setText("保存");
				addLinearLayout.setVisibility(View.GONE);
			} else {
				actionbar_right_text.setText("编辑");
				addLinearLayout.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The new entry starts with an empty name, so OnNext rejects it until the user types one in
	 * edit mode.
	 */
	public void addpartment(View view) {
		ConfigEntity ce = new ConfigEntity();
		ce.departName = "";
		ce.selected = false;
		arr.add(ce);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Keeps exactly one default: with three entries and position 2, only the third ends up
	 * selected.
	 */
	public void changeState(int position) {
		for (int i = 0; i < arr.size(); i++) {
			ConfigEntity ce = arr.get(i);
			if (i == position) {
				ce.selected = true;
			} else {
				ce.selected = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The notify call rebinds the rows, so each row's position tag matches the shifted indices
	 * again.
	 */
	public void delDepart(int position) {
		arr.remove(position);
		adapter.notifyDataSetChanged();
	}

	public void OnNext(View v) {
		for (int i = 0; i < arr.size(); i++) {
			// Whitespace-only names count as empty; an empty second entry (i = 1) produces a
			// message naming department 2 and nothing is sent.
			if (TextUtils.isEmpty(arr.get(i).departName.trim())) {
				MyToast(this, "第" + (i + 1) + "个部门不能为空");
				return;
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("deptName", arr.get(i).departName);
				if (arr.get(i).selected) {
					map.put("isDefaultGroup", "1");
				} else {
					map.put("isDefaultGroup", "0");
				}
			}
		}
		// An empty list passes the loop untouched, so it is caught here.
		if(arr.size()>0){
			createCompanyAndDepart();
		}else{
			MyToast(Config.this, "公司至少包含一个部门");
		}


	}

	/**
	 * Builds {companyName, depts: [{deptName, isDefaultGroup "1" or "0"}]}; the loading dialog
	 * shown first is cancelled at the start of the callback.
	 */
	public void createCompanyAndDepart(){
		loadingShow(Config.this);
		JSONObject params = new JSONObject();
		JSONArray array =new JSONArray();
		try {
			params.put("companyName", company);
			for(int i=0;i<arr.size();i++){
				JSONObject obj =new JSONObject();
				obj.put("deptName", arr.get(i).departName);
				if (arr.get(i).selected) {
					obj.put("isDefaultGroup", "1");
				} else {
					obj.put("isDefaultGroup", "0");
				}
				array.put(obj);
			}
			params.put("depts", array);
		} catch (JSONException e1) {
			// If building the JSON fails, the request is still sent with whatever params already
			// hold.
			e1.printStackTrace();
		}

		aq.post(Constant.BASE_URL, "application/json", getEntity("user.createCompanyAndDepart", params), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(Config.this) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						// Only an HTTP 200 with a non-null body is parsed; anything else shows the
						// network error.
						if (status.getCode() == 200 && json != null) {
							System.out.println(json.toString()+"json");
							try {
								ReturnjoinResult.Result.JoinResult returnjoinResult = null;
								// A missing "result" object throws JSONException, and a malformed
								// one throws JsonSyntaxException; both end in the same error
								// toast.
								returnjoinResult = new Gson().fromJson(
										json.getJSONObject("result").toString(),
										ReturnjoinResult.Result.JoinResult.class);
								if (returnjoinResult != null) {
									// The cached login info is updated only when the whole chain
									// exists, but navigation to Main happens either way.
									if (app.getUserInfo() != null
											&& app.getUserInfo().result != null
											&& app.getUserInfo().result.loginResultInfo != null) {
										app.getUserInfo().result.loginResultInfo.compInviteCode = returnjoinResult.compInviteCode;
										// The response carries a long company id and an int
										// department id; the login info stores both as strings.
										app.getUserInfo().result.loginResultInfo.companyId = Long.toString(returnjoinResult.companyId);
										app.getUserInfo().result.loginResultInfo.departmentId = Integer.toString(returnjoinResult.departmentId);
										app.getUserInfo().result.loginResultInfo.companyName = returnjoinResult.companyName;
									}
									Intent intent = new Intent(Config.this,
											Main.class);
									// If Main cannot be started, the error is swallowed and this
									// screen still finishes.
									try {
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
									}
									finish();
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								MyToast(Config.this, getResources().getString(
										R.string.network_error));
							} catch (JSONException e) {
								e.printStackTrace();
								MyToast(Config.this, getResources().getString(
										R.string.network_error));
							}

						} else {
							MyToast(Config.this, getResources().getString(
									R.string.network_error));
						}
					}
				});


	}
}
