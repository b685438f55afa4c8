/*
 * Binds image URLs to square thumbnails in a grid. Each tap opens LookBigImageActivity on a copy
 * of the full URL list, starting at the tapped index. The URLs are passed to ImageLoader as given,
 * with no scheme added.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.utils.WindowDisplay;
import com.quarebex.bchat.widget.DensityUtil;

import java.util.ArrayList;

/**
 * 工作圈动态的多图网格（四张图两列，其它三列）。点一张图打开大图页，从这张开始浏览全部图片。
 */
public class WorkGroupGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the same URLs used both for the thumbnails and for the big-image page.
	 */
	private ArrayList<String> bigUrls;
	private ImageLoader imageLoader;

	public WorkGroupGridViewAdapter(Context context, ArrayList<String> bigUrls) {
		this.context = context;
		this.bigUrls = bigUrls;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return bigUrls == null ? 0 : bigUrls.size();
	}

	@Override
	public String getItem(int position) {
		return bigUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.work_group_grid_item, parent, false);
			// 窗口宽度减去 80dp 后三等分，格子为方形
			int picWidth = (WindowDisplay.getWindowWidth(context) - DensityUtil.dip2px(context, 80)) / 3;
			// Width follows the grid column and height is fixed to the computed size, set only on
			// first inflate. For example, a 1080px window at density 3 gives (1080 - 240) / 3 =
			// 280px.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, picWidth));
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.work_group_grid_iv);
		imageLoader.displayImage(getItem(position), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LookBigImageActivity.class);
				// 大图页关闭时会清空收到的列表，传一份副本
				intent.putStringArrayListExtra("urlLists", new ArrayList<String>(bigUrls));
				// The grid position equals the index in the passed list, because the whole list is
				// passed without filtering.
				intent.putExtra("position", position);
				// It is started without a result; nothing returns to this grid.
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
