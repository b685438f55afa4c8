/*
 * Draws a tappable 6 by 7 month grid of days and keeps each day's on/off choice in the shared map
 * Constant.daysAndDaysMap. fillMonthDate builds Row and Cell objects from the static mShowDate and
 * picks each cell's State from Constant.dataNumberList and that map, and onDraw paints them. A tap
 * that moves less than the touch slop goes to measureClickCell, which flips the cell's State,
 * stores the new boolean in the map and reports it through CallBackSet. The slide and jump methods
 * move mShowDate by a month or a week and then refill through update().
 */
package com.quarebex.bchat.calendar.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.R;
import com.quarebex.bchat.calendar.doim.CustomDate;
import com.quarebex.bchat.utils.DateUtil;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.PreferenceUtil;

import java.util.List;
import java.util.Map;

public class CalendarViewSet extends View {
	private CallBackSet mCallBack;// 回调接口
	/**
	 * Static, so all instances show and move the same date; a slide on one view changes what the
	 * others show on their next fill.
	 */
	private static CustomDate mShowDate;// 自定义的日期，包括year,month,day
	/**
	 * Static and overwritten by the four-argument constructor and switchStyle, so the last value
	 * set applies to every instance.
	 */
	public static int style = CalendarViewSet.MONTH_STYLE;// 显示的样式，初始为月显示
	public static final int MONTH_STYLE = 0;// 月日历型
	public static final int WEEK_STYLE = 1;// 周日历型
	private static final int WEEK = 7;// 一个星期7天
	private static final int TOTAL_COL = 7;// 7列
	private static final int TOTAL_ROW = 6;// 6行
	private Paint mCirclePaint;// 绘制圆形的画笔
	private Paint mCirclePaint1;// 绘制圆形的画笔
	private Paint mTextPaint;// 绘制文字的画笔
	private Paint circlePaint;// 绘制日历被选时出现的圆点的画笔
	/**
	 * Rebuilt by fillMonthDate; slots outside the current month stay null and are skipped when
	 * drawing and tapping.
	 */
	private Row[] rows = new Row[TOTAL_ROW];// 日历行数组，每个元素代表一行
    private Context context ;
	private int mViewWidth;// 视图的宽度
	private int mViewHight;// 视图的高度
	private int mCellSpace;// 单元格间距
	/**
	 * Always ends up as width / 7, the smaller of width / 6 and width / 7.
	 */
	private int mCellSpaceWidth;// 单元格间距 Width
	private int type = 0; // 切换实例 
	private int touchSlop; // 系统认为的最小滑动距离
	/**
	 * Set after the first onMesureCellHeight call, so later size changes do not report again.
	 */
	private boolean callBackCellSpace;// 回调Cell的高宽
	private float mDownX; // down时的 X坐标
	private float mDownY;// down时的 Y坐标

	/**
	 * 单元格点击的监听接口
	 * 
	 */
	public interface CallBackSet {
		/**
		 * 回调点击的Cell的日期点击事件
		 * 
		 * @param clickCellDate
		 */
		void clickDate(String clickCellDate, int col, int row,
				boolean isSelectDay);

		/**
		 * 回调天显示时初始化日期
		 * 
		 * @param date
		 */
		void initDate(CustomDate date);

		/**
		 * 回调对当前滑动后的日期进行变化通知
		 * 
		 * @param date
		 */
		void changeDate(CustomDate date);

		/**
		 * 测量Cell高度
		 * 
		 * @param cellHeight
		 */
		void onMesureCellHeight(int cellHeight);

	}

	/**
	 * 单元格
	 */
	class Cell {
		public CustomDate customDate;// 自定义的日期
		public State state;// 日期状态
		public int i, j;

		public Cell(CustomDate date, State state, int i, int j) {
			super();
			this.customDate = date;
			this.state = state;
			this.i = i;
			this.j = j;
		}

		/**
		 * 绘制单元格
		 * 
		 * @param canvas
		 *            画布
		 */
		public void drawSelf(Canvas canvas) {
			String clickDate = "";
			String year = new StringBuilder().append(customDate.year).toString();
			String month = new StringBuilder().append(customDate.month).toString();
			String day = new StringBuilder().append(customDate.day).toString();
			// Builds the same year-MM-dd form that measureClickCell uses as the map key; month 3
			// becomes "03".
			clickDate = new StringBuilder().append(year).append("-")
					.append(twoDigitJudgment(month)).append("-")
					.append(twoDigitJudgment(day)).toString();
			// Every handled state sets the shared mTextPaint color through showPaint before the
			// text below is drawn; only CLICK_DAY and CLICK_DEFULT add the small dot.
			switch (state) {
			case CLICK_DAY:// 点击的当天
				showPaint(canvas, "#fffffe", mCirclePaint);
				showDrawCircle(canvas, clickDate);
				break;
			case CHOICE_WEEK_SELECTED:// 被选中的 周状态
				showPaint(canvas, "#fffffe", mCirclePaint);
				break;
			case CHOICE_WEEK_NOT_SELECTED:// 未选中的 周状态
				showPaint(canvas, "#3c3c3c", mCirclePaint1);
				break;
			case CLICK_DEFULT:// 恢复默认
				showPaint(canvas, "#3c3c3c", mCirclePaint1);
				showDrawCircle(canvas, clickDate);
				break;
			default:
				break;
			}

			// Centers the number in its column; the baseline sits at 0.7 of the row height less
			// half the first digit's width, so with a cell space of 80, row 0 lands near 56.
			canvas.drawText(day, (float) ((i + 0.5) * mCellSpaceWidth - mTextPaint
					.measureText(day) / 2), (float) ((j + 0.7) * mCellSpace - mTextPaint
					.measureText(day, 0, 1) / 2), mTextPaint);
		}

		private void showDrawCircle(Canvas canvas, String clickDate) {
			// Dot of radius 5 near the cell's lower edge: (j + 1) * mCellSpace less half the first
			// character's width, plus 5.
			canvas.drawCircle((float) ((i + 0.5) * mCellSpaceWidth), (j + 1)
					* mCellSpace - mTextPaint.measureText(clickDate, 0, 1) / 2
					+ 5, 5, circlePaint);
		}

		public void showPaint(Canvas canvas, String color, Paint paint) {
			mTextPaint.setColor(Color.parseColor(color));
			// Disc of radius mCellSpace / 3 at the cell center, painted before the text so the
			// number stays on top.
			canvas.drawCircle((float) (mCellSpaceWidth * (i + 0.5)),
					(float) ((j + 0.5) * mCellSpace), mCellSpace / 3, paint);
		}
	}

	/**
	 * A tap swaps CLICK_DAY with CHOICE_WEEK_NOT_SELECTED and CHOICE_WEEK_SELECTED with
	 * CLICK_DEFULT; fillMonthDate gives the first two to ordinary columns and the last two to the
	 * column named by the weekday list.
	 */
	enum State {
		CLICK_DAY, // 点击的当天
		CHOICE_WEEK_SELECTED, // 被选中的 周状态
		CHOICE_WEEK_NOT_SELECTED,// 未选中的 周状态
		CLICK_DEFULT, // 恢复默认
	}

	/**
	 * 行
	 * 
	 */
	class Row {
		public Cell[] cells = new Cell[WEEK];
		public int j;

		Row(int j) {
			super();
			this.j = j;
		}

		/**
		 * 绘制一行单元格
		 * 
		 * @param canvas
		 */
		public void drawCells(Canvas canvas) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					cells[i].drawSelf(canvas);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < TOTAL_ROW; i++) {
			if (rows[i] != null) {
				rows[i].drawCells(canvas);
			}
		}
	}

	public CalendarViewSet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	public CalendarViewSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public CalendarViewSet(Context context, CallBackSet callBack) {
		super(context);
		this.context = context;
		mCallBack = callBack;
		init(context);
		invalidate();
	}
	
	public CalendarViewSet(Context context, int style, CallBackSet callBack,
			int type) {
		super(context);
		this.context = context;
		// Set before init because initDate and fillDate read it to decide whether to reset
		// mShowDate and fill the grid.
		CalendarViewSet.style = style;
		this.mCallBack = callBack;
		this.type = type;
		init(context);
	}

	private void init(Context context) {
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setColor(Color.parseColor("#00be3c"));

		mCirclePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint1.setStyle(Paint.Style.FILL);
		mCirclePaint1.setColor(Color.parseColor("#e1e1e1"));

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.parseColor("#e1e1e1"));

		// 系统认为的最小滑动距离
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		initDate();
	}

	/**
	 * 初始化日期类
	 */
	private void initDate() {
		if (style == MONTH_STYLE) {
			mShowDate = new CustomDate(type);
		}

		fillDate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHight = h;
		// mCellSpace is the row height capped by the column width; a 700 by 480 view gives min(80,
		// 100) = 80 while mCellSpaceWidth is 100.
		mCellSpace = Math.min(mViewHight / TOTAL_ROW, mViewWidth / TOTAL_COL);
		mCellSpaceWidth = Math.min(mViewWidth / TOTAL_ROW, mViewWidth
				/ TOTAL_COL);
		if (!callBackCellSpace && mCallBack != null) {// 执行一次
			mCallBack.onMesureCellHeight(mCellSpace);
			callBackCellSpace = true;
		}
		mTextPaint.setTextSize(getResources().getDimension(R.dimen.size_16));
	}

	/**
	 * 计算点Cell的位置
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the rest of the gesture coming to this view, so ACTION_UP follows
		// the ACTION_DOWN recorded here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			LogUtil.LuoYiLog().i("点击屏幕坐标位置：mDownX:" + mDownX + " mDownY:" + mDownY);
			break;
		case MotionEvent.ACTION_UP:
			float disX = event.getX() - mDownX;
			float disY = event.getY() - mDownY;
			// Counts as a tap only when movement on both axes stays under the slop; the cell comes
			// from the down point.
			if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop) {
				int col = (int) (mDownX / mCellSpaceWidth);
				int row = (int) (mDownY / mCellSpace);
				LogUtil.LuoYiLog().i("点击日历坐标位置：col:" + col + " row:" + row);
				measureClickCell(col, row);
			}
			break;
		}

		return true;
	}

	/**
	 * 计算被点击的Cell是那个
	 * 
	 * @param col
	 * @param row
	 */
	private void measureClickCell(int col, int row) {
		// Ignores taps right of or below the grid and on empty slots outside the month.
		if (col >= TOTAL_COL || row >= TOTAL_ROW || rows[row].cells[col] == null)
			return;
		CustomDate clickCelldate = rows[row].cells[col].customDate;
		clickCelldate.week = col;
		String clickDate1 = "";
		String year = new StringBuilder().append(clickCelldate.year).append("-").toString();
		String month = new StringBuilder().append(clickCelldate.month).toString();
		String month1 = new StringBuilder().append(twoDigitJudgment(month)).append("-").toString();
		String day1 = new StringBuilder().append(clickCelldate.day).toString();
		String day = twoDigitJudgment(day1);
		clickDate1 = new StringBuilder().append(year).append(month1).append(day).toString();
		State state = rows[row].cells[col].state;
		// Each branch reports the new choice, flips the state to its partner and stores the value
		// in the map: leaving CLICK_DAY or CHOICE_WEEK_SELECTED stores false, leaving CLICK_DEFULT
		// or CHOICE_WEEK_NOT_SELECTED stores true.
		if (state == State.CLICK_DAY) {
			mCallBack.clickDate(clickDate1, col, row, false);

			rows[row].cells[col].state = State.CHOICE_WEEK_NOT_SELECTED;
			String searchDataStr = searchMap(clickDate1);
			if (!searchDataStr.equals("")) {
				Constant.daysAndDaysMap.remove(clickDate1);
			}
			Constant.daysAndDaysMap.put(clickDate1, false);
		} else if (state == State.CHOICE_WEEK_SELECTED) { // 被选状态
			mCallBack.clickDate(clickDate1, col, row, false);
			rows[row].cells[col].state = State.CLICK_DEFULT; // 恢复默认
			String findStr = searchMap(clickDate1);
			if (!findStr.equals("")) {
				Constant.daysAndDaysMap.remove(clickDate1);
			}
			Constant.daysAndDaysMap.put(clickDate1, false);
		} else if (state == State.CLICK_DEFULT) {
			mCallBack.clickDate(clickDate1, col, row, true);
			rows[row].cells[col].state = State.CHOICE_WEEK_SELECTED;
			String searchKP = searchMap(clickDate1);
			if (!searchKP.equals("")) {
				Constant.daysAndDaysMap.remove(clickDate1);
			}
			Constant.daysAndDaysMap.put(clickDate1, true);
		} else if (state == State.CHOICE_WEEK_NOT_SELECTED) {
			mCallBack.clickDate(clickDate1, col, row, true);
			rows[row].cells[col].state = State.CLICK_DAY;
			String findStr = searchMap(clickDate1);
			if (!findStr.equals("")) {
				Constant.daysAndDaysMap.remove(clickDate1);
			}
			Constant.daysAndDaysMap.put(clickDate1, true);
		}
		LogUtil.LuoYiLog().i("点击的日期 天:" + clickCelldate);
		// The map entry keeps this choice when fillMonthDate later rebuilds the cells.
		invalidate();
	}

	/**
	 * Scans every entry and returns clickDate when the map holds it, otherwise an empty string.
	 */
	public String searchMap(String clickDate) {
		String map = "";
		for (Map.Entry<String, Boolean> entry : Constant.daysAndDaysMap.entrySet()) {
			String key = entry.getKey();
			if (key.equals(clickDate)) {
				map = key;
			}
		}
		return map;
	}

	/**
	 * 得到日历Date
	 */
	private void fillDate() {
		// Only MONTH_STYLE rebuilds the rows; in WEEK_STYLE the existing cells stay and only
		// changeDate fires.
		if (style == MONTH_STYLE) {
			fillMonthDate();
		}
		if (mCallBack != null) {
			mCallBack.changeDate(mShowDate);
		}
	}

	/**
	 * 填充月历,日历的存储方式：6行7列数据，本月日期全部填充
	 */
	private void fillMonthDate() {
		int lastMonthDays = DateUtil.getMonthDays(mShowDate.year,
				mShowDate.month - 1); // 上个月的天数

		int currentMonthDays = DateUtil.getMonthDays(mShowDate.year,
				mShowDate.month); // 本月的天数

		int firstDayWeek = DateUtil.getWeekDayFromDate(mShowDate.year,
				mShowDate.month); // 本月第一天的星期表头

		int day = 0 ;
		for (int j = 0; j < TOTAL_ROW; j++) {
			rows[j] = new Row(j);
			for (int i = 0; i < TOTAL_COL; i++) {
				// Slot position is column + row * 7; positions from firstDayWeek up to
				// firstDayWeek + currentMonthDays - 1 get days 1, 2, and so on, so firstDayWeek 3
				// with 30 days fills positions 3 to 32 and day 1 sits at row 0, column 3.
				int postion = i + j * WEEK;
				if (postion >= firstDayWeek
						&& postion < firstDayWeek + currentMonthDays) {
					day ++;
					int weekK = -1;
					// A non-empty list is indexed by column, so it needs at least seven numeric
					// entries; an empty list leaves weekK at -1.
					if (Constant.dataNumberList.size() > 0) {
						weekK = Integer.valueOf(Constant.dataNumberList.get(i));
					}
					CustomDate customDate0 = CustomDate.modifiDayForObject(
							mShowDate, day);
					String year = new StringBuilder().append(customDate0.year).toString();
					String month = new StringBuilder().append(customDate0.month)
							.toString();
					String day1 = new StringBuilder().append(customDate0.day)
							.toString();
					String cunstomStr = new StringBuilder().append(year)
							.append("-").append(twoDigitJudgment(month))
							.append("-").append(twoDigitJudgment(day1))
							.toString();
					// In the matching column, a date stored as false becomes CLICK_DEFULT and
					// anything else, absent included, becomes CHOICE_WEEK_SELECTED.
					if (i == DateUtil.getWeekNumberInt(weekK)) {
						boolean isS = isScheduleDay(cunstomStr,
								MONTH_STYLE);
						if (!isS) {
							setDataColor(customDate0, State.CLICK_DEFULT, j, i);
						} else {
							boolean isS2 = isScheduleDay(cunstomStr,
									WEEK_STYLE);
							if (isS2) {
								setDataColor(customDate0,
										State.CHOICE_WEEK_SELECTED, j, i);
							} else {
								setDataColor(customDate0,
										State.CHOICE_WEEK_SELECTED, j, i);
							}
						}
					} else {
						// Elsewhere only a date stored as true becomes CLICK_DAY; absent or false
						// gives CHOICE_WEEK_NOT_SELECTED.
						boolean isS = isScheduleDay(cunstomStr,
								MONTH_STYLE);
						if (!isS) {
							setDataColor(customDate0,
									State.CHOICE_WEEK_NOT_SELECTED, j, i);
						} else {
							boolean isS2 = isScheduleDay(cunstomStr,
									WEEK_STYLE);
							if (isS2) {
								setDataColor(customDate0, State.CLICK_DAY, j, i);
							} else {
								setDataColor(customDate0,
										State.CHOICE_WEEK_NOT_SELECTED, j, i);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 设置颜色
	 * 
	 * @param customDate
	 * @param choiceWeekSelected
	 * @param j
	 * @param i
	 */
	public void setDataColor(CustomDate customDate, State choiceWeekSelected,
			int j, int i) {
		// Arguments come as row then column, while Cell takes column then row.
		rows[j].cells[i] = new Cell(customDate, choiceWeekSelected, i, j);
		
	}
	
	
	/**
	 * 填充月历数组 更新
	 */
	public void update() {
		fillDate();
		invalidate();
	}
	
	/**
	 * 填充月历数组 更新
	 */
	public void update(List<String> dataNumberList,Map<String, Boolean>daysAndDaysMap, int col, int row, boolean selectDayS) {
		Constant.dataNumberList = dataNumberList;
		Constant.daysAndDaysMap = daysAndDaysMap;
		if(selectDayS) {
			measureClickCell(col, row);
		}else { // 只是更新
			invalidate();
		}
	}

	/**
	 * 是否是被选中的
	 * 
	 * @param clickDate
	 * @return
	 */
	private boolean isScheduleDay(String clickDate, int numberC) {
		if (Constant.daysAndDaysMap == null) {
			return false;
		} else {
			boolean isS = true;
			if (numberC == WEEK_STYLE) {
				isS = false;
			}
			for (Map.Entry<String, Boolean> entry : Constant.daysAndDaysMap.entrySet()) {
				String key = entry.getKey();
				if (key.equals(clickDate)) {
					Boolean isSchedule = entry.getValue();
					if (isSchedule) {
						isS = true;
					}else if(!isSchedule){
						isS = false ;
					}
				}
			}
			return isS;
		}
	}

	/**
	 * 回到今天
	 */
	public void backToday() {
		// In WEEK_STYLE initDate keeps mShowDate and fillDate leaves the rows alone, so only
		// changeDate and a redraw happen.
		initDate();
		invalidate();
	}

	/**
	 * Pads single digits with a zero, so "7" becomes "07" and "12" stays; a non-numeric string
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public String twoDigitJudgment(String str) {
		String c = "";
		if (Integer.valueOf(str) <= 9) {
			c = "0" + str;
		} else {
			c = str;
		}
		return c;
	}

	/**
	 * 切换样式
	 * 
	 * @param i
	 */
	public void switchStyle(int i) {
		style = i;
		if (i == MONTH_STYLE) {
			update();
		} else if (i == WEEK_STYLE) {
			int firstDayWeek2 = DateUtil.getWeekDayFromDate(mShowDate.year,
					mShowDate.month);
			// 8 - firstDayWeek2 is the day at position 7, the first slot of the second row;
			// firstDayWeek2 3 gives day 5.
			int day = 8 - firstDayWeek2;
			mShowDate.day = day;
			update();
		}
	}

	/**
	 * 向右滑动
	 */
	public void rightSilde() {
		if (style == MONTH_STYLE) {
			// The month wraps from 12 to 1 with the year going up; the day is left as it is.
			if (mShowDate.month == 12) {
				mShowDate.month = 1;
				mShowDate.year += 1;
			} else {
				mShowDate.month += 1;
			}
		} else if (style == WEEK_STYLE) {
			int currentMonthDays = DateUtil.getMonthDays(mShowDate.year,
					mShowDate.month);
			// Overflow past the month end carries into the next month: day 28 of a 30-day month
			// gives 7 - 30 + 28 = 5.
			if (mShowDate.day + WEEK > currentMonthDays) {
				if (mShowDate.month == 12) {
					mShowDate.month = 1;
					mShowDate.year += 1;
				} else {
					mShowDate.month += 1;
				}
				mShowDate.day = WEEK - currentMonthDays + mShowDate.day;
			} else {
				mShowDate.day += WEEK;
			}
			LogUtil.LuoYiLog().i(
					"CalendarView rightSilde 向右滑动:" + mShowDate.toString());
		}
		update();
	}

	/**
	 * 向左滑动
	 */
	public void leftSilde() {
		if (style == MONTH_STYLE) {
			if (mShowDate.month == 1) {
				mShowDate.month = 12;
				mShowDate.year -= 1;
			} else {
				mShowDate.month -= 1;
			}
		} else if (style == WEEK_STYLE) {
			int lastMonthDays = DateUtil.getMonthDays(mShowDate.year,
					mShowDate.month);
			// Going below day 1 counts back from the previous month's length: day 3 with a 31-day
			// previous month gives 31 - 7 + 3 = 27.
			if (mShowDate.day - WEEK < 1) {
				if (mShowDate.month == 1) {
					mShowDate.month = 12;
					mShowDate.year -= 1;
				} else {
					mShowDate.month -= 1;
				}
				lastMonthDays = DateUtil.getMonthDays(mShowDate.year,
						mShowDate.month);
				mShowDate.day = lastMonthDays - WEEK + mShowDate.day;
			} else {
				mShowDate.day -= WEEK;
			}
			LogUtil.LuoYiLog().i(
					"CalendarView leftSilde 向左滑动:" + mShowDate.toString());
		}
		update();
	}
	
	/**
	 * 直接跳转当前
	 */
	public void jumpSilde() {
		if (style == MONTH_STYLE) {
			// Year and month come from the preferences "yearT" and "monthT"; the day is kept.
			mShowDate.year = PreferenceUtil.getInt("yearT");
			mShowDate.month = PreferenceUtil.getInt("monthT");
		} else if (style == WEEK_STYLE) {
			// In WEEK_STYLE this steps back one week, the same way leftSilde does.
			int lastMonthDays = DateUtil.getMonthDays(mShowDate.year,
					mShowDate.month);
			if (mShowDate.day - WEEK < 1) {
				if (mShowDate.month == 1) {
					mShowDate.month = 12;
					mShowDate.year -= 1;
				} else {
					mShowDate.month -= 1;
				}
				lastMonthDays = DateUtil.getMonthDays(mShowDate.year,
						mShowDate.month);
				mShowDate.day = lastMonthDays - WEEK + mShowDate.day;
			} else {
				mShowDate.day -= WEEK;
			}
			LogUtil.LuoYiLog().i(
					"CalendarView dialog 直接跳转:" + mShowDate.toString());	
		}
		update();
	}
}
