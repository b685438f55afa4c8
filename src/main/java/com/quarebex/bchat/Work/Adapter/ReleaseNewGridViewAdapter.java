/*
 * Drives the image grid on the publish screen. listImage mixes local file paths with the "add"
 * marker. getView draws the marker as the add icon and each path as a square thumbnail. Tapping
 * the marker goes to the caller's GridItemClickHelp with number 5. Tapping a photo builds a list
 * without the marker and starts LookBigImageActivity for result with the tapped photo's index. The
 * context must be an Activity, since the click casts it to start for result.
 */
package com.quarebex.bchat.Work.Adapter;

import android.app.Activity;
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
 * 发布动态的图片网格，四列方格。listImage 中的 "add" 是添加图片的格子，点它回调 5（添加图片）；
 * 点图片打开大图（"CreatePirture" 模式可删除），请求码 2，大图页以结果码 11 返回剩下的图片。
 */
public class ReleaseNewGridViewAdapter extends BaseAdapter {

	// 添加图片格子的标记，与 ReleaseNew 的 initToolData 一致
	private static final String ADD_TILE = "add";
	// ReleaseNew 中"添加图片"的编号
	private static final int NUMBER_ADD_PICTURE = 5;
	// ReleaseNew 中大图页返回的请求码（CAMERA_SELECT）
	private static final int REQUEST_LOOK_BIG_IMAGE = 2;

	private Context context;
	/**
	 * Holds local file paths plus the "add" marker entries, kept by reference from the caller.
	 */
	private ArrayList<String> listImage;
	private GridItemClickHelp gridItemClickHelp;
	private ImageLoader imageLoader;

	public ReleaseNewGridViewAdapter(Context context, ArrayList<String> listImage, GridItemClickHelp gridItemClickHelp) {
		this.context = context;
		this.listImage = listImage;
		this.gridItemClickHelp = gridItemClickHelp;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return listImage == null ? 0 : listImage.size();
	}

	@Override
	public String getItem(int position) {
		return listImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.release_new_grid_item, parent, false);
			// 窗口宽度减去 46dp 后四等分
			int picWidth = (WindowDisplay.getWindowWidth(context) - DensityUtil.dip2px(context, 46)) / 4;
			// The square size is set only when the tile is first inflated; recycled tiles keep it.
			// For example, a 1080px window at density 3 gives 46dp = 138px, and (1080 - 138) / 4 =
			// 235px per side.
			convertView.setLayoutParams(new AbsListView.LayoutParams(picWidth, picWidth));
		}
		// There is no view holder, so the ImageView is looked up on every bind.
		imageView = (ImageView) convertView.findViewById(R.id.release_new_grid_iv);
		String path = getItem(position);
		if (ADD_TILE.equals(path)) {
			imageView.setImageResource(R.drawable.release__add);
		} else {
			imageLoader.displayImage("file://" + path, imageView);
		}
		// A new listener is attached on each bind so that it carries this tile's current position.
		imageView.setOnClickListener(new GridItemClick(position));
		return convertView;
	}

	class GridItemClick implements View.OnClickListener {
		private int position;

		public GridItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The item is read again at click time, so a tile that has become the marker since
			// binding acts as the add button.
			if (ADD_TILE.equals(getItem(position))) {
				if (gridItemClickHelp != null) {
					gridItemClickHelp.onClick(v, NUMBER_ADD_PICTURE);
				}
				return;
			}
			// 大图页只看图片，不含添加格子
			ArrayList<String> urlLists = new ArrayList<String>();
			int index = 0;
			// The loop skips marker entries and converts the tapped grid position into an index
			// within the photos only. For example, ["add", a, b] with position 2 gives urlLists
			// [a, b] and index 1.
			for (int i = 0; i < listImage.size(); i++) {
				if (ADD_TILE.equals(listImage.get(i))) {
					continue;
				}
				if (i == position) {
					index = urlLists.size();
				}
				urlLists.add("file://" + listImage.get(i));
			}
			// The "CreatePirture" mode and request code 2 tell the big-image page it may delete
			// photos and report the rest back.
			Intent intent = new Intent(context, LookBigImageActivity.class);
			intent.putStringArrayListExtra("urlLists", urlLists);
			intent.putExtra("position", index);
			intent.putExtra("IM", "CreatePirture");
			((Activity) context).startActivityForResult(intent, REQUEST_LOOK_BIG_IMAGE);
		}
	}

	/**
	 * Receives clicks the adapter does not handle itself; number identifies the action, and only 5
	 * (add picture) is sent here.
	 */
	public interface GridItemClickHelp {
		void onClick(View v, int number);
	}
}
