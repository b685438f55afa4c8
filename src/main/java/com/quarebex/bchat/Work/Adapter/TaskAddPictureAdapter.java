/*
 * Backs a picture-picking grid: cells 0 to size-1 show chosen local images, followed by a "+" cell
 * and a "-" cell. One shared listener reads each view's position from its tag: "+" starts
 * ImageDialogActivity for a result while fewer than 8 images exist, "-" toggles isEdit, and in
 * edit mode each image shows a delete badge that removes its entry. urlList is the caller's list,
 * changed in place, and each change is followed by notifyDataSetChanged so the extra cells move
 * with it.
 */
package com.quarebex.bchat.Work.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.utils.WindowDisplay;
import com.quarebex.bchat.widget.DensityUtil;
import com.quarebex.bchat.widget.choosepic.ImageDialogActivity;

import java.util.ArrayList;

public class TaskAddPictureAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> urlList;

	private ImageLoader imageLoader;
	private boolean isEdit = false;

	public TaskAddPictureAdapter(Context context, ArrayList<String> urlList) {
		this.context = context;
		this.urlList = urlList;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list gives 1; otherwise two extra cells follow the images, e.g. 3 paths give 5
		// cells with "+" at 3 and "-" at 4.
		return urlList == null || urlList.size() < 0 ? 1 : urlList.size() + 2;
	}

	@Override
	public String getItem(int position) {
		// Positions past the images, the "+" and "-" cells, get an empty string.
		return urlList == null || urlList.size() <= 0
				|| position >= urlList.size() ? "" : urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.task_addschedule_gridview_item, parent, false);

			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.ivDel);

			int windowWidth = WindowDisplay.getWindowWidth(context);
			// Four cells share the window width minus 46dp; the image inside is 10dp smaller each
			// way and pinned to the cell's bottom.
			int picWidth = (windowWidth - DensityUtil.dip2px(context, 46)) / 4;

			convertView.setLayoutParams(new AbsListView.LayoutParams(picWidth,
					picWidth));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					picWidth - DensityUtil.dip2px(context, 10), picWidth
							- DensityUtil.dip2px(context, 10));

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			holder.ivHead.setLayoutParams(params);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reset first so a recycled cell never keeps a badge; it is shown again below only for
		// image cells in edit mode.
		holder.ivDel.setVisibility(View.GONE);

		String url = getItem(position);

		if (position == urlList.size()) {
			holder.ivHead.setImageResource(R.drawable.release__add);
		} else if (position == urlList.size() + 1) {
			holder.ivHead.setImageResource(R.drawable.release__remove);
		} else {
			if (!TextUtils.isEmpty(url)) {
				imageLoader.displayImage(("file://" + url), holder.ivHead);
			}
		}

		if (isEdit) {

			if (position < urlList.size()) {
				holder.ivDel.setVisibility(ViewGroup.VISIBLE);
			}
		} else {
			holder.ivDel.setVisibility(ViewGroup.GONE);
		}

		holder.ivDel.setOnClickListener(clickListener);
		// These child tags carry the position, while the row's own tag holds the holder, so the
		// two do not collide.
		holder.ivDel.setTag(position);

		holder.ivHead.setOnClickListener(clickListener);
		holder.ivHead.setTag(position);

		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivDel:
				int delPosition = (Integer) v.getTag();// 要删除的图片的下标
				// After a removal the "+" and "-" cells shift down by one, so the grid must be
				// refreshed.
				if (delPosition <= urlList.size() - 1) {
					urlList.remove(delPosition);
					notifyDataSetChanged();
				}
				break;
			case R.id.ivHead:
				int position = (Integer) v.getTag();// 当前选中的下标
				if (position == urlList.size()) {
					// 当前是“+”
					if (urlList.size() < 8) {// 如果少于8张，就能继续添加图片
						Intent intentpic = new Intent(context,
								ImageDialogActivity.class);
						// The limit of 8 and the current list are passed along; the result returns
						// to the Activity's onActivityResult under request code 2.
						intentpic.putExtra("picInt", 8);
						intentpic.putStringArrayListExtra(
								"listImage", urlList);
						((Activity) context).startActivityForResult(intentpic,
								2);

					} else {
						Toast.makeText(context, "一次最多只能发布8张图片", 1000)
								.show();
					}
				} else if (position == urlList.size() + 1) {
					// 当前是“-”
					isEdit = !isEdit;
					notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

	};

	private class ViewHolder {

		ImageView ivHead;
		ImageView ivDel;
	}

}
