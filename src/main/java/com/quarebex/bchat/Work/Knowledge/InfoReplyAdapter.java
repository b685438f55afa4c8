/*
 * Adapter over a list of QxKnowledgeEntity records that supplies rows inflated from the
 * comment_com layout. A ViewHolud holding each row's title, content and time views is stored as
 * that row's tag. getCount and getItem read straight from the list given to the constructor, and
 * the item id is the position.
 */
package com.quarebex.bchat.Work.Knowledge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxKnowledgeDiscussEntity;

import java.util.List;

public class InfoReplyAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Backing list; must be non-null because getCount and getItem call into it directly.
	 */
	public List<QxKnowledgeDiscussEntity> lists;
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int postion) {
		return lists.get(postion);
	}

	public InfoReplyAdapter(Context context,	List<QxKnowledgeDiscussEntity> list) {
		this.context = context;
		this.lists = list;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolud viewHolud = null;
		View view = null;
		if(view==null){
			viewHolud = new ViewHolud();
			view = View.inflate(context, R.layout.comment_com, null );
			viewHolud.title = (TextView) view.findViewById(R.id.title);
			viewHolud.content = (TextView) view.findViewById(R.id.content);
			viewHolud.time = (TextView) view.findViewById(R.id.time);
			view.setTag(viewHolud);
		}else{
			view = convertView;
			viewHolud =(ViewHolud) view.getTag();
		}
		return view;
	}
	
	public class ViewHolud{
		public TextView title;
		public TextView content;
		public TextView time;
	}

}
