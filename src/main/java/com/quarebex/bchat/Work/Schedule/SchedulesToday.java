/*
 * Lists today's schedules in a pull-to-refresh list, paged ten at a time from
 * "schedule.todaySchedule", and lets the user open, add or delete entries. onRefresh resets
 * pageNum to 1 and onLoadMore increments it. parseCenter then uses it to decide whether to replace
 * or append to mlist, which the adapter shows. A delete goes from a long press through a confirm
 * dialog. The item is stored in deleteEntity before loadDelete posts, and parsedelete removes it
 * on success. Returning from the detail or new-schedule screen reloads from page 1.
 */
package com.quarebex.bchat.Work.Schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.WorkScheduleDetailEntity;
import com.quarebex.bchat.SeiviceReturn.WorkScheduleListEntity;
import com.quarebex.bchat.Work.Adapter.WorkScheduleListAdapter;
import com.quarebex.bchat.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedulesToday extends ParentActivity implements PullListView.PullListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private WorkScheduleListAdapter mAdapter;
	private List<WorkScheduleDetailEntity> mlist = new ArrayList<WorkScheduleDetailEntity>();

	private PullListView mListView;
	//标题右边添加日程按钮
	private ImageButton ab_right_iv;
	/**
	 * Set just before loadDelete so parsedelete knows which item to remove; a second delete
	 * started before the first answers overwrites it.
	 */
	private WorkScheduleDetailEntity deleteEntity;
	/**
	 * 1-based page index sent to the server; rolled back in the callback when a later page fails.
	 */
	private int pageNum = 1;
	/**
	 * Matches the literal 10 that parseCenter uses to detect the last page.
	 */
	private int pageCount = 10;
	private RelativeLayout rlNoSchedules;
	/**
	 * Request code for the detail screen, checked as 1 in onActivityResult.
	 */
	private final int SCHEDULE_DEATIL =1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduletaday);
		aq.id(R.id.actionbar_title).text("今日日程");
		ab_right_iv = (ImageButton) findViewById(R.id.two_top_ib_right);
		ab_right_iv.setImageResource(R.drawable.into_new_task);
		ab_right_iv.setOnClickListener(this);
		mListView = (PullListView) findViewById(R.id.xListView);
		rlNoSchedules = (RelativeLayout) findViewById(R.id.rlNoSchedules);

		mAdapter = new WorkScheduleListAdapter(SchedulesToday.this,mlist);
		mListView.setAdapter(mAdapter);
		//默认没有更多：当服务端返回数据小于预设值结束加载更多
		mListView.setPullLoadEnable(false);
		mListView.setPullListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(new CalendarOnItemLongClickListener());
		getScheduleData();
	}

	private void getScheduleData() {
		JSONObject object = new JSONObject();
		try {
			object.put("pageNum", pageNum);
			object.put("pageCount", pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity("schedule.todaySchedule", object), JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				// Both indicators are stopped whichever gesture started the request, so header and
				// footer reset on success and on failure.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if(status.getCode() == AjaxStatus.NETWORK_ERROR|| json == null){
					// A failed first page marks the refresh as failed. A failed later page undoes
					// onLoadMore's increment, so the next attempt asks for the same page again.
					if(pageNum == 1){
						mListView.setRefreshResult(PullListView.REFRESH_RESULT.FAIL);
					}else{
						pageNum--;
					}
					MyToast(SchedulesToday.this, getResources().getString(R.string.network_error));
					return;
				}
				parseCenter(json);
			}
		});

	}

	private void loadDelete(String scheduleId, int ownerId) {
		JSONObject object = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("scheduleId", scheduleId);
			obj.put("ownerId", ownerId);
			object.put("schedule", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity("schedule.delSchedule", object), JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				// Unlike the list request, any status other than 200 counts as a failure here.
				if(status.getCode() != 200 || json == null){
					MyToast(SchedulesToday.this, getResources().getString(R.string.network_error));
					return;
				}
				parsedelete(json);
			}
		});
	}

	private void parseCenter(JSONObject json) {
		try {
			JSONObject result = json.getJSONObject("result");
			Gson gson = new Gson();
			WorkScheduleListEntity listEntity = gson.fromJson(result.toString(), WorkScheduleListEntity.class);
			// Page 1 clears the old items only when the server sent a list, so a refresh without
			// one keeps them on screen.
			if(pageNum == 1 && listEntity.getScheduleCenter()!=null){

				mlist.clear();
			}
			if(listEntity.getScheduleCenter()!=null){
				mlist.addAll(listEntity.getScheduleCenter());
				mAdapter.notifyDataSetChanged();
				if(pageNum == 1){
					mListView.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
				}
				// Fewer than 10 items marks the last page and switches load-more off. Exactly 10
				// leaves it on, even if the next page turns out empty.
				if(listEntity.getScheduleCenter().size() < 10){
					mListView.setPullLoadEnable(false);
				}else{
					mListView.setPullLoadEnable(true);
				}
				// Swaps in the empty-state layout when nothing is left to show.
				if(mlist.size()==0){
					mListView.setVisibility(View.GONE);
					rlNoSchedules.setVisibility(View.VISIBLE);
				}else{
					mListView.setVisibility(View.VISIBLE);
					rlNoSchedules.setVisibility(View.GONE);
				}
			}else if(pageNum == 1){
				mListView.setRefreshResult(PullListView.REFRESH_RESULT.FAIL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parsedelete(JSONObject json) {
		try {
			JSONObject result = json.getJSONObject("result");
			// Only result code "0000" removes the item; the server's message is toasted either
			// way.
			if(result.getString("resultCode").equals("0000")){
				mlist.remove(deleteEntity);
				mAdapter.notifyDataSetChanged();
				mAdapter.onDestroy();
			}
			Toast.makeText(this, result.getString("message"), 1500).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onRefresh() {
		pageNum = 1;
		getScheduleData();
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		getScheduleData();
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WorkScheduleDetailEntity entity = (WorkScheduleDetailEntity) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		if(entity!=null){
			// Only schedule type 2 opens the detail screen; taps on other types do nothing.
			switch (entity.getScheduleType()){
			case 2:
				intent.setClass(SchedulesToday.this, ScheduleDetail.class);
				intent.putExtra("scheduleId", entity.getScheduleId());
				startActivityForResult (intent,SCHEDULE_DEATIL);
				break;
			}
		}

	}


	@Override
	protected void onPause() {
		mAdapter.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mAdapter.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.two_top_ib_right:// 日程添加日程
			Intent intent =new Intent(SchedulesToday.this, ScheduleNew.class);

			startActivityForResult (intent,0);
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is ScheduleNew (RESULT_OK after a save) and 1 is SCHEDULE_DEATIL. The reload
		// starts again from page 1, which clears the list before appending.
		if(requestCode==0||requestCode==1){//重新加载列表数据
			// Reloads whatever the result code is.
			pageNum = 1;
			getScheduleData();
			// The new adapter wraps the same mlist. The request above is answered later, and
			// parseCenter then notifies whichever adapter the field holds.
			mAdapter = new WorkScheduleListAdapter(SchedulesToday.this,mlist);
			mListView.setAdapter(mAdapter);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 长按日程列表。删除日程记录
	 */
	class CalendarOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			final WorkScheduleDetailEntity entity = (WorkScheduleDetailEntity) parent.getItemAtPosition(position);
			// Only type 2 entries can be deleted. For other types the long press is still
			// consumed, because true is returned.
			if(entity!=null&&entity.getScheduleType()==2){
				Dialog alertDialog = new AlertDialog.Builder(SchedulesToday.this).setTitle("提示")
						.setMessage("您确定删除吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								deleteEntity = entity;
								// The owner id is the logged-in user's id parsed to an int.
								loadDelete(entity.getScheduleId(), Integer.parseInt(app.getUserInfo().result.loginResultInfo.userId));
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				alertDialog.show();
			}
			return true;
		}
	}

}
