/*
 * Lists discussion entries as one styled line each, built from HTML with names in the color
 * #597b9e and the text escaped.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxDiscussEntity;

import java.util.List;

public class TaskScheduleDisAdapter extends BaseAdapter {

	private Context context;
	private List<QxDiscussEntity> discussList;


	public TaskScheduleDisAdapter(Context context, List<QxDiscussEntity> discussList) {
		this.context = context;
		this.discussList = discussList;
	}
	
	@Override
	public int getCount() {
		return discussList == null?0:discussList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null and 0 for every position; rows read their entry straight from discussList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.task_schedule_dis_item, null);

			holder.tvDiscuss = (TextView) convertView
					.findViewById(R.id.tvDiscuss);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		QxDiscussEntity discussEntity = discussList.get(position);

		if (discussEntity != null) {
			Spanned strHtml;
			// replyId 0 means a plain comment, shown as "name：content"; any other value shows
			// "name回复replyName：content", where 回复 means "replied to".
			if (discussEntity.replyId == 0) {
				strHtml = Html.fromHtml("<font color='#597b9e'>"
						+ escape(discussEntity.userName) + "</font>："
						+ escape(discussEntity.content));
			} else {
				strHtml = Html.fromHtml("<font color='#597b9e'>"
						+ escape(discussEntity.userName) + "</font>回复<font color='#597b9e'>"
						+ escape(discussEntity.replyName) + "</font>："
						+ escape(discussEntity.content));
			}

			holder.tvDiscuss.setText(strHtml);
		}

		return convertView;
	}

	/**
	 * String.valueOf turns null into "null", and htmlEncode escapes characters such as < and & so
	 * user text is shown literally instead of being parsed as markup by Html.fromHtml.
	 */
	private static String escape(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	private class ViewHolder {

		TextView tvDiscuss;
	}

}
