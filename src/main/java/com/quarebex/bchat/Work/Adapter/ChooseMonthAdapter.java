/*
 * Shows MonthCollect entries as "N月" cells. Text colour comes from monthState, backgrounds
 * alternate between odd and even selectors, and the isSelect flag overrides both with the selected
 * state and white text. ViewHolder caches the two child views on the row through setTag so
 * recycled rows skip findViewById.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.MonthCollect;

import java.util.List;

public class ChooseMonthAdapter extends BaseAdapter {
	private Context context;
	private List<MonthCollect> monthCollects;

	public ChooseMonthAdapter(Context context, List<MonthCollect> monthCollects) {
		this.context = context;
		this.monthCollects = monthCollects;
	}

	@Override
	public int getCount() {
		return monthCollects == null ? 0 : monthCollects.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the MonthCollect, so callers index monthCollects
		// directly.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_month_item, null);
			holder.tvMonth = (TextView) convertView.findViewById(R.id.tvMonth);
			holder.rlBack = (RelativeLayout) convertView.findViewById(R.id.rlBack);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry is skipped entirely, so a recycled row keeps the text, colour and
		// background from its last use.
		MonthCollect monthCollect = monthCollects.get(position);
		if (monthCollect != null) {
			holder.tvMonth.setText((monthCollect.month) + "月");

            // monthState must be non-null, since equals is called on it. "1" gives a545454, "0"
            // gives a22ac38 and any other value gives a9A9A9A.
            if(monthCollect.monthState.equals("1")){
                holder.tvMonth.setTextColor(context.getResources().getColor(R.color.a545454));
            } else if(monthCollect.monthState.equals("0")){
                holder.tvMonth.setTextColor(context.getResources().getColor(R.color.a22ac38));
            } else {
                holder.tvMonth.setTextColor(context.getResources().getColor(R.color.a9A9A9A));
            }

			// Positions 1 and 3 get the odd selector; positions 0 and 2 get the even one.
			if (position % 2 != 0) {
				holder.rlBack.setBackgroundResource(R.drawable.month_odd_selector);
			} else {
				holder.rlBack.setBackgroundResource(R.drawable.month_even_selector);
			}
			// This runs after the state colour so that white wins for the selected month.
			// setSelected switches the selector drawable's state.
			if (monthCollect.isSelect) {
				holder.rlBack.setSelected(true);
                holder.tvMonth.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				holder.rlBack.setSelected(false);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvMonth;
		RelativeLayout rlBack;
	}
}
