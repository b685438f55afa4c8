/*
 * Lists the departments of the company passed in the launching intent and lets the user join one
 * of them. getData posts "user.getDepartments" and fills the list through setadapter. The item
 * click listener keeps at most one row checked and stores that row in the shared department field.
 * OnNext reads that field and calls addDepartMent, which posts "user.joinCompanyAndDepart", copies
 * the join result into the app's cached login info, opens Main and closes this screen.
 */
package com.quarebex.bchat.Login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnJoinDpartment;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinDepartment extends ParentActivity {
	private ListView listview;
	private JoinDepartmentAdapter adapter;
	private String companyId;
	private String companyName;
	/**
	 * The selected row, set by the click listener and reset to null when a click unchecks it;
	 * OnNext sends nothing while it is null.
	 */
	private ReturnJoinDpartment.Result.Departments department;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joindepartment);// 加载xml文件布局
		aq.id(R.id.actionbar_title).text("选择您所在的部门");
		listview = (ListView) findViewById(R.id.joindepartment_listview);
		Intent intent = getIntent();
		// Both extras are read once here and sent with the department list and join requests.
		companyId = intent.getStringExtra("companyId");
		companyName = intent.getStringExtra("companyName");
		aq.id(R.id.actionbar_title).text(companyName);
		// onCreate runs on the UI thread, so runOnUiThread runs this request right away rather
		// than queueing it.
		JoinDepartment.this.runOnUiThread(new Runnable() {
			public void run() {
				getData();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows can only be clicked after setadapter has run, so adapter is set by this
				// point.
				department = (ReturnJoinDpartment.Result.Departments) adapter.getItem(position);
				JoinDepartmentAdapter.ViewHolder holder = (JoinDepartmentAdapter.ViewHolder) view.getTag();
				holder.checkbox.toggle();
				// single selection: clear all, then mark the clicked item if it is now checked
				if (holder.checkbox.isChecked()) {
					// Every position in the selection map is first set to false, so only one stays
					// true; for example, clicking row 2 while row 0 is checked leaves only row 2
					// checked.
					for (int i = 0; i < adapter.getIsSelected().size(); i++) {

						adapter.getIsSelected().put(i, false);
					}
					adapter.getIsSelected().put(position, true);
				} else {
					// Unchecking the checked row clears the selection, so OnNext then does
					// nothing.
					department = null;
					for (int i = 0; i < adapter.getIsSelected().size(); i++) {

						adapter.getIsSelected().put(i, false);
					}
				}
				// Redraws the rows so each checkbox matches the updated selection map.
				adapter.notifyDataSetChanged();
			}
		});
	};

	private void setadapter(ReturnJoinDpartment data) {
		// Each successful load builds a new adapter, replacing any list shown before.
		adapter = new JoinDepartmentAdapter(this, data.result.departments);
		listview.setAdapter(adapter);
	}

	private void getData() {
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("companyId", companyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.getDepartments", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, final JSONObject json, AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							Gson gson = new Gson();
							ReturnJoinDpartment data = gson.fromJson(json.toString(), ReturnJoinDpartment.class);
							// A response without a result leaves the list as it was and shows no
							// message.
							if (data.result != null) {
								setadapter(data);
							}
						} else {
							MyToast(JoinDepartment.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	private void addDepartMent(ReturnJoinDpartment.Result.Departments department) {
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("companyId", companyId);
			jsonObj.put("companyName", companyName);
			jsonObj.put("departmentId", department.departmentId);
			jsonObj.put("departmentName", department.departmentName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.joinCompanyAndDepart", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, final JSONObject json, AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							System.out.println(json.toString());
							try {
								Gson gson = new Gson();
								// Only result.joinResult is parsed; if either key is missing, a
								// JSONException is thrown and handled below with the network error
								// toast.
								ReturnjoinResult.Result.JoinResult data = gson.fromJson(
										json.getJSONObject("result").getJSONObject("joinResult").toString(),
										ReturnjoinResult.Result.JoinResult.class);

								// The cached login info is changed in place only when every level
								// of it exists; otherwise the join still goes on to Main.
								if (app.getUserInfo() != null && app.getUserInfo().result != null
										&& app.getUserInfo().result.loginResultInfo != null) {
									app.getUserInfo().result.loginResultInfo.companyName = data.companyName;
									app.getUserInfo().result.loginResultInfo.compInviteCode = data.compInviteCode;
									// The numeric ids from the join result are stored as strings
									// in the cached login info.
									app.getUserInfo().result.loginResultInfo.companyId = Long.toString(data.companyId);
									app.getUserInfo().result.loginResultInfo.departmentId = Integer
											.toString(data.departmentId);
									app.getUserInfo().result.loginResultInfo.companyName = data.companyName;
								}
								Intent intent = new Intent(JoinDepartment.this, Main.class);
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException ex) {
								}
								// Finishing after starting Main takes this screen off the back
								// stack.
								finish();
							} catch (JsonSyntaxException e) {
								// A malformed join result is only logged; the loading dialog was
								// already dismissed above.
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
								MyToast(JoinDepartment.this, getResources().getString(R.string.network_error));
							}
						} else {
							MyToast(JoinDepartment.this, getResources().getString(R.string.network_error));
						}
					}
				});

	}

	public void OnNext(View v) {
		// Nothing happens until a department has been checked.
		if (department != null) {
			addDepartMent(department);
		}
	}
}
