/*
 * Shows a gesture-guide layout once and records that it was seen, then closes on any tap of
 * guide_view.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.os.Bundle;
import android.view.View;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

/**
 * 任务中心首次进入的手势引导（点击行查看、长按行操作）。TaskCenter 以请求码 99 打开，
 * 打开即记下 "taskguide" = "true"，以后不再弹出；点任意处关闭。
 */
public class TaskGuideGesture extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_guide_gesture);
		// The flag is saved when the screen is created rather than on dismissal, so leaving with
		// Back also counts as seen.
		SaveServiceData("taskguide", "true");
		findViewById(R.id.guide_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskGuideGesture.this.finish();
			}
		});
	}
}
