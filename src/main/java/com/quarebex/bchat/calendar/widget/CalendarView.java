/*
 * Draws one month as a 6x7 grid on a canvas and turns taps into day selection. The shown and
 * selected date is the static mShowDate, shared by every instance. fillMonthDate rebuilds the rows
 * from that date, onDraw paints them, and update, the slide methods and backToday refill and
 * repaint. Callbacks fire as initDate then changeDate on init and backToday, changeDate on each
 * refill, onMesureCellHeight once after the first size change, and clickDate on a tap or a
 * refresh. Taps are ignored until a size is known.
 */
package com.quarebex.bchat.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quarebex.bchat.R;
import com.quarebex.bchat.calendar.doim.CustomDate;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.PreferenceUtil;

/**
 * 月历视图：6行7列（周日在第0列），只填充本月的日期。
 * 选中的日期画实心圆，今天用绿色文字，有日程的日期在数字下方画圆点。
 */
public class CalendarView extends View {
	private CallBack mCallBack;// 回调接口
	/**
	 * 与 CalendarViewSet 一样是静态的：所有实例共用一个显示日期，滑动任意一个视图都会移动它。
	 * day 为选中的日。
	 */
	private static CustomDate mShowDate;
	private static final int WEEK = 7;// 一个星期7天
	private static final int TOTAL_COL = 7;// 7列
	private static final int TOTAL_ROW = 6;// 6行
	private Paint mCirclePaint;// 选中日期的圆
	private Paint mTextPaint;// 文字
	private Paint mMarkPaint;// 有日程的圆点
	/**
	 * All six rows are replaced on every fill; a null entry only exists before the first fill.
	 */
	private Row[] rows = new Row[TOTAL_ROW];// 日历行数组
	private int mViewWidth;
	private int mViewHight;
	/**
	 * This is the row height and the basis for the circle radius: the smaller of height / 6 and
	 * width / 7, so circles fit in wide or tall views.
	 */
	private int mCellSpace;// 单元格高度
	private int mCellSpaceWidth;// 单元格宽度
	private int type = 0;// 初始日期的类型，见 CustomDate(int)
	private int touchSlop;
	/**
	 * Set after the first size report so onMesureCellHeight is not sent again on later resizes.
	 */
	private boolean callBackCellSpace;
	private float mDownX;
	private float mDownY;
	/**
	 * 有日程的日期，"yyyy-MM-dd"（允许不补零，允许带时间）或只有日的数字
	 */
	private String[] scheduleDays = new String[0];

	/**
	 * 单元格点击及日期变化的回调
	 */
	public interface CallBack {
		/**
		 * 点击了某一天
		 */
		void clickDate(CustomDate date, int col, int row);

		/**
		 * 测量出的单元格高度（只回调一次）
		 */
		void onMesureCellHeight(int cellSpace);

		/**
		 * 显示的年月（或选中的日）变化
		 */
		void changeDate(CustomDate date);

		/**
		 * 初始化日期
		 */
		void initDate(CustomDate date);
	}

	enum State {
		CURRENT_MONTH_DAY, // 本月普通日期
		TODAY, // 今天
		CLICK_DAY, // 选中的日期
	}

	class Cell {
		public CustomDate date;
		public State state;
		public int i, j;// i 列，j 行

		public Cell(CustomDate date, State state, int i, int j) {
			this.date = date;
			this.state = state;
			this.i = i;
			this.j = j;
		}

		public void drawSelf(Canvas canvas) {
			String content = String.valueOf(date.day);
			// The cell centre uses the column width horizontally and the row height vertically;
			// for example, with 100px columns, column 2 centres at x = 250.
			float cx = (float) ((i + 0.5) * mCellSpaceWidth);
			float cy = (float) ((j + 0.5) * mCellSpace);
			switch (state) {
			case CLICK_DAY:
				// The selection circle's radius is a third of the row height, drawn before the
				// text so the number stays on top.
				canvas.drawCircle(cx, cy, mCellSpace / 3f, mCirclePaint);
				// The text paint is shared by all cells, so its colour must be set for every cell
				// before drawing.
				mTextPaint.setColor(Color.parseColor("#fffffe"));
				break;
			case TODAY:
				mTextPaint.setColor(Color.parseColor("#00be3c"));
				break;
			default:
				mTextPaint.setColor(Color.parseColor("#3c3c3c"));
				break;
			}
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// The baseline is shifted by half of ascent plus descent to centre the digits
			// vertically; with ascent -30 and descent 8 it sits 11px below the centre.
			canvas.drawText(content, cx - mTextPaint.measureText(content) / 2,
					cy - (fm.ascent + fm.descent) / 2, mTextPaint);
			if (isScheduleDay(date)) {
				mMarkPaint.setColor(state == State.CLICK_DAY ? Color
						.parseColor("#fffffe") : Color.parseColor("#00be3c"));
				// The schedule dot sits below the number, and its radius never drops under 2px on
				// small cells; it is white on the selected circle and green elsewhere.
				canvas.drawCircle(cx, cy + mCellSpace / 4.5f,
						Math.max(2f, mCellSpace / 22f), mMarkPaint);
			}
		}
	}

	class Row {
		public Cell[] cells = new Cell[WEEK];
		public int j;

		Row(int j) {
			this.j = j;
		}

		public void drawCells(Canvas canvas) {
			for (int i = 0; i < cells.length; i++) {
				// Null cells are the blank slots before the 1st and after the last day.
				if (cells[i] != null) {
					cells[i].drawSelf(canvas);
				}
			}
		}
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// XML-inflated views have no callback and use type 0, so they start on today or the saved
		// year and month.
		init(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CalendarView(Context context, CallBack callBack) {
		super(context);
		// 回调先于 init 设置：init 会同步回调 initDate/changeDate
		mCallBack = callBack;
		init(context);
	}

	public CalendarView(Context context, CallBack callBack, int type) {
		super(context);
		mCallBack = callBack;
		// type 需在 init 之前设置，初始日期由它决定
		this.type = type;
		init(context);
	}

	private void init(Context context) {
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(getResources().getDimension(R.dimen.size_16));

		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setColor(Color.parseColor("#00be3c"));

		mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkPaint.setStyle(Paint.Style.FILL);

		// The scaled touch slop decides in onTouchEvent whether a touch counts as a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		initDate();
	}

	/**
	 * 初始化日期（今天，或由 type 决定的日期）
	 */
	private void initDate() {
		// This overwrites the shared static date, so every instance now shows this date when it
		// next fills.
		mShowDate = new CustomDate(type);
		if (mCallBack != null) {
			mCallBack.initDate(mShowDate);
		}
		fillDate();
	}

	private void fillDate() {
		fillMonthDate();
		if (mCallBack != null) {
			mCallBack.changeDate(mShowDate);
		}
	}

	/**
	 * 填充月历：本月日期按星期排入6行7列，其它格子为空
	 */
	private void fillMonthDate() {
		int currentMonthDays = CustomDate.daysOfMonth(mShowDate.year,
				mShowDate.month);
		// 本月1日的星期（0 为周日）即它所在的列
		CustomDate first = new CustomDate(mShowDate.year, mShowDate.month, 1);
		int firstDayWeek = first.week;
		java.util.Calendar c = java.util.Calendar.getInstance();
		int todayYear = c.get(java.util.Calendar.YEAR);
		int todayMonth = c.get(java.util.Calendar.MONTH) + 1;
		int todayDay = c.get(java.util.Calendar.DAY_OF_MONTH);
		int day = 0;
		for (int j = 0; j < TOTAL_ROW; j++) {
			rows[j] = new Row(j);
			for (int i = 0; i < TOTAL_COL; i++) {
				// postion is the cell's index across the grid, and a cell is filled only when it
				// lies from the first weekday for the month's length. For example, a 31-day month
				// starting on Wednesday fills 3 to 33, so day 31 lands in row 4, column 5.
				int postion = i + j * WEEK;
				if (postion >= firstDayWeek
						&& postion < firstDayWeek + currentMonthDays) {
					day++;
					CustomDate date = CustomDate.modifiDayForObject(first, day);
					// The column is used as the weekday; it equals the value computed from the
					// date.
					date.week = i;
					State state;
					// The selected day takes priority, so today shows as selected rather than
					// green when both match.
					if (day == mShowDate.day) {
						state = State.CLICK_DAY;
					} else if (date.year == todayYear
							&& date.month == todayMonth && day == todayDay) {
						state = State.TODAY;
					} else {
						state = State.CURRENT_MONTH_DAY;
					}
					rows[j].cells[i] = new Cell(date, state, i, j);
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

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHight = h;
		// For example, a 700x900 view gives min(150, 100) = 100, so rows are spaced 100px apart
		// and the lower part of the view stays empty.
		mCellSpace = Math.min(mViewHight / TOTAL_ROW, mViewWidth / TOTAL_COL);
		mCellSpaceWidth = mViewWidth / TOTAL_COL;
		// The callback fires only once per instance, even if the view is resized later.
		if (!callBackCellSpace && mCallBack != null) {// 执行一次
			mCallBack.onMesureCellHeight(mCellSpace);
			callBackCellSpace = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float disX = event.getX() - mDownX;
			float disY = event.getY() - mDownY;
			// 移动距离小于系统最小滑动距离才算点击
			if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop
					&& mCellSpaceWidth > 0 && mCellSpace > 0) {
				// The cell is taken from the down position, not the up position; with 100px
				// columns, a press at x = 250 selects column 2.
				int col = (int) (mDownX / mCellSpaceWidth);
				int row = (int) (mDownY / mCellSpace);
				measureClickCell(col, row);
			}
			break;
		}
		// The event is always consumed so that ACTION_UP is delivered after ACTION_DOWN.
		return true;
	}

	/**
	 * 选中第 row 行第 col 列的日期，并回调 clickDate。空格子不处理。
	 */
	private void measureClickCell(int col, int row) {
		// This rejects blank cells and coordinates outside the grid, such as a touch past the last
		// column giving col 7.
		if (col < 0 || row < 0 || col >= TOTAL_COL || row >= TOTAL_ROW
				|| rows[row] == null || rows[row].cells[col] == null) {
			return;
		}
		Cell cell = rows[row].cells[col];
		// A fresh CustomDate is stored, so the shared date does not alias the cell's own object.
		mShowDate = CustomDate.modifiDayForObject(cell.date, cell.date.day);
		// 重新标记选中状态
		fillMonthDate();
		CustomDate clickDate = CustomDate.modifiDayForObject(cell.date,
				cell.date.day);
		// clickDate gets the tapped column as its weekday and is a separate copy from the stored
		// date.
		clickDate.week = col;
		LogUtil.LuoYiLog().i("点击的日期:" + clickDate);
		if (mCallBack != null) {
			mCallBack.clickDate(clickDate, col, row);
		}
		invalidate();
	}

	private boolean isScheduleDay(CustomDate date) {
		if (scheduleDays == null) {
			return false;
		}
		for (String s : scheduleDays) {
			if (s == null) {
				continue;
			}
			String str = s.trim();
			// Anything after the first space, such as a time, is dropped before splitting on "-".
			int space = str.indexOf(' ');
			if (space > 0) {
				str = str.substring(0, space);
			}
			String[] parts = str.split("-");
			try {
				// parseInt accepts zero-padded parts, so an entry with month "03" and day "05"
				// matches month 3, day 5.
				if (parts.length >= 3) {
					if (Integer.parseInt(parts[0]) == date.year
							&& Integer.parseInt(parts[1]) == date.month
							&& Integer.parseInt(parts[2]) == date.day) {
						return true;
					}
				} else if (parts.length == 1 && str.length() <= 2) {
					// 只有日：属于当前显示的年月
					if (Integer.parseInt(str) == date.day) {
						return true;
					}
				}
			} catch (NumberFormatException e) {
				// 不是日期的项忽略
			}
		}
		return false;
	}

	/**
	 * 重新填充并刷新
	 */
	public void update() {
		fillDate();
		invalidate();
	}

	/**
	 * 更新有日程的日期。refresh 为 true 时重新选中第 row 行第 col 列（会回调 clickDate），否则只刷新。
	 */
	public void update(String[] scheduleTotal, int col, int row, Boolean refresh) {
		// A null array is stored as empty so that isScheduleDay can loop over it.
		scheduleDays = scheduleTotal == null ? new String[0] : scheduleTotal;
		// A null refresh is treated as false.
		if (refresh != null && refresh) {
			measureClickCell(col, row);
		} else {
			invalidate();
		}
	}

	/**
	 * 回到今天
	 */
	public void backToday() {
		// This resets to CustomDate(type); for type 1 that is the saved date rather than today.
		initDate();
		invalidate();
	}

	/**
	 * 下一个月
	 */
	public void rightSilde() {
		// The constructor wraps December into January and clamps the day; for example, the 31st
		// becomes the 30th in a 30-day month, and that smaller day stays for later slides.
		mShowDate = new CustomDate(mShowDate.year, mShowDate.month + 1,
				mShowDate.day);
		update();
	}

	/**
	 * 上一个月
	 */
	public void leftSilde() {
		mShowDate = new CustomDate(mShowDate.year, mShowDate.month - 1,
				mShowDate.day);
		update();
	}

	/**
	 * 直接跳到首选项 yearT/monthT 的年月（年月选择框写入）
	 */
	public void jumpSilde() {
		// Invalid or missing values leave the shown month unchanged, but the view still refills
		// and reports changeDate.
		int year = PreferenceUtil.getInt("yearT");
		int month = PreferenceUtil.getInt("monthT");
		if (year > 0 && month >= 1 && month <= 12) {
			mShowDate = new CustomDate(year, month, mShowDate.day);
		}
		LogUtil.LuoYiLog().i("CalendarView 直接跳转:" + mShowDate);
		update();
	}
}
