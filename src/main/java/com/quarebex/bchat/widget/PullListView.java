/*
 * Adapts a listener interface of its own onto XListView and adds a success or failure state shown
 * in the header before it collapses. setRefreshResult relies on collapseHeaderLater replacing any
 * collapse that is already pending.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉 (或点击底部) 加载更多的 ListView, 刷新后在刷新头上显示结果。
 * 列表顶部固定有一个刷新头 (一行), 所以数据的位置是 position - 1。
 */
public class PullListView extends XListView {

	/** 刷新结果 */
	public enum REFRESH_RESULT {
		SUCCESS, FAIL
	}

	/** 刷新和加载更多的回调 */
	public interface PullListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 刷新结果显示的时间 (毫秒) */
	private static final long RESULT_SHOW_TIME = 800;

	public PullListView(Context context) {
		super(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPullListViewListener(final PullListViewListener l) {
		// A null listener clears the callback.
		if (l == null) {
			setXListViewListener(null);
			return;
		}
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				l.onRefresh();
			}

			@Override
			public void onLoadMore() {
				l.onLoadMore();
			}
		});
	}

	/**
	 * 显示正在刷新的刷新头 (用于代码发起的刷新, 不回调 onRefresh)
	 */
	public void refresh(Context context) {
		showRefreshing();
	}

	/**
	 * 在刷新头上显示刷新结果, 稍后收起
	 */
	public void setRefreshResult(REFRESH_RESULT result) {
		if (isRefreshing()) {
			// stopRefresh posts an immediate collapse, which the collapseHeaderLater call below
			// cancels so the result stays visible.
			stopRefresh();
		}
		XListViewHeader header = getHeaderView();
		// With the header already hidden, there is nothing to show the result on.
		if (header.getVisiableHeight() <= 0) {
			return;
		}
		header.setState(result == REFRESH_RESULT.SUCCESS ? XListViewHeader.STATE_SUCCESS
				: XListViewHeader.STATE_FAIL);
		// Collapses after 800 ms, unless a new refresh has started by then.
		collapseHeaderLater(RESULT_SHOW_TIME);
	}
}
