/*
 * Shows a month calendar in a paging view above a sliding drawer that lists the schedule entries
 * for the chosen day, and loads both from the server. A date change from the calendar arrives
 * through CalendarViewCallBack and is stored by setUpdateView, whose fields feed both requests.
 * onResume calls loadMonth to fetch the days of the month that carry schedules. parseMonth hands
 * them to the view builder and then always calls loadCenter for page 1 of the day's list, which
 * parseCenter replaces or extends. A long press on a type 2 entry opens a confirmation dialog,
 * then loadDelete and parsedelete remove it and reload the month.
 */
package com.quarebex.bchat.calendar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.WorkScheduleDetailEntity;
import com.quarebex.bchat.SeiviceReturn.WorkScheduleListEntity;
import com.quarebex.bchat.Work.Adapter.WorkScheduleListAdapter;
import com.quarebex.bchat.Work.LocationSignin;
import com.quarebex.bchat.Work.Schedule.ScheduleDetail;
import com.quarebex.bchat.Work.Schedule.ScheduleNew;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;
import com.quarebex.bchat.Work.TaskCenter.TaskScheduleAct;
import com.quarebex.bchat.calendar.dialog.YearMonthDayDialog;
import com.quarebex.bchat.calendar.dialog.YearMonthDayInterface;
import com.quarebex.bchat.calendar.doim.CalendarViewBuilder;
import com.quarebex.bchat.calendar.doim.CustomDate;
import com.quarebex.bchat.calendar.widget.CalendarView;
import com.quarebex.bchat.calendar.widget.CalendarViewPagerLisenter;
import com.quarebex.bchat.calendar.widget.CustomViewPagerAdapter;
import com.quarebex.bchat.utils.DateUtil;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.PreferenceUtil;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends ParentActivity {

	/**
	 * Pages made by createMassCalendarViews with a count of 5; the pager position modulo this
	 * length picks the view that parseMonth updates.
	 */
	private CalendarView [] calendarView;
	private ViewPager dateVp;
	private TextView yearMonthTv;
	private View contentPager;
	private SlidingDrawer slidingDrawer;
	private ImageButton preMonthIbtn, nextMonthIbtn;
	private TextView tvDate;
	private PullListView mlistView;
	private WorkScheduleListAdapter workScheduleListAdapter;
	private ImageView iv_select;
	private YearMonthDayDialog yearMonthDayDialog;

	public static final String MAIN_ACTIVITY_CLICK_DATE = "main_click_date";
	private CalendarViewBuilder listViews = new CalendarViewBuilder();
	/**
	 * Column and row of the last clicked cell, handed to updateScheduleDay so the marks refresh
	 * around that cell.
	 */
	private int initCol = 0;
	private int initRow = 0;
	private int calendarYear;
	private int calendarMonth;
	private int calendarDay;
	/**
	 * Unpadded "year-month-day" text of the selected day, e.g. month 3 and day 7 end in "-3-7". It
	 * is the "date" extra for a new schedule and the source of the list request's timestamp.
	 */
	private String calendarData;
	private List<WorkScheduleDetailEntity> mlist=new ArrayList<WorkScheduleDetailEntity>();
	/**
	 * One-based page of the day list; reset to 1 for a new day or pull-to-refresh, raised for
	 * load-more and lowered again when a later page fails.
	 */
	private int pageNum = 1;
	private int pageCount = 10;
	/**
	 * Static, so it outlives one instance; a cell click sets it, onDestroy clears it, and onResume
	 * passes it to loadMonth.
	 */
	public static Boolean initRefresh = false;
	private CustomDialog customDialog;
	/**
	 * Entry to remove from the list once the server confirms its deletion.
	 */
	private WorkScheduleDetailEntity deleteEntity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity);
		findViewbyId();
	}
	private void findViewbyId() {
		tvDate = (TextView)findViewById(R.id.handler_data_text);
		iv_select= (ImageView)findViewById(R.id.iv_select);
		dateVp = (ViewPager)findViewById(R.id.calendar_date_vp);
		yearMonthTv = (TextView)findViewById(R.id.calendar_year_month_tv);
		calendarView = listViews.createMassCalendarViews(this, 5, new CalendarViewCallBack(), 0);
		contentPager = findViewById(R.id.calendar_content_pager);
		slidingDrawer = (SlidingDrawer)findViewById(R.id.calendar_silding_drawer);
		preMonthIbtn = (ImageButton)findViewById(R.id.calendar_pre_month_ibtn);
		nextMonthIbtn = (ImageButton)findViewById(R.id.calendar_next_month_ibtn);
		mlistView = (PullListView)findViewById(R.id.pull_schedule_list);
		// Load-more stays off until parseCenter sees a full page.
		mlistView.setPullLoadEnable(false);
		mlistView.setPullListViewListener(new CalendarPullListViewListener());
		mlistView.setOnItemClickListener(new CalendarOnItemClickListener());
		mlistView.setOnItemLongClickListener(new CalendarOnItemLongClickListener());
		workScheduleListAdapter=new WorkScheduleListAdapter(this, mlist);
		mlistView.setAdapter(workScheduleListAdapter);
		// The integer picks the action in onClick: 1 previous page, 2 next page, 3 date dialog, 5
		// new schedule, 6 close.
		preMonthIbtn.setOnClickListener(new ImageButtonOnClickListener(1));
		nextMonthIbtn.setOnClickListener(new ImageButtonOnClickListener(2));
		yearMonthTv.setOnClickListener(new ImageButtonOnClickListener(3));
		findViewById(R.id.two_top_ib_right).setOnClickListener(new ImageButtonOnClickListener(5));
		findViewById(R.id.two_top_ib_left).setOnClickListener(new ImageButtonOnClickListener(6));
		setViewPager();
		setOnDrawListener();
	}

	private void setViewPager() {
		CustomViewPagerAdapter<CalendarView> vpAdapter = new CustomViewPagerAdapter<CalendarView>(calendarView);
		dateVp.setAdapter(vpAdapter);
		// Starts far from position 0 so there is room to page back as well as forward; 498 % 5
		// gives view index 3.
		dateVp.setCurrentItem(498);
		dateVp.setOnPageChangeListener(new CalendarViewPagerLisenter(CalendarActivity.this, vpAdapter));
	}


	class ImageButtonOnClickListener implements View.OnClickListener {

		private int number;

		public ImageButtonOnClickListener(int number) {
			this.number = number;
		}

		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
			switch (number) {
				case 1:
					dateVp.setCurrentItem(dateVp.getCurrentItem() -1);
					break;
				case 2:
					dateVp.setCurrentItem(dateVp.getCurrentItem() +1);
					break;
				case 3:
					// Opens on the current year and month; the chosen date comes back through
					// YearMonthDayReal.
					yearMonthDayDialog = new YearMonthDayDialog(CalendarActivity.this, calendarYear, calendarMonth, new YearMonthDayReal());
					yearMonthDayDialog.show();
					break;
				case 4:
					listViews.backTodayCalendarViews();
					break;
				case 5:
					// The new-schedule screen receives the selected day as its "date" extra.
					Intent i = new Intent(CalendarActivity.this,ScheduleNew.class);
					i.putExtra("date", calendarData);
					startActivity(i);
					break;
				case 6:
					CalendarActivity.this.finish();
					break;
			}
		}

	}

	class CalendarViewCallBack implements CalendarView.CallBack {

		@Override
		// 改变ui高度
		public void onMesureCellHeight(int cellSpace) {
			// Makes the drawer as tall as the content pager; the cellSpace value is not used.
			slidingDrawer.getLayoutParams().height = contentPager.getHeight();
		}

		/**
		 * Unlike changeDate and initDate, a click also records the cell, sets initRefresh and
		 * reloads page 1 of that day's list.
		 */
		@Override
		public void clickDate(CustomDate date, int col, int row) {
			setUpdateView(date.year, date.month,date.day);
			initCol=col;
			initRow=row;
			initRefresh = true;
			pageNum = 1;
			loadCenter();			// 再加载新数据
		}

		@Override
		public void changeDate(CustomDate date) {
			setUpdateView(date.year, date.month,date.day);
		}

		@Override
		public void initDate(CustomDate date) {
			setUpdateView(date.year, date.month,date.day);
		}
	}

	class YearMonthDayReal implements YearMonthDayInterface {

		@Override
		public void selectYearMonthDay(long timer) {
			// The parsing below expects a four-digit year at indexes 0 to 3 and the month from
			// index 5 to the end; any other shape makes Integer.valueOf throw.
			String date = DateUtil.getDateNoTime(timer);
			PreferenceUtil.putString("dateNoTime", date);
			LogUtil.LuoYiLog().i("CalendarActivity dateNoTime:" + date);
			// 初始化年月
			PreferenceUtil.putInt("year", Integer.valueOf(date.substring(0, 4)));
			PreferenceUtil.putInt("month", Integer.valueOf(date.substring(5, date.length())));
			new CalendarView(CalendarActivity.this, new CalendarViewCallBack());
			yearMonthDayDialog.dismiss();
			PreferenceUtil.removeString("year");
			PreferenceUtil.removeString("month");
			// 刷新年月
			PreferenceUtil.putInt("yearT", Integer.valueOf(date.substring(0, 4)));
			PreferenceUtil.putInt("monthT", Integer.valueOf(date.substring(5, date.length())));
			dateVp.setCurrentItem(dateVp.getCurrentItem()+2);				// 设置pager的位置
			// A drawer left open is closed and its arrow icon reset after a date is picked.
			boolean opened = slidingDrawer.isOpened();
			if(opened){
				slidingDrawer.animateClose();
				slidingDrawer.close();
				iv_select.setBackgroundResource(R.drawable.isselect_up);
			}
		}
	}


	/**
	 * Single place that stores the selected year, month and day and the calendarData string, and
	 * refreshes the header and the date-with-weekday label.
	 */
	public void setUpdateView(int year_tv, int month_tv, int day_tv){
		calendarYear = year_tv;
		calendarMonth = month_tv;
		calendarDay = day_tv;
		calendarData =  year_tv  + "-" + month_tv  + "-" + day_tv;
		yearMonthTv.setText(year_tv + "年" + month_tv + "月");
		tvDate.setText(calendarData +" "+
				"星期"+DateUtil.getWeek(calendarData));
	}

	/**
	 * Toggles the drawer and sets the arrow icon to match its new state.
	 */
	public void slidingOpenToClose() {
		boolean opened = slidingDrawer.isOpened();
		if(!opened){
			iv_select.setBackgroundResource(R.drawable.isselect_dowm);
			slidingDrawer.animateOpen();
			slidingDrawer.open();
		}else{
			iv_select.setBackgroundResource(R.drawable.isselect_up);
			slidingDrawer.animateClose();
			slidingDrawer.close();
		}
	}

	/**
	 * The arrow icon switches when the drawer opens and when a drag on it starts.
	 */
	private void setOnDrawListener() {
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				iv_select.setBackgroundResource(R.drawable.iv_task_state2);
			}
		});
		slidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
			@Override
			public void onScrollStarted() {
				iv_select.setBackgroundResource(R.drawable.isselect_up);
			}
			@Override
			public void onScrollEnded() {

			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from a detail or new-schedule screen shows the
		// server's current data.
		loadMonth(initRefresh);
	}
	@Override
	protected void onPause() {
		// The adapter gets the pause and destroy lifecycle calls before the activity's own.
		workScheduleListAdapter.onPause();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Clears the static flag so the next instance starts without refresh.
		initRefresh = false;
		workScheduleListAdapter.onDestroy();
		super.onDestroy();
	}

	/**
	 * 获取月cell情况
	 */
	public void loadMonth(final Boolean isResresh){
		JSONObject jsonobj = new JSONObject();
		try {
			String month;
			// Pads one-digit months: 3 becomes "03", 12 stays "12", giving e.g. a year followed by
			// "-03".
			if(calendarMonth<=9){
				 month="0"+String.valueOf(calendarMonth);
			}else{
				month=String.valueOf(calendarMonth);
			}
			jsonobj.put("scheduleMonth", calendarYear+"-"+month);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AQuery aq1 = aq.id(R.id.progress);
		aq1.post(Constant.BASE_URL, "application/json", getEntity("schedule.selScheduleInAllMouth", jsonobj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				LogUtil.LuoYiLog().i("日程json:"+json);
				// Only a 200 status with a body is parsed; anything else just shows a network
				// error toast.
				if(status.getCode() == 200 && json != null){
					parseMonth(json,isResresh);
				}else{
					MyToast(CalendarActivity.this, getResources().getString(R.string.network_error));
				}
			}
		});
	}
	/**
	 * 解析月cell情况
	 * @param json
	 * @param isResresh
	 */
	private void parseMonth(JSONObject json,Boolean isResresh){
		try {
			JSONObject object = json.getJSONObject("result");
			// The day entries are copied as strings into an array for updateScheduleDay.
			JSONArray scheduleTotal = object.getJSONArray("scheduleTotal");
			String[] scheduleTotalArray = new String[scheduleTotal.length()];
			for(int i = 0;i<scheduleTotal.length();i++){
				scheduleTotalArray[i]=scheduleTotal.getString(i);
			}
			// Current pager position modulo the page count selects the visible view, e.g. 498 % 5
			// = 3.
			listViews.updateScheduleDay(scheduleTotalArray, initCol, initRow,dateVp.getCurrentItem() % calendarView.length,isResresh);
			// Every month load ends with page 1 of the selected day's list.
			pageNum = 1;
			loadCenter();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取日历中心数据内容
	 */
	private void loadCenter(){
		JSONObject jsonobj = new JSONObject();
		try {
			Long timeToTimestamp = ScheduleTimeUtils.getTime(calendarData, "yyyy-MM-dd");
			jsonobj.put("scheduleDate",timeToTimestamp);	// 时间戳
			jsonobj.put("pageNum",pageNum);
			jsonobj.put("pageCount",pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AQuery aq1 = aq.id(R.id.progress);
		aq1.post(Constant.BASE_URL, "application/json", getEntity("schedule.selScheduleInListByTime", jsonobj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				// Both pull indicators stop whatever the outcome.
				mlistView.stopRefresh();
				mlistView.stopLoadMore();
				if(status.getCode() == 200 && json != null){
					parseCenter(json);
				}else{
					// On failure page 1 marks the refresh as failed, while a later page steps
					// pageNum back so the next load-more asks again, e.g. a failed page 3 returns
					// pageNum to 2.
					if(pageNum == 1){
						mlistView.setRefreshResult(PullListView.REFRESH_RESULT.FAIL);
					}else{
						pageNum--;
					}
					MyToast(CalendarActivity.this, getResources().getString(R.string.network_error));
				}
			}
		});
	}
	private void parseCenter(JSONObject json){
		try {
			JSONObject object = json.getJSONObject("result");
			Gson gson = new Gson();
			WorkScheduleListEntity entity=gson.fromJson(object.toString(), WorkScheduleListEntity.class);
			// Fewer than 10 items is taken as the last page, e.g. 7 items turn load-more off and
			// 10 keep it on.
			if(entity.getScheduleCenter().size() < 10){
				mlistView.setPullLoadEnable(false);
			}else{
				mlistView.setPullLoadEnable(true);
			}
			// Page 1 replaces the list; later pages append to it.
			if(pageNum == 1){
				mlist.clear();
			}
			mlist.addAll(entity.getScheduleCenter());
			workScheduleListAdapter.notifyDataSetChanged();
			if(pageNum == 1){
				mlistView.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadDelete(String scheduleId,int ownerId){
		JSONObject object = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			json.put("scheduleId", scheduleId);
			json.put("ownerId", ownerId);
			object.put("schedule", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Keeps the item tied to this request: if another deletion is confirmed before the reply,
		// the field would point at that other item.
		final WorkScheduleDetailEntity requestEntity = deleteEntity;
		AQuery aq1 = aq.id(R.id.progress);
		aq1.post(Constant.BASE_URL, "application/json", getEntity("schedule.delSchedule", object),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				if(status.getCode() == 200 && json != null){
					deleteEntity = requestEntity;
					parsedelete(json);
				}else{
					MyToast(CalendarActivity.this, getResources().getString(R.string.network_error));
				}
			}
		});
	}
	private void parsedelete(JSONObject json){
		try {
			JSONObject object = json.getJSONObject("result");
			String resultCode = object.getString("resultCode");
			// Only "0000" removes the item and reloads the month, which also reloads page 1 of the
			// list; the server message is toasted in every case.
			if(resultCode.equals("0000")){
				mlist.remove(deleteEntity);
				workScheduleListAdapter.notifyDataSetChanged();
				workScheduleListAdapter.onDestroy();
				loadMonth(true);
			}
			String message = object.getString("message");
			Toast.makeText(this, message,1500).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pull-to-refresh restarts at page 1; load-more asks for the next page.
	 */
	class CalendarPullListViewListener implements PullListView.PullListViewListener{

		@Override
		public void onRefresh() {
			pageNum = 1;
			loadCenter();
		}

		@Override
		public void onLoadMore() {
			pageNum++;
			loadCenter();
		}

	}

	class CalendarOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Type 2 opens the schedule detail, type 3 the task screen with the id parsed as a
			// long, type 5 the sign-in map with its coordinates; other types do nothing.
			WorkScheduleDetailEntity workScheduleDetailEntity = (WorkScheduleDetailEntity) parent.getItemAtPosition(position);
			if(workScheduleDetailEntity != null){
				Intent intent = new Intent();
				switch (workScheduleDetailEntity.getScheduleType()) {
				case 2:
					intent.setClass(CalendarActivity.this, ScheduleDetail.class);
					intent.putExtra("scheduleId", workScheduleDetailEntity.getScheduleId());
					startActivity(intent);
					break;
				case 3:
					intent.setClass(CalendarActivity.this, TaskScheduleAct.class);
					intent.putExtra("taskId", Long.parseLong(workScheduleDetailEntity.getScheduleId()));
					startActivity(intent);
					break;
				case 5:
					intent.setClass(CalendarActivity.this, LocationSignin.class);
					intent.putExtra("dyLong", workScheduleDetailEntity.getLongitude());
					intent.putExtra("dyLat", workScheduleDetailEntity.getLatitude());
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}

	}

	class CalendarOnItemLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only type 2 entries offer deletion; returning true consumes the press for every row.
			WorkScheduleDetailEntity entity = (WorkScheduleDetailEntity) parent.getItemAtPosition(position);
			if(entity != null && entity.getScheduleType()==2){
				customDialog = new CustomDialog(
						"您确定删除吗？","取消","确定");
				customDialog.show(
						getFragmentManager(),
						"calendar");
				customDialog
						.setOnDialogClickListener(new CalendarOnDialogClick(entity));
			}
			return true;
		}

	}

	class CalendarOnDialogClick implements CustomDialog.OnDialogClickListener{
		/**
		 * The entry this dialog confirms, kept per dialog so each confirmation deletes its own
		 * row.
		 */
		private WorkScheduleDetailEntity entity;
		
		public CalendarOnDialogClick(WorkScheduleDetailEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onButtonLeftClick() {
			// Cancel only closes the dialog.
			customDialog.dismiss();
		}

		@Override
		public void onButtonRightClick() {
			// loadDelete keeps the item stored here with its request, and restores it before
			// parsedelete removes it.
			deleteEntity = entity;
			// The owner id is the logged-in user's id string parsed as an int.
			loadDelete(entity.getScheduleId(),
					Integer.parseInt(app.getUserInfo().result.loginResultInfo.userId));
		}

	}

}
