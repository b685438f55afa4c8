/*
 * Builds the text of group-chat invitation notices from group member records, replacing each
 * member's VoIP account with the alias of the matching local contact. The lookups use the static
 * context, which is stored by the first getInstance call, so getInstance must run before either
 * overload. One overload builds the notice an invitee sees and puts the owner's alias first. The
 * other builds the inviter's own "you invited" line.
 */
package com.quarebex.bchat.Message.InitSdk;

import android.content.Context;

import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;

import java.util.List;

public class HelpnNoticeUtil {
	
	private static HelpnNoticeUtil sInstance = null;
	private static Context context;
	
	/**
	 * Creates the single instance lazily; only the context from the first call is kept, and
	 * contexts passed later are ignored.
	 */
	public static HelpnNoticeUtil getInstance(Context mContext){
		if(sInstance ==null){
			sInstance = new HelpnNoticeUtil();
			if(context == null){
				context = mContext;
			}
		}
		return sInstance;
	}


	/**
	 * @param dbEntities
	 * @param VoipImID
	 * @return 返回邀请成员String 
	 */
	public String palyContactString(List<DBImGroupMemberEntity> dbEntities ,String VoipImID){
		// A null list or null account yields an empty string rather than a notice.
		if(dbEntities != null && VoipImID!=null){
			StringBuffer sBuffer = new StringBuffer("邀请你加入了群聊，群聊参与人员还有 :");
			for (int i = 0; i < dbEntities.size(); i++) {
				DBImGroupMemberEntity dbEntity = dbEntities.get(i);
				
				DBContactsEntity contact = DBContactsBiz.getInstance(context).loadFriendVoipAccount(dbEntity.getVoipAccount());
				// isLoad true marks the group owner (set by IMChattingHelper's member sync);
				// members without a contact record are skipped in both branches.
				if(!dbEntity.getIsLoad()){
					if(contact!=null){
						if(!dbEntity.getVoipAccount().equals(VoipImID)){
							sBuffer.append(contact.getUserAlias()+"、");
						}						
					}
				}else {
					if(contact!=null){
						// The owner's alias goes in front of the prefix, so owner A with members
						// B, C and yourself gives "A邀请你加入了群聊，群聊参与人员还有 :B、C、".
						sBuffer.insert(0, contact.getUserAlias());
						
					}
				}
			}
			return sBuffer.toString();
		}
		return "";
	}
	
	/**拉人时返回的信息
	 * @param dbEntities
	 * @return
	 */
	public String palyContactString(List<DBImGroupMemberEntity> dbEntities){
		if(dbEntities != null){
			// Non-owner members with a contact record fill the middle; for B and C the result is
			// "你邀请B、C、加入了群聊".
			StringBuffer sBuffer = new StringBuffer("你邀请");
			for (int i = 0; i < dbEntities.size(); i++) {
				DBImGroupMemberEntity dbEntity = dbEntities.get(i);
				
				DBContactsEntity contact = DBContactsBiz.getInstance(context).loadFriendVoipAccount(dbEntity.getVoipAccount());
				if(!dbEntity.getIsLoad()){
					if(contact!=null){
							sBuffer.append(contact.getUserAlias()+"、");
					}
				}
			}
			sBuffer.append("加入了群聊");
			return sBuffer.toString();
		}
		return "";
	}

}
