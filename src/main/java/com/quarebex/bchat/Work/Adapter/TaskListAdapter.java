/*
 * Renders the task rows of the TaskCenter screen and routes taps and long presses on them. getView
 * resolves each creator's alias from the local contact store, starting contact downloads when the
 * creator is missing. It then draws a deadline or completion time, a progress dial or a status
 * badge, and a dimmed result overlay for statuses 15 to 18. Taps open the detail or schedule
 * activity, or report the overlay status through TaskController. A long press opens the action
 * dialog for the task's comma-separated action codes, or rebuilds those codes from the stored
 * action table through ActionReload. The long press stores its task in detailPross, and
 * ActionReload and callbackListener read that shared field.
 */
package com.quarebex.bchat.Work.Adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.Intent;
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
import com.quarebex.bchat.HttpController.ActionController;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.HttpController.TaskController;
import com.quarebex.bchat.Interfaces.ActionCallBack;
import com.quarebex.bchat.Interfaces.CommonCallbackListener;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.TaskCenter.TaskCenter;
import com.quarebex.bchat.Work.TaskCenter.TaskDetailActivity;
import com.quarebex.bchat.Work.TaskCenter.TaskScheduleAct;
import com.quarebex.bchat.db.bean.DBActionEntity;
import com.quarebex.bchat.db.bean.DbTaskEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DbActionBiz;
import com.quarebex.bchat.db.biz.DbTaskBiz;
import com.quarebex.bchat.utils.TaskState.TaskActionList;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.RoundProgressBar;
import com.quarebex.bchat.widget.TaskActionListDailog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter over a list of DbTaskEntity rows; every row position indexes straight into taskLists,
 * both when drawing and inside the listeners.
 */
public class TaskListAdapter extends BaseAdapter {

    /**
     * Held by reference, so edits the owner makes to this list show up on the next redraw.
     */
    private List<DbTaskEntity> taskLists;

    private ActionCallBack taskActionCallBack;

    /**
     * Passed to ContactsController when a creator's contact is missing locally.
     */
    private ContactsUserCallBack mainContactsback;

    private TaskCenter context;

    /**
     * One-shot guard for each adapter: the first row whose creator is missing triggers a full
     * contact download, and later misses use the single-user paths below.
     */
    private boolean canDownload = true;

    /**
     * Task of the last long-pressed row; ActionReload reads it, including when it runs later from
     * callbackListener.
     */
    private DbTaskEntity detailPross;

    /**
     * Only the five-argument constructor sets this and the two callbacks; with the two-argument
     * one they stay null when passed to the controllers.
     */
    private AQuery aq;

    /**
     * Handed to ActionController when the action table is empty, so ActionReload runs once the
     * action list has been fetched.
     */
    class callbackListener implements CommonCallbackListener {

        @Override
        public void callBack() {
            ActionReload();
        }
    }

    public TaskListAdapter(TaskCenter context, List<DbTaskEntity> lists) {
        this.context = context;
        this.taskLists = lists;
    }

    public TaskListAdapter(TaskCenter context, List<DbTaskEntity> lists,
                           AQuery aq, ContactsUserCallBack mainContactsback, ActionCallBack taskActionCallBack) {
        this.context = context;
        this.taskLists = lists;
        this.aq = aq;
        this.mainContactsback = mainContactsback;
        this.taskActionCallBack = taskActionCallBack;
    }

    /**
     * Swaps the list reference only and does not notify; the caller must call notifyDataSetChanged
     * for the ListView to redraw.
     */
    public void setList(List<DbTaskEntity> taskLists) {
        this.taskLists = taskLists;
    }

    @Override
    public int getCount() {
        return taskLists == null ? 0 : taskLists.size();
    }

    /**
     * Returns the position itself, not the task; the listeners look tasks up in taskLists through
     * the view tags instead.
     */
    @Override
    public Object getItem(int postion) {
        return postion;
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }


    /**
     * View lookups done once per inflated row and kept in the row's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        CCPTextView tvAuthor;

        CCPTextView tvCutTime;

        CCPTextView tvProgress;

        CCPTextView tvExtra;//下方额外信息

        CCPTextView tvDelayTime;

        CCPTextView tvDelayReson;// 延期原因

        RoundProgressBar pwProgress;// 圆形进度条

        LinearLayout llExtra;// 额外内容布局

        RelativeLayout rlContent;// 任务内容部分的容器

        RelativeLayout rlOut;// 黑色出局布局

        ImageView ivNotice;// 新任务小标签


        ImageView ivOutPic;// 出局时显示的大图标

        TextView tvOutText;// 出局后显示的文字信息


        ImageView ivEmergency;

        ImageView ivHander;

        ImageView ivAuditer;

        ImageView pwLine;

    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        // Standard recycling: a fresh row is inflated and its views cached, while a reused
        // convertView gives back its cached holder.
        ViewHolder holder = null;
        if (convertView == null) {
            // With a null parent the layout root's own layout_ parameters are not applied; the
            // ListView supplies default ones.
            convertView = LayoutInflater.from(context).inflate(R.layout.mission_underway_item, null);
            holder = new ViewHolder();
            holder.pwProgress = (RoundProgressBar) convertView.findViewById(R.id.pwProgress);
            holder.tvAuthor = (CCPTextView) convertView.findViewById(R.id.tvAuthor);
            holder.tvCutTime = (CCPTextView) convertView.findViewById(R.id.tvCutTime);
            holder.tvProgress = (CCPTextView) convertView.findViewById(R.id.tvProgress);
            holder.tvExtra = (CCPTextView) convertView.findViewById(R.id.tvExtra);
            holder.tvDelayTime = (CCPTextView) convertView.findViewById(R.id.tvDelayTime);
            holder.llExtra = (LinearLayout) convertView.findViewById(R.id.llExtra);
            holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
            holder.rlOut = (RelativeLayout) convertView
                    .findViewById(R.id.rlOut);
            holder.ivNotice = (ImageView) convertView.findViewById(R.id.ivNotice);
            holder.ivOutPic = (ImageView) convertView.findViewById(R.id.ivOutPic);
            holder.ivEmergency = (ImageView) convertView.findViewById(R.id.ivEmergency);
            holder.ivHander = (ImageView) convertView.findViewById(R.id.ivHander);
            holder.ivAuditer = (ImageView) convertView.findViewById(R.id.ivAuditer);
            holder.tvDelayReson = (CCPTextView) convertView.findViewById(R.id.tvDelayReson);
            holder.tvOutText = (TextView) convertView.findViewById(R.id.tvOutText);
            holder.pwLine = (ImageView) convertView.findViewById(R.id.pwLine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (postion == 29 || postion == 28) {
            System.out.println("");
        }
        // A recycled row keeps whatever the previous task set, so these calls hide the optional
        // views and blank three texts first; each status branch below turns on only what it needs.
        holder.tvProgress.setVisibility(View.GONE);
        holder.pwProgress.setVisibility(View.GONE);
        holder.rlOut.setVisibility(View.GONE);
        holder.llExtra.setVisibility(View.GONE);
        holder.ivNotice.setVisibility(View.INVISIBLE);
        holder.ivEmergency.setVisibility(View.GONE);
        holder.ivHander.setVisibility(View.GONE);
        holder.ivAuditer.setVisibility(View.GONE);
        holder.tvCutTime.setText("");
        holder.tvExtra.setText("");
        holder.tvDelayTime.setText("");
        DbTaskEntity detailEntity = taskLists.get(postion);
        if (detailEntity != null) {
            String taskUserName = "";
            // The creator id is stored as a string and parsed with Long.valueOf, so a non-numeric
            // id throws NumberFormatException here.
            if (DBContactsBiz.getInstance(App.getInstance()).loadFriendId(
                    Long.valueOf(detailEntity.getCreater())) == null) {
                // Until a contact arrives, taskUserName stays empty and the row reads "：title";
                // mainContactsback is the path by which fetched contacts reach the screen.
                if (canDownload) {
                    ContactsController.getInstance(context).selAllUserInfos(aq, context,
                            "", mainContactsback);
                    canDownload = false;
                } else if (!canDownload
                        && DBContactsBiz.getInstance(App.getInstance())
                        .loadFriendId(Long.valueOf(detailEntity.getCreater()))!=null) {
                    // Reached only if the contact appeared between the two lookups; the alias is
                    // also written into custom1 and the task saved through DbTaskBiz.
                    taskUserName = DBContactsBiz.getInstance(App.getInstance())
                            .loadFriendId(Long.valueOf(detailEntity.getCreater()))
                            .getUserAlias();
                    detailEntity.setCustom1(taskUserName);
                    DbTaskBiz.getInstance(context).saveData(detailEntity);
                } else if (!canDownload && DBContactsBiz.getInstance(App.getInstance())
                        .loadFriendId(Long.valueOf(detailEntity.getCreater()))==null) {
                    ContactsController.getInstance(context).getUserOneInfo(aq, Long.valueOf(detailEntity.getCreater()),
                            mainContactsback);
                }
            } else {
                taskUserName = DBContactsBiz
                        .getInstance(App.getInstance())
                        .loadFriendId(Long.valueOf(detailEntity.getCreater())).getUserAlias();
            }
            // Aliases over four characters are cut to four plus an ellipsis, for example
            // "Alexander" becomes "Alex...".
            if (taskUserName.length() > 4) {
                taskUserName = taskUserName.substring(0, 4) + "...";
            }
            holder.tvAuthor.setEmojiText(""+taskUserName +"："+ detailEntity.getTitle());
            String status = detailEntity.getStatus();
            // Status "12" shows the completion time, and all other statuses show the deadline; the
            // "13" branch and the default branch do the same thing.
            if (status.equals("12")) {// 完成界面
                if (!TextUtils.isEmpty(detailEntity.getCompleteTime())&&detailEntity.getCompleteTime()!=null) {
                    holder.tvCutTime.setText("完成时间："
                            + TimeCalculate.timeToZeroDate(Long.valueOf(detailEntity.getCompleteTime())));
                }
            } else if (status.equals("13")) {// 终止界面
                if (!TextUtils.isEmpty(detailEntity.getDeadLine())&&detailEntity.getDeadLine()!=null) {
                    holder.tvCutTime.setText("截止时间："
                            + TimeCalculate.timeToZeroDate(Long.valueOf(detailEntity.getDeadLine())));
                }
            } else {
                if (!TextUtils.isEmpty(detailEntity.getDeadLine())&&detailEntity.getDeadLine()!=null) {
                    holder.tvCutTime.setText("截止时间："
                            + TimeCalculate.timeToZeroDate(Long.valueOf(detailEntity.getDeadLine())));
                }
            }
            // Running statuses and statuses 15 to 18 draw the circular dial; 15 to 18 then also
            // get the overlay further down.
            if (status.equals("11") || status.equals("12") || status.equals("15") || status.equals("16") || status.equals("17") || status.equals("18")) {
                holder.pwLine.setVisibility(View.VISIBLE);

                // The percentage is a fraction in a string, scaled to 0–100 and truncated by the
                // int cast, so "0.857" gives 85.
                int progress = (int) (Double.valueOf(detailEntity.getPercentage()) * 100);
                holder.pwProgress.setProgress(progress);
                if (status.equals("12")) {
                    holder.tvProgress.setVisibility(View.VISIBLE);
                    holder.pwProgress.setVisibility(View.GONE);
                    holder.tvProgress.setText("完成");
                    holder.tvProgress.setTextColor(context.getResources().getColor(R.color.be3c));
                    holder.tvProgress.setBackgroundResource(R.drawable.img_finish_m);
                    holder.pwLine.setVisibility(View.GONE);
                } else {
                    // Any status at 100 or more shows the same "完成" badge as status "12" instead
                    // of the dial.
                    if (progress >= 100) {

                        holder.tvProgress.setVisibility(View.VISIBLE);
                        holder.pwProgress.setVisibility(View.GONE);
                        holder.tvProgress.setText("完成");
                        holder.tvProgress.setTextColor(context.getResources().getColor(R.color.be3c));
                        holder.tvProgress.setBackgroundResource(R.drawable.img_finish_m);
                        holder.pwLine.setVisibility(View.GONE);
                    } else {
                        // 80 to 99 paints the dial and pointer red and lower values green; for
                        // example 85 is red and 50 is green.
                        if (progress >= 80 && progress < 100) {
                            holder.tvProgress.setVisibility(View.GONE);
                            holder.pwProgress.setVisibility(View.VISIBLE);
                            holder.pwProgress.setCricleProgressColor(context.getResources().getColor(R.color.fa5a5a));
                            holder.pwProgress.setTextColor(context.getResources().getColor(R.color.fa5a5a));
                            holder.pwLine.setBackgroundResource(R.drawable.pointer_red);
                        } else {
                            holder.tvProgress.setVisibility(View.GONE);
                            holder.pwProgress.setVisibility(View.VISIBLE);
                            holder.pwProgress.setCricleProgressColor(context.getResources().getColor(R.color.be3c));
                            holder.pwProgress.setTextColor(context.getResources().getColor(R.color.be3c));
                            holder.pwLine.setBackgroundResource(R.drawable.pointer_green);
                        }
                    }
                }
                // Pointer angle in degrees: for example 0.5 gives 0.5 × 360 − 2 = 178, and 0 gives
                // −2.
                int range = (int) (Double.valueOf(detailEntity.getPercentage()) * 360 - 2);
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(holder.pwLine,
                        "rotation", 0, range));
                // A zero duration applies the rotation at once, so the pointer starts at the
                // current angle with no visible sweep.
                set.setDuration(0).start();
                holder.llExtra.setVisibility(View.GONE);
                holder.rlOut.setVisibility(View.GONE);
            } else if (status.equals("19") || status.equals("20")) {// 逾期状态
                holder.tvProgress.setText("逾期");
                holder.tvProgress.setTextColor(context.getResources().getColor(R.color.fa5a5a));
                holder.tvProgress.setBackgroundResource(R.drawable.img_overdue_m);
                holder.tvProgress.setVisibility(View.VISIBLE);
                holder.pwProgress.setVisibility(View.GONE);
                holder.llExtra.setVisibility(View.GONE);
                holder.rlOut.setVisibility(View.GONE);
                holder.pwLine.setVisibility(View.GONE);
            } else if (status.equals("14")) {// 审核状态
                holder.tvProgress.setText("审核");
                holder.tvProgress.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvProgress.setBackgroundResource(R.drawable.img_audit);
                // The handler line stays blank if the handler is not yet in the local contact
                // store.
                if (detailEntity.getHander() != null) {
                    if (DBContactsBiz.getInstance(App.getInstance()).loadFriendId(
                            Long.valueOf(detailEntity.getHander())) != null) {
                        holder.tvExtra.setText(DBContactsBiz
                                .getInstance(App.getInstance())
                                .loadFriendId(Long.valueOf(detailEntity.getHander())).getUserAlias() + "的延期申请，需要审核");
                    }
                }

                if (detailEntity.getDelayDeadline() != null) {
                    holder.tvDelayTime.setText("延期至："
                            + TimeCalculate.getTimeFromStamp(Long.valueOf(detailEntity.getDelayDeadline())));
                }
                if (!TextUtils.isEmpty(detailEntity.getNopassReason())) {
                    holder.tvDelayReson.setVisibility(View.VISIBLE);
                    holder.tvDelayReson.setText("备注：" + detailEntity.getNopassReason());
                } else if (!TextUtils.isEmpty(detailEntity.getDelayReason())) {
                    holder.tvDelayReson.setVisibility(View.VISIBLE);
                    holder.tvDelayReson.setText("备注：" + detailEntity.getDelayReason());
                } else {
                    holder.tvDelayReson.setVisibility(View.GONE);
                }
                holder.pwLine.setVisibility(View.GONE);
                holder.tvDelayTime.setVisibility(View.VISIBLE);
                holder.tvProgress.setVisibility(View.VISIBLE);
                holder.pwProgress.setVisibility(View.GONE);
                holder.llExtra.setVisibility(View.VISIBLE);
                holder.rlOut.setVisibility(View.GONE);
            } else if (status.equals("10")) {// 申请状态
                holder.tvProgress.setText("审核");
                holder.tvProgress.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvProgress.setBackgroundResource(R.drawable.img_audit);
                holder.tvExtra.setText(taskUserName + "的任务申请，需要审核");
                holder.tvDelayTime.setVisibility(View.GONE);
                holder.tvProgress.setVisibility(View.VISIBLE);
                holder.pwProgress.setVisibility(View.GONE);
                holder.llExtra.setVisibility(View.VISIBLE);
                holder.pwLine.setVisibility(View.GONE);
                holder.tvDelayReson.setVisibility(View.GONE);
                holder.tvDelayTime.setVisibility(View.GONE);
            } else if (status.equals("13")) {// 终止状态
                holder.tvProgress.setText("终止");
                holder.tvProgress.setTextColor(context.getResources().getColor(R.color.CCCCCC));
                holder.tvProgress.setBackgroundResource(R.drawable.img_terminated_m);
                holder.tvProgress.setVisibility(View.VISIBLE);
                holder.pwProgress.setVisibility(View.GONE);
                holder.llExtra.setVisibility(View.GONE);
                holder.rlOut.setVisibility(View.GONE);
                holder.pwLine.setVisibility(View.GONE);
            }
            // Runs after the first chain, so statuses 15 to 18 keep their dial underneath and get
            // the dimmed overlay on top; the overlay alpha is 200 of 255.
            if (status.equals("15")) {// 被驳回延期申请,显示出局界面，以前的热点信息不展示,同时背景置灰
                holder.rlOut.getBackground().setAlpha(200);
                holder.rlOut.setVisibility(View.VISIBLE);
                holder.ivOutPic.setImageResource(R.drawable.audit_unpass);
                holder.tvOutText.setText("申请延期被驳回");
                holder.tvOutText.setTextColor(context.getResources().getColor(R.color.fa5a5a));
                holder.pwLine.setVisibility(View.GONE);
            } else if (status.equals("16")) {// 被驳回申请,显示出局界面，以前的热点信息不展示,同时背景置灰
                holder.rlOut.getBackground().setAlpha(200);
                holder.rlOut.setVisibility(View.VISIBLE);
                holder.ivOutPic.setImageResource(R.drawable.task_unpass);
                holder.tvOutText.setText("任务申请被驳回");
                holder.tvOutText.setTextColor(context.getResources().getColor(R.color.fa5a5a));
                holder.pwLine.setVisibility(View.GONE);
            } else if (status.equals("17")) {// 延期申请通过,显示出局界面，以前的热点信息不展示,同时背景置灰
                holder.rlOut.getBackground().setAlpha(200);
                holder.rlOut.setVisibility(View.VISIBLE);
                holder.ivOutPic.setImageResource(R.drawable.audit_pass);
                holder.tvOutText.setText("申请延期通过");
                holder.tvOutText.setTextColor(context.getResources().getColor(R.color.be3c));
                holder.pwLine.setVisibility(View.GONE);
            } else if (status.equals("18")) {// 申请通过,显示出局界面，以前的热点信息不展示,同时背景置灰
                holder.rlOut.getBackground().setAlpha(200);
                holder.rlOut.setVisibility(View.VISIBLE);
                holder.ivOutPic.setImageResource(R.drawable.task_pass);
                holder.tvOutText.setText("任务已申请通过");
                holder.tvOutText.setTextColor(context.getResources().getColor(R.color.be3c));
                holder.pwLine.setVisibility(View.GONE);
            }
            // Unread ("0") tasks show the new-task tag; INVISIBLE keeps the tag's space in the
            // layout.
            if (detailEntity.getIsRead().equals("0")) {
                holder.ivNotice.setVisibility(View.VISIBLE);
            } else {
                holder.ivNotice.setVisibility(View.INVISIBLE);
            }

            if (detailEntity.getPriority().equals("2")) {
                holder.ivEmergency.setVisibility(View.VISIBLE);
            } else {
                holder.ivEmergency.setVisibility(View.GONE);
            }

            // The audit and handler icons appear only when the logged-in user's id equals the
            // task's auditer or hander id.
            if (App.getInstance().getUserInfo().result.loginResultInfo.userId.equals(detailEntity.getAuditer())) {
                holder.ivAuditer.setVisibility(View.VISIBLE);
            } else {
                holder.ivAuditer.setVisibility(View.GONE);
            }

            if (App.getInstance().getUserInfo().result.loginResultInfo.userId.equals(detailEntity.getHander())) {
                holder.ivHander.setVisibility(View.VISIBLE);
            } else {
                holder.ivHander.setVisibility(View.GONE);
            }
            // Both containers carry the row position as their tag, which the listeners cast back
            // to Integer to find the task.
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
     * 每个item点击监听事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        // One shared listener for every row, which tells the two containers apart by view id.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.rlContent:
                    int poi = (Integer) v.getTag();
                    DbTaskEntity detailEntity = taskLists.get(poi);

                    // Only status "10" tasks open TaskDetailActivity, and every other status opens
                    // the schedule screen.
                    if (detailEntity.getStatus().equals("10"))// 详情界面
                    {
                        jumpToDetail(detailEntity);
                    } else {// 进度条界面
                        jumpToSchedule(detailEntity);
                    }
                    break;
                // A tap on the overlay sends the overlay status, 15 to 18, as an integer code to
                // changeTaskStatus; other statuses send nothing.
                case R.id.rlOut:
                    int poi1 = (Integer) v.getTag();
                    DbTaskEntity detailE = taskLists.get(poi1);
                    if (detailE != null) {
                        if (detailE.getStatus().equals("18") && context instanceof TaskCenter) {// 任务申请通过
                            TaskController.getInstance(context).changeTaskStatus(
                                    context, aq, detailE.getTaskId(),
                                    18, taskActionCallBack);
                        }
                        if (detailE.getStatus().equals("17") && context instanceof TaskCenter) {// 延期申请通过
                            TaskController.getInstance(context).changeTaskStatus(
                                    context, aq, detailE.getTaskId(),
                                    17, taskActionCallBack);
                        }
                        if (detailE.getStatus().equals("16") && context instanceof TaskCenter) {// 任务申请驳回
                            TaskController.getInstance(context).changeTaskStatus(
                                    context, aq, detailE.getTaskId(),
                                    16, taskActionCallBack);
                        }
                        if (detailE.getStatus().equals("15") && context instanceof TaskCenter) {// 延期申请驳回
                            TaskController.getInstance(context).changeTaskStatus(
                                    context, aq, detailE.getTaskId(),
                                    15, taskActionCallBack);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 每个item长点击监听事件
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        // Only the content container has this listener, so only rlContent is handled.
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {

                case R.id.rlContent:
                    int prossPoi = (Integer) v.getTag();
                    detailPross = taskLists.get(prossPoi);
                    // Tasks without an action list do nothing on a long press.
                    if (detailPross != null && detailPross.getActionList() != null) {
                        String[] actdata = detailPross.getActionList()
                                .split(",");
                        ArrayList<String> actlist = new ArrayList<String>();
                        actlist.addAll(Arrays.asList(actdata));
                        // Any one of these eight codes opens the dialog; otherwise the action
                        // codes are rebuilt from the role-based action table.
                        if (actlist.contains(TaskActionList.CHECK.nCode)//检查
                                || actlist.contains(TaskActionList.TERMINATED.nCode)//终止
                                || actlist.contains(TaskActionList.AUDIT.nCode)//审核
                                || actlist.contains(TaskActionList.FINISH.nCode)//完成
                                || actlist.contains(TaskActionList.POSTPONE.nCode)//延期
                                || actlist.contains(TaskActionList.DELETE.nCode)//删除
                                || actlist.contains(TaskActionList.CANCEL_REQUEST.nCode)//取消申请
                                || actlist.contains(TaskActionList.CANCEL.nCode)//取消
                                ) {
                            // The deadline string is parsed as a long here. Tasks reaching the
                            // dialog need a numeric deadline. A task without one opens no dialog.
                            if (!TextUtils.isEmpty(detailPross.getDeadLine()) && !detailPross.getDeadLine().equals("null")) {
                                showPermissionDialog(actlist, detailPross.getTaskId(),
                                        Long.valueOf(detailPross.getDeadLine()), detailPross.getStatus());
                            }
                        } else {
                            // If the action table has rows, the list is rebuilt now; otherwise it
                            // is fetched first and callbackListener triggers the rebuild, using
                            // whichever task detailPross holds at that moment.
                            if (DbActionBiz.getInstance().getCount() > 0) {
                                ActionReload();
                            } else {
                                ActionController.getInstance().getActionList(context,
                                        aq, new callbackListener());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes the press, so releasing the finger does not also run the
            // click listener.
            return true;
        }
    };

    /**
     * Opens TaskScheduleAct with the task's fields; times are parsed to long and added only when
     * present and not the literal string "null".
     */
    private void jumpToSchedule(DbTaskEntity detailEntity) {
        ArrayList<String> actlist = new ArrayList<String>();
        if (detailEntity.getActionList() != null) {
            String[] actdata = detailEntity
                    .getActionList().split(",");
            List<String> list = Arrays
                    .asList(actdata);
            actlist.addAll(list);
        }
        Intent intent = new Intent(context,
                TaskScheduleAct.class);
        intent.putExtra("taskId", detailEntity.getTaskId());
        intent.putStringArrayListExtra("actionList",
                actlist);
        intent.putExtra("isRead", detailEntity.getIsRead());
        intent.putExtra("status", detailEntity.getStatus());
        intent.putExtra("percentage",
                detailEntity.getPercentage());
        intent.putExtra("taskTitle",
                detailEntity.getTitle());
        if (detailEntity.getDeadLine() != null&&!detailEntity.getDeadLine().equals("null")) {
            intent.putExtra("taskDeadLine",
                    Long.valueOf(detailEntity.getDeadLine()));
        }
        if (!TextUtils.isEmpty(detailEntity.getCompleteTime())&& !detailEntity.getCompleteTime().equals("null")) {
            intent.putExtra("taskCompleteTime",
                    Long.valueOf(detailEntity.getCompleteTime()));
        }
        if (detailEntity.getStartTime() != null&&!detailEntity.getStartTime().equals("null")) {
            intent.putExtra("taskStartTime",
                    Long.valueOf(detailEntity.getStartTime()));
        }
        // Request code 0 is shared with jumpToDetail, so a result cannot tell the two screens
        // apart by code.
        context.startActivityForResult(intent, 0);
    }

    /**
     * Opens TaskDetailActivity with the id, read flag, action codes and a flag marking the start
     * as TaskCenter.
     */
    private void jumpToDetail(DbTaskEntity detailEntity) {
        ArrayList<String> actlist = new ArrayList<String>();
        if (detailEntity.getActionList() != null) {
            String[] actdata = detailEntity
                    .getActionList().split(",");
            List<String> list = Arrays
                    .asList(actdata);
            actlist.addAll(list);
        }
        Intent intent = new Intent(
                context,
                TaskDetailActivity.class);
        intent.putExtra("taskId",
                detailEntity.getTaskId());
        intent.putExtra("isRead",
                detailEntity.getIsRead());
        intent.putExtra(
                "fromtaskcenter",
                true);
        intent.putStringArrayListExtra(
                "actionList", actlist);
        context.startActivityForResult(
                intent, 0);
    }

    /**
     * The deadline arrives already parsed; both callers skip this call when the deadline is empty
     * or "null".
     */
    private void showPermissionDialog(
            ArrayList<String> actionList, long taskId, long taskDeadLine,
            String status) {

        TaskActionListDailog dailog = new TaskActionListDailog(
                context, taskId, taskDeadLine, status, actionList,
                taskActionCallBack);
        FragmentTransaction ft = context
                .getFragmentManager().beginTransaction();
        ft.add(dailog, "loading");
        // commitAllowingStateLoss does not throw if the activity has already saved its state, for
        // example when the callback lands after the screen was paused.
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds the long-pressed task's action codes from its JSON array of roles and opens the
     * dialog when one of them is allowed.
     */
    private void ActionReload() {
        String taskRole = detailPross.getTaskRole();
        try {
            // A task with no role string leaves its action list untouched and opens nothing.
            if (taskRole != null) {
                JSONArray actionArray = new JSONArray(detailPross.getTaskRole());
                ArrayList<String> DbActionList = new ArrayList<>();
                // Each role loads the actions stored for this task's status and that role;
                // duplicates are skipped and first-seen order is kept.
                for (int j = 0; j < actionArray.length(); j++) {
                    ArrayList<DBActionEntity> tempAction = DbActionBiz
                            .getInstance().loadAllData(detailPross.getStatus(),
                                    actionArray.get(j).toString());
                    for (int k = 0; k < tempAction.size(); k++) {
                        if (!DbActionList.contains(tempAction.get(k).getAction())) {
                            DbActionList.add(tempAction.get(k).getAction());
                        }
                    }
                }
                // Joins with commas and no trailing comma; for example roles giving a,b and b,c
                // become "a,b,c".
                String tempActionlist = "";
                for (int j = 0; j < DbActionList.size(); j++) {
                    if (j == DbActionList.size() - 1) {
                        tempActionlist += DbActionList.get(j) ;
                    } else {
                        tempActionlist += DbActionList.get(j).toString()
                                + ",";
                    }
                }
                // The rebuilt string replaces the action list on the in-memory entity, so the next
                // long press on it goes straight to the check above.
                detailPross.setActionList(tempActionlist);

                String[] actdata = detailPross.getActionList()
                        .split(",");
                ArrayList<String> actlist = new ArrayList<String>();
                actlist.addAll(Arrays.asList(actdata));
                // With no codes found the string is empty, splits to one empty entry and matches
                // nothing; CANCEL_REQUEST is not in this list, unlike the long-press check.
                if (actlist.contains(TaskActionList.CHECK.nCode)//检查
                        || actlist.contains(TaskActionList.TERMINATED.nCode)//终止
                        || actlist.contains(TaskActionList.AUDIT.nCode)//审核
                        || actlist.contains(TaskActionList.FINISH.nCode)//完成
                        || actlist.contains(TaskActionList.POSTPONE.nCode)//延期
                        || actlist.contains(TaskActionList.DELETE.nCode)//删除
                        || actlist.contains(TaskActionList.CANCEL.nCode)//取消
                        ){
                    if (!TextUtils.isEmpty(detailPross.getDeadLine()) && !detailPross.getDeadLine().equals("null")) {
                        showPermissionDialog(actlist, detailPross.getTaskId(),
                                Long.valueOf(detailPross.getDeadLine()), detailPross.getStatus());
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed role string is only logged, so no dialog appears.
            e.printStackTrace();
        }
    }

}
