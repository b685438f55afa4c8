/*
 * Shows the MessageTextShow extra in a dialog-style screen with no title that closes when its
 * layout is tapped.
 */
package com.quarebex.bchat.Message;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.widget.CCPTextView;

public class MessageTextShowActivity extends ParentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before super.onCreate and setContentView, because window
		// features must be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_text_show_dialog);
		CCPTextView tv=(CCPTextView) findViewById(R.id.message_text_show_tv);
		tv.setText(getIntent().getStringExtra("MessageTextShow"));
		
		LinearLayout dialog=(LinearLayout) findViewById(R.id.show_dialog);
		dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}
	
	
	
}
