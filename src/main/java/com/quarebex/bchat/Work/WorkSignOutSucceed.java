/*
 * Confirmation screen shown after an outside sign, displaying the sign time and address passed in
 * the intent. The address text opens a map at the signed coordinates, the top-right button opens
 * ReleaseNew with a share entity built from the same extras, and the OK button opens the outside
 * sign list.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarebex.bchat.Other.BaiduMapActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignShareEntity;
import com.quarebex.bchat.utils.TimeCalculate;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 外出考勤成功页面
 */

@EActivity(R.layout.work_sign_out_succeed_layout)
public class WorkSignOutSucceed extends ParentActivity {

	@ViewById
	TextView actionbar_title;
	
	@ViewById
	ImageButton two_top_ib_right;
	
	@ViewById
	TextView tvSignTime;
	
	@ViewById
	TextView tvSignAddress;

	/**
	 * These fields are filled from intent extras in initView; the numeric ones default to 0.
	 */
	private long signOutTime;
	private String address;
	private long signId;
	
	private double longitude;
	private double latitude;
	
	@AfterViews
	void initView(){
		actionbar_title.setText("外出考勤");
		two_top_ib_right.setImageResource(R.drawable.rank_share);
		
		// 传值获取
		Intent intent = getIntent();
		signOutTime = intent.getLongExtra("signOutTime", 0);
		address = intent.getStringExtra("address");
		signId = intent.getLongExtra("signId", 0);
		longitude = intent.getDoubleExtra("longitude", 0);
		latitude = intent.getDoubleExtra("latitude", 0);

		tvSignTime.setText(TimeCalculate.timeToDateTask(signOutTime));
		// A missing or empty address hides the address row, and with it the map tap below.
		if (null == address || address.equals("")) {
			tvSignAddress.setVisibility(View.GONE);
		} else {
			tvSignAddress.setText(address);
		}
		
		tvSignAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both coordinates at 0, the intent default, are treated as no location; a single
				// zero coordinate still opens the map.
				if(longitude == 0 && latitude == 0){
					MyToast(WorkSignOutSucceed.this, "无法获得您的位置信息！");
				}else {
					Intent intent = new Intent(WorkSignOutSucceed.this, BaiduMapActivity.class);
					// The map screen receives the coordinates as strings, not doubles.
					intent.putExtra("longitude", String.valueOf(longitude));
					intent.putExtra("latitude", String.valueOf(latitude));
					startActivity(intent);
				}
			}
		});
	}
	
	public void OnClickTopLeft(View view) {
		finish();
	}
	
	public void OnClickTopRight(View view) {
		Intent intent = new Intent(this, ReleaseNew.class);
		intent.putExtra("shareEntity", getSignShareEntity());
	    // Share type 7 is passed alongside the entity.
	    intent.putExtra("type",	7);
	    startActivity(intent);
	}

	public void onClickOK(View view) {
		Intent intent = new Intent(this, WorkSignOutList_.class);
		startActivity(intent);
	}
	
	/**
	 * Copies only the sign id, time, coordinates and address; rank, work time and the late and
	 * early fields are set to 0 or null, and the type is the string "9".
	 */
	private SignShareEntity getSignShareEntity() {
		SignShareEntity seEntity = new SignShareEntity();
		seEntity.setSignId(signId);
		seEntity.setType("9");
		seEntity.setRank(0);
		seEntity.setRecordTime(signOutTime);
		seEntity.setWorkTime(0);
		seEntity.setIsLate(null);
		seEntity.setLongitude(longitude);
		seEntity.setLatitude(latitude);
		seEntity.setSignAddress(address);
		seEntity.setIsEarly(null);
		seEntity.setLateOrSignEarlyTime(0);
		return seEntity;
	}
}
