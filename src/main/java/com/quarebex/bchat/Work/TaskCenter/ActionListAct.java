/*
 * Shows a task's allowed actions as a list, then a confirm panel for the chosen one, and reports
 * the outcome to the calling screen through result codes. initData filters the incoming action
 * codes into actionShows. A list tap goes through setActionView, which stores the choice in
 * action, and the panel buttons read it in onClick. Check and delete-with-discussion finish at
 * once with codes 98 and 10, and any close path uses 99. Other actions end with code 15, either
 * directly or after a successful disableTask or cancelTask request.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.ActionListAdapter;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;
import com.quarebex.bchat.db.biz.DbTaskBiz;
import com.quarebex.bchat.utils.TaskState.TaskActionList;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionListAct extends ParentActivity implements View.OnClickListener {
	
	private Context context = this;
	private RelativeLayout rlContent;
	private LinearLayout llSelect;
	private ListView lvActions;
	private Button btnClose;
	private LinearLayout llActionView;
	private ImageView ivPic;
	private TextView tvExplain;
	private TextView tvTime;
	private EditText etContent;
	private RelativeLayout rlTime;
	private Button btnCancel;
	private Button btnSure;
	private String action;
	private String status;
	private String taskViewState;
	private long taskId;
	private long discussId;
	private long taskDeadLine;
	/**
	 * Zero means no postpone time has been picked yet; showTimePicker sets it and the postpone
	 * confirm refuses to send while it is still zero.
	 */
	private long delayTime = 0;
	/**
	 * Filtered action codes backing both the adapter and the tap handler, so a list position
	 * indexes straight into this list.
	 */
	private ArrayList<String> actionShows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_action_list);
		initView();
		initData();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		// Keeps the current window height but stretches the width to the full display width.
		int height = getWindow().getAttributes().height;
		getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(), height);
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		llSelect = (LinearLayout) findViewById(R.id.llSelect);
		lvActions = (ListView) findViewById(R.id.lvActions);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
		lvActions.setOnItemClickListener(itemClickListener);
		// A transparent selector, so tapped rows show no highlight.
		lvActions.setSelector(new ColorDrawable(0));
		llActionView = (LinearLayout) findViewById(R.id.llActionView);
		ivPic = (ImageView) findViewById(R.id.ivPic);
		tvExplain = (TextView) findViewById(R.id.tvExplain);
		tvTime = (TextView) findViewById(R.id.tvTime);
		etContent = (EditText) findViewById(R.id.etContent);
		rlTime = (RelativeLayout) findViewById(R.id.rlTime);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSure = (Button) findViewById(R.id.btnSure);
		// Touching the outer content area dismisses the screen, using the same result code 99 as
		// the close button and the back key.
		rlContent.setOnTouchListener(touchListener);
		btnCancel.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		rlTime.setOnClickListener(this);
	}
	
	private void initData(){
		// Missing longs default to 0, so a discussId of 0 means no discussion, which changes how
		// delete is handled in setActionView.
		ArrayList<String> actionLists = getIntent().getStringArrayListExtra("actionLists");
		taskId = getIntent().getLongExtra("taskId", 0);
		discussId = getIntent().getLongExtra("discussId", 0);
		taskDeadLine = getIntent().getLongExtra("taskDeadLine", 0);
		taskViewState = getIntent().getStringExtra("taskViewState");
		status = getIntent().getStringExtra("status");
		actionShows = getShowActions(actionLists);
		ActionListAdapter actionAdapter = new ActionListAdapter(this, actionShows);
		lvActions.setAdapter(actionAdapter);
	}
	
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			setResult(99);
			finish();
			return false;
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position maps into actionShows, the same list given to the adapter.
			setActionView(actionShows.get(position));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlTime:
			showTimePicker();
			break;
		case R.id.btnCancel:
			// For an audit the cancel button means reject, so it sends isVerify 0 instead of just
			// closing.
			if (action.equals(TaskActionList.AUDIT.nCode)) {
				getAudit(0);
			} else {
				setResult(99);
				finish();
			}
			break;
		case R.id.btnSure:
			// Nothing happens unless Utils.onFastClick() returns true.
			if (Utils.onFastClick()) {
				// A postpone needs a chosen time that is not earlier than taskDeadLine; only when
				// both checks pass does the request go out, by the same dispatch used for the
				// other actions.
				if (action.equals(TaskActionList.POSTPONE.nCode)) {
					if (delayTime == 0) {
						MyToast(this, "请输入时间");
					} else if(delayTime < taskDeadLine){
						MyToast(this, "延期时间不能小于截止时间");
					} else {
						if (action.equals(TaskActionList.AUDIT.nCode)) {
							getAudit(1);
						} else if(action.equals(TaskActionList.DELETE.nCode)){
							taskDelete();
						} else if(action.equals(TaskActionList.CANCEL.nCode)){
							taskCancel();
						} else {
							getDataAndReturn();
						}
					}
				} else {	
					// Audit approves with isVerify 1, and delete and cancel call the server first.
					// Terminate, finish and postpone return their data to the caller with code 15.
					if (action.equals(TaskActionList.AUDIT.nCode)) {
						getAudit(1);
					} else if(action.equals(TaskActionList.DELETE.nCode)){
						taskDelete();
					} else if(action.equals(TaskActionList.CANCEL.nCode)){
						taskCancel();
					} else {
						getDataAndReturn();
					}
				}
			}
			break;
		case R.id.btnClose:
			setResult(99);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 时间选择器
	 */
	private void showTimePicker(){  
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("请选择时间");
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate( R.layout.picker_dialog, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
        dialogWindow.setGravity(Gravity.CENTER);  
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;  
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
        dialogWindow.setAttributes(lp);  
        dialog.show();  
        final DatePicker datePicker =  (DatePicker) view.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);  
        // Forces 24-hour mode so that getCurrentHour returns 0–23, matching the HH:mm string built
        // below.
        if(!timePicker.is24HourView()){
        	timePicker.setIs24HourView(true);
        } 
        // Only the time picker is preset to now; the date picker is left at its default.
        Calendar c = Calendar.getInstance();  
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
       
        final Button closebtn = (Button) view.findViewById(R.id.closeBtn);
        closebtn.setTextColor(getResources().getColor(R.color.white));
        closebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Builds a "year-month-day hour:minute" string. DatePicker months are zero-based,
				// so +1 turns index 2 into month 3 before TimeCalculate.addZero is applied.
				String delayTimeStr = new StringBuilder().append(datePicker.getYear())
						.append("-").append(TimeCalculate.addZero(datePicker.getMonth() + 1))
						.append("-").append(TimeCalculate.addZero(datePicker.getDayOfMonth()))
						.append(" ").append(TimeCalculate.addZero(timePicker.getCurrentHour().intValue()))
						.append(":").append(TimeCalculate.addZero(timePicker.getCurrentMinute().intValue())).toString();
				// The value from timeToTimestamp is scaled by 1000 and then compared directly with
				// taskDeadLine in onClick.
				delayTime = ScheduleTimeUtils.timeToTimestamp(delayTimeStr) * 1000L;
				tvTime.setText("延期时间 " + delayTimeStr);
			}
		});
	
	}
	
	/**
	 * Keeps only the seven codes this screen can handle, in their original order, and drops any
	 * other codes.
	 */
	private ArrayList<String> getShowActions(ArrayList<String> actionList){
		ArrayList<String> actions = new ArrayList<String>();
		for(String action : actionList){
			if(action.equals(TaskActionList.TERMINATED.nCode) || action.equals(TaskActionList.AUDIT.nCode) || action.equals(TaskActionList.FINISH.nCode)
					|| action.equals(TaskActionList.POSTPONE.nCode) || action.equals(TaskActionList.CANCEL.nCode) || action.equals(TaskActionList.CHECK.nCode)
					|| action.equals(TaskActionList.DELETE.nCode)){
				actions.add(action);
			}
		}
		return actions;
	}
	
	/**
	 * 根据选择设置view
	 * @param str
	 */
	private void setActionView(String str){
		// Must be set before any branch, because the button handlers in onClick dispatch on this
		// field.
		action = str;
		if(str.equals(TaskActionList.TERMINATED.nCode)){
			showTerminated();
		} else if(str.equals(TaskActionList.AUDIT.nCode)){
			showAudit();
		} else if(str.equals(TaskActionList.FINISH.nCode)){
			showFinish();
		} else if(str.equals(TaskActionList.POSTPONE.nCode)){
			showPostpone();
		} else if(str.equals(TaskActionList.CANCEL.nCode)){
			showCancel();
		} else if(str.equals(TaskActionList.DELETE.nCode)){
			// If the task belongs to a discussion, delete is passed back to the caller with code
			// 10 and the discussId, and no confirm panel is shown.
			if (discussId != 0) {
				Intent intent = new Intent();
				intent.putExtra("discussId", discussId);
				setResult(10, intent);
				finish();
				return;
			}
			showDelete();
		} else if(str.equals(TaskActionList.CHECK.nCode)){
			// Check needs no confirmation; it returns the taskId with code 98 at once.
			Intent intent = new Intent();
			intent.putExtra("taskId", taskId);
			setResult(98, intent);
			finish();
			return;
		}
		// Swaps the action list for the confirm panel, which the show* call above has just filled
		// in.
		llSelect.setVisibility(View.GONE);
		llActionView.setVisibility(View.VISIBLE);
	}
	
	private void showTerminated(){
		ivPic.setImageResource(R.drawable.terminated_img);
		tvExplain.setText("终止任务");
		btnCancel.setText("取消");
		btnSure.setText("确定");
	}
	
	private void showAudit(){
		ivPic.setImageResource(R.drawable.audit_img);
		tvExplain.setText("任务审核");
		btnCancel.setText("不通过");
		btnSure.setText("通过");
	}
	
	private void showFinish(){
		ivPic.setImageResource(R.drawable.finish_img);
		tvExplain.setText("太棒了！你完成了任务");
		btnCancel.setText("取消");
		btnSure.setText("完成");
	}
	
	private void showPostpone(){
		ivPic.setImageResource(R.drawable.postpone_img);
		// Only postpone reveals the time row; tapping it opens showTimePicker.
		rlTime.setVisibility(View.VISIBLE);
		tvExplain.setText("任务延期");
		tvTime.setText("延期时间");
		btnCancel.setText("取消");
		btnSure.setText("发送");
	}
	
	private void showCancel(){
		ivPic.setImageResource(R.drawable.terminated_img);
		tvExplain.setText("取消申请");
		btnCancel.setText("取消");
		btnSure.setText("确定");
	}
	
	private void showDelete(){
		ivPic.setImageResource(R.drawable.terminated_img);
		tvExplain.setText("删除任务");
		etContent.setText("删除仅本地不显示，不是退出任务的操作，是否确认删除？");
		etContent.setTextSize(14);
		// The warning text is shown in the input box, which is disabled so it cannot be edited.
		etContent.setEnabled(false);
		btnCancel.setText("取消");
		btnSure.setText("确定");
	}
	
	/**
	 * Returns code 15 with the chosen action, the trimmed input, delayTime and the incoming
	 * status. delayTime stays 0 for actions other than postpone.
	 */
	private void getDataAndReturn(){
		String content = etContent.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("taskId", taskId);
		intent.putExtra("action", action);
		intent.putExtra("content", content);
		intent.putExtra("delayTime", delayTime);
		intent.putExtra("status", status);
		setResult(15, intent);
		finish();
	}
	
	/**
	 * Like getDataAndReturn, but it carries isVerify (1 passes, 0 rejects) in place of delayTime.
	 */
	private void getAudit(int isVerify){
		String content = etContent.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("taskId", taskId);
		intent.putExtra("action", action);
		intent.putExtra("content", content);
		intent.putExtra("isVerify", isVerify);
		intent.putExtra("status", status);
		setResult(15, intent);
		finish();
	}
	
	private void taskDelete(){
		JSONObject object = new JSONObject();
		try {
			object.put("taskId", taskId);
			// The userId string from the logged-in user info is parsed to a long.
			object.put("userId", Long.valueOf(app.getUserInfo().result.loginResultInfo.userId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.TASK_URL, "application/json", getEntity("disableTask", object), JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				// A network error or an empty body gives a network toast. A JSON parse error is
				// only printed, and in both cases the screen stays open.
				if(status.getCode() != AjaxStatus.NETWORK_ERROR && json != null){
					try {
						if(json.getJSONObject("result").getString("status").equals("SUCCESS")){
							// The local task row is removed only after the server reports SUCCESS,
							// and only then is code 15 returned.
							DbTaskBiz.getInstance(context).deleteDataId(taskId);
							getDataAndReturn();
						} else {
							MyToast(ActionListAct.this, "删除任务失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyToast(ActionListAct.this, ActionListAct.this.getResources().getString(R.string.network_error));
				}
			}
		});
	}
	
	private void taskCancel(){
		JSONObject object = new JSONObject();
		try {
			object.put("taskId", taskId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.TASK_URL, "application/json", getEntity("cancelTask", object), JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				if(status.getCode() != AjaxStatus.NETWORK_ERROR && json != null){
					try {
						if(json.getJSONObject("result").getString("status").equals("SUCCESS")){
							// Unlike delete, a successful cancel changes no local data before
							// returning code 15.
							getDataAndReturn();
						} else {
							MyToast(ActionListAct.this, "取消任务失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyToast(ActionListAct.this, ActionListAct.this.getResources().getString(R.string.network_error));
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the close button: result 99, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			setResult(99);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
