/*
 * Serializable request to extend a task's deadline. It carries the reason, the new end time, the
 * task description, the member ids, and the handler and auditor names and ids. Every field starts
 * at a non-null default: 0L, an empty array, an empty string, or "0" for isAuditor.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class QxTaskDelayEntity implements Serializable{
	    
	    public Long taskId = 0L;
	    public String reason = ""; //申请延期
	    public Long taskEndTime = 0L;//新的结束时间
	    public String taskDetail = ""; //任务描述
	    public Long[] taskMemberArray = new Long[] {};// 参与者列表
	    public String taskHander = ""; //负责人名字
	    public Long taskHanderId = 0L; //负责人id
	    public String isAuditor="0";//是否审核人
	    public Long type=0L;// 是否可管理
	    public String taskAuditer="";// 任务审核人
	    public Long taskAuditerId=0L;// 审核人id.
	    public String isShare="";
	    
	    
	    
}
