/*
 * Backs a grid of local image paths. getView inflates a cell or reuses one, sizes it to a third of
 * the screen width, loads the path as a file URI through the shared ImageLoader, and sets the
 * check box from mSelectMap. Each bind attaches a new ItemClick tied to that position and check
 * box. ItemClick passes the tap to the supplied OnItemClickClass together with the live selection
 * map, so that callback is where selection actually changes.
 */
package com.quarebex.bchat.widget.choosepic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;

import java.util.HashMap;
import java.util.List;

/**
 * 本地图片网格（三列方格），每格一张缩略图和一个勾选框。
 * 点一格时交给 OnItemClickClass，由它决定是否勾选并把结果记入 mSelectMap。
 */
public class ImgsAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	private OnItemClickClass onItemClickClass;
	// 位置 -> 是否已勾选
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private ImageLoader imageLoader;

	public ImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 勾选状态表，调用方可预先标记已选的位置
	 */
	public HashMap<Integer, Boolean> getSelectMap() {
		return mSelectMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imgs_item, parent, false);
			// Row height is one third of the screen width; for example 1080 px wide gives 360 px
			// rows, which come out square with three columns.
			int size = context.getResources().getDisplayMetrics().widthPixels / 3;
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgs_item_iv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.imgs_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String path = getItem(position);
		imageLoader.displayImage("file://" + path, holder.imageView);
		Boolean checked = mSelectMap.get(position);
		// Set on every bind, because a recycled view still shows the check state of the position
		// it last held.
		holder.checkBox.setChecked(checked != null && checked);
		// Replaced on each bind so a recycled cell reports its current position rather than the
		// one it was created for.
		convertView.setOnClickListener(new ItemClick(position, holder.checkBox));
		return convertView;
	}

	class ItemClick implements View.OnClickListener {
		private int position;
		private CheckBox checkBox;

		public ItemClick(int position, CheckBox checkBox) {
			this.position = position;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			if (onItemClickClass != null) {
				onItemClickClass.OnItemClick(v, position, checkBox, mSelectMap);
			}
		}
	}

	static class Holder {
		ImageView imageView;
		CheckBox checkBox;
	}

	public interface OnItemClickClass {
		void OnItemClick(View v, int Position, CheckBox checkBox, HashMap<Integer, Boolean> mSelectMap);
	}
}
