/*
 * Lists SignRuleData rows, each showing the policy name plus a coloured enabled or disabled label.
 * The label comes from comparing the policy type with "DRAFT". Rows are recycled through a
 * ViewHolder in the view's tag, so both the text and the colour are set on every bind.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignRuleData;

import java.util.List;

/**
 * Rows of the company's sign policies (考勤管理): the policy name and whether it is enabled. A
 * DRAFT policy is not enabled yet; every other type is.
 */
public class SignManagerAdapter extends BaseAdapter {

	/**
	 * This is compared case-sensitively against getPolicyType(); a null type does not match and
	 * shows as enabled.
	 */
	private static final String TYPE_DRAFT = "DRAFT";

	private Context mContext;
	private List<SignRuleData> mList;

	public SignManagerAdapter(Context context, List<SignRuleData> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public SignRuleData getItem(int position) {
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
					R.layout.sign_manager_item, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_rule_item_name);
			holder.tvState = (TextView) convertView
					.findViewById(R.id.tv_rule_item_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem is typed as SignRuleData here, so no cast is needed.
		SignRuleData rule = getItem(position);
		holder.tvName.setText(rule.getPolicyName());
		// Both branches set the text and the colour, so a recycled row never keeps the previous
		// rule's state.
		if (TYPE_DRAFT.equals(rule.getPolicyType())) {
			holder.tvState.setText("未启用");
			holder.tvState.setTextColor(mContext.getResources().getColor(
					R.color.a9c9c9c));
		} else {
			holder.tvState.setText("已启用");
			holder.tvState.setTextColor(mContext.getResources().getColor(
					R.color.a00be3c));
		}
		return convertView;
	}

	/**
	 * Caches the name and state views of one row.
	 */
	private class ViewHolder {
		TextView tvName;
		TextView tvState;
	}
}
