package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.utils.WindowDisplay;
import com.quarebex.bchat.widget.DensityUtil;

import java.util.ArrayList;

/**
 * 任务进度一行里的图片缩略图（NestGridView，2 或 3 列）。边长与 TaskScheduleAdapter 给四图
 * 布局留的右边距相同：(屏宽 - 150dp) / 3。
 */
public class TaskSchedulePicAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> urlList;

	public TaskSchedulePicAdapter(Context context, ArrayList<String> urlList) {
		this.context = context;
		this.urlList = urlList;
	}

	@Override
	public int getCount() {
		return urlList == null ? 0 : urlList.size();
	}

	@Override
	public String getItem(int position) {
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_imageview, parent, false);
			int picWidth = (WindowDisplay.getWindowWidth(context) - DensityUtil.dip2px(context, 150)) / 3;
			imageView = (ImageView) convertView.findViewById(R.id.simple_imageview);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picWidth));
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		String url = urlList.get(position);
		if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
			ImageLoader.getInstance().displayImage(url, imageView);
		} else {
			ImageLoader.getInstance().displayImage("file://" + url, imageView);
		}
		return convertView;
	}

}
