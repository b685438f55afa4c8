/*
 * Binds each QxDiscussEntity to a row with avatar, name, formatted time and content, then fills
 * llReply with one inflated TextView per QxBackDiscuss reply. Tapping the content sends the
 * discussion's ids to reply(), and tapping a reply sends that reply's ids; both carry the same row
 * position. The host must be a TaskDiscuss, since it is both the inflater context and the receiver
 * of itemAddDiscuss.
 */
package com.quarebex.bchat.Work.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxBackDiscuss;
import com.quarebex.bchat.SeiviceReturn.QxDiscussEntity;
import com.quarebex.bchat.Work.TaskCenter.TaskDiscuss;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.List;

/**
 * 旧任务讨论列表：每条讨论显示头像、名字、时间、内容，下面是它的回复。
 * 点讨论或其中一条回复，回调 TaskDiscuss.itemAddDiscuss(行号, 被回复的 id, 被回复人 id)。
 */
public class TaskDiscussAdapter extends BaseAdapter {

	/**
	 * This is typed as TaskDiscuss rather than Context so that reply() can call itemAddDiscuss on
	 * it; it is also used as the inflater context.
	 */
	private TaskDiscuss context;
	private List<QxDiscussEntity> discussList;

	public TaskDiscussAdapter(TaskDiscuss context, List<QxDiscussEntity> discussList) {
		this.context = context;
		this.discussList = discussList;
	}

	@Override
	public int getCount() {
		return discussList == null ? 0 : discussList.size();
	}

	@Override
	public Object getItem(int position) {
		return discussList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.task_discuss_item, null);
			holder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.llReply = (LinearLayout) convertView.findViewById(R.id.llReply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final QxDiscussEntity discuss = discussList.get(position);
		// Replies are cleared before anything else, because a recycled row would otherwise keep
		// the previous discussion's reply views, even for a null entry.
		holder.llReply.removeAllViews();
		if (discuss == null) {
			return convertView;
		}
		// The default avatar is set before the async load so a recycled row does not flash the
		// previous user's icon.
		holder.ivHead.setImageResource(R.drawable.work_group_my_image);
		if (discuss.userIcon != null && discuss.userIcon.length() > 0) {
			ImageLoader.getInstance().displayImage(discuss.userIcon, holder.ivHead);
		}
		holder.tvName.setText(discuss.userName == null ? "" : discuss.userName);
		// Only a non-null time goes through TimeCalculate.timeToDateTask; a null time shows as
		// empty text.
		holder.tvTime.setText(discuss.time == null ? "" : TimeCalculate.timeToDateTask(discuss.time));
		holder.tvContent.setText(discuss.content == null ? "" : discuss.content);
		// Only the content text is clickable for replying to the discussion itself, not the whole
		// row.
		holder.tvContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reply(position, discuss.discussId, discuss.createUserId);
			}
		});

		if (discuss.discussList != null) {
			// Reply views are rebuilt on every bind rather than recycled; null replies are
			// skipped.
			for (final QxBackDiscuss back : discuss.discussList) {
				if (back == null) {
					continue;
				}
				// Inflating with llReply as parent but without attaching keeps the layout params
				// of the reply item.
				TextView tvReply = (TextView) LayoutInflater.from(context).inflate(R.layout.task_discuss_reply_item, holder.llReply, false);
				String name = back.userName == null ? "" : back.userName;
				// With a reply target the text reads "name回复target: content"; without one it reads
				// "name: content". For example, A answering B with "ok" gives "A回复B: ok".
				if (back.replyName != null && back.replyName.length() > 0) {
					tvReply.setText(name + "回复" + back.replyName + ": " + (back.content == null ? "" : back.content));
				} else {
					tvReply.setText(name + ": " + (back.content == null ? "" : back.content));
				}
				tvReply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A reply to a reply keeps the row position but passes the reply's own
						// discussId and creator.
						reply(position, back.discussId, back.createUserId);
					}
				});
				holder.llReply.addView(tvReply);
			}
		}
		// The reply area is hidden when no non-null reply was added, including when the list is
		// null.
		holder.llReply.setVisibility(holder.llReply.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Null ids are passed to itemAddDiscuss as 0.
	 */
	private void reply(int position, Long replyId, Long createUserId) {
		context.itemAddDiscuss(position, replyId == null ? 0 : replyId, createUserId == null ? 0 : createUserId);
	}

	/**
	 * Caches the five views of one discussion row; llReply is refilled on each bind.
	 */
	private class ViewHolder {
		CircleImageView ivHead;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
		LinearLayout llReply;
	}
}
