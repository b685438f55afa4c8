/*
 * Makes a ListView that gives itself enough height for all its rows, so that no scrolling is
 * needed inside it.
 */
package com.quarebex.bchat.widget.baseadapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView: 高度撑开显示全部内容 (用在 ScrollView 里)
 */
public class SendListView extends ListView {

	public SendListView(Context context) {
		super(context);
	}

	public SendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge limit lets ListView measure every row and take their total height.
		// The shift by 2 keeps the size inside the 30 bits a MeasureSpec leaves after its two mode
		// bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
