/*
 * Serializable summary of a task. It holds the title, start and end times, description, member ids
 * as a Long array, handler and auditor names and ids, and sharing, auditor and management flags.
 * Every field starts non-null, and taskDelayReason carries a delay reason together with the task.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class QxTaskEntity implements Serializable {

    // 任务id
    public Long taskId = 0L;

    // 任务标题
    public String taskTitle = "";

    // 任务结束时间
    public Long taskEndTime = 0L;

    // 任务开始时间
    public Long taskStartTime = 0L;

    // 任务描述
    public String taskDetail = "";

    // 参与者列表
    public Long[] taskMemberArray = new Long[] {};

    // 负责人
    public String taskHander = "";

    // 负责人id
    public Long taskHanderId = 0L;

    // 是否被共享过
    public String isShare = "";
    
    //是否审核人
    public String isAuditor = "0";
    
    //是否可管理
    public Long type=0L;
    
    // 任务审核人
    public String taskAuditer="";
    
    // 审核人id.
    public Long taskAuditerId=0L;
    
    // 存放tast延期原因临时变量
    public String taskDelayReason="";
}
