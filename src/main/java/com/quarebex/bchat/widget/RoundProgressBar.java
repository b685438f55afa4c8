/*
 * Draws a ring with a progress arc from twelve o'clock, or a filled pie in FILL style, inside the
 * square at the view's top-left whose side is the smaller dimension. The synchronized setters keep
 * progress within 0..max. max may be 0, which draws no sweep and shows 0%.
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
 * 圆形进度条: 灰色圆环上画出进度弧, 中间显示百分比。
 * 属性 (R.styleable.RoundProgressBar): roundColor 圆环颜色, roundProgressColor 进度颜色,
 * roundWidth 圆环宽度, textColor / textSize 百分比文字, max 最大值,
 * textIsDisplayable 是否显示百分比, style 空心 (STROKE) 或实心 (FILL)。
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint();
	private final RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.rgb(0xdd, 0xdd, 0xdd));
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 12 * density);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		// Pulls the radius in by half the stroke so the ring stays inside the square. A 100 px
		// view with a 6 px stroke gives centre 50 and radius 47, so the stroke spans 44 to 50 px
		// from the centre.
		float radius = centre - roundWidth / 2;
		if (radius <= 0) {
			return;
		}
		// 圆环
		paint.setShader(null);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// 进度弧
		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// Sweep in degrees, e.g. progress 30 of max 120 gives 90.
		float sweep = max > 0 ? 360f * progress / max : 0;
		if (style == FILL) {
			// FILL_AND_STROKE also outlines the wedge with the ring's stroke width, so the pie
			// reaches the ring's outer edge.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0) {
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		} else {
			paint.setStyle(Paint.Style.STROKE);
			// useCenter false strokes only the arc, over the ring and at the same width.
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// 百分比
		if (textIsDisplayable && style == STROKE) {
			// Multiplying as long keeps 100 * progress from overflowing int; 1 of 3 gives 33.
			int percent = max > 0 ? (int) (100L * progress / max) : 0;
			String text = percent + "%";
			// Stroke width goes back to 0 and style to FILL, so the text is not drawn with the
			// ring's thick outline.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			float textWidth = paint.measureText(text);
			// The baseline sits half the text size below the centre, raised by half the descent,
			// to roughly centre the digits.
			canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2 - paint.descent() / 2, paint);
		}
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			// A negative maximum is rejected; 0 is accepted.
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
		// Lowering the maximum pulls the current progress down to it.
		if (progress > max) {
			progress = max;
		}
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度 (0..max)
	 */
	public synchronized void setProgress(int progress) {
		// Clamps the value, e.g. -3 becomes 0 and 150 with max 100 becomes 100; with max 0 every
		// value becomes 0.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	/**
	 * 进度弧的颜色
	 */
	public void setCricleProgressColor(int color) {
		this.roundProgressColor = color;
		postInvalidate();
	}

	/**
	 * 百分比文字的颜色
	 */
	public void setTextColor(int color) {
		this.textColor = color;
		postInvalidate();
	}
}
