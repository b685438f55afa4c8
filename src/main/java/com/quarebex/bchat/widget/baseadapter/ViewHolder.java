/*
 * Keeps one inflated row for CommonAdapter, stored as the row view's tag so a recycled view gives
 * back its holder. Child views are looked up once and cached by id in a SparseArray. The setters
 * return the holder so calls can be chained.
 */
package com.quarebex.bchat.widget.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * CommonAdapter 一行的控件缓存
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		// Inflating against the parent without attaching applies the parent's layout params, while
		// leaving the list to add the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 取得一行的 ViewHolder (复用 convertView 时取它保存的)
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A recycled view whose tag is not a ViewHolder is not reused; a fresh row is inflated
		// instead.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A recycled holder now shows another row, so its position is updated.
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * 按 id 取行里的控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// If the id is not found, null is cached, and the next call searches again.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so a wrong type fails with ClassCastException where the caller
		// assigns the result.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		return setText(view, text);
	}

	public ViewHolder setText(TextView view, String text) {
		// A null view (unknown id) is skipped silently.
		if (view != null) {
			view.setText(text);
		}
		return this;
	}

	/**
	 * 用 ImageLoader 显示图片 (http://, file://, drawable:// 等)
	 */
	public ViewHolder setImageLoad(int viewId, String url) {
		ImageView view = getView(viewId);
		return setImageLoad(view, url);
	}

	public ViewHolder setImageLoad(ImageView view, String url) {
		if (view != null) {
			ImageLoader.getInstance().displayImage(url, view);
		}
		return this;
	}
}
