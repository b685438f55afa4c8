/*
 * A HorizontalScrollView whose single child is a ViewGroup holding the menu at index 0 and the
 * main content at index 1. onMeasure sizes both from the view's width, and onLayout restores the
 * open or closed offset. A touch release snaps to the nearer state. Open means scrollX 0; closed
 * means scrollX equals mMenuWidth.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.quarebex.bchat.R;

/**
 * 侧滑菜单: 一个横向容器, 第一个子视图是左侧菜单, 第二个是主界面.
 * 菜单宽度 = 本控件宽度 - rightPadding (属性 SlidingMenu_rightPadding, 默认 50dp),
 * 关闭时主界面占满; 拖动松手后按滑过一半来打开或关闭.
 */
public class SlidingMenu extends HorizontalScrollView {
	private int mMenuRightPadding;
	private int mMenuWidth;
	private int mWidth;
	private boolean isOpen = false;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMenuRightPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
						.getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.SlidingMenu, defStyle, 0);
			mMenuRightPadding = a.getDimensionPixelSize(
					R.styleable.SlidingMenu_rightPadding, mMenuRightPadding);
			a.recycle();
		}
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Widths are set only when the measured width changes. With 1080 px and a 150 px right
		// padding, the menu is 930 px and the content 1080 px.
		if (width > 0 && width != mWidth && getChildCount() > 0) {
			mWidth = width;
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			View menu = wrapper.getChildAt(0);
			View content = wrapper.getChildAt(1);
			mMenuWidth = Math.max(0, mWidth - mMenuRightPadding);
			menu.getLayoutParams().width = mMenuWidth;
			// The content matches the view's width, so closing scrolls the menu fully out of
			// sight.
			content.getLayoutParams().width = mWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// After a size change, the scroll offset is set again without animation to match isOpen.
		if (changed) {
			// 保持当前的打开/关闭状态
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Snaps to the nearer state: with a 930 px menu, a release at scrollX 500 (at least
			// 465) closes it. Returning true without passing UP on keeps the scroll view's own
			// fling out.
			if (getScrollX() >= mMenuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void openMenu() {
		smoothScrollTo(0, 0);
		// isOpen changes at once, before the smooth scroll finishes.
		isOpen = true;
	}

	public void closeMenu() {
		smoothScrollTo(mMenuWidth, 0);
		isOpen = false;
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean isOpen() {
		return isOpen;
	}
}
