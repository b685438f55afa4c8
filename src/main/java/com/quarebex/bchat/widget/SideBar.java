/*
 * Draws 27 index labels in equal rows down the view and maps touch positions to rows.
 * dispatchTouchEvent consumes every event and highlights the touched row. It calls the listener
 * and updates the optional TextView only when the row changes, and it clears everything on release
 * or cancel. choose is shared between touch handling and drawing.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条: 按住或滑过字母时回调该字母, 并在 setTextView 给的 TextView 上放大显示
 */
public class SideBar extends View {

	/** 字母被选中 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private static final int COLOR_TEXT = Color.rgb(0x66, 0x66, 0x66);
	private static final int COLOR_CHOSEN = Color.rgb(0x33, 0xb5, 0xe5);
	private static final int COLOR_PRESSED_BG = Color.argb(0x40, 0, 0, 0);

	private OnTouchingLetterChangedListener listener;
	/**
	 * Index into LETTERS of the highlighted row, or -1 for none.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 选中字母时显示它的 TextView
	 */
	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		float singleHeight = (float) height / LETTERS.length;
		float density = getResources().getDisplayMetrics().scaledDensity;
		for (int i = 0; i < LETTERS.length; i++) {
			// reset clears the fake bold set for the chosen row, so it does not carry over to the
			// next label.
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT);
			// Label size is 80% of a row but at most 12 sp; a 540 px view gives 20 px rows and a
			// size of min(16, 12 * scaledDensity).
			paint.setTextSize(Math.min(singleHeight * 0.8f, 12 * density));
			paint.setColor(i == choose ? COLOR_CHOSEN : COLOR_TEXT);
			if (i == choose) {
				paint.setFakeBoldText(true);
			}
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2;
			// Centres each label in its row; ascent is negative, so subtracting the half-sum moves
			// the baseline down.
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// Row under the finger, e.g. y = 100 on a 540 px view gives (int)(100 / 540 * 27) = 5, the
		// letter F. Truncation toward zero maps a touch just above the top to row 0, and rows past
		// the end are skipped below.
		final int c = getHeight() > 0 ? (int) (y / getHeight() * LETTERS.length) : -1;

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			// Clearing choose means the next press fires the listener again, even on the same
			// letter.
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		// DOWN, MOVE and any other action keep the pressed background.
		default:
			setBackgroundColor(COLOR_PRESSED_BG);
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Consuming every event keeps the whole gesture here, including the UP that clears the
		// highlight.
		return true;
	}
}
