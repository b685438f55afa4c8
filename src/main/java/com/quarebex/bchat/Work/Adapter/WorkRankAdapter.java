/*
 * Shows a sign-in ranking: each row holds a 1-based rank, avatar, name, formatted sign time,
 * praise count and praise state, and the first three positions use medal images instead of
 * numbers. Tapping a row's praise area hands the position and sign id to the hosting RankActivity,
 * gated by Utils.onFastClick. setList swaps the backing list, and getView reads entities from it
 * directly by position.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.Login.RankActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.WorkSignRankEntity;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;

public class WorkRankAdapter extends BaseAdapter {
	/**
	 * Read directly by index in getView; setList replaces the reference.
	 */
	private ArrayList<WorkSignRankEntity> list;
	private Context context;

	public WorkRankAdapter(Context context, ArrayList<WorkSignRankEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself rather than the entity; getView reads entities from list
	 * instead.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only swaps the reference; the caller has to call notifyDataSetChanged for rows to rebind.
	 */
	public void setList(ArrayList<WorkSignRankEntity> list) {
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;

			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.rank_list_item_view, null);
				viewholder.rankTv = (TextView) convertView
						.findViewById(R.id.rank_left_tv);
				viewholder.rankIv = (ImageView) convertView
						.findViewById(R.id.rank_left_iv);
				viewholder.rankContent = (TextView) convertView
						.findViewById(R.id.rank_tv_content);
				viewholder.rankName = (TextView) convertView
						.findViewById(R.id.rank_tv_name);
				viewholder.rankImageKing = (ImageView) convertView
						.findViewById(R.id.rank_left_iv);
				viewholder.ivHead = (CircleImageView) convertView
						.findViewById(R.id.rank_list_head_civ);
				viewholder.isPraiseIm = (ImageView) convertView
						.findViewById(R.id.rank_praise_iv);
				viewholder.isPraisell = (RelativeLayout) convertView
						.findViewById(R.id.rank_praise_ll);
				viewholder.praiseCount = (TextView) convertView
						.findViewById(R.id.praise_count);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Evaluated left to right, so position + 1 is added before the string conversion:
			// position 4 shows "5".
			viewholder.rankTv.setText(position + 1 + "");
			ImageLoader.getInstance().displayImage(list.get(position).getUserIcon(), viewholder.ivHead);
			viewholder.rankName.setText(list.get(position).getUserName());
			// getTime is parsed with Long.valueOf, so a non-numeric time throws
			// NumberFormatException here.
			String time = TimeCalculate.getWorkSignTime(Long.valueOf(list.get(
					position).getTime()));
			viewholder.rankContent.setText(time);
			viewholder.praiseCount.setText(list.get(position).getPraiseCount() + "");
			// Set as a background, and set in both branches, so a reused row never keeps the
			// previous row's praise state.
			if(list.get(position).isPraise()) {
				viewholder.isPraiseIm.setBackgroundResource(R.drawable.praiseing);
			} else {
				viewholder.isPraiseIm.setBackgroundResource(R.drawable.praise);
			}
			// Positions 0 to 2 show the medal image and hide the number; every other position does
			// the reverse. Each branch sets both visibilities because rows are reused.
			if (position == 0) {
				viewholder.rankIv.setVisibility(View.VISIBLE);
				viewholder.rankTv.setVisibility(View.GONE);
				viewholder.rankIv.setBackgroundResource(R.drawable.rank_01);
			} else if (position == 1) {
				viewholder.rankIv.setVisibility(View.VISIBLE);
				viewholder.rankTv.setVisibility(View.GONE);
				viewholder.rankIv.setBackgroundResource(R.drawable.rank_02);
			} else if (position == 2) {
				viewholder.rankIv.setVisibility(View.VISIBLE);
				viewholder.rankTv.setVisibility(View.GONE);
				viewholder.rankIv.setBackgroundResource(R.drawable.rank_03);
			} else {
				viewholder.rankIv.setVisibility(View.GONE);
				viewholder.rankTv.setVisibility(View.VISIBLE);
			}
			// A new listener is attached on every bind and captures this call's final position, so
			// a reused row reports its current item. The context must be a RankActivity or the
			// cast throws ClassCastException.
			viewholder.isPraisell.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The praise request is sent only when Utils.onFastClick() returns true.
					if(Utils.onFastClick()) {
						((RankActivity) context).goToWorkPraise(position, list.get(position).getSignId());
					}
				}
			});
		
		return convertView;
	}

	private class ViewHolder {
		TextView rankTv;
		ImageView rankIv;
		TextView rankContent;
		TextView rankName;
		ImageView rankImageKing;
		CircleImageView ivHead;
		ImageView isPraiseIm;
		RelativeLayout isPraisell;
		TextView praiseCount; 
		TextView tvName;
	}

}
