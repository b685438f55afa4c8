/*
 * Shows the avatars of selected contacts in a HorizontalListView, one CircleImageView per
 * DBContactsEntity, loaded through ImageLoader. The constructor also sets the list view's width
 * from the item count and screen density, so the strip fits its contents.
 */
package com.quarebex.bchat.Contacts.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.Contacts.view.HorizontalListView;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;

public class HorizontalAdapter extends BaseAdapter {

	ViewHolder vholder;
	private Handler mHandler = new Handler();
	private Context context;
	private ArrayList<DBContactsEntity> addfriends;

	/**
	 * The list view must already have layout params, since its width is written directly. The
	 * width is computed only once here, so later changes to addfriends do not resize the strip.
	 */
	public HorizontalAdapter(Context context, HorizontalListView horiListview,
			ArrayList<DBContactsEntity> addfriends) {
		this.context = context;
		this.addfriends = addfriends;
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();

		// Item width per density unit
		int width = 35;
		// The list grows with its items, up to six visible heads
		if (addfriends.size() > 6) {
			// Capped at six heads. The width is scaled by the full density before rounding down:
			// at 2.75, (int) (35 * 6 * 2.75) + 30 = 607 px.
			horiListview.getLayoutParams().width = ((int) (width * 6 * dm.density) + 30);
		} else {
			// Under the cap, each head takes 35 density units, plus a fixed 30 px. For example,
			// three heads at density 2.0 give (int) (3 * 35 * 2.0) + 30 = 240 px.
			horiListview.getLayoutParams().width = (int) (addfriends.size() * width
					* dm.density) + 30;
		}

	}

	@Override
	public int getCount() {

		return addfriends.size();
	}

	@Override
	public Object getItem(int position) {

		return addfriends.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A fresh holder is made on each call, but it is replaced by the tag on a recycled view,
		// so only new views keep it.
		vholder = new ViewHolder();
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.head_horizontal_layout, null);
			vholder.iv = (CircleImageView) view
					.findViewById(R.id.contact_head_img);
			view.setTag(vholder);
		} else {
			vholder = (ViewHolder) view.getTag();
		}

		if (addfriends.size() != 0) {
			ImageLoader.getInstance().displayImage(
					addfriends.get(position).getIconUrl(), vholder.iv);
		}
		return view;
	}

	final class ViewHolder {
		CircleImageView iv;;
	}
}
