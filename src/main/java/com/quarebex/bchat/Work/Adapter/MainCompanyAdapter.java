/*
 * Binds MainCompanyEntity items to rows of R.layout.main_company_item. Each bind sets the name,
 * shows or hides the state label depending on status, and shows or hides the remind dot depending
 * on the remind count. Rows are recycled through a ViewHolder kept in the view's tag, so every
 * bind must set each of the three views again.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.MainCompanyEntity;

import java.util.List;

/**
 * 主界面公司切换弹窗的列表: 公司名, 审核中的标记 (status "1") 和有提醒时的红点
 */
public class MainCompanyAdapter extends BaseAdapter {
	private Context context;
	private List<MainCompanyEntity> list;

	public MainCompanyAdapter(Context context, List<MainCompanyEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never reached with a position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A holder is created only on a fresh inflate; recycled rows reuse the one stored in
			// their tag.
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_company_item, parent, false);
			holder.tvCompanyName = (TextView) convertView
					.findViewById(R.id.tvCompanyName);
			holder.tvCompanyState = (TextView) convertView
					.findViewById(R.id.tvCompanyState);
			holder.ivRemind = (ImageView) convertView.findViewById(R.id.ivRemind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainCompanyEntity entity = list.get(position);
		holder.tvCompanyName.setText(entity.getCompanyName());
		// The status must equal the string "1" exactly; a null or any other status hides the
		// label.
		if ("1".equals(entity.getStatus())) {
			holder.tvCompanyState.setText("审核中");
			holder.tvCompanyState.setVisibility(View.VISIBLE);
		} else {
			// The label has to be hidden explicitly, because a recycled row may still show it from
			// a pending company.
			holder.tvCompanyState.setVisibility(View.GONE);
		}
		// Only the sign of the count matters: zero or a negative count hides the dot, and one or
		// more shows it.
		holder.ivRemind.setVisibility(entity.getRemindCount() > 0 ? View.VISIBLE
				: View.GONE);
		return convertView;
	}

	/**
	 * Caches the three child views of one row so rebinding avoids repeated lookups.
	 */
	static class ViewHolder {
		TextView tvCompanyName;
		TextView tvCompanyState;
		ImageView ivRemind;
	}
}
