/*
 * Lists instant-messaging groups in one of two modes chosen by the "groupType" extra: mode 1 asks
 * the ECGroupManager SDK for the user's own groups and caches them locally, and mode 2 takes a
 * JSON array of group ids (from the intent, or from the task server on restart and refresh) and
 * looks up each group's detail and members, keeping only groups the current user belongs to. The
 * `allAatas` list is shared by the adapter, the SDK callbacks and the broadcast receiver, and
 * `queryGroupCount` counts finished lookups so the list is built once the last one in a batch
 * reports back. Tapping a group either returns it as a result for picture sharing or opens
 * MessageHistory, fetching detail and members first when fewer than two members are cached. A
 * receiver registered between onResume and onPause applies dissolve, removal and rename notices to
 * the visible list.
 */
package com.quarebex.bchat.Contacts;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.adapter.GroupChatAdapter;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.Message.model.IMConversation;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.dialog.PictureTransmitDialog;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.db.biz.DBImGroupMemberEntitybiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.widget.PullListView;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PullListViewListener so the list's pull gestures call onRefresh and onLoadMore below.
 */
public class GroupChatActivity extends ParentActivity implements PullListView.PullListViewListener{
	private TextView tvActionbarTitle;
	private PullListView listview;
	private RelativeLayout relativelayout;
	/**
	 * Backing list for the adapter built in ShowListView; changes only show after
	 * notifyDataSetChanged, and only once an adapter exists, which needs a non-empty list at
	 * ShowListView time.
	 */
	private List<DBImGroupInfoEntity> allAatas;
	private GroupChatAdapter qunChatAdapter;
	private String imGroupId;
	private int groupType;
	private ImageButton btnRight;
	private String taskId;
	private String pictureTransmit; //是否是任务分享传递群聊选择
	/**
	 * The group last picked in picture-sharing mode, read later by pictureCroupChatTransmits when
	 * the dialog confirms.
	 */
	private DBImGroupInfoEntity datasCroupChat;
	private int positionCroupChat;
	/**
	 * Number of group lookups finished in the current batch; reset to 0 before each batch and
	 * compared with the batch size. With three ids, each detail failure or member-query completion
	 * adds one, and the third triggers ShowListView.
	 */
	private int queryGroupCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat);
		pictureTransmit =getIntent().getStringExtra("pictureTransmit");
		taskId =getIntent().getStringExtra("taskId");
		// Stored so onRestart and onRefresh can recover the task id when the field is empty, null
		// or the string "null".
		SaveServiceData("TASKID", taskId);
		// Defaults to mode 1 when the extra is absent.
		groupType = getIntent().getIntExtra("groupType", 1);
		imGroupId =getIntent().getStringExtra("imGroupId");
		tvActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		btnRight = (ImageButton) findViewById(R.id.two_top_ib_right);
		// Only modes 1 and 2 set the title and right button; any other value leaves the layout
		// defaults.
		if(groupType==1){
			tvActionbarTitle.setText("选择群组");
			btnRight.setVisibility(View.INVISIBLE);
		}else if(groupType==2){
			btnRight.setVisibility(View.VISIBLE);
			tvActionbarTitle.setText("讨论组");
		}
		listview=(PullListView) findViewById(R.id.qun_chat_listview);
		listview.setPullListViewListener(this);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(false);
		relativelayout=(RelativeLayout) findViewById(R.id.qun_chat_relativelayout);
		//初始化数组
		if(allAatas == null){
			allAatas = new ArrayList<DBImGroupInfoEntity>();
		}
		// In mode 1 the id extra is only checked here; in mode 2 it must be a JSON array of group
		// id strings.
		if(!"".equals(imGroupId)){
			if(groupType==1){
				//查询群组
				loadingShow(GroupChatActivity.this);
				queryAllGroup();
			}else if(groupType==2){
				try {
					JSONArray jsonArray=new JSONArray(imGroupId);
					allAatas.clear();
					// Each queryGroup call gets the full array length so its callbacks can tell
					// when the last lookup of this batch has finished; e.g. ["a","b"] issues two
					// calls, each with size 2.
					queryGroupCount = 0;
					for (int j = 0; j < jsonArray.length(); j++) {
						// Each array element is cast to String, and this local shadows the
						// imGroupId field.
						String imGroupId = (String) jsonArray.get(j);
						queryGroup(imGroupId,jsonArray.length());
					}
				} catch (JSONException e) {
					// A malformed id array hides the loading indicator and shows a network-failure
					// toast; no lookups are issued.
					e.printStackTrace();
					loadingCancel();
					MyToast(GroupChatActivity.this, "网络异常，加载失败");
				}
				
			}
			
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when returning from another screen, such as the contact picker opened by the right
		// button, and reloads the list: mode 2 from the task server, mode 1 from the local copy
		// that queryAllGroup saved.
		onLoad();
		if(allAatas == null){
			allAatas = new ArrayList<DBImGroupInfoEntity>();
		}
		if(groupType==2){
			allAatas.clear();
			//讨论组
			if("".equals(taskId) ||"null".equals(taskId) ||taskId==null){
				// Falls back to the task id stored in onCreate.
				taskId = GetServiceData("TASKID");
			}
			getGroupDiscuss(taskId);
		}else if(groupType==1){
			//群组
			allAatas.clear();
			// Mode 1 reloads from the database instead of the SDK, so groups joined elsewhere
			// appear only after queryAllGroup or a detail lookup has saved them.
			ArrayList<DBImGroupInfoEntity> mList=DBImGroupInfoEntitybiz.getInstance(this).loadData();
			if(mList != null){
				for (int i = 0; i < mList.size(); i++) {
					allAatas.add(mList.get(i));
				}
				if(qunChatAdapter != null){
					qunChatAdapter.notifyDataSetChanged();
				}
			}else {
				if(qunChatAdapter != null){
					qunChatAdapter.notifyDataSetChanged();
				}
			}
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and unregistered on pause, so group notices that arrive while the
		// screen is paused are not applied to this list.
		registerBoradcastReceiver();
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mBroadcastReceiver);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Builds a new adapter over the shared list on each call; an empty list hides the list view
	 * and shows the empty-state layout instead.
	 */
	private void ShowListView(){
		if(allAatas.size() != 0){
			qunChatAdapter =new GroupChatAdapter(GroupChatActivity.this,aq,allAatas,new QunChatDeleteQuit());
			listview.setAdapter(qunChatAdapter);
			listview.setVisibility(View.VISIBLE);
			relativelayout.setVisibility(View.GONE);
		}else{
			listview.setVisibility(View.GONE);
			relativelayout.setVisibility(View.VISIBLE);
		}
	}
	//右侧
	public void OnClickTopRight(View v){
		// The user's own voip account is used to find their contact record, whose friend id is
		// passed as pre-selected in the picker.
		String myVoip=app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
		Intent intent=new Intent(GroupChatActivity.this,SelectContactsActivity.class);
		//列表数据
		ArrayList<String> arrayLists = new ArrayList<String>();
		//查询自己
		DBContactsEntity dEntity= DBContactsBiz.getInstance(GroupChatActivity.this).loadFriendVoipAccount(myVoip);
		if(dEntity!=null){
			arrayLists.add(dEntity.getFriendId()+"");
		}
		intent.putExtra("taskId", taskId);
		intent.putExtra("activityname", "GroupChatActivity");
		intent.putExtra("groupType", groupType);
		intent.putExtra("imTo", true);
		intent.putExtra("addfriendsId",arrayLists);
		startActivity(intent);
	}
	//左侧
	public void OnClickTopLeft(View v){
		finish();
	}
	/**
	 * 查找群组（自己创建或者是加入的）
	 */
	public void queryAllGroup() {
		// Without a group manager the loading indicator is dismissed and the list is left as it
		// was.
		ECGroupManager ecGroupManager = ECDevice.getECGroupManager();
		if (ecGroupManager == null) {
			loadingCancel();
			return;
		}
		// On code 200 the list is replaced: each ECGroup becomes an entity with a fixed icon URL,
		// its domain in arg0 and its type as a string. The list is then shown, the refresh ended,
		// and the whole list saved for onRestart and onRefresh. Other codes only dismiss loading.
		ecGroupManager.queryOwnGroups(new ECGroupManager.OnQueryOwnGroupsListener() {
			@Override
			public void onQueryOwnGroupsComplete(ECError error,
					List<ECGroup> groups) {
				loadingCancel();
				if (error.errorCode == 200) {
					//加入链表
					allAatas.clear();
					for(int i=0;i<groups.size();i++){
						DBImGroupInfoEntity infoEntity=new DBImGroupInfoEntity();
						infoEntity.setImGroupId(groups.get(i).getGroupId());
						infoEntity.setGroupName(groups.get(i).getName());
						infoEntity.setGroupIconUrl("http://img1.cloud.example/pub/group.png");
						infoEntity.setOwner(groups.get(i).getOwner());
						infoEntity.setArg0(groups.get(i).getGroupDomain());
						infoEntity.setGroupType(groups.get(i).getGroupType()+"");
						allAatas.add(infoEntity);
					}
					ShowListView();
					onLoad();
					DBImGroupInfoEntitybiz.getInstance(GroupChatActivity.this).saveDataLists(allAatas);
				}
			}
			@Override
			public void onComplete(ECError arg0) {
				loadingCancel();
			}
		});
	}
	/**
	 * 查找群组基本信息
	 * @param groupId
	 * @param size 集合大小
	 */
	public void queryGroup(final String groupId,final int size) {
		ECGroupManager ecGroupManager = ECDevice.getECGroupManager();
		if (ecGroupManager == null) {
			return;
		}
		// Captured now so the member callback can check whether the current user is in the group.
		final String voipImId = app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
		ecGroupManager.getGroupDetail(groupId, new ECGroupManager.OnGetGroupDetailListener() {
			@Override
			public void onGetGroupDetailComplete(ECError ecError, ECGroup group) {
				onLoad();
				// On success the group is counted only later, in the member callback; a lookup
				// that errors is counted here instead, so every id in the batch adds exactly one
				// on these paths.
				if (ecError.errorCode == 200) {
					DBImGroupInfoEntity infoEntity=new DBImGroupInfoEntity();
					infoEntity.setImGroupId(group.getGroupId());
					infoEntity.setGroupName(group.getName());
					infoEntity.setGroupIconUrl("http://img1.cloud.example/pub/group.png");
					infoEntity.setOwner(group.getOwner());
					infoEntity.setArg0(group.getGroupDomain());
					infoEntity.setGroupType(group.getGroupType()+"");
					//查询群成员
					queryGroupMembers(infoEntity, groupId,voipImId,group.getOwner(),size);
					
				}else{
					// Error code 590010 also deletes the group's cached info and member rows
					// before counting the lookup.
					if(ecError.errorCode==590010){
						queryGroupCount++;
						DBImGroupInfoEntitybiz.getInstance(GroupChatActivity.this).deleteDataImGroupId(groupId);
						DBImGroupMemberEntitybiz.getInstance(GroupChatActivity.this).deleteDataImGroupId(groupId);
						if(size == queryGroupCount){
							ShowListView();
						}
					}else{
						queryGroupCount++;
						if(size == queryGroupCount){
							ShowListView();
						}
					}
				}
			}
			@Override
			public void onComplete(ECError arg0) {
				
			}
		});
	}
	/**
	 * 查询群成员（确定此群属于自己）
	 * @param infoEntity 群数据实体
	 * @param groupNo 群组号
	 * @param voipImId 自己的子voip
	 * @param owner 群主
	 * @param size1 集合大小
	 */
	private void queryGroupMembers(final DBImGroupInfoEntity infoEntity,
			String groupNo, final String voipImId,final String owner,final int size1) {
		ECGroupManager ecGroupManager = ECDevice.getECGroupManager();
		if (ecGroupManager == null) {
			return;
		}
		// 查询群组成员列表
		ecGroupManager.queryGroupMembers(groupNo,
				new ECGroupManager.OnQueryGroupMembersListener() {
					
					@Override
					public void onComplete(ECError arg0) {
					}
					@Override
					public void onQueryGroupMembersComplete(ECError ecError,
							List<ECGroupMember> members) {
						// Counted before any checks, so a member query with null members still
						// advances the batch but adds nothing.
						queryGroupCount++;
						onLoad();
						if (members != null) {
							boolean isLoad=false;
							List<DBImGroupMemberEntity> list=new ArrayList<DBImGroupMemberEntity>();
							for (int i = 0; i < members.size(); i++) {
								// The group is kept only when the user's own voip account is among
								// its members.
								if(voipImId.equals(members.get(i).getVoipAccount())){
									isLoad=true;
									break;
								}
							}
							if(isLoad){
								boolean isFalse=true;
								// Skips a group already in the list, which matters when onRefresh
								// in mode 2 re-queries without clearing the list first.
								for (int j = 0; j < allAatas.size(); j++) {
									if(infoEntity.getImGroupId().equals(allAatas.get(j).getImGroupId())){
										isFalse=false;
										break;
									}
								}
								if(isFalse){
									allAatas.add(infoEntity);
									// Shows the list only when this completion is the last of the
									// batch.
									if(size1 == queryGroupCount){
										ShowListView();
									}
									// Saves the group and its member list, marking only the
									// owner's row with isLoad true; each row's group id comes from
									// the member's getBelong.
									DBImGroupInfoEntitybiz.getInstance(GroupChatActivity.this).saveData(infoEntity);
									for (ECGroupMember groupMember : members) {
										DBImGroupMemberEntity gMemberEntity=new DBImGroupMemberEntity();
										gMemberEntity.setImGroupId(groupMember.getBelong());
										gMemberEntity.setVoipAccount(groupMember.getVoipAccount());
										if(owner.equals(groupMember.getVoipAccount())){
											gMemberEntity.setIsLoad(true);
										}else{
											gMemberEntity.setIsLoad(false);
										}
										list.add(gMemberEntity);
									}
									DBImGroupMemberEntitybiz.getInstance(GroupChatActivity.this).saveDataLists(list);
		 							list.clear();
								}
								
							}else{
								if(size1 == queryGroupCount){
									ShowListView();
								}
							}
						}
					}
				});
	}
	/**
	 * Listens only for the group-notice action sent with msg, myName, groupId and groupName
	 * extras.
	 */
	public void registerBoradcastReceiver(){    
	    IntentFilter myIntentFilter = new IntentFilter();    
	    myIntentFilter.addAction("com.quarebex.bchat.cservice.receivegroupnoticemessage");
	    //注册广播    
	    registerReceiver(mBroadcastReceiver, myIntentFilter);    
	}   
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {     
	    
	    @Override    
	    public void onReceive(Context context, Intent intent) {    
	        String action = intent.getAction();    
	        if (action.equals("com.quarebex.bchat.cservice.receivegroupnoticemessage")) {    
	        	//接收群通知广播
	        	if (allAatas == null) {
	        		return;
				}
	        	// A missing msg extra defaults to 0, which matches none of the handled cases.
	        	int msg=intent.getIntExtra("msg", 0);
	        	String myNameVoip=intent.getStringExtra("myName");
	        	String groupId=intent.getStringExtra("groupId");
	        	String groupName=intent.getStringExtra("groupName");
				/**
				 * 1=解散群; 4=命令接收方退出某群; 6=群名改变;
				 */
				if(msg==1){//移除本群
					// Removes the entry with the matching group id and refreshes the adapter; the
					// local database is not touched here.
					for(int i=0;i<allAatas.size();i++){
						if(allAatas.get(i).getImGroupId().equals(groupId)){
							allAatas.remove(i);
							if(qunChatAdapter != null){
								qunChatAdapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}else if(msg==4){//命令接收方退出
					String myVoip=app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
					// A removal notice is applied only when it names the current user's voip
					// account.
					if(myVoip.equals(myNameVoip)){
						for(int i=0;i<allAatas.size();i++){
							if(allAatas.get(i).getImGroupId().equals(groupId)){
								allAatas.remove(i);
								if(qunChatAdapter != null){
									qunChatAdapter.notifyDataSetChanged();
									return;
								}
							}
						}
					}
				}else if(msg==6){//群名改变
					// Renames the matching entry in place so its row redraws with the new name.
					for(int i=0;i<allAatas.size();i++){
						if(allAatas.get(i).getImGroupId().equals(groupId)){
							DBImGroupInfoEntity dEntity=allAatas.get(i);
							dEntity.setGroupName(groupName);
							allAatas.set(i, dEntity);
							if(qunChatAdapter != null){
								qunChatAdapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}
	        }
	       
	    }    
	};
	/**
	 * Receives the adapter's row callbacks: delete-and-quit and row selection.
	 */
	class QunChatDeleteQuit implements GroupChatAdapter.DeleteAndOuit{

		@Override
		public void onDelAndQuit(DBImGroupInfoEntity mSub) {
			OnDelAndQuit(mSub);
		}
		@Override
		public void onSelectClick(DBImGroupInfoEntity datas,int position) {
			// In picture-sharing mode the tapped group is remembered (a null row keeps the
			// previous pick) and a confirmation dialog is shown; confirmation returns the group
			// through GroupChatPictureTransmits.
			if(pictureTransmit!=null&&!pictureTransmit.equals("")&&pictureTransmit.equals("pictureTransmit")){
				if(datas!=null){
					datasCroupChat=datas;
				}
				positionCroupChat=position;
				if(datasCroupChat != null ){
					//群聊传递
					PictureTransmitDialog transmitDialog =new PictureTransmitDialog( GroupChatActivity.this,datasCroupChat.getGroupIconUrl(),datasCroupChat.getGroupName(),new GroupChatPictureTransmits());
					transmitDialog.show();
				}
			}else{
				NotificationManager notiManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				if(datas!=null){
					String groupId=datas.getImGroupId();
					//用于标记哪条通知
					int notificationId=0;
					if(groupId.length()>8){
						notificationId=Integer.valueOf(groupId.substring(groupId.length()-8,groupId.length()));
					}else{
						notificationId=Integer.valueOf(groupId.substring(groupId.length()-7,groupId.length()));
					}
					notiManager.cancel(notificationId);
					Intent intent=new Intent(GroupChatActivity.this,MessageHistory.class);
					intent.putExtra("name", datas.getGroupName());
					intent.putExtra("VOIP_ID", groupId);
					intent.putExtra("taskTo", true);
					// With fewer than two cached members, the chat is opened only after
					// GroupDetailListener and GroupMembersListener have refreshed the cache;
					// otherwise, or when nothing is cached, it opens at once.
					ArrayList<DBImGroupMemberEntity> mEntities=DBImGroupMemberEntitybiz.getInstance(GroupChatActivity.this).loadDataAll(groupId);
					if(mEntities != null){
						if(mEntities.size()<2){
							//跳转前查询群组详情
							loadingShow(GroupChatActivity.this);
							if (ECDevice.getECGroupManager() != null) {
								ECDevice.getECGroupManager().getGroupDetail(groupId,new GroupDetailListener(groupId, intent));
							}
						}else{
							startActivity(intent);
						}
					}else{
						startActivity(intent);
					}
				}
				
			}
			
			
			
		}
	}
	public void OnDelAndQuit(DBImGroupInfoEntity mSub){
	}
	/**
	 * Second step of the open-chat chain: the chat opens once members arrive, then they are cached
	 * with the owner flagged.
	 */
	class GroupMembersListener implements ECGroupManager.OnQueryGroupMembersListener {
		private String ownerVoip;
		private Intent intent2;

		private GroupMembersListener(String voip, Intent intent) {
			this.ownerVoip = voip;
			this.intent2 = intent;
		}

		@Override
		public void onComplete(ECError arg0) {
			loadingCancel();
		}

		@Override
		public void onQueryGroupMembersComplete(ECError ecError,
				List<ECGroupMember> members) {
			loadingCancel();
			// A non-200 result shows a failure toast and the chat is not opened.
			if (ecError.errorCode == 200) {
				if (members != null) {
					// The chat screen is started before the member rows are saved.
					startActivity(intent2);
					List<DBImGroupMemberEntity> list=new ArrayList<DBImGroupMemberEntity>();
					for (ECGroupMember groupMember : members) {
						DBImGroupMemberEntity gMemberEntity=new DBImGroupMemberEntity();
						gMemberEntity.setImGroupId(groupMember.getBelong());
						gMemberEntity.setVoipAccount(groupMember.getVoipAccount());
						if(ownerVoip.equals(groupMember.getVoipAccount())){
							gMemberEntity.setIsLoad(true);
						}else{
							gMemberEntity.setIsLoad(false);
						}
						list.add(gMemberEntity);
					}
					DBImGroupMemberEntitybiz.getInstance(GroupChatActivity.this).saveDataLists(list);
					list.clear();
				}
			} else {
				MyToast(GroupChatActivity.this, "网络异常，查询群组详情失败");
			}
		}
	}
	/**
	 * First step of the open-chat chain: on success it saves the group info, starts the member
	 * query carrying the owner and pending intent, and updates the stored conversation's name. On
	 * error it dismisses loading, and only code 590010 still opens the chat.
	 */
	class GroupDetailListener implements ECGroupManager.OnGetGroupDetailListener {
		private String groupId;
		private Intent intent1;
		public GroupDetailListener(String groupId, Intent intent) {
			this.groupId = groupId;
			this.intent1 = intent;
		}
		@Override
		public void onComplete(ECError arg0) {
		}
		@Override
		public void onGetGroupDetailComplete(ECError ecError, ECGroup group) {
			if (ecError.errorCode == 200) {
				//保存群名单
				 DBImGroupInfoEntity infoEntity=new DBImGroupInfoEntity();
				 infoEntity.setImGroupId(group.getGroupId());
				 infoEntity.setGroupName(group.getName());
				 infoEntity.setGroupIconUrl("http://img1.cloud.example/pub/group.png");
				 infoEntity.setOwner(group.getOwner());
				 infoEntity.setArg0(group.getGroupDomain());
				 infoEntity.setGroupType(group.getGroupType()+"");
				 DBImGroupInfoEntitybiz.getInstance(GroupChatActivity.this).saveData(infoEntity);
				// 查询群组成员列表
				if (ECDevice.getECGroupManager() != null) {
					ECDevice.getECGroupManager().queryGroupMembers(group.getGroupId(),
							new GroupMembersListener(group.getOwner(),intent1));
				}
				IMConversation sub1 = new IMConversation();
				sub1.setMY_NAME(group.getName());
				sub1.setId(group.getGroupId());
				try {
					CCPSqliteManager.getInstance().updateGroupIMMessageByID(sub1);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}else{
				loadingCancel();
				if(ecError.errorCode==590010){
					//跳转到聊天界面
					startActivity(intent1);
				}
			}
		}
	}
	/**
	 * 获取讨论组
	 * @param taskId
	 */
	private void getGroupDiscuss(String taskId) {
		// Posts the task id to the task server with the "getTaskImGroup" method. A reply whose
		// result.status is "SUCCESS" carries result.data as a JSON array string of group ids, and
		// each id is checked through queryGroup as in onCreate's mode 2.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("taskId", taskId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AQuery) aq.progress(R.id.progress)).post(
				Constant.TASK_URL,
				"application/json",
				getEntity("getTaskImGroup",
						jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject respon,
							AjaxStatus status) {
						if (status.getCode() == 200 && respon != null) {
							JSONObject JJresult;
							try {
								JJresult = respon.getJSONObject("result");
								String flag = JJresult.getString("status");
								if ("SUCCESS".equals(flag)) {
									onLoad();
									String groupDatas=JJresult.getString("data");
									// An empty or "null" data value issues no lookups and only
									// refreshes any existing adapter.
									if (groupDatas != null&&!"null".equals(groupDatas)&&!"".equals(groupDatas)) {
										JSONArray jsonArray=null;
										try {
											jsonArray=new JSONArray(groupDatas);
											// Only the counter is reset here; onRestart clears the
											// list before calling, and onRefresh relies on the
											// duplicate check in the member callback.
											queryGroupCount = 0;
											for (int j = 0; j < jsonArray.length(); j++) {
												String imGroupId = (String) jsonArray.get(j);
												queryGroup(imGroupId,jsonArray.length());
											}
										} catch (JSONException e) {
											loadingCancel();
											e.printStackTrace();
										}
									}else{
										if(qunChatAdapter != null){
											qunChatAdapter.notifyDataSetChanged();
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A non-200 status or empty body only ends the pull refresh.
							onLoad();
						}
					}

				});
	}
	/**
	 * Hands the chosen group back to the caller as result code 100 with its name, icon and id,
	 * then closes; datasCroupChat is set before the dialog that leads here is shown.
	 */
	private void pictureCroupChatTransmits(){
		Intent intent =new Intent();
		intent.putExtra("groupChatName", datasCroupChat.getGroupName());
		intent.putExtra("groupChatIcon", datasCroupChat.getGroupIconUrl());
		intent.putExtra("groupChatId",datasCroupChat.getImGroupId());
		setResult(100, intent);
		finish();
	}
	//传送图片弹框回调处理数据
	class GroupChatPictureTransmits implements PictureTransmitDialog.PictureTransmitCallBack {

		@Override
		public void transmitMethodBack(int transmitState) {
			// Only state 1 confirms the share; any other state leaves this screen open.
			if(transmitState==1){
				pictureCroupChatTransmits();
			}
		}
	}
	/**
	 * Ends both the header refresh and the footer load-more states.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		// Reloads the same way as onRestart, except that mode 1 ends the refresh at once and mode
		// 2 does not clear the list before querying.
		if(allAatas == null){
			allAatas = new ArrayList<DBImGroupInfoEntity>();
		}
		if(groupType==2){
			//讨论组
			if("".equals(taskId) ||"null".equals(taskId) ||taskId==null){
				taskId = GetServiceData("TASKID");
			}
			getGroupDiscuss(taskId);
		}else if(groupType==1){
			onLoad();
			//群组
			allAatas.clear();
		ArrayList<DBImGroupInfoEntity> mList=DBImGroupInfoEntitybiz.getInstance(this).loadData();
		if(mList != null){
			for (int i = 0; i < mList.size(); i++) {
				allAatas.add(mList.get(i));
			}
			if(qunChatAdapter != null){
				qunChatAdapter.notifyDataSetChanged();
			}
		}else {
			if(qunChatAdapter != null){
				qunChatAdapter.notifyDataSetChanged();
			}
		}
		
		}
		
	}
	@Override
	public void onLoadMore() {
		onLoad();
	}
}
