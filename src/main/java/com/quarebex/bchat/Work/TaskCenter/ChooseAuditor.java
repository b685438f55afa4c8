/*
 * Lets the user pick an auditor and returns the chosen AuditorUser to the caller with RESULT_OK.
 * The list comes from the "auditorList" extra when it is present and not empty. Otherwise it is
 * fetched with a user.getAuditor request. Either way entries are added to auditorUsers, the list
 * shared with the adapter, followed by notifyDataSetChanged.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.AuditorUser;
import com.quarebex.bchat.SeiviceReturn.ChooseAuditorEntity;
import com.quarebex.bchat.Work.Adapter.ChooseAuditorAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ChooseAuditor extends ParentActivity implements View.OnClickListener {
	
	private ListView lvAuditors;
	private ChooseAuditorAdapter auditorAdapter;
	private ArrayList<AuditorUser> auditorUsers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_auditor);
		ImageButton ibBack = (ImageButton) findViewById(R.id.white_top_ib_left);
		ibBack.setOnClickListener(this);
		lvAuditors = (ListView) findViewById(R.id.lvAuditors);
		lvAuditors.setOnItemClickListener(itemClickListener);
		// This list object is handed to the adapter, so later code must change it in place, not
		// replace it.
		auditorUsers = new ArrayList<AuditorUser>();
		auditorAdapter = new ChooseAuditorAdapter(this, auditorUsers);
		lvAuditors.setAdapter(auditorAdapter);
		((AQuery) aq.id(R.id.actionbar_title)).text("选择审核人");
		@SuppressWarnings("unchecked")
		ArrayList<AuditorUser> auditorList = (ArrayList<AuditorUser>) getIntent().getSerializableExtra("auditorList");
		// Fetches from the server only when the caller gave no non-empty list.
		if(auditorList != null && auditorList.size() > 0){
			auditorUsers.addAll(auditorList);
			auditorAdapter.notifyDataSetChanged();
		} else {
			getAuditors();
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// The cast lets the entry travel as a Serializable extra; the back button finishes
			// without setting a result.
			intent.putExtra("auditorUser", (Serializable) auditorUsers.get(position));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.white_top_ib_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	public void OnClickTopLeft(View view) {
	}
	
	/**
	 * 查询审核人员
	 */
	private void getAuditors(){
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		// The request body is an empty JSON object for the user.getAuditor method on BASE_URL.
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.getAuditor", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				// The loading indicator is dismissed first, whatever the outcome.
				loadingCancel();
				// Only HTTP 200 with a body is parsed; anything else shows the network error
				// toast.
				if(status.getCode() == 200 && json != null){
					Gson gson = new Gson();
					ChooseAuditorEntity auditorEntity = gson.fromJson(json.toString(), ChooseAuditorEntity.class);
					// Each level of the parsed result is null-checked, so a response without an
					// auditor array leaves the list unchanged.
					if(auditorEntity != null && auditorEntity.result != null && auditorEntity.result.auditorUsers != null){
						auditorUsers.addAll(auditorEntity.result.auditorUsers);
						auditorAdapter.notifyDataSetChanged();
					}
				} else {
					MyToast(ChooseAuditor.this, ChooseAuditor.this.getResources().getString(R.string.network_error));
				}
			}
		});
	}

}
