/*
 * Shows a month-by-month calendar in a ViewPager. The adapter builds each page on demand with
 * createPage and tracks live pages in pages. renderPage sets each cell's checked state by
 * comparing its date with Utils.lastSelect, then draws the cell with the caller's renderer or the
 * default one. A click goes to onCellItemClick first and then redraws every live page, so a
 * selection change made in the callback appears at once.
 */
package com.quarebex.bchat.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 按月翻页的日历卡片。每页一个月，6行7列，每周从周一开始；相邻月份的补位日期不可点。
 * 第 Utils.PREVIOUS_YEAR * 12 页是本月，前后各可翻 Utils.PREVIOUS_YEAR 年。
 * 与 Utils.lastSelect（yyyy-MM-dd）相同的日期显示为选中。
 */
public class CalendarCardPager extends ViewPager {

	private static final int ROWS = 6;
	private static final int COLS = 7;
	/**
	 * Page START_PAGE is the current month. If PREVIOUS_YEAR were 1, this would be 12, giving 25
	 * pages with 12 months on each side.
	 */
	private static final int START_PAGE = Utils.PREVIOUS_YEAR * 12;

	private OnCellItemClick onCellItemClick;
	private OnItemRender onItemRender;
	private OnItemRender defaultRender;
	/**
	 * Only pages the ViewPager has instantiated are here, which limits refreshPages to them.
	 */
	private SparseArray<LinearLayout> pages = new SparseArray<LinearLayout>();

	public CalendarCardPager(Context context) {
		super(context);
		init();
	}

	public CalendarCardPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Checked cells get a filled background and white text. Other cells get a transparent
		// background and a text colour chosen in the order disabled, today, other.
		defaultRender = new OnItemRender() {
			@Override
			public void onRender(CheckableLayout container, CardGridItem item) {
				TextView tv = (TextView) container.getChildAt(0);
				tv.setText(String.valueOf(item.getDayOfMonth()));
				if (container.isChecked()) {
					container.setBackgroundColor(Color.parseColor("#00be3c"));
					tv.setTextColor(Color.WHITE);
				} else {
					container.setBackgroundColor(Color.TRANSPARENT);
					if (!item.isEnabled()) {
						tv.setTextColor(Color.parseColor("#c8c8c8"));
					} else if (isToday(item.getDate())) {
						tv.setTextColor(Color.parseColor("#00be3c"));
					} else {
						tv.setTextColor(Color.parseColor("#3c3c3c"));
					}
				}
			}
		};
		setAdapter(new CardPagerAdapter());
		// Jumps straight to the current month with no scroll animation.
		setCurrentItem(START_PAGE, false);
	}

	public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
		this.onCellItemClick = onCellItemClick;
	}

	public OnCellItemClick getOnCellItemClick() {
		return onCellItemClick;
	}

	/**
	 * 自定义格子的显示；为 null 时用默认样式
	 */
	public void setOnItemRender(OnItemRender onItemRender) {
		this.onItemRender = onItemRender;
		refreshPages();
	}

	/**
	 * 第 position 页的月份（1号）
	 */
	private Calendar monthOf(int position) {
		// Setting day 1 before moving months makes the result the first of the target month, which
		// is what the grid offset is computed from.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, position - START_PAGE);
		return cal;
	}

	private static boolean isToday(Calendar date) {
		Calendar now = Calendar.getInstance();
		return date != null && now.get(Calendar.YEAR) == date.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(Calendar date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(date.getTime());
	}

	private LinearLayout createPage(int position) {
		Context context = getContext();
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		Calendar month = monthOf(position);
		int currentMonth = month.get(Calendar.MONTH);
		// 从本月1号所在周的周一开始
		Calendar day = (Calendar) month.clone();
		// DAY_OF_WEEK counts Sunday as 1 and Monday as 2. If the 1st is a Sunday, (1-2+7)%7 = 6,
		// so the grid starts 6 days earlier; if it is a Wednesday (4), it starts 2 days earlier.
		int offset = (day.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
		day.add(Calendar.DAY_OF_MONTH, -offset);
		// 6 rows of 7 cover any month: at most 6 leading days plus 31 days is 37, which is within
		// 42.
		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			page.addView(row, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			for (int c = 0; c < COLS; c++) {
				Calendar date = (Calendar) day.clone();
				CardGridItem item = new CardGridItem(date.get(Calendar.DAY_OF_MONTH))
						.setDate(date)
						.setEnabled(date.get(Calendar.MONTH) == currentMonth);
				CheckableLayout cell = new CheckableLayout(context);
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(16);
				cell.addView(tv, new CheckableLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				cell.setTag(item);
				if (item.isEnabled()) {
					cell.setOnClickListener(cellClick);
				}
				row.addView(cell, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		renderPage(page);
		return page;
	}

	private void renderPage(LinearLayout page) {
		OnItemRender render = onItemRender != null ? onItemRender : defaultRender;
		for (int r = 0; r < page.getChildCount(); r++) {
			LinearLayout row = (LinearLayout) page.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				CheckableLayout cell = (CheckableLayout) row.getChildAt(c);
				CardGridItem item = (CardGridItem) cell.getTag();
				// Recomputed on every render from the formatted date. Disabled cells are never
				// checked, so a selected date isn't also highlighted as a filler day on the next
				// month's page.
				cell.setChecked(item.isEnabled()
						&& format(item.getDate()).equals(Utils.lastSelect));
				render.onRender(cell, item);
			}
		}
	}

	/**
	 * 重新显示所有已创建的页（选中日期变化后）
	 */
	public void refreshPages() {
		for (int i = 0; i < pages.size(); i++) {
			renderPage(pages.valueAt(i));
		}
	}

	private View.OnClickListener cellClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CardGridItem item = (CardGridItem) v.getTag();
			if (onCellItemClick != null) {
				onCellItemClick.onCellClick(v, item);
			}
			// Redrawing after the callback shows any change it made to Utils.lastSelect on every
			// live page.
			refreshPages();
		}
	};

	private class CardPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page on each side of START_PAGE for every page before it, plus the current
			// month.
			return START_PAGE * 2 + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout page = createPage(position);
			container.addView(page);
			// Keeping pages in step with instantiate and destroy means refreshPages never touches
			// removed views.
			pages.put(position, page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			pages.remove(position);
		}
	}
}
