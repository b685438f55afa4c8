/*
 * An EditText that draws a gray line along its bottom edge on top of its normal rendering.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {

    private Paint mPaint;
 
    // we need this constructor for LayoutInflater
    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
 
        // With the default stroke width of 0, the line is drawn as a one-pixel hairline.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
    }
 
    @Override
    public void onDraw(Canvas canvas) {
 
        // super draws the background and text first, so the line lies over them; y = height - 1
        // keeps it on the last pixel row inside the view.
        super.onDraw(canvas);
 
        // draw bottom line
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
    }
}
