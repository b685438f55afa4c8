/*
 * Shows a title-less dialog with one recipient's avatar and name for forwarding a picture, plus
 * cancel and confirm buttons. The constructor only stores the URL, name and callback. onCreate
 * inflates the layout, finds the views in initView and then fills them in initShow, so initShow
 * must follow initView. Both buttons share one listener class that reports 0 for cancel or 1 for
 * confirm to the callback and then cancels the dialog.
 */
package com.quarebex.bchat.Work.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.widget.CircleImageView;

/**
 * 图片转发 选择转发群还是联系人的自定义dialog
 * */
public class PictureTransmitDialog extends AlertDialog{
	
	private Context context;
	private PictureTransmitCallBack pictureTransmitCallBack;
	
	private String iconUrl;
	private String transmitName;
	private CircleImageView contactIconRiv;
	private TextView nameTv;

	public PictureTransmitDialog(Context context, String iconUrl, String name, PictureTransmitCallBack pit) {
		super(context);
		this.context = context;
		this.iconUrl = iconUrl;
		this.transmitName = name;
		pictureTransmitCallBack = pit;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_transmit_dialog);
		
		initView();
		
		initShow();
	}
	
	private void initView() {
		contactIconRiv = (CircleImageView) findViewById(R.id.picture_transmit_contact_icon_civ);
		nameTv = (TextView) findViewById(R.id.picture_transmit_name_tv);
		
		Button cancelBtn = (Button) findViewById(R.id.picture_transmit_cancel_btn);
		Button confirmBtn = (Button) findViewById(R.id.picture_transmit_confirm_btn);
		cancelBtn.setOnClickListener(new PictureTransmitClick(0));
		confirmBtn.setOnClickListener(new PictureTransmitClick(1));
	}
	
	private void initShow() {
		// The image loads through the shared Universal Image Loader instance into the circular
		// view found in initView.
		ImageLoader.getInstance().displayImage(iconUrl, contactIconRiv);
		nameTv.setText(transmitName);
	}
	
	class PictureTransmitClick implements android.view.View.OnClickListener {
		
		int number;
		
		public PictureTransmitClick(int number) {
			this.number = number;
		}

		@Override
		public void onClick(View v) {
			// Any number other than 0 or 1 does nothing. The callback must be non-null because it
			// is called without a check.
			switch (number) {
			case 0:
				pictureTransmitCallBack.transmitMethodBack(0);
				PictureTransmitDialog.this.cancel();
				break;
			case 1:
				pictureTransmitCallBack.transmitMethodBack(1);
				PictureTransmitDialog.this.cancel();
				break;
			}
		}
		
	}
	
	public interface PictureTransmitCallBack {
		public void transmitMethodBack(int transmitType);
	}

}
