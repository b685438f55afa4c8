/*
 * Binds a list of work-group message entries to recycled list rows. getView inflates a row only
 * when none is offered for reuse, caching its views in a ViewHolder kept as the row's tag. It then
 * fills the avatar, nickname and formatted creation time, and picks between a praise icon and the
 * message text from dyMsgIsPraise. Finally, messageType picks the right-hand preview: a picture, a
 * text digest or a fixed icon for the entry's type. The list passed to the constructor is kept by
 * reference, so changes the caller makes to it are what getCount and getItem read.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.WorkGroupMessageEntity;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.List;

public class WorkGroupMessageAdapter extends BaseAdapter {

	/**
	 * Kept by reference from the constructor; the adapter never copies or replaces it.
	 */
	private List<WorkGroupMessageEntity.dyMsgList> dyMsgList;
	private Context mContext;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;

	public WorkGroupMessageAdapter(Context context, List<WorkGroupMessageEntity.dyMsgList> list) {
		this.dyMsgList = list;
		mContext = context;
		imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return dyMsgList.size();
	}

	@Override
	public WorkGroupMessageEntity.dyMsgList getItem(int position) {
		return dyMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WorkGroupMessageEntity.dyMsgList megItem = getItem(position);
		ViewHolder holder = null;
		// Views are looked up once per inflated row and cached in the holder, so reused rows skip
		// every findViewById call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.work_group_message_item,
					null);
			holder = new ViewHolder();
			holder.messageCircleRiv = (CircleImageView) convertView
					.findViewById(R.id.message_circle_riv);
			holder.messageNameTv = (TextView) convertView
					.findViewById(R.id.message_name_tv);
			holder.messageTimeTv = (TextView) convertView
					.findViewById(R.id.message_time_tv);
			holder.messageContentCtv = (CCPTextView) convertView
					.findViewById(R.id.message_content_ctv);
			holder.messagePraiseTv = (ImageView) convertView
					.findViewById(R.id.message_praise_iv);
			holder.messageIconIv = (ImageView) convertView
					.findViewById(R.id.message_icon_iv);
			holder.messageDigestCtv = (CCPTextView) convertView
					.findViewById(R.id.message_digest_ctv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bound view is set on each call because a reused row still shows the previous
		// item's values.
		imageLoader.displayImage(megItem.dyMsgIcon, holder.messageCircleRiv);
		holder.messageNameTv.setText(megItem.dyMsgNickname);
		holder.messageTimeTv.setText(ScheduleTimeUtils.timestampToTime(megItem.dyMsgCreateTime.longValue()));

		// dyMsgIsPraise 1 shows only the praise icon, 3 shows only the emoji-capable content text,
		// and any other value (for example 2) hides both.
		if (megItem.dyMsgIsPraise == 1) {
			holder.messagePraiseTv.setVisibility(View.VISIBLE);
			holder.messageContentCtv.setVisibility(View.GONE);
		} else if (megItem.dyMsgIsPraise == 3) {
			holder.messagePraiseTv.setVisibility(View.GONE);
			holder.messageContentCtv.setVisibility(View.VISIBLE);
			holder.messageContentCtv.setEmojiText(megItem.dyMsgContent);
		} else {
			holder.messagePraiseTv.setVisibility(View.GONE);
			holder.messageContentCtv.setVisibility(View.GONE);
		}
		// Each branch of messageType sets the visibility of both the digest and the icon, so a
		// reused row never keeps the last item's preview state.
		messageType(megItem,holder);
		return convertView;
	}

	class ViewHolder {
		private CircleImageView messageCircleRiv;
		private TextView messageNameTv;
		private TextView messageTimeTv;
		private CCPTextView messageContentCtv;
		private ImageView messagePraiseTv;
		private ImageView messageIconIv;
		private CCPTextView messageDigestCtv;
	}
	
	/**
	 * A non-empty picture URL wins over the type. Otherwise type "1" or "" shows the text digest
	 * when there is content, and any other type is parsed as a number to choose a fixed icon.
	 */
	private void messageType(WorkGroupMessageEntity.dyMsgList megItem, ViewHolder holder){
		if (!TextUtils.isEmpty(megItem.dyPicUrl)) {
			holder.messageDigestCtv.setVisibility(View.GONE);
			holder.messageIconIv.setVisibility(View.VISIBLE);
			imageLoader.displayImage(megItem.dyPicUrl, holder.messageIconIv);
		} else if(megItem.dyType.equals("1") || megItem.dyType.equals("")){
			if (!TextUtils.isEmpty(megItem.dyContent)){
				holder.messageDigestCtv.setVisibility(View.VISIBLE);
				holder.messageIconIv.setVisibility(View.GONE);
				holder.messageDigestCtv.setEmojiText(megItem.dyContent);
			} else {
				holder.messageDigestCtv.setVisibility(View.GONE);
				holder.messageIconIv.setVisibility(View.GONE);
			}

		} else {
			holder.messageDigestCtv.setVisibility(View.GONE);
			holder.messageIconIv.setVisibility(View.VISIBLE);
			// For example, dyType "3" shows the task drawable. Types 4 and 6 show a transparent
			// colour resource, and types 5, 7, 8 and 9 share the sign drawable.
			switch (Integer.parseInt(megItem.dyType)) {
			case 2:
				holder.messageIconIv
						.setImageResource(R.drawable.work_group_schedule);
				break;
			case 3:
				holder.messageIconIv.setImageResource(R.drawable.work_group_task);
				break;
			case 4:
				holder.messageIconIv.setImageResource(R.color.transparent);
				break;
			case 5:
				holder.messageIconIv.setImageResource(R.drawable.work_group_sign);
				break;
			case 6:
				holder.messageIconIv.setImageResource(R.color.transparent);
				break;
			case 7:
				holder.messageIconIv.setImageResource(R.drawable.work_group_sign);
				break;
			case 8:
				holder.messageIconIv.setImageResource(R.drawable.work_group_sign);
				break;
			case 9:
				holder.messageIconIv.setImageResource(R.drawable.work_group_sign);
				break;
			}
		}
		
	}

}
