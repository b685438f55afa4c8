/*
 * Shows adapter views in one horizontal row that scrolls by drag, fling or scrollTo. Gestures and
 * the Scroller set mNextX. Each onLayout clamps it to 0..mMaxX, recycles children that left the
 * view, adds adapter views on either side, and places all children from mDisplayOffset. Recycled
 * views wait in mRemovedViewQueue and go back to the adapter as convertView. mLeftViewIndex and
 * mRightViewIndex are the adapter positions just outside the shown range, and taps map a child
 * back to a position through mLeftViewIndex.
 */
package com.quarebex.bchat.Contacts.view;

import java.util.LinkedList;
import java.util.Queue;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表 (已选联系人头像等): 行从左到右排列, 可拖动和快速滑动, 点击回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Adapter position just left of the first child; -1 when item 0 is shown.
	 */
	private int mLeftViewIndex = -1;
	/**
	 * Next adapter position to add on the right.
	 */
	private int mRightViewIndex = 0;
	/**
	 * Scroll offset applied at the last layout.
	 */
	private int mCurrentX;
	/**
	 * Target offset for the next layout, changed by drags and the Scroller.
	 */
	private int mNextX;
	/**
	 * The right scroll limit; it stays unknown (MAX_VALUE) until the last item has been added.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * Left position of the first child relative to the left padding; it becomes negative as that
	 * child scrolls off.
	 */
	private int mDisplayOffset = 0;
	private Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * Children detached from the layout, handed back to the adapter for reuse.
	 */
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
	/**
	 * Set by the observer; the next onLayout then rebuilds the children and keeps the scroll
	 * position.
	 */
	private boolean mDataChanged = false;

	public HorizontalListView(Context context) {
		super(context);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Resets the scroll state. The Scroller and GestureDetector are created only once and survive
	 * resets.
	 */
	private synchronized void initView() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		if (mScroller == null) {
			mScroller = new Scroller(getContext());
		}
		if (mGesture == null) {
			mGesture = new GestureDetector(getContext(), mOnGesture);
		}
	}

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized (HorizontalListView.this) {
				// The flag is set under the view's lock because onLayout reads and clears it under
				// the same lock.
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidated data scrolls back to the start, unlike onChanged, which keeps the
			// offset.
			reset();
			invalidate();
			requestLayout();
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		// This view has no selected item.
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves to the new adapter so the old one no longer triggers layouts.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	private synchronized void reset() {
		initView();
		removeAllViewsInLayout();
		mRemovedViewQueue.clear();
		requestLayout();
	}

	/**
	 * 滚动到第 position 项 (按第一项的宽度估算)
	 */
	@Override
	public void setSelection(int position) {
		if (getChildCount() > 0 && position >= 0) {
			// Assumes equal-width items: a first child 120px wide and position 3 give x=360.
			scrollTo(getChildAt(0).getWidth() * position);
		}
	}

	/**
	 * 滚动到横向位置 x (px)
	 */
	public synchronized void scrollTo(int x) {
		// Animates from the current target to x; each layout reads the Scroller and posts another
		// until it finishes.
		mScroller.startScroll(mNextX, 0, x - mNextX, 0);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Only when the height is not exact: measures item 0 with a recycled view, adds padding,
		// and caps at the AT_MOST size. For example, an 80px item with 10px padding on each side
		// gives 100, capped to 90 if the parent allows 90.
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// 高度按第一项
			View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
			measureChild(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			// The probe view goes back into the pool so layout can reuse it.
			mRemovedViewQueue.offer(child);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private void measureChild(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		int heightSpec;
		// This is this view's measured height minus padding; during onMeasure it is the value
		// super.onMeasure just set.
		int available = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		if (params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (available > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		// Without a fixed width the item is measured unspecified and takes its natural width.
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	private void addAndMeasureChild(final View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// viewPos -1 appends and 0 prepends. true keeps the add from requesting another layout
		// while this layout is running.
		addViewInLayout(child, viewPos, params, true);
		measureChild(child);
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// Rebuilds from adapter item 0 but keeps the old offset as target. With mCurrentX back at
		// 0, dx equals minus the old offset, so items are refilled up to the old position.
		if (mDataChanged) {
			int oldCurrentX = mCurrentX;
			initView();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			// While the Scroller runs, it overrides the offset set by drags.
			mNextX = mScroller.getCurrX();
		}
		// Reaching either end stops any fling.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// How far the children move this pass: current 0 and next 50 give dx=-50, so children
		// shift 50px left.
		int dx = mCurrentX - mNextX;
		// Off-screen children are removed first so filling can reuse them.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		if (!mScroller.isFinished()) {
			// Another layout is posted while the Scroller is still running, which keeps the
			// animation going.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		// Right edge of the last child, or 0 when there are no children.
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		int width = getWidth() - getPaddingRight();
		// Keeps adding while the shifted right edge is short of the width minus the right padding.
		while (rightEdge + dx < width && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// Adding the last item fixes the limit: with current 0, edge 700 and width 480,
				// mMaxX is 220. A row that fits gives 0.
				mMaxX = Math.max(0, mCurrentX + rightEdge - width);
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		// Adds earlier items while a gap remains beyond the left padding; mDisplayOffset moves
		// left by each item's width.
		while (leftEdge + dx > getPaddingLeft() && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		// Children entirely left of the view after the shift are recycled; mDisplayOffset grows by
		// their width so the rest keep their place.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			// Stepping back means the recycled right-side items are added again when they scroll
			// into view.
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			// The offset accumulates each shift, and children are laid end to end from it.
			mDisplayOffset += dx;
			int left = mDisplayOffset + getPaddingLeft();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				int childTop = getPaddingTop();
				child.layout(left, childTop, left + childWidth, childTop + child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The gesture detector sees every event even when a child handled it, so dragging over a
		// clickable item still scrolls.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (HorizontalListView.this) {
			// The velocity is negated because a leftward fling moves to higher offsets; the range
			// is 0..mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	protected boolean onDown(MotionEvent e) {
		// A new touch stops any running fling; returning true lets the detector follow the rest of
		// the gesture.
		mScroller.forceFinished(true);
		return true;
	}

	private final OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return HorizontalListView.this.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized (HorizontalListView.this) {
				// distanceX is positive when the finger moves left, which raises the offset.
				mNextX += (int) distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect viewRect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				viewRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				if (viewRect.contains((int) e.getX(), (int) e.getY())) {
					// Child i shows position mLeftViewIndex+1+i: with mLeftViewIndex 4, child 2 is
					// position 7.
					int position = mLeftViewIndex + 1 + i;
					OnItemClickListener listener = getOnItemClickListener();
					if (listener != null) {
						listener.onItemClick(HorizontalListView.this, child, position, mAdapter.getItemId(position));
					}
					OnItemSelectedListener selected = getOnItemSelectedListener();
					if (selected != null) {
						// A tap also reports the item as selected.
						selected.onItemSelected(HorizontalListView.this, child, position, mAdapter.getItemId(position));
					}
					break;
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Rect viewRect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				viewRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				if (viewRect.contains((int) e.getX(), (int) e.getY())) {
					// Same child-to-position mapping as a tap.
					int position = mLeftViewIndex + 1 + i;
					OnItemLongClickListener listener = getOnItemLongClickListener();
					if (listener != null) {
						listener.onItemLongClick(HorizontalListView.this, child, position, mAdapter.getItemId(position));
					}
					break;
				}
			}
		}
	};
}
