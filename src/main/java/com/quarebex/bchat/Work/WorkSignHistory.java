/*
 * Shows one day's attendance: a summary of sign-in time, sign-out time and worked time, plus a
 * list of recorded entries, all loaded from a JSON-RPC service. getData posts the chosen date in
 * seconds: today from onCreate, or any day picked on the calendar through onSelectedDayChange. Its
 * callback parses the reply with Gson and hands it to GetSignInList, which fills the summary views
 * and replaces signOutList with a new DetailAdapter over it. A long press on a row opens a dialog
 * that can delete the entry (DeleteSignOutList removes that row by position once the server
 * answers with a message) or open the ReleaseNew screen for it. The radio group switches between
 * the calendar layout and relativeLayout4.
 */
package com.quarebex.bchat.Work;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnValue;
import com.quarebex.bchat.SeiviceReturn.ReturnWorkHistory;
import com.quarebex.bchat.SeiviceReturn.ReturnWorkHistory.Result.SignOutList;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//考勤记录
public class WorkSignHistory extends ParentActivity implements CalendarView.OnDateChangeListener{
	private CalendarView calendar;// 月历
	private ListView listView1;
	/**
	 * Replaced on every successful load and wrapped directly by mAdapter1, so removing an item
	 * here and notifying the adapter updates the visible list.
	 */
	private List<SignOutList> signOutList;// 签出列表
	private DetailAdapter mAdapter1;
	private RadioGroup radioGroup;
	private LinearLayout linearLayout3;// 日历layout
	private RelativeLayout relativeLayout4;
	private ReturnWorkHistory mWorkHistory;
	/**
	 * Long press opens a three-button dialog for the pressed row; returning true consumes the
	 * press so no ordinary item click follows.
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The row and its position are captured as finals so the dialog callbacks can still
			// use them after this method returns.
			final SignOutList mEntity = (SignOutList) listView1.getItemAtPosition(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WorkSignHistory.this);
			builder.setTitle(getResources().getString(R.string.tishi));
			builder.setMessage(
					getResources().getString(R.string.tishimsg)
			).setPositiveButton(getResources().getString(R.string.worksignhistorydel),  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//刪除签出数据
					if(mEntity != null){
						// The position is passed along so the row can be dropped locally after the
						// server confirms the delete.
						DeleteSignOutList(mEntity.signId ,  position);
					}
				}
			}).setNeutralButton(R.string.worksignhistoryshare, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// ReleaseNew receives type 7 and this entry's signId under the key signInId.
					Intent intent = new Intent(WorkSignHistory.this, ReleaseNew.class);
					intent.putExtra("type", 7);
					intent.putExtra("signInId", mEntity.signId);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Log.e(TAG, "Call ReleaseNew failed", ex);
					}
				}
			}).setNegativeButton(getResources().getString(R.string.quxiao), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_sign_history);
		aq.id(R.id.actionbar_title).text("考勤记录");
		aq.id(R.id.top_imagebutton1).image(R.drawable.img_back);
		aq.id(R.id.actionbar_title_right).gone();
		calendar = (CalendarView) findViewById(R.id.calendarView1);
		calendar.setOnDateChangeListener(this);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);// 日历layout
		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setOnItemLongClickListener(longClickListener);
		// Seconds since the epoch; the service's timestamps are in seconds too, which is why they
		// are multiplied by 1000 before formatting.
		long time = System.currentTimeMillis()/1000; 
		getData(time);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio0 (and any other id) shows the calendar layout and hides relativeLayout4;
				// radio1 does the reverse, and the checked button gets the highlight colour.
				// INVISIBLE keeps the hidden layout's space in the parent.
				switch (checkedId) {
				case R.id.radio0:
					linearLayout3.setVisibility(View.VISIBLE);
					relativeLayout4.setVisibility(View.INVISIBLE);
					aq.id(R.id.radio0).getButton().setTextColor(getResources().getColor(R.color.be3a));
					aq.id(R.id.radio1).getButton().setTextColor(getResources().getColor(R.color.a777777));
						break;
				case R.id.radio1:
					relativeLayout4.setVisibility(View.VISIBLE);
					linearLayout3.setVisibility(View.INVISIBLE);
					aq.id(R.id.radio0).getButton().setTextColor(getResources().getColor(R.color.a777777));
					aq.id(R.id.radio1).getButton().setTextColor(getResources().getColor(R.color.be3a));
					break;
				default:
					linearLayout3.setVisibility(View.VISIBLE);
					relativeLayout4.setVisibility(View.INVISIBLE);
					aq.id(R.id.radio0).getButton().setTextColor(getResources().getColor(R.color.be3a));
					aq.id(R.id.radio1).getButton().setTextColor(getResources().getColor(R.color.a777777));
					break;
				}
			}
		});
	}


	//刪除签出数据
	public void DeleteSignOutList(String signId ,final int position) {
		// Request body is {"signId": id}; a JSONException is only printed, and the request is
		// still sent.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("signId",signId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AQuery) aq.progress(R.id.progress))
		.post("http://app.example/service/jsonRpcServlet",
				"application/json",
				getEntity("signin.deleteAttendance", jsonObj),
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// Only HTTP 200 with a non-null body counts as a reply; anything else
						// shows the network error toast.
						if (status.getCode() == 200 && json != null) {
							Gson gson = new Gson();
							try {
								//处理Json
								ReturnValue.Result mReturn = gson.fromJson(json.getJSONObject("result").toString(),
										ReturnValue.Result.class);
								// A non-null message is taken as success: it is shown, then the
								// row is removed; with a null message the list is left unchanged.
								if (mReturn.message != null) {
									MyToast(WorkSignHistory.this, mReturn.message);
									// Removes by index, so it relies on signOutList still being
									// the list that was shown when the row was pressed.
									signOutList.remove(position);
									mAdapter1.notifyDataSetChanged();
									// Deleting the last row brings back the empty-list
									// placeholder.
									if(signOutList != null && signOutList.size() == 0){
										aq.id(R.id.list_empty).visible();
									}
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							MyToast(WorkSignHistory.this,
									getResources().getString(
											R.string.network_error));
						}
					}
				});
	}
	public void OnClickTopLeft(View view) {
		finish();
	}

	public void OnClickTopRight(View view) {

	}

	/**
	 * Posts {"date": seconds} to signin.attendanceList; the whole reply is mapped onto
	 * ReturnWorkHistory and passed to GetSignInList.
	 */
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
				getEntity("signin.attendanceList", jsonObj),
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							Gson gson = new Gson();							
							GetSignInList(gson.fromJson(json.toString(),ReturnWorkHistory.class));
						} else {
							MyToast(WorkSignHistory.this,
									getResources().getString(
											R.string.network_error));
						}
					}
				});

	}
	/**
	 * Resets the summary to its "not signed" state: placeholder labels, time views hidden, worked
	 * time "0".
	 */
	private void SetInnerNull(){
		aq.id(R.id.tvLateTimes3).text("未签到");
		aq.id(R.id.tvEarlyLvTimes3).text("未签退");
		aq.id(R.id.tvLateTimes).gone();
		aq.id(R.id.tvEarlyLvTimes).gone();
		aq.id(R.id.tvUnsignTimes).text("0");
	}
	/**
	 * A null result clears both the summary and the list; otherwise the summary (inner) and the
	 * list (signOutList) are handled independently, each with its own empty case.
	 */
	public void GetSignInList(ReturnWorkHistory mWorkTime) {
		mWorkHistory = mWorkTime;
		if(mWorkTime.result == null){	
			SetInnerNull();
			aq.id(R.id.list_empty).visible();
			listView1.setAdapter(null);
		}else{
			if(mWorkTime.result.inner != null){
				// A non-zero dayWorkTime is increased by one in place, e.g. 41 becomes 42; zero
				// stays zero.
				if(mWorkTime.result.inner.dayWorkTime != 0l){
					mWorkTime.result.inner.dayWorkTime = mWorkTime.result.inner.dayWorkTime + 1l;
				}
				// Zero means no sign-in was recorded; otherwise the seconds are turned into
				// milliseconds for formatting, e.g. 1500 becomes 1,500,000.
				if(mWorkTime.result.inner.signInDate == 0l){
					aq.id(R.id.tvLateTimes3).text("未签到");
					aq.id(R.id.tvLateTimes).gone();
				}else{
					aq.id(R.id.tvLateTimes3).text("签到：");
					aq.id(R.id.tvLateTimes).visible();
					aq.id(R.id.tvLateTimes).text(Utils.getSignData(mWorkTime.result.inner.signInDate*1000));
				}
				// Same rule for sign-out: zero hides the time view and shows the "not signed out"
				// label.
				if(mWorkTime.result.inner.signOutDate == 0l){
					aq.id(R.id.tvEarlyLvTimes3).text("未签退");
					aq.id(R.id.tvEarlyLvTimes).gone();
				}else{
					aq.id(R.id.tvEarlyLvTimes3).text("签退：");
					aq.id(R.id.tvEarlyLvTimes).visible();
					aq.id(R.id.tvEarlyLvTimes).text(Utils.getSignData(mWorkTime.result.inner.signOutDate*1000));
				}
				// The worked time shown comes from inner.workTime, formatted by
				// TimeCalculate.getWorkSignTime.
				aq.id(R.id.tvUnsignTimes).text(
						TimeCalculate.getWorkSignTime(mWorkTime.result.inner.workTime));
			}else{
				SetInnerNull();
			}
			if (mWorkTime.result.signOutList != null) {
				aq.id(R.id.list_empty).gone();
				signOutList = mWorkTime.result.signOutList;
				// A fresh adapter is built for each load, wrapping the returned list itself rather
				// than a copy.
				mAdapter1 = new DetailAdapter(this, signOutList);
				mAdapter1.notifyDataSetChanged();
				listView1.setAdapter(mAdapter1);
			}else{
				aq.id(R.id.list_empty).visible();
				listView1.setAdapter(null);
			}
		}
	}
	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month,
			int dayOfMonth) {
		// CalendarView reports months from 0 to 11, and this value goes unchanged to
		// componentDayToTimestamp before reloading.
		long time = TimeCalculate.componentDayToTimestamp(year, month, dayOfMonth);
		getData(time);	
	}
	/**
	 * One row per entry: address in textView1 and the formatted sign time in textView2.
	 */
	class DetailAdapter extends ArrayAdapter<SignOutList> {
		LayoutInflater mInflater = getLayoutInflater();

		public DetailAdapter(Context context, List<SignOutList> iMList) {
			super(context, 0, iMList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			IMConvHolder holder;
			// A row is inflated anew whenever convertView is null or carries no tag.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.work_sign_history_adapter, null);
				holder = new IMConvHolder();
				holder.add = (TextView) convertView.findViewById(R.id.textView1);
				holder.Time = (TextView) convertView.findViewById(R.id.textView2);
				
			} else {
				holder = (IMConvHolder) convertView.getTag();
			}
			// A null item leaves the row's text views as they were inflated or last set.
			SignOutList iMember = (SignOutList) getItem(position);
			if (iMember != null) {
				holder.add.setText(iMember.signAddress);
				// signTime is in seconds and is multiplied by 1000 to get milliseconds before
				// formatting.
				holder.Time
						.setText(Utils.getSignInSubmitResultTime((iMember.signTime * 1000)));// 时间
			}
			return convertView;
		}

		class IMConvHolder {
			TextView Time;// 时间
			TextView add;// 地址
		}
	}
}
