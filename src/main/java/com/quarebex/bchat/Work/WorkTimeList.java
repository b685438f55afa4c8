/*
 * Sets up only the header of the work-time ranking screen: its title, a back button that closes
 * the screen, and a hidden right button whose handler does nothing.
 */
package com.quarebex.bchat.Work;

import android.os.Bundle;
import android.view.View;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

public class WorkTimeList extends ParentActivity{// 工作时长排名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_time_list);
		aq.id(R.id.actionbar_title).text("工作时长排名");
		aq.id(R.id.top_imagebutton1).image(R.drawable.img_back);
		aq.id(R.id.top_imagebutton2).gone();	
	}

	public void OnClickTopLeft(View view) {
		finish();
	}

	public void OnClickTopRight(View view) {

	}

}
