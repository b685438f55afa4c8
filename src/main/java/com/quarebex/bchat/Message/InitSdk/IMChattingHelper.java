/*
 * Wraps the SDK group manager to create, invite to, delete and query groups, and copies group data
 * into local database tables. Each call does nothing when ECDevice.getECGroupManager() returns
 * null, so the SDK must already be set up. Detail sync is chained: groupDetails saves the group
 * record in GetGroupDetailListener, which then calls groupGroupMembers, whose GroupMembersListener
 * saves members with the owner flagged. queryAllGroup instead stores only the basic info for every
 * group the user owns. The database helpers use the static context kept from the first getInstance
 * call.
 */
package com.quarebex.bchat.Message.InitSdk;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.db.biz.DBImGroupMemberEntitybiz;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.ArrayList;
import java.util.List;

public class IMChattingHelper {
	
	private static IMChattingHelper sInstance  = null;
	private  static Context context;
	
	/**
	 * Lazily creates the shared instance; a context passed after the first call is not stored.
	 */
	public static IMChattingHelper getInstance(Context mContext){
		if(sInstance == null){
			sInstance = new IMChattingHelper();
			if(context == null){
				context = mContext;
			}
		}
		return sInstance;
	}
	
	public void creategroup(String taskId,String groupName,String OwnerVoipAccount,ECGroupManager.OnCreateGroupListener CreatGroupListener){
		ECGroup group = new ECGroup();
		group.setName(groupName);
		group.setDeclare(groupName);
		group.setPermission(ECGroup.Permission.AUTO_JOIN);//验证方式：无需验证
		group.setScope(ECGroup.Scope.VIP_SENIOR);
		// An empty, null or literal "null" taskId makes an ordinary group of type 1; any other
		// value makes a task group of type 2 whose domain is JSON such as {"taskId":"42"}.
		if("".equals(taskId)||"null".equals(taskId)||taskId==null){
			group.setGroupType(1);
		}else {
		group.setGroupType(2);//2：任务 1：普通
		JsonObject jObject = new JsonObject();
		jObject.addProperty("taskId", taskId);
		group.setGroupDomain(jObject.toString());
		}
		group.setOwner(OwnerVoipAccount);
		//创建群
		if(ECDevice.getECGroupManager()!=null){
		ECDevice.getECGroupManager().createGroup(group,CreatGroupListener);//group为新创建的一个group对象
		}
	}
	
	/**多人邀请
	 * @param GroupId
	 * @param members
	 * @param inviteJoinGroupListener
	 */
	public void inviteMembers(String GroupId,String[] members,ECGroupManager.OnInviteJoinGroupListener inviteJoinGroupListener){
		// An empty array sends no request; a null array would throw before the check.
		if(members.length>=1){
			if(ECDevice.getECGroupManager()!=null){
				ECDevice.getECGroupManager().inviteJoinGroup(GroupId, "", members, 1, inviteJoinGroupListener);
			}
		}		
	}
	/**读取所有的群
	 */
	public  void queryAllGroup(){
		// Filled inside the callback and saved as one batch after the loop, and only when the SDK
		// reports code 200.
		final List<DBImGroupInfoEntity> allAatas = new ArrayList<DBImGroupInfoEntity>();
		if(ECDevice.getECGroupManager()!=null){
		ECDevice.getECGroupManager().queryOwnGroups(new ECGroupManager.OnQueryOwnGroupsListener() {
			@Override
			public void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups) {
				if(error.errorCode==200){
					for (int i = 0; i < groups.size(); i++) {
						DBImGroupInfoEntity infoEntity = new DBImGroupInfoEntity();
						infoEntity.setImGroupId(groups.get(i).getGroupId());
						infoEntity.setGroupName(groups.get(i).getName());
						infoEntity.setGroupIconUrl("http://img1.groupicons.example/pub/group.png");
						infoEntity.setOwner(groups.get(i).getOwner());
						// Group type is stored as text, so type 2 becomes "2".
						infoEntity.setGroupType(groups.get(i).getGroupType()+"");
						allAatas.add(infoEntity);
					}
					//保存所有群信息到本地
					DBImGroupInfoEntitybiz.getInstance(context).saveDataLists(allAatas);
				}						
			}
			
			@Override
			public void onComplete(ECError error) {
				
			}
		});
		}
		
	}
	
	
	/**删除群组
	 * @param groupId
	 */
	public void deleteGroup(String groupId,ECGroupManager.OnDeleteGroupListener DeleteGroupListener){
		if(ECDevice.getECGroupManager()!=null){
			ECDevice.getECGroupManager().deleteGroup(groupId, DeleteGroupListener);
		}
	}
	
	/**获取群组详情
	 * @param groupId
	 */
	public void groupDetails(String groupId){
		if(ECDevice.getECGroupManager()!=null){
			ECDevice.getECGroupManager().getGroupDetail(groupId, new GetGroupDetailListener());
		}
	}
	/**
	 * On code 200 saves the group, including its domain, then starts the member query with the
	 * owner's account; any other result is dropped.
	 */
	class GetGroupDetailListener implements ECGroupManager.OnGetGroupDetailListener{

		@Override
		public void onGetGroupDetailComplete(ECError error, ECGroup group) {
			if(error.errorCode==200){
				DBImGroupInfoEntity infoEntity = new DBImGroupInfoEntity();
				
				infoEntity.setImGroupId(group.getGroupId());
				infoEntity.setGroupName(group.getName());
				infoEntity.setGroupIconUrl("http://img1.groupicons.example/pub/group.png");
				infoEntity.setOwner(group.getOwner());
				infoEntity.setGroupType(group.getGroupType()+"");
				// arg0 keeps the group domain, which for task groups holds the taskId JSON written
				// by creategroup.
				infoEntity.setArg0(group.getGroupDomain());
				
				DBImGroupInfoEntitybiz.getInstance(context).saveData(infoEntity);
				
				groupGroupMembers( group.getGroupId(), group.getOwner());
			}
			
		}

		@Override
		public void onComplete(ECError error) {
			
		}
		
	}
	
	/**获取群成员列表
	 * @param groupId
	 */
	public void groupGroupMembers(String groupId,String owner){
		if(ECDevice.getECGroupManager()!=null){
			ECDevice.getECGroupManager().queryGroupMembers(groupId, new GroupMembersListener(owner));
		}
	}
	/**
	 * Carries the owner's account from groupDetails so each member can be checked against it.
	 */
	class GroupMembersListener implements ECGroupManager.OnQueryGroupMembersListener{

		
		private String ownerVoip;
		
		private GroupMembersListener(String voip){
			ownerVoip = voip;
		}
		@Override
		public void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members) {	
			// Only a null list is checked, not the error code, so any non-null member list is
			// saved.
			if(members!=null){
				List<DBImGroupMemberEntity> list = new ArrayList<DBImGroupMemberEntity>();
				for (ECGroupMember s : members) {
					DBImGroupMemberEntity gMemberEntity = new DBImGroupMemberEntity();
					gMemberEntity.setImGroupId(s.getBelong());
					gMemberEntity.setVoipAccount(s.getVoipAccount());
					//判断群主
					if(ownerVoip.equals(s.getVoipAccount())){
						// This owner flag is what HelpnNoticeUtil reads to put the owner's alias
						// first in invitation notices.
						gMemberEntity.setIsLoad(true);
					}else {
						gMemberEntity.setIsLoad(false);
					}
					list.add(gMemberEntity);
				}
				DBImGroupMemberEntitybiz.getInstance(context).saveDataLists(list);
				list.clear();
			}
		}

		@Override
		public void onComplete(ECError error) {
			
		}		
	}

}
