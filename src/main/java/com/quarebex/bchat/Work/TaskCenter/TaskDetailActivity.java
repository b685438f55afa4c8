/*
 * Shows one task's details. The screen first renders the locally stored copy of the task named by
 * the intent's taskId. It then starts a contacts fetch and a task-detail fetch, and each callback
 * reloads the task from the local database and renders it again. All detail widgets live in a
 * header view of the member grid. Voice playback uses a MediaPlayer, while a Timer posts the play
 * position through a Handler to move the progress ring, and stopPlayback resets all of it. The
 * action-bar button opens a dialog of actions built from the task's roles and status. Server
 * results and child screens finish this screen with RESULT_OK.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.Contacts.view.HorizontalListView;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.HttpController.TaskController;
import com.quarebex.bchat.HttpController.TaskDetailController;
import com.quarebex.bchat.Interfaces.ActionCallBack;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Interfaces.TaskDetailInterFaces;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.SimpleImageViewAdapter;
import com.quarebex.bchat.Work.Adapter.SingleLineMemberAdapter;
import com.quarebex.bchat.db.bean.DBActionEntity;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBTaskDetailEntity;
import com.quarebex.bchat.db.bean.DBTaskPictureEntity;
import com.quarebex.bchat.db.bean.DBTaskTodayEntity;
import com.quarebex.bchat.db.bean.DbTaskEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBTaskDetailBiz;
import com.quarebex.bchat.db.biz.DBTaskTodayBiz;
import com.quarebex.bchat.db.biz.DbActionBiz;
import com.quarebex.bchat.db.biz.DbTaskBiz;
import com.quarebex.bchat.db.biz.DbTaskPictureBiz;
import com.quarebex.bchat.listener.CopyOnLongClickListener;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.TaskState;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.HeaderGridView;
import com.quarebex.bchat.widget.NumberCircleProgressBar;
import com.quarebex.bchat.widget.TaskActionListDailog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情界面：先显示本地库中 taskid 对应的任务详情，再从接口获取数据存库后刷新显示
 */

public class TaskDetailActivity extends ParentActivity{

    //任务title
    private CCPTextView taskTitleCtv;

    //成员列表
    private HeaderGridView gvMembers;
    /**
     * Holds the activity so inner listener classes can pass it where `this` would be the inner
     * class.
     */
    private Context context = this;

    //语音控件
    private RelativeLayout rlVoice;
    private TextView tvSecond;
    private CheckBox cbVoice;
    /**
     * A null player means there is no playback session. A non-null player has been started or is
     * paused.
     */
    private MediaPlayer mPlayer = null;

    /**
     * Set from the task's record URL in showTaskData. It is the data source for a new MediaPlayer.
     */
    private String recordPath;

    /**
     * The ring doubles as the playback bar. While playing, its max is the clip duration in
     * milliseconds. Otherwise it is reset to 100 of 100.
     */
    private NumberCircleProgressBar taskProgress;

    /**
     * The timer and its task are both null when no playback session exists, so the next play
     * creates them again.
     */
    private Timer mTimer;

    private TimerTask mTimerTask;

    /**
     * Set when the voice box is unchecked. The timer keeps running, but it stops posting positions
     * while this is true.
     */
    private boolean isPause = false;

    //描述
    private CCPTextView tvDesc;

    //成员个数
    private TextView tvMNum;
    //任务时限
    private TextView tvTimeInfo;

    //任务负责人
    private TextView tvLeader;

    //任务审核人
    private TextView tvAuthor;

    //任务创建人
    private TextView tvCreater;
    /**
     * Filled only when the task creator is found in the local contacts.
     */
    private TextView tvCreateTime;

    private TextView tvReport;
    /**
     * Row for the weekly reminder text. It is visible only when the task has schedule-notice days.
     */
    private RelativeLayout rl_report;


    private HorizontalListView picsListView;

    /**
     * picUrlList is rebuilt by showPictures and read by ImageClick. memberList holds the member
     * ids parsed from the task.
     */
    private ArrayList<String> picUrlList,memberList;

    /**
     * Hidden whenever getLocalActionList yields no action list for the current task.
     */
    private ImageButton actionbar_right_btn;

    /**
     * Reloaded from the database by every callback. It is null when the task is not stored
     * locally.
     */
    private DBTaskDetailEntity taskDetail;
    //任务Id
    private long taskId;
    /**
     * Taken from the login info. When it is empty, the server fetch in initData is skipped.
     */
    private String userId;
    /**
     * Read from the intent. When true, closing the screen by back or the top-left button reports
     * RESULT_OK.
     */
    private boolean isFromTaskCenter;

    /**
     * Created at the end of initData. Timer ticks post play positions to it from a background
     * thread.
     */
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_task_detail);
        // The views must exist before initData, because initData renders into them and hides the
        // action button.
        initView();
        initData();
    }

    private void initView() {
        ((AQuery)aq.id(R.id.actionbar_title)).text("任务详情");
        actionbar_right_btn = (ImageButton) findViewById(R.id.two_top_ib_right);
        actionbar_right_btn.setImageResource(R.drawable.work_group_my_image);
        gvMembers = (HeaderGridView) findViewById(R.id.gvMembers);
        //作为gvMembers的headerview 装载的所有数据控件
        View headerView = getLayoutInflater().inflate(R.layout.task_headerview, null);
        // Adding the details as a header makes them scroll together with the member grid.
        gvMembers.addHeaderView(headerView);
        isFromTaskCenter = getIntent().getBooleanExtra("fromtaskcenter",false);
        rlVoice = (RelativeLayout) headerView.findViewById(R.id.rlVoice);
        rl_report = (RelativeLayout) headerView.findViewById(R.id.rl_report);
        taskProgress = (NumberCircleProgressBar) headerView.findViewById(R.id.task_head_progress);
        cbVoice = (CheckBox) headerView.findViewById(R.id.task_head_voice_cb);
        taskTitleCtv = (CCPTextView) headerView.findViewById(R.id.task_head_title_ctv);
        tvDesc = (CCPTextView) headerView.findViewById(R.id.tvDesc);//内容
        tvMNum = (TextView) headerView.findViewById(R.id.tvMNum);//人数
        tvTimeInfo = (TextView) headerView.findViewById(R.id.tvTimeInfo);
        tvLeader = (TextView) headerView.findViewById(R.id.tvLeader);
        tvAuthor = (TextView) headerView.findViewById(R.id.tvAuthor);
        tvCreater = (TextView) headerView.findViewById(R.id.tvCreater);
        tvCreateTime = (TextView) headerView.findViewById(R.id.tvCreateTime);
        tvSecond = (TextView) headerView.findViewById(R.id.tvSecond);
        tvReport = (TextView) headerView.findViewById(R.id.tvReport);

        //图片控件
        picsListView = (HorizontalListView)headerView.findViewById(R.id.task_pics_lv);
        // Opens the full-size viewer for the tapped picture.
        picsListView.setOnItemClickListener(new ImageClick());

        // Each person field carries that person's id as its view tag, which showTaskData sets.
        // Clicks before the first render see a null tag.
        tvLeader.setOnClickListener(new TaskDetailClick());//任务负责人
        tvCreater.setOnClickListener(new TaskDetailClick());//创建人
        tvAuthor.setOnClickListener(new TaskDetailClick());//任务审核人

        // The action-bar button opens the task action dialog.
        actionbar_right_btn.setOnClickListener(new TaskDetailClick());
        cbVoice.setOnCheckedChangeListener(new TaskDetailCheckedChangeListener());

    }

//点击
    class TaskDetailClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The three person cases differ only in which view's tag they read. Each one opens
            // that person's profile or the departed-user dialog.
            switch (v.getId()) {
                case R.id.tvCreater://创建人
                    // String concatenation turns the stored tag into text, so a missing tag
                    // becomes the text "null".
                    String createrId = v.getTag()+"";
                    taskJumpActivity(createrId);
                    break;
                case R.id.tvLeader://负责人
                    String leaderId =v.getTag()+"";
                    taskJumpActivity(leaderId);
                    break;
                case R.id.tvAuthor://审核人
                    String authorId = v.getTag()+"";
                    taskJumpActivity(authorId);
                    break;
                case R.id.two_top_ib_right://操作
                    ActionReload();
                    break;
            }
        }

    }

    /**
     * Drives voice playback from the check box. Checking it starts a new session or resumes a
     * paused one. Unchecking it pauses.
     */
    class TaskDetailCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                // Clearing the flag lets the timer task post positions again after a pause.
                isPause = false;
                if(mPlayer==null){
                    // A new session starts the ring from empty. The max is set once the clip is
                    // prepared.
                    taskProgress.setProgress(0);
                    mPlayer = new MediaPlayer();
                    try {
                        mPlayer.setDataSource(recordPath);
                        // Preparation is asynchronous, so playback begins in onPrepared rather
                        // than on this line.
                        mPlayer.prepareAsync();
                        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Using the duration in milliseconds as the max lets play
                                // positions map straight onto the ring. For example, a 12000 ms
                                // clip at 3000 ms fills a quarter of it.
                                taskProgress.setMax(mp.getDuration());
                                mp.start();
                            }
                        });

                        // A timer is built only when none exists. stopPlayback nulls both fields,
                        // so each new session gets a fresh timer.
                        if(mTimer==null||mTimerTask==null){
                            mTimer = new Timer();
                            mTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // The field is copied first because the main thread may null
                                    // it during this run. The check and the call then use the same
                                    // player.
                                    MediaPlayer player = mPlayer;
                                    if(!isPause && player!=null){
                                        try {
                                            Message message = new Message();
                                            // The position in milliseconds travels in arg1. The
                                            // handler applies it to the ring on the main thread.
                                            message.arg1 = player.getCurrentPosition();
                                            handler.sendMessage(message);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                    }
                            }
                            };
                            // Runs with no delay and a 1 ms period, so a message is posted roughly
                            // every millisecond while playing.
                            mTimer.schedule(mTimerTask,0,1);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a data-source failure, such as an empty record path, the player is
                        // dropped. Unchecking the box re-enters this listener with false, which
                        // only sets isPause because mPlayer is now null. The return also skips the
                        // completion listener.
                        mPlayer.release();
                        mPlayer = null;
                        buttonView.setChecked(false);
                        return;
                    }
                } else {
                    // An existing player was paused, so it resumes from its saved position.
                    mPlayer.start();
                }
                // The listener is attached on every check, covering both new and resumed sessions.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // When playback ends, stopPlayback tears down the timer, unchecks the box,
                        // releases the player and refills the ring, just as when the screen is
                        // left.
                        stopPlayback();
                    }
                });

            }else{
                // The player keeps its position. The timer keeps running but posts nothing while
                // paused.
                isPause = true;
                if(mPlayer!=null){
                    mPlayer.pause();
                }
            }
        }
    }

    private void initData() {
        if(app.getUserInfo() != null){
            // A missing user info leaves userId null, which later skips the server fetch.
            userId = app.getUserInfo().result.loginResultInfo.userId;
        }
        Intent intent = getIntent();
        boolean isReal = intent.getBooleanExtra("isRead", false);
        String cMark =intent.getStringExtra("classMark");
        // Defaults to 0 when the intent carries no taskId.
        taskId = getIntent().getLongExtra("taskId", 0);
        // Local copy shown immediately. It may be null for a task never stored.
        taskDetail = DBTaskDetailBiz.getInstance(this).loadTaskId(taskId);

        if(taskDetail!=null){
            showTaskData(taskDetail);//显示数据库中有的数据
            // No usable action list means there is nothing for the action dialog to offer.
            if(getLocalActionList()==null) {
                actionbar_right_btn.setVisibility(View.INVISIBLE);
            }
        }

        // Names and member rows come from the contacts table, so ContactsBack renders again once
        // contacts are refreshed.
        ContactsController.getInstance(this).selAllUserInfos(aq, this, "", new ContactsBack());

        // userId must parse as a long, because Long.valueOf is applied to it in the call below.
        if (!TextUtils.isEmpty(userId)) {
            //从接口获取信息。
            TaskDetailController.getInstance(this).getTaskData(aq, this,taskDetail, Long.valueOf(userId), taskId, cMark, new TaskDetailCallBack());
        }
        //更新库中任务的已读表示
        if ((DbTaskBiz.getInstance(this).loadDataByTaskID(taskId)).size() > 0) {
            // Only the first matching row is marked read here. updateReadIble later marks every
            // matching row.
            DbTaskEntity task = (DbTaskEntity) DbTaskBiz.getInstance(this).loadDataByTaskID(taskId).get(0);
            task.setIsRead("1");
            DbTaskBiz.getInstance(this).saveData(task);
        }

        if ((DBTaskTodayBiz.getInstance(this).loadDataByTaskID(taskId)).size() > 0){
            // Same as above for the today-task table, where the read flag is a boolean.
            DBTaskTodayEntity tasktoday = (DBTaskTodayEntity) DBTaskTodayBiz.getInstance(this).loadDataByTaskID(taskId).get(0);
            tasktoday.setIsRead(true);
            DBTaskTodayBiz.getInstance(this).saveData(tasktoday);
        }
        // A full ring is the resting state when no audio is playing.
        taskProgress.setProgress(100);

        // This handler is built on the main thread, so the ring is updated there. Every message it
        // receives is treated as a play position.
        handler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                int progress = msg.arg1;
                taskProgress.setProgress(progress);
            }
        };
    }

    /**
     * Loads the task's picture rows by taskId as text, keeps only non-empty icon URLs, and sets a
     * new adapter. When there are no rows, picUrlList and the adapter are left as they were, which
     * is null on first load.
     */
    private void showPictures() {
        ArrayList<DBTaskPictureEntity> dbTaskPictureEntities = DbTaskPictureBiz.getInstance(
                this).loadAllData(taskId + "");
        if (null != dbTaskPictureEntities && dbTaskPictureEntities.size() != 0) {
            picUrlList = new ArrayList<String>();
            for (DBTaskPictureEntity entity : dbTaskPictureEntities) {
                if (!TextUtils.isEmpty(entity.getIconUrl()))
                    picUrlList.add(entity.getIconUrl());
            }
            SimpleImageViewAdapter addPictureAdapter = new SimpleImageViewAdapter(
                    this, picUrlList);
            picsListView.setAdapter(addPictureAdapter);
        }
    }

    /**
     * Returns false for statuses 10, 12 and 13 and true otherwise. For example, 12 gives false and
     * 11 gives true.
     */
    public boolean taskStatus(int status) {
        boolean b = true;
        int[] taskS = { 10, 12, 13 };
        for (int i = 0; i < taskS.length; i++) {
            if (status == taskS[i]) {
                b = false;
                return b;
            }
        }
        return b;
    }

    /**
     * Builds the actions the user may take. taskRole is parsed as a JSON array of roles. For each
     * role, the actions stored for the task's status and that role are collected without
     * duplicates, joined with commas onto the in-memory entity, and split back into a list. The
     * full list is returned only if it contains at least one of seven known action codes.
     * Otherwise, or when the task or roles are null or the JSON fails to parse, the result is
     * null.
     */
    private ArrayList<String> getLocalActionList(){
        if (taskDetail != null) {
            String taskRole = taskDetail.getTaskRole();
            try {
                if(taskRole!=null){
                    JSONArray actionArray = new JSONArray(taskDetail.getTaskRole());
                    ArrayList<String> DbActionList = new ArrayList<String>();
                    for (int j = 0; j < actionArray.length(); j++) {
                        // Actions are keyed by both the current status and one role, so the same
                        // task can offer different actions as its status changes.
                        ArrayList<DBActionEntity> tempAction = DbActionBiz.getInstance().loadAllData(taskDetail.getStatus(), actionArray.get(j).toString());
                        for (int k = 0; k < tempAction.size(); k++) {
                            // Keeps the first occurrence, so for roles giving X,Y and Y,Z the
                            // result is X,Y,Z in that order.
                            if (!DbActionList.contains(tempAction.get(k).getAction())) {
                                DbActionList.add(tempAction.get(k).getAction());
                            }
                        }
                    }
                    String tempActionlist = "";
                    for (int j = 0; j < DbActionList.size(); j++) {
                        // The last entry gets no trailing comma.
                        if (j == DbActionList.size() - 1) {
                            tempActionlist = tempActionlist + DbActionList.get(j);
                        } else {
                            tempActionlist = tempActionlist + DbActionList.get(j).toString() + ",";
                        }
                    }
                    taskDetail.setActionList(tempActionlist);
                    // With no actions, the joined text is empty and splits to one empty string,
                    // which matches no code, so null is returned.
                    String[] actdata = taskDetail.getActionList().split(",");
                    List list = new ArrayList();//初始化一个list用来放转换后的数据
                    list.addAll(Arrays.asList(actdata));//调用Arrays类的asList()方法转换
                    // One matching code is enough. The returned list still holds every collected
                    // action, including ones outside these seven.
                    if (list.contains(TaskState.TaskActionList.TERMINATED.nCode) ||//终止任务
                            list.contains(TaskState.TaskActionList.AUDIT.nCode) ||//审核
                            list.contains(TaskState.TaskActionList.FINISH.nCode) ||//完成
                            list.contains(TaskState.TaskActionList.POSTPONE.nCode) ||//延时
                            list.contains(TaskState.TaskActionList.DELETE.nCode) ||//删除
                            list.contains(TaskState.TaskActionList.EDIT.nCode) ||//编辑
                            list.contains(TaskState.TaskActionList.CANCEL.nCode)//取消任务

                            ) {
                        return (ArrayList<String>)list;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Passes the whole picture list to the viewer with the tapped position. Each URL not already
     * ending in _big.png or _big.jpg is converted by Utils.GetBigURL, while empty or already-big
     * entries pass through unchanged.
     */
    class ImageClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            int size = picUrlList.size();
            ArrayList<String> biglist = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(picUrlList.get(i))
                        && !picUrlList.get(i).endsWith("_big.png")
                        && !picUrlList.get(i).endsWith("_big.jpg")) {
                    biglist.add(Utils.GetBigURL(picUrlList.get(i)));
                } else {
                    biglist.add(picUrlList.get(i));
                }
            }
            Intent intent = new Intent();
            intent.setClass(TaskDetailActivity.this, LookBigImageActivity.class);
            intent.putExtra("urlLists", biglist);
            intent.putExtra("position", position);
            startActivity(intent);

        }

    }


    /**
     * The list is computed once for the check and again for the dialog. A non-null list implies
     * taskDetail is non-null, so its fields are available.
     */
    private void ActionReload() {
        if(getLocalActionList()!=null) {
            showPermissionDialog(getLocalActionList(),
                    taskDetail.getTaskId(),
                    taskDetail.getTaskDeadLine(),
                    taskDetail.getStatus());
        }
    }

    /**
     * Receives the choices made in the action dialog. It either forwards them to requestData or
     * performs delete, cancel, open-task, refresh and edit directly.
     */
    class TaskActionCallBack implements ActionCallBack {


        @Override
        public void getDataAndReturn(long taskId, String action, String content,
                long delayTime, String status, int isVerify, int resultCode) {
            // The parameter order differs from requestData, so the arguments are reordered here.
            requestData(action, taskId, content, delayTime, isVerify, status);
        }

        @Override
        public void taskDelete(final long taskId) {
            // Posts disableTask with the task and user ids. Only a SUCCESS status removes the task
            // from both local task tables and closes the screen with RESULT_OK.
            JSONObject object = new JSONObject();
            try {
                object.put("taskId", taskId);
                // Reads the login info without a null check, unlike initData.
                object.put("userId",Long.valueOf(app.getUserInfo().result.loginResultInfo.userId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            aq.post(Constant.TASK_URL, "application/json", getEntity("disableTask", object), JSONObject.class, new BaseAjaxCallback<JSONObject>(TaskDetailActivity.this){

                @Override
                public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        // A status code of -101 or a missing body is ignored without any message
                        // here, unlike taskCancel, which shows a network error.
                        if(status.getCode()!=-101&&json != null){
                            try {
                                JSONObject object = json.getJSONObject("result");
                                String res = object.getString("status");
                                if (res.equals("SUCCESS")) {
                                    DbTaskBiz.getInstance(TaskDetailActivity.this).deleteDataId(taskId);
                                    DBTaskTodayBiz.getInstance(context).deleteDataId(taskId);
                                    MyToast(TaskDetailActivity.this, "成功删除任务");
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }else{
                                    Toast.makeText(TaskDetailActivity.this, "删除任务失败", Toast.LENGTH_SHORT).show();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                }

            });
        }

        @Override
        public void taskCancel(long taskId2) {
            // Posts cancelTask with only the task id. Success closes the screen with RESULT_OK but
            // leaves the local task rows in place.
            JSONObject object = new JSONObject();
            try {
                object.put("taskId", taskId2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            aq.post(Constant.TASK_URL, "application/json",
                    getEntity("cancelTask", object), JSONObject.class,
                    new BaseAjaxCallback<JSONObject>(TaskDetailActivity.this) {

                        @Override
                        public void myCallback(String url, JSONObject json,
                                               AjaxStatus status) {
                            if (status.getCode() != -101 && json != null) {
                                try {
                                    JSONObject object = json.getJSONObject("result");
                                    String res = object.getString("status");
                                    if (res.equals("SUCCESS")) {
                                        MyToast(TaskDetailActivity.this, "成功取消任务");
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }else{
                                        MyToast(TaskDetailActivity.this, "取消任务失败");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                MyToast(TaskDetailActivity.this, getResources().getString(R.string.network_error));
                            }
                        }

                    });

        }

        @Override
        public void taskCheck(long taskId) {
            // Opens another copy of this screen for the given task. If it returns RESULT_OK,
            // onActivityResult closes this one too.
            Intent intent = new Intent(TaskDetailActivity.this, TaskDetailActivity.class);
            intent.putExtra("taskId",taskId);
            startActivityForResult(intent,0);
        }

        @Override
        public void taskRefresh() {
            // Asks the caller to reload by closing with RESULT_OK.
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void taskEdit() {
            // Uses the screen's own taskId field. Request code 10 brings RESULT_OK back through
            // onActivityResult.
            Intent intent = new Intent(TaskDetailActivity.this,TaskNew.class);
            intent.putExtra("taskId",taskId);
            startActivityForResult(intent,10);
        }

    }

    private void showPermissionDialog(ArrayList<String> lists,long taskId,long deadLine,String status) {
        // Each dialog gets a fresh callback, so actions chosen there end up in TaskActionCallBack.
        TaskActionListDailog dailog = new TaskActionListDailog(context, taskId, deadLine, status, lists, new TaskActionCallBack());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(dailog, "loading");
        // Committing while allowing state loss avoids an exception if the activity state was
        // already saved, at the risk of the dialog not being restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Finds the contact whose friend id as text equals the given id and stops at the first match.
     * An isDelete value of "0" opens the profile; any other value shows the departed-user dialog.
     * No match, or no contacts list, does nothing.
     */
    public void taskJumpActivity(String id) {
        if (app.getContactsData1() != null) {
            for (DBContactsEntity friend : app.getContactsData1()) {
                if (String.valueOf(friend.getFriendId()).equals(id)) {
                    if (friend.getIsDelete().equals("0")) {//0=在职
                        //不失效跳转到详情页面
                        Intent intent_create = new Intent(this, PersonalInfoActivity.class);
                        intent_create.putExtra("friendId", friend.getFriendId());
                        startActivity(intent_create);
                    } else {
                        //该用户已失效
                        CustomDialog customDialog = new CustomDialog("该用户已离职", "确定");
                        customDialog.show(getFragmentManager(), "taskDetailDialog");
                    }
                    return;
                }

            }
        }
    }

  public void OnClickTopLeft(View view)
  {
      // Only callers from the task center receive RESULT_OK. Other callers get no result set
      // before finish.
      if (isFromTaskCenter) {
          setResult(Activity.RESULT_OK);
      }
      finish();
  }

    /**
     * Sends the chosen action to the matching TaskController call. action must be non-null, and
     * status must be non-null for audits. CANCEL_REQUEST and unknown codes send nothing.
     */
    private void requestData(String action, long taskId, String content,
                             long delayTime, int isVerify, String status) {
        if (action.equals(TaskState.TaskActionList.TERMINATED.nCode)) {
            // 终止任务
            TaskController.getInstance(context).stopTask(context, aq, taskId,
                    content, new TaskActionCallBack());
        } else if (action.equals(TaskState.TaskActionList.AUDIT.nCode)) {
            //审核
            if (status.equals("14")) {
                //审核延迟
                TaskController.getInstance(context).verifyDelayTask(context, aq,
                        taskId, isVerify, content, new TaskActionCallBack());
            } else {
                TaskController.getInstance(context).verifyTask(context, aq,
                        taskId, isVerify, content, new TaskActionCallBack());
            }
        } else if (action.equals(TaskState.TaskActionList.FINISH.nCode)) {
            // 完成
            TaskController.getInstance(context).doneTask(context, aq, taskId,
                    content, new TaskActionCallBack());
        } else if (action.equals(TaskState.TaskActionList.POSTPONE.nCode)) {
            // 申请任务延期接口
            TaskController.getInstance(context).delayTask(context, aq, taskId,
                    delayTime, content, new TaskActionCallBack());
        } else if (action.equals(TaskState.TaskActionList.CANCEL_REQUEST.nCode)) {
            //取消请求
        }
    }


    /**
     * Receives the outcome of the task-detail fetch started in initData.
     */
    class TaskDetailCallBack implements TaskDetailInterFaces {

        @Override
        public void taskDetailIble(int code) {

            // Code -11 shows a dialog that cannot be cancelled. Its button removes the task from
            // both local tables before closing.
            if (code == -11) {
                CustomDialog dialog = new CustomDialog("您已不在任务成员中", "确定");
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "notIn");
                dialog.setOnDialogSingleClickListener(new CustomDialog.OnDialogSingleClickListener() {

                    @Override
                    public void onButtonClick() {
                        DBTaskTodayBiz.getInstance(TaskDetailActivity.this).deleteDataId(taskId);
                        DbTaskBiz.getInstance(TaskDetailActivity.this).deleteDataId(taskId);
                        finish();
                    }
                });
            } else {
                // Any other code means the fetch has stored fresh data, so the task is reloaded
                // and rendered again.
                taskDetail = DBTaskDetailBiz.getInstance(TaskDetailActivity.this).loadTaskId(taskId);
                if (taskDetail != null) {
                    showTaskData(taskDetail);
                    if(getLocalActionList()==null) {
                        actionbar_right_btn.setVisibility(View.INVISIBLE);
                    }

                }
            }
        }

        @Override
        public void updateReadIble() {
            // Marks every row for the task read. The task table is saved row by row, and the today
            // table in one list save.
            ArrayList<DbTaskEntity> data = DbTaskBiz.getInstance(TaskDetailActivity.this)
                    .loadDataByTaskID(taskId);
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setIsRead("1");
                DbTaskBiz.getInstance(TaskDetailActivity.this).saveData(data.get(i));
            }

            List<DBTaskTodayEntity> loadTodayAllData = DBTaskTodayBiz
                    .getInstance(TaskDetailActivity.this).loadDataByTaskID(taskId);
            for (int i = 0; i < loadTodayAllData.size(); i++) {
                loadTodayAllData.get(i).setIsRead(true);
            }
            DBTaskTodayBiz.getInstance(TaskDetailActivity.this).saveDataLists(
                    loadTodayAllData);
        }

    }

    /**
     * Renders every header field from the entity and rebuilds the picture and member adapters. It
     * runs again on each callback, so fields with no data are hidden or overwritten.
     */
    private void showTaskData(DBTaskDetailEntity taskDetail) {

        recordPath = taskDetail.getRecordUrl();
        taskTitleCtv.setEmojiText(taskDetail.getTaskTitle());//title
        showPictures();//初始化图片控件，将db中的图片路径装载显示出来
        // Parses the stored schedule-notice array into weekday numbers as strings.
        List<String> listData = TaskDetailController.getInstance(TaskDetailActivity.this)
                .getArrayListData(taskDetail.getScheduleNoticeArray());//提醒时间计算


        if (listData!=null&&listData.size()>0) {
            rl_report.setVisibility(View.VISIBLE);
            String noticeTime = getWeek(listData);
            // For days ["1","3"], getWeek gives "每周一 三 ", and three spaces and the notice time are
            // appended after it.
            noticeTime = noticeTime+"   "+taskDetail.getNoticeTimeStr();
            tvReport.setText(noticeTime);
        } else {
            rl_report.setVisibility(View.GONE);
        }

        //任务内容
        if (!TextUtils.isEmpty(taskDetail.getTaskDesc())) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setEmojiText(taskDetail.getTaskDesc());
            tvDesc.setOnLongClickListener(new CopyOnLongClickListener(this,tvDesc, taskDetail.getTaskDesc()));
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        // Without a record URL there is nothing to play, so the voice row is hidden.
        if(TextUtils.isEmpty(recordPath)){
            rlVoice.setVisibility(View.GONE);
        }
        else{
            rlVoice.setVisibility(View.VISIBLE);
        }

        String createTime = TimeCalculate.timeToZeroDate(taskDetail.getTaskCreateTime());

        DBContactsEntity taskCreater = DBContactsBiz.getInstance(TaskDetailActivity.this).loadFriendId(taskDetail.getCreateId());
        // When the creator is not in local contacts, the creator name, tag and creation time keep
        // their previous text.
        if (taskCreater != null) {
            tvCreateTime.setText("创建时间:"+createTime);
            tvCreater.setText(taskCreater.getUserAlias());
            tvCreater.setTag(taskDetail.getCreateId());
        }

        String timeInfo = TimeCalculate.timeToZeroDate(taskDetail.getTaskStartTime())
                + " 至 " + TimeCalculate.timeToZeroDate(taskDetail.getTaskDeadLine());
        tvTimeInfo.setText(timeInfo);

        String handerUserName = "";
        // The handler id must be numeric, or Long.valueOf throws. The tag holds the raw id even
        // when no contact is found and the name is blank.
        DBContactsEntity taskHander = DBContactsBiz.getInstance(TaskDetailActivity.this).loadFriendId(Long.valueOf(taskDetail.getTaskHanderId()));
        if (taskHander != null) {
            handerUserName = taskHander.getUserAlias();
        }
        tvLeader.setText(handerUserName);
        tvLeader.setTag(taskDetail.getTaskHanderId());
        String auditorUserName = "";
        // Same lookup as for the handler, applied to the auditor id.
        DBContactsEntity contactsEntity = DBContactsBiz.getInstance(TaskDetailActivity.this).loadFriendId(Long.valueOf(taskDetail.getTaskAuditorId()));
        if(contactsEntity!=null){
            auditorUserName = contactsEntity.getUserAlias();
        }
        tvAuthor.setText(auditorUserName);
        tvAuthor.setTag(taskDetail.getTaskAuditorId());
        memberList = TaskDetailController.getInstance(TaskDetailActivity.this).getArrayListData(taskDetail.getTaskMemberList());
        LogUtil.LuoYiLog().i("任务详情成员数量：" + memberList.toString());

        // The count shown is the number of members found in local contacts, not the number of ids
        // in the task.
        ArrayList<DBContactsEntity> contactsList =DBContactsBiz.getInstance(TaskDetailActivity.this).getFriendObject(memberList);
        tvMNum.setText(contactsList.size()+"人");
        LogUtil.LuoYiLog().i("任务详情成员：" + contactsList.toString());
        SingleLineMemberAdapter memberAdapter = new SingleLineMemberAdapter(this,contactsList);
        gvMembers.setAdapter(memberAdapter);

        if (!TextUtils.isEmpty(taskDetail.getVoiceTime())) {
            // voiceTime must be a numeric string when present, since it is parsed as an int.
            Utils.updateTextViewWithTimeFormat(tvSecond, Integer.parseInt(taskDetail.getVoiceTime()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child returning RESULT_OK, whether edit or a nested task screen, makes this screen
        // also close with RESULT_OK, so the result passes back to its caller.
        if(resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends playback fully rather than pausing, so the next play starts from
        // the beginning.
        stopPlayback();
    }

    /**
     * Tears down a playback session and restores the resting UI. It does nothing when no player
     * exists.
     */
    private void stopPlayback() {
        if(mPlayer!=null){

            //shutDown the Timer
            if(mTimer!=null) {
                mTimer.cancel();
            }
            if(mTimerTask!=null){
                mTimerTask.cancel();
            }
            // Nulling both fields makes the next play build a new timer, because a cancelled Timer
            // cannot be scheduled again.
            mTimer = null;
            mTimerTask = null;

            // Unchecking runs the check-box listener while the player still exists, so it is
            // paused before being released.
            cbVoice.setChecked(false);
            mPlayer.release();
            mPlayer = null;
            // Restores the full clip length text. This needs taskDetail with a numeric voiceTime.
            Utils.updateTextViewWithTimeFormat(tvSecond, Integer.parseInt(taskDetail.getVoiceTime()));
            taskProgress.setMax(100);
            taskProgress.setProgress(100);
        }
    }


    @Override
    protected void onDestroy() {
        // Drops progress messages still queued so none reach the ring after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Maps each day number 1 to 7 onto 一 to 日 with a trailing space and skips other numbers.
     * ["1","7"] gives "每周一 日 ", and an empty list gives "每周". Non-numeric entries throw.
     */
    public  String getWeek(List<String> listData) {
        String noticeTime = "每周";
        int noticeInt = 0;
        for (int i = 0; i < listData.size(); i++) {
            noticeInt = Integer.parseInt(listData.get(i));
            if (noticeInt == 1) {
                noticeTime = noticeTime + "一 ";
            } else if (noticeInt == 2) {
                noticeTime = noticeTime + "二 ";
            } else if (noticeInt == 3) {
                noticeTime = noticeTime + "三 ";
            } else if (noticeInt == 4) {
                noticeTime = noticeTime + "四 ";
            } else if (noticeInt == 5) {
                noticeTime = noticeTime + "五 ";
            } else if (noticeInt == 6) {
                noticeTime = noticeTime + "六 ";
            } else if (noticeInt == 7) {
                noticeTime = noticeTime + "日 ";
            }
        }
        return noticeTime;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press acts. After finishing, the event still passes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isFromTaskCenter) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs once the contacts fetch has stored fresh contacts, so names and members can be resolved
     * again.
     */
    class ContactsBack implements ContactsUserCallBack {

        @Override
        public void userDataInfosBack() {
            // Reloads the task, because it may have been replaced by the detail fetch in the
            // meantime.
            taskDetail = DBTaskDetailBiz.getInstance(TaskDetailActivity.this).loadTaskId(taskId);

            if (taskDetail != null) {

                showTaskData(taskDetail);
                if(getLocalActionList()==null) {
                    actionbar_right_btn.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void userDataSelfBack(DBContactsEntity contactsEntity) {

        }

        @Override
        public void organizationBack() {

        }
    }

}
