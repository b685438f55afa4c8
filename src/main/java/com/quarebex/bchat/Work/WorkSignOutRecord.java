/*
 * Lists the user's outside sign records for a date passed in the intent, paging through
 * WorkSignController.outsideDetail in pages of ten. loadDate runs before initView in onCreate, so
 * the callback depends on the list and adapter being created before a response arrives. Callback
 * ends the list's refresh and load animations and hands results to showListView, which replaces or
 * appends to mDatas. Pull-to-refresh resets indexPage to 1 and load-more advances it, both going
 * through loadDate. Tapping a row opens the detail screen for that record.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quarebex.bchat.HttpController.WorkSignController;
import com.quarebex.bchat.Interfaces.WorkSignDetailCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.WorkSignOutAdapter;
import com.quarebex.bchat.db.bean.DbWorkSignOutEntity;
import com.quarebex.bchat.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class WorkSignOutRecord extends ParentActivity implements PullListView.PullListViewListener {

	private PullListView statistics_listview = null;

	private WorkSignOutAdapter outAdapter = null;
	private List<DbWorkSignOutEntity> mDatas = null;
	/**
	 * One-based page number sent with each request.
	 */
	private int indexPage = 1;
	/**
	 * Page size sent with each request.
	 */
	private int count = 10;
	private long date = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_sign_statistics_detail);
		loadDate();
		initView();
	}

	private void initView() {
		aq.id(R.id.actionbar_title).text("外出记录");
		statistics_listview = (PullListView) findViewById(R.id.statistics_list);
		statistics_listview.setPullListViewListener(this);
		statistics_listview.setPullLoadEnable(false);
		mDatas = new ArrayList<DbWorkSignOutEntity>();
		outAdapter = new WorkSignOutAdapter(getApplicationContext(), mDatas, R.layout.work_sign_outside_detai_item);
		statistics_listview.setAdapter(outAdapter);
		statistics_listview.setOnItemClickListener(new itemClick());
	}

	private void loadDate() {
		// Re-read from the intent on every request; defaults to 0 when absent.
		date = getIntent().getLongExtra("date", 0);
		WorkSignController.getInstance(this).outsideDetail(aq, indexPage, count, date, new Callback());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void showListView(List<DbWorkSignOutEntity> list) {
		// A null or empty result ends paging; on page 1 it also clears the shown records.
		if (null == list || list.size() == 0) {
			if (indexPage == 1) {
				mDatas.clear();
				outAdapter.notifyDataSetChanged();
			}
			statistics_listview.setPullLoadEnable(false);
			return;
		}
		// Page 1 replaces the shown records and scrolls back to the top.
		if (indexPage == 1) {
			mDatas.clear();
			statistics_listview.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
			statistics_listview.setSelection(0);
		}
		// A page shorter than ten items is taken as the last one: seven items turns load-more off,
		// while a full ten leaves it on.
		if (list.size() < 10) {
			statistics_listview.setPullLoadEnable(false);
		} else {
			statistics_listview.setPullLoadEnable(true);
		}
		mDatas.addAll(list);
		outAdapter.notifyDataSetChanged();
	}

	class Callback<DbWorkSignOutEntity> implements WorkSignDetailCallBack<DbWorkSignOutEntity> {

		@Override
		public void CallBack(List<DbWorkSignOutEntity> items, boolean result) {
			// Both animations are stopped because the callback does not know whether a refresh or
			// a load-more triggered it.
			statistics_listview.stopRefresh();
			statistics_listview.stopLoadMore();
			// On failure, null or empty items are dropped and the page index goes back; other
			// items are still passed on.
			if (!result) {
				statistics_listview.setRefreshResult(PullListView.REFRESH_RESULT.FAIL);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
				if (null == items || items.size() == 0) {
					// Moving back lets the next load-more ask for the same page again; page 1
					// never drops below 1.
					if (indexPage > 1) {
						indexPage--;
					}
					return;
				}
			}
			showListView((List<com.quarebex.bchat.db.bean.DbWorkSignOutEntity>) items);
		}

	}

	class itemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			DbWorkSignOutEntity abnormalAttend = null;
			// position 0 is the list header
			if (mDatas.size() > 0 && position > 0) {
				abnormalAttend = (DbWorkSignOutEntity) mDatas.get(position - 1);
			}
			if (abnormalAttend != null) {
				Intent intent = new Intent(WorkSignOutRecord.this, WorkSignOutAttendDetail_.class);
				intent.putExtra("Identification", "outAttendance");
				// The tapped record's sign-out id and time are passed so the detail screen can
				// look it up.
				intent.putExtra("proofId", mDatas.get(position - 1).getSignOutId());
				intent.putExtra("targetDay", mDatas.get(position - 1).getOutSideTime());
				startActivity(intent);
			}
		}
	}

	public void OnClickTopLeft(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		indexPage = 1;
		loadDate();
	}

	@Override
	public void onLoadMore() {
		// Advances first, so loadDate requests the next page.
		indexPage++;
		loadDate();
	}
}
