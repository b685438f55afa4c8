/*
 * Screen size helpers plus sizing of a voice message bubble, whose width grows with the clip
 * length from a fifth to three fifths of the screen width.
 */
package com.quarebex.bchat.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 屏幕尺寸相关
 */
public class WindowDisplay {

	/** 语音气泡的最短和最长秒数 */
	private static final int VOICE_MIN_SECONDS = 1;
	private static final int VOICE_MAX_SECONDS = 60;

	/**
	 * 屏幕宽度 (px)
	 */
	public static int getWindowWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度 (px)
	 */
	public static int getWindowHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Activity 窗口所在屏幕的宽度 (px)
	 */
	public static int WindowW(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 按语音秒数设置语音气泡的宽度: 1秒为屏宽的1/5, 60秒及以上为屏宽的3/5, 之间按秒数线性增长
	 * 
	 * @return 设置的宽度 (px)
	 */
	public static int setLinearLayoutWH(Context context, LinearLayout layout, int seconds) {
		int screenWidth = getWindowWidth(context);
		int minWidth = screenWidth / 5;
		int maxWidth = screenWidth * 3 / 5;
		// Clamps seconds to 1..60, so zero or negative lengths get the shortest bubble and
		// anything over a minute gets the longest.
		int s = Math.max(VOICE_MIN_SECONDS, Math.min(VOICE_MAX_SECONDS, seconds));
		// Multiplies before dividing to keep integer precision: on a 1080 px screen, 30 s gives
		// 216 + 432 * 29 / 59 = 216 + 212 = 428 px.
		int width = minWidth + (maxWidth - minWidth) * (s - VOICE_MIN_SECONDS)
				/ (VOICE_MAX_SECONDS - VOICE_MIN_SECONDS);
		if (layout != null) {
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			// A layout not yet attached to a parent may have no params, so plain ViewGroup params
			// are created with the computed width.
			if (params == null) {
				params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				params.width = width;
			}
			layout.setLayoutParams(params);
		}
		return width;
	}
}
