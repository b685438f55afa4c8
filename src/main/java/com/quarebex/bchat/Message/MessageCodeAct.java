/*
 * Displays a group's QR code by passing the groupQRCode extra to AQuery's image loader for the
 * ivCode view.
 */
package com.quarebex.bchat.Message;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

/**
 * 内容提要：二维码界面
 */

public class MessageCodeAct extends ParentActivity {

	private String groupQRCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_code_act);
		
		groupQRCode = getIntent().getStringExtra("groupQRCode");
		
		((AQuery)aq.id(R.id.ivCode)).image(groupQRCode);
	}
	
	
}
