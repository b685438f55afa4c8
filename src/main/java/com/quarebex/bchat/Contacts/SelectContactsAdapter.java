/*
 * Backs the contact picker list: row 0 is a fixed header, and row n shows list index n-1.
 * Selection flags live in a static map keyed by list index. Every constructor call resets all
 * flags to false, getView reads them, and the page changes them through getIsSelected. Letter
 * headers use getSectionForPosition and getPositionForSection, and the latter counts the header
 * row.
 */
package com.quarebex.bchat.Contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QXContactFriendsEntity;
import com.quarebex.bchat.widget.CircularImage;

import java.util.HashMap;
import java.util.List;

/**
 * 旧的选择联系人列表 (SelectContacts): 第 0 行是"组织/群聊"入口, 之后每行一个联系人和勾选框.
 * 勾选状态按列表下标记在 getIsSelected() 里, 由页面维护.
 */
public class SelectContactsAdapter extends BaseAdapter {

	/**
	 * Static, so all instances share it: building any new adapter clears the selections of every
	 * other one.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CONTACT = 1;

	private Context mContext;
	private List<QXContactFriendsEntity.Friends> list;
	private String activityname;

	public SelectContactsAdapter(Context mContext, List<QXContactFriendsEntity.Friends> list, String activityname) {
		this.mContext = mContext;
		this.list = list;
		this.activityname = activityname;
		isSelected.clear();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<QXContactFriendsEntity.Friends> list) {
		// Only the list is replaced; the selection map keeps its old indexes.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra row for the header.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The header row has no item.
		return position == 0 ? null : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : TYPE_CONTACT;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 viewHolder;
		int type = getItemViewType(position);
		// Views are recycled per view type, so a header view is never reused for a contact row.
		if (convertView == null) {
			viewHolder = new ViewHolder1();
			if (type == TYPE_HEADER) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.select_contacts_item, null);
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
				viewHolder.lqun = (LinearLayout) convertView.findViewById(R.id.ll_qun);
				// 添加群成员或发布动态时不能转去群聊
				if ("MessageAdd".equals(activityname) || "ReleaseNew".equals(activityname)) {
					// The group-chat entry is hidden for the MessageAdd and ReleaseNew pages.
					viewHolder.lqun.setVisibility(View.GONE);
				}
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.select_contacts_list_item, null);
				viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.contact_tv_alpha);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.contact_tv_name);
				viewHolder.headimg = (CircularImage) convertView.findViewById(R.id.contact_head_img);
				viewHolder.slectbtn = (CheckBox) convertView.findViewById(R.id.contact_check);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder1) convertView.getTag();
		}

		if (type == TYPE_CONTACT) {
			int index = position - 1;
			// getPositionForSection returns a row (index+1), hence the -1 in the letter check.
			// With letters A, A, B: index 2's 'B' first appears at row 3, and 3-1=2, so the letter
			// is shown. Index 1's 'A' first appears at row 1, and 0 is not 1, so it is hidden.
			QXContactFriendsEntity.Friends mSub = list.get(index);
			// 每个字母只在第一位联系人上显示
			if (index == getPositionForSection(getSectionForPosition(index)) - 1) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mSub.sortLetters);
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			viewHolder.tvTitle.setText(mSub.userAlias);
			ImageLoader.getInstance().displayImage(mSub.iconUrl, viewHolder.headimg);
			// A missing entry, for example for an index added by updateListView, counts as
			// unchecked.
			Boolean selected = isSelected.get(index);
			viewHolder.slectbtn.setChecked(selected != null && selected);
		}
		return convertView;
	}

	public static final class ViewHolder1 {
		public LinearLayout layout;
		public LinearLayout lqun;
		public TextView tvLetter;
		public TextView tvTitle;
		public CircularImage headimg;
		public CheckBox slectbtn;
	}

	/**
	 * 首字母的 char 值
	 */
	public int getSectionForPosition(int index) {
		String sortLetters = list.get(index).sortLetters;
		// A null or empty letter counts as '#'.
		return sortLetters == null || sortLetters.length() == 0 ? '#' : sortLetters.charAt(0);
	}

	/**
	 * 该首字母第一次出现的行 (含第 0 行入口), 没有为 -1
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top, comparing the upper-cased first letter.
		for (int i = 0; i < list.size(); i++) {
			String sortLetters = list.get(i).sortLetters;
			if (sortLetters != null && sortLetters.length() > 0
					&& sortLetters.toUpperCase().charAt(0) == section) {
				return i + 1;
			}
		}
		return -1;
	}
}
