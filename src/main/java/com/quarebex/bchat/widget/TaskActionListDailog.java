/*
 * Presents a task's available actions as a list inside a dialog fragment, then swaps to a panel
 * tailored to the tapped action, or hands the action straight to an ActionCallBack. The
 * constructor stores the task id, deadline, status, action codes and callback, and onCreateView
 * wires every click listener and builds the adapter from the filtered codes. A list tap goes
 * through setActionView, which records the chosen action code that the Cancel and Sure handlers
 * later read. Postpone adds a date/time picker that fills delayTime. Cancel and delete first open
 * a confirmation dialog whose listeners call the callback.
 */
package com.quarebex.bchat.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Toast;

import com.quarebex.bchat.Interfaces.ActionCallBack;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.ActionListAdapter;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;
import com.quarebex.bchat.Work.TaskCenter.TaskDetailActivity;
import com.quarebex.bchat.utils.TaskState.TaskActionList;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskActionListDailog extends DialogFragment {

	private ListView mListview;
	private LinearLayout llActionView;
	private ImageView ivPic;
	private Button btnClose, btnCancel, btnSure;
	private TextView tvExplain, tvTime;
	private EditText etContent;
	private RelativeLayout rlTime;
	private ActionListAdapter adapter;
	private OnDialogItemClickListener listener;
	private Context context;
	/**
	 * Raw action codes passed in by the caller; only the subset kept by getShowActions is ever
	 * displayed.
	 */
	private ArrayList<String> strList;
	/**
	 * Filtered codes backing the adapter, so a list position maps directly to an index here.
	 */
	private ArrayList<String> actionShows;
	/**
	 * Never assigned in this class.
	 */
	private long discussId;
	private long taskId;
	private long taskDeadLine;
	/**
	 * Passed through unchanged to every getDataAndReturn call.
	 */
	private String status;// 任务状态（用于操作）
	/**
	 * Set by setActionView; the Cancel and Sure handlers branch on it, so they rely on an item
	 * having been tapped first.
	 */
	private String action;
	/**
	 * Stays 0 until a time is picked, and the postpone check treats 0 as "no time chosen".
	 */
	private long delayTime = 0;
	private ActionCallBack taskActionCallBack;

	public TaskActionListDailog(Context context, long taskId,
			long taskDeadLine, String status, ArrayList<String> itemTitleList,
			ActionCallBack taskActionCallBack) {
		super();
		this.context = context;
		strList = itemTitleList;
		this.taskId = taskId;
		this.taskDeadLine = taskDeadLine;
		this.status = status;
		this.taskActionCallBack = taskActionCallBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Drops the title bar and makes the window background transparent, so only the inflated
		// layout shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		View view = inflater.inflate(R.layout.listview_dialog, container);
		mListview = (ListView) view.findViewById(R.id.dialog_listview);
		btnClose = (Button) view.findViewById(R.id.btnClose);
		llActionView = (LinearLayout) view.findViewById(R.id.llActionView);
		ivPic = (ImageView) view.findViewById(R.id.ivPic);
		tvExplain = (TextView) view.findViewById(R.id.tvExplain);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		etContent = (EditText) view.findViewById(R.id.etContent);
		rlTime = (RelativeLayout) view.findViewById(R.id.rlTime);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnSure = (Button) view.findViewById(R.id.btnSure);
		// The three buttons share one listener that dispatches on view id.
		mListview.setOnItemClickListener(itemClickListener);
		btnSure.setOnClickListener(myOnClickListener);
		btnCancel.setOnClickListener(myOnClickListener);
		rlTime.setOnClickListener(myOnClickListener);
		setListAdapter();

		return view;
	}

	/**
	 * 时间选择
	 */
	private void showTimePicker() {

		// A plain Dialog built on the stored context rather than a fragment, centred and wrapped
		// to its content.
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("请选择时间");
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.picker_dialog, null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.show();

		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.timePicker);

		// Forcing 24-hour mode keeps getCurrentHour in 0–23, which the HH:mm-style string below
		// expects.
		if (!timePicker.is24HourView()) {
			timePicker.setIs24HourView(true);
		}

		// Only the time is preset to now; the date picker keeps its own default date.
		Calendar calendar = Calendar.getInstance();
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		Button closebtn = (Button) view.findViewById(R.id.closeBtn);
		closebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// DatePicker months are zero-based, hence the +1: for example, month index 2 with
				// day 5 at 9:07 gives year-3-5 9:7 before each part passes through
				// TimeCalculate.addZero.
				String delayTimeStr = new StringBuilder()
						.append(datePicker.getYear())
						.append("-")
						.append(TimeCalculate
								.addZero(datePicker.getMonth() + 1))
						.append("-")
						.append(TimeCalculate.addZero(datePicker
								.getDayOfMonth()))
						.append(" ")
						.append(TimeCalculate.addZero(timePicker
								.getCurrentHour()))
						.append(":")
						.append(TimeCalculate.addZero(timePicker
								.getCurrentMinute())).toString();
				// The parsed value is multiplied by 1000 before being stored; the postpone check
				// compares this product with taskDeadLine.
				delayTime = ScheduleTimeUtils.timeToTimestamp(delayTimeStr) * 1000L;
				tvTime.setText("延期时间 " + delayTimeStr);
			}
		});
	}

	/**
	 * 根据选择不同的操作切换视图
	 * 
	 * @param action
	 */
	private void setActionView(String action) {
		// Saved first because the button handlers read this field after the panel is shown.
		this.action = action;
		if (action.equals(TaskActionList.TERMINATED.nCode)) {
			showTerminated();
		} else if (action.equals(TaskActionList.AUDIT.nCode)) {
			showAudit();
		} else if (action.equals(TaskActionList.FINISH.nCode)) {
			showFinish();
		} else if (action.equals(TaskActionList.POSTPONE.nCode)) {
			showPostpone();
		} else if (action.equals(TaskActionList.CANCEL.nCode)) {
			// Cancel and delete only confirm here; the real call happens in the confirmation
			// dialog's listener, while this fragment is dismissed straight away.
			showDialog("任务撤回之后，审核人将无法再审核该任务，且该任务将变为已终止状态，是否撤回？", "cancel");
			dismiss();
		} else if (action.equals(TaskActionList.DELETE.nCode)) {
			showDialog("确定删除该任务吗？", "delete");
			dismiss();
		} else if (action.equals(TaskActionList.CHECK.nCode)) {
			// Check and edit need no extra input, so the callback fires immediately and the dialog
			// closes.
			taskActionCallBack.taskCheck(taskId);
			dismiss();
		} else if (action.equals(TaskActionList.EDIT.nCode)) {
			taskActionCallBack.taskEdit();
			dismiss();
		}

		// Runs for every action, including those that have just dismissed the dialog.
		mListview.setVisibility(View.GONE);
		llActionView.setVisibility(View.VISIBLE);
	}

	/**
	 * 对撤回和删除操作添加弹出框
	 * 
	 * @param content
	 * @param type
	 */
	private void showDialog(String content, String type) {
		// Any type other than "cancel" gets the delete listener, so the second argument decides
		// which callback runs on the right button.
		if (type.equals("cancel")) {
			CustomDialog customDialog = new CustomDialog(content, "取消", "撤回");
			customDialog.setCancelable(false);
			// The listener is attached after show(), and setCancelable(false) keeps the user from
			// skipping both buttons.
			customDialog.show(getFragmentManager(), "");
			customDialog.setOnDialogClickListener(new canCelDialogListener());
		} else {
			CustomDialog customDialog = new CustomDialog(content, "取消", "确定");
			customDialog.setCancelable(false);
			customDialog.show(getFragmentManager(), "");
			customDialog.setOnDialogClickListener(new AllDialogListener());
		}
	}

	/**
	 * 筛选出当前界面可显示的操作
	 */
	private ArrayList<String> getShowActions(List<String> myActList) {
		// A context that is not an Activity throws ClassCastException, which is caught; activity
		// stays null and the non-detail branch below is used.
		Activity activity = null;
		try {
			activity = (Activity) context;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Inside TaskDetailActivity, EDIT is offered instead of CHECK; elsewhere CHECK is offered
		// instead of EDIT. The other six codes are kept in both cases.
		if (activity instanceof TaskDetailActivity) {
			ArrayList<String> actions2 = new ArrayList<String>();
			// Walking backwards reverses the order: input [A, B, X] with X not allowed yields [B,
			// A].
			for (int i = myActList.size() - 1; i >= 0; i--) {
				if (myActList.get(i).equals(TaskActionList.TERMINATED.nCode)
						|| myActList.get(i).equals(TaskActionList.AUDIT.nCode)
						|| myActList.get(i).equals(TaskActionList.FINISH.nCode)
						|| myActList.get(i).equals(
								TaskActionList.POSTPONE.nCode)
						|| myActList.get(i).equals(TaskActionList.CANCEL.nCode)
						|| myActList.get(i).equals(TaskActionList.EDIT.nCode)
						|| myActList.get(i).equals(
								TaskActionList.DELETE.nCode)) {
					actions2.add(myActList.get(i));
				}
			}
			return actions2;
		}
		ArrayList<String> actions = new ArrayList<String>();
		for (int i = myActList.size() - 1; i >= 0; i--) {
			if (myActList.get(i).equals(TaskActionList.TERMINATED.nCode)
					|| myActList.get(i).equals(TaskActionList.AUDIT.nCode)
					|| myActList.get(i).equals(TaskActionList.FINISH.nCode)
					|| myActList.get(i).equals(TaskActionList.POSTPONE.nCode)
					|| myActList.get(i).equals(TaskActionList.CANCEL.nCode)
					|| myActList.get(i).equals(TaskActionList.CHECK.nCode)
					|| myActList.get(i).equals(TaskActionList.DELETE.nCode)) {
				actions.add(myActList.get(i));
			}
		}
		return actions;
	}

	/**
	 * 创建 adapter
	 */
	private void setListAdapter() {
		// With a null or empty list, no adapter is built and setAdapter receives whatever adapter
		// already holds.
		if (strList != null && strList.size() > 0) {
			actionShows = getShowActions(strList);
			adapter = new ActionListAdapter(context, actionShows);
		}
		mListview.setAdapter(adapter);
	}

	/**
	 * ListView Item点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Uses actionShows, not strList, because the filtered list is what the adapter
			// displays.
			setActionView(actionShows.get(position));
		}
	};

	/**
	 * 界面按钮点击事件
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlTime:
				showTimePicker();
				break;
			case R.id.btnCancel:
				// Only a rejected audit reports back from Cancel, sending the result flag 0 along
				// with the entered text; every other action just closes.
				if (action.equals(TaskActionList.AUDIT.nCode)) {
					String cancelText = etContent.getText().toString().trim();
					taskActionCallBack.getDataAndReturn(taskId, action,
							cancelText, delayTime, status, 0, 15);
				}

				dismiss();
				break;
			case R.id.btnSure:
				// The whole confirm path runs only when Utils.onFastClick returns true.
				if (Utils.onFastClick()) {
					if (action.equals(TaskActionList.POSTPONE.nCode)) {
						// Both validation failures break out of the switch without dismissing, so
						// the user can pick a new time and retry.
						if (delayTime == 0) {
							Toast.makeText(context, "请输入时间", Toast.LENGTH_SHORT)
									.show();
							break;
						} else if (delayTime < taskDeadLine) {
							Toast.makeText(context, "延期时间不能小于截止时间",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
					// Audit approval is the only case that passes 1 as the result flag; all other
					// actions pass 0.
					if (action.equals(TaskActionList.AUDIT.nCode)) {
						String cancelText = etContent.getText().toString()
								.trim();
						taskActionCallBack.getDataAndReturn(taskId, action,
								cancelText, delayTime, status, 1, 15);
						dismiss();
					} else {
						String cancelText = etContent.getText().toString()
								.trim();
						taskActionCallBack.getDataAndReturn(taskId, action,
								cancelText, delayTime, status, 0, 15);
						dismiss();
					}

				}
				break;
			}

		};

	};

	/**
	 * Stores the listener only; nothing in this class invokes it.
	 */
	public void setOnItemClickListener(OnDialogItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Each show* helper only restyles the shared action panel; setActionView makes it visible
	 * afterwards.
	 */
	private void showTerminated() {
		ivPic.setImageResource(R.drawable.terminated_img);
		tvExplain.setText("终止任务");
		btnCancel.setText("取消");
		btnSure.setText("确定");
	}

	private void showAudit() {
		ivPic.setImageResource(R.drawable.audit_img);
		tvExplain.setText("任务审核");
		btnCancel.setText("不通过");
		btnSure.setText("通过");
	}

	private void showFinish() {
		ivPic.setImageResource(R.drawable.finish_img);
		tvExplain.setText("太棒了！你完成了任务");
		btnCancel.setText("取消");
		btnSure.setText("完成");
	}
	private void showPostpone() {
		ivPic.setImageResource(R.drawable.postpone_img);
		// Postpone is the only panel that reveals the time row, which opens the picker when
		// tapped.
		rlTime.setVisibility(View.VISIBLE);
		tvExplain.setText("任务延期");
		tvTime.setText("延期时间");
		btnCancel.setText("取消");
		btnSure.setText("发送");
	}

	/**
	 * 点击列表中某项弹出框之后的操作接口
	 * 
	 */
	public interface OnDialogItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}

	/**
	 * Confirmation handler for withdrawing a task: the right button calls taskCancel; either
	 * button dismisses this fragment.
	 */
	class canCelDialogListener implements CustomDialog.OnDialogClickListener {

		public canCelDialogListener() {

		}

		@Override
		public void onButtonLeftClick() {
			dismiss();
		}

		@Override
		public void onButtonRightClick() {
			taskActionCallBack.taskCancel(taskId);
			dismiss();
		}
	}

	/**
	 * Confirmation handler used for delete: the right button calls taskDelete with the stored task
	 * id.
	 */
	class AllDialogListener implements CustomDialog.OnDialogClickListener {

		public AllDialogListener() {

		}

		@Override
		public void onButtonLeftClick() {
			dismiss();
		}

		@Override
		public void onButtonRightClick() {
			taskActionCallBack.taskDelete(taskId);
			dismiss();
		}
	}

}
