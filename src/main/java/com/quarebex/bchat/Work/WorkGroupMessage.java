/*
 * Shows a paged, pull-to-refresh list of work-group messages and opens the work-group screen for a
 * tapped item. onCreate, onRefresh and onLoadMore each ask WorkGroupController for page pageNum of
 * pageCount items, passing the historyMessage extra. Each reply reaches showList through a new
 * WorkGroupMessageCallBack. showList parses the result and appends it to dyMsgList, the list the
 * adapter shares, clearing it first on page 1 and switching load-more by page size.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.quarebex.bchat.HttpController.WorkGroupController;
import com.quarebex.bchat.Interfaces.WorkGroupDataCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxDiscussListEntity;
import com.quarebex.bchat.SeiviceReturn.WorkGroupMessageEntity;
import com.quarebex.bchat.Work.Adapter.WorkGroupMessageAdapter;
import com.quarebex.bchat.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表展示
 */
public class WorkGroupMessage extends ParentActivity implements
		PullListView.PullListViewListener, AdapterView.OnItemClickListener {

	// listview上下拉
	private PullListView mListView;
	private WorkGroupMessageAdapter mAdapter;
	/**
	 * Backing list handed to the adapter; showList changes it in place, so notifyDataSetChanged
	 * must follow each change.
	 */
	private List<WorkGroupMessageEntity.dyMsgList> dyMsgList;
	// 消息列表页数参数
	private int pageNum = 1, pageCount = 10;
	/**
	 * Holds -1 when the launching intent has no historyMessage extra, and is sent unchanged with
	 * every request.
	 */
	private int historyExtra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_group_message);
		historyExtra = getIntent().getIntExtra("historyMessage", -1);
		mListView = (PullListView) findViewById(R.id.lv_message);
		mListView.setPullListViewListener(this);
		// Load-more stays off until a page of at least 10 items arrives.
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(this);
		dyMsgList = new ArrayList<WorkGroupMessageEntity.dyMsgList>();
		mAdapter = new WorkGroupMessageAdapter(this, dyMsgList);
		mListView.setAdapter(mAdapter);
		WorkGroupController.getInstance(this).getMessageWorkGroup(aq,
				mListView, pageNum, pageCount, historyExtra,
				new WorkGroupMessageCallBack());
	}

	@Override
	public void onRefresh() {
		// 下拉刷新，重新获取列表
		pageNum = 1;
		WorkGroupController.getInstance(this).getMessageWorkGroup(aq,
				mListView, pageNum, pageCount, historyExtra,
				new WorkGroupMessageCallBack());
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; showList steps it back when the page comes back empty or
		// unparsable, so the next load-more asks for the same page.
		++pageNum;
		WorkGroupController.getInstance(this).getMessageWorkGroup(aq,
				mListView, pageNum, pageCount, historyExtra,
				new WorkGroupMessageCallBack());
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	/** 点击条目 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WorkGroupMessageEntity.dyMsgList entity = (WorkGroupMessageEntity.dyMsgList) parent.getItemAtPosition(position);
		if (entity != null) {
			Intent intent = new Intent(WorkGroupMessage.this,
					WorkGroupActivity.class);
			intent.putExtra("messageEntity", entity);
			startActivity(intent);
		}
	}

	class WorkGroupMessageCallBack implements WorkGroupDataCallBack {
		@Override
		public void workGroupData(JSONObject jo) {
			showList(jo);
		}

		/**
		 * Both comment callbacks do nothing here; only workGroupData is used.
		 */
		@Override
		public void deleteCommentMessage(int objectPosition, int commentState) {
		}

		@Override
		public void addCommentMessage(int objectPosition,
				QxDiscussListEntity discussDate) {
		}
	}

	private void showList(JSONObject jo) {

		WorkGroupMessageEntity entity = null;
		try {
			JSONObject result = jo.getJSONObject("result");
			entity = new Gson().fromJson(result.toString(),
					WorkGroupMessageEntity.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An unparsable or empty later page steps the page number back; an empty page 1 clears
		// the list and completes the refresh.
		if (entity == null || entity.dyMsgList == null
				|| entity.dyMsgList.size() == 0) {
			if (pageNum > 1) {
				--pageNum;
			} else if (entity != null) {
				dyMsgList.clear();
				mListView.setPullLoadEnable(false);
				mAdapter.notifyDataSetChanged();
				mListView.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
			}
			return;
		}
		if (pageNum == 1) {
			dyMsgList.clear();
		}
		// Compares against the literal 10, not pageCount: a page of 7 items turns load-more off,
		// and a page of 10 turns it on.
		if (entity.dyMsgList.size() < 10) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		dyMsgList.addAll(entity.dyMsgList);
		mAdapter.notifyDataSetChanged();
		// Only page-1 loads end the refresh indicator; load-more results skip setRefreshResult.
		if (pageNum == 1) {
			mListView.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
		}
	}
}
