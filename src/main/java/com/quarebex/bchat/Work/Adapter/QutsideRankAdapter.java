/*
 * Lists outside sign-in records across users, and each row shows avatar, name, address and time.
 * Tapping a row opens WorkSignOutPersonList_ for that user, passing the displayed name, the user
 * id as text and the day value given to the constructor.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.Outside;
import com.quarebex.bchat.Work.WorkSignOutPersonList_;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;

public class QutsideRankAdapter extends BaseAdapter {
	private ArrayList<Outside> list;
	/**
	 * Handed on as longTimeOther to the person list screen on every click.
	 */
	private long longTimeOther;

	private Context context;

	public QutsideRankAdapter(Context context, ArrayList<Outside> list,
			long longTimeOther) {
		this.context = context;
		this.list = list;
		this.longTimeOther = longTimeOther;

	}

	@Override
	public int getCount() {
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

		// Declared final so the click listener can read the name text from this holder.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.work_sign_out_item, null);
			holder.out_list_toplayout = (RelativeLayout) convertView
					.findViewById(R.id.out_list_toplayout);
			holder.out_list_head_civ = (CircleImageView) convertView
					.findViewById(R.id.out_list_head_civ);
			holder.out_tv_name = (TextView) convertView
					.findViewById(R.id.out_tv_name);
			holder.out_tv_address = (TextView) convertView
					.findViewById(R.id.out_tv_address);
			holder.out_tv_time = (TextView) convertView
					.findViewById(R.id.out_tv_time);
			holder.out_lyout_name = (LinearLayout) convertView
					.findViewById(R.id.out_lyout_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The avatar is loaded by the shared ImageLoader into this row's image view.
		ImageLoader.getInstance().displayImage(list.get(position).getUserIcon(), holder.out_list_head_civ);
		holder.out_tv_name.setText(list.get(position).getUserName());
		// The record time is converted with Long.valueOf and then formatted by
		// TimeCalculate.timeToDateTaskHH.
		String time = TimeCalculate.timeToDateTaskHH(Long.valueOf(list.get(position)
				.getOutSideTime()));

		holder.out_tv_time.setText(time);
		// Set on every bind, so a recycled row does not keep an earlier address.
		holder.out_tv_address.setText(list.get(position).getSignAddress());

		holder.out_list_toplayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent ToOutsideDetail = new Intent(context,
						WorkSignOutPersonList_.class);
				// The name is read from the TextView, which holds the getUserName value set above
				// for this position.
				ToOutsideDetail.putExtra("name", holder.out_tv_name.getText()
						.toString());
				// getUserId is turned into text with toString, so this extra is a String.
				ToOutsideDetail.putExtra("userid", list.get(position)
						.getUserId().toString());
				ToOutsideDetail.putExtra("longTimeOther", longTimeOther);
				context.startActivity(ToOutsideDetail);
			}
		});

		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row.
	 */
	private class ViewHolder {
		RelativeLayout out_list_toplayout;
		CircleImageView out_list_head_civ;
		TextView out_tv_name;
		TextView out_tv_address;
		TextView out_tv_time;
		LinearLayout out_lyout_name;
	}

}
