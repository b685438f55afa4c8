/*
 * Public-field holder for one task's detail, reached through TaskScheduleEntity.result. Most
 * strings start empty, numbers start at zero and collections start empty, so readers see those
 * values when nothing is assigned. isRead and actionList start null.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QxTaskDetailView {
	public Long taskId=0L;
	public String taskCreateName="";
	public String taskCreateImg="";
	public String taskTitle="";
	public Long taskCreateTime=0L;
	public Long taskStartTime=0L;
	public Long taskDeadLine=0L;
	public  String taskDesc="";
	//判断是否是黑名单用户状态
	public String isVerified="";
	public Long taskCompleteTime=0L;
	public String taskHander="";
	public String taskIgnore="";//是否为 ignore 任务
	public String taskHanderId="";
	public String taskHanderIconUrl="";
	public String headerVoipAccount="";
	public String taskAuditorId="";
	public String taskAuditorName="";
	public String taskAuditorIconUrl="";
	public String auditorVoipAccount="";
	public  String  isShare="";//是否允许分担
	public String isPrivate = ""; // 1 公开 ，0 私有
	public Double percentage=0.0;
	public String applyPerson="";//申请人
	public String content=""; //操作备注；状态描述；以及折叠需要
	public List<QxWorkUserEntity> taskMemberList = new ArrayList<QxWorkUserEntity>();//协作人员
	/**
	 * No initializer, unlike the other strings, so this is null until assigned.
	 */
	public String isRead;
	public Long delayDeadline=0L;
	public Long leftTime = 0L;
	public List<QxTaskInteractionEntity> taskSchedule = new ArrayList<QxTaskInteractionEntity>();
	/**
	 * Starts as an empty HashSet with initial capacity 0.
	 */
	public Set<String> taskRole= new HashSet<String>(0);
	public String  status="";
	/**
	 * Null until assigned, so check it before iterating.
	 */
	public ArrayList<String> actionList;

}
