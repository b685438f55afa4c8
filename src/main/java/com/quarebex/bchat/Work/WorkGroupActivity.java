/*
 * Shows a paged feed of work posts in one of three modes, picked from the launching Intent: all
 * users' posts, one user's posts (a non-zero trgetUserId), or a single post (a messageEntity
 * extra). Requests go through the WorkGroupController singleton, and list replies come back
 * through WorkGroupDateCallBack into parseDate and then ShowListView. Those methods fill dyList,
 * the same list object the adapter and the controller calls work on. Comment taps record
 * isReplyName, viewPosition, workGroupDiscussId and createUserId, and a later send or confirmed
 * delete reads them, so a tap must come before either action. The first page of the all-users feed
 * is cached as text and shown at startup before the network reply arrives.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.HttpController.WorkGroupController;
import com.quarebex.bchat.Interfaces.CommonCallbackListener;
import com.quarebex.bchat.Interfaces.WorkGroupAdapterCallBack;
import com.quarebex.bchat.Interfaces.WorkGroupDataCallBack;
import com.quarebex.bchat.Other.BaiduMapActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxDiscussEntity;
import com.quarebex.bchat.SeiviceReturn.QxDiscussListEntity;
import com.quarebex.bchat.SeiviceReturn.QxDynDetailEntity;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.SeiviceReturn.WorkGroupMessageEntity;
import com.quarebex.bchat.Work.Adapter.WorkGroupNewAdapter;
import com.quarebex.bchat.Work.Schedule.ScheduleDetail;
import com.quarebex.bchat.Work.TaskCenter.TaskDetailActivity;
import com.quarebex.bchat.Work.dialog.WorkGroupDeleteDialog;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.EmojiFooter;
import com.quarebex.bchat.widget.EmoticonUtil;
import com.quarebex.bchat.widget.ListViewDailog;
import com.quarebex.bchat.widget.PullListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGroupActivity extends ParentActivity implements EmojiFooter.OnSendClickListener, View.OnTouchListener {

    private PullListView mListView;
    private TextView tv_top;
    private ImageButton btn_edit;
    private EmojiFooter view_emoji_footer;
    /**
     * One-based page number: refresh resets it to 1 and load-more increments it, and ShowListView
     * and parseDate treat page 1 as a replacing load.
     */
    private int indexPage = 1;
    /**
     * Page size sent with each list request; ShowListView tests fullness against the literal 10,
     * so changing only one of the two shifts when load-more is offered.
     */
    private int count = 10; //每页数据
    /**
     * Created once in initDate and never reassigned, so the adapter and the controller calls keep
     * working on the same list object.
     */
    private List<QxDynDetailEntity.DyList> dyList;//动态集合
    private WorkGroupNewAdapter mAdapter;
    private ImageView iv_circle_top;


    /**
     * Raw text of the last reply's "result" object; parseDate compares against it to skip
     * rewriting an unchanged cache.
     */
    private String WorkGroupData; //工作圈动态数据
    /**
     * Zero means the all-users feed; any other value limits requests to that user's posts.
     */
    private int trgetUserId = 0; //目标用户Id
    private WorkGroupMessageEntity.dyMsgList msgEntity; //上一层级对象
    private long workGroupDiscussId; //动态评论Id
    private ListViewDailog listDailog; //删除菜单
    private Boolean isReplyName = false; //是否是评论某人（true点击评论列表，false点击评论按钮）
    private View viewPosition;//回复某人时，记录点击评论列表下标
    private Long createUserId;///创建者ID
    
    /**
     * Index of the post last acted on, read from the tapped view's tag by the praise and delete
     * handlers.
     */
    private int position = 0; //聚焦item

    /**
     * Matched against v.getId() in WorkGroupOnClick, so a view carrying this id is handled as a
     * reply-to-comment tap.
     */
    private final int REPLYNAME = 9999;
    private final int REQUEST_WORKGROUP = 1;//从WorkGroupActivity跳转到ReleaseNew

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmoticonUtil.initEmoji();
        setContentView(R.layout.work_group_layout);
        initView();
        initDate();
        // The list request starts at page 1; the detail request shows a loading indicator that
        // WorkGroupCommonCallback hides when the controller calls back.
        if (msgEntity == null) {//不是查看指定一条动态
            WorkGroupController.getInstance(this).getDataWorkGroupList(aq, mListView, indexPage, count, trgetUserId, new WorkGroupDateCallBack());
        } else {
            loadingShow(this);
            WorkGroupController.getInstance(this).getDetailWorkGroupList(aq, dyList, msgEntity, mAdapter, new WorkGroupCommonCallback());
        }
    }

    private void initView() {
        mListView = (PullListView) findViewById(R.id.listview_workgroup);
        tv_top = (TextView) findViewById(R.id.tv_top);
        btn_edit = (ImageButton) findViewById(R.id.btn_edit);
        view_emoji_footer = (EmojiFooter) findViewById(R.id.view_emoji_footer);
        iv_circle_top = (ImageView) findViewById(R.id.iv_circle_top);
        ImageButton workGroupBackBtn = (ImageButton) findViewById(R.id.work_group_back_ibtn);
        RelativeLayout workGroupRefreshBtn = (RelativeLayout) findViewById(R.id.work_group_refresh_btn);

        mListView.setPullListViewListener(new WorkGroupPullListViewListener());
        // Load-more stays off until ShowListView receives a page of at least 10 items.
        mListView.setPullLoadEnable(false);
        // Touching the list hides the emoji footer; onTouch returns false, so scrolling still
        // works.
        mListView.setOnTouchListener(this);
        view_emoji_footer.setOnSendClickLinstener(this);
        btn_edit.setOnClickListener(new WorkGroupOnClick());
        workGroupBackBtn.setOnClickListener(new WorkGroupOnClick());
        // A touch listener rather than a click listener, so onDoubleClick can time two presses.
        workGroupRefreshBtn.setOnTouchListener(new onDoubleClick());
    }

    private void initDate() {
        String userId = app.getAppUserId();
        if (dyList == null) {
            dyList = new ArrayList<QxDynDetailEntity.DyList>();
        }

        Intent intent = getIntent();
        trgetUserId = intent.getIntExtra("trgetUserId", 0); //接收某人的ID
        msgEntity = (WorkGroupMessageEntity.dyMsgList) intent.getSerializableExtra("messageEntity"); //上一层级对象
        // The adapter's last argument is true only for the all-users feed.
        if(trgetUserId != 0 || msgEntity != null){ //查看某个用户的
           mAdapter = new WorkGroupNewAdapter(this, dyList, new WorkGroupOnClick(),new WorkGroupDeleteCommentBack(), false);
        }else {
            // Shows the cached first page at once; a parse failure is only logged and leaves the
            // list empty until the network reply arrives.
            WorkGroupData = GetServiceData("WorkGroupData");
            if (WorkGroupData != null && WorkGroupData.length() > 0) {
                try {
                    QxDynDetailEntity data = new Gson().fromJson(WorkGroupData.toString(), QxDynDetailEntity.class);
                    dyList.clear();
                    dyList.addAll(data.dyList);
                } catch (Exception e) {
                    LogUtil.LuoYiLog().e("WorkGroup Exception: " + e.getMessage());
                }
            }
            mAdapter = new WorkGroupNewAdapter(this, dyList, new WorkGroupOnClick(),new WorkGroupDeleteCommentBack(), true);
        }

        mListView.setAdapter(mAdapter);

        if (msgEntity != null) { //查看指定的一条动态
            mListView.setPullRefreshEnable(false);
            mListView.stopRefresh();
            tv_top.setText("详情");
            btn_edit.setVisibility(View.GONE);
            iv_circle_top.setVisibility(View.GONE);
        } else if (trgetUserId != 0) { //查看个人动态
            // The title comes from the first contact whose id matches; the method returns there,
            // and if no contact matches, the title and buttons are left unset by this branch.
            for (DBContactsEntity friend : app.getContactsData()) {
                if (String.valueOf(friend.getFriendId()).equals(trgetUserId + "")) {
                    tv_top.setText(friend.getUserAlias() + "的工作圈");
                    // The user id is a string, so both sides are compared as strings.
                    if (String.valueOf(friend.getFriendId()).equals(userId)) {//是我自己
                        btn_edit.setVisibility(View.GONE);
                        iv_circle_top.setVisibility(View.VISIBLE);
                        iv_circle_top.setOnClickListener(new WorkGroupOnClick());
                    } else {//是别人
                        btn_edit.setVisibility(View.GONE);
                        iv_circle_top.setVisibility(View.GONE);
                    }
                    return;
                }
            }
        } else {//查看所有的动态
            tv_top.setText("工作圈");
            btn_edit.setVisibility(View.VISIBLE);
            iv_circle_top.setVisibility(View.GONE);
        }
    }
    
    private void ShowListView(QxDynDetailEntity data) {
        // A null page, or an empty later page, changes nothing: the list is not cleared, load-more
        // keeps its state and no refresh result is reported. An empty first page clears the list.
        if (data != null && data.dyList != null && data.dyList.size() != 0) {
            // Page 1 replaces the list, which is how a refresh discards old posts instead of
            // appending duplicates.
            if (indexPage == 1) {
                dyList.clear();
            }
            // Example: a 7-item page turns load-more off and a 10-item page turns it on, so a feed
            // of exactly 10 items offers one more load that returns an empty page and changes
            // nothing.
            if (data.dyList.size() < 10) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
            dyList.addAll(data.dyList);
            // The unread-message count and URL travel on the first item; on a later page, item 0
            // (from page 1) gets the later page's values.
            dyList.get(0).dyMsgNum = data.dyMsgNum;
            dyList.get(0).dyMsgUrl = data.dyMsgUrl;
            mAdapter.notifyDataSetChanged();
            if (indexPage == 1) {
                mListView.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
                // After a refresh, the list scrolls back to the first post.
                mListView.setSelection(0);
            }

        } else if (data != null && indexPage == 1) {
            dyList.clear();
            mListView.setPullLoadEnable(false);
            mAdapter.notifyDataSetChanged();
            mListView.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
        }
    }

    /**列表里的动态点击事件**/
    public void workOnClick(View v) {
        // Same effect as the REPLYNAME case in WorkGroupOnClick, except that it has no empty-name
        // check and hides an open footer before showing the delete menu.
        isReplyName = true;
        viewPosition = v;
        QxDiscussEntity qxdiscussentity = (QxDiscussEntity) v.getTag();
        workGroupDiscussId = qxdiscussentity.discussId;
        createUserId = qxdiscussentity.createUserId;
        ReturnUserlogin userInfo = app.getUserInfo();
        // The delete menu opens when the comment is the user's own.
        if (!userInfo.result.loginResultInfo.userName.equals(qxdiscussentity.userName)) {//别人
            view_emoji_footer.setHintEditText(qxdiscussentity.userName);
            view_emoji_footer.setVisibility(View.VISIBLE);
            view_emoji_footer.setMode(0);
        } else {
            if (view_emoji_footer.getVisibility() == View.VISIBLE)
                view_emoji_footer.setVisibility(View.GONE);
            listDailog = new ListViewDailog(this, new String[]{"删除", "取消"});//自己
            if (listDailog != null) {
                listDailog.show(getFragmentManager(), "");
                listDailog.setOnItemClickListener(new WorkGroupOnDialogItemClick());
            }
        }
    }

    /**列表点击跳转**/
    private void listClick(QxDynDetailEntity.DyList dyItem) {
        // Types 7, 8 and 9 open the sign-in share page with levels 1, 2 and 3; 2 opens a schedule,
        // 3 a task, 5 a map at the post's coordinates, and any other type does nothing.
        Intent intent = new Intent();
        switch (dyItem.dyType) {
            case 9: //（9:三级签到分享 ）
                jumpSignShare(dyItem,3);
                break;
            case 7: //（7:一级签到分享 ）
                jumpSignShare(dyItem,1);
                break;
            case 8: //（8:二级签到分享 ）
                jumpSignShare(dyItem,2);
                break;
            case 2:
                intent.setClass(this, ScheduleDetail.class);
                intent.putExtra("scheduleId", dyItem.dyShareId);
                startActivity(intent);
                break;
            case 3:
                intent.setClass(this, TaskDetailActivity.class);
                intent.putExtra("taskId", Long.parseLong(dyItem.dyShareId));
                intent.putExtra("classMark", "WorkGroup");
                startActivity(intent);
                break;
            case 5:
                intent.setClass(this, BaiduMapActivity.class);
                intent.putExtra("longitude", dyItem.dyLong + "");
                intent.putExtra("latitude", dyItem.dyLat + "");
                startActivity(intent);
                break;
        }
    }
    
    private void jumpSignShare(QxDynDetailEntity.DyList dyItem,int type){
        // Each field passes through enc, so spaces or ampersands in a value cannot break the query
        // string; jump receives the page title.
        String url = "http://mp.company.example/web/index.php?act=mobile&op=shareatt&type="+type+ "&rankNum=" + enc(dyItem.rankNum) +
                "&workTime=" + enc(dyItem.workTime) + "&recordTime=" + enc(dyItem.recordTime) + "&isLate=" + enc(dyItem.isLate) +
                "&lateOrSignEarlyTime=" + enc(dyItem.lateOrSignEarlyTime) + "&longitude=" + enc(dyItem.dyLong) + "&latitude=" + enc(dyItem.dyLat) + "&address=" + enc(dyItem.dyTitle);
        jump(url, "工作考勤");
    }

    /**
     * String.valueOf turns a null field into the text "null", which is then percent-encoded like
     * any other value.
     */
    private static String enc(Object value) {
        return Uri.encode(String.valueOf(value));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 100 from the post editor triggers a refresh; request 67 clears the unread
        // count on the first post; request 71 only redraws.
        switch (requestCode){
            case REQUEST_WORKGROUP:{//发表新动态，刷新
                if (resultCode == 100){ //ReleaseNew页面完成发表动态，返回刷新
                    // A fresh listener is enough because the page state lives in this activity's
                    // fields, not in the listener.
                    WorkGroupPullListViewListener pullListener = new WorkGroupPullListViewListener();
                    pullListener.onRefresh();
                }
            } break;
            case 67:{//返回清除消息
                dyList.get(0).dyMsgNum = "";
                mAdapter.notifyDataSetChanged();
            } break;
            case 71:{//返回刷新
                mAdapter.notifyDataSetChanged();
            } break;

        }

    }

    @Override
    public boolean onSendTextMesage(String msg) {
        // Returns true only when a non-empty comment was handed to the controller; the footer is
        // then hidden.
        boolean sendComplete = false;
        if (TextUtils.isEmpty(msg)) {
            MyToast(this, "评论不能为空");
        } else {
            String userId = app.getUserInfo().result.loginResultInfo.userId;
            // Which post gets the comment, and whether it is a reply, come from viewPosition and
            // isReplyName set by the last tap; the controller reports back through
            // addCommentMessage.
            WorkGroupController.getInstance(this).discussWorkGroupList(aq, dyList, viewPosition, msg, isReplyName, userId, new WorkGroupDateCallBack());
            resetEmojiFooter();
            sendComplete = true;
        }
        return sendComplete;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the footer is open, Back closes it and the activity stays; a second Back falls
        // through to the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && view_emoji_footer.getVisibility() == View.VISIBLE) {
            resetEmojiFooter();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list closes the footer; returning false lets the list still scroll.
        resetEmojiFooter();
        return false;
    }

    private void resetEmojiFooter() {
        view_emoji_footer.setMode(5);
        view_emoji_footer.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        resetEmojiFooter();
        // The adapter's player is paused on pause and destroyed on destroy, together with closing
        // the footer.
        mAdapter.playerPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        resetEmojiFooter();
        mAdapter.playerDestroy();
        // The delete menu exists only if a delete was ever offered, hence the null check.
        if (listDailog != null) {
            listDailog.dismiss();
        }
        super.onDestroy();
    }

    //解析数据
    private void parseDate(JSONObject json) {
        try {
            // A reply without a "result" object throws JSONException, which is caught, so nothing
            // is shown and the refresh indicator is left unchanged.
            JSONObject result = json.getJSONObject("result");
            String newWorkGroupData = result.toString();
            // Only the first page of the all-users feed is cached. It is written only when it
            // differs from the last stored text.
            if (indexPage == 1 && trgetUserId == 0) {
                if (WorkGroupData == null || !WorkGroupData.equals(newWorkGroupData)) {
                    SaveServiceData("WorkGroupData", newWorkGroupData);
                }
            }
            if(newWorkGroupData != null){
                WorkGroupData = newWorkGroupData;
                QxDynDetailEntity data = null;
                try {
                    // Malformed text throws JsonSyntaxException, which is only printed, leaving
                    // the list as it was.
                    data = new Gson().fromJson(WorkGroupData.toString(), QxDynDetailEntity.class);
                    ShowListView(data);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives three kinds of reply: a list page, a removed comment and an added comment, each
     * applied to dyList and then redrawn.
     */
    class WorkGroupDateCallBack implements WorkGroupDataCallBack {
        @Override
        public void workGroupData(JSONObject json) {
            parseDate(json);
        }

        @Override
        public void deleteCommentMessage(int objectPosition, int deleteState) {
            // deleteState is used as a position in the post's comment list, so remove(int) drops
            // the comment at that index.
            dyList.get(objectPosition).dyCommentors.remove(deleteState);
            mAdapter.notifyDataSetChanged();

        }

        @Override
        public void addCommentMessage(int objectPosition, QxDiscussListEntity discussDate) {
            // For a reply, the new comment's friendId is overwritten with createUserId, which the
            // comment taps set.
            if (isReplyName) {
                discussDate.dyCommentors.get(0).friendId = createUserId;
            }
            // Only the first entry of the returned comment list is appended to the post.
            dyList.get(objectPosition).dyCommentors.add(discussDate.dyCommentors.get(0));
            mAdapter.notifyDataSetChanged();
        }
    }

    class WorkGroupDeleteCommentBack implements WorkGroupAdapterCallBack {
        @Override
        public void deleteOnClick(View view, long discussId) {
            // Sets the same shared fields as a comment tap, so choosing item 0 in the menu deletes
            // this discussId.
            viewPosition = view;
            workGroupDiscussId = discussId;
            listDailog = new ListViewDailog(WorkGroupActivity.this, new String[]{"删除", "取消"});
            listDailog.show(getFragmentManager(), "");
            listDailog.setOnItemClickListener(new WorkGroupOnDialogItemClick());
        }
    }

    class WorkGroupCommonCallback implements CommonCallbackListener {
        @Override
        public void callBack() {
            // Hides the loading indicator started before the detail or praise request.
            loadingCancel();
        }
    }

    class WorkGroupPullListViewListener implements PullListView.PullListViewListener {
        @Override
        public void onRefresh() {
            // Going back to page 1 makes ShowListView clear and replace the list.
            indexPage = 1;
            WorkGroupController.getInstance(WorkGroupActivity.this).getDataWorkGroupList(aq, mListView, indexPage, count, trgetUserId, new WorkGroupDateCallBack());
        }

        @Override
        public void onLoadMore() {
            // The page is incremented before the request, and it stays incremented whatever the
            // reply is.
            ++indexPage;
            WorkGroupController.getInstance(WorkGroupActivity.this).getDataWorkGroupList(aq, mListView, indexPage, count, trgetUserId, new WorkGroupDateCallBack());
        }
    }


    class WorkGroupOnClick implements View.OnClickListener {
        /**
         * Praise taps closer than this many milliseconds are ignored: with taps at 5000 and 5600
         * the second is dropped, and one at 6100 goes through (1100 > 1000); each listener
         * instance keeps its own lastClickTime.
         */
        public static final int MIN_CLICK_DELAY_TIME = 1000;
        private long lastClickTime = 0;
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.work_group_message_rl://跳转
                    Intent msgIntent = new Intent(WorkGroupActivity.this, WorkGroupMessage.class);
                    startActivityForResult(msgIntent,67);
                    break;
                case REPLYNAME://回复某人
                    isReplyName = true;
                    viewPosition = v;
                    QxDiscussEntity qxdiscussentity = (QxDiscussEntity) v.getTag();
                    workGroupDiscussId = qxdiscussentity.discussId;
                    createUserId = qxdiscussentity.createUserId;
                    ReturnUserlogin userInfo = app.getUserInfo();
                    // A comment by someone else opens the reply footer with their name as the
                    // hint; the user's own comment, or an empty user name, opens the delete menu.
                    if (!userInfo.result.loginResultInfo.userName.equals(qxdiscussentity.userName) && !userInfo.result.loginResultInfo.userName.equals("")) {//别人
                        view_emoji_footer.setHintEditText(qxdiscussentity.userName);
                        view_emoji_footer.setVisibility(View.VISIBLE);
                        view_emoji_footer.setMode(0);
                    } else {//自己
                        listDailog = new ListViewDailog(WorkGroupActivity.this, new String[]{"删除", "取消"});
                        listDailog.show(getFragmentManager(), "");
                        listDailog.setOnItemClickListener(new WorkGroupOnDialogItemClick());
                    }
                    break;
                case R.id.work_group_box_ll://内容区
                    QxDynDetailEntity.DyList dyItem = (QxDynDetailEntity.DyList) v.getTag();
                    if (dyItem != null) {
                        listClick(dyItem);
                    }
                    break;
                case R.id.btn_edit: //发表新动态
                    Intent intent = new Intent(WorkGroupActivity.this, ReleaseNew.class);
                    intent.putExtra("type", 6);
                    startActivityForResult(intent, REQUEST_WORKGROUP);
                    break;
                case R.id.work_group_commentview_ll: //评论
                    isReplyName = false;
                    viewPosition = v;
                    view_emoji_footer.setVisibility(View.VISIBLE);
                    view_emoji_footer.setMode(0);
                    break;
                case R.id.work_group_praiseview_ll: //点赞
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        position = (Integer) v.getTag();
                        loadingShow(WorkGroupActivity.this);
                        WorkGroupController.getInstance(WorkGroupActivity.this).praiseWorkGroupList(aq, dyList, position, mAdapter, new WorkGroupCommonCallback());
                    }
                    break;
                case R.id.work_group_back_ibtn: //返回
                    finish();
                    break;
                case R.id.work_group_head_civ://跳转到人名片
                    // The owner id from the tag is compared as text with each contact, and the
                    // last match wins; when the result has a null friendId, a dialog is shown
                    // instead of the profile.
                    String ownerId = "" +v.getTag();
                    List<DBContactsEntity> allUserInfos = app.getContactsData();
                    DBContactsEntity contactsEntity = new DBContactsEntity();
                    for (int i= 0;i<allUserInfos.size();i++){
                        if (ownerId.equals(""+allUserInfos.get(i).getFriendId())){
                            contactsEntity =  allUserInfos.get(i);
                        }
                    }
                    if(contactsEntity.getFriendId()!=null){
                        Intent personIntent = new Intent(WorkGroupActivity.this, PersonalInfoActivity.class) ;
                        personIntent.putExtra("friendId", contactsEntity.getFriendId());
                        startActivity(personIntent);
                    }else {
                        CustomDialog customDialog = new CustomDialog("该用户已离职", "确定");
                        customDialog.show(getFragmentManager(), "taskDetailDialog");
                    }
                    break;
                case R.id.iv_circle_top://查看自己的
                    Intent myIntent = new Intent(WorkGroupActivity.this, WorkGroupMessage.class);
                    myIntent.putExtra("historyMessage", 71);
                    startActivityForResult(myIntent, 71);
                    break;
                case R.id.work_group_delete_tv: //弹出删除对话框
                    // The tag holds the post index, parsed through its string form.
                    position = Integer.parseInt(v.getTag()+"");
                    WorkGroupDeleteDialog workGroupDeleteDialog = new WorkGroupDeleteDialog(WorkGroupActivity.this, aq, dyList, position,mAdapter);
                    workGroupDeleteDialog.show();
                    break;
            }
        }
    }

    //双击标题栏回到顶部并刷新
    class onDoubleClick implements View.OnTouchListener {
         /**
          * Tap counter for this listener, separate from the activity's page size field.
          */
         int count = 0;
         int firClick = 0;
         int secClick = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is counted: presses at t and t+400 ms scroll to the top and
            // refresh, while presses at t and t+1500 ms do nothing. Both cases reset the state, so
            // a third press starts a new pair.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               this.count++;
               if (this.count == 1)
                     this.firClick = (int) System.currentTimeMillis();
               else if (this.count == 2) {

                    this.secClick = (int) System.currentTimeMillis();
                     if (this.secClick - this.firClick < 1000) {
                      // Stack-from-bottom is first set to true if it was not already, then
                      // cleared, so it always ends false before the redraw and the jump to the
                      // top.
                      if(!mListView.isStackFromBottom()){
                          mListView.setStackFromBottom(true);
                      }
                     mListView.setStackFromBottom(false);
                         mAdapter.notifyDataSetChanged();
                         mListView.setSelection(0);
                         WorkGroupPullListViewListener pullListener = new WorkGroupPullListViewListener();
                         pullListener.onRefresh();
                     }
                     this.count = 0;
                     this.firClick = 0;
                     this.secClick = 0;
                }
            }
             // Returning true consumes every touch on the refresh area.
             return true;
        }
     }

    class WorkGroupOnDialogItemClick implements ListViewDailog.OnDialogItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Item 0 confirms the delete and item 1 cancels; both close the menu.
            switch (position) {
                case 0://确认删除
                    // The delete uses workGroupDiscussId and viewPosition of the comment last
                    // tapped or long-pressed, not anything passed to the dialog.
                    WorkGroupController.getInstance(WorkGroupActivity.this).deleteWorkGroupCommentMessage(aq, viewPosition,  workGroupDiscussId, new WorkGroupDateCallBack());
                    listDailog.dismiss();
                    break;
                case 1://取消
                    listDailog.dismiss();
                    break;
            }
        }
    }
}
