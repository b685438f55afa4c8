/*
 * A text view plus a toggle button, with collapsing decided during measurement. setEmojiText sets
 * mRelayout, and the next onMeasure measures the text at unlimited lines with the button hidden;
 * only if it runs past mMaxCollapsedLines does it clamp the text when collapsed, show the button
 * and measure again. onClick flips the state, records it under mPosition in the caller's array,
 * sets the line limit directly and fades the text in. Later measures without new text take the
 * plain path and keep that limit.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;

/**
 * 可折叠的文本: 超过 maxCollapsedLines 行时折叠显示, 点 "全文" / "收起" 切换。
 * 列表里使用时, 各行的折叠状态存在调用者给的 SparseBooleanArray 里 (true 为折叠)。
 * 属性 (R.styleable.ExpandableTextView): maxCollapsedLines 折叠时的行数, animDuration 动画时长,
 * animAlphaStart 动画开始时文字的透明度, expandDrawable / collapseDrawable 切换按钮的图标。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final int MAX_COLLAPSED_LINES = 6;
	private static final int DEFAULT_ANIM_DURATION = 300;
	private static final float DEFAULT_ANIM_ALPHA_START = 0.7f;

	private CCPTextView mTv;
	private TextView mButton;

	/**
	 * Set by setEmojiText so the two-pass measure runs once per new text.
	 */
	private boolean mRelayout;
	private boolean mCollapsed = true;
	private int mMaxCollapsedLines;
	private int mAnimationDuration;
	private float mAnimAlphaStart;
	private Drawable mExpandDrawable;
	private Drawable mCollapseDrawable;

	private SparseBooleanArray mCollapsedStatus;
	private int mPosition;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		mMaxCollapsedLines = a.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, MAX_COLLAPSED_LINES);
		mAnimationDuration = a.getInt(R.styleable.ExpandableTextView_animDuration, DEFAULT_ANIM_DURATION);
		mAnimAlphaStart = a.getFloat(R.styleable.ExpandableTextView_animAlphaStart, DEFAULT_ANIM_ALPHA_START);
		mExpandDrawable = a.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
		mCollapseDrawable = a.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);
		a.recycle();

		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.expandable_text_view, this, true);
		mTv = (CCPTextView) findViewById(R.id.expandable_text);
		mButton = (TextView) findViewById(R.id.expand_colapse);
		mTv.setAutoLinkMask(Linkify.WEB_URLS);
		mTv.setMovementMethod(LinkMovementMethod.getInstance());
		mButton.setOnClickListener(this);
		updateButton();
	}

	@Override
	public void onClick(View view) {
		// The button is visible only after onMeasure found more lines than the limit.
		if (mButton.getVisibility() != View.VISIBLE) {
			return;
		}
		mCollapsed = !mCollapsed;
		if (mCollapsedStatus != null) {
			mCollapsedStatus.put(mPosition, mCollapsed);
		}
		updateButton();
		// Setting the limit here skips the two-pass measure; requestLayout below lays the view out
		// at its new height.
		mTv.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
		if (mAnimationDuration > 0) {
			AlphaAnimation animation = new AlphaAnimation(mAnimAlphaStart, 1.0f);
			animation.setDuration(mAnimationDuration);
			mTv.startAnimation(animation);
		}
		requestLayout();
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
		// 文字占满了整个控件, 长按落在文字上
		mTv.setOnLongClickListener(l);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mRelayout || getVisibility() == View.GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		mRelayout = false;

		// 先按全部行数测量, 看是否需要折叠
		mButton.setVisibility(View.GONE);
		mTv.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example with the default limit of 6: 4 lines leave the button hidden and no limit; 10
		// lines while collapsed show 6 lines and the button.
		if (mTv.getLineCount() <= mMaxCollapsedLines) {
			return;
		}
		if (mCollapsed) {
			mTv.setMaxLines(mMaxCollapsedLines);
		}
		mButton.setVisibility(View.VISIBLE);
		updateButton();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 显示带表情的文字
	 * 
	 * @param collapsedStatus
	 *            列表各行的折叠状态 (没有记录的行为折叠)
	 * @param position
	 *            本行在列表里的位置
	 */
	public void setEmojiText(String text, SparseBooleanArray collapsedStatus, int position) {
		mCollapsedStatus = collapsedStatus;
		mPosition = position;
		// Rows with no recorded state, or no array at all, start collapsed; the array is written
		// only by onClick.
		mCollapsed = collapsedStatus == null ? true : collapsedStatus.get(position, true);
		clearAnimation();
		setEmojiText(text);
	}

	/**
	 * 显示带表情的文字 (折叠状态不变)
	 */
	public void setEmojiText(String text) {
		mRelayout = true;
		mTv.setEmojiText(text);
		updateButton();
		requestLayout();
	}

	public CharSequence getText() {
		return mTv.getText();
	}

	private void updateButton() {
		mButton.setText(mCollapsed ? R.string.expandable_text_expand : R.string.expandable_text_collapse);
		Drawable icon = mCollapsed ? mExpandDrawable : mCollapseDrawable;
		mButton.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
	}
}
