/*
 * A progress dialog with no title bar that shows one line of text. Null or empty text falls back
 * to DEFAULT_TEXT, both in the constructor and in setText. Touching outside the dialog does not
 * close it.
 */
package com.quarebex.bchat;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

/**
 * 网络请求时的加载进度框
 */
public class LoadingDialog extends Dialog {

	private static final String DEFAULT_TEXT = "加载中...";

	private TextView mTextView;
	private String mText;

	public LoadingDialog(Context context) {
		this(context, DEFAULT_TEXT);
	}

	/**
	 * @param text
	 *            进度框上的提示文字
	 */
	public LoadingDialog(Context context, String text) {
		super(context);
		// Empty or null text is replaced here, so getText never returns null or an empty string.
		mText = TextUtils.isEmpty(text) ? DEFAULT_TEXT : text;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		mTextView = (TextView) findViewById(R.id.loading_dialog_text);
		mTextView.setText(mText);
		// This only turns off closing on outside touches; the dialog's cancelable setting is left
		// unchanged.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 修改提示文字
	 */
	public void setText(String text) {
		mText = TextUtils.isEmpty(text) ? DEFAULT_TEXT : text;
		if (mTextView != null) {
			mTextView.setText(mText);
		}
	}

	public String getText() {
		return mText;
	}
}
