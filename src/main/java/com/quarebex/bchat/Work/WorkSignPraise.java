/*
 * Shows, in a grid, the contacts who praised a given sign record, with their count in the title.
 * initView reads the sign id, target employee, target day and a WorkSignIn flag from the intent,
 * then getPraiseList posts them to the sign service. The flag picks getDurationPraiseList or
 * getEarlyPraiseList. The returned praiseUserIds are resolved to local contacts through
 * DBContactsBiz and handed to a WorkSignPariseAdapter.
 */
package com.quarebex.bchat.Work;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.WorkSignPariseAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkSignPraise extends ParentActivity {

	/**
	 * All three are read from the intent in initView and default to 0 when absent.
	 */
	private long signinId, targetEmpId, targetDay;
	private boolean WorkSignIn = false;
	private GridView member_gv;
	private TextView actionbar_title_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_praise);
		initView();
	}

	private void initView() {
		this.actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title);
		this.actionbar_title_tv.setText("赞我的");
		
		this.member_gv = (GridView) findViewById(R.id.member_gv);
		this.signinId = getIntent().getLongExtra("signinId", 0);
		this.targetEmpId = getIntent().getLongExtra("targetEmpId", 0);
		this.targetDay = getIntent().getLongExtra("targetDay", 0);
		// Chooses which praise list the service is asked for; defaults to false, the early list.
		this.WorkSignIn = getIntent().getBooleanExtra("WorkSignIn", false);
		
		// The sign id comes from the field just read; targetEmpId and targetDay are read from
		// fields inside getPraiseList.
		getPraiseList(this.signinId, 0);
	}

	private void getPraiseList(long signinId, int type) {
		JSONObject object = new JSONObject();
		try {
			object.put("signId", signinId);
			object.put("targetEmpId", targetEmpId);
			object.put("targetDay", targetDay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String strPort;
		if (WorkSignIn) {
			strPort = "getDurationPraiseList";
		} else {
			strPort = "getEarlyPraiseList";
		}
		aq.post(
				Constant.Sign_URL,
				"application/json",
				getEntity(strPort, object),
				JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						// Only status -101 or a missing body stops here; any other status goes on
						// to parsing.
						if (status.getCode() == -101 || json == null) {
							MyToast(WorkSignPraise.this, getResources().getString(
									R.string.network_error));
							return;
						}
						
						ArrayList<String> friendId = new ArrayList<String>();
						JSONObject jsonData;
						try {
							// A missing result or data object throws and reaches the catch, which
							// shows the same network error.
							jsonData = json.getJSONObject("result").getJSONObject("data");
							// A null praiseUserIds leaves the title and grid as they are.
							if(!jsonData.isNull("praiseUserIds")) {
								JSONArray jsonId = jsonData.getJSONArray("praiseUserIds");
								for (int i = 0; i < jsonId.length(); i++) {
									friendId.add(jsonId.getString(i));
								}
								
								ArrayList<DBContactsEntity> friendEntity = DBContactsBiz.getInstance(WorkSignPraise.this).getFriendObject(friendId);
								// The count is the size of the list getFriendObject returns, not
								// the number of ids received.
								WorkSignPraise.this.actionbar_title_tv.setText("赞我的 (" + friendEntity.size() + ")");
								// Each response binds a new adapter instead of updating an earlier
								// one.
								WorkSignPariseAdapter mAdapter = new WorkSignPariseAdapter(WorkSignPraise.this, friendEntity);
								member_gv.setAdapter(mAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast(WorkSignPraise.this, getResources().getString(
									R.string.network_error));
						}
					}
				});
	}

	public void OnClickTopLeft(View v) {
		finish();
	}
}
