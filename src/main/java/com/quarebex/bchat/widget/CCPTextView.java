/*
 * TextView that converts emoji characters in its text into images on every setText, optionally
 * only within a range set by attributes. It can also lay out a clickable comment line of one or
 * two names followed by content. All text passes through the overridden setText except in
 * setEmojiText2, which builds its own spans and emoji and hands them straight to the superclass.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quarebex.bchat.R;

/**
 * 能显示表情图片的 TextView。
 * 属性 (R.styleable.Emojicon): emojiconSize 表情边长 (默认同文字大小), emojiconTextStart /
 * emojiconTextLength 只处理这段文字, emojiconUseSystemDefault 使用系统表情不换成图片。
 */
public class CCPTextView extends TextView {

	/** 评论中名字的颜色 */
	private static final int NAME_COLOR = Color.rgb(0x57, 0x6b, 0x95);

	private int mEmojiconSize;
	private int mTextStart = 0;
	/**
	 * -1 means no limit, so conversion runs to the end of the text.
	 */
	private int mTextLength = -1;
	private boolean mUseSystemDefault = false;

	public CCPTextView(Context context) {
		super(context);
		init(null);
	}

	public CCPTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CCPTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		mEmojiconSize = (int) getTextSize();
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
			mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
			mTextStart = a.getInteger(R.styleable.Emojicon_emojiconTextStart, 0);
			mTextLength = a.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
			mUseSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
			a.recycle();
		}
		// Any setText run from the superclass constructor sees the subclass fields still at Java
		// defaults, where a range length of 0 converts nothing; setting the text again here
		// applies the attributes just read.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null) {
			text = "";
		}
		if (!mUseSystemDefault && text.length() > 0 && getContext() != null) {
			// The builder gives a spannable copy, so image spans can be added without touching the
			// caller's CharSequence.
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			// Clamps the range to the text: with 10 characters, start 3 and length 4 convert 3..7,
			// while start 20 becomes 10 and converts nothing.
			int start = Math.max(0, Math.min(mTextStart, builder.length()));
			int end = mTextLength < 0 ? builder.length() : Math.min(builder.length(), start + mTextLength);
			EmoticonUtil.addEmojis(getContext(), builder, emojiSize(), start, end);
			text = builder;
		}
		super.setText(text, type);
	}

	private int emojiSize() {
		return mEmojiconSize > 0 ? mEmojiconSize : (int) getTextSize();
	}

	/**
	 * 显示带表情的文字
	 */
	public void setEmojiText(String text) {
		setText(text == null ? "" : text);
	}

	/**
	 * 显示一条评论 "名字1[回复名字2]:  内容", 名字和内容可分别点击。
	 * 
	 * @param text
	 *            整条文字
	 * @param firstLength
	 *            开头第一个名字的长度 (0 表示不可点击)
	 * @param secondLength
	 *            紧挨 ":" 之前的第二个名字的长度 (0 表示没有)
	 * @param contentLength
	 *            结尾内容的长度
	 * @param listener
	 *            点击回调
	 */
	public void setEmojiText2(String text, int firstLength, int secondLength, int contentLength,
			final EmoticonUtil.ClickListener listener) {
		if (text == null) {
			text = "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int length = text.length();
		if (listener != null) {
			if (firstLength > 0 && firstLength <= length) {
				builder.setSpan(new NameSpan() {
					@Override
					public void onClick(View widget) {
						listener.OnClickFirst();
					}
				}, 0, firstLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Content is the last contentLength characters; a negative length counts as 0, and a
			// length beyond the text starts the content at 0.
			int contentStart = Math.max(0, length - Math.max(0, contentLength));
			if (secondLength > 0) {
				// The second name ends at the last ':' before the content. For "ab>cd: hi" with
				// lengths 2, 2 and 2, the content starts at 7 and ':' is at 5, so the second name
				// is 3..5 ("cd") and the first name is 0..2.
				int sep = contentStart > 0 ? text.lastIndexOf(':', contentStart - 1) : -1;
				int secondStart = sep - secondLength;
				// A colon at index 0, or a name that would start before index 0, leaves the second
				// name unclickable.
				if (sep > 0 && secondStart >= 0) {
					builder.setSpan(new NameSpan() {
						@Override
						public void onClick(View widget) {
							listener.OnClickSecond();
						}
					}, secondStart, sep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			if (contentLength > 0) {
				builder.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						listener.OnClickThird();
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						// Overriding without setting a colour keeps the content in the normal text
						// colour instead of the link colour, and removes the underline.
						ds.setUnderlineText(false);
					}
				}, contentStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if (!mUseSystemDefault) {
			// Emoji are converted after the click spans are set and over the whole text, so names
			// and content both get images.
			EmoticonUtil.addEmojis(getContext(), builder, emojiSize(), 0, length);
		}
		// Calls the superclass directly, so the attribute range from the overridden setText does
		// not apply here.
		super.setText(builder, BufferType.SPANNABLE);
	}

	/** 可点击的名字: 蓝色, 无下划线 */
	private abstract static class NameSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(NAME_COLOR);
			ds.setUnderlineText(false);
		}
	}
}
