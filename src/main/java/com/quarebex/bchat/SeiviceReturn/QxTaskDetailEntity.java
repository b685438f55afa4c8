/*
 * Serializable full view of one task. It holds creator, handler and auditor details, timestamps,
 * status and postponement reason, progress percentage, comments as QxDiscussEntity items, members
 * as QxWorkUserEntity items, and notice and scheduling settings. Most reference fields start
 * non-null: strings start empty and lists start empty. Exceptions are applyPerson, noticeTimeStr
 * and recordUrl, which start null, and isRead, isShare and isPrivate, which default to "1", "0"
 * and "0".
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**任务详情实体类**/
public class QxTaskDetailEntity implements Serializable {
    public Long taskId = 0L;
    public String taskCreateName = "";
    public String taskCreateImg = "";
    public String taskTitle = "";
    public Long taskCreateTime = 0L;
    public Long taskDeadLine = 0L;
    public String taskDesc = "";
    /**
     * Both lists start empty rather than null, so a detail that arrives with no comments or
     * members can still be iterated safely.
     */
    public List<QxDiscussEntity> taskComments = new ArrayList<QxDiscussEntity>();
    public List<QxWorkUserEntity> taskMemberList = new ArrayList<QxWorkUserEntity>();
    public String isAuditor = "";
    public Long taskCompleteTime = 0L;
    public Long taskStartTime = 0L;
    public String taskIgnore = "";
    public String taskHander = "";
    /**
     * Unlike the Long ids in QxTaskEntity, the handler and auditor ids here are Strings, so
     * comparing them across the two classes needs a conversion first.
     */
    public String taskHanderId = "";
    public String taskHanderIconUrl = "";
    public String headerVoipAccount = "";
    /**
     * Defaults to "1", while most other string fields in this class default to empty.
     */
    public String isRead = "1";
    //postponeReason 当前状态为延期的原因
    public String postponeReason = "";
    //status 当前的状态
    public String status = "";
    public String taskAuditorId = "";
    public String taskAuditorName = "";
    public String taskAuditorIconUrl = "";
    public String auditorVoipAccount = "";
    /**
     * isShare and isPrivate default to "0" rather than empty.
     */
    public String isShare = "0";
	public String isPrivate = "0";
    public String isAudit = "";
    /**
     * A primitive double starting at 0, so a missing value reads as 0 progress rather than null.
     */
    public double percentage =0;
    //当前任务可以操作的列表
    public ArrayList<String> actionList = new ArrayList<String>();
    //多选
	public ArrayList<String> shareValue = new ArrayList<String>();
	//计划通知
	public ArrayList<String> scheduleNoticeArray = new ArrayList<String>();
	//优先级
	public int priority;
	//通知人
	public String applyPerson;
	//通知方式
	public int noticeRate;
	//计划类型
	public int scheduleNotice;
	//属性
	public int shareType;
	//服务器当前时间
	public long curTime;
	
	/**
	 * noticeTime is a primitive int that defaults to 0. noticeTimeStr is a separate String that
	 * starts null and is not derived from noticeTime here.
	 */
	public int noticeTime;
	public String noticeTimeStr;
	//锁定时间
	public long delayDeadline;
	//语音 录音长度
	public int voiceTime;
	
	/**
	 * The only media field in this class, and it starts null.
	 */
	public String recordUrl;
}
