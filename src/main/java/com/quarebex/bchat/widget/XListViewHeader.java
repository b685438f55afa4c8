/*
 * Shows the pull-to-refresh header of a list. Its visible height follows the drag through
 * setVisiableHeight, and setState switches the arrow, progress bar and hint text. The list
 * compares the pulled height with getContentHeight to pick between normal and ready, then moves on
 * to refreshing and finally to success or fail. The look (arrow drawable, whether it flips,
 * colours and text appearance) can be set at any time. A custom arrow is kept and reapplied
 * whenever the header returns to a pull state.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarebex.bchat.R;

/**
 * XListView / PullListView 的下拉刷新头: 高度随下拉变化, 显示提示文字和上次刷新时间
 */
public class XListViewHeader extends LinearLayout {

	/** 下拉中 */
	public static final int STATE_NORMAL = 0;
	/** 松开即刷新 */
	public static final int STATE_READY = 1;
	/** 刷新中 */
	public static final int STATE_REFRESHING = 2;
	/** 刷新成功 */
	public static final int STATE_SUCCESS = 3;
	/** 刷新失败 */
	public static final int STATE_FAIL = 4;

	/**
	 * Length of each arrow flip, in milliseconds.
	 */
	private static final int ROTATE_ANIM_DURATION = 180;

	private LinearLayout mContainer;
	private View mContent;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private int mState = STATE_NORMAL;

	private Drawable mArrowDrawable;
	private boolean mRotateArrow = true;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始高度为 0
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);

		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		// These lookups run on the header itself, which works because the container is its child.
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// The up animation turns the arrow from 0 to -180 degrees about its centre, and the down
		// animation reverses it. setFillAfter keeps the arrow at its end angle once the animation
		// stops.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		// Repeating the current state returns early, so a stream of drag events doesn't keep
		// restarting the flip animation.
		if (state == mState) {
			return;
		}
		// This block picks the icon and which of the arrow and progress bar is shown. The switch
		// below sets the text and animation, while mState still holds the previous state.
		if (state == STATE_REFRESHING) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else if (state == STATE_SUCCESS || state == STATE_FAIL) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setImageResource(state == STATE_SUCCESS ? R.drawable.refresh_succeed
					: R.drawable.refresh_failed);
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		} else {
			// The success and fail states swap in their own image, so returning to a pull state
			// must restore the arrow, using the custom drawable when one was set.
			if (mArrowDrawable != null) {
				mArrowImageView.setImageDrawable(mArrowDrawable);
			} else {
				mArrowImageView.setImageResource(R.drawable.xlistview_arrow);
			}
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// The arrow only turns back down when it was flipped, that is when coming from READY.
			// From REFRESHING or SUCCESS to NORMAL it just clears.
			if (mState == STATE_READY && mRotateArrow) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			} else {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			// Clearing first makes the up flip start from the unrotated arrow.
			mArrowImageView.clearAnimation();
			if (mRotateArrow) {
				mArrowImageView.startAnimation(mRotateUpAnim);
			}
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		case STATE_SUCCESS:
			mHintTextView.setText(R.string.xlistview_header_refresh_succeed);
			break;
		case STATE_FAIL:
			mHintTextView.setText(R.string.xlistview_header_refresh_failed);
			break;
		default:
			break;
		}
		// Set last because the NORMAL case reads the old value.
		mState = state;
	}

	/** 下拉时的箭头图标 */
	public void setArrowDrawable(Drawable drawable) {
		mArrowDrawable = drawable;
		// In refreshing, success or fail the drawable is only stored, and it is applied on the
		// next move to NORMAL or READY.
		if (mState == STATE_NORMAL || mState == STATE_READY) {
			mArrowImageView.setImageDrawable(drawable);
		}
	}

	/** 下拉超过刷新位置时箭头是否翻转 */
	public void setRotateArrow(boolean rotate) {
		mRotateArrow = rotate;
	}

	public void setContentBackground(Drawable background) {
		mContent.setBackgroundDrawable(background);
	}

	public void setHintTextColor(ColorStateList color) {
		mHintTextView.setTextColor(color);
	}

	public void setTimeTextColor(ColorStateList color) {
		mTimeTextView.setTextColor(color);
	}

	public void setHintTextAppearance(int resId) {
		// 0 is taken as "no style" and leaves the text unchanged.
		if (resId != 0) {
			mHintTextView.setTextAppearance(getContext(), resId);
		}
	}

	public void setTimeTextAppearance(int resId) {
		if (resId != 0) {
			mTimeTextView.setTextAppearance(getContext(), resId);
		}
	}

	/**
	 * 上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mTimeTextView.setText(time);
	}

	public void setVisiableHeight(int height) {
		// A negative height is clamped to 0, so a drag past the top can't give the container an
		// invalid size.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the height last set, not a measured one.
		return mContainer.getLayoutParams().height;
	}

	/**
	 * 内容 (文字和图标) 的高度, 下拉超过它时松开即刷新
	 */
	public int getContentHeight() {
		// Measured height is 0 before the first layout. It then falls back to the declared height,
		// which is negative for WRAP_CONTENT and skipped. The last fallback is 60 dp; for example,
		// density 2.0 gives 120 px.
		int height = mContent.getHeight();
		if (height <= 0) {
			height = mContent.getLayoutParams() != null ? mContent.getLayoutParams().height : 0;
		}
		if (height <= 0) {
			height = (int) (60 * getResources().getDisplayMetrics().density);
		}
		return height;
	}
}
