/*
 * Shows one day's leave-early records, fetched page by page from WorkSignController into a
 * pull-to-refresh list. The day value and an expected record count arrive as the "date" and "num"
 * intent extras. Each request sends the current page and the page size, and Callback decides how
 * the reply changes mDatas, the list shared with the adapter. A refresh resets to page 1, whose
 * reply replaces the rows; later pages are appended.
 */
package com.quarebex.bchat.Work;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarebex.bchat.App;
import com.quarebex.bchat.HttpController.WorkSignController;
import com.quarebex.bchat.Interfaces.WorkSignDetailCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.WorkSignEarlyAdapter;
import com.quarebex.bchat.db.bean.DbWorkSignEarlyEntity;
import com.quarebex.bchat.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class WorkSignEarlyDetail extends ParentActivity implements
		PullListView.PullListViewListener {
	/**
	 * 上下拉刷新布局
	 */
	private PullListView statistics_listview;
	/**
	 * 适配器
	 */
	private WorkSignEarlyAdapter earlyAdapter = null;

	/**
	 * 数据
	 */
	private List<DbWorkSignEarlyEntity> mDatas = null;
	/**
	 * 当前页
	 */
	private int indexPage = 1;
	/**
	 * 每次请求条目数
	 */
	private int count = 31;
	// 日期天数的起始值
	private long date = 0;
	private TextView noticeView;
	/**
	 * Expected record count from the "num" extra, 0 by default. The callback shows noticeView when
	 * a returned list's size differs from it.
	 */
	private int num=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_sign_statistics_detail);
		initView();

	}

	private void initView() {
		aq.id(R.id.actionbar_title).text("早退详情");
		statistics_listview = (PullListView) findViewById(R.id.statistics_list);
		statistics_listview.setPullListViewListener(this);
		// Only pull-to-refresh is on at start; load-more stays off here.
		statistics_listview.setPullLoadEnable(false);
		noticeView=(TextView) findViewById(R.id.notice_textview);
		mDatas = new ArrayList<DbWorkSignEarlyEntity>();
		earlyAdapter = new WorkSignEarlyAdapter(getApplicationContext(),
				mDatas, R.layout.work_sign_earlylate_detai_item);
		statistics_listview.setAdapter(earlyAdapter);
		// Both extras fall back to 0 when absent.
		this.date = getIntent().getLongExtra("date", 0);
		this.num=getIntent().getIntExtra("num", 0);
		loadDate();

	}

	/**
	 * 测试方法
	 */
	private void setTestDate() {
		for (int i = 0; i < 10; i++) {
			DbWorkSignEarlyEntity earlyEntity = new DbWorkSignEarlyEntity();
			earlyEntity.setSignoutTime(0L);
			earlyEntity.setUserId(App.getInstance().getAppUserId());
			mDatas.add(earlyEntity);
		}

	}

	/**
	 * 访问网络获取数据
	 */
	private void loadDate() {
		// Asks for page indexPage with count (31) records for the given date; the reply comes back
		// through Callback.
		WorkSignController.getInstance(this).leaveEarlyDetail(aq, indexPage,
				count, date, new Callback<DbWorkSignEarlyEntity>());
	}

	/**
	 * 展现列表数据
	 */
	private void showListView(List<DbWorkSignEarlyEntity> list) {
		// A null or empty response returns here. An empty successful first page is cleared in the
		// callback before this point.
		if (null == list || list.size() == 0) {
			return;
		}
		// Page 1 replaces the old rows; any other page appends to them.
		if (indexPage == 1) { // 说明是刷新成功/第一次加载成功
			mDatas.clear();
			statistics_listview.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
			statistics_listview.setSelection(0); // 设置默认选中当前列表的首个数据
		}
		this.mDatas.addAll(list);
		earlyAdapter.notifyDataSetChanged();
	}

	// 接收上下拉刷新监听事件

	@Override
	public void onRefresh() {
		// 加载最新数据
		indexPage = 1;
		// Resetting to page 1 makes the reply replace mDatas instead of being appended.
		loadDate();
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the request, so the reply is appended as the next page.
		indexPage++;
		loadDate();

	}

	// 左上角返回点击事件
	public void OnClickTopLeft(View v) {
		finish();
	}

	class Callback<DbWorkSignEarlyEntity> implements WorkSignDetailCallBack<DbWorkSignEarlyEntity> {
		@Override
		public void CallBack(List<DbWorkSignEarlyEntity> list, boolean success) {
			// Both spinners stop on every reply, whether it succeeded or failed.
			statistics_listview.stopRefresh();
			statistics_listview.stopLoadMore();
			if (!success) {
				statistics_listview.setRefreshResult(PullListView.REFRESH_RESULT.FAIL);
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
			// A null list keeps the notice hidden. A non-null list whose size is not num, for
			// example 3 records when num is 5, shows it, even when the request failed.
			if(null!=list&&list.size()!=num){
				noticeView.setVisibility(View.VISIBLE);
			}else{
				noticeView.setVisibility(View.GONE);
			}
			// Without this, a refresh that finds no records would leave the previous rows on
			// screen, since showListView ignores empty input.
			if (success && indexPage == 1 && (null == list || list.size() == 0)) {
				mDatas.clear();
				earlyAdapter.notifyDataSetChanged();
				statistics_listview.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
			}
			// A failed reply still reaches showListView, and a non-empty list in it is shown like
			// a successful one.
			showListView((List) list);
		}
	}

}
