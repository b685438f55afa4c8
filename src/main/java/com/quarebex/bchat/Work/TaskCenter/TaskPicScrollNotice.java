/*
 * Shows a one-time picture guide. On creation it saves the "taskpicguide" flag as "true", and it
 * closes when the picture view is tapped.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.os.Bundle;
import android.view.View;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

public class TaskPicScrollNotice extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_scroll_notice);
		SaveServiceData("taskpicguide","true");
		findViewById(R.id.pic_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskPicScrollNotice.this.finish();
			}
		});
	};
}
