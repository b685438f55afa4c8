/*
 * Lets the user pick who receives the image whose path is in Constant.PHOTOURL. It offers three
 * routes: recent conversations loaded from the local database, contacts filtered by the search
 * box, and a new-chat button that opens ContactsActivity for a result. Choosing a conversation or
 * contact opens a PictureTransmitDialog, and confirming it ends in sendPhotoMethod. That method
 * either hands the path to MessageHistory or sends it through the bound CService and stores the
 * message with CCPSqliteManager. Clicks and sends use the CService bound in initView, so they rely
 * on onServiceConnected having run first.
 */
package com.quarebex.bchat.Work;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.CService;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.ContactsActivity;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Interfaces.MessageSendCallBack;
import com.quarebex.bchat.Message.InitSdk.ImgInfo;
import com.quarebex.bchat.Message.InitSdk.ImgInfoSqlManager;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.Message.model.IMChatMessageDetail;
import com.quarebex.bchat.Message.model.IMConversation;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.Work.dialog.PictureTransmitDialog;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.topinyin.CharacterParser;
import com.quarebex.bchat.topinyin.PinyinComparator;
import com.quarebex.bchat.utils.FileUtils;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CircleImageView;
import com.quarebex.bchat.widget.baseadapter.CommonAdapter;
import com.quarebex.bchat.widget.baseadapter.SendListView;
import com.quarebex.bchat.widget.baseadapter.ViewHolder;
import com.yuntongxun.ecsdk.ECMessage;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 转发图片的联系人选择界面
 */
public class WorkSendFriendActivity extends ParentActivity {
    private ImageButton leftIbtn;
    private ImageView searchIv;
    private EditText searchEt;
    private RelativeLayout createChatRl;
    private SendListView selectLv;
    private LinearLayout createChatSv;
    private LinearLayout contactsSv;
    private SendListView contactsLv;

    /**
     * Taken from the "SESSIONID" extra and compared with the chosen account in sendPhotoMethod to
     * decide whether to open the chat screen instead of sending here.
     */
    private String SessionId;
    /**
     * Target account and display name saved by sendPhotoMethod, so the async send tasks can read
     * them when their onPostExecute runs later.
     */
    private String mFRIEND_VOIP_ID;
    private String mName;
    //用来服务链接回调的servoce的逻辑类
    private CCPServiceConnection mServiceConnection = new CCPServiceConnection();
    //用来服务链接回调的servoce
    private CService mMyService = null;
    /**
     * Stays null when app.getUserInfo() returns null in initView; the send methods read its
     * userName, icon and account fields.
     */
    private ReturnUserlogin.Result.LoginResultInfo mLoginResultInfo;
    //全部会话的容器
    private List<IMConversation> allIMConversation;
    private CommonAdapter<IMConversation> mAdapter;
    private CommonAdapter<DBContactsEntity> contactsAdapter;
    private List<DBContactsEntity> contactlist;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Contact tapped in the contacts list; ContactCallBack reads it when the dialog is confirmed.
     */
    private DBContactsEntity sriends;
    /**
     * Conversation tapped in the conversation list; WorkSendTransmitCallBack reads it when the
     * dialog is confirmed.
     */
    private IMConversation m_IMConversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_send_friend_activity);
        // initView runs first because it finds the list views and creates allIMConversation and
        // the pinyin helpers that the later steps use.
        initView();
        SessionId = getIntent().getStringExtra("SESSIONID");
        //获取会话信息
        new WorkSendFriendAsyncTask().execute();
        //设置数据
        setContactsLvAdapter();
        // The callback passed here has empty methods, so the result of this request does not
        // refresh either list on this screen.
        ContactsController.getInstance(this).selAllUserInfos(aq,this,"",new WorkSendFriendBack());
    }
    private void initView(){
        if (app.getUserInfo() != null) {
            mLoginResultInfo = app.getUserInfo().result.loginResultInfo;
        }
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // Binding is asynchronous, so mMyService stays null until
        // CCPServiceConnection.onServiceConnected runs.
        bindService(new Intent(this, CService.class),mServiceConnection,BIND_AUTO_CREATE);
        leftIbtn = (ImageButton) findViewById(R.id.work_friend_left_ibtn);
        searchIv = (ImageView) findViewById(R.id.work_friend_search_iv);
        searchEt = (EditText) findViewById(R.id.work_friend_search_et);
        createChatRl = (RelativeLayout) findViewById(R.id.work_friend_create_chat_rl);
        selectLv = (SendListView) findViewById(R.id.work_friend_select_lv);
        contactsLv = (SendListView) findViewById(R.id.work_friend_contacts_lv);
        createChatSv = (LinearLayout) findViewById(R.id.work_create_chat_sv);
        contactsSv = (LinearLayout) findViewById(R.id.work_contacts_sv);
        allIMConversation = new ArrayList<>();

        // The integer passed to each listener chooses the switch case in WorkSendFriendOnClick: 0
        // closes the screen and 2 opens the contact picker.
        leftIbtn.setOnClickListener(new WorkSendFriendOnClick(0));
        searchIv.setOnClickListener(new WorkSendFriendOnClick(1));
        createChatRl.setOnClickListener(new WorkSendFriendOnClick(2));
        selectLv.setOnItemClickListener(new WorkSendFriendItemClick());
        searchEt.addTextChangedListener(new WorkSendFriendTextWatcher());
    }

    /**
     * 好友界面确定按钮点击事件，是转发图片
     * @param requestCode   将标识向活动返回的“选择界面”
     * @param resultCode    返回码，100表示已选择转发对象
     * @param data  包含“选择界面”所返回的整数和状态信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 100 with a non-null Intent starts a send; the requestCode is not
        // checked.
        if (resultCode ==100&&data!=null) {
            Bundle bundle = data.getExtras();
            String sUserAlias = bundle.getString("sUserAlias");
            String sVoipAccount = bundle.getString("sVoipAccount");
            // Stores the account on the service first, because sendFileMessage takes the recipient
            // from mMyService.getFRIEND_VOIP_ID().
            mMyService.setFRIEND_VOIP_ID(sVoipAccount);
            sendPhotoMethod(sUserAlias,sVoipAccount);
        }
    }
    /**
     * 转发图片时，用来将图片放到相应的转发对象中
     * @param sUserAlias    这是被转发对象的用户名
     * @param sVoipAccount  这是被转发对象的Voip账号
     */
    public void sendPhotoMethod(String sUserAlias, String sVoipAccount){
        // The chat branch needs a SessionId that is non-empty, not the literal "null", and equal
        // to the chosen account. For example, if SESSIONID and the chosen account are the same
        // string, MessageHistory is started with the picture path; any other account takes the
        // send branch below.
        if (SessionId != null && !"".equals(SessionId) && !"null".equals(SessionId) && (sVoipAccount.equals(SessionId))) {
            Intent intent_message = new Intent(this, MessageHistory.class);
            intent_message.putExtra("VOIP_ID", sVoipAccount);
            intent_message.putExtra("name", sUserAlias);
            intent_message.putExtra("picturePath", Constant.PHOTOURL);
            startActivity(intent_message);
        } else {
            mFRIEND_VOIP_ID = sVoipAccount;
            mName = sUserAlias;
            if (mMyService!=null && !"".equals(Constant.PHOTOURL) && Constant.PHOTOURL != null) {
                // A path that passes FileUtils.checkFile goes through ImgInfo creation as an
                // image. Otherwise the PHOTOURL string itself is sent as the body of a text
                // message.
                if (FileUtils.checkFile(Constant.PHOTOURL)) {
                    // execute receives the current string reference, so resetting
                    // Constant.PHOTOURL in onDestroy does not change the value the task already
                    // holds.
                    new ChattingAsyncTask().execute(Constant.PHOTOURL);
                } else {
                    new ChattingTextAsyncTask().execute(Constant.PHOTOURL);
                }
            }
        }
        // The toast and finish run in both branches right after the tasks are started, not after
        // they complete; the tasks' onPostExecute runs later.
        MyToast(WorkSendFriendActivity.this, "已发送");
        finish();
    }
    private void setListAdapter(){
      // Each conversation row is filled by getSendFriendName, which can also write resolved names
      // back to the item and the database.
      mAdapter = new CommonAdapter<IMConversation>(getApplicationContext(),allIMConversation,R.layout.work_send_friend_item) {
          @Override
          public void convert(ViewHolder helper, IMConversation item) {
              getSendFriendName(helper, item);
          }
      };
        selectLv.setAdapter(mAdapter);
    }
    /**
     * 设置姓名和头像
     * @param item  要设置的对象
     */
    public void getSendFriendName(ViewHolder helper,IMConversation item){
        String friendName = null;
        String friendIcon = null;
        // Ids starting with "g" are treated as groups. Their icon is a fixed drawable chosen by
        // type, and a group with a stored name but a type other than 1 or 2 gets no name or icon
        // set in its row.
        if (item.getId().startsWith("g")) {
            if(!"".equals(item.getMY_NAME())&&item.getMY_NAME()!=null){
                if (item.getType() == 2) {
                    friendIcon = "drawable://2130838963";
                    showNameImageView(helper, item.getMY_NAME(), friendIcon);
                } else if (item.getType() == 1) {
                    friendIcon = "drawable://2130838962";
                    showNameImageView(helper, item.getMY_NAME(), friendIcon);
                }
            }else{
                // With no stored group name, the name and icon come from the app's group list,
                // matched case-insensitively by id. The name is then cached on the item and saved,
                // so later renders take the stored-name branch.
                if (app.getAllIMGroupList() != null) {
                    for (DBImGroupInfoEntity sub : app.getAllIMGroupList()) {
                        if (sub.getImGroupId().equalsIgnoreCase(item.getId())) {
                            friendName = sub.getGroupName();
                            friendIcon = sub.getGroupIconUrl();
                            showNameImageView(helper,friendName,friendIcon);
                            item.setMY_NAME(friendName);
                            try {
                                CCPSqliteManager.getInstance().updateGroupIMMessageByID(item);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            // A friend name starting with "unkown--" is resolved from the contacts data by VoIP
            // account, and the found name and icon are written back to the item and the database.
            if(item.getFRIEND_NAME().startsWith("unkown--")){
                //从通讯录中获取此条联系人信息
                for (DBContactsEntity sub : app.getContactsData()) {
                    if (sub.getVoipAccount().equals(item.getFRIEND_VOIP_ID())) {
                        friendName = sub.getUserAlias();
                        friendIcon = sub.getIconUrl();
                        showNameImageView(helper,friendName,friendIcon);
                        item.setFRIEND_NAME(friendName);
                        item.setFRIEND_HEADER_URL(friendIcon);
                        try {
                            CCPSqliteManager.getInstance().updateOneIMMessageByID(item);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                // When no contact matched, the row shows "未知" with a fixed drawable, and nothing
                // is saved, so the lookup repeats on the next render.
                if(friendName == null){
                    friendName = "未知";
                    friendIcon = "drawable://2130839211";
                    showNameImageView(helper,friendName,friendIcon);
                }
            }else{
                showNameImageView(helper,item.getFRIEND_NAME(),item.getFRIEND_HEADER_URL());
            }
        }
    }
    /**
     * Fills the row's name text and loads the icon through the ViewHolder, so every branch above
     * renders the same way.
     */
    public void showNameImageView(ViewHolder helper,String friendName ,String friendIcon){
        TextView nameTv = (TextView) helper.getView(R.id.work_friend_contact_name_tv);
        CircleImageView iconIv = (CircleImageView) helper.getView(R.id.work_friend_contact_icon_riv);
        helper.setText(nameTv,friendName);
        helper.setImageLoad(iconIv,friendIcon);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in initView.
        unbindService(mServiceConnection);
        Constant.PHOTOURL = "photoUrl";
    }
    private void setContactsLvAdapter(){
        // getList must run before the adapter is created, because the adapter is given the
        // contactlist it builds.
        getList();
        contactsAdapter = new CommonAdapter<DBContactsEntity>(getApplicationContext(),contactlist,R.layout.work_send_friend_item) {
            @Override
            public void convert(ViewHolder helper, DBContactsEntity item) {
                helper.setText(R.id.work_friend_contact_name_tv,item.getUserAlias());
                helper.setImageLoad(R.id.work_friend_contact_icon_riv,item.getIconUrl());
            }
        };
        contactsLv.setAdapter(contactsAdapter);
        contactsLv.setOnItemClickListener(new ContactItemClick());
    }
    private void getList(){
        contactlist = new ArrayList<DBContactsEntity>();
        // filledData prepares the app's contacts for display. The copy is then filtered, so the
        // app's own list is not edited here.
        contactlist.addAll(ContactsController.getInstance(this).filledData(app.getContactsData()));
        List<DBContactsEntity> friends = new ArrayList<DBContactsEntity>();
        //剔除自己
        for (int i = 0;i<contactlist.size();i++){
            if(!app.getUserInfo().result.loginResultInfo.userId.equals(String.valueOf(contactlist.get(i).getFriendId()))){
                friends.add(contactlist.get(i));
            }
        }
        // Clearing and refilling keeps contactlist the same list object while it holds only other
        // users.
        contactlist.clear();
        contactlist.addAll(friends);
    }
    private void filterData(String filterStr){
        List<DBContactsEntity> filterDateList = new ArrayList<DBContactsEntity>();
        // An empty filter reuses contactlist itself, so the sort below reorders the full list in
        // place.
        if(TextUtils.isEmpty(filterStr)){
            filterDateList=contactlist;
        }else{
            filterDateList.clear();
            if(contactlist != null){
                for(DBContactsEntity sortModel : contactlist){
                    String name = sortModel.getUserAlias();
                    // The match is case-sensitive: a contact passes if the alias contains the text
                    // or if its spelling from CharacterParser starts with it. For example, "zh"
                    // matches an alias whose spelling begins "zh" even when the alias has no Latin
                    // letters.
                    if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
                        filterDateList.add(sortModel);
                    }
                }
            }
        }
        // Results are re-sorted with PinyinComparator on every keystroke before being pushed to
        // the adapter.
        Collections.sort(filterDateList, pinyinComparator);
        contactsAdapter.updateListView(filterDateList);
    }
    class CCPServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to CService.MyBinder, so this connection works only with that
            // service's binder.
            mMyService = ((CService.MyBinder) service).getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The client on the service is cleared before the reference is dropped; after this,
            // the clicks and sends see a null service.
            mMyService.setServiceClient(null);
            mMyService = null;
        }
    }
    /**
     * 异步从数据库查询所有的群组和个人的会话
     */
    class WorkSendFriendAsyncTask extends AsyncTask<Void,Void,ArrayList<IMConversation>> {
        @Override
        protected ArrayList<IMConversation> doInBackground(Void... params) {
            // Returns null when the query throws, and onPostExecute treats that the same as an
            // empty result.
            ArrayList<IMConversation> list = null;
            try {
                list = CCPSqliteManager.getInstance()
                        .queryIMConversation();
            }catch (Exception e){
                e.printStackTrace();
            }
            return list;
        }
        @Override
        protected void onPostExecute(ArrayList<IMConversation> result) {
            super.onPostExecute(result);
            // A null or empty result leaves the conversation list without an adapter, so it shows
            // no rows.
            if(result!=null && !result.isEmpty()){
                allIMConversation = result;
                setListAdapter();
            }
        }
    }
    public void handleSendImageMessage(ImgInfo imgInfo) {
        String fileName = imgInfo.getBigImgPath();
        // The image's big file name is joined with FileUtils.getImagePathName(); when that file
        // does not exist, nothing is sent.
        String fileUrl = FileUtils.getImagePathName() + "/" + fileName;
        if (new File(fileUrl).exists()) {
            sendFileMessage(fileUrl,fileName);
        }

    }
    public class ChattingAsyncTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            ImgInfo mImgInfo = null;
            // A ".gif" suffix, checked case-sensitively, picks the GIF variant of ImgInfo
            // creation; every other path uses createImgInfo.
            if (((String)params[0]).endsWith(".gif")) {
                mImgInfo = ImgInfoSqlManager.getInstance().createGIFImgInfo((String) params[0]);
            } else {
                mImgInfo = ImgInfoSqlManager.getInstance().createImgInfo((String) params[0]);
            }
            return mImgInfo;
        }
        @Override
        protected void onPostExecute(Object result) {
            // The instanceof check also skips a null ImgInfo, so no message is sent when creation
            // returned nothing.
            if (result instanceof ImgInfo) {
                ImgInfo mImgInfo = (ImgInfo) result;
                handleSendImageMessage(mImgInfo);
            }
        }
    }
    public class ChattingTextAsyncTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            String json = null;
            // Returns the path string unchanged, so the only work done is the send in
            // onPostExecute on the main thread.
            json = (String) params[0];
            return json;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof String) {
                sendTextMessage((String) result);
            }
        }
    }

    /**
     * 将会话内容存入数据库
     * @param filePaths         文件地址
     * @param fileNames         说白了就是文件名
     */
    public void sendFileMessage(String filePaths, String fileNames){
        if (!TextUtils.isEmpty(filePaths)) {
            // Defaults to an image message, with messageType 2 and ECMessage IMAGE. An "amr" or
            // "arm" extension switches it to messageType 3, VOICE, and a duration computed from
            // the file.
            ECMessage.Type type = ECMessage.Type.IMAGE;
            File mFile = null;
            if (!TextUtils.isEmpty(fileNames)){
                mFile = new File (filePaths);
            }
            // The recipient comes from the service's FRIEND_VOIP_ID, which the click handlers or
            // onActivityResult set before the send.
            IMChatMessageDetail imChatMessageDetail = IMChatMessageDetail.getGroupItemMessage(2, 0, mMyService.getFRIEND_VOIP_ID());
            imChatMessageDetail.setMessageType(2);
            imChatMessageDetail.setMessageContent(fileNames);
            imChatMessageDetail.setFilePath(filePaths);
            String extensionName = FileUtils.getExtensionName(fileNames);
            imChatMessageDetail.setCurDate(Utils.getDateCreate());
            if("amr".equals(extensionName)||"arm".equals(extensionName)){
                imChatMessageDetail.setMessageType(3);
                type = ECMessage.Type.VOICE;
                int duration = FileUtils.calculateVoiceTime(filePaths);
                imChatMessageDetail.setDuration(duration);
            }
            imChatMessageDetail.setFileExt(extensionName);
            String uniqueID = "";
            if(mMyService!=null) {
                // The id returned by the service becomes the stored message id, and it may be
                // empty.
                uniqueID = mMyService.SendFileAttachMessage(filePaths, type, mFile.length());
                imChatMessageDetail.setMessageId(uniqueID);
                // For a group target, the current user fills the sender fields and the group fills
                // the receiver fields. For a single friend, the friend fills the sender fields,
                // with the icon from mMyService.getReceiverInfo(), and the current user fills the
                // receiver fields.
                if(mFRIEND_VOIP_ID.startsWith("g")){
                    imChatMessageDetail.setSender_name(mLoginResultInfo.userName);
                    imChatMessageDetail.setSender_header_url(mLoginResultInfo.userIconUrl);
                    imChatMessageDetail.setSender_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
                    imChatMessageDetail.setReceive_name(mName);
                    imChatMessageDetail.setReceive_voip_id(mFRIEND_VOIP_ID);
                }else {
                    imChatMessageDetail.setSender_name(mName);
                    imChatMessageDetail.setSender_header_url(mMyService.getReceiverInfo().usericon);
                    imChatMessageDetail.setSender_voip_id(mFRIEND_VOIP_ID);
                    imChatMessageDetail.setReceive_name(mLoginResultInfo.userName);
                    imChatMessageDetail.setReceive_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
                }
                // State 1 is set before insertIMMessage, so it is the state written with the row.
                imChatMessageDetail.setImState(1);
                imChatMessageDetail.setMessageId(uniqueID);
                try {
                    CCPSqliteManager.getInstance().insertIMMessage(imChatMessageDetail);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                imChatMessageDetail.setUserData(mLoginResultInfo.imServerInfo.ip);
                // These lines run after the insert, so they change only this in-memory object.
                if(TextUtils.isEmpty(uniqueID)){
                    imChatMessageDetail.setImState(2);
                }
            }
        }
    }

    /**
     * 用来把发送过去的信息存到数据库
     * @param body  这个是信息的实际内容
     */
    private void sendTextMessage(String body){
        if(mMyService!=null){
            // Unlike sendFileMessage, the recipient here is taken from mFRIEND_VOIP_ID, not from
            // the service.
            IMChatMessageDetail imChatMessageDetail = IMChatMessageDetail.getGroupItemMessage(1, 0, mFRIEND_VOIP_ID);
            imChatMessageDetail.setMessageContent(body);
            imChatMessageDetail.setCurDate(Utils.getDateCreate());
            String uniqueID = "";
            if(mMyService!=null) {
                uniqueID = mMyService.SendTextMessage(body);
            }
            // The message id is set only when the service returns a non-empty id.
            if(!TextUtils.isEmpty(uniqueID)) {
                imChatMessageDetail.setMessageId(uniqueID);
            }
            // The sender and receiver roles are assigned the same way as in sendFileMessage: for a
            // group the current user is the sender, and for a friend the friend is the sender.
            if(mFRIEND_VOIP_ID.startsWith("g")){
                imChatMessageDetail.setSender_name(mLoginResultInfo.userName);
                imChatMessageDetail.setSender_header_url(mLoginResultInfo.userIconUrl);
                imChatMessageDetail.setSender_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
                imChatMessageDetail.setReceive_name(mName);
                imChatMessageDetail.setReceive_voip_id(mFRIEND_VOIP_ID);
            }else{
                imChatMessageDetail.setSender_name(mName);
                imChatMessageDetail.setSender_header_url(mMyService.getReceiverInfo().usericon);
                imChatMessageDetail.setSender_voip_id(mFRIEND_VOIP_ID);
                imChatMessageDetail.setReceive_name(mLoginResultInfo.userName);
                imChatMessageDetail.setReceive_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
            }
            try {
                CCPSqliteManager.getInstance().insertIMMessage(imChatMessageDetail);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    class WorkSendTransmitCallBack implements PictureTransmitDialog.PictureTransmitCallBack{

        @Override
        public void transmitMethodBack(int transmitState) {
            LogUtil.LuoYiLog().i("选择了："+String.valueOf(m_IMConversation));
            // Only state 1, the confirm choice, sends; any other state leaves the screen open with
            // nothing sent.
            if(transmitState == 1){
                String friendId;
                String friendName;
                // A group conversation is addressed by its id and MY_NAME, and a single chat by
                // its friend's VoIP id and name. Both are passed to sendPhotoMethod as name first,
                // then account.
                if(m_IMConversation.getId().startsWith("g")){
                    friendId = m_IMConversation.getId();
                    friendName = m_IMConversation.getMY_NAME();
                }else{
                    friendId = m_IMConversation.getFRIEND_VOIP_ID();
                    friendName = m_IMConversation.getFRIEND_NAME();
                }
                sendPhotoMethod(friendName,friendId);
            }
        }
    }

    /**
     * 点击会话列表的item项，然后弹出确认转发弹窗
     */
    class WorkSendFriendItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            m_IMConversation = (IMConversation) selectLv.getItemAtPosition(position);
            // The service's recipient is set to the conversation id as soon as the row is tapped,
            // before the user confirms in the dialog.
            mMyService.setFRIEND_VOIP_ID(m_IMConversation.getId());
            String friendIcon;
            String friendName;
            if(m_IMConversation.getId().startsWith("g")){
                // Type 2 gets one fixed group drawable, and every other group type gets the other
                // one.
                if(m_IMConversation.getType()==2){
                    friendIcon = "drawable://2130838963";
                }else{
                    friendIcon = "drawable://2130838962";
                }
                friendName = m_IMConversation.getMY_NAME();
            }else{
                friendIcon = m_IMConversation.getFRIEND_HEADER_URL();
                friendName = m_IMConversation.getFRIEND_NAME();
            }
            PictureTransmitDialog pictureTransmitDialog = new PictureTransmitDialog(WorkSendFriendActivity.this,friendIcon,friendName,new WorkSendTransmitCallBack());
            pictureTransmitDialog.show();
        }
    }
    class ContactCallBack implements PictureTransmitDialog.PictureTransmitCallBack{

        @Override
        public void transmitMethodBack(int transmitState) {
            if(transmitState == 1){//确定转发
                // The contact's alias and VoIP account go to sendPhotoMethod, which sends, toasts
                // and closes the screen.
                sendPhotoMethod(sriends.getUserAlias(),sriends.getVoipAccount());
            }
        }
    }

    /**
     * 对联系人搜索结果列表item项的点击事件
     */
    class ContactItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            sriends = (DBContactsEntity) contactsLv.getItemAtPosition(position);
            // Like the conversation click, this sets the service recipient before the dialog is
            // confirmed.
            mMyService.setFRIEND_VOIP_ID(sriends.getVoipAccount());
            PictureTransmitDialog pictureTransmitDialog = new PictureTransmitDialog(WorkSendFriendActivity.this,sriends.getIconUrl(),sriends.getUserAlias(),new ContactCallBack());
            pictureTransmitDialog.show();
        }
    }

    /**
     * 给新建聊天布局中的内置按钮添加相应的事件
     */
    class WorkSendFriendOnClick implements View.OnClickListener {
        /**
         * Set once per listener in initView and used to pick the action in onClick.
         */
        int number;
        public WorkSendFriendOnClick(int number){
              this.number = number;
        }
        @Override
        public void onClick(View v) {
            switch (number){
                case 0:
                    finish();
                    break;
                /**
                 * 新建聊天：跳转到联系人界面选择转发对象
                 */
                case 2:
                    Intent intent = new Intent(WorkSendFriendActivity.this, ContactsActivity.class);
                    intent.putExtra("pictureTransmit", "pictureTransmit");
                    intent.putExtra("activityname", "main");
                    // Request code 1 opens the contact picker. The result is handled in
                    // onActivityResult, which sends only when the picker returns resultCode 100.
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    }
    class WorkSendFriendBack implements ContactsUserCallBack{

        @Override
        public void userDataInfosBack() {

        }

        @Override
        public void userDataSelfBack(DBContactsEntity contactsEntity) {

        }

        @Override
        public void organizationBack() {

        }
    }

    class WorkSendFriendCallBack implements MessageSendCallBack {
        @Override
        public void messageSuccessBack() {
            // Closes the screen when the message callback reports success.
            finish();
        }
    }

    class WorkSendFriendTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty search text shows the contacts panel and hides the new-chat panel;
            // clearing the text switches them back.
            if(!searchEt.getText().toString().equals("")){
                createChatSv.setVisibility(View.GONE);
                contactsSv.setVisibility(View.VISIBLE);
            }else{
                createChatSv.setVisibility(View.VISIBLE);
                contactsSv.setVisibility(View.GONE);
            }
            // Filters on every change, so an empty string restores the full sorted contact list.
            filterData(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
