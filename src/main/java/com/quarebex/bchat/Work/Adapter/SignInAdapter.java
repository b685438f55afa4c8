/*
 * Supplies rows for a list of sign-in entries, one row per element of the list passed in, each
 * inflated from signinitem_layout and cached through a ViewHolder. Taps on the two text buttons,
 * gostar and gooff, are not handled here but broadcast with action "signclick", carrying 1 or 2
 * under "click" and the row index under "position". Whatever registered a receiver for that action
 * decides what happens next.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.UI.SignInItemBean;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;

public class SignInAdapter extends BaseAdapter {

	private ArrayList<SignInItemBean> list;
	private Context context;

	public SignInAdapter(Context Context, ArrayList<SignInItemBean> uList) {
		this.context = Context;
		this.list = uList;
	};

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
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; recycled rows reuse the holder
		// stored as the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.signinitem_layout, null);
			holder.starimage = (CircleImageView) convertView
					.findViewById(R.id.starimage);
			holder.startime = (TextView) convertView.findViewById(R.id.startime);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.gostar = (TextView) convertView.findViewById(R.id.gostar);
			holder.offimage = (CircleImageView) convertView
					.findViewById(R.id.offimage);
			holder.offtime = (TextView) convertView.findViewById(R.id.offtime);
			holder.gooff = (TextView) convertView.findViewById(R.id.gooff);
			holder.outstate = (TextView) convertView
					.findViewById(R.id.outstate);
			holder.messge = (RelativeLayout) convertView
					.findViewById(R.id.messge);
			// The messge block is made visible only when a row is inflated for position 0; a row
			// recycled later keeps whatever visibility it had.
			if (position == 0) {
				holder.messge.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else { // 直接加载已存内存里的convent
			holder = (ViewHolder) convertView.getTag();
		}
		SignInItemBean signinBean = null;
		if (0 != 0) {
			holder.starimage.setImageResource(signinBean.getStarimages());
			holder.startime.setText(signinBean.getStartimes());
			holder.state.setText(signinBean.getStates());
			if (signinBean.getGostars() == 0) {
				
					holder.gostar.setVisibility(View.GONE);
					holder.startime
							.setTextColor(android.R.color.darker_gray);
					holder.state
							.setTextColor(android.R.color.darker_gray);}
			
			holder.offimage.setImageResource(signinBean.getOffimages());
			holder.offtime.setText(signinBean.getOfftimes());
			holder.outstate.setText(signinBean.getOutstates());
			
			
			if (signinBean.getGooffs() == 0) {
				
				holder.gooff.setVisibility(View.GONE);
				holder.offtime
						.setTextColor(android.R.color.darker_gray);
				holder.outstate
						.setTextColor(android.R.color.darker_gray);
			}
		}
		
	
     // Listeners are reattached on every bind so that a recycled row reports its current position
     // rather than the one it was created for.
     holder.gostar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				click(1, position);
			}
		});
     holder.gooff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
                click(2, position);
			}
		});
		return convertView;
	}

	/**
	 * Sends s (1 for gostar, 2 for gooff) and the row position as broadcast extras.
	 */
	private void click(int s, int position) {
		Intent intent = new Intent();
		intent.putExtra("click", s);
		intent.putExtra("position", position);
		intent.setAction("signclick");
		context.sendBroadcast(intent);
	}

	/**
	 * Holds the child views found once at inflation, so later binds skip findViewById.
	 */
	private class ViewHolder {

		CircleImageView starimage;
		TextView  startime;
		TextView state;
		TextView gostar;
		CircleImageView offimage;
		TextView  offtime;
		TextView outstate;
		TextView gooff;
		RelativeLayout messge;

	}

}
