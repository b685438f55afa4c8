/*
 * Shows a paged list of late-arrival records for the date passed in the intent. Each load asks
 * WorkSignController.beLateDetail for page indexPage with up to count rows. The Callback stops the
 * pull indicators, toggles the notice view and hands the page to showListView, which replaces
 * mDatas on page 1 and appends on later pages. Pull-to-refresh resets indexPage to 1. onLoadMore
 * advances the page, though load-more is switched off in initView.
 */
package com.quarebex.bchat.Work;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.quarebex.bchat.HttpController.WorkSignController;
import com.quarebex.bchat.Interfaces.WorkSignDetailCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.WorkSignLateAdapter;
import com.quarebex.bchat.db.bean.DbWorkSignLateEntity;
import com.quarebex.bchat.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

/** 迟到详情界面 */
public class WorkSignLateDetail extends ParentActivity implements PullListView.PullListViewListener {

	private PullListView statistics_listview;
	private WorkSignLateAdapter lateAdapter = null;
	private List<DbWorkSignLateEntity> mDatas = null;
	private TextView noticeView;
	private int indexPage = 1;
	/**
	 * Page size sent with every request.
	 */
	private int count = 31;
	/**
	 * date selects the day to query, and num is the expected record count used to toggle the
	 * notice. Both default to 0 when the extra is missing.
	 */
	private long date = 0;
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_sign_statistics_detail);
		initView();
	}

	/** 初始化控件 */
	private void initView() {

		((AQuery) aq.id(R.id.actionbar_title)).text("迟到详情");
		statistics_listview = (PullListView) findViewById(R.id.statistics_list);
		statistics_listview.setPullListViewListener(this);
		// 设置能否上拉加载
		statistics_listview.setPullLoadEnable(false);
		noticeView = (TextView) findViewById(R.id.notice_textview);

		mDatas = new ArrayList<DbWorkSignLateEntity>();
		lateAdapter = new WorkSignLateAdapter(getApplicationContext(), mDatas, R.layout.work_sign_earlylate_detai_item);
		statistics_listview.setAdapter(lateAdapter);

		date = getIntent().getLongExtra("date", 0);
		num = getIntent().getIntExtra("num", 0);

		// The first load runs with indexPage still 1, so it replaces the list.
		loadDate();

	}

	/** 加载数据 */
	private void loadDate() {

		WorkSignController.getInstance(this).beLateDetail(aq, indexPage, count, date, new Callback<DbWorkSignLateEntity>());
	}

	/**  刷新条目 */
	private void showListView(List<DbWorkSignLateEntity> list) {
		// A null or empty page returns here. An empty successful first page is cleared in the
		// callback before this point.
		if (list == null || list.size() == 0) 
			return;
		// Page 1 replaces the old rows and scrolls to the top. Later pages are appended after
		// them.
		if (indexPage == 1) {
			mDatas.clear();
			// 刷新PullListView状态
			statistics_listview.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
			statistics_listview.setSelection(0);
		}
		mDatas.addAll(list);
		lateAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		indexPage = 1;
		loadDate();
	}

	@Override
	public void onLoadMore() {

		// The page number is advanced before the request, so the callback sees the new page.
		indexPage++;
		loadDate();
	}

	/** 点击左侧返回按钮 */
	public void OnClickTopLeft(View view) {
		finish();
	}

	/** 接口回调 接收加载数据结果 */
	class Callback<DbWorkSignLateEntity> implements WorkSignDetailCallBack<DbWorkSignLateEntity> {
		@Override
		public void CallBack(List<DbWorkSignLateEntity> list, boolean success) {

			statistics_listview.stopRefresh();
			statistics_listview.stopLoadMore();

			if (!success) {
				statistics_listview.setRefreshResult(PullListView.REFRESH_RESULT.FAIL);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

			// The notice is hidden when no list arrived or the row count equals num. For example,
			// with num 5 and 3 rows returned, it is shown.
			if (list == null || list.size() == num) {
				noticeView.setVisibility(View.GONE);
			} else {
				noticeView.setVisibility(View.VISIBLE);
			}
			// Needed because showListView returns early on an empty list. Without this, a
			// successful empty first page would leave stale rows visible.
			if (success && indexPage == 1 && (list == null || list.size() == 0)) {
				mDatas.clear();
				lateAdapter.notifyDataSetChanged();
				statistics_listview.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
			}
			// Callback declares a type parameter that shadows the entity class name, so the fully
			// qualified name is used in this cast to reach the real class.
			showListView((List<com.quarebex.bchat.db.bean.DbWorkSignLateEntity>) list);
		}
	}
}
