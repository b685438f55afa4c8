/*
 * Binds a list of today's task entities into rows of the mission_underway_item layout and handles
 * taps on those rows. getView looks up the creator's display name in the local contacts store and
 * starts a network contact fetch when it is missing. It then picks a time label, a progress dial
 * or status badge, and an overlay banner from the task's string status code. A tap on a row opens
 * the detail or schedule screen, and a tap on the banner sends a status change through
 * TaskController. A long press stores the task in detailPross and opens an action dialog when its
 * action list holds a recognised code; ActionReload, run from callbackListener, rebuilds that list
 * from the local action table and reopens the dialog.
 */
package com.quarebex.bchat.Work.Adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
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

import com.androidquery.AQuery;
import com.quarebex.bchat.App;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.HttpController.TaskController;
import com.quarebex.bchat.Interfaces.ActionCallBack;
import com.quarebex.bchat.Interfaces.CommonCallbackListener;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.TaskCenter.TaskCenter;
import com.quarebex.bchat.Work.TaskCenter.TaskDetailActivity;
import com.quarebex.bchat.Work.TaskCenter.TaskScheduleAct;
import com.quarebex.bchat.Work.TaskCenter.TaskTodayActivity;
import com.quarebex.bchat.db.bean.DBActionEntity;
import com.quarebex.bchat.db.bean.DBTaskTodayEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBTaskTodayBiz;
import com.quarebex.bchat.db.biz.DbActionBiz;
import com.quarebex.bchat.utils.TaskState;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.RoundProgressBar;
import com.quarebex.bchat.widget.TaskActionListDailog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TaskTodayAdapter extends BaseAdapter {
	private Vibrator vibrator;
	private AQuery aq;
	/**
	 * Starts true and is cleared after the first full contact download request, so getView asks
	 * for all users at most once per adapter instance; later rows whose creator is still unknown
	 * fall through to the single-user lookup instead.
	 */
	private boolean canDownload = true;
	/**
	 * Stored by reference; getCount, getView and both listeners index into it, so positions kept
	 * in view tags only point at the right task while the list is unchanged.
	 */
	private List<DBTaskTodayEntity> taskLists;
	private Context context;
	/**
	 * Task chosen by the most recent long press; ActionReload reads it directly, so a long press
	 * must have set it before ActionReload runs.
	 */
	public DBTaskTodayEntity detailPross;
	/**
	 * Passed to every ContactsController fetch started from getView, so it is notified when
	 * missing creator data arrives.
	 */
	private ContactsUserCallBack mainContactsback;
	/**
	 * Handed to the action dialog and to every status change request, so it receives the results
	 * of both.
	 */
	private ActionCallBack taskActionCallBack;

	public TaskTodayAdapter(Context context, List<DBTaskTodayEntity> taskLists,
			Vibrator vibrator, AQuery aq,
			ContactsUserCallBack mainContactsback,
			ActionCallBack taskActionCallBack) {
		this.context = context;
		this.taskLists = taskLists;
		this.vibrator = vibrator;
		this.aq = aq;
		this.mainContactsback = mainContactsback;
		this.taskActionCallBack = taskActionCallBack;
	}

	/**
	 * Only swaps the reference; the caller still has to call notifyDataSetChanged for the list
	 * view to redraw.
	 */
	public void setList(List<DBTaskTodayEntity> taskLists) {
		this.taskLists = taskLists;
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows instead of failing.
		return taskLists == null ? 0 : taskLists.size();
	}

	@Override
	public Object getItem(int postion) {
		// Returns the position itself, the same value getItemId returns, not the task entity.
		return postion;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Standard view-holder reuse: a new row is inflated and its child views are looked up
		// once, then cached in the tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mission_underway_item, null);
			holder = new ViewHolder();
			holder.pwProgress = (RoundProgressBar) convertView
					.findViewById(R.id.pwProgress);
			holder.tvAuthor = (CCPTextView) convertView
					.findViewById(R.id.tvAuthor);
			holder.tvCutTime = (CCPTextView) convertView
					.findViewById(R.id.tvCutTime);
			holder.tvProgress = (CCPTextView) convertView
					.findViewById(R.id.tvProgress);

			holder.tvExtra = (CCPTextView) convertView
					.findViewById(R.id.tvExtra);
			holder.tvDelayTime = (CCPTextView) convertView
					.findViewById(R.id.tvDelayTime);
			holder.llExtra = (LinearLayout) convertView
					.findViewById(R.id.llExtra);

			holder.rlContent = (RelativeLayout) convertView
					.findViewById(R.id.rlContent);
			holder.rlOut = (RelativeLayout) convertView
					.findViewById(R.id.rlOut);

			holder.ivNotice = (ImageView) convertView
					.findViewById(R.id.ivNotice);
			holder.ivOutPic = (ImageView) convertView
					.findViewById(R.id.ivOutPic);

			holder.ivEmergency = (ImageView) convertView
					.findViewById(R.id.ivEmergency);
			holder.ivHander = (ImageView) convertView
					.findViewById(R.id.ivHander);
			holder.ivAuditer = (ImageView) convertView
					.findViewById(R.id.ivAuditer);
			holder.tvDelayReson = (CCPTextView) convertView
					.findViewById(R.id.tvDelayReson);
			holder.tvOutText = (TextView) convertView
					.findViewById(R.id.tvOutText);
			holder.pwLine = (ImageView) convertView.findViewById(R.id.pwLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows keep the visibility and text of whatever task they showed last, so every
		// optional part is reset to hidden or empty before this task's state is applied.
		holder.tvProgress.setVisibility(View.GONE);
		holder.pwProgress.setVisibility(View.GONE);
		holder.rlOut.setVisibility(View.GONE);
		holder.llExtra.setVisibility(View.GONE);
		holder.ivNotice.setVisibility(View.INVISIBLE);
		holder.ivEmergency.setVisibility(View.GONE);
		holder.ivHander.setVisibility(View.GONE);
		holder.ivAuditer.setVisibility(View.GONE);
		holder.tvDelayReson.setVisibility(View.GONE);
		holder.tvCutTime.setText("");

		// A null entry leaves the row in the reset state with no listeners rebound.
		DBTaskTodayEntity detailEntity = taskLists.get(postion);
		if (detailEntity != null) {
			String taskUserName = "";
			// The creator id is parsed with Long.valueOf, so a non-numeric creator throws
			// NumberFormatException; a null lookup result means the contact is not in the local
			// store yet.
			if (DBContactsBiz
					.getInstance(App.getInstance())
					.loadFriendId(Long.valueOf(detailEntity.getCreater())) == null) {
				taskUserName = "";
				// The first missing creator triggers one download of all users; the name stays
				// empty for now and mainContactsback is left to refresh the list when data
				// arrives.
				if (canDownload) {
					ContactsController.getInstance(context).selAllUserInfos(aq,
							(Activity) context, "", mainContactsback);
					canDownload = false;
				} else if (!canDownload
						&& DBContactsBiz
								.getInstance(App.getInstance())
								.loadFriendId(
										Long.valueOf(detailEntity.getCreater())) != null) {
					taskUserName = DBContactsBiz
							.getInstance(App.getInstance())
							.loadFriendId(
									Long.valueOf(detailEntity.getCreater()))
							.getUserAlias();
					DBTaskTodayBiz.getInstance(context).saveData(detailEntity);

				} else if (!canDownload
						&& DBContactsBiz
								.getInstance(App.getInstance())
								.loadFriendId(
										Long.valueOf(detailEntity.getCreater())) == null) {
					// After the full download has been requested, each further unknown creator
					// fetches only that single user, and the row still shows an empty name until
					// it is rebound.
					ContactsController.getInstance(context).getUserOneInfo(aq,
							Long.valueOf(detailEntity.getCreater()),
							mainContactsback);
					taskUserName = "";
				}

			} else {
				// Known contacts show their alias.
				taskUserName = DBContactsBiz
						.getInstance(App.getInstance())
						.loadFriendId(
								Long.valueOf(detailEntity.getCreater()))
						.getUserAlias();
			}
			// Names longer than four characters are cut to four plus an ellipsis, e.g. "abcdefg"
			// becomes "abcd...".
			if (taskUserName.length() > 4) {
				taskUserName = new StringBuilder(taskUserName.substring(0, 4))
						.append("...").toString();
			}
			// Shown as name, full-width colon, title; with an empty name the row starts with the
			// colon.
			holder.tvAuthor.setEmojiText(new StringBuilder(taskUserName)
					.append("：").append(detailEntity.getTitle()).toString());
			// The status is a numeric code held as a string and compared with equals, so a null
			// status throws here.
			String status = detailEntity.getStatus();
			// Status 12 shows the completion time, 13 the termination time, and every other status
			// the deadline; a null or zero timestamp leaves the empty text set during the reset.
			if (status.equals("12")) {
				if (detailEntity.getCompleteTime() != null
						&& detailEntity.getCompleteTime() != 0) {
					holder.tvCutTime
							.setText("完成时间："
									+ TimeCalculate
											.timeToZeroDate(detailEntity
													.getCompleteTime()));
				}
			} else if (status.equals("13")) {
				if (detailEntity.getCompleteTime() != null
						&& detailEntity.getCompleteTime() != 0) {
					holder.tvCutTime
							.setText("终止时间："
									+ TimeCalculate
											.timeToZeroDate(detailEntity
													.getCompleteTime()));
				}
			} else {
				if (detailEntity.getDeadLine() != null
						&& detailEntity.getDeadLine() != 0) {
					holder.tvCutTime
							.setText("截止时间："
									+ TimeCalculate
											.timeToZeroDate(detailEntity
													.getDeadLine()));

				}
			}

			// Statuses 11, 12 and 15 to 18 use the progress dial; 15 to 18 also get an overlay
			// banner further down.
			if (status.equals("11") || status.equals("12")
					|| status.equals("15") || status.equals("16")
					|| status.equals("17") || status.equals("18")) {
				holder.pwLine.setVisibility(View.VISIBLE);

				// The percentage is scaled to 0–100 and truncated, e.g. 0.875 gives 87 and 0.75
				// gives 75.
				int progress = (int) (Double.valueOf(detailEntity
						.getPercentage()) * 100);
				holder.pwProgress.setProgress(progress);
				// Status 12 always shows the finished badge and hides the dial and pointer,
				// whatever the percentage.
				if (status.equals("12")) {
					holder.tvProgress.setVisibility(View.VISIBLE);
					holder.pwProgress.setVisibility(View.GONE);
					holder.tvProgress.setText("完成");
					holder.tvProgress
							.setTextColor(context.getResources().getColor(
									R.color.be3c));
					holder.tvProgress
							.setBackgroundResource(R.drawable.img_finish);
					holder.pwLine.setVisibility(View.GONE);

				} else if (progress >= 100) {
					holder.tvProgress.setVisibility(View.VISIBLE);
					holder.pwProgress.setVisibility(View.GONE);
					holder.tvProgress.setText("完成");
					holder.tvProgress
							.setTextColor(context.getResources().getColor(
									R.color.be3c));
					holder.tvProgress
							.setBackgroundResource(R.drawable.img_finish);
					holder.pwLine.setVisibility(View.GONE);

				} else if (progress >= 80 && progress < 100) {
					holder.tvProgress.setVisibility(View.GONE);
					holder.pwProgress.setVisibility(View.VISIBLE);
					holder.pwProgress.setCricleProgressColor(context
							.getResources().getColor(R.color.fa5a5a));
					holder.pwProgress.setTextColor(context.getResources()
							.getColor(R.color.fa5a5a));
					holder.pwLine.setBackgroundResource(R.drawable.pointer_red);
				} else {
					holder.tvProgress.setVisibility(View.GONE);
					holder.pwProgress.setVisibility(View.VISIBLE);
					holder.pwProgress.setCricleProgressColor(context
							.getResources().getColor(R.color.be3c));
					holder.pwProgress.setTextColor(context.getResources()
							.getColor(R.color.be3c));
					holder.pwLine
							.setBackgroundResource(R.drawable.pointer_green);
				}

				// Rotate the pointer to the angle matching the percentage
				int range = (int) ((Double.valueOf(detailEntity.getPercentage()) * 360) - 2);
				// Animates rotation from 0 to range with zero duration, so the pointer snaps to
				// its angle on every bind; e.g. 0.875 gives 0.875 × 360 − 2 = 313 degrees.
				AnimatorSet set = new AnimatorSet();
				set.play(ObjectAnimator.ofFloat(holder.pwLine, "rotation",
						new float[] { 0, range }));
				set.setDuration(0).start();

				// Extra info and banner stay hidden for the dial statuses here; the banner checks
				// below can show rlOut again for 15 to 18.
				holder.llExtra.setVisibility(View.GONE);
				holder.rlOut.setVisibility(View.GONE);

			} else if (status.equals("19") || status.equals("20")) {

				// Statuses 19 and 20 show the overdue badge in red instead of a dial.
				holder.tvProgress.setText("逾期");
				holder.tvProgress.setTextColor(context.getResources().getColor(
						R.color.fa5a5a));
				holder.tvProgress
						.setBackgroundResource(R.drawable.img_overdue_m);
				holder.tvProgress.setVisibility(View.VISIBLE);
				holder.pwProgress.setVisibility(View.GONE);
				holder.llExtra.setVisibility(View.GONE);
				holder.rlOut.setVisibility(View.GONE);
				holder.pwLine.setVisibility(View.GONE);

			} else if (status.equals("14")) {

				// Status 14 shows the audit badge with a line saying the handler asks for an
				// extension that needs review, plus the new deadline and a note.
				holder.tvProgress.setText("审核");
				holder.tvProgress.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.tvProgress.setBackgroundResource(R.drawable.img_audit);

				// The handler's name is only written when the handler id is set and found in the
				// local contacts; otherwise tvExtra is not updated here.
				if (detailEntity.getHander() != null
						&& DBContactsBiz
								.getInstance(App.getInstance())
								.loadFriendId(
										Long.valueOf(detailEntity.getHander())) != null) {
					holder.tvExtra
							.setText(new StringBuilder(DBContactsBiz
									.getInstance(App.getInstance())
									.loadFriendId(
											Long.valueOf(detailEntity
													.getHander()))
									.getUserAlias()).append("的延期申请，需要审核")
									.toString());
				}
				// The extended deadline is formatted with getTimeFromStamp, unlike the other time
				// labels, which use timeToZeroDate.
				if (detailEntity.getDelayDeadline() != null) {
					holder.tvDelayTime
							.setText("延期至："
									+ TimeCalculate.getTimeFromStamp(Long
											.valueOf(detailEntity
													.getDelayDeadline())));
				}
				// A rejection note takes precedence over the applicant's extension reason; with
				// neither present the note stays hidden from the reset.
				if (!TextUtils.isEmpty(detailEntity.getNopassReason())) {
					holder.tvDelayReson.setVisibility(View.VISIBLE);
					holder.tvDelayReson.setText("备注："
							+ detailEntity.getNopassReason());
				} else {
					if (!TextUtils.isEmpty(detailEntity.getDelayReason())) {
						holder.tvDelayReson.setVisibility(View.VISIBLE);
						holder.tvDelayReson.setText("备注："
								+ detailEntity.getDelayReason());
					}
				}
				holder.pwLine.setVisibility(View.GONE);
				holder.tvDelayTime.setVisibility(View.VISIBLE);
				holder.tvProgress.setVisibility(View.VISIBLE);
				holder.pwProgress.setVisibility(View.GONE);
				holder.llExtra.setVisibility(View.VISIBLE);
				holder.rlOut.setVisibility(View.GONE);
			} else if (status.equals("10")) {

				// Status 10 shows the audit badge with a line saying the creator's task request
				// needs review, using the already shortened creator name.
				holder.tvProgress.setText("审核");
				holder.tvProgress.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.tvProgress.setBackgroundResource(R.drawable.img_audit);
				holder.tvExtra.setText(new StringBuilder(taskUserName).append(
						"的任务申请，需要审核").toString());
				holder.pwLine.setVisibility(View.GONE);
				holder.tvDelayTime.setVisibility(View.GONE);
				holder.tvProgress.setVisibility(View.VISIBLE);
				holder.pwProgress.setVisibility(View.GONE);
				holder.llExtra.setVisibility(View.VISIBLE);
				holder.tvDelayReson.setVisibility(View.GONE);
			} else if (status.equals("13")) {

				// Status 13 shows a grey terminated badge.
				holder.tvProgress.setText("终止");
				holder.tvProgress.setTextColor(context.getResources().getColor(
						R.color.CCCCCC));
				holder.tvProgress
						.setBackgroundResource(R.drawable.img_terminated);
				holder.tvProgress.setVisibility(View.VISIBLE);
				holder.pwProgress.setVisibility(View.GONE);
				holder.llExtra.setVisibility(View.GONE);
				holder.rlOut.setVisibility(View.GONE);
				holder.pwLine.setVisibility(View.GONE);
			}

			// Statuses 15 to 18 lay a banner over the row with an icon and a result text, red for
			// the two rejections and green for the two approvals; alpha 200 of 255 leaves its
			// background partly see-through, and the pointer is hidden beneath it.
			if (status.equals("15")) {
				holder.rlOut.getBackground().setAlpha(200);
				holder.rlOut.setVisibility(View.VISIBLE);
				holder.ivOutPic.setImageResource(R.drawable.audit_unpass);
				holder.tvOutText.setText("申请延期被驳回");
				holder.tvOutText.setTextColor(context.getResources().getColor(
						R.color.fa5a5a));
				holder.pwLine.setVisibility(View.GONE);
			} else if (status.equals("16")) {
				holder.rlOut.getBackground().setAlpha(200);
				holder.rlOut.setVisibility(View.VISIBLE);
				holder.ivOutPic.setImageResource(R.drawable.task_unpass);
				holder.tvOutText.setText("任务申请被驳回");
				holder.tvOutText.setTextColor(context.getResources().getColor(
						R.color.fa5a5a));
				holder.pwLine.setVisibility(View.GONE);
			} else if (status.equals("17")) {
				holder.rlOut.getBackground().setAlpha(200);
				holder.rlOut.setVisibility(View.VISIBLE);
				holder.ivOutPic.setImageResource(R.drawable.audit_pass);
				holder.tvOutText.setText("申请延期通过");
				holder.tvOutText.setTextColor(context.getResources().getColor(
						R.color.be3c));
				holder.pwLine.setVisibility(View.GONE);
			} else if (status.equals("18")) {
				holder.rlOut.getBackground().setAlpha(200);
				holder.rlOut.setVisibility(View.VISIBLE);
				holder.ivOutPic.setImageResource(R.drawable.task_pass);
				holder.tvOutText.setText("任务已申请通过");
				holder.tvOutText.setTextColor(context.getResources().getColor(
						R.color.be3c));
				holder.pwLine.setVisibility(View.GONE);
			}

			if (!detailEntity.getIsRead()) {
				// An unread task shows the notice dot; INVISIBLE rather than GONE keeps its space,
				// so the layout does not shift between read and unread rows.
				holder.ivNotice.setVisibility(View.VISIBLE);
			} else {
				holder.ivNotice.setVisibility(View.INVISIBLE);
			}
			// Priority "2" marks the task as urgent and shows the emergency icon.
			if (detailEntity.getPriority().equals("2")) {
				holder.ivEmergency.setVisibility(View.VISIBLE);
			} else {
				holder.ivEmergency.setVisibility(View.GONE);
			}
			// Both role icons compare the logged-in user's id with the task's auditer and handler
			// ids, so a user who holds both roles sees both icons.
			if (App.getInstance().getUserInfo().result.loginResultInfo.userId
					.equals(detailEntity.getAuditer())) {
				holder.ivAuditer.setVisibility(View.VISIBLE);
			} else {
				holder.ivAuditer.setVisibility(View.GONE);
			}

			if (App.getInstance().getUserInfo().result.loginResultInfo.userId
					.equals(detailEntity.getHander())) {
				holder.ivHander.setVisibility(View.VISIBLE);
			} else {
				holder.ivHander.setVisibility(View.GONE);
			}

			// Listeners are rebound on every bind because the row may now show another task; the
			// long-press listener keeps the position in its own field, while the click listener
			// reads it from the view tag set next.
			holder.rlContent
					.setOnLongClickListener(new TaskAdapterLongClickListener(postion));
			holder.rlContent.setOnClickListener(new TaskAdapterClickListener());
			holder.rlContent.setTag(postion);

			holder.rlOut.setOnClickListener(new TaskAdapterClickListener());
			holder.rlOut.setTag(postion);

		}
		return convertView;
	}

	private void showPermissionDialog(ArrayList<String> actionLists,
			long taskId, long taskDeadLine, String status) {
		// The dialog receives the action codes and taskActionCallBack, so whatever the user picks
		// is reported through that callback.
		TaskActionListDailog dailog = new TaskActionListDailog(context, taskId,
				taskDeadLine, status, actionLists, taskActionCallBack);
		// The context is cast to Activity, so this adapter only works when it is created with an
		// Activity context.
		FragmentTransaction transaction = ((Activity) context).getFragmentManager()
				.beginTransaction();
		transaction.add(dailog, "loading");
		// commitAllowingStateLoss lets the dialog be added even after the activity has saved its
		// state, where a plain commit would throw IllegalStateException.
		transaction.commitAllowingStateLoss();
	}

	private void jumpToSchedule(DBTaskTodayEntity detailEntity) {
		// The comma-separated action codes are split into a list; a null action list sends an
		// empty list.
		ArrayList<String> actlist = new ArrayList<String>();
		if (detailEntity.getActionList() != null) {
			String[] actdata = detailEntity.getActionList().split(",");
			List<String> list = Arrays.asList(actdata);
			actlist.addAll(list);
		}
		Intent intent = new Intent(context, TaskScheduleAct.class);
		intent.putExtra("taskId", detailEntity.getTaskId());
		intent.putStringArrayListExtra("actionList", actlist);
		intent.putExtra("isRead", detailEntity.getIsRead());
		intent.putExtra("status", detailEntity.getStatus());
		intent.putExtra("percentage", detailEntity.getPercentage());
		intent.putExtra("taskTitle", detailEntity.getTitle());
		// The three time extras are added only when present, so the schedule screen must handle
		// missing taskDeadLine, taskCompleteTime and taskStartTime keys.
		if (detailEntity.getDeadLine() != null) {
			intent.putExtra("taskDeadLine",
					Long.valueOf(detailEntity.getDeadLine()));
		}
		if (detailEntity.getCompleteTime() != null) {
			intent.putExtra("taskCompleteTime",
					Long.valueOf(detailEntity.getCompleteTime()));
		}
		if (detailEntity.getStartTime() != null) {
			intent.putExtra("taskStartTime",
					Long.valueOf(detailEntity.getStartTime()));
		}

		context.startActivity(intent);
	}

	private void jumpToDetail(DBTaskTodayEntity detailEntity) {
		// Sends only the task id, read flag and action codes; the detail screen gets no times,
		// status or percentage.
		ArrayList<String> actlist = new ArrayList<String>();
		if (detailEntity.getActionList() != null) {
			String[] actdata = detailEntity.getActionList().split(",");
			List<String> list = Arrays.asList(actdata);
			actlist.addAll(list);
		}
		Intent intent = new Intent(context, TaskDetailActivity.class);
		intent.putExtra("taskId", detailEntity.getTaskId());
		intent.putExtra("isRead", detailEntity.getIsRead());
		intent.putStringArrayListExtra("actionList", actlist);
		context.startActivity(intent);

	}

	/**
	 * Caches one row's child views in its tag so getView can rebind a recycled row without looking
	 * the views up again.
	 */
	private class ViewHolder {

		private CCPTextView tvAuthor;
		private CCPTextView tvCutTime;
		private RoundProgressBar pwProgress;
		private CCPTextView tvProgress;
		private ImageView ivNotice;
		private CCPTextView tvExtra;
		private CCPTextView tvDelayTime;
		private LinearLayout llExtra;
		private RelativeLayout rlContent;
		private ImageView ivEmergency;
		private ImageView ivAuditer;
		private ImageView ivHander;
		private CCPTextView tvDelayReson;
		private RelativeLayout rlOut;
		private ImageView ivOutPic;
		private TextView tvOutText;
		private ImageView pwLine;
	}

	/**
	 * Lets an outside caller rerun ActionReload through the CommonCallbackListener interface, for
	 * the task last picked by a long press.
	 */
	class callbackListener implements CommonCallbackListener {

		@Override
		public void callBack() {
			ActionReload();

		}

	}

	private void jumpToActionView(ArrayList<String> actionLists, long taskId,
			long taskDeadLine, boolean isRead, String status) {

	}

	private void ActionReload() {
		// Role data is read as a JSON array; each entry is combined with the task's status to look
		// up allowed actions.
		String taskRole = detailPross.getTaskRole();

		JSONArray actionArray;
		try {
			if (taskRole != null) {
				actionArray = new JSONArray(detailPross.getTaskRole());
				ArrayList<String> DbActionList = new ArrayList<String>();
				ArrayList<DBActionEntity> tempAction;
				// Action codes are collected across all roles without duplicates, in first-seen
				// order, e.g. roles giving [a, b] and [b, c] produce [a, b, c].
				for (int j = 0; j < actionArray.length(); j++) {
					tempAction = DbActionBiz.getInstance().loadAllData(
							detailPross.getStatus(),
							actionArray.get(j).toString());
					for (int k = 0; k < tempAction.size(); k++) {
						if (!DbActionList
								.contains(tempAction.get(k).getAction())) {
							DbActionList.add(tempAction.get(k).getAction());
						}
					}
				}
				String tempActionlist = "";
				// Joins the codes with commas and no trailing comma, e.g. [a, b, c] becomes
				// "a,b,c", the same format the click paths split on.
				for (int j = 0; j < DbActionList.size(); j++) {
					if (j == DbActionList.size() - 1) {
						tempActionlist = tempActionlist + DbActionList.get(j);
					} else {
						tempActionlist = tempActionlist
								+ DbActionList.get(j).toString() + ",";
					}
				}
				// The rebuilt list is written back into detailPross, so a later long press on the
				// same entity object sees the new actions.
				detailPross.setActionList(tempActionlist);

				String[] actdata = detailPross.getActionList().split(",");
				ArrayList<String> actlist = new ArrayList<String>();

				List<String> list = Arrays.asList(actdata);
				actlist.addAll(list);

				// The dialog opens only if at least one of the seven recognised action codes is
				// present.
				if (actlist.contains(TaskState.TaskActionList.CHECK.nCode)
						|| actlist
								.contains(TaskState.TaskActionList.TERMINATED.nCode)
						|| actlist
								.contains(TaskState.TaskActionList.AUDIT.nCode)
						|| actlist
								.contains(TaskState.TaskActionList.FINISH.nCode)
						|| actlist
								.contains(TaskState.TaskActionList.DELETE.nCode)
						|| actlist
								.contains(TaskState.TaskActionList.POSTPONE.nCode)
						|| actlist
								.contains(TaskState.TaskActionList.CANCEL.nCode)) {
					// Unlike the long-press path, the deadline is passed through Long.valueOf with
					// no fallback to 0.
					showPermissionDialog(
							actlist,
							Long.valueOf(detailPross.getTaskId()),
							Long.valueOf(detailPross.getDeadLine()),
							detailPross.getStatus());
				}
			}
		} catch (JSONException e) {
			// Malformed role JSON only prints a stack trace; no dialog is shown, and the action
			// list is replaced only if parsing got as far as the write-back.
			e.printStackTrace();
		}
	}

	class TaskAdapterClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// One listener serves both the row body and the banner; the view id picks the branch
			// and the position comes from the tag set in getView.
			switch (view.getId()) {
			case R.id.rlContent:
				int position = (Integer) view.getTag();
				DBTaskTodayEntity detailEntity = taskLists.get(position);
				// Status 10 opens the detail screen; every other status opens the schedule screen.
				if (detailEntity.getStatus().equals("10")) {
					jumpToDetail(detailEntity);
				} else {
					jumpToSchedule(detailEntity);
				}
				break;
			case R.id.rlOut:
				int outposition = (Integer) view.getTag();
				DBTaskTodayEntity outDetail = taskLists.get(outposition);
				// A tap on the banner for status 15, 16, 17 or 18 sends changeTaskStatus with that
				// same code, but only when the context is TaskCenter or TaskTodayActivity; banner
				// taps for any other status do nothing.
				if (outDetail != null) {
					if (outDetail.getStatus().equals("18")) {
						if (context instanceof TaskCenter || context instanceof TaskTodayActivity) {
							TaskController.getInstance(context)
									.changeTaskStatus(context, aq,
											outDetail.getTaskId(), 18,
											taskActionCallBack);
						}
					}
					if (outDetail.getStatus().equals("17")) {
						if (context instanceof TaskCenter || context instanceof TaskTodayActivity) {
							TaskController.getInstance(context)
									.changeTaskStatus(context, aq,
											outDetail.getTaskId(), 17,
											taskActionCallBack);
						}
					}
					if (outDetail.getStatus().equals("16")) {
						if (context instanceof TaskCenter || context instanceof TaskTodayActivity) {
							TaskController.getInstance(context)
									.changeTaskStatus(context, aq,
											outDetail.getTaskId(), 16,
											taskActionCallBack);
						}
					}
					if (outDetail.getStatus().equals("15")) {
						if (context instanceof TaskCenter || context instanceof TaskTodayActivity) {
							TaskController.getInstance(context)
									.changeTaskStatus(context, aq,
											outDetail.getTaskId(), 15,
											taskActionCallBack);
						}
					}
				}
				break;
			default:
				break;
			}

		}
	}

	class TaskAdapterLongClickListener implements View.OnLongClickListener {
		/**
		 * Position captured when the row was bound; the row is rebound with a new listener
		 * whenever getView runs again.
		 */
		int position;

		public TaskAdapterLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.rlContent:
				// detailPross is set before the action checks, so even a task without actions
				// becomes the one ActionReload works on.
				detailPross = taskLists.get(position);
				if (detailPross != null && detailPross.getActionList() != null) {
					String[] actdata = detailPross.getActionList()
							.split(",");
					ArrayList<String> actlist = new ArrayList<String>();
					List<String> list = Arrays.asList(actdata);
					actlist.addAll(list);

					if (actlist.contains(TaskState.TaskActionList.CHECK.nCode)
							|| actlist
									.contains(TaskState.TaskActionList.TERMINATED.nCode)
							|| actlist
									.contains(TaskState.TaskActionList.AUDIT.nCode)
							|| actlist
									.contains(TaskState.TaskActionList.FINISH.nCode)
							|| actlist
									.contains(TaskState.TaskActionList.DELETE.nCode)
							|| actlist
									.contains(TaskState.TaskActionList.POSTPONE.nCode)
							|| actlist
									.contains(TaskState.TaskActionList.CANCEL.nCode)) {
						showPermissionDialog(
								actlist,
								Long.valueOf(detailPross.getTaskId()),
								detailPross.getDeadLine() != null ? detailPross.getDeadLine() : 0,
								detailPross.getStatus());
					}
				}
				break;
			default:
				break;
			}
			// Returning true consumes the long press, so no normal click follows when the finger
			// lifts.
			return true;
		}

	}
}
