/*
 * Binds QxDiscussEntity comments to rows of the comment_itme layout. getView takes the entity at
 * the requested position and finds the row's child views through a ViewHolude stored as the row
 * tag. It fills the avatar, name, text and time, loading the avatar through AQuery. getCount and
 * getItem read the list passed to the constructor.
 */
package com.quarebex.bchat.Work.Knowledge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxDiscussEntity;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CircularImage;
import com.quarebex.bchat.widget.NestListView;

import java.util.List;

/**
 * 评论的适配器
 */
public class InfoCommentsAdapter extends BaseAdapter {
	public Context context;
	/**
	 * Backing list for every read; it must be non-null, since getCount calls size() on it
	 * directly.
	 */
	public List<QxDiscussEntity> commentsArray;
	public InfoCommentsAdapter(List<QxDiscussEntity> commentsArray,Context context) {
		this.commentsArray = commentsArray;
		this.context = context;
	}

	@Override
	public int getCount() {
		return commentsArray.size();
	}

	@Override
	public Object getItem(int postion) {
		return commentsArray.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The position doubles as the row id, so ids shift when entries are inserted or removed.
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolude viewHolude = null;
		if(view ==null){
			viewHolude = new ViewHolude();
			view = View.inflate(context, R.layout.comment_itme, null);
			viewHolude.iv_titles = (CircularImage) view.findViewById(R.id.iv_titles);
			viewHolude.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolude.contents = (TextView) view.findViewById(R.id.contents);
			viewHolude.tv_times= (TextView) view.findViewById(R.id.tv_times);
			viewHolude.comment_list= (NestListView) view.findViewById(R.id.comment_list);
			view.setTag(viewHolude);
		}else{
			view = convertView;
			viewHolude = (ViewHolude) view.getTag();
		}

		QxDiscussEntity comme = commentsArray.get(postion);
		// A null entry leaves the row's views unbound.
		if(comme!=null){
			AQuery aq = new AQuery(view);
			aq.id(viewHolude.iv_titles).image(comme.userIcon);
			viewHolude.tv_name.setText(comme.userName );  //用户名
			viewHolude.contents.setText(comme.content);    //评论内容
			// time is scaled by 1000 before formatting, so it is treated as seconds: 1700 becomes
			// 1700000 milliseconds.
			viewHolude.tv_times.setText(Utils.getData(comme.time*1000));    //评论 时间
			viewHolude.comment_list.setFocusable(false);   //评论列表不获取焦点
			aq.dismiss();
		}
		return view;
	}
	
	/**
	 * Child views of one row, found once after inflation and kept as the row's tag.
	 */
	public class ViewHolude{
		public CircularImage iv_titles;   //评论者的头像
		public TextView tv_name;          //评论者的名称
		public TextView contents;
		public TextView tv_times;    //评论的时间
		public NestListView comment_list;
		

	}
}
