/*
 * Builds and immediately shows untitled dialogs whose buttons all forward clicks to one
 * caller-supplied listener, so the listener must tell buttons apart by view id. Each method
 * inflates a layout, sizes the window from WindowDisplay's width, fills in the button texts and
 * returns the already shown dialog for the caller to dismiss.
 */
package com.quarebex.bchat.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quarebex.bchat.R;

public class DialogWhiteUtil {
	
	public static Dialog showWhiteOneDialog(Context context, String btnStr, OnClickListener onClick){
		Dialog dialog = new Dialog(context, R.style.NoTitleDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_white_one, null);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		// The margin and height scale with density: on a 1080 px wide window at density 2, width
		// is 1080 − 160 = 920 px and height is 54 × 2 = 108 px.
		lp.width = (int) (WindowDisplay.getWindowWidth(context)  - 80*dm.density); 
		lp.height =(int) (54 * dm.density);
		Button tv_dal_one = (Button) view.findViewById(R.id.dialog_btn_one);
		tv_dal_one.setText(btnStr);
		tv_dal_one.setOnClickListener(onClick);
		dialog.show();
		return dialog;
		
	}
	
	public static Dialog showWhiteMoreDialog(Context context, String oneStr,String twoStr,String threeStr,String fourStr,OnClickListener onClick){
		Dialog dialog = new Dialog(context, R.style.NoTitleDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_white_more, null);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Unlike the single-button dialog, 120 is subtracted as raw pixels, not scaled by density.
		lp.width = WindowDisplay.getWindowWidth(context)-120;
		Button tv_dal_one = (Button) view.findViewById(R.id.dialog_btn_one);
		Button tv_dal_two = (Button) view.findViewById(R.id.dialog_btn_two);
		Button tv_dal_three = (Button) view.findViewById(R.id.dialog_btn_three);
		Button tv_dal_four = (Button) view.findViewById(R.id.dialog_btn_four);
		LinearLayout add_layout_2 =(LinearLayout) view.findViewById(R.id.add_layout_2);
		LinearLayout add_layout_3 =(LinearLayout) view.findViewById(R.id.add_layout_3);
		// A null or empty third or fourth label hides the matching container layout. Texts and
		// listeners are still set on all four buttons.
		if(threeStr == null||"".equals(threeStr)){
			add_layout_2.setVisibility(View.GONE);
		}
		if(fourStr == null||"".equals(fourStr)){
			add_layout_3.setVisibility(View.GONE);
		}
		tv_dal_one.setText(oneStr);
		tv_dal_two.setText(twoStr);
		tv_dal_three.setText(threeStr);
		tv_dal_four.setText(fourStr);
		tv_dal_one.setOnClickListener(onClick);
		tv_dal_two.setOnClickListener(onClick);
		tv_dal_three.setOnClickListener(onClick);
		tv_dal_four.setOnClickListener(onClick);
		dialog.show();
		return dialog;
		
	}
}
