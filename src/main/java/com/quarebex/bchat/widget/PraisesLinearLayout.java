/*
 * Places children left to right at their own widths and starts a new row when the next child would
 * pass the right edge. onMeasure and onLayout apply the same break rule to the same
 * margin-inclusive widths, so the rows that are measured are the rows that are placed. Changing
 * one method without the other would make the laid-out rows disagree with the measured height.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 点赞人名字的流式布局: 子控件按内容宽度从左到右排列, 一行放不下时换行
 */
public class PraisesLinearLayout extends LinearLayout {

	public PraisesLinearLayout(Context context) {
		super(context);
	}

	public PraisesLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, every child goes on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Each child may use the row width less its own margins, AT_MOST so it takes its
			// content width, or an unbounded width when the parent's width is unspecified.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// 子控件按内容宽度测量 (不超过一行)
			int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth - lp.leftMargin - lp.rightMargin),
					widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
			// A MATCH_PARENT height is measured as WRAP_CONTENT, so a child sizes to its own
			// content rather than to the parent's height.
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom()
					+ lp.topMargin + lp.bottomMargin, lp.height == LayoutParams.MATCH_PARENT ? LayoutParams.WRAP_CONTENT
					: lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// lineWidth > 0 keeps at least one child per row, so an over-wide child sits alone.
			// Example: a row 100 wide with children 40, 40 and 40. The third gives 80 + 40 > 100,
			// so it opens a new row, usedWidth becomes 80 and the first row's height is added.
			if (lineWidth > 0 && lineWidth + cw > maxWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		// Closes the last row, which the loop never flushes.
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;

		// EXACTLY takes the given width. AT_MOST shrinks to the widest row plus padding, capped at
		// the limit. UNSPECIFIED uses the widest row plus padding.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: Math.min(usedWidth + getPaddingLeft() + getPaddingRight(),
						widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same break test as onMeasure: x starts at the left padding, so x > paddingLeft means
			// the row already holds a child.
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			// The margins offset the child inside its slot, and cw advances x past both margins.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
