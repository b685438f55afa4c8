/*
 * Lists chat groups, one row per DBImGroupInfoEntity. Each row shows the group name and, for group
 * types "1" and "2", the group icon through ImageLoader. Rows are recycled through a ViewHolder
 * tag, and the name is written through the shared AQuery after it is pointed at the current row.
 * Each row gets a fresh click listener that passes its entity and position to the DeleteAndOuit
 * callback supplied by the host.
 */
package com.quarebex.bchat.Contacts.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;

import java.util.List;

public class GroupChatAdapter extends BaseAdapter {
	/**
	 * Backing list, read on every call. It must be non-null and must not change size without
	 * notifyDataSetChanged.
	 */
	private List<DBImGroupInfoEntity> datas;
	private LayoutInflater inflater;
	private Context mContext;
	private AQuery aq;
	/**
	 * Must be non-null, because the row click listener calls it without a check.
	 */
	private DeleteAndOuit deleteAndOuit;

	public GroupChatAdapter(Context context, AQuery aq,
			List<DBImGroupInfoEntity> datas, DeleteAndOuit deleteAndOuit) {
		this.mContext = context;
		this.aq = aq;
		this.datas = datas;
		this.deleteAndOuit = deleteAndOuit;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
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
			convertView = inflater.inflate(R.layout.group_chat_adapter, parent,
					false);
			holder.groupname = (TextView) convertView
					.findViewById(R.id.qun_chat_tv);
			holder.imghead = (ImageView) convertView
					.findViewById(R.id.qun_chat_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DBImGroupInfoEntity mEntity = datas.get(position);
		// Rebinds the shared AQuery to this row's root, so the following id lookup finds this
		// row's name view and not one from an earlier bind.
		aq.recycle(convertView);
		aq.id(R.id.qun_chat_tv).text(mEntity.getGroupName());
		// The group type must be non-null. Any type other than "1" or "2" loads no icon.
		if (mEntity.getGroupType().equals("2")) {
			ImageLoader.getInstance().displayImage(
					mEntity.getGroupIconUrl(), holder.imghead);
		} else if (mEntity.getGroupType().equals("1")) {
			ImageLoader.getInstance().displayImage(
					mEntity.getGroupIconUrl(), holder.imghead);
		}
		// A new listener per bind captures this row's entity and position, so a recycled view
		// always reports the group it currently shows.
		convertView.setOnClickListener(new QunChatClickListener(position,
				mEntity));
		return convertView;
	}

	public class ViewHolder {
		TextView groupname;;
		ImageView imghead;
	}

	class QunChatClickListener implements View.OnClickListener {
		private int position;
		private DBImGroupInfoEntity datas2;

		public QunChatClickListener(int position, DBImGroupInfoEntity datas1) {
			this.position = position;
			this.datas2 = datas1;
		}

		@Override
		public void onClick(View v) {
			deleteAndOuit.onSelectClick(datas2, position);
		}
	}

	class QunChatLongClickListener implements View.OnLongClickListener {
		private int position;

		public QunChatLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View arg0) {
			final DBImGroupInfoEntity mSub = datas.get(position);
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getResources().getString(R.string.tishi));
			builder.setMessage(
					mContext.getResources()
							.getString(R.string.isdeleteaccount))
					.setPositiveButton(
							mContext.getResources().getString(R.string.queding),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (mSub != null) {
										deleteAndOuit.onDelAndQuit(mSub);
									}
								}
							})
					.setNegativeButton(
							mContext.getResources().getString(R.string.quxiao),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			builder.show();
			return true;
		}
	}

	/**
	 * Host callbacks. onSelectClick receives row taps with the tapped group and its position.
	 */
	public interface DeleteAndOuit {
		void onDelAndQuit(DBImGroupInfoEntity mEntity);

		void onSelectClick(DBImGroupInfoEntity mEntity, int position);
	}

}
