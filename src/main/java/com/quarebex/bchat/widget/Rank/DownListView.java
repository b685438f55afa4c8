/*
 * A list that only loads more: after XListView has built its header and footer, init turns
 * pull-to-refresh off and exposes the footer.
 */
package com.quarebex.bchat.widget.Rank;

import android.content.Context;
import android.util.AttributeSet;

import com.quarebex.bchat.widget.XListView;
import com.quarebex.bchat.widget.XListViewFooter;

/**
 * 排行榜列表: 只有上拉 (或点击底部) 加载更多, 没有下拉刷新。
 * 回调接口为 DownListView.IXListViewListener (onRefresh 不会被调用)。
 */
public class DownListView extends XListView {

	/** 底部 "查看更多"; 没有更多数据时 hide() */
	public XListViewFooter mFooterView;

	public DownListView(Context context) {
		super(context);
		init();
	}

	public DownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// This is the footer that XListView adds on the first setAdapter, so hiding it changes the
		// list's own footer.
		mFooterView = getFooterView();
		// Collapses the header to zero height and ignores header drags from then on.
		setPullRefreshEnable(false);
	}
}
