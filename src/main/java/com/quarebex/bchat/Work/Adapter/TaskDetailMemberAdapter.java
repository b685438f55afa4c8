/*
 * Shows task members in a read-only grid: a round avatar and alias per entry. It reuses a layout
 * that also has a delete icon and always hides that icon. Null members and missing fields show as
 * an empty name and the default avatar.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxWorkUserEntity;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.List;

/**
 * 旧任务详情 (TaskDetailAct) 的成员格子：头像和名字，只读。
 */
public class TaskDetailMemberAdapter extends BaseAdapter {

	private Context context;
	private List<QxWorkUserEntity> memberList;

	public TaskDetailMemberAdapter(Context context, List<QxWorkUserEntity> memberList) {
		this.context = context;
		this.memberList = memberList;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return memberList == null ? 0 : memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The view is inflated with a null parent, so the root's layout_* attributes are not
			// applied and the grid supplies its own cell params.
			convertView = LayoutInflater.from(context).inflate(R.layout.taskandschedule_member_item, null);
			holder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The delete icon is hidden on every bind because the shared member layout also serves
		// editable lists.
		holder.ivDel.setVisibility(View.GONE);
		QxWorkUserEntity user = memberList.get(position);
		// A null user or a null alias shows an empty name instead of failing.
		holder.tvName.setText(user == null || user.userAlias == null ? "" : user.userAlias);
		// The placeholder is set first so that a recycled cell does not show the previous member's
		// avatar while a new one loads, or when this member has none.
		holder.ivHead.setImageResource(R.drawable.work_group_my_image);
		if (user != null && user.userIcon != null && user.userIcon.length() > 0) {
			// Only a non-empty icon URL is loaded; otherwise the placeholder set above stays.
			ImageLoader.getInstance().displayImage(user.userIcon, holder.ivHead);
		}
		return convertView;
	}

	private class ViewHolder {
		CircleImageView ivHead;
		TextView tvName;
		ImageView ivDel;
	}
}
