/*
 * A CheckBox drawn as a pill track with a round thumb. The constructor removes the button
 * drawable, background and text. onMeasure asks for the attribute size plus padding. onDraw paints
 * from isChecked and isEnabled alone, without the CheckBox's own drawing. Clicks toggle through
 * CheckBox, and setChecked redraws.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.quarebex.bchat.R;

/**
 * 开关按钮: 点击切换, 选中时滑块在右边、底色为绿色。
 * 属性 (R.styleable.SwitchButton): bmWidth / bmHeight 开关的宽和高。
 */
public class UISwitchButton extends CheckBox {

	private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xe5, 0xe5, 0xe5);
	private static final int COLOR_THUMB = Color.WHITE;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mBmWidth;
	private int mBmHeight;

	public UISwitchButton(Context context) {
		this(context, null);
	}

	public UISwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		// Defaults are 52 x 30 dp.
		mBmWidth = a.getDimensionPixelSize(R.styleable.SwitchButton_bmWidth, (int) (52 * density));
		mBmHeight = a.getDimensionPixelSize(R.styleable.SwitchButton_bmHeight, (int) (30 * density));
		a.recycle();
		setButtonDrawable(null);
		setBackgroundDrawable(null);
		setText("");
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = resolveSize(mBmWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(mBmHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// The switch never exceeds the attribute size and shrinks when the view is smaller.
		float width = Math.min(mBmWidth, getWidth() - getPaddingLeft() - getPaddingRight());
		float height = Math.min(mBmHeight, getHeight() - getPaddingTop() - getPaddingBottom());
		if (width <= 0 || height <= 0) {
			return;
		}
		// Half the height as corner radius gives round ends; the thumb is based on the same
		// radius.
		float radius = height / 2;
		// 底色
		mPaint.setStyle(Paint.Style.FILL);
		// The colour constants are opaque, so each setColor also clears the alpha lowered by the
		// previous draw.
		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		if (!isEnabled()) {
			mPaint.setAlpha(128);
		}
		mRect.set(left, top, left + width, top + height);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// 滑块
		mPaint.setColor(COLOR_THUMB);
		if (!isEnabled()) {
			mPaint.setAlpha(200);
		}
		// The thumb is inset by 8% of the height. At 104 x 60 px, radius 30 and inset 4.8 give a
		// 25.2 px thumb, centred 30 px in from the checked or unchecked end.
		float inset = height * 0.08f;
		float cx = isChecked() ? left + width - radius : left + radius;
		canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redraws because onDraw reads isChecked directly.
		invalidate();
	}
}
