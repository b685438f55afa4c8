/*
 * Binds a list of Company entries to rows of R.layout.select_company_item, each showing only
 * companyName. The adapter keeps the caller's list reference rather than a copy, so the rows
 * follow whatever that list holds the next time the view rebinds.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.Company;

import java.util.List;

/**
 * 组织名称搜索结果 (SelectCompanyAct): 每行一个公司名
 */
public class CompanyListAdapter extends BaseAdapter {
	private Context context;
	private List<Company> companys;

	public CompanyListAdapter(Context context, List<Company> companys) {
		this.context = context;
		this.companys = companys;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never asks getItem or getView for a
		// position.
		return companys == null ? 0 : companys.size();
	}

	@Override
	public Object getItem(int position) {
		return companys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvName;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_company_item, parent, false);
			tvName = (TextView) convertView.findViewById(R.id.tvCompanyName);
			// The tag holds the TextView itself rather than a holder object, so a recycled row
			// skips findViewById; every convertView reaching this adapter must come from this same
			// layout.
			convertView.setTag(tvName);
		} else {
			tvName = (TextView) convertView.getTag();
		}
		tvName.setText(companys.get(position).companyName);
		return convertView;
	}
}
