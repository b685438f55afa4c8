/*
 * Draws a circular progress indicator with an optional centred percentage. The constructor reads
 * styled attributes and keeps maxProgress positive and progress within 0..maxProgress. setMax and
 * setProgress keep the same rule, which lets onDraw divide by maxProgress. The unreached colour
 * fills the whole disc first. The reached colour then paints over it, either as a clockwise wedge
 * from the top or as a segment rising from the bottom, chosen by fillMode.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quarebex.bchat.R;

/**
 * 带数字的圆形进度条 (语音播放进度等)。
 * 属性 (R.styleable.NumberCircleProgressBar): progress 当前进度, max_progress 最大进度,
 * progress_unreached_color / progress_reached_color 未达到 / 已达到部分的颜色,
 * progress_text_size / progress_text_color 百分比文字, progress_circle_radius 圆半径,
 * progress_text_visibility 是否显示百分比, progress_fill_mode 扇形旋转 (rotate) 或自下而上填充 (fill_upward)。
 * 默认样式取主题的 numberProgressBarStyle (R.styleable.Themes)。
 */
public class NumberCircleProgressBar extends View {

	public static final int FILL_MODE_ROTATE = 0;
	public static final int FILL_MODE_UPWARD = 1;
	/**
	 * Value of progress_text_visibility that shows the percentage; any other value hides it.
	 */
	private static final int VISIBLE = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int maxProgress;
	private int progress;
	private int unreachedColor;
	private int reachedColor;
	private float textSize;
	private int textColor;
	private float circleRadius;
	private boolean textVisible;
	private int fillMode;

	public NumberCircleProgressBar(Context context) {
		this(context, null);
	}

	public NumberCircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.numberProgressBarStyle);
	}

	public NumberCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		// scaledDensity follows the user's font scale, so it sizes the default text, while density
		// sizes the circle.
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberCircleProgressBar, defStyle, 0);
		progress = a.getInt(R.styleable.NumberCircleProgressBar_progress, 0);
		maxProgress = a.getInt(R.styleable.NumberCircleProgressBar_max_progress, 100);
		unreachedColor = a.getColor(R.styleable.NumberCircleProgressBar_progress_unreached_color,
				Color.rgb(204, 204, 204));
		reachedColor = a.getColor(R.styleable.NumberCircleProgressBar_progress_reached_color,
				Color.rgb(66, 145, 241));
		textSize = a.getDimension(R.styleable.NumberCircleProgressBar_progress_text_size, 10 * scaled);
		textColor = a.getColor(R.styleable.NumberCircleProgressBar_progress_text_color, Color.rgb(66, 145, 241));
		circleRadius = a.getDimension(R.styleable.NumberCircleProgressBar_progress_circle_radius, 20 * density);
		textVisible = a.getInt(R.styleable.NumberCircleProgressBar_progress_text_visibility, VISIBLE) == VISIBLE;
		fillMode = a.getInt(R.styleable.NumberCircleProgressBar_progress_fill_mode, FILL_MODE_ROTATE);
		a.recycle();
		// A zero or negative maximum falls back to 100, so onDraw never divides by zero.
		if (maxProgress <= 0) {
			maxProgress = 100;
		}
		progress = Math.max(0, Math.min(progress, maxProgress));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the circle's diameter plus padding on each axis; resolveSize lets an exact or
		// smaller parent size win.
		int size = (int) (circleRadius * 2) + getPaddingLeft() + getPaddingRight();
		int w = resolveSize(size, widthMeasureSpec);
		int h = resolveSize((int) (circleRadius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The circle shrinks to fit the smaller half-dimension, so a small view still shows a
		// whole circle.
		float radius = Math.min(circleRadius, Math.min(cx, cy));
		if (radius <= 0) {
			return;
		}
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		float fraction = (float) progress / maxProgress;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(unreachedColor);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(reachedColor);
		if (fillMode == FILL_MODE_UPWARD) {
			// 从底部向上填充: 弦以下的部分
			float angle = (float) Math.toDegrees(Math.acos(1 - 2 * fraction));
			// Angles run clockwise from three o'clock, so 90 is the bottom; useCenter false closes
			// the arc with the chord.
			canvas.drawArc(oval, 90 - angle, angle * 2, false, paint);
		} else {
			// Starts at twelve o'clock and sweeps clockwise as a pie wedge, e.g. 25 of 100 gives a
			// 90 degree quarter.
			canvas.drawArc(oval, -90, 360 * fraction, true, paint);
		}

		if (textVisible) {
			// The percentage is truncated, so 2 of 3 shows 66%.
			String text = (int) (fraction * 100) + "%";
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			float textWidth = paint.measureText(text);
			// ascent is negative, so subtracting the half-sum of descent and ascent centres the
			// glyphs on cy.
			canvas.drawText(text, cx - textWidth / 2, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	public int getMax() {
		return maxProgress;
	}

	/**
	 * 最大进度 (大于 0)
	 */
	public void setMax(int max) {
		// Non-positive values are ignored, which keeps the division in onDraw valid.
		if (max > 0) {
			maxProgress = max;
			if (progress > maxProgress) {
				progress = maxProgress;
			}
			postInvalidate();
		}
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * 当前进度 (0..max)
	 */
	public void setProgress(int progress) {
		// Clamps the value, e.g. -5 becomes 0 and 150 with a maximum of 100 becomes 100;
		// postInvalidate allows calls off the UI thread.
		this.progress = Math.max(0, Math.min(progress, maxProgress));
		postInvalidate();
	}
}
