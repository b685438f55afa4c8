/*
 * A ListView with a header row, added as the first list header, whose visible height follows a
 * downward drag at the top. A footer's bottom margin follows an upward drag at the bottom.
 * onTouchEvent feeds drag distances to updateHeaderHeight and updateFooterHeight. On release it
 * may start a refresh or a load, then animates the header or footer back through a Scroller that
 * computeScroll applies, with mScrollBack naming which one. After onRefresh or onLoadMore, the
 * caller must call stopRefresh or stopLoadMore, or the busy flag blocks the next request.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.quarebex.bchat.R;

/**
 * 下拉刷新、上拉 (或点击底部) 加载更多的 ListView。
 * 列表顶部固定有一个刷新头 (一行), 所以数据的位置是 position - 1。
 */
public class XListView extends ListView implements OnScrollListener {

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 上拉超过这个距离 (px) 松开时加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 拖动距离与头/底移动距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no previous Y; onTouchEvent seeds it from the first event it sees.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	/**
	 * The header's full content height; releasing a drag past it starts a refresh.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from startRefresh or showRefreshing until stopRefresh, or until pull refresh is
	 * disabled.
	 */
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooter;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Set when the footer is added on the first setAdapter; until then, footer handling in
	 * onTouchEvent is skipped.
	 */
	private boolean mIsFooterReady = false;

	/** ptrMode 的标志位 */
	private static final int PTR_MODE_PULL_FROM_START = 0x1;
	/**
	 * Bits of ptrMode: a value of 3 enables both refresh and load, and 0 disables both.
	 */
	private static final int PTR_MODE_PULL_FROM_END = 0x2;
	/** 刷新中是否可以滚动列表 */
	private boolean mScrollingWhileRefreshing = true;

	private int mTotalItemCount;
	/**
	 * Selects which view the running Scroller animation resizes.
	 */
	private int mScrollBack;

	public XListView(Context context) {
		super(context);
		initWithContext(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context, attrs);
	}

	private void initWithContext(Context context, AttributeSet attrs) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Registers on super, because the override below only stores the caller's listener, which
		// onScroll and onScrollStateChanged forward to.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
		mFooter = new XListViewFooter(context);
		// The content height may be 0 before the first layout, so the global layout listener
		// updates it whenever a positive height appears.
		mHeaderViewHeight = mHeaderView.getContentHeight();
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int h = mHeaderView.getContentHeight();
				if (h > 0) {
					mHeaderViewHeight = h;
				}
			}
		});
		// 默认不显示 "查看更多"
		setPullLoadEnable(false);
		// Attributes are read after the footer was disabled, so ptrMode can turn it back on.
		if (attrs != null) {
			readPullToRefreshAttrs(context, attrs);
		}
	}

	/**
	 * 读取 R.styleable.PullToRefresh 里适用的属性: ptrMode (pullFromStart 下拉刷新, pullFromEnd 加载更多,
	 * both, disabled), 列表和刷新头的背景, 刷新头文字的颜色和样式, 箭头图标及是否旋转,
	 * 刷新中是否可以滚动列表
	 */
	private void readPullToRefreshAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			int mode = a.getInteger(R.styleable.PullToRefresh_ptrMode, PTR_MODE_PULL_FROM_START);
			// Each bit is tested separately, e.g. mode 2 turns refresh off and the footer on.
			setPullRefreshEnable((mode & PTR_MODE_PULL_FROM_START) != 0);
			setPullLoadEnable((mode & PTR_MODE_PULL_FROM_END) != 0);
		}
		Drawable background = a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground);
		// The refreshable-view background wins; the adapter-view attribute is the fallback.
		if (background == null) {
			background = a.getDrawable(R.styleable.PullToRefresh_ptrAdapterViewBackground);
		}
		if (background != null) {
			setBackgroundDrawable(background);
		}
		Drawable headerBackground = a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
		if (headerBackground != null) {
			mHeaderView.setContentBackground(headerBackground);
		}
		if (a.hasValue(R.styleable.PullToRefresh_ptrHeaderTextAppearance)) {
			mHeaderView.setHintTextAppearance(a.getResourceId(R.styleable.PullToRefresh_ptrHeaderTextAppearance, 0));
		}
		if (a.hasValue(R.styleable.PullToRefresh_ptrSubHeaderTextAppearance)) {
			mHeaderView.setTimeTextAppearance(a.getResourceId(R.styleable.PullToRefresh_ptrSubHeaderTextAppearance, 0));
		}
		ColorStateList textColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
		if (textColor != null) {
			mHeaderView.setHintTextColor(textColor);
		}
		ColorStateList subTextColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor);
		if (subTextColor != null) {
			mHeaderView.setTimeTextColor(subTextColor);
		}
		Drawable arrow = a.getDrawable(R.styleable.PullToRefresh_ptrDrawableStart);
		// Arrow lookup order: start, then top, then the generic drawable.
		if (arrow == null) {
			arrow = a.getDrawable(R.styleable.PullToRefresh_ptrDrawableTop);
		}
		if (arrow == null) {
			arrow = a.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
		}
		if (arrow != null) {
			mHeaderView.setArrowDrawable(arrow);
		}
		mHeaderView.setRotateArrow(a.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true));
		mScrollingWhileRefreshing = a.getBoolean(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled, true);
		a.recycle();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部在第一次设置数据时加在最后
		if (!mIsFooterReady) {
			// The flag keeps later setAdapter calls from adding a second footer. Adding it before
			// super.setAdapter suits platform versions that accept footers only before an adapter
			// is set.
			mIsFooterReady = true;
			addFooterView(mFooter);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 底部 "查看更多"
	 */
	protected XListViewFooter getFooterView() {
		return mFooter;
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Hides the header at once and drops any refresh in progress, without calling the
			// listener.
			mHeaderView.setVisiableHeight(0);
			mPullRefreshing = false;
		}
	}

	/**
	 * 是否显示 "查看更多" (上拉或点击加载更多)
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooter.hide();
			mFooter.setOnClickListener(null);
			mPullLoading = false;
		} else {
			// Re-enabling clears any load in progress and resets the footer. A footer click starts
			// a load, which startLoadMore ignores while one is already running.
			mPullLoading = false;
			mFooter.show();
			mFooter.setState(XListViewFooter.STATE_NORMAL);
			mFooter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 刷新结束, 收起刷新头
	 */
	public void stopRefresh() {
		// Does nothing unless refreshing, so extra calls have no effect.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// The collapse is posted, so a later collapseHeaderLater can replace it before it
			// runs, as setRefreshResult does.
			collapseHeaderLater(0);
		}
	}

	/**
	 * 显示正在刷新的刷新头 (不回调 onRefresh)
	 */
	protected void showRefreshing() {
		// Cancels a pending collapse and any running scroll-back; either would otherwise shrink
		// the header just shown.
		removeCallbacks(mCollapseHeader);
		mScroller.forceFinished(true);
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisiableHeight(mHeaderViewHeight);
		// Scrolls to the top so the header row is visible.
		setSelection(0);
	}

	/**
	 * 过 delay 毫秒收起刷新头 (正在刷新时不收起)
	 */
	protected void collapseHeaderLater(long delay) {
		// Only the latest request stands; an earlier pending collapse is dropped.
		removeCallbacks(mCollapseHeader);
		if (delay <= 0) {
			post(mCollapseHeader);
		} else {
			postDelayed(mCollapseHeader, delay);
		}
	}

	private final Runnable mCollapseHeader = new Runnable() {
		@Override
		public void run() {
			// Checked when it runs, so a refresh started after the post keeps its header.
			if (!mPullRefreshing) {
				// Stops a header scroll-back that computeScroll would otherwise keep applying.
				mScroller.forceFinished(true);
				mHeaderView.setVisiableHeight(0);
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
	};

	/**
	 * 刷新头
	 */
	protected XListViewHeader getHeaderView() {
		return mHeaderView;
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooter.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * 刷新头上显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderView.setRefreshTime(time);
	}

	public boolean isRefreshing() {
		return mPullRefreshing;
	}

	public boolean isLoadingMore() {
		return mPullLoading;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// delta is already divided by OFFSET_RADIO, so a 90 px finger move adds 50 px; a negative
		// delta shrinks the header.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Past the full height the header shows the ready state, and a release then starts a
			// refresh.
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list pinned to its first row while the header changes size.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) {
			return;
		}
		// 刷新中且没有完全显示时不动
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// When not refreshing, the header scrolls back to 0. When refreshing and over-pulled, it
		// scrolls back to full height: 150 px with a 100 px header animates by -50.
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// invalidate leads to computeScroll, which applies each animation frame.
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooter.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// Same 50 px threshold that the release code uses to start loading.
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooter.setState(XListViewFooter.STATE_READY);
			} else {
				mFooter.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooter.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooter.getBottomMargin();
		// Animates a positive margin back to 0 over SCROLL_DURATION.
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startRefresh() {
		// Keeps onRefresh from being called twice for one refresh.
		if (mPullRefreshing) {
			return;
		}
		removeCallbacks(mCollapseHeader);
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Footer clicks and drags do nothing while loading is disabled or already running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooter.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With scrolling turned off during a refresh, every event is consumed and the list stays
		// still.
		if (mPullRefreshing && !mScrollingWhileRefreshing) {
			return true;
		}
		// The first event seen may not be ACTION_DOWN, so mLastY is seeded from whatever arrives.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY means the finger moved down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, the header changes size once it shows, or while pulling down. At the
			// bottom, with the last row visible, the footer margin changes instead.
			// mTotalItemCount counts the header and footer rows, so its last index is the footer.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && mIsFooterReady && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooter.getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// UP, CANCEL and any other action end the drag and reset mLastY for the next gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only on release past the full header height; resetHeaderHeight
				// then settles the header.
				if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			// The footer is handled only when it is the last visible row.
			if (mIsFooterReady && getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad && mFooter.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Passing every event on lets ListView scroll its rows as usual.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while the animation runs. The current Y becomes the header height or footer margin,
		// and postInvalidate requests the next frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooter.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored for the footer checks in onTouchEvent; the count includes the header and footer
		// rows.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
