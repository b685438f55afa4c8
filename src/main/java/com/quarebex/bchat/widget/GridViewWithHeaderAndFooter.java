/*
 * GridView whose headers and footers each sit in a full-width container placed by a wrapping
 * adapter. setAdapter wraps the given adapter only when headers or footers exist at that moment.
 * The wrapper lists header rows, data, invisible fillers completing the last data row, then footer
 * rows, each fixed view taking numColumns positions. onMeasure feeds the measured column count
 * back and remeasures when it changed, since every position depends on it.
 */
package com.quarebex.bchat.widget;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * 可以加头部和底部的 GridView: 头部在所有格子之前、底部在所有格子之后, 各占整行。
 * 头部占用的位置算在 position 里 (每个头部占一行, 即 numColumns 个位置)。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private static class FixedViewInfo {
		View view;
		ViewGroup viewContainer;
	}

	private final ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();
	private final ArrayList<FixedViewInfo> mFooterViewInfos = new ArrayList<FixedViewInfo>();
	private HeaderFooterGridAdapter mWrapper;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 加一个头部 (在 setAdapter 之前调用)
	 */
	public void addHeaderView(View v) {
		// If the adapter was set while no headers or footers existed there is no wrapper, and the
		// new view shows only after the next setAdapter.
		mHeaderViewInfos.add(newInfo(v));
		if (mWrapper != null) {
			mWrapper.notifyDataSetChanged();
		}
	}

	/**
	 * 加一个底部 (在 setAdapter 之前调用)
	 */
	public void addFooterView(View v) {
		mFooterViewInfos.add(newInfo(v));
		if (mWrapper != null) {
			mWrapper.notifyDataSetChanged();
		}
	}

	public int getHeaderViewCount() {
		return mHeaderViewInfos.size();
	}

	public int getFooterViewCount() {
		return mFooterViewInfos.size();
	}

	private FixedViewInfo newInfo(View v) {
		// A view can have only one parent, so it is detached before going into its container.
		ViewParent parent = v.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(v);
		}
		FixedViewInfo info = new FixedViewInfo();
		FullWidthFixedViewLayout fl = new FullWidthFixedViewLayout(getContext());
		fl.addView(v);
		info.view = v;
		info.viewContainer = fl;
		return info;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrapper != null) {
			// Unregisters from the old wrapped adapter so its changes stop reaching this grid.
			mWrapper.release();
		}
		if (adapter != null && (mHeaderViewInfos.size() > 0 || mFooterViewInfos.size() > 0)) {
			mWrapper = new HeaderFooterGridAdapter(adapter);
			mWrapper.setNumColumns(numColumns());
			super.setAdapter(mWrapper);
		} else {
			mWrapper = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// setNumColumns returns true only on a real change, so the second measure runs once per
		// change.
		if (mWrapper != null && mWrapper.setNumColumns(numColumns())) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private int numColumns() {
		// Before layout getNumColumns() can be non-positive, such as AUTO_FIT; 1 is used then.
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	/** 头部/底部的容器: 宽度为整个 GridView 的内容宽度 */
	private class FullWidthFixedViewLayout extends FrameLayout {
		FullWidthFixedViewLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			// Until the grid has been measured this width is 0 and the given spec is kept.
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 把头部、数据、补齐最后一行的空格和底部排成一个列表 */
	private class HeaderFooterGridAdapter extends BaseAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;
		private final DataSetObserver mObserver;
		private int mNumColumns = 1;

		HeaderFooterGridAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			};
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		/** @return 列数是否改变 */
		boolean setNumColumns(int numColumns) {
			if (numColumns < 1 || numColumns == mNumColumns) {
				return false;
			}
			mNumColumns = numColumns;
			notifyDataSetChanged();
			return true;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		private int headerCells() {
			return mHeaderViewInfos.size() * mNumColumns;
		}

		private int dataCellsWithFiller() {
			int count = mAdapter.getCount();
			// Rounds up to whole rows: 7 items in 3 columns give rem 1 and 9 cells; 0 items give
			// 0.
			int rem = count % mNumColumns;
			return rem == 0 ? count : count + (mNumColumns - rem);
		}

		@Override
		public int getCount() {
			// Example: 3 columns, 1 header, 7 items, 1 footer give 3 + 9 + 3 = 15 positions: 0–2
			// header row, 3–9 items 0–6, 10–11 fillers, 12–14 footer row.
			return headerCells() + dataCellsWithFiller() + mFooterViewInfos.size() * mNumColumns;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False so the grid asks isEnabled per position; headers, footers and fillers are not
			// clickable.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int p = position - headerCells();
			if (p >= 0 && p < mAdapter.getCount()) {
				return mAdapter.isEnabled(p);
			}
			return false;
		}

		@Override
		public Object getItem(int position) {
			int p = position - headerCells();
			if (p >= 0 && p < mAdapter.getCount()) {
				return mAdapter.getItem(p);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			int p = position - headerCells();
			if (p >= 0 && p < mAdapter.getCount()) {
				return mAdapter.getItemId(p);
			}
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int p = position - headerCells();
			if (p >= 0 && p < mAdapter.getCount()) {
				return mAdapter.getItemViewType(p);
			}
			// The framework does not recycle this view type, so getView hands out containers and
			// new spacers without convertView.
			return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headers = headerCells();
			if (position < headers) {
				return fixedOrEmpty(mHeaderViewInfos.get(position / mNumColumns), position % mNumColumns, parent);
			}
			int p = position - headers;
			if (p < mAdapter.getCount()) {
				return mAdapter.getView(p, convertView, parent);
			}
			int filled = dataCellsWithFiller();
			if (p < filled) {
				return emptyView(parent, null);
			}
			int f = p - filled;
			return fixedOrEmpty(mFooterViewInfos.get(f / mNumColumns), f % mNumColumns, parent);
		}

		private View fixedOrEmpty(FixedViewInfo info, int column, ViewGroup parent) {
			// Column 0 gets the full-width container, which spreads over the row; other columns
			// get invisible spacers as tall as it.
			if (column == 0) {
				return info.viewContainer;
			}
			return emptyView(parent, info.viewContainer);
		}

		/** 空格: 不可见, 高度与同一行的头部/底部相同 */
		private View emptyView(ViewGroup parent, final View sameHeightAs) {
			View v = new View(parent.getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// Fillers after the data pass no view and measure at height 0.
					int h = sameHeightAs != null ? sameHeightAs.getMeasuredHeight() : 0;
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
				}
			};
			v.setVisibility(View.INVISIBLE);
			return v;
		}
	}
}
