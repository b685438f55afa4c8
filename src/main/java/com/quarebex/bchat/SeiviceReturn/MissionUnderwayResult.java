/*
 * Reply wrapper whose Serializable result carries the list of QxTaskDetailEntity tasks under a
 * String id.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;

/**
 * 执行中的任务列表所对应的实体
 */
public class MissionUnderwayResult  implements Serializable{
	
	public String id;
	public Result result;
	
	public class Result implements Serializable{
		public List<QxTaskDetailEntity> taskList;
	}
}
