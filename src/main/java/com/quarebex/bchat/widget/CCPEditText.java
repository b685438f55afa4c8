/*
 * EditText that turns emoji characters into images as they are typed or inserted, unless the
 * use-system-default attribute is set. Image size comes from the emojiconSize attribute or from
 * the text size. The input connection handed to the input method is kept so other code can send
 * key events through it.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.quarebex.bchat.R;

/**
 * 能输入和显示表情图片的 EditText。
 * 属性 (R.styleable.Emojicon): emojiconSize 表情边长 (默认同文字大小),
 * emojiconUseSystemDefault 使用系统表情不换成图片。
 */
public class CCPEditText extends EditText {

	private int mEmojiconSize;
	private boolean mUseSystemDefault = false;
	private InputConnection mInputConnection;

	public CCPEditText(Context context) {
		super(context);
		init(null);
	}

	public CCPEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CCPEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		mEmojiconSize = (int) getTextSize();
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
			mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
			mUseSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
			a.recycle();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 输入 (包括键盘输入的系统表情) 后把新加的表情字符显示成图片
		if (!mUseSystemDefault && lengthAfter > 0 && text instanceof Spannable && getContext() != null) {
			EmoticonUtil.addEmojis(getContext(), (Spannable) text, emojiSize(), start, start + lengthAfter);
		}
	}

	private int emojiSize() {
		// Falls back to the current text size while the size is 0, which is also its value if a
		// text change arrives before init has run.
		return mEmojiconSize > 0 ? mEmojiconSize : (int) getTextSize();
	}

	/**
	 * 在光标处插入 (替换选中的) 带表情的文字
	 */
	public void setEmojiText(String text) {
		if (text == null) {
			return;
		}
		Editable editable = getText();
		int start = Math.max(getSelectionStart(), 0);
		int end = Math.max(getSelectionEnd(), 0);
		// Orders the ends so that a selection made backwards is still replaced correctly.
		if (start > end) {
			int t = start;
			start = end;
			end = t;
		}
		editable.replace(start, end, text);
		// Puts the cursor after the inserted text; the min guards against the editable being
		// shorter after replace, for example if an input filter trimmed it.
		setSelection(Math.min(start + text.length(), editable.length()));
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		mInputConnection = super.onCreateInputConnection(outAttrs);
		return mInputConnection;
	}

	/**
	 * 输入连接 (用于发送删除键等); 输入法还没有连接时新建一个
	 */
	public InputConnection getInputConnection() {
		if (mInputConnection == null) {
			// Without a live input method connection, one is created from a blank EditorInfo and
			// cached for later calls.
			mInputConnection = super.onCreateInputConnection(new EditorInfo());
		}
		return mInputConnection;
	}
}
