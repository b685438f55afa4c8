/*
 * Shows a calendar of attendance days and, for the chosen day, the user's outside and internal
 * sign-in records. A ViewPager holds five calendar views from CalendarViewBuilder. Tapping a day
 * updates the header and timestamp, then asks WorkSignController for both record lists, which
 * return through WorkSignListener into two ListViews. The radio group switches which list is
 * visible. A long press on an outside record opens a three-button dialog to delete it (a server
 * call whose callback drops the row) or to share it through ReleaseNew.
 */
package com.quarebex.bchat.Work;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.quarebex.bchat.HttpController.WorkSignController;
import com.quarebex.bchat.Interfaces.WorkSignRecordCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnValue;
import com.quarebex.bchat.SeiviceReturn.ReturnWorkHistory;
import com.quarebex.bchat.SeiviceReturn.SignShareEntity;
import com.quarebex.bchat.SeiviceReturn.WorkSignInternalEntity;
import com.quarebex.bchat.Work.Adapter.WorkSignRecordInternalAdapter;
import com.quarebex.bchat.Work.Adapter.WorkSignRecordOutAdapter;
import com.quarebex.bchat.calendar.dialog.YearMonthDayDialog;
import com.quarebex.bchat.calendar.dialog.YearMonthDayInterface;
import com.quarebex.bchat.calendar.doim.CalendarViewBuilder;
import com.quarebex.bchat.calendar.doim.CustomDate;
import com.quarebex.bchat.calendar.widget.CalendarSlidingDrawer;
import com.quarebex.bchat.calendar.widget.CalendarView;
import com.quarebex.bchat.calendar.widget.CalendarViewPagerLisenter;
import com.quarebex.bchat.calendar.widget.CustomViewPagerAdapter;
import com.quarebex.bchat.utils.DateUtil;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.PreferenceUtil;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.CustomDialog;

import java.util.List;

/**
 * 
 * @ClassName: WorkSignRecordActivity
 * @Description: 考勤记录页面
 */
public class WorkSignRecordActivity extends ParentActivity {
	/**
	 * Five calendar pages built in initView and wrapped by the pager adapter in setViewPager, so
	 * initView must run before setViewPager.
	 */
	private CalendarView views[];
	private CalendarViewBuilder builder = new CalendarViewBuilder();
	private ImageButton preMonthIbtn, nextMonthIbtn;
	private ViewPager dateVp;
	private TextView yearMonthTv;
	/**
	 * Last year and month shown in the header; they seed the year-month dialog opened from the
	 * header text.
	 */
	private int calendarYear, calendarMonth;
	private CalendarSlidingDrawer workSignRecordSildingDrawer;// 底部拖动试图
	private RadioGroup radioGroup;
	private ListView workSignInternalLv;// 内部签到ListView
	private ListView attendanceRecordOutLv;// 外部签到ListView
	private TextView workSignRecordDataText;
	private ImageView workSignRecordSelectIv;

	/**
	 * The outside list last given to the adapter; resultIble removes rows from it by the position
	 * captured at long press.
	 */
	private List<ReturnWorkHistory> signOutList;
	private RelativeLayout relativeLayout4;
	private WorkSignRecordOutAdapter workSignRecordOutAdapter;
	private YearMonthDayDialog yearMonthDayDialog;

	/**
	 * Start of the selected day sent with both record requests; it begins as today's zero time and
	 * is replaced on each day tap.
	 */
	private long timestamp;
	private String appUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_sign_record_activity);
		aq.id(R.id.actionbar_title).text("考勤记录");
		initView();
	}

	public void initView() {
		ImageButton whiteTopIbLeft = (ImageButton) findViewById(R.id.white_top_ib_left);
		preMonthIbtn = (ImageButton) findViewById(R.id.work_sign_record_pre_month_ibtn);
		nextMonthIbtn = (ImageButton) findViewById(R.id.work_sign_record_next_month_ibtn);
		yearMonthTv = (TextView) findViewById(R.id.work_sign_record_year_month_tv);
		dateVp = (ViewPager) findViewById(R.id.work_sign_record_calendar_vp);
		workSignRecordDataText = (TextView) findViewById(R.id.work_sign_record_data_text);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.work_sign_record_relativeLayout4);
		workSignInternalLv = (ListView) findViewById(R.id.work_sign_internal_lv);
		attendanceRecordOutLv = (ListView) findViewById(R.id.attendance_record_out_lv);
		workSignRecordSildingDrawer = (CalendarSlidingDrawer) findViewById(R.id.work_sign_record_silding_drawer);
		workSignRecordSelectIv = (ImageView) findViewById(R.id.work_sign_record_select_iv);
		radioGroup = (RadioGroup) findViewById(R.id.work_sign_record_rg);
		// The builder receives the count 5, one shared date listener and a final argument of 0.
		views = builder.createMassCalendarViews(this, 5,
				new WorkSignDateListener(), 0);
		preMonthIbtn.setOnClickListener(new WorkSignClickListener(0));// 上个月
		nextMonthIbtn.setOnClickListener(new WorkSignClickListener(1));// 下个月
		yearMonthTv.setOnClickListener(new WorkSignClickListener(2));// 月份选择
		whiteTopIbLeft.setOnClickListener(new WorkSignClickListener(3));// 返回
		radioGroup.setOnCheckedChangeListener(new WorkSignRecordOnChecked());
		/**
		 * 初始化数据
		 */
		appUserId = app.getAppUserId();
		// Today's start-of-day time, so the first requests cover the current day before any date
		// is tapped.
		long currentTime = System.currentTimeMillis();
		timestamp = TimeCalculate.todayZero(currentTime);
		// 获取外部考勤列表数据
		WorkSignController.getInstance(this).getRecordData(aq, appUserId,
				timestamp, 1, 100, new WorkSignListener());
		// 获取内部考勤列表数据
		WorkSignController.getInstance(this).getInternalSignListData(aq,
				appUserId, timestamp, new WorkSignListener());
		/** 设置viewPager */
		setViewPager();
		/** 设置Drawer监听事件 */
		setOnDrawListener();
		/** 下拉监听初始化时候是打开状态 */
		workSignRecordSildingDrawer.open();
	}

	/**
	 * 设置Drawer监听事件
	 * */
	private void setOnDrawListener() {
		// Opening shows iv_task_state2 and any drag shows isselect_up; no close listener is set,
		// so after closing the icon stays isselect_up.
		workSignRecordSildingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						workSignRecordSelectIv
								.setBackgroundResource(R.drawable.iv_task_state2);
					}
				});

		workSignRecordSildingDrawer
				.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
					@Override
					public void onScrollStarted() {
						workSignRecordSelectIv
								.setBackgroundResource(R.drawable.isselect_up);
					}

					@Override
					public void onScrollEnded() {
						
					}
				});
	}

	/**
	 * 设置当前的滑动的不同的日期
	 * */
	public void setShowDateViewText(int year, int month, int day) {
		// Year and month are saved for the date dialog, and the date string is not zero-padded:
		// year Y, month 3, day 5 gives "Y-3-5", which is also passed to DateUtil.getWeek.
		calendarYear = year;
		calendarMonth = month;
		String date = year + "-" + month + "-" + day;
		yearMonthTv.setText(year + "年" + month + "月");
		workSignRecordDataText.setText(date + " " + "星期"
				+ DateUtil.getWeek(date));
	}

	/**
	 * 设置当前的viewPager
	 * */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setViewPager() {
		CustomViewPagerAdapter vpAdapter = new CustomViewPagerAdapter(views);
		dateVp.setAdapter(vpAdapter);
		// The pager opens on page 498; the month buttons move one page either way from there, and
		// CalendarViewPagerLisenter handles each page change.
		dateVp.setCurrentItem(498);// 设置viewPager的默认显示的位置是498
		dateVp.setOnPageChangeListener(new CalendarViewPagerLisenter(
				WorkSignRecordActivity.this, vpAdapter));// 日历界面滑动的辅助类
	}

	/**
	 * 根据返回的集合，处理显示相应界面
	 * **/
	public void GetSignInList(final List<ReturnWorkHistory> mWorkTime) {
		// A null list shows the empty-state layout; any non-null list, even an empty one, hides it
		// and gets a fresh adapter.
		if (mWorkTime == null) {
			relativeLayout4.setVisibility(View.VISIBLE);
		} else {
			relativeLayout4.setVisibility(View.GONE);
			signOutList = mWorkTime;
			workSignRecordOutAdapter = new WorkSignRecordOutAdapter(
					WorkSignRecordActivity.this, signOutList);
			attendanceRecordOutLv.setAdapter(workSignRecordOutAdapter);
			// Both listeners are attached again on each response, replacing the earlier ones.
			attendanceRecordOutLv.setOnItemLongClickListener(new WorkSignRecordOnItemLongClick());
			attendanceRecordOutLv
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// The row's sign-out id and outside time are read from the list
							// captured by this call, which is the same list held in signOutList.
							Intent intent = new Intent(WorkSignRecordActivity.this, WorkSignOutAttendDetail_.class);
							intent.putExtra("Identification","outAttendance");
							intent.putExtra("proofId",mWorkTime.get(position).getSignOutId());
							intent.putExtra("targetDay",mWorkTime.get(position).getOutSideTime());
							startActivity(intent);
						}
					});
			workSignRecordOutAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示内部考勤列表
	 * */
	private void showRecordListData(List<WorkSignInternalEntity> internalList) {
		// Each response builds a new adapter; unlike the outside list, there is no empty-state
		// handling here.
		WorkSignRecordInternalAdapter internalAdapter = new WorkSignRecordInternalAdapter(
				WorkSignRecordActivity.this, internalList);
		workSignInternalLv.setAdapter(internalAdapter);
	}

	/**
	 * 日期选择返回监听事件
	 */
	class WorkSignDateListener implements CalendarView.CallBack {
		@Override
		public void clickDate(CustomDate date, final int col, final int row) {
			// A tap updates the header, recomputes the timestamp and requests both lists again,
			// always page 1 with size 100 for the outside list.
			setShowDateViewText(date.year, date.month, date.day);
			// The helper's result is multiplied by 1000 before it is stored and sent.
			timestamp = TimeCalculate.dayToTimestampLong(date.year, date.month,
					date.day) * 1000L;
			// 获取外部签到列表数据
			WorkSignController.getInstance(WorkSignRecordActivity.this)
					.getRecordData(aq, appUserId, timestamp, 1, 100,
							new WorkSignListener());
			// 获取内部考勤列表数据
			WorkSignController.getInstance(WorkSignRecordActivity.this)
					.getInternalSignListData(aq, appUserId, timestamp,
							new WorkSignListener());
		}

		@Override
		public void changeDate(CustomDate date) {
			// Paging to another month only updates the header text; no data is fetched until a day
			// is tapped.
			setShowDateViewText(date.year, date.month, date.day);
		}

		@Override
		public void onMesureCellHeight(int cellSpace) {
		}

		@Override
		public void initDate(CustomDate date) {
		}
	}

	/**
	 * 设置内部外部之间切换的按钮
	 * */
	class WorkSignRecordOnChecked implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked button gets color be3c and the other a9c9c9c, and only its list stays
			// visible; any unknown id falls back to the internal view.
			switch (checkedId) {
			case R.id.work_sign_record_internal_rb:// 内部
				aq.id(R.id.work_sign_record_internal_rb)
						.getButton()
						.setTextColor(
								WorkSignRecordActivity.this.getResources()
										.getColor(R.color.be3c));
				aq.id(R.id.work_sign_record_out_rb)
						.getButton()
						.setTextColor(
								WorkSignRecordActivity.this.getResources()
										.getColor(R.color.a9c9c9c));
				workSignInternalLv.setVisibility(View.VISIBLE);
				attendanceRecordOutLv.setVisibility(View.GONE);
				break;
			case R.id.work_sign_record_out_rb:// 外部
				aq.id(R.id.work_sign_record_internal_rb)
						.getButton()
						.setTextColor(
								WorkSignRecordActivity.this.getResources()
										.getColor(R.color.a9c9c9c));
				aq.id(R.id.work_sign_record_out_rb)
						.getButton()
						.setTextColor(
								WorkSignRecordActivity.this.getResources()
										.getColor(R.color.be3c));
				workSignInternalLv.setVisibility(View.GONE);
				attendanceRecordOutLv.setVisibility(View.VISIBLE);
				break;
			default:
				aq.id(R.id.work_sign_record_internal_rb)
						.getButton()
						.setTextColor(
								WorkSignRecordActivity.this.getResources()
										.getColor(R.color.be3c));
				aq.id(R.id.work_sign_record_out_rb)
						.getButton()
						.setTextColor(
								WorkSignRecordActivity.this.getResources()
										.getColor(R.color.a9c9c9c));
				workSignInternalLv.setVisibility(View.VISIBLE);
				attendanceRecordOutLv.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * 设置当前的点击事件
	 * */
	class WorkSignClickListener implements View.OnClickListener {
		/**
		 * Action code set in initView: 0 previous month, 1 next month, 2 date dialog, 3 back.
		 */
		int number;

		public WorkSignClickListener(int number) {
			this.number = number;
		}

		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:// 上一个月
				int pre = dateVp.getCurrentItem();
				dateVp.setCurrentItem(pre - 1);
				break;
			case 1:// 下一个月
				int next = dateVp.getCurrentItem();
				dateVp.setCurrentItem(next + 1);
				break;
			case 2:// 选择不同的日期
				// The dialog's field is kept because YearMonthDayReal dismisses it after a choice.
				yearMonthDayDialog = new YearMonthDayDialog(
						WorkSignRecordActivity.this, calendarYear,
						calendarMonth, new YearMonthDayReal());
				yearMonthDayDialog.show();
				break;
			case 3:// 返回
				finish();
				break;
			default:
				break;
			}
		}
	}

	class WorkSignListener implements WorkSignRecordCallBack {	
		@Override
		public void recordIble(List<ReturnWorkHistory> mWorkTime) {
			GetSignInList(mWorkTime);
		}

		@Override
		public void internalIble(List<WorkSignInternalEntity> internalList) {
			showRecordListData(internalList);
		}

		@Override
		public void monthDurationIble(long totleLong) {
		}

		@Override
		public void resultIble(ReturnValue.Result mResult, int position) {
			// Only a non-null message counts as a result: it is shown as a toast, the row at the
			// captured position is removed and the list refreshed, and an emptied list brings back
			// the empty-state layout.
			if (mResult.message != null) {
				MyToast(WorkSignRecordActivity.this, mResult.message);
				signOutList.remove(position);
				workSignRecordOutAdapter.notifyDataSetChanged();
				if (signOutList != null && signOutList.size() == 0) {
					relativeLayout4.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	class DialogCallBack implements CustomDialog.OnDialogThreeButtonClickListener {
		private ReturnWorkHistory mEntity;
		private int position;

		/**
		 * Row and position are captured at long-press time and reused by the delete callback to
		 * remove the same index.
		 */
		public DialogCallBack(ReturnWorkHistory mEntity, int position) {
			this.mEntity = mEntity;
			this.position = position;

		}

		@Override
		public void onButtonLeftClick() {
			// Delete is skipped for a null entity; the controller reports back through resultIble
			// with the same position.
			if (mEntity != null) {
				// 删除
				WorkSignController.getInstance(WorkSignRecordActivity.this)
						.deleteSignOutList(aq, mEntity.getSignOutId(),
								position, new WorkSignListener());
			}
		}

		@Override
		public void onButtonCenterClick() {
			// 分享
			Intent intent = new Intent(WorkSignRecordActivity.this,
					ReleaseNew.class);
			intent.putExtra("type", 7);
			// The sign record is copied into a share entity of type "9", and the intent is sent
			// with type 7.
			SignShareEntity share = new SignShareEntity();
			share.setType("9");
			share.setSignId(mEntity.getSignOutId());
			share.setRecordTime(mEntity.getOutSideTime());
			share.setSignAddress(mEntity.getSignAddress());
			share.setLongitude(mEntity.getLongitude());
			share.setLatitude(mEntity.getLatitude());
			intent.putExtra("shareEntity", share);
			// A missing target activity is logged instead of crashing the page.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "Call ReleaseNew failed", e);
			}
		}

		@Override
		public void onButtonRightClick() {
		}
	}

	/**
	 * 长按监听
	 * */

	class WorkSignRecordOnItemLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The row is read back through the list view, which returns the adapter item at that
			// position.
			ReturnWorkHistory mEntity = (ReturnWorkHistory) attendanceRecordOutLv
					.getItemAtPosition(position);
			CustomDialog contactsDialog = new CustomDialog(WorkSignRecordActivity.this.getResources().getString(R.string.tishimsg), "删除", "分享", "取消");
			contactsDialog.show(getFragmentManager(), "workDialog");
			contactsDialog.setOnDialogThreeButtonClickListener(new DialogCallBack(mEntity, position));
			// Returning true consumes the press, so the normal item click does not also open the
			// detail page.
			return true;
		}
	}

	/**
	 * 选择年月日回调事件
	 * */
	class YearMonthDayReal implements YearMonthDayInterface {
		@Override
		public void selectYearMonthDay(long timer) {
			// The month is parsed from index 5 to the end and the year from the first four
			// characters, so the string is expected to have a one-character separator after the
			// year; "07" parses as 7.
			String dateNoTime = DateUtil.getDateNoTime(timer);
			PreferenceUtil.putString("dateNoTime", dateNoTime);
			LogUtil.LuoYiLog().i("CalendarActivity dateNoTime:" + dateNoTime);
			PreferenceUtil.putInt("year", Integer.valueOf(dateNoTime.substring(
					0, 4)));
			PreferenceUtil.putInt("month", Integer.valueOf(dateNoTime
					.substring(5, dateNoTime.length())));
			@SuppressWarnings("unused")
			CalendarView cv = new CalendarView(WorkSignRecordActivity.this,
					new WorkSignDateListener());
			yearMonthDayDialog.dismiss();
			// After the year and month are stored and the dialog dismissed, those keys are cleared
			// and the same values are stored again under yearT and monthT.
			PreferenceUtil.removeString("year");// 把当前的年时间清除
			PreferenceUtil.removeString("month");// 把当前的月时间清除
			PreferenceUtil.putInt("yearT", Integer.valueOf(dateNoTime
					.substring(0, 4)));
			PreferenceUtil.putInt("monthT", Integer.valueOf(dateNoTime
					.substring(5, dateNoTime.length())));
			// Jumping two pages forward fires a page change that CalendarViewPagerLisenter
			// handles.
			dateVp.setCurrentItem(dateVp.getCurrentItem() + 2);
		}
	}
}
