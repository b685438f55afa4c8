/*
 * Shows a grid of DBContactsEntity contacts, each with an avatar loaded from getIconUrl and a name
 * from getUserAlias. Rows are recycled through a ViewHolder kept in the tag.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;

/**
 * Grid of the colleagues who praised a ranking entry (赞我的): avatar and name.
 */
public class WorkSignPariseAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<DBContactsEntity> mList;

	public WorkSignPariseAdapter(Context context, ArrayList<DBContactsEntity> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public DBContactsEntity getItem(int position) {
		// getItem is typed as DBContactsEntity so getView can use it without a cast.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.work_praise_item, parent, false);
			holder = new ViewHolder();
			holder.ivHead = (CircleImageView) convertView
					.findViewById(R.id.praise_item_head_civ);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.praise_item_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DBContactsEntity contact = getItem(position);
		// No placeholder is set first; the avatar is requested straight from the contact's icon
		// URL on each bind.
		ImageLoader.getInstance().displayImage(contact.getIconUrl(), holder.ivHead);
		holder.tvName.setText(contact.getUserAlias());
		return convertView;
	}

	/**
	 * Caches the avatar and name views of one grid cell.
	 */
	private class ViewHolder {
		CircleImageView ivHead;
		TextView tvName;
	}
}
