package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;

/**任务详情-进度实体**/
public class QxTaskScheduleEntity implements Serializable {

	//进度列表
	public List<QxDiscussEntity> scheduleList;
	//任务进度
	public Double percentage = 0d;	
	//剩余时间
	public Long leftTime = 0L;
	//任务id   workId
	public String  workId="";	
	//任务标题  title
	public String title = "";
	
	//是否审核人
	public String isAuditor="";
}
