/*
 * Binds a list of task entities to recycled rows, choosing each row's date label, progress ring or
 * status badge, audit panel, and result overlay from the entity's status string. Rows store their
 * position in a view tag. The shared click and long-click listeners read that tag back to find the
 * entity in the same list. Most navigation and follow-up work depends on the host context's
 * concrete type: TaskCenter, TaskToday, or TaskTab1 each get different calls, and other hosts get
 * only the plain activity launches.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxTaskDetailEntity;
import com.quarebex.bchat.Work.TaskCenter.ActionListAct;
import com.quarebex.bchat.Work.TaskCenter.TaskCenter;
import com.quarebex.bchat.Work.TaskCenter.TaskDetailAct;
import com.quarebex.bchat.Work.TaskCenter.TaskScheduleAct;
import com.quarebex.bchat.Work.TaskCenter.TaskTab1;
import com.quarebex.bchat.Work.TaskCenter.TaskToday;
import com.quarebex.bchat.utils.TaskState;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor stores the caller's list reference without copying it, so getView and the
 * listeners always read the current contents of that same list.
 */
public class TaskAdapter extends BaseAdapter {
	private Context context;
	private List<QxTaskDetailEntity> taskLists;
	/**
	 * Stays null when the two-argument constructor is used; the long-press handler then skips
	 * vibration but still opens the action list.
	 */
	private Vibrator vibrator;

	public TaskAdapter(Context context, List<QxTaskDetailEntity> taskLists) {
		super();
		this.context = context;
		this.taskLists = taskLists;
	}
	public TaskAdapter(Context context, List<QxTaskDetailEntity> taskLists,
			Vibrator vibr) {
		super();
		this.context = context;
		this.taskLists = taskLists;
		this.vibrator = vibr;
	}
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
		return taskLists == null ? 0 : taskLists.size();
	}

	@Override
	public Object getItem(int postion) {
		// Both this and getItemId return the index itself; code that needs the entity reads
		// taskLists directly.
		return postion;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		// View-holder pattern: lookups happen only when a row is first inflated, and recycled rows
		// reuse the cached holder from their tag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mission_underway_item, null);
			holder = new ViewHolder();
			holder.pwProgress = (RoundProgressBar)convertView.findViewById(R.id.pwProgress);
			holder.tvAuthor = (CCPTextView)convertView.findViewById(R.id.tvAuthor);
			holder.tvCutTime = (CCPTextView)convertView.findViewById(R.id.tvCutTime);
			holder.tvProgress = (CCPTextView)convertView.findViewById(R.id.tvProgress);
			holder.tvExtra = (CCPTextView)convertView.findViewById(R.id.tvExtra);
			holder.tvDelayTime = (CCPTextView)convertView.findViewById(R.id.tvDelayTime);
			holder.llExtra = (LinearLayout)convertView.findViewById(R.id.llExtra);
			holder.rlContent = (RelativeLayout)convertView.findViewById(R.id.rlContent);
			holder.rlOut = (RelativeLayout)convertView.findViewById(R.id.rlOut);
			holder.ivNotice = (ImageView)convertView.findViewById(R.id.ivNotice);
			holder.ivOutPic = (ImageView)convertView.findViewById(R.id.ivOutPic);
			holder.ivEmergency = (ImageView)convertView.findViewById(R.id.ivEmergency);
			holder.tvDelayReson = (CCPTextView)convertView.findViewById(R.id.tvDelayReson);
			holder.tvOutText = (TextView)convertView.findViewById(R.id.tvOutText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Optional parts are hidden first because a recycled row keeps the visibility left by the
		// task it showed before; a status with no matching branch below leaves them hidden.
		holder.tvProgress.setVisibility(View.GONE);
		holder.pwProgress.setVisibility(View.GONE);
		holder.rlOut.setVisibility(View.GONE);
		holder.llExtra.setVisibility(View.GONE);
		holder.ivNotice.setVisibility(View.GONE);
		holder.ivEmergency.setVisibility(View.GONE);
		QxTaskDetailEntity detailEntity = taskLists.get(postion);
		if(detailEntity != null){
			// String.valueOf makes a null creator name print as the text "null" rather than
			// throwing.
			holder.tvAuthor.setEmojiText(new StringBuilder(String.valueOf(detailEntity.taskCreateName))
			.append("：").append(detailEntity.taskTitle).toString());
			String status = detailEntity.status;
			if(status.equals("12")){
				// Stored times are multiplied by 1000 before formatting, so they are treated as
				// seconds and passed on as milliseconds.
				holder.tvCutTime.setText("完成时间："+TimeCalculate.timeToZeroDate(detailEntity.taskCompleteTime*1000));
			} else if(status.equals("13")){
				holder.tvCutTime.setText("终止时间："+TimeCalculate.timeToZeroDate(detailEntity.taskCompleteTime*1000));
			}else {
				holder.tvCutTime.setText("截止时间："+TimeCalculate.timeToZeroDate(detailEntity.taskDeadLine*1000));
			}
			// These statuses show the ring; a fractional percentage such as 0.456 becomes 45.6 and
			// the int cast truncates it to 45.
			if(status.equals("11") || status.equals("12")|| status.equals("15")|| status.equals("16")|| status.equals("17")|| status.equals("18")){
				holder.pwProgress.setProgress((int)(detailEntity.percentage*100.0));
				holder.pwProgress.setCricleProgressColor(context.getResources().getColor(R.color.a379F48));
				holder.tvProgress.setVisibility(View.GONE);
				holder.pwProgress.setVisibility(View.VISIBLE);
				holder.llExtra.setVisibility(View.GONE);
				holder.rlOut.setVisibility(View.GONE);
			} else if(status.equals("19")|| status.equals("20")){
				holder.tvProgress.setText("逾期");
				holder.tvProgress.setTextColor(context.getResources().getColor(R.color.EA4747));
				holder.tvProgress.setBackgroundResource(R.drawable.img_overdue);
				holder.tvProgress.setVisibility(View.VISIBLE);
				holder.pwProgress.setVisibility(View.GONE);
				holder.llExtra.setVisibility(View.GONE);
				holder.rlOut.setVisibility(View.GONE);
			}  else if(status.equals("14")){
				holder.tvProgress.setText("审核");
				holder.tvProgress.setTextColor(context.getResources().getColor(R.color.white));
				holder.tvProgress.setBackgroundResource(R.drawable.img_audit);
				holder.tvExtra.setText(new StringBuilder(String.valueOf(detailEntity.applyPerson)).append("的延期申请，需要审核").toString());
				holder.tvDelayTime.setText("延期至："+TimeCalculate.getTimeFromStamp(detailEntity.delayDeadline*1000L));
				if(!TextUtils.isEmpty(detailEntity.postponeReason)){
					holder.tvDelayReson.setVisibility(View.VISIBLE);
					holder.tvDelayReson.setText(detailEntity.postponeReason);
				} else {
					holder.tvDelayReson.setVisibility(View.GONE);
				}
				holder.tvDelayTime.setVisibility(View.VISIBLE);
				holder.tvProgress.setVisibility(View.VISIBLE);
				holder.pwProgress.setVisibility(View.GONE);
				holder.llExtra.setVisibility(View.VISIBLE);
				holder.rlOut.setVisibility(View.GONE);
			} else if(status.equals("10")){
				holder.tvProgress.setText("审核");
				holder.tvProgress.setTextColor(context.getResources().getColor(R.color.white));
				holder.tvProgress.setBackgroundResource(R.drawable.img_audit);
				holder.tvExtra.setText(new StringBuilder(String.valueOf(detailEntity.taskCreateName)).append("的任务申请，需要审核").toString());
				holder.tvDelayTime.setVisibility(View.GONE);
				holder.tvProgress.setVisibility(View.VISIBLE);
				holder.pwProgress.setVisibility(View.GONE);
				holder.llExtra.setVisibility(View.VISIBLE);
				holder.tvDelayReson.setVisibility(View.GONE);
				holder.tvDelayTime.setVisibility(View.GONE);
			}else if(status.equals("13")){
				holder.tvProgress.setText("终止");
				holder.tvProgress.setTextColor(context.getResources().getColor(R.color.CCCCCC));
				holder.tvProgress.setBackgroundResource(R.drawable.img_terminated);
				holder.tvProgress.setVisibility(View.VISIBLE);
				holder.pwProgress.setVisibility(View.GONE);
				holder.llExtra.setVisibility(View.GONE);
				holder.rlOut.setVisibility(View.GONE);
			}
			//15 延期被驳回  16 任务申请被驳回  17 延期通过  18 任务申请通过
			if(status.equals("15")){
				holder.rlOut.getBackground().setAlpha(200);
				holder.rlOut.setVisibility(View.VISIBLE);
				holder.ivOutPic.setImageResource(R.drawable.audit_unpass);
				holder.tvOutText.setText("申请延期被驳回");
				holder.tvOutText.setTextColor(context.getResources().getColor(R.color.EA4747));
			} else if(status.equals("16")){
				holder.rlOut.getBackground().setAlpha(200);
				holder.rlOut.setVisibility(View.VISIBLE);
				holder.ivOutPic.setImageResource(R.drawable.task_unpass);
				holder.tvOutText.setText("任务申请被驳回");
				holder.tvOutText.setTextColor(context.getResources().getColor(R.color.EA4747));
			}else if(status.equals("17")){
				holder.rlOut.getBackground().setAlpha(200);
				holder.rlOut.setVisibility(View.VISIBLE);
				holder.ivOutPic.setImageResource(R.drawable.audit_pass);
				holder.tvOutText.setText("申请延期通过");
				holder.tvOutText.setTextColor(context.getResources().getColor(R.color.a379F48));
			} else if(status.equals("18")){
				holder.rlOut.getBackground().setAlpha(200);
				holder.rlOut.setVisibility(View.VISIBLE);
				holder.ivOutPic.setImageResource(R.drawable.task_pass);
				holder.tvOutText.setText("任务已申请通过");
				holder.tvOutText.setTextColor(context.getResources().getColor(R.color.a379F48));
			} 
			
			// An isRead value of "0" shows the unread marker; any other value hides it.
			if(detailEntity.isRead.equals("0")){
				holder.ivNotice.setVisibility(View.VISIBLE);
			} else {
				holder.ivNotice.setVisibility(View.GONE);
			}
			// Only priority 2 shows the emergency icon.
			if(detailEntity.priority == 2) {
				holder.ivEmergency.setVisibility(View.VISIBLE);
			} else {
				holder.ivEmergency.setVisibility(View.GONE);
			}
			// The tag must be rewritten on every bind, because a recycled row may now sit at a
			// different position and the listeners read the index from it.
			holder.rlContent.setOnLongClickListener(longClickListener);
			holder.rlContent.setTag(postion);
			holder.rlContent.setOnClickListener(clickListener);
			holder.rlContent.setTag(postion);
			holder.rlOut.setOnClickListener(clickListener);
			holder.rlOut.setTag(postion);
		}
		return convertView;
	}
	/**
	 * One listener instance serves every row; it branches on the view id to tell a tap on the
	 * content from a tap on the overlay.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.rlContent:
				int position = (Integer) view.getTag();
				QxTaskDetailEntity detailEntity = taskLists.get(position);
				// Status "10" (a task application) opens the detail screen; every other status
				// opens the schedule screen.
				if(detailEntity.status.equals("10")){
					jumpToDetail(detailEntity);
				} else {
					jumpToSchedule(detailEntity);
				}
				break;
			case R.id.rlOut:
				int outposition = (Integer) view.getTag();
				QxTaskDetailEntity outDetail = taskLists.get(outposition);
				if(outDetail != null){
					// On a TaskCenter host, statuses 17 and 18 send code 11 and status 16 sends
					// code 13. Status 15 compares the deadline with curTime: a deadline still in
					// the future sends 11, otherwise 14.
					if(outDetail.status.equals("18") && context instanceof TaskCenter){
						((TaskCenter)context).actionTest(outDetail.taskId, "", 11);
					} 
					if(outDetail.status.equals("17") && context instanceof TaskCenter){
						((TaskCenter)context).actionTest(outDetail.taskId, "", 11);
					} 
					if(outDetail.status.equals("16") && context instanceof TaskCenter){
						((TaskCenter)context).actionTest(outDetail.taskId, "", 13);
					} 
					if(outDetail.status.equals("15") && context instanceof TaskCenter){
						if(outDetail.taskDeadLine > outDetail.curTime){
							((TaskCenter)context).actionTest(outDetail.taskId, "", 11);
						}else{
							((TaskCenter)context).actionTest(outDetail.taskId, "", 14);
						}
						
					} 
					// These checks are independent of the TaskCenter ones, so a TaskTab1 or
					// TaskToday host refreshes its list for this task instead.
					if(context instanceof TaskTab1){
						((TaskTab1)context).upDateList(outDetail.taskId);
					}
					if(context instanceof TaskToday){
						((TaskToday)context).upDateList(outDetail.taskId);
					}
				}
				break;
			}
		}
	};
	/**
	 * The long press reacts only when the task's action list holds at least one of the six listed
	 * action codes; otherwise it falls through and returns false.
	 */
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.rlContent:
				int prossPoi = (Integer) v.getTag();
				QxTaskDetailEntity detailPross = taskLists.get(prossPoi);
				if (detailPross != null
						&& (detailPross.actionList.contains(TaskState.TaskActionList.CHECK.nCode)
								|| detailPross.actionList
										.contains(TaskState.TaskActionList.TERMINATED.nCode)
								|| detailPross.actionList.contains(TaskState.TaskActionList.AUDIT.nCode)
								|| detailPross.actionList.contains(TaskState.TaskActionList.FINISH.nCode)
								|| detailPross.actionList
										.contains(TaskState.TaskActionList.POSTPONE.nCode) || detailPross.actionList
									.contains(TaskState.TaskActionList.CANCEL_REQUEST.nCode))) {
					// In a vibration pattern the first value is the wait and the second is the
					// on-time, so this waits 50 ms and vibrates for 100 ms. A repeat index of -1
					// plays it once.
					long[] pattern = { 50, 100};
					if (vibrator != null) {
						vibrator.vibrate(pattern, -1);// 震动
					}
					jumpToActionView(detailPross.actionList,detailPross.taskId,detailPross.taskDeadLine);
					// The event is consumed only on TaskCenter or TaskToday hosts, the same hosts
					// jumpToActionView launches from. On other hosts the false return lets the
					// normal click also fire.
					return context instanceof TaskCenter || context instanceof TaskToday;
				}
				break;
			}
			return false;
		}
	};
	/**
	 * Caches the row's child views so getView avoids a findViewById call per child on every bind.
	 */
	private class ViewHolder{
		RoundProgressBar pwProgress;
		CCPTextView tvAuthor, tvCutTime, tvProgress, tvExtra,tvDelayTime;
		RelativeLayout rlContent,rlOut;
		LinearLayout llExtra;
		ImageView ivNotice,ivOutPic,ivEmergency;
		CCPTextView tvDelayReson;
		TextView tvOutText;
	}
	/**
	 * The schedule screen receives the id, action list, read flag and status, so it can decide its
	 * actions without reloading them first.
	 */
	private void jumpToSchedule(QxTaskDetailEntity detailEntity){
		Intent intent = new Intent(context, TaskScheduleAct.class);
		intent.putExtra("taskId", detailEntity.taskId);
		intent.putStringArrayListExtra("actionList", detailEntity.actionList);
		intent.putExtra("isRead", detailEntity.isRead);
		intent.putExtra("status", detailEntity.status);
		context.startActivity(intent);
	}
	/**
	 * Unlike jumpToSchedule, no status extra is passed here.
	 */
	private void jumpToDetail(QxTaskDetailEntity detailEntity){
		Intent intent = new Intent(context, TaskDetailAct.class);
		intent.putExtra("taskId", detailEntity.taskId);
		intent.putExtra("isRead", detailEntity.isRead);
		intent.putStringArrayListExtra("actionList", detailEntity.actionList);
		context.startActivity(intent);
	}
	/**
	 * Launches with request code 10 so the host gets a result back. Only TaskCenter and TaskToday
	 * hosts start it, so any other context opens nothing.
	 */
	private void jumpToActionView(ArrayList<String> actionLists,long taskId,long taskDeadLine){
		Intent intent = new Intent(context, ActionListAct.class);
		intent.putStringArrayListExtra("actionLists", actionLists);
		intent.putExtra("taskId", taskId);
		intent.putExtra("taskDeadLine", taskDeadLine);
		if(context instanceof TaskCenter){
			((TaskCenter)context).startActivityForResult(intent, 10);
		}
		if(context instanceof TaskToday){
			((TaskToday)context).startActivityForResult(intent, 10);
		}
	}
}
