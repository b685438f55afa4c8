/*
 * Adapter base for lists whose rows all use one layout. getView gets a recycled or new ViewHolder
 * from ViewHolder.get, then hands it with the row's item to the subclass's convert to fill in. A
 * null list is replaced by an empty one, so getCount and getItem never run on null.
 */
package com.quarebex.bchat.widget.baseadapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 通用列表适配器: 每行用同一个布局, 子类在 convert 里给行里的控件设值
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	/**
	 * @param itemLayoutId
	 *            每一行的布局
	 */
	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		// The list is kept by reference, so changing it outside takes effect only after
		// notifyDataSetChanged.
		this.mDatas = mDatas == null ? new ArrayList<T>() : mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id follows the slot, not the item, when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	/**
	 * 给一行设值
	 */
	public abstract void convert(ViewHolder helper, T item);

	/**
	 * 换成新的数据并刷新
	 */
	public void updateListView(List<T> list) {
		// Swaps the reference and redraws in one call.
		this.mDatas = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}
}
