/*
 * GridView that first offers each dispatched touch event to an optional GestureDetector; when the
 * detector reports it handled, the grid gets a cancel instead, so a pressed cell is released and
 * no item click fires.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 把触摸事件交给手势监听的 GridView（月份选择左右滑动切换年份）。
 * 手势监听处理了事件（如 fling）时，格子收到取消事件，不再当作点击。
 */
public class GestureGridView extends GridView {

	private GestureDetector gestureDetector;

	public GestureGridView(Context context) {
		super(context);
	}

	public GestureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			// A cancelled copy is sent and recycled, leaving the caller's event unchanged.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
