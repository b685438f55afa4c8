/*
 * Shows one month's attendance statistics: late, early-leave, missed sign-in and missed sign-out
 * counts, plus total work time. onCreate loads the current month, and each month picked in
 * ChooseMonthView reloads it through dateSelect. Both paths go through getData, which posts the
 * timestamp to signin.workTime and passes the Gson-parsed reply to GetSignInList to fill the text
 * views.
 */
package com.quarebex.bchat.Work;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnWorkTime;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.ChooseMonthView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkTime extends ParentActivity implements  ChooseMonthView.OnDateSelectListener{
	private ReturnWorkTime mWorkTime;// 工作时间实体
	private ChooseMonthView chooseM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_time);
		initView();
		// Calendar.MONTH is zero-based (January is 0) and is passed as-is to
		// componentTimeToTimestampWorkTime.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		getData(TimeCalculate.componentTimeToTimestampWorkTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH)));
	}

	private void initView() {
		chooseM = (ChooseMonthView)findViewById(R.id.chooseM);
		chooseM.setOnDateSelectListener(this);
		aq.id(R.id.actionbar_title).text("工作时长");
		aq.id(R.id.top_imagebutton1).image(R.drawable.img_back);
		aq.id(R.id.top_imagebutton2).gone();	
	}

	public void OnClickTopLeft(View view) {
		finish();
	}

	public void OnClickTopRight(View view) {

	}


	@Override
	public void dateSelect(int year, int month) {
		// Subtracts one from the month the view reports before conversion, e.g. 3 becomes 2;
		// selections use componentTimeToTimestamp, while the first load uses
		// componentTimeToTimestampWorkTime.
		long time = TimeCalculate.componentTimeToTimestamp(year, (month-1));	
		getData(time);
	}
	private void getData(long time) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("date", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AQuery) aq.progress(R.id.progress)).post(
				"http://app.example/service/jsonRpcServlet",
				"application/json",
				getEntity("signin.workTime", jsonObj),
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// Any non-200 status or empty body shows the network error toast and keeps
						// the current numbers.
						if (status.getCode() == 200 && json != null) {// 如果请求成功并且返回值不为空
							Gson gson = new Gson();							
							GetSignInList(gson.fromJson(json.toString(),ReturnWorkTime.class));
						} else {
							MyToast(WorkTime.this,
									getResources().getString(
											R.string.network_error));
						}
					}
				});
	}

	// 显示数据
	public void GetSignInList(ReturnWorkTime mWorkTime) {
		this.mWorkTime = mWorkTime;
		// A null result leaves the previously shown values in place.
		if(mWorkTime.result != null){
			// Each count is shown with the suffix "次", e.g. 2 becomes "2次".
			aq.id(R.id.tvLateTimes).text(mWorkTime.result.lateNum + "次");// 迟到记录
			aq.id(R.id.tvEarlyLvTimes).text(mWorkTime.result.leaveNum + "次");// 早退记录
			aq.id(R.id.tvUnsignTimes).text(mWorkTime.result.noSignIn + "次");// 未签到记录
			aq.id(R.id.tvUnsignOutTimes).text(mWorkTime.result.noSignOut + "次");// 未签退记录
			aq.id(R.id.tvWorkTimes).text(
					TimeCalculate.getWorkSignTime(mWorkTime.result.workTime));// 工作时间记录
		}
	}
}
