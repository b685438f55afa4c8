/*
 * Shows a grid of images, one per string in urlList, loading each through the shared ImageLoader
 * into a square cell sized so four fit in a row.
 */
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

import java.util.List;

public class SimpleImageViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> urlList;

	public SimpleImageViewAdapter(Context context, List<String> urlList) {
		this.context = context;
		this.urlList = urlList;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells instead of failing.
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

		SimpleImageViewHolder holder = null;
		if (convertView == null) {
			holder = new SimpleImageViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.simple_imageview, parent, false);
			int windowWidth = WindowDisplay.getWindowWidth(context);
			// Four cells share the window width minus 62dp; e.g. if the window is 1080px and
			// dip2px gives 186px for 62dp, each side is (1080 - 186) / 4 = 223px.
			int picWidth = (windowWidth - DensityUtil.dip2px(
					context, 62)) / 4;

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.simple_imageview);
			holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(
					picWidth, picWidth));
			convertView.setTag(holder);
		} else {
			holder = (SimpleImageViewHolder) convertView.getTag();
		}

		if (!TextUtils.isEmpty(urlList.get(position))
				&& urlList.get(position).startsWith("http"))
			ImageLoader.getInstance().displayImage(urlList.get(position),
					holder.imageView);
		else {
			ImageLoader.getInstance().displayImage(("file://" + urlList.get(position)),
					holder.imageView);
		}

		return convertView;
	}

	class SimpleImageViewHolder {
		ImageView imageView;
	}

}
