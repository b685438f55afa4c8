/*
 * Draws a message count as white digits centered over a red circle of the set radius, on a view
 * whose whole background is filled red. SetNumber and SetRadius store the value and call
 * invalidate so onDraw repaints with it. The count starts at 10 and the radius at 10 pixels.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description:    消息数量控件
 */
public class CircleNumber extends View {

    private Paint mPaints;//圆形画笔
    private Paint mPenPaints;//数字画笔
    private int mNumber = 10;//消息数量
    private int radius = 10;//半径
    private float strokeWidth = 3;//画笔宽度

    public CircleNumber(Context context) {
        super(context);
        start();
    }

    public CircleNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        start();
    }

    public CircleNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        start();
    }

    private void start() {
        mPaints = new Paint();
        mPaints.setAntiAlias(true);
        mPaints.setStyle(Paint.Style.FILL);
        mPaints.setStrokeWidth(strokeWidth);
        mPaints.setColor(0xffff0000);

        mPenPaints = new Paint();
        mPenPaints.setAntiAlias(true);
        mPenPaints.setStyle(Paint.Style.FILL);
        mPenPaints.setColor(0xffffffff);
    }

    public void SetNumber(int Number) {
        mNumber = Number;
        invalidate();
    }

    public void SetRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制背景和圆
        canvas.drawColor(0xffff0000);
        // The text position is computed so that the number is centered in the view.
        float x = this.getWidth() / 2f - mPenPaints.measureText(Integer.toString(mNumber)) / 2f;
        // ascent is negative. With a height of 40, ascent -14 and descent 4, the baseline is 20 -
        // (-10)/2 = 25, which puts the middle of the glyphs on the middle of the view.
        float y = this.getHeight() / 2f - (mPenPaints.descent() + mPenPaints.ascent()) / 2f;
        // The circle and the number are both centered in the view.
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius, mPaints);
        //绘制数字
        canvas.drawText(Integer.toString(mNumber), x, y, mPenPaints);
    }
}
