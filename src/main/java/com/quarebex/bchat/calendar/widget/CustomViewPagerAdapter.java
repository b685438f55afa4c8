/*
 * Lends a small fixed set of views to a ViewPager with a large page count by mapping each position
 * onto the array with modulo. Pages far apart reuse the same view instance, and a view is moved
 * between containers rather than created or destroyed.
 */
package com.quarebex.bchat.calendar.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环使用少量视图的 PagerAdapter：第 position 页显示 views[position % views.length]。
 * 页数足够大，调用方从中间（498）开始，前后都可以翻页。
 */
public class CustomViewPagerAdapter<V extends View> extends PagerAdapter {
	/**
	 * 总页数
	 */
	public static final int PAGE_COUNT = 1000;

	/**
	 * Must be non-empty, because an empty array makes the modulo divide by zero.
	 */
	private V[] views;

	public CustomViewPagerAdapter(V[] views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, pages 497, 500 and 503 all get views[2], since each leaves remainder 2.
		V view = views[position % views.length];
		// 视图是复用的，可能仍挂在原来的位置上
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 视图会被后面的页复用，这里不移除，instantiateItem 时再挪动
	}

	/**
	 * Returns the adapter's own array, which the page listener indexes with the same modulo.
	 */
	public V[] getAllItems() {
		return views;
	}
}
