/*
 * Bottom panel for a picture already on screen, with save, forward and cancel buttons over a
 * dimmed backdrop. The caller supplies the picture through setBitmap before the panel is used, and
 * each button closes the panel first. Saving writes the bitmap under a timestamp file name through
 * BitmapCompTool. Forwarding writes a separate copy under Constant.PATH_TRANSMIT, stores that path
 * in the shared Constant.PHOTOURL and opens WorkSendFriendActivity. Touching the backdrop while
 * either layer is visible closes the panel.
 */
package com.quarebex.bchat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.WorkSendFriendActivity;
import com.quarebex.bchat.utils.BitmapCompTool;
import com.quarebex.bchat.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowSavePhotoView extends RelativeLayout {
	private LinearLayout llContent;
	private RelativeLayout rlAction;
	private Context context;
	private Button mBtnsave;
	private Button transpondBtn;
	private Button mBtnCancel;
	private String photoUrl;
	private Bitmap bit;
	/**
	 * Set after the first save that had a bitmap, so the success toast appears once per view
	 * instance while later saves still write files.
	 */
	private boolean isSave;

	public ShowSavePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		this.context = context;
	}

	public ShowSavePhotoView(Context context) {
		super(context);
		initView(context);
		this.context = context;
	}

	private void initView(Context context) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.show_save_photo_view, this);
		llContent = (LinearLayout) v.findViewById(R.id.llContent);
		rlAction = (RelativeLayout) v.findViewById(R.id.rlAction);
		mBtnsave = (Button) v.findViewById(R.id.btnSave);
		mBtnCancel = (Button) v.findViewById(R.id.btnCancel);
		transpondBtn = (Button) v.findViewById(R.id.transpond_btn);
		// Each button gets its own listener instance tagged with an action code: 0 save, 1
		// forward, 2 cancel.
		mBtnsave.setOnClickListener(new ShowSavePhotoiOnClickListener(0));
		transpondBtn.setOnClickListener(new ShowSavePhotoiOnClickListener(1));
		mBtnCancel.setOnClickListener(new ShowSavePhotoiOnClickListener(2));
		llContent.setOnTouchListener(touchListener);
	}

	public void showChoicePop() {
		Animation ap = AnimationUtils.loadAnimation(context,
				R.anim.back_alpha_in);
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

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.llContent) {

				if (isChoiceShow()) {
					closeChoicePop();
				}
			}
			return false;
		}
	};

	public boolean isChoiceShow() {
		if (llContent.getVisibility() == View.VISIBLE
				|| rlAction.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	public void setBitmap(Bitmap bit) {
		this.bit = bit;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	class ShowSavePhotoiOnClickListener implements View.OnClickListener {
		int number = 0;

		public ShowSavePhotoiOnClickListener(int number) {
			this.number = number;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:
				closeChoicePop();
				// The name is the current local time as 14 digits, from year down to seconds,
				// followed by ".jpg".
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String picName = formatter.format(curDate) + ".jpg";

				if (bit != null) {
					if (!bit.equals("")) {
						BitmapCompTool.saveBitmap(context, bit, picName);
					}
				}
				// The toast depends only on a bitmap being set and on isSave, not on what
				// saveBitmap did.
				if (bit != null) {
					if (!isSave) {
						Toast.makeText(getContext(), "图片已成功保存至相册",
								Toast.LENGTH_LONG).show();
						isSave = true;
					}
				}

				break;
			case 1:// 转发

				closeChoicePop();
				SimpleDateFormat formatter1 = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date curDate1 = new Date(System.currentTimeMillis());// 获取当前时间
				// Forwarded copies use the same timestamp with a "_transmit.jpg" suffix, which
				// keeps them apart from a save made in the same second.
				String picName1 = formatter1.format(curDate1)
						+ "_transmit.jpg";
				if (bit != null) {
					if (!bit.equals("")) {
						BitmapCompTool.transmitBitmap(bit, picName1);
					}
				}
				LogUtil.LuoYiLog().i("转发图片路径："
						+ Constant.PATH_TRANSMIT + "/"
						+ picName1);

				if (bit != null) {
					if (!TextUtils.isEmpty(Constant.PATH_TRANSMIT
							+ "/" + picName1)) {
						// The path is handed over through the static Constant.PHOTOURL rather than
						// an intent extra, so it is set before the activity starts.
						Constant.PHOTOURL = Constant.PATH_TRANSMIT
								+ "/" + picName1;
						Intent intent = new Intent(context,
								WorkSendFriendActivity.class);
						context.startActivity(intent);
					}

				} else {
					// Without a bitmap no file is written and the send screen is not opened.
					Toast.makeText(context, "图片加载失败，不能转发",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:// 取消
				// Cancel only closes the panel.
				closeChoicePop();
				break;
			default:
				break;
			}
		}

	}
}
