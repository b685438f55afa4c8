/*
 * Shows a sign-in ranking, one row per WorkSignRankEntity in list order. Each row has a rank
 * number, avatar, name, sign time, praise count and a praised or unpraised icon. The first three
 * rows replace the number with a medal image. Tapping a row's praise area hands the row index and
 * sign id to the RankActivity that hosts the adapter, so the adapter only works inside that
 * activity.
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
import com.quarebex.bchat.utils.TimeUtils;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;

public class RankAdapter extends BaseAdapter {
	private ArrayList<WorkSignRankEntity> list;

	private Context context;

	public RankAdapter(Context context, ArrayList<WorkSignRankEntity> list) {
		this.context = context;
		this.list = list;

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

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must call it
	 * for the rows to redraw.
	 */
	public void setList(ArrayList<WorkSignRankEntity> list) {
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.rank_list_item_view, null);
			holder.rankTv = (TextView) convertView
					.findViewById(R.id.rank_left_tv);
			holder.rankIv = (ImageView) convertView
					.findViewById(R.id.rank_left_iv);
			holder.rankContent = (TextView) convertView
					.findViewById(R.id.rank_tv_content);
			holder.rankName = (TextView) convertView
					.findViewById(R.id.rank_tv_name);
			holder.rankImageKing = (ImageView) convertView
					.findViewById(R.id.rank_left_iv);
			holder.ivHead = (CircleImageView) convertView
					.findViewById(R.id.rank_list_head_civ);
			holder.isPraiseIm = (ImageView) convertView
					.findViewById(R.id.rank_praise_iv);
			holder.isPraisell = (RelativeLayout) convertView
					.findViewById(R.id.rank_praise_ll);
			holder.praiseCount = (TextView) convertView
					.findViewById(R.id.praise_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The rank is the index plus one: position 0 reads 1 and position 9 reads 10. The top
		// three hide this text below.
		holder.rankTv.setText(position + 1 + "");
		ImageLoader.getInstance().displayImage(list.get(position).getUserIcon(),holder.ivHead);

		holder.rankName.setText(list.get(position).getUserName());
		// The sign time is formatted by TimeUtils.HourAndMinute.
		holder.rankContent.setText(TimeUtils.HourAndMinute(list.get(position)
				.getTime()));
		holder.praiseCount.setText(list.get(position).getPraiseCount() + "");

		// Both branches set the icon, so a recycled row never shows a stale praise state.
		if (list.get(position).isPraise()) {
			holder.isPraiseIm.setBackgroundResource(R.drawable.praiseing);
		} else {
			holder.isPraiseIm.setBackgroundResource(R.drawable.praise);
		}
		// Each branch sets the visibility of both views, which recycled rows need: a row reused
		// from position 0 at position 4 hides the medal and shows "5".
		if (position == 0) {
			holder.rankIv.setVisibility(View.VISIBLE);
			holder.rankTv.setVisibility(View.GONE);
			holder.rankIv.setBackgroundResource(R.drawable.rank_01);
		} else if (position == 1) {
			holder.rankIv.setVisibility(View.VISIBLE);
			holder.rankTv.setVisibility(View.GONE);
			holder.rankIv.setBackgroundResource(R.drawable.rank_02);
		} else if (position == 2) {
			holder.rankIv.setVisibility(View.VISIBLE);
			holder.rankTv.setVisibility(View.GONE);
			holder.rankIv.setBackgroundResource(R.drawable.rank_03);
		} else {
			holder.rankIv.setVisibility(View.GONE);
			holder.rankTv.setVisibility(View.VISIBLE);
		}
		// Utils.onFastClick gates the tap, and goToPraise runs only when it returns true. The
		// context cast throws ClassCastException if the host is not a RankActivity.
		holder.isPraisell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.onFastClick()) {
					((RankActivity)context).goToPraise(position,list.get(position).getSignId()); 
				}
				
			}
		});

		return convertView;
	}

	/**
	 * rankIv and rankImageKing are found by the same id, so both refer to the one medal view.
	 */
	private class ViewHolder {
		TextView tvName;
		TextView rankContent;
		TextView rankName;
		TextView praiseCount;
		CircleImageView ivHead;
		RelativeLayout isPraisell;
		ImageView rankImageKing;
		ImageView isPraiseIm;
		TextView rankTv;
		ImageView rankIv;

	}

}
