/*
 * Shows monthly attendance statistics. For the chosen month it computes two timestamps: dateSelect
 * is sent to WorkSignController.getStatisticsData, and componentDayToTimestamp is passed as the
 * "date" extra to the exception and out-record screens. The current month is requested in
 * onCreate. Each ChooseMonthView pick recomputes both timestamps and requests again, and only the
 * monthly work duration from the callback is written to the screen.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quarebex.bchat.HttpController.WorkSignController;
import com.quarebex.bchat.Interfaces.WorkSignRecordCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnValue.Result;
import com.quarebex.bchat.SeiviceReturn.ReturnWorkHistory;
import com.quarebex.bchat.SeiviceReturn.ReturnWorkTime;
import com.quarebex.bchat.SeiviceReturn.WorkSignInternalEntity;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.ChooseMonthView;
import com.quarebex.bchat.widget.ChooseMonthView.OnDateSelectListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 统计考勤
 *
 *
 */
public class WorkSignStatisticsActivity extends ParentActivity implements
		OnDateSelectListener {
	private ChooseMonthView chooseM;
	private long dateSelect = 0;
	private TextView tvLateTimes, tvEarlyLvTimes, tvOutTimes, tvWorkTimes;
	private RelativeLayout early_view, out_view;
	private ReturnWorkTime mWorkTime;
	/**
	 * Holds the selected month's timestamp, so the detail screens open for whichever month was
	 * picked last.
	 */
	private long componentDayToTimestamp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_sign_statistics_activity);
		initView();
		// 获取当前时间戳
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		// Calendar.MONTH is zero-based and is passed unchanged; for example, March gives 2.
		componentDayToTimestamp = TimeCalculate.componentTimeToTimestampWorkTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
		dateSelect = TimeCalculate.componentTimeToTimestamp(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
		// 请求当月考勤统计数据
		WorkSignController.getInstance(WorkSignStatisticsActivity.this)
				.getStatisticsData(aq, dateSelect,
						new WorkSignRecordListener());
	}

	private void initView() {
		chooseM = (ChooseMonthView) findViewById(R.id.chooseM);
		chooseM.setOnDateSelectListener(this);
		((AQuery) aq.id(R.id.actionbar_title)).text("考勤统计");

		tvLateTimes = (TextView) findViewById(R.id.tvLateTimes);
		tvEarlyLvTimes = (TextView) findViewById(R.id.tvEarlyLvTimes);
		tvOutTimes = (TextView) findViewById(R.id.tvOutTimes);
		early_view = (RelativeLayout) findViewById(R.id.early_view);
		out_view = (RelativeLayout) findViewById(R.id.out_view);
		tvWorkTimes = (TextView) findViewById(R.id.tvWorkTimes);
		// Tag 0 on early_view opens WorkSignExceptionActivity, and tag 1 on out_view opens
		// WorkSignOutRecord.
		early_view.setOnClickListener(new StatisticalClick(0));
		out_view.setOnClickListener(new StatisticalClick(1));
	}

	class StatisticalClick implements OnClickListener {
		int number;

		public StatisticalClick(int number) {
			this.number = number;
		}

		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:
                Intent intent = new Intent(WorkSignStatisticsActivity.this, WorkSignExceptionActivity.class);
                intent.putExtra("date", componentDayToTimestamp);
                startActivity(intent);
				break;
			case 1:
                Intent intentOut = new Intent(WorkSignStatisticsActivity.this, WorkSignOutRecord.class);
                intentOut.putExtra("date", componentDayToTimestamp);
				startActivity(intentOut);
				break;
			}
		}

	}

	public void OnClickTopLeft(View view) {
		finish();
	}

	public void OnClickTopRight(View view) {

	}

	@Override
	public void dateSelect(int year, int month) {
		// 请求日历中指定月份的工作时长总数据
		componentDayToTimestamp = TimeCalculate.componentTimeToTimestampWorkTime(year, month - 1);
		dateSelect = TimeCalculate.componentTimeToTimestamp(year, (month - 1));
		// Each pick sends a new request with its own listener instance.
		WorkSignController.getInstance(WorkSignStatisticsActivity.this)
				.getStatisticsData(aq, dateSelect,
						new WorkSignRecordListener());
	}

	/**
	 *
	 * 回调接口
	 *
	 */
	class WorkSignRecordListener implements WorkSignRecordCallBack {

		/**
		 * The record, result and internal callbacks are empty; only monthDurationIble updates the
		 * screen.
		 */
		@Override
		public void recordIble(List<ReturnWorkHistory> workTimeList) {

		}

		@Override
		public void resultIble(Result mReturn, int position) {

		}

		@Override
		public void internalIble(List<WorkSignInternalEntity> internalList) {

		}

		@Override
		public void monthDurationIble(long workTime) {
			// A zero duration shows a fixed "0小时0分钟" instead of going through getWorkSignTime.
			if (workTime != 0) {
				tvWorkTimes.setText(TimeCalculate.getWorkSignTime(workTime));
			} else {
				tvWorkTimes.setText("0小时0分钟");
			}
		}

	}
}
