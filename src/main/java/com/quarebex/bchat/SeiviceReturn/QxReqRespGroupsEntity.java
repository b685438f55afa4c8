/*
 * Detail of one reply request, with its members split into confirmList and unconfirmList. Both
 * lists start empty rather than null, so callers can add to them or iterate over them before any
 * data arrives.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.ArrayList;
import java.util.List;

/**
 * 要求回复详情实体类
 */
public class QxReqRespGroupsEntity {
	public String content; //内容
	public int type;      //类型
	public String createTime;//创建时间
	public String rqrpId; //要求回复id
	public String createUsername;//创建人
	public String userIconUrl;
	public int isConfirm;
	public List<RqRpMember> confirmList = new ArrayList<RqRpMember>();
	public List<RqRpMember> unconfirmList = new ArrayList<RqRpMember>();
	
}
