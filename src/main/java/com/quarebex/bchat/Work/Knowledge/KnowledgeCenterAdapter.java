/*
 * Lists discussion entries with a fixed avatar image, the creator's name, the time and the
 * content, and offers one shared popup with praise and reply buttons. The popup is built once in
 * the constructor from comment_dialog. Each row's comment icon shows it below the icon and sets
 * isShowPw, and setDelete closes it again while that flag is set. The adapter itself handles
 * clicks on both popup buttons and only shows a toast for each.
 */
package com.quarebex.bchat.Work.Knowledge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxKnowledgeDiscussEntity;
import com.quarebex.bchat.utils.Utils;

import java.util.List;

public class KnowledgeCenterAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private List<QxKnowledgeDiscussEntity> lists;
	/**
	 * AQuery supplied by the caller and used to load every row's avatar; it is not released here.
	 */
	public AQuery aq;
	private PopupWindow pw;

	public KnowledgeCenterAdapter(Context context,
			List<QxKnowledgeDiscussEntity> lists, AQuery aq) {
		this.context = context;
		this.lists = lists;
		this.aq = aq;
		// One popup, sized to its content, is shared by all rows.
		pw = new PopupWindow(View.inflate(context, R.layout.comment_dialog,
				null), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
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

	public class ViewHoulde {
		public ImageView iv_head;
		public TextView tv_name;

		public TextView document_name;
		public ImageView iv_comment;
		public TextView time;
		public TextView document;
		public TextView issueDocu;
		public ImageView iv_h;

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {

		// viewHoulde starts as null, so each call inflates a new document_itme row.
		ViewHoulde viewHoulde = null;
		// 取得组件
		if (viewHoulde == null) {
			viewHoulde = new ViewHoulde();
			convertView = View.inflate(context, R.layout.document_itme, null);
			viewHoulde.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			viewHoulde.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHoulde.issueDocu = (TextView) convertView
					.findViewById(R.id.issueDocu);
			viewHoulde.time = (TextView) convertView.findViewById(R.id.time);
			viewHoulde.document = (TextView) convertView
					.findViewById(R.id.document);
			viewHoulde.iv_h = (ImageView) convertView.findViewById(R.id.iv_h);
			viewHoulde.document_name = (TextView) convertView
					.findViewById(R.id.document_name);
			viewHoulde.iv_comment = (ImageView) convertView
					.findViewById(R.id.iv_comment);
			convertView.setTag(viewHoulde);
		} else {
			viewHoulde = (ViewHoulde) convertView.getTag();
		}

		// Every row gets the same fixed image at 52x52, whatever the entry holds.
		aq.id(viewHoulde.iv_head).width(52).height(52)
				.image("http://203.0.113.10/pub/work/knowledge/image/2014111217430098301836.png");

		viewHoulde.tv_name.setText(lists.get(postion).createName);
		viewHoulde.time.setText(Utils.stringForTime((int) lists.get(postion).createTime));
		viewHoulde.document.setText(lists.get(postion).content);

		// Kept final so the click listener can anchor the popup to this row's icon.
		final View view = viewHoulde.iv_comment;
		viewHoulde.iv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first lets a tap on another row move the popup there, since showing a
				// popup that is already showing fails.
				if (pw != null) {
					pw.dismiss();
				}
				// Shown 40 px above the normal drop-down position, so it overlaps the icon.
				pw.showAsDropDown(view, 0, -40);
				isShowPw = true;
			}

		});
		// Binds the popup buttons again on each getView; the result is the same each time because
		// the listener is always this adapter.
		popuWindownListner();
		return convertView;
	}

	public void popuWindownListner() {

		View pV = pw.getContentView();
		Button bt_praise = (Button) pV.findViewById(R.id.bt_praise);
		Button bt_reply = (Button) pV.findViewById(R.id.bt_reply);
		bt_praise.setOnClickListener(this);
		bt_reply.setOnClickListener(this);

	}

	/**
	 * True from a comment-icon tap until setDelete closes the popup.
	 */
	private boolean isShowPw = false;

	/**
	 * Closes the popup only if a row has opened it since the last close made here.
	 */
	public void setDelete() {

		if (pw != null && isShowPw) {
			pw.dismiss();
			isShowPw = false;
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the popup button ids; any other id does nothing.
		switch (v.getId()) {
		case R.id.bt_praise:
			Toast.makeText(context, "点击赞了", Toast.LENGTH_SHORT).show();
			break;
		case R.id.bt_reply:
			Toast.makeText(context, "点击回复了", Toast.LENGTH_SHORT).show();
			break;

		}

	}
}
