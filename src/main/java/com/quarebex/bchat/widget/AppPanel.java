/*
 * Emoji panel shown under an input box: a ViewPager whose pages are EmojiGrid views, each given a
 * slice of EMOJI_PER_PAGE emoji starting at page * 20, with a page indicator row beneath. The
 * pager is built lazily on the first swicthToPanel call, and releaseAppPanel tears it down so a
 * later call builds it again. Clicks from every grid go through one dispatcher to the listener set
 * on the panel, and page changes redraw the indicator.
 */
package com.quarebex.bchat.widget;

import java.util.LinkedList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;

/**
 * 聊天/发布输入框下方的表情面板: 表情分页显示 (每页 20 个加 "删除"), 左右滑动翻页, 下方显示页码
 */
public class AppPanel extends LinearLayout {

	/** 默认面板 (表情) */
	public static final String APP_PANEL_NAME_DEFAULT = "emoji";

	/** 每页的表情数 (另加一格 "删除") */
	private static final int EMOJI_PER_PAGE = 20;
	/** 页数不超过这个数时用圆点表示页码, 否则用 "n/总数" */
	private static final int MAX_DOTS = 12;

	private ViewPager mPager;
	private LinearLayout mDotLayout;
	private EmojiPagerAdapter mPagerAdapter;
	private EmojiGrid.OnEmojiItemClickListener mListener;
	private String mCurrentPanel;
	/**
	 * Grids hold this fixed dispatcher rather than the caller's listener, so
	 * setOnEmojiItemClickListener and releaseAppPanel take effect on existing pages without
	 * rebinding them. A null listener simply drops clicks.
	 */
	private final EmojiGrid.OnEmojiItemClickListener mDispatcher = new EmojiGrid.OnEmojiItemClickListener() {
		@Override
		public void onEmojiItemClick(int emojiid, String emojiName) {
			if (mListener != null) {
				mListener.onEmojiItemClick(emojiid, emojiName);
			}
		}

		@Override
		public void onEmojiDelClick() {
			if (mListener != null) {
				mListener.onEmojiDelClick();
			}
		}
	};

	public AppPanel(Context context) {
		super(context);
		init(context);
	}

	public AppPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.app_panel, this, true);
		mPager = (ViewPager) findViewById(R.id.app_panel_flipper);
		mDotLayout = (LinearLayout) findViewById(R.id.app_panel_dot);
		// Keeps the indicator in step with swipes; updateDots does nothing until an adapter
		// exists.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
	}

	public void setOnEmojiItemClickListener(EmojiGrid.OnEmojiItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * @return 面板是否显示
	 */
	public boolean isPanelVisible() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * 切换到某个面板 (只有表情面板 APP_PANEL_NAME_DEFAULT); 第一次切换时建立表情页
	 */
	public void swicthToPanel(String panelName) {
		mCurrentPanel = panelName == null ? APP_PANEL_NAME_DEFAULT : panelName;
		// Only the first call, or the first after releaseAppPanel, builds pages; later calls just
		// record the panel name.
		if (mPagerAdapter == null) {
			EmoticonUtil.initEmoji();
			int total = EmoticonUtil.getEmojiCount();
			// Ceiling division with at least one page: 45 emoji give (45 + 19) / 20 = 3 pages, and
			// 0 emoji still give one empty page.
			int pages = Math.max(1, (total + EMOJI_PER_PAGE - 1) / EMOJI_PER_PAGE);
			mPagerAdapter = new EmojiPagerAdapter(pages);
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(0);
			updateDots(0);
		}
	}

	public String getCurrentPanel() {
		return mCurrentPanel;
	}

	/**
	 * 释放表情页 (界面销毁时调用)
	 */
	public void releaseAppPanel() {
		mListener = null;
		if (mPager != null) {
			// Detaching the adapter lets the pager drop its page views; clearing mPagerAdapter
			// makes the next swicthToPanel rebuild them.
			mPager.setAdapter(null);
		}
		mPagerAdapter = null;
		if (mDotLayout != null) {
			mDotLayout.removeAllViews();
		}
	}

	private void updateDots(int current) {
		if (mPagerAdapter == null) {
			return;
		}
		int pages = mPagerAdapter.getCount();
		// The indicator is rebuilt from scratch on each call. A single page shows nothing, more
		// than MAX_DOTS pages show text such as 3/15, and otherwise there is one dot per page with
		// the current one darker.
		mDotLayout.removeAllViews();
		if (pages <= 1) {
			return;
		}
		if (pages > MAX_DOTS) {
			TextView tv = new TextView(getContext());
			tv.setText((current + 1) + "/" + pages);
			tv.setTextSize(12);
			mDotLayout.addView(tv);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// Dots are 6 dp with 3 dp on each side, converted to pixels with the screen density.
		int size = (int) (6 * density);
		int margin = (int) (3 * density);
		for (int i = 0; i < pages; i++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
			dot.setBackgroundDrawable(shape);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, 0, margin, 0);
			mDotLayout.addView(dot, lp);
		}
	}

	private class EmojiPagerAdapter extends PagerAdapter {

		private final int mPages;
		/**
		 * Pages removed by the pager are kept here and reused for the next page to show, so
		 * swiping does not create a new grid each time.
		 */
		private final LinkedList<EmojiGrid> mRecycled = new LinkedList<EmojiGrid>();

		EmojiPagerAdapter(int pages) {
			mPages = pages;
		}

		@Override
		public int getCount() {
			return mPages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the page view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			EmojiGrid grid = mRecycled.isEmpty() ? new EmojiGrid(getContext()) : mRecycled.removeFirst();
			// A reused grid gets its range and listener set again, since it may have shown a
			// different page before.
			grid.setEmojiRange(position * EMOJI_PER_PAGE, EMOJI_PER_PAGE);
			grid.setOnEmojiItemClickListener(mDispatcher);
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			EmojiGrid grid = (EmojiGrid) object;
			container.removeView(grid);
			mRecycled.add(grid);
		}
	}
}
