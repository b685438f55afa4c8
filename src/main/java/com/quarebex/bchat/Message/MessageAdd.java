/*
 * Shows the chat-information screen for a one-to-one chat or for a group, where a peer id that
 * starts with "g" marks a group. The screen lists members in a grid with add and remove tiles, and
 * handles do-not-disturb, renaming, clearing history, and dissolving or quitting a group. onCreate
 * reads the intent extras, then starts and binds CService. Group data is loaded only when the
 * service connects (loadData), while a one-to-one chat builds its footer and member list at once.
 * Member changes go through the SDK's ECGroupManager, whose callbacks update the local group
 * tables, insert a notice message and redraw the grid through ShowMember. A receiver applies group
 * notices from the service to the same list, and the result code set before finishing (0, 11, 24
 * or 25) tells the caller what changed.
 */
package com.quarebex.bchat.Message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.CService;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Message.InitSdk.HelpnNoticeUtil;
import com.quarebex.bchat.Message.InitSdk.IMChattingHelper;
import com.quarebex.bchat.Message.model.IMChatMessageDetail;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.GroupInfos;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.db.biz.DBImGroupMemberEntitybiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.CircleImageView;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.GridViewWithHeaderAndFooter;
import com.quarebex.bchat.widget.UISwitchButton;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for dialog2, the dissolve-or-quit confirmation. Clearing
 * history uses the separate DialogListener so that the two confirmations never share a handler.
 */
public class MessageAdd extends ParentActivity implements CustomDialog.OnDialogClickListener{
    
    /**
     * Adapter layout mode: 0 is one-to-one (one add tile), 1 is group owner (add and remove
     * tiles), 2 is an ordinary group member (no tiles). The initial 2 is overwritten by the intent
     * extra in initView (default 0) and again by chatDistinguish.
     */
    private int MODE = 2;
    /**
     * Peer account or group id taken from the intent. Every branch between group and one-to-one
     * behaviour tests whether it starts with "g".
     */
    private String mFRIEND_VOIP_ID;
    /**
     * Owner account, seeded from the intent and then replaced by the member row whose getIsLoad()
     * is true. The adapter compares against it to keep the owner's cell free of a delete badge.
     */
    private String GROUP_HOST_VOIP_ID;
    private RelativeLayout upateGroupName;
    private boolean taskTo;
    private GridViewWithHeaderAndFooter messageMemberGv;
    private CCPTextView  groupNameText;
    /**
     * Real members only: contacts matched to stored group member rows, or the single peer.
     * ShowMember shows a copy with the tool tiles appended, so an index into this list equals the
     * grid position of that member.
     */
    private ArrayList<DBContactsEntity> list=new ArrayList<DBContactsEntity>();
    /**
     * Contacts picked in the selection screen that were not already members; these are the
     * accounts invited by addMember. A non-empty list makes toFinish return result 11.
     */
    private ArrayList<DBContactsEntity> listNew=new ArrayList<DBContactsEntity>();
    /**
     * Filled in onActivityResult with the members present before new picks are merged, and used to
     * filter out duplicates. If it is non-empty, toFinish also returns result 11.
     */
    private ArrayList<DBContactsEntity> deletelist=new ArrayList<DBContactsEntity>();
    private MessageAddAdapter mAdapter=null;
    /**
     * Set once a rename result arrives (request 26). toFinish then adds the group name to the
     * result intent.
     */
    private Boolean isUpdateNameCheck = false;
    /**
     * True only when the logged-in account equals the owner account. It decides renaming rights,
     * dissolve versus quit, and MODE 1 versus 2.
     */
    private Boolean isQunZhu = false;
    /**
     * When true, the adapter shows delete badges on removable members. The remove tile toggles it,
     * and getAddMember clears it. Because it lives on the activity, it survives the new adapter
     * that ShowMember creates.
     */
    public boolean isEdit = false;
    private CService mMyService = null;
    private CCPServiceConnection mServiceConnection = new CCPServiceConnection();
    /**
     * Accounts sent to inviteMembers, built from listNew in the same order.
     */
    private String[] members=null;
    private int delPosition=0;
    /**
     * Stored group row, loaded by loadData and LoadListContacts. It stays null until the service
     * connects, or if the group is not stored.
     */
    private DBImGroupInfoEntity infoEntity;
    /**
     * Stored do-not-disturb string: ids each followed by "##", for example "g1##u2##". It is null
     * when nothing has been saved yet.
     */
    private String MessageIDDoNotDisturb;
    private TextView textView36;
    /**
     * Parsed response of user.getGroupInfos. OnCodeScan needs it to open the QR code screen.
     */
    private  GroupInfos groupInfos;
    /**
     * Placeholder entries whose icon url, alias and account are "0" (add tile) or "1" (remove
     * tile). The adapter recognises the tiles by these values.
     */
    private ArrayList<DBContactsEntity> toolFriends;
    private Button btn;
    private CustomDialog dialog2;
    
    AlertDialog dialog = null; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_add);
        // initView must run first because it sets mFRIEND_VOIP_ID from the intent; every
        // startsWith test below reads that field.
        initView();
        
        Intent i = new Intent();
        i.setClass(this, CService.class);
        // The service is started as well as bound, so it keeps running independently of this
        // binding. The bind triggers onServiceConnected, which calls loadData.
        startService(i);
        bindService(new Intent(MessageAdd.this, CService.class), mServiceConnection, BIND_AUTO_CREATE);
        
        // A one-to-one chat needs no stored group data, so its footer and grid are built now.
        // Groups wait for loadData, because the owner check must finish before chatDistinguish
        // picks MODE.
        if(!mFRIEND_VOIP_ID.startsWith("g")){
            this.chatDistinguish();
            ShowMember(list);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarebex.bchat.cservice.receivegroupnoticemessage");
        // The flag overload exists from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver1, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver1, intentFilter);
        }
    }
    
    /**
     * load数据
     */
    private void loadData(){
        // Only groups load here; the one-to-one path was fully built in onCreate.
        if(mFRIEND_VOIP_ID.startsWith("g")){//群组聊天
            infoEntity=DBImGroupInfoEntitybiz.getInstance(this).loadData(mFRIEND_VOIP_ID);
            ArrayList<DBImGroupMemberEntity> listMemberEntity=DBImGroupMemberEntitybiz.getInstance(this).loadDataAll(mFRIEND_VOIP_ID);
            for (int i = 0; i < listMemberEntity.size(); i++) {
                DBImGroupMemberEntity dEntity=listMemberEntity.get(i);
                // Each member row is matched against the contacts by account. Members without a
                // contact entry are left out, so the list can be shorter than the stored member
                // rows.
                for (DBContactsEntity sub : app.getContactsData1()) {
                    if(sub != null && dEntity.getVoipAccount().equals(sub.getVoipAccount())){
                        list.add(sub);
                    }
                }
                // The member row flagged by getIsLoad() marks the owner; if several rows are
                // flagged, the last one wins.
                if(dEntity.getIsLoad()){
                    GROUP_HOST_VOIP_ID=dEntity.getVoipAccount();
                }
            }
            // isQunZhu is only ever set to true here, and only after the owner account is known
            // from the intent or the member rows.
            if(GROUP_HOST_VOIP_ID!=null && app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount.equals(GROUP_HOST_VOIP_ID) && !isQunZhu){
                isQunZhu = true;
            }    
            // This call must follow the owner check, because chatDistinguish sets MODE to 1 or 2
            // from isQunZhu and ShowMember then uses that MODE to choose the tiles.
            this.chatDistinguish();
            // With no matched members the grid gets no adapter at all, so no tiles appear either.
            if(list != null && list.size()>0){
                ShowMember(list);
            }
            // Fetched last and asynchronously; the screen does not wait for it.
            getGroupInfos();
        }
    }

    /**
     * 群组信息 (群名和群二维码), read by OnCodeScan
     */
    private void getGroupInfos() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("imGroupId", mFRIEND_VOIP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Asynchronous POST. groupInfos is set only for HTTP 200 with a body that has no "error"
        // key; otherwise it stays null.
        aq.post(Constant.BASE_URL, "application/json", getEntity("user.getGroupInfos", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(this){
            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200 && json != null && json.isNull("error")) {
                    groupInfos = new Gson().fromJson(json.toString(), GroupInfos.class);
                }
            }
        });
    }

    /**
     * 初始化view
     */
    public void initView() {
        ((AQuery)aq.id(R.id.actionbar_title)).text("聊天信息");
        Intent intent = getIntent();
        this.mFRIEND_VOIP_ID = intent.getStringExtra("FRIEND_VOIP_ID");
        this.GROUP_HOST_VOIP_ID = intent.getStringExtra("GROUP_VOIPACCOUNT");
        // The default is 0 when the extra is absent; chatDistinguish overwrites it later.
        this.MODE = intent.getIntExtra("MODE", 0);
        this.taskTo = intent.getBooleanExtra("taskTo", false);
        // Read once here. checkMessageIDDoNotDisturb keeps this copy and the stored value in step.
        MessageIDDoNotDisturb=GetServiceData("MessageIDDoNotDisturb");
        messageMemberGv = (GridViewWithHeaderAndFooter) findViewById(R.id.gvMembersHeaderAndFooter);
    }

    /**
     * 点对点与群聊
     */
    @SuppressWarnings("deprecation")
    public void chatDistinguish() {
        // The group footer holds the name row, member count, dissolve or quit button, rename row
        // and mute switch. The one-to-one footer holds only the mute switch.
        if(mFRIEND_VOIP_ID.startsWith("g")){
            View headerView = this.getLayoutInflater().inflate(R.layout.message_add_foot_g, null);
            messageMemberGv.addFooterView(headerView);
            groupNameText = (CCPTextView) headerView.findViewById(R.id.textView4);
            textView36 = (TextView) headerView.findViewById(R.id.textView36);
            btn=(Button) headerView.findViewById(R.id.button3);
            
            
            upateGroupName = (RelativeLayout) headerView.findViewById(R.id.rl_upate_group);
            upateGroupName.setOnClickListener(new MessageAddListener());
            
            UISwitchButton sbImage=(UISwitchButton) headerView.findViewById(R.id.switch11);
            sbImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkMessageIDDoNotDisturb(isChecked);
                }
            });
            
            // This is a plain substring test on the stored string, and it sets the switch to match
            // the saved state when the screen opens.
            if(MessageIDDoNotDisturb!=null && MessageIDDoNotDisturb.contains(mFRIEND_VOIP_ID)){
                sbImage.setChecked(true);
            }else{
                sbImage.setChecked(false);
            }
            
            if(infoEntity != null){
                groupNameText.setText(infoEntity.getGroupName());  
            }
            // list is already filled by loadData when this runs for a group, so the count is
            // accurate from the start.
            textView36.setText(list.size()+" 人");
            // MODE here decides which tiles ShowMember appends: 1 gives add and remove, 2 gives
            // none.
            if(isQunZhu){
                btn.setText("解散群聊");
                MODE = 1;
            }else{
                btn.setText("退出群聊");
                MODE = 2;
            }
        }else{
            View headerView = this.getLayoutInflater().inflate(R.layout.message_add_foot, null);
            messageMemberGv.addFooterView(headerView);
            //免打扰
            UISwitchButton sbImage=(UISwitchButton) headerView.findViewById(R.id.switch11);
            sbImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkMessageIDDoNotDisturb(isChecked);
                }
            });
            
            if(MessageIDDoNotDisturb!=null && MessageIDDoNotDisturb.contains(mFRIEND_VOIP_ID)){
                sbImage.setChecked(true);
            }else{
                sbImage.setChecked(false);
            }
            
            // The first contact whose account matches the peer id, ignoring case, becomes the only
            // member. If none matches, the list stays empty and only the add tile shows.
            List<DBContactsEntity> contactsData =app.getContactsData1();
            if(contactsData!=null){
               for (int i = 0; i < contactsData.size(); i++) {
                String voipaccount=contactsData.get(i).getVoipAccount();
                if(mFRIEND_VOIP_ID.equalsIgnoreCase(voipaccount)){
                    list.add(contactsData.get(i));
                    break;
                }
            }
            }
            // MODE 0 gives the grid a single add tile after the peer.
            MODE = 0;
            
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so it cannot fire on a destroyed
        // screen.
        unregisterReceiver(mReceiver1);
        finish();
    }
    
    /**
     * 免打扰功能
     * @param isChecked
     */
    private void checkMessageIDDoNotDisturb(boolean isChecked){
        // Checking appends the id followed by "##"; unchecking removes that pair. For example,
        // stored "g5##" plus "g7" on gives "g5##g7##", and turning "g5" off then leaves "g7##".
        if(isChecked){
            // A null string means nothing was ever saved, so the new string is just this id.
            if(MessageIDDoNotDisturb == null){
                MessageIDDoNotDisturb=mFRIEND_VOIP_ID+"##";
                SaveServiceData("MessageIDDoNotDisturb",MessageIDDoNotDisturb);
            }else if(MessageIDDoNotDisturb != null && !MessageIDDoNotDisturb.contains(mFRIEND_VOIP_ID)){
                // Re-reads the stored string before appending, so the saved value is extended
                // rather than the copy read when the screen opened.
                MessageIDDoNotDisturb=GetServiceData("MessageIDDoNotDisturb");
                MessageIDDoNotDisturb=MessageIDDoNotDisturb+mFRIEND_VOIP_ID+"##";
                SaveServiceData("MessageIDDoNotDisturb",MessageIDDoNotDisturb);
            }
        }else{
            // Unchecking an id that is not present leaves the stored string untouched.
            if(MessageIDDoNotDisturb != null && MessageIDDoNotDisturb.contains(mFRIEND_VOIP_ID)){
                MessageIDDoNotDisturb=GetServiceData("MessageIDDoNotDisturb");
                MessageIDDoNotDisturb=MessageIDDoNotDisturb.replace(mFRIEND_VOIP_ID+"##", "");
                SaveServiceData("MessageIDDoNotDisturb",MessageIDDoNotDisturb);
            }
        }
    }
    
    /**
     * Shows the real members followed by tool tiles in the grid. The tiles go into a separate copy
     * so list never contains them.
     */
    public void ShowMember(List<DBContactsEntity> lold) {
        // textView36 exists only in the group footer, so the one-to-one path skips the count.
        if(lold != null && textView36 != null){
            textView36.setText(lold.size()+" 人");
        }
     List<DBContactsEntity> lNew=new ArrayList<DBContactsEntity>();
     lNew.addAll(lold);
        // Resulting layout for n members in owner mode: members at 0..n-1, add tile at n, remove
        // tile at n+1. For example, with 3 members there are 5 cells, add at 3 and remove at 4,
        // which matches the position tests in clickListener.
        if (MODE == 1) {// 群主
            toolFriends = new ArrayList<DBContactsEntity>();
            DBContactsEntity mFriends0 = new DBContactsEntity();
            mFriends0.setIconUrl("0");
            mFriends0.setUserAlias("0");
            mFriends0.setVoipAccount("0");
            DBContactsEntity mFriends1 = new DBContactsEntity();
            mFriends1.setIconUrl("1");
            mFriends1.setUserAlias("1");
            mFriends1.setVoipAccount("1");
            toolFriends.add(mFriends0);
            toolFriends.add(mFriends1);
            
            if(!lNew.containsAll(toolFriends)){
                lNew.addAll(toolFriends);
            }
        }else if(MODE == 0){//点对点
            toolFriends = new ArrayList<DBContactsEntity>();
            DBContactsEntity mFriends0 = new DBContactsEntity();
            mFriends0.setIconUrl("0");
            mFriends0.setUserAlias("0");
            mFriends0.setVoipAccount("0");
            toolFriends.add(mFriends0);
            
            if(!lNew.containsAll(toolFriends)){
                lNew.addAll(toolFriends);
            }
        }
        // A fresh adapter is built on every call and captures MODE as it is now.
        mAdapter=new MessageAddAdapter(this, lNew, MODE);
        messageMemberGv.setAdapter(mAdapter);
    }
    
    /**
     * Rebuilds list and infoEntity from the database using the same contact matching as loadData.
     * It does not redraw the grid or recheck ownership; callers call ShowMember when they need to.
     */
    private void LoadListContacts(){
        if(list != null){
            list.clear();
            this.infoEntity=DBImGroupInfoEntitybiz.getInstance(this).loadData(mFRIEND_VOIP_ID);
            ArrayList<DBImGroupMemberEntity> listMemberEntity=DBImGroupMemberEntitybiz.getInstance(this).loadDataAll(mFRIEND_VOIP_ID);
            // A null member list leaves list empty after the clear.
            if(listMemberEntity != null){
                for (int i = 0; i < listMemberEntity.size(); i++) {
                    DBImGroupMemberEntity dEntity=listMemberEntity.get(i);
                    for (DBContactsEntity sub : app.getContactsData1()) {
                        if(sub != null && dEntity.getVoipAccount().equals(sub.getVoipAccount())){
                            list.add(sub);
                        }
                    }
                    if(dEntity.getIsLoad()){
                        GROUP_HOST_VOIP_ID=dEntity.getVoipAccount();
                    }
                }    
            }
        }
        
    }
    
    class MessageAddListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Only the owner can open the rename screen, once the group's info row is stored. Its
            // result comes back under request code 26.
            if(Utils.onFastClick()){
                if(isQunZhu && infoEntity != null){
                    Intent intent = new Intent(MessageAdd.this,MessageUpdateGroupName.class);
                    intent.putExtra("groupName", infoEntity.getGroupName());
                    intent.putExtra("groupId", infoEntity.getImGroupId());
                    intent.putExtra("owner", infoEntity.getOwner());
                    intent.putExtra("groupType",infoEntity.getGroupType());
                    MessageAdd.this.startActivityForResult(intent, 26);
                }
            }
            
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including cancelled ones, so list always reflects the stored
        // members before any picks are merged.
        LoadListContacts();
        //点击了选择列表
        if(requestCode != 0 && data != null){
            //修改群组名称回调
              if(requestCode == 26){
                  String mName = data.getStringExtra("groupName");
                  this.isUpdateNameCheck = true;
                  this.groupNameText.setText(mName);
                  return;
              }
              
              // Any non-26 result with data is expected to carry picked friend ids as strings;
              // each is parsed as a long and loaded from contacts.
              ArrayList<String> listId = data.getStringArrayListExtra("selectFriendId");
              listNew.clear();
              for (int i = 0; i < listId.size(); i++) {
                  DBContactsEntity dEntity=DBContactsBiz.getInstance(this).loadFriendId(Long.parseLong(listId.get(i)));
                  listNew.add(dEntity);
              }
              // deletelist receives a copy of the current members, used to filter out picks that
              // are already in the group.
              deletelist.clear();
              deletelist.addAll(list);
            if (listNew != null && requestCode == 11) {
                ArrayList<DBContactsEntity> fj=new ArrayList<DBContactsEntity>();
                // Drops picks whose account already belongs to a member. For example, members A
                // and B with picks B and C give fj = [B], listNew = [C] and list = A, B, C.
                for (int i = 0; i < deletelist.size(); i++) {
                    for (int j = 0; j < listNew.size(); j++) {
                        if (deletelist.get(i).getVoipAccount().equals(listNew.get(j).getVoipAccount())) {
                            fj.add(listNew.get(j));
                        }
                    }
                }
                listNew.removeAll(fj);
                list.clear();
                list.addAll(deletelist);
                list.addAll(listNew);
                // list already holds the new members before the server answers;
                // InviteJoinGroupListener reloads list from the database only on a general
                // failure.
                addMember();//添加群组成员
            }
        }
    }

    public void OnCodeScan(View v){
        // Does nothing until getGroupInfos has stored a response that contains groupInfos.
        if(this.groupInfos == null || this.groupInfos.result == null || this.groupInfos.result.groupInfos == null){
            return;
        }else{
            Intent intent = new Intent(MessageAdd.this,MessageCodeAct.class);
            intent.putExtra("groupQRCode",groupInfos.result.groupInfos.qrCode);
            startActivity(intent);
        }
    }
    
    /**
     * 清空这个点对点聊天或群组聊天记录
     * @param v
     */
    public void OnClearMessage(View v) {
        // A tap on the right button reaches DialogListener, which wipes this session's messages.
        CustomDialog   dialog=new CustomDialog("确认清空吗？", "取消", "确定");
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "");
        dialog.setOnDialogClickListener(new DialogListener());
    }

    /**
     * 查找聊天内容
     * @param v
     */
    public void OnFindMessage(View v) {
        
    }

    /**
     * 删除并退出群聊
     * @param v
     */
    public void OnDelAndQuit(View v) {
        // The wording follows isQunZhu, and onButtonRightClick applies the same test to choose
        // dissolve or quit.
        String context;
        if (isQunZhu) {
            context = "确定要解散该群聊?";
        } else {
            context = "确定要退出该群聊?";
        }
        dialog2 = new CustomDialog(context, "取消", "确定");
        dialog2.show(getFragmentManager(), "");
        dialog2.setOnDialogClickListener(MessageAdd.this);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        /**
         * 按返回键时，通过toFinish返回结果并关闭页面
         */
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
             // Only the first ACTION_DOWN of a press is handled, and returning true consumes it.
             // The default back handling therefore never finishes the screen without a result.
             toFinish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    public void OnClickTopLeft(View v) {
        // Shares toFinish with the back key, so both exits report the same result.
        toFinish();
    }
    
    public void OnClickTopRight(View v) {
    }
    
    private void addMember() {
        // Nothing was picked beyond the existing members, so no invite is sent.
        if(listNew == null || listNew.size() == 0 ){
            return;
        }
        // Invites apply only to groups; a one-to-one result with picks sends nothing here.
        if (mFRIEND_VOIP_ID.startsWith("g")) {
            members = new String[listNew.size()];
            for (int i = 0; i < listNew.size(); i++) {
                members[i] = listNew.get(i).getVoipAccount();
            }
            // The spinner stays until InviteJoinGroupListener calls loadingCancel.
            loadingShow(MessageAdd.this);
            IMChattingHelper.getInstance(this).inviteMembers(mFRIEND_VOIP_ID,members,new InviteJoinGroupListener());
        }
    }
    
    /**
     * 退出方法
     */
    private void toFinish() {
        // Result 11 is returned whenever a selection result was processed in this session, telling
        // the caller that membership may have changed. Otherwise the result is 0.
        if((listNew != null && listNew.size() != 0) || (deletelist != null && deletelist.size() != 0) ){
            Intent it = new Intent();
            it.putExtra("GroupID", mFRIEND_VOIP_ID);
            setResult(11, it);
            finish();
        }else{
            Intent it = new Intent();
            // The new group name is returned only after a rename in a group chat; it is read from
            // infoEntity.
            if(isUpdateNameCheck && mFRIEND_VOIP_ID.startsWith("g")){
                it.putExtra("groupName", infoEntity.getGroupName());
            }
            setResult(0, it);
            finish();
        }
    }
    
    /**
     * postion indexes list, which equals the grid position of a real member.
     */
    public void delMember(int postion){
        // Removal is refused while two or fewer members remain. For example, a group of 2 only
        // gets the toast.
        if(list.size() <= 2){
            MyToast(this, "群组成员不能少于2人");
            return;
        }
        
        // If the SDK group manager is not available, the request is silently skipped.
        if(ECDevice.getECGroupManager() != null){
           ECDevice.getECGroupManager().deleteGroupMember(mFRIEND_VOIP_ID, list.get(postion).getVoipAccount(), new DeleteGroupMembersListener(postion));
        }
    }

    class CCPServiceConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The group part of the screen is built only from here, once the binder is available.
            mMyService = ((CService.MyBinder)service).getService();
            loadData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches this screen from the service before dropping the reference.
            mMyService.setServiceClient(null);
            mMyService = null;
        }
    }
    class InviteJoinGroupListener implements ECGroupManager.OnInviteJoinGroupListener{

        @Override
        public void onComplete(ECError arg0) {
            loadingCancel();
        }
        //添加群聊成员
        @Override
        public void onInviteJoinGroupComplete(ECError error, final String groupId,
                String[] members) {
            loadingCancel();
            // On success, each invited account is saved as a non-owner member row, and a type 8
            // notice describing them is written to the message store.
            if(error.errorCode==200){//添加成功
                List<DBImGroupMemberEntity> listMemberEntity=new ArrayList<DBImGroupMemberEntity>();
                for(int i=0;i<members.length;i++){
                    DBImGroupMemberEntity gMemberEntity=new DBImGroupMemberEntity();
                    gMemberEntity.setImGroupId(groupId);
                    gMemberEntity.setVoipAccount(members[i]);
                    gMemberEntity.setIsLoad(false);
                    listMemberEntity.add(gMemberEntity);
                }
                DBImGroupMemberEntitybiz.getInstance(MessageAdd.this).saveDataLists(listMemberEntity);
                
                long time = System.currentTimeMillis();
                String msgTime = Utils.getDateCreate();
                String messageContent=HelpnNoticeUtil.getInstance(MessageAdd.this).palyContactString(listMemberEntity);
                int msgType = 8;
                // The notice's message id is the current time in milliseconds as a string.
                IMChatMessageDetail chatMessageDetail = IMChatMessageDetail.getGroupItemNoticeMessageReceived("" + time, msgType, groupId);
                chatMessageDetail.setMessageContent(messageContent);
                chatMessageDetail.setDateCreated(msgTime);
                chatMessageDetail.setUserData(msgTime);
                chatMessageDetail.setCurDate(msgTime);
                chatMessageDetail.setReceive_name(infoEntity.getGroupName());
                // The sender is the owner read from the stored group row for groupId.
                chatMessageDetail.setSender_voip_id(DBImGroupInfoEntitybiz.getInstance(MessageAdd.this).loadData(groupId).getOwner());
                try {
                    // The notice is inserted only when queryIMMessagesByMsgId returns true for its
                    // id.
                    boolean fal= CCPSqliteManager.getInstance().queryIMMessagesByMsgId(chatMessageDetail.getMessageId());
                    if(fal){
                        CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
                }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                listMemberEntity.clear();
                
                // list already includes the invited members from onActivityResult, so this only
                // redraws them and updates the count.
                textView36.setText(list.size()+" 人");
                ShowMember(list);
                
            }else if(error.errorCode==590011){
                MyToast(MessageAdd.this, "群组成员达到上限");
            }else {
                // For any other error, list is rebuilt from stored members, dropping the accounts
                // merged in onActivityResult.
                LoadListContacts();
                ShowMember(list);
                MyToast(MessageAdd.this, "成员添加失败，网络异常");
            }
        }
    }
    
    class DeleteGroupMembersListener implements ECGroupManager.OnDeleteGroupMembersListener{
        /**
         * The list index captured when the badge was tapped, read again when the server answers.
         */
        private int Position;
        
        public DeleteGroupMembersListener(int position){
            Position=position;
        }
        @Override
        public void onComplete(ECError arg0) {
        }

        @Override
        public void onDeleteGroupMembersComplete(ECError error,
                String groupId, String members) {
            loadingCancel();
            if(200==error.errorCode){
                // The member row is removed by group id and account as the SDK reports them.
                DBImGroupMemberEntitybiz.getInstance(MessageAdd.this).deleteDataImVoipAndGroupId(groupId, members);
                
                // The alias is read before the entry is removed, because the removal shifts later
                // indexes.
                String messageContent="您将"+list.get(Position).getUserAlias()+"移除群聊";
                list.remove(Position);
                ShowMember(list);
                
                long time = System.currentTimeMillis();
                String msgTime = Utils.getDateCreate();
                // A type 12 notice records the removal, using the same insert test as the invite
                // notice.
                int msgType = 12;
                IMChatMessageDetail chatMessageDetail = IMChatMessageDetail.getGroupItemNoticeMessageReceived("" + time, msgType, groupId);
                chatMessageDetail.setMessageContent(messageContent);
                chatMessageDetail.setDateCreated(msgTime);
                chatMessageDetail.setUserData(msgTime);
                chatMessageDetail.setCurDate(msgTime);
                chatMessageDetail.setReceive_name(infoEntity.getGroupName());
                try {
                    boolean fal= CCPSqliteManager.getInstance().queryIMMessagesByMsgId(chatMessageDetail.getMessageId());
                    if(fal){
                        CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
                }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }else if(171137 == error.errorCode){
                MyToast(MessageAdd.this, "网络异常,成员删除失败");
            }
        }
    }
    
    /**
     * Grid adapter that draws members and tool tiles. Its Mode is fixed at construction, from MODE
     * at that moment.
     */
    public class MessageAddAdapter extends BaseAdapter{
        
        private List<DBContactsEntity> memberList;
        private Context context;
        //Mode 模式 1：群主（添加、删除成员）  2：普通群成员  0：点对点聊天
        private int Mode = 0;

        public MessageAddAdapter(Context context,List<DBContactsEntity> memberList,int Mode) {
            this.context = context;
            this.memberList = memberList;
            this.Mode = Mode;
        }
        
        @Override
        public int getCount() {
            return memberList==null?0:memberList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the click handlers read positions from view tags
            // instead of items.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are reused, with their child views cached in a ViewHolder tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.member_list_item,null);
                holder.memberHeadIv = (CircleImageView) convertView.findViewById(R.id.meber_list_head_civ);
                holder.memberNameTv = (TextView) convertView.findViewById(R.id.meber_list_name_tv);
                holder.memberDdeleteIv = (ImageView) convertView.findViewById(R.id.meber_list_del_iv);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Reset first, because a reused view may still show the badge or name from another
            // position.
            holder.memberDdeleteIv.setVisibility(View.GONE);
            holder.memberNameTv.setText("");
            final DBContactsEntity friend = memberList.get(position);
            if(friend != null){
                // Icon url "0" marks the add tile and "1" the remove tile; these draw fixed icons
                // with no name.
                if(friend.getIconUrl().equals("0")){
                    holder.memberHeadIv.setImageResource(R.drawable.message_meber_add);
                    holder.memberNameTv.setText("");
                }else if(friend.getIconUrl().equals("1")){
                    holder.memberHeadIv.setImageResource(R.drawable.message_meber_remove);
                    holder.memberNameTv.setText("");
                }else{
                    ImageLoader.getInstance().displayImage(friend.getIconUrl(), holder.memberHeadIv);
                    holder.memberNameTv.setText(friend.getUserAlias());
                }
            }
            
            
            if(isEdit){
                // Badges appear only in edit mode in a group, never on the last cell, the owner or
                // the add tile. For example, with 3 members and two tiles (positions 0..4), the
                // remove tile at 4 fails the size-1 test and the add tile at 3 fails the "0" test.
                if(position != memberList.size()-1 && position != memberList.size()){
                    if(!TextUtils.isEmpty(friend.getVoipAccount())){
                        if(!friend.getVoipAccount().equals(GROUP_HOST_VOIP_ID)){
                            if(MessageAdd.this.mFRIEND_VOIP_ID.startsWith("g")){
                                if(!friend.getIconUrl().equals("0")){
                                    holder.memberDdeleteIv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }else{
                holder.memberDdeleteIv.setVisibility(View.GONE);
            }
            
            
            
            // The position goes into each view's tag so the shared clickListener knows which cell
            // was tapped.
            holder.memberDdeleteIv.setOnClickListener(clickListener);
            holder.memberDdeleteIv.setTag(position);
            
            holder.memberHeadIv.setOnClickListener(clickListener);
            holder.memberHeadIv.setTag(position);
            
            return convertView;
        }

        View.OnClickListener clickListener=new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=null;
                switch (v.getId()) {
                case R.id.meber_list_del_iv:
                
                    // The tag gives the list index of the member to remove.
                    delPosition=(Integer)v.getTag();
                    delMember(delPosition);
                    break;
                     
                case R.id.meber_list_head_civ:
                    int position = (Integer) v.getTag();
                    // Mode 2 has no tiles, so every cell is a member. A member whose isDelete is
                    // anything other than "0" gets an information dialog instead of the profile.
                    if(Mode==2){//普通群成员
                        DBContactsEntity mSub = (DBContactsEntity) list.get(position);
                        if(mSub != null){
                            if (!mSub.getVoipAccount().startsWith("g")) {
                                if (!"0".equals(mSub.getIsDelete())) {
                                    CustomDialog customDialog = new CustomDialog("该用户已离职", "确定");
                                    customDialog.show(getFragmentManager(), "taskDetailDialog");
                                } else {
                                    intent = new Intent(MessageAdd.this, PersonalInfoActivity.class);
                                    intent.putExtra("activityname", "MessageAdd");
                                    intent.putExtra("friendId", mSub.getFriendId());
                                    startActivity(intent);
                                }
                            }
                        }
                    }else if(Mode==1){//群主（添加、删除成员）
                        
                        // In owner mode, position n is the add tile and n+1 the remove tile,
                        // matching the order in ShowMember.
                        if(position==list.size()){
                           getAddMember(intent,Mode);
                        }else if(position==list.size()+1){
                            if(isQunZhu){//群主  
                                isEdit = !isEdit;
                                MessageAddAdapter.this.notifyDataSetChanged();
                            }else{//不是群主的删除成员
                                MyToast(MessageAdd.this, "群主权限");
                            }
                        }else{
                            // In edit mode, taps on member heads do nothing, so only the delete
                            // badges act.
                            if(!isEdit){
                                DBContactsEntity mSub = (DBContactsEntity) list.get(position);
                                 if(mSub != null && !mSub.getVoipAccount().startsWith("g")){
                                    intent = new Intent(MessageAdd.this, PersonalInfoActivity.class);
                                    intent.putExtra("friendId", mSub.getFriendId());
                                    startActivity(intent);
                                }
                            }
                        }
                        }else if(Mode==0){//点对点聊天
                        // In one-to-one mode, position n (1 when the peer was found) is the add
                        // tile.
                        if(position==list.size()){
                                getAddMember(intent,Mode);
                        
                        }else  {
                        DBContactsEntity mSub=(DBContactsEntity)list.get(position);
                        if(mSub != null && !mSub.getVoipAccount().startsWith("g")){
                            Intent  intent1 = new Intent(MessageAdd.this, PersonalInfoActivity.class);
                            intent1.putExtra("friendId", mSub.getFriendId());
                            startActivity(intent1);
                        }
                      
                        }
                    }
                    break;
                }
            }
          /**
           * 编辑成员（添加成员）
           * @param intent
           */
            public void getAddMember(Intent intent, int mode) {
                // Opening the picker leaves edit mode and redraws the grid without badges.
                isEdit = false;
                MessageAddAdapter.this.notifyDataSetChanged();
                intent = new Intent(context,SelectContactsActivity.class);
               
                intent.putExtra("activityname", "MessageAdd");
                intent.putExtra("notselect", true);
                intent.putExtra("imTo", true);
                intent.putExtra("mode", mode);
              // The current members' friend ids go to the picker under "addfriendsId", together
              // with the flags above.
              ArrayList<String> arrayLists = new ArrayList<String>();
               
              for (int i = 0; i < list.size(); i++) {
                  arrayLists.add(String.valueOf(list.get(i).getFriendId()));
              
            // In one-to-one mode this screen is finished. The user's own friend id is added for
            // each member whose account is not the user's; if the user's own contact row is
            // missing, the method returns before the picker starts.
            if (mode == 0) {
                MessageAdd.this.finish();
              //点对点聊天成员添加
                  String myVoip = app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
                    if (!list.get(i).getVoipAccount().equals(myVoip)) {
                    DBContactsEntity dEntity=DBContactsBiz.getInstance(MessageAdd.this).loadFriendVoipAccount(myVoip);
                    if(dEntity == null){
                        return;
                    }
                    arrayLists.add(String.valueOf(dEntity.getFriendId()));
                    }
              }
              }
                intent.putExtra("addfriendsId", arrayLists);
                // Request 11 is the only code for which onActivityResult merges picks and invites
                // them.
                startActivityForResult(intent,11);
             
            }
        };
        
        private class ViewHolder{
            CircleImageView memberHeadIv;
            TextView memberNameTv;
            ImageView memberDdeleteIv;
        }
    }


   class DeleteGroupListener implements ECGroupManager.OnDeleteGroupListener{
        @Override
        public void onComplete(ECError arg0) {
            
        }
        @Override
        public void onDeleteGroupComplete(ECError error, String groupId) {
            loadingCancel();
            // 200 and 590019 are both handled as success, and the group, its members and its
            // messages are deleted locally.
            if (error.errorCode == 200 || error.errorCode == 590019) {
                DBImGroupInfoEntitybiz.getInstance(MessageAdd.this).deleteDataImGroupId(groupId);
                DBImGroupMemberEntitybiz.getInstance(MessageAdd.this).deleteDataImGroupId(groupId);
                try {
                    CCPSqliteManager.getInstance().deleteIMMessageBySessionId(groupId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Broadcasts that the group is gone, then returns result 24 and finishes.
                Intent mIntent = new Intent("com.quarebex.bchat.qunchat.delete");
                sendBroadcast(mIntent);
                
                Intent it = new Intent();
                setResult(24, it);
                finish();
                
                MyToast(MessageAdd.this,"群"+infoEntity.getGroupName()+"已被解散");
                // arg0 holds JSON with a "taskId"; the task server is told only when arg0 is
                // non-empty and not the text "null".
                if(!"".equals(infoEntity.getArg0()) && !"null".equals(infoEntity.getArg0()) && infoEntity.getArg0() != null){
                    delImGroup(infoEntity.getArg0(),groupId);
                }
            } else { 
                MyToast(MessageAdd.this,"网络异常，解散群组失败");
            }
        }
    }
    
    //同步删除、退出 群组信息
    private void delImGroup(String taskId, String groupId){
        JSONObject jsonObj = new JSONObject();
        try {
            // Extracts "taskId" from the JSON; if parsing fails, the raw string is sent as it is.
            taskId = new JSONObject(taskId).getString("taskId");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            jsonObj.put("taskId",taskId);
            jsonObj.put("imGroupId", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Constant.TASK_URL;
        ((AQuery) aq.progress(R.id.progress)).post(url, "application/json", getEntity("deleteTaskImGroup", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(this){
            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200 && json != null) {
                    try {
                        String resultStatus=json.getJSONObject("result").getString("status");
                        if ("SUCCESS".equals(resultStatus)) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    public static class DeleteResult {
        public String success;
    }

    @Override
    public void onButtonLeftClick() {
        
    }

    /**
     * 解散或退出群组的确认回调
     */
    @Override
    public void onButtonRightClick() {
        // The owner dissolves the group and others quit it. Both paths do nothing when the SDK
        // manager is unavailable.
        if(ECDevice.getECGroupManager() != null){
            if(isQunZhu){
                ECDevice.getECGroupManager().deleteGroup(mFRIEND_VOIP_ID, new DeleteGroupListener());
            }else{
               ECDevice.getECGroupManager().quitGroup(mFRIEND_VOIP_ID, new ECGroupManager.OnQuitGroupListener() {  
                    @Override
                    public void onComplete(ECError arg0) {
                    }
                    
                    @Override
                    public void onQuitGroupComplete(ECError error, String groupId) {
                        // Same local cleanup, broadcast and result 24 as dissolving, without the
                        // task-server call.
                        if (error.errorCode == 200 || error.errorCode == 590019) {
                            DBImGroupInfoEntitybiz.getInstance(MessageAdd.this).deleteDataImGroupId(groupId);
                            DBImGroupMemberEntitybiz.getInstance(MessageAdd.this).deleteDataImGroupId(groupId);
                            try {
                                CCPSqliteManager.getInstance().deleteIMMessageBySessionId(groupId);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            Intent mIntent = new Intent("com.quarebex.bchat.qunchat.delete");
                            sendBroadcast(mIntent);
                            
                            Intent it = new Intent();
                            setResult(24, it);
                            finish();
                            MyToast(MessageAdd.this, "成功退出群组");
                        }else{
                            MyToast(MessageAdd.this, "网络异常，退群失败");
                        }
                    }
                });
            }
            
        }
        
    }
    
    class DialogListener implements CustomDialog.OnDialogClickListener{
        
        @Override
        public void onButtonLeftClick() {
        }

        @Override
        public void onButtonRightClick() {
            // Deletes every stored message of this peer or group, then returns result 25.
            try {
                CCPSqliteManager.getInstance().deleteIMMessageBySessionId(mFRIEND_VOIP_ID);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            MyToast(MessageAdd.this, "已清空");
            Intent it = new Intent();
            setResult(25, it);
            finish();
        }
        
    }
    
    private BroadcastReceiver mReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only notices for the group shown here change this screen.
            if (intent.getAction().equals("com.quarebex.bchat.cservice.receivegroupnoticemessage")
                    && mFRIEND_VOIP_ID.equals(intent.getStringExtra("groupId"))) {
                // "msg" selects the notice: 1 dissolved, 3 member quit, 4 member removed, 5 member
                // added, 6 group renamed.
                int noticeType = intent.getIntExtra("msg", 0);
                String myNameVoip = intent.getStringExtra("myName");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                if (noticeType == 1) {//群被解散
                    finish();
                }else if(noticeType == 4){//删成员更新成员时
                    String myVoip = app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
                    // When the removed account is the user's own, the screen closes; otherwise the
                    // entry is dropped from the grid.
                    if(myVoip.equals(myNameVoip)){
                        finish();
                    }else{
                        for(int i = 0 ; i < list.size();i++){
                            if (myNameVoip.equals(list.get(i).getVoipAccount())) {
                                list.remove(i);
                                ShowMember(list);
                            }
                        }
                    }
                }else if(noticeType == 6){//群被修改
                    if (mFRIEND_VOIP_ID.equals(groupId)) {
                        groupNameText.setText(groupName);
                    }
                }else if(noticeType == 3){//退群时广播
                    for (int i = 0; i < list.size(); i++) {
                        if(myNameVoip.equals(list.get(i).getVoipAccount())){
                            list.remove(i);
                            ShowMember(list);
                        }
                    }
                }else if (noticeType == 5){//添加成员
                    // The new account is added only if it is not already listed and has a contact
                    // entry.
                    DBContactsEntity contactsEntity = DBContactsBiz.getInstance(MessageAdd.this).loadFriendVoipAccount(myNameVoip); 
                    boolean ifExtContact = true;
                    for (int i = 0; i < list.size(); i++) {
                        if(myNameVoip.equals(list.get(i).getVoipAccount())){
                            // An account already in the list ends the handling, so no duplicate is
                            // added.
                            return ;
                        }
                    }
                    
                    if(contactsEntity != null && ifExtContact){
                        list.add(contactsEntity);
                        ShowMember(list);
                    }
                }
            }
            
            
        }
    };
        
}
