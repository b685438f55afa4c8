/*
 * Shows at most six member avatars with names in one row, and opens either a member's profile or
 * the full member list when an avatar is tapped. The constructor records every member's friend id
 * as a string in idList, which is passed whole to MemberListAct when the sixth cell is tapped.
 * With six or more members, the last shown cell becomes a "more" icon with a blank name. Tapping a
 * member checks the contacts database first, so someone not marked active gets a notice dialog
 * instead of a profile.
 */
package com.quarebex.bchat.Work.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.TaskCenter.MemberListAct;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.utils.WindowDisplay;
import com.quarebex.bchat.widget.CircleImageView;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SingleLineMemberAdapter extends BaseAdapter {

	private Context context;
	private List<DBContactsEntity> members;
	private ArrayList<String> idList;

	public SingleLineMemberAdapter(Context context,
			List<DBContactsEntity> members) {
		this.context = context;
		this.members = members;
		idList = new ArrayList<String>();
		for (DBContactsEntity entity : members) {
			// A null friend id becomes the string "null" through the concatenation.
			idList.add(entity.getFriendId() + "");
		}
	}

	@Override
	public int getCount() {
		// Caps the count at 6: e.g. 8 members give 6 cells, 3 members give 3.
		return members == null || members.size() == 0 ? 0 : (members.size() < 6 ? members.size() : 6);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class SingleLineViewHolder {
		public CircleImageView ivHead;
		public TextView tv_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SingleLineViewHolder holder = null;
		if (convertView == null) {
			holder = new SingleLineViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.singleline_member_item, null);

			holder.ivHead = (CircleImageView) convertView
					.findViewById(R.id.ivHead);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);

			int windowWidth = WindowDisplay.getWindowWidth(context);
			// Six square avatars share the window width minus 105dp.
			int picWidth = (windowWidth - DensityUtil.dip2px(context, 105)) / 6;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(picWidth, picWidth);
			holder.ivHead.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (SingleLineViewHolder) convertView.getTag();
		}
		
		DBContactsEntity userEntity = null;
		if (members != null && members.size() > position)
			userEntity = members.get(position);
		


		// Since getCount never exceeds 6, this matches only position 5 when the count is 6; with 8
		// members, positions 0-4 show members and 5 shows the more icon.
		if (getCount() > 5 && position == getCount() - 1) {// 当成员大于5，最后的位置显示更多
			holder.ivHead.setImageResource(R.drawable.more_members);
		} else if (userEntity != null && !TextUtils.isEmpty(userEntity.getIconUrl())) {
			ImageLoader.getInstance().displayImage(userEntity.getIconUrl(), holder.ivHead);
		} else {
			// Cancels any pending load bound to this recycled ImageView so it cannot replace the
			// default avatar when it finishes.
			ImageLoader.getInstance().cancelDisplayTask(holder.ivHead);
			holder.ivHead.setImageResource(R.drawable.work_group_my_image);
		}
		
		if (getCount() > 5 && position == getCount() - 1){
			holder.tv_name.setText("");
		} else {
			if(TextUtils.isEmpty(userEntity.getUserAlias())){
				holder.tv_name.setText("");
			} else {
				holder.tv_name.setText(userEntity.getUserAlias());
			}
		}
		holder.ivHead.setOnClickListener(new iconClick(position));

		return convertView;
	}

	/**
	 * Captures the cell position at bind time; position 5 is always the more cell, because only
	 * the sixth cell can hold it.
	 */
	class iconClick implements View.OnClickListener {

		private int position = 0;

		public iconClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {

			if (position == 5) {
				Intent intent = new Intent(context, MemberListAct.class);
				intent.putExtra("addfriendsId", idList);
				context.startActivity(intent);
			} else {
				Long friendId = members.get(position).getFriendId();
				if (friendId == null)
					return;
				// Looks the friend id up among all locally stored contacts and acts on the first
				// match only; with no match nothing happens.
				Iterator<DBContactsEntity> it = DBContactsBiz
						.getInstance(context).loadAllData1().iterator();
				while (it.hasNext()) {
					DBContactsEntity user = it.next();
					if (friendId.equals(user.getFriendId())) {
						// 判断是否离职
						if("0".equals(user.getIsDelete())){
							Intent intent = new Intent(context,
									PersonalInfoActivity.class);
							intent.putExtra("friendId", friendId);
							context.startActivity(intent);
						}else{
							CustomDialog customDialog = new CustomDialog(
									"该用户已离职", "确定");
							customDialog.show(
									((Activity) context).getFragmentManager(),
									"taskDetailDialog");
						}
						break;
					}
				}
			}
		}

	}
}
