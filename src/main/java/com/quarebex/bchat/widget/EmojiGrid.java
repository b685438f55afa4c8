/*
 * One page of an emoji panel: a GridView from the inflated layout shows a slice of EmoticonUtil's
 * emoji table followed by a delete cell. setEmojiRange picks the slice and refreshes the inner
 * adapter; until it is called the count is zero and only the delete cell shows. Taps are mapped
 * back to a table index and passed to the listener, if one is set.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;

/**
 * 表情面板的一页: 一段表情 (EmoticonUtil 的表情表) 加最后一格 "删除"
 */
public class EmojiGrid extends LinearLayout {

	/** 表情被点击 */
	public interface OnEmojiItemClickListener {
		/**
		 * @param emojiid
		 *            表情图片的资源 id
		 * @param emojiName
		 *            表情的字符 (插入到文字中)
		 */
		void onEmojiItemClick(int emojiid, String emojiName);

		/** 点击了 "删除" */
		void onEmojiDelClick();
	}

	private GridView mGridView;
	private int mStart;
	private int mCount;
	private OnEmojiItemClickListener mListener;
	private final EmojiAdapter mAdapter = new EmojiAdapter();

	public EmojiGrid(Context context) {
		super(context);
		init(context);
	}

	public EmojiGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.emoji_grid, this, true);
		mGridView = (GridView) findViewById(R.id.emoji_panel_grid);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener == null) {
					return;
				}
				// The delete cell sits right after the last emoji, at position mCount; an emoji's
				// table index is mStart plus its grid position.
				if (position == mCount) {
					mListener.onEmojiDelClick();
				} else if (position < mCount) {
					mListener.onEmojiItemClick(EmoticonUtil.getEmojiResId(mStart + position),
							EmoticonUtil.getEmojiCode(mStart + position));
				}
			}
		});
	}

	/**
	 * 显示表情表中从 start 开始的 count 个表情 (超出表情表的部分不显示)
	 */
	public void setEmojiRange(int start, int count) {
		int total = EmoticonUtil.getEmojiCount();
		// Both values are clamped to the table. Example with 100 emojis: start 95, count 20 gives
		// mStart 95, mCount 5; start 120 gives mStart 100, mCount 0, leaving only the delete cell;
		// a negative start becomes 0.
		mStart = Math.max(0, Math.min(start, total));
		mCount = Math.max(0, Math.min(count, total - mStart));
		mAdapter.notifyDataSetChanged();
	}

	public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
		mListener = listener;
	}

	private class EmojiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 表情加 "删除"
			return mCount + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < mCount ? EmoticonUtil.getEmojiCode(mStart + position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell may have shown either kind, so the image and the delete text both
			// get their visibility reset each time.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.emoji_grid_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.emoji_id);
			TextView del = (TextView) convertView.findViewById(R.id.emoji_del_text);
			if (position < mCount) {
				image.setImageResource(EmoticonUtil.getEmojiResId(mStart + position));
				image.setVisibility(View.VISIBLE);
				del.setVisibility(View.GONE);
			} else {
				image.setImageDrawable(null);
				image.setVisibility(View.GONE);
				del.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
