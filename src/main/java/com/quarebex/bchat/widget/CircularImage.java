/*
 * Adds no behaviour: each constructor forwards to CircleImageView, so border attributes given in
 * XML still apply.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片 (没有边框的 CircleImageView)
 */
public class CircularImage extends CircleImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
