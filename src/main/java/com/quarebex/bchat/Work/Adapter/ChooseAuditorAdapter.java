/*
 * Binds a list of AuditorUser to rows showing an avatar and a name, reusing row views through a
 * ViewHolder kept in each view's tag. The adapter keeps the caller's list reference, so changing
 * that list and calling notifyDataSetChanged refreshes the rows.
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
import com.quarebex.bchat.SeiviceReturn.AuditorUser;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;

/**
 * 审核人列表：每行头像和名字。点击由 ChooseAuditor 的 OnItemClickListener 处理。
 */
public class ChooseAuditorAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AuditorUser> auditorUsers;

	public ChooseAuditorAdapter(Context context, ArrayList<AuditorUser> auditorUsers) {
		this.context = context;
		this.auditorUsers = auditorUsers;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return auditorUsers == null ? 0 : auditorUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return auditorUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its two views are looked up once; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with false applies the parent's layout params without attaching the
			// row; the list adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_auditor_item, parent, false);
			holder.ivHead = (CircleImageView) convertView.findViewById(R.id.choose_auditor_Head_civ);
			holder.tvName = (TextView) convertView.findViewById(R.id.choose_auditor_Name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AuditorUser user = auditorUsers.get(position);
		// A null entry or a null alias shows an empty name.
		holder.tvName.setText(user == null || user.userAlias == null ? "" : user.userAlias);
		// 复用的行先清掉上一行的头像
		holder.ivHead.setImageResource(R.drawable.work_group_my_image);
		if (user != null && user.iconUrl != null) {
			// Loads asynchronously over the placeholder set just above.
			ImageLoader.getInstance().displayImage(user.iconUrl, holder.ivHead);
		}
		return convertView;
	}

	/**
	 * Caches the two child views so getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {
		CircleImageView ivHead;
		TextView tvName;
	}
}
