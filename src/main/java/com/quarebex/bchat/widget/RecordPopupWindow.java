/*
 * A popup that takes no focus, has a transparent background and receives no touches, so touches go
 * to the window beneath it.
 */
package com.quarebex.bchat.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 按住说话时显示录音状态 (音量、取消、太短) 的浮窗; 不获取焦点, 不拦截外部触摸
 */
public class RecordPopupWindow extends PopupWindow {

	public RecordPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height, false);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(false);
		setTouchable(false);
	}
}
