/*
 * Saves the seen flag as soon as the hint opens and closes on a tap of the picture, so leaving by
 * the back key also counts as seen.
 */
package com.quarebex.bchat.Other;

import android.os.Bundle;
import android.view.View;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

/**
 * 外出照片多于三张时的一次性提示：照片条可左右滑动查看（与任务的 TaskPicScrollNotice 同一画面）。
 */
public class WorkPicScrollNotice extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_scroll_notice);
		// 打开即记为已看过，外出页不再弹出
		SaveServiceData("workpicguide", "true");
		// 点图片关闭
		findViewById(R.id.pic_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WorkPicScrollNotice.this.finish();
			}
		});
	}
}
