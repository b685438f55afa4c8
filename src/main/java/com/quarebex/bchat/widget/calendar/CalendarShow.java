/*
 * Compound view with weekday labels, a month-year title, previous and next arrows, and a
 * CalendarCardPager of month cards. The field cal tracks the month named in the title. Page swipes
 * handled by changeListener and taps on the arrows each move cal by one month and rewrite the
 * title. mCurrentIndex records the last page, so onPageSelected can tell which way the pager
 * moved. Tapping a day cell formats its date, stores it in Utils.lastSelect and passes the year,
 * month and day to the listener from setOnGetDateListener, which must be set before any tap.
 */
package com.quarebex.bchat.widget.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarShow extends LinearLayout implements View.OnClickListener {

	private ImageView ivPrevious,ivForward; //上一月、下一月
	private TextView cardTitle;//月 年
	private CalendarCardPager cardPager;//日历的控制
	private Calendar cal;
	private int mCurrentIndex;
	private OnGetDateListener getDateListener;
	public CalendarShow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CalendarShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CalendarShow(Context context){
		super(context);
		initView(context);
	}
	/**
	 * Every constructor calls this, so all three inflate the same layout and wire the same
	 * listeners.
	 */
	private void initView(final Context context){
		View mView = LayoutInflater.from(context).inflate(R.layout.calendar_show, this);

		//初始化日历头，星期天 星期一
		cal = Calendar.getInstance();
		// Moving cal to this week's Monday and then stepping one day per label makes the seven
		// headers read Monday through Sunday in the default locale.
		cal.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
		TextView day1 = (TextView) mView.findViewById(R.id.cardDay1);
		day1.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK,1);
		TextView day2 = (TextView) mView.findViewById(R.id.cardDay2);
		day2.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK,1);
		TextView day3 = (TextView) mView.findViewById(R.id.cardDay3);
		day3.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK,1);
		TextView day4 = (TextView) mView.findViewById(R.id.cardDay4);
		day4.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK,1);
		TextView day5 = (TextView) mView.findViewById(R.id.cardDay5);
		day5.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK,1);
		TextView day6 = (TextView) mView.findViewById(R.id.cardDay6);
		day6.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK,1);
		TextView day7 = (TextView) mView.findViewById(R.id.cardDay7);
		day7.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT,  Locale.getDefault()));

		ivPrevious = (ImageView) mView.findViewById(R.id.ivPrevious);
		ivForward = (ImageView) mView.findViewById(R.id.ivForward);

		cardTitle = (TextView) mView.findViewById(R.id.cardTitle);
		cardPager = (CalendarCardPager) mView.findViewById(R.id.cardPager);

		ivPrevious.setOnClickListener(this);
		ivForward.setOnClickListener(this);

		// cal was moved through the week above, so it is reset to today before the title is taken
		// from it. The month is shown 1-based.
		cal = Calendar.getInstance();
		cardTitle.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.YEAR)+"年");

		cardPager.setOnPageChangeListener(changeListener);

		// The pager's starting page is captured here, so the first swipe can be compared against
		// it.
		mCurrentIndex = cardPager.getCurrentItem();

		cardPager.setOnCellItemClick(new OnCellItemClick(){

			@Override
			public void onCellClick(View v, CardGridItem item) {
				SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				String getDate=simpleDateFormat.format(item.getDate().getTime());
				String[] getDates=getDate.split("-");
				Utils.lastSelect = getDate;
				// Splitting "yyyy-MM-dd" gives zero-padded strings, so month and day arrive as two
				// digits, such as "03".
				getDateListener.getDate(getDates[0], getDates[1], getDates[2]);
			}

		});
	}

	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {

			// Only a move of exactly one page changes the title; a jump of more pages leaves cal
			// and mCurrentIndex untouched.
			if(position == mCurrentIndex+1){

				cal.add(Calendar.MONTH,1);
				cardTitle.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.YEAR)+"年");
				mCurrentIndex = position;

			}else if(position == mCurrentIndex-1){

				cal.add(Calendar.MONTH,-1);
				cardTitle.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.YEAR)+"年");

				mCurrentIndex = position;
			}

		}

		@Override
		public void onPageScrolled(int position,float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}
	};


	@Override
	public void onClick(View view) {

		switch (view.getId()){

			case R.id.ivPrevious:

				// Page 0 is the first card, so there is no earlier month to show.
				if(cardPager.getCurrentItem()!=0) {
					cal.add(Calendar.MONTH, -1);
					cardTitle.setText((cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.YEAR) + "年");
					// mCurrentIndex is set before setCurrentItem, so the onPageSelected call for
					// the new page finds position equal to mCurrentIndex, matches neither branch,
					// and does not shift cal a second time.
					mCurrentIndex = cardPager.getCurrentItem() - 1;
					cardPager.setCurrentItem(cardPager.getCurrentItem() - 1);
				}
				break;

			case R.id.ivForward:

				cal.add(Calendar.MONTH,1);
				cardTitle.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.YEAR)+"年");
				// Same ordering as the previous case: the index is updated first, so
				// onPageSelected does not add another month.
				mCurrentIndex = cardPager.getCurrentItem()+1;
				cardPager.setCurrentItem(cardPager.getCurrentItem() + 1);
				break;
		}

	}
	public interface OnGetDateListener{

		void getDate(String year,String month,String day);
	}

	/**
	 * Must be set before a cell is tapped, because the cell click calls this listener without a
	 * null check.
	 */
	public void setOnGetDateListener(OnGetDateListener getDateListener){
		this.getDateListener = getDateListener;
	}
}
