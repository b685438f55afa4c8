/*
 * Bottom picker with camera, album and cancel buttons over a dimmed backdrop. Each button only
 * forwards to the OnPopupWindow listener, so opening the camera or gallery, and hiding the picker
 * on cancel, are up to the listener. setPopupShowListener must be called before any button is
 * pressed. showChoicePop and closeChoicePop animate the backdrop and the action panel in or out
 * together, and a touch on the backdrop closes the picker while either layer is visible.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarebex.bchat.R;

public class ShowPhotoView extends RelativeLayout implements View.OnClickListener {

	private LinearLayout llContent;
	private RelativeLayout rlAction;
	private Button btncamera;
	private Button btnAlbum;
	private Button btnCancel;
	private Context context;
	private OnPopupWindow onPopupWindow;

	public ShowPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// The context field is set after initView, which uses its parameter instead; the field is
		// first read by showChoicePop and closeChoicePop.
		this.context = context;
	}

	public ShowPhotoView(Context context) {
		super(context);
		initView(context);
		this.context = context;
	}

	private void initView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.show_photo_view,
				this);
		llContent = (LinearLayout) v.findViewById(R.id.llContent);
		rlAction = (RelativeLayout) v.findViewById(R.id.rlAction);
		btncamera = (Button) v.findViewById(R.id.btncamera);
		btnAlbum = (Button) v.findViewById(R.id.btnAlbum);
		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btncamera.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// touchListener is a field initializer, so it is already assigned when the constructor
		// body calls initView.
		llContent.setOnTouchListener(touchListener);
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.llContent) {

				if (isChoiceShow()) {
					closeChoicePop();
				}
			}
			// Returning false leaves the touch unconsumed.
			return false;
		}
	};

	public void setPopupShowListener(OnPopupWindow onPopupWindow) {
		this.onPopupWindow = onPopupWindow;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			// Cancel does not hide the picker itself; that is left to closePopupWindow.
			onPopupWindow.closePopupWindow();
			break;
		case R.id.btncamera:
			onPopupWindow.startRequestCamera();
			break;

		case R.id.btnAlbum:
			onPopupWindow.startRequestImage();
			break;
		}
	}

	public void showChoicePop() {
		Animation ap = AnimationUtils.loadAnimation(context,
				R.anim.back_alpha_in);
		// The backdrop colour is set again on each open and close, overriding any colour the
		// layout gives it.
		llContent.setBackgroundColor(0xb0000000);
		llContent.startAnimation(ap);
		llContent.setVisibility(View.VISIBLE);
		Animation rlAp = AnimationUtils.loadAnimation(context,
				R.anim.activity_pop_in);
		rlAction.startAnimation(rlAp);
		rlAction.setVisibility(View.VISIBLE);
	}

	public void closeChoicePop() {
		Animation ap = AnimationUtils.loadAnimation(context,
				R.anim.back_alpha_out);
		llContent.setBackgroundColor(0xb0000000);
		llContent.startAnimation(ap);
		llContent.setVisibility(View.GONE);
		Animation rlAp = AnimationUtils.loadAnimation(context,
				R.anim.activity_pop_out);
		rlAction.startAnimation(rlAp);
		rlAction.setVisibility(View.GONE);
	}

	public boolean isChoiceShow() {
		if (llContent.getVisibility() == View.VISIBLE
				|| rlAction.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	public interface OnPopupWindow {
		public void startRequestCamera();

		public void startRequestImage();

		public void closePopupWindow();
	}
}
