/*
 * Shows one employee's outside sign records for a given day in a pull-to-refresh list, fetched
 * page by page from the sign service. initView reads the day, employee id and name from the intent
 * extras, sets the title and requests page 1. The list listener then calls getWorkData again,
 * either as a refresh of page 1 or as a load-more of the next page. Each response is parsed into
 * OutsideList, a per-response buffer, and then either replaces or extends allOutsideList, which
 * backs the adapter. upWorkDown is cleared when a request starts and set when its callback runs,
 * so a load-more is ignored while a request is pending.
 */
package com.quarebex.bchat.Work;

import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.Outside;
import com.quarebex.bchat.Work.Adapter.QutsidePerSonRankAdapter;
import com.quarebex.bchat.widget.Rank.DownListView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外出考勤人员的列表
 */

@EActivity(R.layout.work_sign_out_person)
public class WorkSignOutPersonList extends ParentActivity {

	@ViewById
	TextView actionbar_title;

	@ViewById
	DownListView out_person_list;

	/**
	 * Created on the first successful response; every refresh replaces it with a new adapter.
	 */
	private QutsidePerSonRankAdapter QutsideRankAdapter;

	/**
	 * Holds only the items of the latest response and is emptied at the start of each callback.
	 */
	private ArrayList<Outside> OutsideList = new ArrayList<Outside>();
	/**
	 * The list the adapter displays; refreshes replace its contents and load-mores append to it.
	 */
	private ArrayList<Outside> allOutsideList = new ArrayList<Outside>();

	/**
	 * False from the start of a request until its callback runs; onLoadMore checks it before
	 * asking for another page.
	 */
	private boolean upWorkDown;

	/**
	 * One-based page number sent as pageNo; load-more raises it and a failed load-more lowers it
	 * again.
	 */
	private int pageNums = 1;
	private final int PAGECOUNT = 10;

	private long longTime = 0;
	private String userid = "";
	private String name = "";

	@AfterViews
	void initView() {
		// Expects the starting intent to carry extras; the day defaults to 0 when the key is
		// absent.
		longTime = this.getIntent().getExtras().getLong("longTimeOther", 0);

		userid = this.getIntent().getExtras().getString("userid");
		name = this.getIntent().getExtras().getString("name");
		// A name longer than four characters keeps only its first three, followed by "...", before
		// the title suffix; a four-character name is kept whole.
		if (name.length() > 4) {
			name = name.substring(0, 3) + "...的外出记录";
		} else {
			name = name + "的外出记录";
		}
		actionbar_title.setText(name);

		out_person_list.setXListViewListener(new OutPerListViewListener());
		out_person_list.setPullLoadEnable(true);
		// Every caller passes 0 as the start number, so the loading dialog is shown for each
		// request.
		getWorkData(0, pageNums, false);
	}

	/**
	 * 获取某员工的外出记录列表
	 * 
	 * @param type
	 *            false为刷新请求 true为加载更多请求
	 */
	private void getWorkData(int mWorkStartNum, int pageNum, final Boolean type) {
		upWorkDown = false;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("day", longTime);
			jsonObj.put("pageNo", pageNum);
			jsonObj.put("pageSize", PAGECOUNT);
			jsonObj.put("empId", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (mWorkStartNum == 0) {
			loadingShow(this);
		}

		// The service method name travels inside the entity built by getEntity, together with the
		// paging fields.
		aq.post(Constant.Sign_URL, "application/json",
				getEntity("getSignOutsByEmployee", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						upWorkDown = true;
						OutsideList.removeAll(OutsideList);

						try {
							JSONObject result = json == null ? null : json.getJSONObject("result");

							// On a non-200 status, no body or null data, a failed load-more undoes
							// its page increment so the same page is asked for again: a failed
							// request for page 3 leaves pageNums at 2.
							if (status.getCode() != 200
									|| json == null
									|| result.isNull("data")) {
								MyToast(WorkSignOutPersonList.this,
										getResources().getString(
												R.string.network_error));
								if (type) {
									pageNums = pageNums - 1;
									out_person_list.stopLoadMore();
								}
								loadingCancel();
								return;
							}
							JSONArray parseArray = result.getJSONArray("data");
							Outside qutside;
							// A record missing any of these keys throws JSONException, which
							// abandons the whole response in the catch below.
							for (int i = 0; i < parseArray.length(); i++) {
								qutside = new Outside();
								JSONObject jsonObject = parseArray
										.getJSONObject(i);
								qutside.setOutSideTime(jsonObject
										.getString("outSideTime"));
								qutside.setSignAddress(jsonObject
										.getString("signAddress"));
								qutside.setLongitude(jsonObject
										.getString("longitude"));
								qutside.setLatitude(jsonObject
										.getString("latitude"));
								qutside.setSignOutId(jsonObject
										.getLong("signOutId"));
								qutside.setContent(jsonObject
										.getString("content"));
								qutside.setImgs(jsonObject.getJSONArray("imgs"));
								OutsideList.add(qutside);
							}
							// A load-more appends to the shown list and creates the adapter
							// if no earlier refresh did.
							if (type) {
								allOutsideList.addAll(OutsideList);
								// 以上是用于分页加载
								if (QutsideRankAdapter == null) {
									QutsideRankAdapter = new QutsidePerSonRankAdapter(
											WorkSignOutPersonList.this,
											allOutsideList, longTime);
									out_person_list.setAdapter(QutsideRankAdapter);
								} else {
									QutsideRankAdapter.notifyDataSetChanged();
								}
								out_person_list.setPullLoadEnable(true);
								out_person_list.stopLoadMore();
							} else {
								// A refresh discards all earlier pages before adding page 1 and
								// binds a fresh adapter.
								allOutsideList.removeAll(allOutsideList);
								// 以上是用于分页加载
								allOutsideList.addAll(OutsideList);
								QutsideRankAdapter = new QutsidePerSonRankAdapter(
										WorkSignOutPersonList.this,
										allOutsideList, longTime);
								out_person_list.setAdapter(QutsideRankAdapter);
								out_person_list.stopRefresh();
							}
							loadingCancel();
							// The footer is hidden after each successful response, whether refresh
							// or load-more.
							out_person_list.mFooterView.hide();
						} catch (JSONException e) {
							e.printStackTrace();
							loadingCancel();
							out_person_list.stopLoadMore();
						}

					}
				});
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	class OutPerListViewListener implements DownListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// A refresh always starts again from page 1, whether or not a request is pending.
			pageNums = 1;
			getWorkData(0, pageNums, false);
		}

		@Override
		public void onLoadMore() {
			// Skipped while a request is in flight, so the page number advances only once per
			// completed response.
			if (upWorkDown) {
				pageNums = pageNums + 1;
				getWorkData(0, pageNums, true);
			}
		}
	}

}
