/*
 * Shows the twelve months of one year as a six-column grid inside a ViewFlipper, with arrow
 * buttons and horizontal flings that step the year back or forward. Each step builds a fresh grid
 * through addGridView, fills it for the new year through initData, adds it to the flipper with a
 * slide animation and removes the old grid, so the flipper holds one grid between steps. Tapping a
 * month reports its year and 1-based month to the OnDateSelectListener and records it in
 * currSelect. initData reads currSelect to mark that month again when its year is shown later.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.MonthCollect;
import com.quarebex.bchat.Work.Adapter.ChooseMonthAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description:  月份选择
 * <ul>
 * <li>接口：OnDateSelectListener</li>
 * </ul>
 */
public class ChooseMonthView extends LinearLayout implements
		View.OnClickListener {
	private Context context;//上下文

	private ImageView ivPrevious;//上一年
	private ImageView ivForward;//下一年
	private TextView tvYear;//当前年份
	private ViewFlipper vfMonths;//用于月份切换

	private ChooseMonthAdapter monthAdapter;//月份Adapter
	private GestureGridView gvDate;//月份grid
	private List<MonthCollect> monthCollects;//月份bean列表

	/**
	 * Year now displayed and changed by one on each step. currentYear keeps the system year read
	 * at construction and decides whether months are past, current or future.
	 */
	private int year;//当前年份
	private int currentYear;//系统时间的年

	/**
	 * Selected month as "year-month" with a 1-based month, for example "2023-5". It stays empty
	 * until the first tap.
	 */
	private String currSelect;//当前选中日期

	//日期选择
	public interface OnDateSelectListener {
		/**
		 * Called with the full year and a month from 1 to 12, not Calendar's 0-based month.
		 */
		void dateSelect(int year, int month);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//上一年
			case R.id.ivPrevious:
				leftFling();
				break;
			//下一年
			case R.id.ivForward:
				rightFling();
				break;
			default:
				break;
		}
	}

	public ChooseMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView(context);
	}

	public ChooseMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public ChooseMonthView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	/**
	 * 初始化  View
	 *
	 * @param context
	 */
	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.choose_month_view, this);

		ivPrevious = (ImageView) view.findViewById(R.id.ivPrevious);
		ivForward = (ImageView) view.findViewById(R.id.ivForward);
		tvYear = (TextView) view.findViewById(R.id.tvYear);
		vfMonths = (ViewFlipper) view.findViewById(R.id.vfMonths);

		ivPrevious.setOnClickListener(this);
		ivForward.setOnClickListener(this);

		currentYear = year = Calendar.getInstance().get(Calendar.YEAR);

		// The grid must exist before initData, which sets the adapter on gvDate, and only then is
		// it added to the flipper.
		addGridView();
		initData(context);
		vfMonths.addView(gvDate);
	}

	/**
	 * 添加月份 grid
	 */
	private void addGridView() {
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A new grid is made on every call, so gvDate always points at the grid just built. With 6
		// columns the 12 months fill two rows.
		gvDate = new GestureGridView(context);
		//列数
		gvDate.setNumColumns(6);
		//点击监听
		gvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				MonthCollect monthCollect = monthCollects.get(position);
				// Reports the tap first, then moves the selection. Every item is cleared and only
				// the tapped one is set, so one month at a time is marked in the list.
				dateSelectListener.dateSelect(
						monthCollect.year,
						monthCollect.month);
				for (MonthCollect m : monthCollects) {
					m.isSelect = false;
				}

				currSelect = monthCollect.year + "-" + monthCollect.month;
				monthCollect.isSelect = true;
				List<MonthCollect> mList = new ArrayList<MonthCollect>();
				mList.addAll(monthCollects);
				monthCollects.clear();
				monthCollects.addAll(mList);
				monthAdapter.notifyDataSetChanged();
			}
		});
		//GestureDetector grid手势监听
		gvDate.setGestureDetector(new GestureDetector(context,
				gestureListener));
		gvDate.setLayoutParams(params);
	}

	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		//长按事件
		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			// e1 is the down event and e2 the up event. A finger moving left, say from x=400 to
			// x=250, gives 150 and steps to the next year, and a move right by more than 120 gives
			// the previous year.
			if (e1.getX() - e2.getX() > 120) {//至少移动120px才算滑动
				rightFling();
				return true;
			} else if (e1.getX() - e2.getX() < -120) {
				leftFling();
				return true;
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {

			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	/**
	 * 初始化数据
	 *
	 * @param context
	 */
	private void initData(Context context) {
		Calendar calendar = Calendar.getInstance();
		// Only the year is overwritten, so calendar.get(MONTH) below is still the current month of
		// the system clock.
		calendar.set(Calendar.YEAR, year);
		if (monthCollects == null) {
			monthCollects = new ArrayList<MonthCollect>();
		} else {
			monthCollects.clear();
		}

		for (int i = 0; i < 12; i++) {
			MonthCollect monthCollect = new MonthCollect();
			if (currentYear == year) {
				// For the current year with April as the current month (MONTH 3), i=0..2 become
				// "1", i=3 becomes "0" and i=4..11 become "2". Earlier or later years give "1" or
				// "2" to all twelve months.
				if (calendar.get(Calendar.MONTH) == i) {
					//当前月
					monthCollect.monthState = "0";
				} else if (calendar.get(Calendar.MONTH) > i) {
					//过去月
					monthCollect.monthState = "1";
				} else {
					//未来月
					monthCollect.monthState = "2";
				}
			} else if (currentYear > year) {
				//过去年
				monthCollect.monthState = "1";
			} else {
				//未来年
				monthCollect.monthState = "2";
			}
			monthCollect.year = calendar.get(Calendar.YEAR);
			monthCollect.month = i + 1;//Java月份默认是从0开始

			// 重置当前选择日期状态
			if (!TextUtils.isEmpty(currSelect)) {
				String[] currSelectDate = currSelect.split("-");
				if (Integer.parseInt(currSelectDate[0]) == monthCollect.year
						&& Integer.parseInt(currSelectDate[1]) == monthCollect.month) {
					monthCollect.isSelect = true;
				}
			}
			monthCollects.add(monthCollect);
		}
		tvYear.setText(calendar.get(Calendar.YEAR) + "年");
		monthAdapter = new ChooseMonthAdapter(context, monthCollects);
		gvDate.setAdapter(monthAdapter);
	}

	public OnDateSelectListener dateSelectListener;

	public void setOnDateSelectListener(OnDateSelectListener d) {
		dateSelectListener = d;
	}

	/**
	 * 滑动时添加动画
	 */
	private void leftFling() {
		year--;
		int gvFlag = 0;
		addGridView();
		initData(context);
		// gvFlag is 1 here, so the new grid goes after the current one at index 1. showNext moves
		// to it, and removing index 0 drops the old grid.
		vfMonths.addView(gvDate, ++gvFlag);
		vfMonths.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
		vfMonths.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
		vfMonths.showNext();
		vfMonths.removeViewAt(0);
	}

	/**
	 * 滑动时添加动画
	 */
	private void rightFling() {
		year++;
		int gvFlag = 0;
		addGridView();
		initData(context);
		vfMonths.addView(gvDate, ++gvFlag);
		vfMonths.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
		vfMonths.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
		// With two children, showPrevious from index 0 wraps to the last child, so the new grid at
		// index 1 is shown before the old one is removed. The slide runs the opposite way to
		// leftFling.
		vfMonths.showPrevious();
		vfMonths.removeViewAt(0);
	}
}
