/*
 * Shows the logged-in user's icon, name and company from app.getUserInfo(), and routes clicks to
 * the person data, work group and settings screens. Person data and settings are both started for
 * result with REQURE_PERSON_INFO. onActivityResult therefore handles a result code of 23 from
 * either screen: it parses the returned userInfo JSON and refreshes the icon and name.
 */
package com.quarebex.bchat.Services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.quarebex.bchat.CService;
import com.quarebex.bchat.Login.CheckIn;
import com.quarebex.bchat.Login.PersonDataActivity;
import com.quarebex.bchat.Other.Setting;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.UserInfoEntity;
import com.quarebex.bchat.Work.WorkGroupActivity;
import com.quarebex.bchat.utils.Utils;

public class Tab4 extends ParentActivity {
	public static final int REQURE_ = 21;
	public static final int REQURE_PERSON_INFO = 22;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab4);
		// When GetBigURL returns null, the original icon URL is shown instead of a larger variant.
		String url_big = Utils.GetBigURL(app.getUserInfo().result.loginResultInfo.userIconUrl);
		if(url_big == null){
			((AQuery) aq.id(R.id.sm_header)).image(app.getUserInfo().result.loginResultInfo.userIconUrl);
		}else{
			((AQuery) aq.id(R.id.sm_header)).image(url_big);
		}
			
		((AQuery) aq.id(R.id.sm_header_name)).text(app.getUserInfo().result.loginResultInfo.userName);
		((AQuery) aq.id(R.id.sm_header_com)).text(app.getUserInfo().result.loginResultInfo.companyName);
	}

	public void onClick1(View v){
		jumpToPerson();
	}
	
	public void onClick2(View v){
		jump(WorkGroupActivity.class);
	}
	
	public void onClick4(View v){
		Intent intent = new Intent(this, Setting.class);
		startActivityForResult(intent, REQURE_PERSON_INFO);
	}
	public void onClick5(View v){
	}
	
	
	private void jumpToPerson(){
		Intent intent = new Intent(this, PersonDataActivity.class);
		startActivityForResult(intent, REQURE_PERSON_INFO);
	}
	
	/**
	 * Stops CService, reopens CheckIn with curentPage set to recheckin, and finishes this activity
	 * so back does not return to it.
	 */
	private void clearMessage(){
		Intent i = new Intent();
		i.setClass(this, CService.class);
		stopService(i);
		Intent intent = new Intent(this, CheckIn.class);
		intent.putExtra("curentPage", "recheckin");
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 23: result code sent back when the user info was changed
		if(requestCode == REQURE_PERSON_INFO && resultCode == 23){
			Bundle extras = data.getExtras();
			
			String result = extras.getString("userInfo");
			
			if(result != null){
				// Gson can leave result or userInfos null when the JSON lacks them, so both are
				// checked before use.
				UserInfoEntity entity = new Gson().fromJson(result, UserInfoEntity.class);
				
				if(result != null && entity.result != null && entity.result.userInfos != null){
					String url_big = Utils.GetBigURL(entity.result.userInfos.userIcon);
					if(url_big == null){
						((AQuery) aq.id(R.id.sm_header)).image(entity.result.userInfos.userIcon);
					}else{
						((AQuery) aq.id(R.id.sm_header)).image(url_big);
					}
					
					((AQuery) aq.id(R.id.sm_header_name)).text(entity.result.userInfos.userAlias);
				}
			}
		}
		
		// Passed on so the parent activity still sees every result, including those not handled
		// here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
