/*
 * Draws its image cropped to a circle through a BitmapShader, with an optional stroked ring. Any
 * image source is turned into a Bitmap, and setup() rebuilds the shader, both radii and the
 * centre-crop matrix when the image, size or border settings change. onDraw only paints circles
 * from those cached values. setup() does nothing until init() sets mReady, so an image set during
 * the ImageView constructor waits until construction ends.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quarebex.bchat.R;

/**
 * 圆形头像: 图片按 centerCrop 裁成圆形, 可带一圈边框。
 * 属性 (R.styleable.CircleImageView): border_width 圆环的宽度, border_color 圆环的颜色,
 * border_overlay 边框是否覆盖在图片上 (否则图片缩进到边框以内)。
 */
public class CircleImageView extends ImageView {

	private static final int DEFAULT_BORDER_WIDTH = 0;
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
	private static final boolean DEFAULT_BORDER_OVERLAY = false;
	/**
	 * Side of the bitmap made for a ColorDrawable or a drawable with no intrinsic size; the CLAMP
	 * shader stretches its edge pixels over the whole circle.
	 */
	private static final int COLORDRAWABLE_DIMENSION = 2;

	private final RectF mDrawableRect = new RectF();
	private final RectF mBorderRect = new RectF();
	private final Matrix mShaderMatrix = new Matrix();
	private final Paint mBitmapPaint = new Paint();
	private final Paint mBorderPaint = new Paint();

	private int mBorderColor = DEFAULT_BORDER_COLOR;
	private int mBorderWidth = DEFAULT_BORDER_WIDTH;
	private boolean mBorderOverlay = DEFAULT_BORDER_OVERLAY;

	/**
	 * Cached image; null when none is set or conversion failed, and setup() then clears the
	 * shader.
	 */
	private Bitmap mBitmap;
	/** 构造完成前 (ImageView 的构造里可能已设置图片) 不计算 */
	private boolean mReady;
	private BitmapShader mBitmapShader;
	private float mDrawableRadius;
	private float mBorderRadius;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read after super() returns, so an image set by the ImageView constructor
		// is drawn with these values once init() runs setup().
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, DEFAULT_BORDER_WIDTH);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, DEFAULT_BORDER_OVERLAY);
		a.recycle();
		init();
	}

	private void init() {
		mReady = true;
		mBitmapPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setAntiAlias(true);
		setup();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmapShader == null) {
			if (getDrawable() == null) {
				return;
			}
			setup();
			if (mBitmapShader == null) {
				return;
			}
		}
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mDrawableRadius, mBitmapPaint);
		// The ring is drawn last, so with border_overlay it covers the image's outer edge.
		if (mBorderWidth > 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mBorderRadius, mBorderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	public int getBorderColor() {
		return mBorderColor;
	}

	public void setBorderColor(int borderColor) {
		if (borderColor == mBorderColor) {
			return;
		}
		mBorderColor = borderColor;
		// Colour only touches the paint, so a redraw is enough; width and overlay change geometry
		// and go through setup().
		mBorderPaint.setColor(mBorderColor);
		invalidate();
	}

	public int getBorderWidth() {
		return mBorderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		if (borderWidth == mBorderWidth) {
			return;
		}
		mBorderWidth = borderWidth;
		setup();
	}

	public boolean isBorderOverlay() {
		return mBorderOverlay;
	}

	public void setBorderOverlay(boolean borderOverlay) {
		if (borderOverlay == mBorderOverlay) {
			return;
		}
		mBorderOverlay = borderOverlay;
		setup();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// With a null bitmap, setup() falls back to converting getDrawable().
		mBitmap = bm;
		setup();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mBitmap = getBitmapFromDrawable(drawable);
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mBitmap = getBitmapFromDrawable(getDrawable());
		setup();
	}

	/**
	 * BitmapDrawables give their own bitmap; others are rendered into a new ARGB_8888 bitmap at
	 * intrinsic size, or 2×2 without one. An OutOfMemoryError returns null and nothing is drawn.
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			Bitmap bitmap;
			if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
					|| drawable.getIntrinsicHeight() <= 0) {
				bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION,
						Bitmap.Config.ARGB_8888);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
						Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private void setup() {
		if (!mReady) {
			return;
		}
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		if (mBitmap == null && getDrawable() != null) {
			mBitmap = getBitmapFromDrawable(getDrawable());
		}
		// Without a bitmap, or before layout gives a size, no shader is kept and onDraw draws
		// nothing.
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			mBitmapShader = null;
			invalidate();
			return;
		}
		mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mBitmapPaint.setShader(mBitmapShader);

		mBorderRect.set(0, 0, getWidth(), getHeight());
		// The stroke is centred on this radius. Example: a 100×80 view with a 4 px border gives
		// min(76/2, 96/2) = 38, so the stroke spans radius 36 to 40.
		mBorderRadius = Math.min((mBorderRect.height() - mBorderWidth) / 2, (mBorderRect.width() - mBorderWidth) / 2);

		mDrawableRect.set(mBorderRect);
		// Without overlay the image rect shrinks by the border on each side: 92×72 in that
		// example, radius 36, the stroke's inner edge.
		if (!mBorderOverlay) {
			mDrawableRect.inset(mBorderWidth, mBorderWidth);
		}
		mDrawableRadius = Math.min(mDrawableRect.height() / 2, mDrawableRect.width() / 2);

		updateShaderMatrix();
		invalidate();
	}

	/** 图片按 centerCrop 放进圆内 */
	private void updateShaderMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		mShaderMatrix.set(null);
		// Cross-multiplied aspect test: a relatively wider bitmap is scaled to the rect height and
		// centred horizontally, otherwise to the width. Example: 200×100 into 80×80 gives scale
		// 0.8, width 160, dx = -40.
		if (bitmapWidth * mDrawableRect.height() > mDrawableRect.width() * bitmapHeight) {
			scale = mDrawableRect.height() / (float) bitmapHeight;
			dx = (mDrawableRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = mDrawableRect.width() / (float) bitmapWidth;
			dy = (mDrawableRect.height() - bitmapHeight * scale) * 0.5f;
		}
		mShaderMatrix.setScale(scale, scale);
		// The offset is rounded by adding 0.5 and truncating, then shifted to the rect's corner,
		// which is the border inset when overlay is off.
		mShaderMatrix.postTranslate((int) (dx + 0.5f) + mDrawableRect.left, (int) (dy + 0.5f) + mDrawableRect.top);
		mBitmapShader.setLocalMatrix(mShaderMatrix);
	}
}
