/*
 * Loads drawable resources through PictureUtil and applies them to views, doing nothing when
 * loading yields null.
 */
package com.quarebex.bchat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class AndroidUtils {
	public static void setImageResource(Context context, ImageView img, int id) {
		Bitmap bitmap = PictureUtil.readBitMap(context, id);
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setBackground(Context context, View img, int id) {
		BitmapDrawable bg = PictureUtil.readBitMapDrawable(context, id);
		if (bg != null) {
			// Below API 16 (Jelly Bean) only setBackgroundDrawable exists. The two suppress
			// annotations on this method cover the deprecated call and the newer one.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				img.setBackgroundDrawable(bg);
			} else {
				img.setBackground(bg);
			}
		}
	}
}
