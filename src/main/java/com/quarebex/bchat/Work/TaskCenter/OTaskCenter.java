/*
 * Shows three task-list activities (TaskTab1, TaskTab2, TaskTab3) embedded one at a time in a
 * single screen and switches between them with radio buttons. onCreate must run initView and
 * initData before the first JumpTo, because JumpTo reads llContent and jumpBeans. The add button
 * opens TaskNew for a result. A successful result refreshes the list only when the embedded
 * activity on show is TaskTab1.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.JumpBean;

import java.util.ArrayList;
import java.util.List;

public class OTaskCenter extends ActivityGroup implements View.OnClickListener{
	private RadioButton rbUnderWay,rbFinish,rbTerminate;
	private LinearLayout llContent;
	private ImageButton ibBack,ibAdd;
	/**
	 * Tab targets in radio-button order: index 0 for rbUnderWay, 1 for rbFinish, 2 for
	 * rbTerminate; onClick and onCreate index into it by position.
	 */
	private List<JumpBean> jumpBeans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.work_task_center);
		
		initView();
		initData();
		
		// Shows the first tab on launch.
		JumpTo(jumpBeans.get(0));
	}
	
	private void initView(){
		rbUnderWay = (RadioButton)findViewById(R.id.rbUnderWay);
		rbFinish = (RadioButton)findViewById(R.id.rbFinish);
		rbTerminate = (RadioButton)findViewById(R.id.rbTerminate);
		llContent = (LinearLayout)findViewById(R.id.llContent);
		ibBack = (ImageButton)findViewById(R.id.top_imagebutton1);
		ibAdd = (ImageButton)findViewById(R.id.top_imagebutton2);
		((TextView)findViewById(R.id.actionbar_title)).setText("任务中心");
		
		ibBack.setImageResource(R.drawable.img_back);
		ibAdd.setImageResource(R.drawable.actionbar_add_icon);
		
		rbUnderWay.setOnClickListener(this);
		rbFinish.setOnClickListener(this);
		rbTerminate.setOnClickListener(this);
		ibBack.setOnClickListener(this);
		ibAdd.setOnClickListener(this);
	}
	
	/**
	 * Left empty; the back and add buttons are handled through onClick instead.
	 */
	public void OnClickTopLeft(View view){};
	public void OnClickTopRight(View view){};
	
	private void initData(){
		JumpBean jumpBean;
		jumpBeans = new ArrayList<JumpBean>();
		
		// The string is the id under which the LocalActivityManager keeps this child activity.
		jumpBean = new JumpBean("MissionUnderwayAct",TaskTab1.class);
		jumpBeans.add(jumpBean);
		
		jumpBean = new JumpBean("MissionFinishact",TaskTab2.class);
		jumpBeans.add(jumpBean);
		
		jumpBean = new JumpBean("MissionTerminateAct",TaskTab3.class);
		jumpBeans.add(jumpBean);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.top_imagebutton1:
			finish();
			break;
		case R.id.top_imagebutton2:
			Intent intent = new Intent(this, TaskNew.class);
			// Request code 20 is not checked in onActivityResult; any OK result that carries data
			// leads to a refresh.
			startActivityForResult(intent, 20);
			break;
		case R.id.rbUnderWay:
			JumpTo(jumpBeans.get(0));
			break;
		case R.id.rbFinish:
			JumpTo(jumpBeans.get(1));
			break;
		case R.id.rbTerminate:
			JumpTo(jumpBeans.get(2));
			break;
		default:
			break;
		}
	}

	private void JumpTo(JumpBean jump){
		// Removes the previous tab's decor view before the new one is attached, so only one child
		// fills llContent.
		llContent.removeAllViews();
		Intent intent = new Intent(this, jump.jumpAct);
		llContent.addView(getLocalActivityManager().startActivity(jump.id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			// A RESULT_OK without data triggers no refresh and returns before super is called.
			if(data==null){
				return;
			}
			Activity current = getLocalActivityManager().getCurrentActivity();
			if(current instanceof TaskTab1){
				TaskTab1 taskList = (TaskTab1)current;
				taskList.onRefresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
