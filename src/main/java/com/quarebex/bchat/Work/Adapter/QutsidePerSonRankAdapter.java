/*
 * Lists one person's outside sign-in records, and each row shows the record's time and sign
 * address. Tapping a row opens WorkSignOutAttendDetail_ for that record, passing its sign-out id
 * and the day value given to the constructor.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.Outside;
import com.quarebex.bchat.Work.WorkSignOutAttendDetail_;
import com.quarebex.bchat.utils.TimeCalculate;

import java.util.ArrayList;

public class QutsidePerSonRankAdapter extends BaseAdapter {
	private ArrayList<Outside> list;
	/**
	 * Passed unchanged to the detail screen as targetDay on every row click.
	 */
	private long longTime;

	private Context context;

	public QutsidePerSonRankAdapter(Context context, ArrayList<Outside> list,
			long longTime) {
		this.context = context;
		this.list = list;
		this.longTime = longTime;

	}

	@Override
	public int getCount() {
		// The list must be non-null; its size is the row count.
		return list.size();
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

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.work_sign_outside_detai_item, null);
			holder.out_person_toplayout = (RelativeLayout) convertView
					.findViewById(R.id.out_person_toplayout);
			holder.out_tv_address = (TextView) convertView
					.findViewById(R.id.adress_textview);
			holder.out_tv_time = (TextView) convertView
					.findViewById(R.id.time_textview);
			holder.out_lyout_name = (LinearLayout) convertView
					.findViewById(R.id.linear_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The record time is converted with Long.valueOf and then formatted by
		// TimeCalculate.timeToDateTaskMM.
		String time = TimeCalculate.timeToDateTaskMM(Long.valueOf(list.get(position)
				.getOutSideTime()));

		holder.out_tv_time.setText(time);
		// A null address and the literal text "null" both show as empty text, which also clears
		// any address left on a recycled row.
		if (list.get(position).getSignAddress() != null
				&& !list.get(position).getSignAddress().equals("null")) {
			holder.out_tv_address.setText(list.get(position).getSignAddress());
		} else {
			holder.out_tv_address.setText("");
		}

		// A new listener is attached on every bind, so a recycled row opens the record at its
		// current position, not the one it was first built for.
		holder.out_person_toplayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context,
						WorkSignOutAttendDetail_.class);
				intent.putExtra("Identification", "outAttendance");
				intent.putExtra("proofId", list.get(position).getSignOutId());
				intent.putExtra("targetDay",longTime);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout out_person_toplayout;

		TextView out_tv_address;
		TextView out_tv_time;
		LinearLayout out_lyout_name;

	}

}
