/*
 * Handles a long press by showing a one-item copy menu, or by copying at once, and then puts the
 * text on the clipboard and shows a short toast. The text comes from the explicit content if it is
 * set, otherwise from a TextView's current text, otherwise an empty string. It is read once at the
 * press, before any menu appears.
 */
package com.quarebex.bchat.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.ListViewDailog;

/**
 * 长按弹出 "复制", 点击后把文字复制到剪贴板
 */
public class CopyOnLongClickListener implements View.OnLongClickListener {

	private Context mContext;
	private View mTextView;
	private String mContent;

	/**
	 * @param content
	 *            要复制的文字
	 */
	public CopyOnLongClickListener(Context context, String content) {
		this(context, null, content);
	}

	/**
	 * @param textView
	 *            显示文字的控件; content 为 null 且它是 TextView 时复制它的文字
	 * @param content
	 *            要复制的文字
	 */
	public CopyOnLongClickListener(Context context, View textView, String content) {
		mContext = context;
		mTextView = textView;
		mContent = content;
	}

	@Override
	public boolean onLongClick(View v) {
		final String text = getContent();
		// The menu is shown through an Activity's fragment manager, so with any other context, or
		// with an Activity that is finishing, the text is copied without asking.
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			ListViewDailog dailog = new ListViewDailog(mContext, new String[] { "复制" });
			dailog.setOnItemClickListener(new ListViewDailog.OnDialogItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					copy(text);
				}
			});
			dailog.show(((Activity) mContext).getFragmentManager(), "copy");
		} else {
			copy(text);
		}
		// Returning true marks the long press as handled.
		return true;
	}

	private String getContent() {
		if (mContent != null) {
			return mContent;
		}
		// mTextView is typed as View, so a view that is not a TextView falls through to the empty
		// string.
		if (mTextView instanceof TextView && ((TextView) mTextView).getText() != null) {
			return ((TextView) mTextView).getText().toString();
		}
		return "";
	}

	private void copy(String text) {
		Utils.copyToClipBoard(mContext, text);
		Toast.makeText(mContext, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}
}
