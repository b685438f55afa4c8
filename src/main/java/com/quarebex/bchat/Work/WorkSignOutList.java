/*
 * Shows a paged, pull-to-refresh list of the company's out-of-office sign records for one day,
 * today by default. longTime holds the selected day, and getWorkData posts that day, a page
 * number, page size 10 and the company id. Each returned record becomes an Outside whose name and
 * icon come from the local contacts database. If a contact is missing, a contacts sync starts, and
 * MainContactsBack refreshes the rows once it finishes. A non-append load replaces the list and
 * adapter, while load-more appends. The calendar screen returns a new day through onResult, and
 * the right button jumps back to today.
 */
package com.quarebex.bchat.Work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.Outside;
import com.quarebex.bchat.Work.Adapter.QutsideRankAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.utils.PreferenceUtil;
import com.quarebex.bchat.utils.TimeUtils;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.Rank.DownListView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.work_sign_out_list)
public class WorkSignOutList extends ParentActivity{
	@ViewById
	DownListView out_list;
	@ViewById
	LinearLayout date_show_layout;
	@ViewById
	TextView actionbar_title;// 标题
	@ViewById
	ImageButton ranklist_top_ib_left, ranklist_top_ib_right;
	/**
	 * OutsideList holds only the most recent page; allOutsideList accumulates all pages and is the
	 * adapter's backing list.
	 */
	private QutsideRankAdapter QutsideRankAdapter;// 适配器
	private ArrayList<Outside> OutsideList = new ArrayList<Outside>();
	private ArrayList<Outside> allOutsideList=new ArrayList<Outside>();
	/**
	 * Page currently shown or requested, starting at 1; load-more increments it and refresh or a
	 * day change resets it to 1.
	 */
	private int pageNums=1;
	/**
	 * False while a request is in flight, so onLoadMore ignores pulls until the callback sets it
	 * back to true.
	 */
	private boolean upWorkDown;
	private long longTime;
	private final int PAGECOUNT=10;
	private final int REQUESTCODE=1;
	private final int RESULTCODE=1;
	
	@AfterViews
	void initView()
	{
		calendarSaveClear();
		// The day value is scaled by 1000 here and everywhere else longTime is set, so the day
		// comparison in onResult compares values of the same scale.
		longTime = TimeUtils.stringToLongMD(TimeUtils.getTimeymd())*1000L;
		actionbar_title.setText("今日外出");
		
		out_list.setXListViewListener(new OutListViewListener());
		out_list.setPullLoadEnable(true);
		date_show_layout.setOnClickListener(new myOnClickListener());
		ranklist_top_ib_right.setVisibility(View.GONE);
		ranklist_top_ib_right.setOnClickListener(new myOnClickListener());
		ranklist_top_ib_left.setOnClickListener(new myOnClickListener());
		getWorkData(0,pageNums,false);
	}
	
	
	
	/**
	 * mWorkStartNum 0 shows the blocking loading dialog (initial load, refresh, day change);
	 * load-more passes 1 and relies on the list footer instead. direction true appends the page,
	 * false replaces the whole list.
	 */
	private void getWorkData(final int mWorkStartNum ,final int pageNum,final Boolean direction)
	{
		upWorkDown=false;
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("day", longTime);
			jsonObj.put("pageNo", pageNum);
			jsonObj.put("pageSize", PAGECOUNT);
			jsonObj.put("companyId", getCompanyId("CompanyId").toString());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (mWorkStartNum==0)
		{
			loadingShow(WorkSignOutList.this);
		}
		aq.post(Constant.Sign_URL, "application/json", getEntity("getSignOutsByCompany", jsonObj), JSONObject.class,new BaseAjaxCallback<JSONObject>(this) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				loadingCancel();
				upWorkDown=true;
				
				// Clears only the page buffer; allOutsideList is untouched until the append or
				// replace branch decides what to do with the new page.
				OutsideList.removeAll(OutsideList);
				
				if (status.getCode() == 200 && json != null) 
				{
					// Records are read from result.data of the response body.
					JSONArray array = JSON.parseObject(json.toString()).getJSONObject("result").getJSONArray("data");
					for (int i = 0; i < array.size(); i++)
					{
						Outside qutside = new Outside();
						com.alibaba.fastjson.JSONObject o = array.getJSONObject(i);
						qutside.setOutSideTime(o.getString("signOutTime"));
						qutside.setSignAddress(o.getString("address"));
						qutside.setUserId(o.getString("empId"));
						// empId must be numeric, since it is parsed into a long for the contacts
						// lookup.
						long userId = Long.valueOf(o.getString("empId"));
				        if (DBContactsBiz.getInstance(App.getInstance()).
								loadFriendId(userId)!=null) {
							qutside.setUserName(DBContactsBiz.getInstance(App.getInstance()).
									loadFriendId(userId).getUserAlias());
							qutside.setUserIcon(DBContactsBiz.getInstance(App.getInstance()).
									loadFriendId(userId).getIconUrl());
						}else {
							// When a contact is not stored locally, a full user-info sync is
							// requested, once per such record. Its callback fills in names and
							// icons afterwards.
							ContactsController.getInstance(context).
							selAllUserInfos(WorkSignOutList.this.aq, (Activity) context, "",
									new MainContactsBack());
						}
						OutsideList.add(qutside);
					}
					
					// The append path reuses the existing adapter, because allOutsideList backs
					// it. If no replace-load has created that adapter yet, it is created here.
					if (direction==true) {
						allOutsideList.addAll(OutsideList);
						if (QutsideRankAdapter==null) {
							QutsideRankAdapter=new QutsideRankAdapter(WorkSignOutList.this, allOutsideList,longTime);
							out_list.setAdapter(QutsideRankAdapter);
						} else {
							QutsideRankAdapter.notifyDataSetChanged();
						}
						out_list.setPullLoadEnable(true);
						out_list.stopLoadMore();
					}else {
						// Replace path: the backing list is emptied and refilled with this page,
						// and a new adapter is attached.
						allOutsideList.removeAll(allOutsideList);
						allOutsideList.addAll(OutsideList);
						QutsideRankAdapter=new QutsideRankAdapter(WorkSignOutList.this, allOutsideList,longTime);
						out_list.setAdapter(QutsideRankAdapter);
					}
					
					out_list.mFooterView.hide();
					
				}else
				{
					MyToast(WorkSignOutList.this, getResources().getString(R.string.network_error));
					// A failed append rolls the page counter back only if no later load-more has
					// moved it. For example, pageNums 3 with page 3 failing drops it to 2, so the
					// next pull retries page 3.
					if (direction==true && pageNums==pageNum) {
						pageNums--;
					}
				}
			}
		});
	}
	
	
	
	/**
	 * Resets the year, month and day stored in preferences to 0; called on start, on return to
	 * today and on destroy.
	 */
	private void calendarSaveClear()
	{
		PreferenceUtil.putInt("mYear", 0);
		PreferenceUtil.putInt("mMonth", 0);
		PreferenceUtil.putInt("mDay", 0);
	}
	
	/**
	 * Handles the date returned by WorkCalendar; only result code 1 is acted on, and the bundle
	 * must carry "year", "month" and "day".
	 */
	@OnActivityResult(REQUESTCODE)
	void onResult(int resultCode, Intent data)
	{
		if (resultCode == RESULTCODE)
		{
			Bundle b = data.getExtras();
			int mYear = b.getInt("year");
			int mMonth = b.getInt("month");
			int mDay = b.getInt("day");
			String inTime = TimeUtils.TimeChangeStr(mYear, mMonth, mDay);
			Long longTimeOther = TimeUtils.stringToLongMD(inTime) * 1000L;
			String getTime = TimeUtils.getTimeymd();
			
			// A day other than today shows the date as the title and reveals the button that
			// returns to today.
			if(!inTime.equals(getTime)){
				actionbar_title.setText(inTime);
				ranklist_top_ib_right.setVisibility(View.VISIBLE);
			}else{
				actionbar_title.setText("今日外出");
				ranklist_top_ib_right.setVisibility(View.GONE);
			}
			// Reloads from page 1 only when the chosen day differs from the one shown, so picking
			// the same day does nothing.
			if(longTimeOther!=longTime)
			{
				longTime = TimeUtils.stringToLongMD(inTime)*1000L;
				pageNums=1;
				getWorkData(0,pageNums,false);
			}
		}
	}
	

	class OutListViewListener implements DownListView.IXListViewListener {

		@Override
		public void onRefresh() {
			pageNums=1;
			getWorkData(0,pageNums,false);
		}

		@Override
		public void onLoadMore() {
			if (upWorkDown) {
				// The page is incremented before the request; a failure in getWorkData undoes
				// this.
				pageNums++;
				getWorkData(1,pageNums,true);
			}
		}

	}
	
	/**
	 * Runs after the contacts sync. It re-resolves name and icon only for the latest page in
	 * OutsideList. Those Outside objects are the same ones held in allOutsideList, so notifying
	 * the adapter shows the updates.
	 */
	class MainContactsBack implements ContactsUserCallBack {
		@Override
		public void userDataInfosBack() {
			for (int i = 0; i < OutsideList.size(); i++) {
				if (DBContactsBiz.getInstance(App.getInstance()).
						loadFriendId(Long.valueOf(OutsideList.get(i).getUserId()))!=null) {
					OutsideList.get(i).setUserName(DBContactsBiz.getInstance(App.getInstance()).
							loadFriendId(Long.valueOf(OutsideList.get(i).getUserId())).getUserAlias());
					OutsideList.get(i).setUserIcon(DBContactsBiz.getInstance(App.getInstance()).
							loadFriendId(Long.valueOf(OutsideList.get(i).getUserId())).getIconUrl());
				}
			}
			QutsideRankAdapter.notifyDataSetChanged();
		}

		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {
			QutsideRankAdapter.notifyDataSetChanged();
		}

		@Override
		public void organizationBack() {
		}

	}
	/**
	 * Dispatches by view id; all three header and date views share this listener.
	 */
	class myOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ranklist_top_ib_left:
				finish();
				break;
			case R.id.date_show_layout:
				// Utils.onFastClick gates opening the calendar, so only the calls it lets through
				// start the screen.
				if (Utils.onFastClick()) {
					Intent intent = new Intent();
					intent.setClass(WorkSignOutList.this, WorkCalendar.class);
					startActivityForResult(intent, REQUESTCODE);
				}
				break;
			case R.id.ranklist_top_ib_right:
				// Returns to today: it resets the day, title, buttons and stored calendar values,
				// then reloads page 1 as a replace.
				longTime = TimeUtils.stringToLongMD(TimeUtils.getTimeymd())*1000L;
				ranklist_top_ib_right.setVisibility(View.GONE);
				actionbar_title.setText("今日外出");
				ranklist_top_ib_left.setVisibility(View.VISIBLE);
				calendarSaveClear();
				pageNums=1;
				getWorkData(0,pageNums,false);
				break;
			}
			
		}
		
	}


	@Override
	protected void onDestroy() {
		calendarSaveClear();
		super.onDestroy();
	}
	
	

}
