/*
 * Shows the details of one sign record: either an out-of-office record or an attendance proof,
 * chosen by the "Identification" intent extra. initView sets the labels and starts the matching
 * WorkSignController request, passing a WorkSignAttendanceOut callback. When the entity arrives,
 * initShowData fills the time, address, content and photo strip and wires the click handlers.
 * imagePathList is set there and is later read by the photo item click. The map and photo actions
 * therefore only exist after data has loaded.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.Contacts.view.HorizontalListView;
import com.quarebex.bchat.HttpController.WorkSignController;
import com.quarebex.bchat.Interfaces.WorkSignAttendanceOutCallBack;
import com.quarebex.bchat.Other.BaiduMapActivity;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.WorkSignAttendaceOutEntity;
import com.quarebex.bchat.Work.Adapter.SimpleImageViewAdapter;
import com.quarebex.bchat.listener.CopyOnLongClickListener;
import com.quarebex.bchat.utils.TimeUtils;
import com.quarebex.bchat.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.work_sign_out_detail_layout)
public class WorkSignOutAttendDetail extends ParentActivity
{
	@ViewById
	ImageButton white_top_ib_left;
	@ViewById
	RelativeLayout work_sign_detail_layout_rl;
	@ViewById
	TextView actionbar_title,work_sign_detail_time_tv,work_sign_detail_location_tv,work_sign_detail_time_hint_tv,
	work_sign_detail_location_hint_tv,work_sign_detail_prove_tv;
	@ViewById
	HorizontalListView work_sign_detail_photo_hlv;
	private SimpleImageViewAdapter pictureAdapter;
	private  List<String> imagePathList;
	/**
	 * Runs once the views are injected. Missing "proofId" or "targetDay" extras default to 0. Only
	 * the two known Identification values start a request, so any other value leaves the detail
	 * fields blank, with only the back button wired.
	 */
	@AfterViews
	void initView()
	{
		Intent intent = this.getIntent();
		String Identification = intent.getStringExtra("Identification");
		long proofId = intent.getLongExtra("proofId", 0);
		long TargetDay = intent.getLongExtra("targetDay", 0);
		if(Identification.equals("outAttendance"))
		{
			actionbar_title.setText("外出详情");
			work_sign_detail_time_tv.setText("外出时间");
			work_sign_detail_location_tv.setText("外出地点");
			// The out-of-office request is keyed by both proofId and the target day, while the
			// attendance-proof request below uses proofId alone; both report back through the same
			// callback type.
			WorkSignController.getInstance(WorkSignOutAttendDetail.this).getOutAttendData(WorkSignOutAttendDetail.this, aq, proofId, TargetDay,new WorkSignAttendanceOut());
			
		}else if(Identification.equals("attendanceCertificate"))
		{
			actionbar_title.setText("考勤详情");
			work_sign_detail_time_tv.setText("签到时间");
			work_sign_detail_location_tv.setText("签到地点");
			WorkSignController.getInstance(WorkSignOutAttendDetail.this).getAttendProofData(WorkSignOutAttendDetail.this, aq, proofId,new WorkSignAttendanceOut());
		}
		white_top_ib_left.setOnClickListener(new WorkSignOnClick(0));
	}
	
	
	
	/**
	 * Called only from the network callback with the loaded entity. The time is rendered as
	 * "yyyy-MM-dd HH:mm". The coordinates are captured into the map click listener at this point,
	 * so later changes to the entity do not reach it.
	 */
	private void initShowData(WorkSignAttendaceOutEntity attendaceEY)
	{
		work_sign_detail_time_hint_tv.setText(TimeUtils.longToString(attendaceEY.getOutSideTime(), "yyyy-MM-dd HH:mm"));
		work_sign_detail_location_hint_tv.setText(attendaceEY.getSignAddress());
		work_sign_detail_prove_tv.setText(attendaceEY.getContent());
		// imagePathList is replaced here and shared with WorkSignOnItemClick, which builds the
		// full-size URL list from it.
		imagePathList= WorkSignController.getInstance(WorkSignOutAttendDetail.this).getArrayListData(attendaceEY.getImgs());
		pictureAdapter=new SimpleImageViewAdapter(WorkSignOutAttendDetail.this,imagePathList);
		work_sign_detail_photo_hlv.setAdapter(pictureAdapter);
		work_sign_detail_prove_tv.setOnLongClickListener(new CopyOnLongClickListener(WorkSignOutAttendDetail.this,attendaceEY.getContent()));
		work_sign_detail_layout_rl.setOnClickListener(new WorkSignOnClick(1, attendaceEY.getLongitude(),attendaceEY.getLatitude()));
		work_sign_detail_photo_hlv.setOnItemClickListener(new WorkSignOnItemClick());
	}
	
	
	
	/**
	 * Adapter for the controller's callback; attendanceSuccess is a no-op here and only
	 * attendanceOutIble drives the screen.
	 */
	class WorkSignAttendanceOut implements WorkSignAttendanceOutCallBack
	{
		
		@Override
		public void attendanceSuccess()
		{
		}
		
		@Override
		public void attendanceOutIble(WorkSignAttendaceOutEntity attendaceOutEntity)
		{
			initShowData(attendaceOutEntity);
		}
	}
	
	/**
	 * One listener type serves two actions, chosen by number: 0 closes the activity, 1 opens the
	 * map. The one-argument constructor leaves longitude and latitude at 0.0, which case 1 would
	 * treat as "no location".
	 */
	class WorkSignOnClick implements View.OnClickListener 
	{
		int number;
		double longitude ;
		double latitude ;
		public WorkSignOnClick(int number){
				this.number = number;
			
		}
		
		public WorkSignOnClick(int number,double longitude,double latitude){
			this.number = number;
			this.longitude = longitude;
			this.latitude = latitude;
		}
		
		
		
		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:
				finish();
				break;
			case 1:
				// A position of exactly (0, 0) means no location was recorded, so a toast is shown
				// instead. For example, (0, 0) gives the toast, while (0, 31.2) still opens the
				// map.
				if (longitude == 0 && latitude == 0 ) {
					MyToast(WorkSignOutAttendDetail.this, "无法获得您的位置信息！");
				}else {
					
					Intent intent = new Intent(WorkSignOutAttendDetail.this, BaiduMapActivity.class);
					// Coordinates are passed as strings, e.g. 121.5 becomes "121.5".
					intent.putExtra("longitude", String.valueOf(longitude));
					intent.putExtra("latitude", String.valueOf(latitude));
					startActivity(intent);
				}
				break;
			
			}
			
		}
	}
	
	/**
	 * Opens the full-size image viewer at the tapped photo, passing every photo so the viewer can
	 * page between them.
	 */
	class WorkSignOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Guards against an empty list. Each path is converted with Utils.GetBigURL in order,
			// so the tapped position indexes the same photo in bigUrlList.
			if (imagePathList.size()>0) {
				ArrayList<String> bigUrlList=new ArrayList<String>();
				for (int i = 0; i < imagePathList.size(); i++) {
					bigUrlList.add(Utils.GetBigURL( imagePathList.get(i)));
				}
				Intent intent=new Intent();
				intent.setClass(WorkSignOutAttendDetail.this, LookBigImageActivity.class);
				intent.putExtra("urlLists", bigUrlList);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		}
		
	}

}
