/*
 * A BaseAdapter for a contact picker list. Row 0 is a fixed header row, and every later row shows
 * the contact at list index position-1. Contact rows show a sort-letter heading only on the first
 * contact of each letter group, and a selected or unselected icon taken from the contact's
 * selected flag. They also show an avatar loaded through ImageLoader, and the name is greyed with
 * a "(已设置)" suffix when the friend id is in userIds. updateListView swaps the data and the search
 * mode and then redraws.
 */
package com.quarebex.bchat.Work.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.App;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SelectContactsData;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.List;

public class WorkSignSelContactsAdapter extends BaseAdapter {
	private Context mContext;
	private List<SelectContactsData> list = null;
 
	/**
	 * View type 0 is the header row and type 1 is a contact row; getViewTypeCount reports 2 so
	 * each kind is recycled separately.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	/**
	 * Friend ids that are already set; contacts whose id appears here get the grey title with the
	 * suffix.
	 */
	private List<Long> userIds;
	/**
	 * While true, the header row's inner layout is hidden.
	 */
	private boolean isSearch=false;

	public WorkSignSelContactsAdapter(Context mContext,App app,
			List<SelectContactsData> list,List<Long> userIds) {
		this.mContext = mContext;
		this.list = list;
		this.userIds = userIds;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SelectContactsData> list,boolean isSearch) {
		// Stores the given list reference as is; getView and the section lookups read it directly.
		this.list = list;
		this.isSearch=isSearch;
		notifyDataSetChanged();
	}

	public int getCount() {
		// One row more than the list for the header, so an empty list still yields the header row.
		return this.list.size()+1;
	}

	public Object getItem(int position) {
		// Header maps to null; position 3, for example, maps to list index 2.
		return position == 0 ? null : this.list.get(position - 1);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_1 : TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		int type = getItemViewType(position);
		ViewHolder1 viewHolder = null;

		// A fresh view builds its holder and stores it as the tag, so recycled views skip the
		// findViewById lookups.
		if (view == null) {
			switch (type) {
			case TYPE_1:
				viewHolder = new ViewHolder1();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.select_contacts_item, null);
				viewHolder.layout = (LinearLayout) view
						.findViewById(R.id.layout);
				viewHolder.l1 = (LinearLayout) view.findViewById(R.id.ll_zu);
				viewHolder.lqun = (LinearLayout) view.findViewById(R.id.ll_qun);
				viewHolder.lqun.setVisibility(View.GONE);
				// Set on both fresh and recycled header views, because isSearch can change between
				// calls through updateListView.
				if(isSearch)
					viewHolder.layout.setVisibility(View.GONE);
				else				
					viewHolder.layout.setVisibility(View.VISIBLE);
				view.setTag(viewHolder);
				break;
			case TYPE_2:
				viewHolder = new ViewHolder1();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.contact_tab3_list_item, null);
				viewHolder.tvTitle = (TextView) view
						.findViewById(R.id.contact_tv_name);
				viewHolder.tvLetter = (TextView) view
						.findViewById(R.id.contact_tv_alpha);
				viewHolder.headimg = (CircleImageView) view
						.findViewById(R.id.contact_qcb);
				viewHolder.slectbtn = (ImageView) view
						.findViewById(R.id.contact_btn);
				view.setTag(viewHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				viewHolder = (ViewHolder1) view.getTag();
				if(isSearch)
					viewHolder.layout.setVisibility(View.GONE);
				else				
					viewHolder.layout.setVisibility(View.VISIBLE);
				break;
			case TYPE_2:
				viewHolder = (ViewHolder1) view.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_1:
			break;
		case TYPE_2:
			final SelectContactsData mSub = list.get(position - 1);
			// The heading shows only on the first contact with this first character, e.g. for sort
			// letters A, A, B: index 1 finds the first A at 0 and hides it, while index 2 finds B
			// at 2 and shows it.
			int section = getSectionForPosition(position - 1);
			if (position - 1 == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mSub.contactsEntity
						.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			if (mSub.selected == true) {
				viewHolder.slectbtn.setImageResource(R.drawable.contacts_selected);
			} else {
				viewHolder.slectbtn.setImageResource(R.drawable.contacts_select);
			}
			// Reloads the avatar only when the URL differs from the one kept in the view's tag, so
			// a recycled row showing the same URL is not reloaded.
			if (!mSub.contactsEntity.getIconUrl().equals(
					viewHolder.headimg.getTag())) {
				ImageLoader.getInstance().displayImage(
						mSub.contactsEntity.getIconUrl(), viewHolder.headimg);
				viewHolder.headimg.setTag(mSub.contactsEntity.getIconUrl());
			}
			if (userIds.contains(mSub.contactsEntity.getFriendId())) {
				viewHolder.tvTitle.setText(mSub.contactsEntity.getUserAlias()+"(已设置)");
				viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.a9c9c9c));
			} else {
				viewHolder.tvTitle.setText(mSub.contactsEntity.getUserAlias());
				viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.a3c3c3c));
			}
			break;
		}
		return view;
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// Runs over list.size() entries and returns the first index whose uppercased first sort
		// character equals section, or -1 when none match.
		for (int i = 0; i < getCount() - 1; i++) {
			String sortStr = list.get(i).contactsEntity.getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@SuppressLint("DefaultLocale")
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * The section key is the character code of the first sort letter, e.g. "A" gives 65.
	 */
	public int getSectionForPosition(int position) {

		return list.get(position).contactsEntity.getSortLetters().charAt(0);
	}

	/**
	 * One holder type serves both rows: the header uses layout, l1 and lqun, and contact rows use
	 * the other fields.
	 */
	final class ViewHolder1 {
		LinearLayout layout;
		TextView tvLetter;
		TextView tvTitle;
		CircleImageView headimg;
		ImageView slectbtn;
		LinearLayout l1;
		LinearLayout lqun;
	}


}
