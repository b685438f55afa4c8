/*
 * Shows pictures three per row, each URL in urlList loaded into a square ImageView by the shared
 * ImageLoader.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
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

public class TaskDetailPicsAdapter extends BaseAdapter {

	/**
	 * The empty list created here is always replaced by the constructor's argument.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();

	private Context mContext;
	private LayoutInflater inflater;

	public TaskDetailPicsAdapter(Context context, ArrayList<String> urlList) {
		mContext = context;
		this.urlList = urlList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public Object getItem(int position) {
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.work_group_gridviewitem,
					null);

			int windowWidth = WindowDisplay.getWindowWidth(mContext);
			// Three cells share the window width minus 69dp; e.g. 1080px minus a 207px margin
			// gives 291px per side.
			int picWidth = (windowWidth - DensityUtil.dip2px(mContext, 69)) / 3;

			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			
			holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(picWidth,
					picWidth));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageView.setTag(urlList.get(position));

		ImageLoader.getInstance().displayImage(urlList.get(position),
				holder.imageView);

		return convertView;
	}

	class ViewHolder {

		ImageView imageView;
	}

}
