/*
 * Loads the emoji table once into three static structures filled in one loop: a list of codes, a
 * list of drawable ids at the same indices, and a code-to-id map for lookup. The public getters
 * load it on demand, and addEmojis scans text for codes and attaches image spans. If
 * App.getInstance() is null the table stays empty and the count is 0.
 */
package com.quarebex.bchat.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.quarebex.bchat.App;
import com.quarebex.bchat.R;

/**
 * 表情: R.array.emoji_code (表情的 Unicode 字符) 与 R.array.emoji_code_file (同一位置的表情图片名)
 * 组成表情表; 文字中的表情字符显示成对应的图片。
 */
public class EmoticonUtil {

	/** 评论里名字和内容的点击 */
	public interface ClickListener {
		/** 第一个名字 (评论者) */
		void OnClickFirst();

		/** 第二个名字 (被回复者) */
		void OnClickSecond();

		/** 评论内容 */
		void OnClickThird();
	}

	private static final List<String> sCodes = new ArrayList<String>();
	private static final List<Integer> sResIds = new ArrayList<Integer>();
	/**
	 * Duplicate codes keep both list entries, but the map holds only the last drawable id.
	 */
	private static final HashMap<String, Integer> sCodeToRes = new HashMap<String, Integer>();
	/** 最长的表情字符串长度 (char 数) */
	private static int sMaxCodeLength = 0;

	/**
	 * 读取表情表 (只读一次); Context 取自 App.getInstance()
	 */
	public static synchronized void initEmoji() {
		if (!sCodes.isEmpty()) {
			return;
		}
		Context context = App.getInstance();
		if (context == null) {
			return;
		}
		initEmoji(context);
	}

	private static synchronized void initEmoji(Context context) {
		if (!sCodes.isEmpty()) {
			return;
		}
		Resources res = context.getResources();
		String[] codes = res.getStringArray(R.array.emoji_code);
		String[] files = res.getStringArray(R.array.emoji_code_file);
		// Pairs are read up to the shorter array; entries whose drawable name does not resolve or
		// whose code is empty are skipped, so table indices can differ from array indices.
		int count = Math.min(codes.length, files.length);
		for (int i = 0; i < count; i++) {
			int resId = res.getIdentifier(files[i], "drawable", context.getPackageName());
			if (resId == 0 || TextUtils.isEmpty(codes[i])) {
				continue;
			}
			sCodes.add(codes[i]);
			sResIds.add(resId);
			sCodeToRes.put(codes[i], resId);
			sMaxCodeLength = Math.max(sMaxCodeLength, codes[i].length());
		}
	}

	/**
	 * @return 表情个数
	 */
	public static int getEmojiCount() {
		initEmoji();
		return sCodes.size();
	}

	/**
	 * @return 第 position 个表情的字符
	 */
	public static String getEmojiCode(int position) {
		initEmoji();
		return sCodes.get(position);
	}

	/**
	 * @return 第 position 个表情的图片资源
	 */
	public static int getEmojiResId(int position) {
		initEmoji();
		return sResIds.get(position);
	}

	/**
	 * 把文字中的表情字符换成图片
	 * 
	 * @param text
	 *            文字
	 * @param emojiSize
	 *            表情图片的边长 (px)
	 * @param useSystemDefault
	 *            true 时保留系统自带的表情字符, 不换成图片
	 */
	public static CharSequence emoji2CharSequence(Context context, String text, int emojiSize,
			boolean useSystemDefault) {
		if (text == null) {
			return "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (useSystemDefault) {
			return builder;
		}
		addEmojis(context, builder, emojiSize, 0, builder.length());
		return builder;
	}

	/**
	 * 在 text 的 [start, end) 范围里给表情字符加上图片
	 */
	public static void addEmojis(Context context, android.text.Spannable text, int emojiSize, int start,
			int end) {
		if (sCodes.isEmpty()) {
			// Falls back to the passed context when there is no application context;
			// initEmoji(Context) returns at once if the table is already filled.
			initEmoji(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		// sMaxCodeLength stays 0 while the table is empty, so nothing can match.
		if (sMaxCodeLength == 0 || text == null) {
			return;
		}
		end = Math.min(end, text.length());
		// 先去掉这段里旧的表情图片
		ImageSpan[] old = text.getSpans(start, end, ImageSpan.class);
		// Other ImageSpans in the range are kept; clearing EmojiSpans lets the same range be
		// processed again without stacked images.
		for (ImageSpan span : old) {
			if (span instanceof EmojiSpan) {
				text.removeSpan(span);
			}
		}
		String str = text.toString();
		int i = start;
		while (i < end) {
			int matched = 0;
			Integer resId = null;
			// Longest match first, from sMaxCodeLength capped at the chars left down to 1.
			// Example: with codes "AB" and "A" in the table, "ABC" at index 0 matches "AB".
			for (int len = Math.min(sMaxCodeLength, end - i); len > 0; len--) {
				Integer id = sCodeToRes.get(str.substring(i, i + len));
				if (id != null) {
					matched = len;
					resId = id;
					break;
				}
			}
			if (resId != null) {
				Drawable drawable = context.getResources().getDrawable(resId);
				if (drawable != null) {
					// A non-positive emojiSize uses the drawable's intrinsic height for both
					// sides, so the image is square.
					int size = emojiSize > 0 ? emojiSize : drawable.getIntrinsicHeight();
					drawable.setBounds(0, 0, size, size);
					text.setSpan(new EmojiSpan(drawable), i, i + matched, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				i += matched;
			} else {
				// With no match the scan moves one code point, so a surrogate pair is never split.
				i += Character.charCount(str.codePointAt(i));
			}
		}
	}

	/** 表情图片 */
	static class EmojiSpan extends ImageSpan {
		EmojiSpan(Drawable drawable) {
			super(drawable, ImageSpan.ALIGN_BOTTOM);
		}
	}
}
