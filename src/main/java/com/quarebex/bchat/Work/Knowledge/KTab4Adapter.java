/*
 * Shows one vote per list row: the creator's avatar and name, the vote title, and a nested
 * ListView of the vote's options driven by VoteOptionAdapter. getCount, getItem and getItemId read
 * straight from the list passed in, so the caller must call notifyDataSetChanged after changing
 * that list. getItemId returns the position itself.
 */
package com.quarebex.bchat.Work.Knowledge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxVoteEntity;
import com.quarebex.bchat.utils.ShowListView;

import java.util.ArrayList;
import java.util.List;

public class KTab4Adapter extends BaseAdapter {

	private Context context;
	private List<QxVoteEntity> lists;

	public KTab4Adapter(Context context, List<QxVoteEntity> lists) {
		this.context = context;
		this.lists = lists;
	}

	public class ViewHoulde {

		public ImageView iv_icon;
		public TextView tv_name, tv_conent, time, end_time;
		public ListView vote_list;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int postion) {
		return lists.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * viewHoulde starts as null, so the first branch runs on every call and each row is a freshly
	 * inflated knowledge_tab4_adapter.
	 */
	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {

		ViewHoulde viewHoulde = null;
		// 取得组件
		if (viewHoulde == null) {
			viewHoulde = new ViewHoulde();
			convertView = View.inflate(context, R.layout.knowledge_tab4_adapter,
					null);
			viewHoulde.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHoulde.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHoulde.tv_conent = (TextView) convertView
					.findViewById(R.id.tv_conent);
			viewHoulde.time = (TextView) convertView.findViewById(R.id.time);

			viewHoulde.end_time = (TextView) convertView
					.findViewById(R.id.end_time);
			viewHoulde.vote_list = (ListView) convertView
					.findViewById(R.id.vote_list);

			convertView.setTag(convertView);
		} else {
			viewHoulde = (ViewHoulde) convertView.getTag();
		}
		QxVoteEntity voteEntity = lists.get(postion); // 获得当前的实体类
		AQuery aq = new AQuery(convertView);

		aq.id(viewHoulde.iv_icon).image(voteEntity.createImg);
		viewHoulde.tv_name.setText(voteEntity.createName);
		viewHoulde.tv_conent.setText(voteEntity.title);
		// The time field is hidden for every vote.
		viewHoulde.time.setVisibility(View.GONE);
		int s = voteEntity.maxOption; //最多选几项
		// The options are copied into a new list for the nested adapter. With null or no options,
		// no adapter is set on vote_list in this call.
		List<QxVoteEntity.VoteItemList> voteOptions = new ArrayList<QxVoteEntity.VoteItemList>();
		if (voteEntity.voteItemList != null && voteEntity.voteItemList.size() > 0) {
			for (QxVoteEntity.VoteItemList p : voteEntity.voteItemList) {
				voteOptions.add(p);
			}
			
			VoteOptionAdapter adapter = new VoteOptionAdapter(context,
					voteOptions, voteEntity);
			viewHoulde.vote_list.setAdapter(adapter);
			// Runs after setAdapter, so the helper works on the adapter that was just attached.
			ShowListView.setListViewHeight(viewHoulde.vote_list);
		}
		aq.dismiss();
		return convertView;
	}

}
