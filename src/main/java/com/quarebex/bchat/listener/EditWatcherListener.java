/*
 * Caps one EditText at a fixed number of characters: after each edit, characters past the limit
 * are cut, the cursor is moved back into the remaining text and a toast names the limit.
 */
package com.quarebex.bchat.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 限制输入框的字数: 超出时截掉多出的部分并提示
 */
public class EditWatcherListener implements TextWatcher {

	private Activity mActivity;
	private EditText mEditText;
	private int mMaxLength;

	/**
	 * @param maxLength
	 *            最多的字数
	 */
	public EditWatcherListener(Activity activity, EditText editText, int maxLength) {
		mActivity = activity;
		mEditText = editText;
		mMaxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > mMaxLength) {
			int selection = mEditText.getSelectionEnd();
			s.delete(mMaxLength, s.length());
			// The cursor may sit past the cut; with limit 10 and cursor at 12 it moves to 10.
			mEditText.setSelection(Math.min(selection, s.length()));
			Toast.makeText(mActivity, "最多只能输入" + mMaxLength + "个字", Toast.LENGTH_SHORT).show();
		}
	}
}
