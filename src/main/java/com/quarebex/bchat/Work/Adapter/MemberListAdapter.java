/*
 * Shows task members as avatar and alias cells. When canEdit is true, the last two entries of
 * memberList are drawn as add and remove tiles instead of members. Taps go to
 * MemberListOnClickListener: avatar taps open the contact picker, toggle delete mode or open a
 * member's details. Badge taps call MemberListAct.delMember, so the hosting context must be a
 * MemberListAct for editing. isEdit is shared state between the remove tile, the add tile and
 * getView.
 */
package com.quarebex.bchat.Work.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.TaskCenter.MemberListAct;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.widget.CircleImageView;
import com.quarebex.bchat.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {
	private ArrayList<DBContactsEntity> memberList;
	private Context context;
	/**
	 * Fixed at construction and decides whether the last two positions are add and remove tiles.
	 */
	private boolean canEdit = false;
	/**
	 * Public. The remove tile flips it, the add tile clears it, and getView reads it to show
	 * delete badges.
	 */
	public boolean isEdit = false;

	public MemberListAdapter(Context context,
			ArrayList<DBContactsEntity> memberList, boolean canEdit) {
		this.context = context;
		this.memberList = memberList;
		this.canEdit = canEdit;
	}

	@Override
	public int getCount() {
		return memberList == null ? 0 : memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.member_list_item, null);
			holder.meberListHeadCiv = (CircleImageView) convertView
					.findViewById(R.id.meber_list_head_civ);
			holder.meberListNameTv = (TextView) convertView
					.findViewById(R.id.meber_list_name_tv);
			holder.meberListDelIv = (ImageView) convertView
					.findViewById(R.id.meber_list_del_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is cleared and the badge hidden first because rows are recycled. Without this,
		// a reused row could keep another member's name or badge.
		holder.meberListNameTv.setText("");
		DBContactsEntity contactsEntity = memberList.get(position);
		holder.meberListDelIv.setVisibility(View.GONE);

		 holder.meberListHeadCiv.setBackgroundColor(context.getResources().getColor(R.color.no_color));
		// Example: with 5 entries and canEdit set, positions 0–2 show members, position 3 shows
		// the add icon and position 4 shows the remove icon. The entries at 3 and 4 are never
		// displayed as people.
		if (canEdit) {
			if (position == memberList.size() - 2) {
				holder.meberListHeadCiv
						.setImageResource(R.drawable.message_meber_add);
			} else if (position == memberList.size() - 1) {
				holder.meberListHeadCiv
						.setImageResource(R.drawable.message_meber_remove);
			} else {
				if (contactsEntity != null) {
					ImageLoader.getInstance().displayImage(contactsEntity.getIconUrl(), holder.meberListHeadCiv);
					holder.meberListNameTv.setText(contactsEntity.getUserAlias());
				}
			}
			if (isEdit) {
				if (position != memberList.size() - 2
						&& position != memberList.size() - 1) {
					// In edit mode, the badge appears only on member rows whose VoIP account is
					// non-empty.
					if(!TextUtils.isEmpty(contactsEntity.getVoipAccount())){
						holder.meberListDelIv.setVisibility(View.VISIBLE);
					}
				} 
			} else {
				holder.meberListDelIv.setVisibility(View.GONE);
			}
			// The badge listener is attached on every row, including the tiles, but the badge is
			// visible only on member rows in edit mode.
			holder.meberListDelIv.setOnClickListener(new MemberListOnClickListener(1, position));
		} else {
			if (contactsEntity != null) {
				ImageLoader.getInstance().displayImage(contactsEntity.getIconUrl(), holder.meberListHeadCiv);
				holder.meberListNameTv.setText(contactsEntity.getUserAlias());
			}
		}
		// The avatar listener is set in both modes and uses action 0.
		holder.meberListHeadCiv.setOnClickListener(new MemberListOnClickListener(0, position));
		return convertView;
	}

	/**
	 * number picks the action: 0 for an avatar tap and 1 for a delete-badge tap. position is
	 * captured when the row is bound.
	 */
	class MemberListOnClickListener implements OnClickListener {
		private int number;
		private int position;

		public MemberListOnClickListener(int number, int position) {
			this.number = number;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:
				if (canEdit) {
					int size = memberList.size();
					if (position == size  - 2) {// 添加
						// Edit mode is left before opening the picker, so badges are hidden when
						// the user returns.
						isEdit = false;
						notifyDataSetChanged();
						Intent intent = new Intent(context, SelectContactsActivity.class);
						intent.putExtra("activityname", "TaskNew");
						// Only entries with a non-null friendId are converted to id strings and
						// sent as "addfriendsId".
						ArrayList<DBContactsEntity> arrayLists = new ArrayList<DBContactsEntity>();
						for (int i = 0; i < memberList.size(); i++) {
							if(memberList.get(i).getFriendId() != null){
								arrayLists.add(memberList.get(i));
							}
						}
						ArrayList<String> strings = DBContactsBiz.getInstance(context).getFriendIdEntity(arrayLists);
						intent.putStringArrayListExtra("addfriendsId",strings);
						// The picker starts for result with request code 2, and only when the
						// context is a MemberListAct; otherwise the tap does nothing.
						if (context instanceof MemberListAct) {
							((MemberListAct) context).startActivityForResult(intent, 2);
						}
					} else if (position == size - 1) {// 切换删除状态
						// Flips isEdit; notifyDataSetChanged rebinds every row so the badges
						// appear or disappear.
						isEdit = !isEdit ? true : false;
						notifyDataSetChanged();
					} else {// 成员 进入个人详情
						// Member taps are ignored in edit mode, and members whose VoIP account
						// starts with "g" do not open details.
						if (isEdit == false) {// 不处于编辑状态
							DBContactsEntity mSub = memberList.get(position);
							if (mSub != null && !mSub.getVoipAccount().startsWith("g")) {
								Intent intent = new Intent(context, PersonalInfoActivity.class);
								intent.putExtra("friendId", mSub.getFriendId());
								context.startActivity(intent);
							}
						}
					}
					
				} else {
					// 跳转个人详情
					Long friendId = memberList.get(position).getFriendId();
					// Searches all contacts from loadAllData1 for this friendId. The first match
					// with isDelete "0" opens PersonalInfoActivity, and any other value shows the
					// "该用户已离职" dialog. No match, or a null friendId, does nothing.
					if (friendId != null) {
						List<DBContactsEntity> allData = DBContactsBiz
								.getInstance(context).loadAllData1();
						for (DBContactsEntity sub : allData) {
							if (friendId.equals(sub.getFriendId())) {
								String isDelete2 = sub.getIsDelete();
								if ("0".equals(isDelete2)) {
									Intent intent = new Intent(context,PersonalInfoActivity.class);
									intent.putExtra("friendId", friendId);
									context.startActivity(intent);
									return;
								} else {
									CustomDialog customDialog = new CustomDialog("该用户已离职", "确定");
									customDialog.show(((Activity)context).getFragmentManager(), "taskDetailDialog");
									return;
								}
							}
						}

					}

				}
				break;
			case 1:
				((MemberListAct) context).delMember(position);
				break;
			}
		}
	}

	private class ViewHolder {
		CircleImageView meberListHeadCiv;
		TextView meberListNameTv;
		ImageView meberListDelIv;
	}

}
