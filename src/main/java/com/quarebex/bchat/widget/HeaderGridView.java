/*
 * Adds nothing to GridViewWithHeaderAndFooter: its constructors only forward, so addFooterView is
 * still available.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可以加头部 (addHeaderView) 的 GridView, 头部占整行, 在所有格子之前
 */
public class HeaderGridView extends GridViewWithHeaderAndFooter {

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
