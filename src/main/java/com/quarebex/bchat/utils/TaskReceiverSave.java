/*
 * Stores task ids from a schedule notice as one comma-separated string in the "actionPre"
 * preferences file and reads that string back.
 */
package com.quarebex.bchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarebex.bchat.SeiviceReturn.ScheduleNoticeEntity;

import java.util.List;

/**
 * 保存任务ID，以逗号分隔
 * 
 */
public class TaskReceiverSave {

	public static void saveAction(Context context,
			List<ScheduleNoticeEntity.Result.ScheduleInfo.TaskNew> list) {
		SharedPreferences sp = context.getSharedPreferences("actionPre",
				context.MODE_PRIVATE);
		// Everything in the file is wiped and committed before the new value is written, so only
		// the latest list survives; an empty list stores "".
		sp.edit().clear().commit();
		SharedPreferences.Editor editor = sp.edit();
		String taskId = "";
		for (int i =0; i < list.size(); i++) {
			ScheduleNoticeEntity.Result.ScheduleInfo.TaskNew task = list.get(i);
			if (task != null) {
				// The comma is added only once something has been written; with [null, A,
				// B] the result is "A,B".
				if(taskId.length() == 0){
					taskId += task.taskId;
				}else{
					taskId += ","+task.taskId;
				}
			}
		}
		editor.putString("taskId", taskId);
		editor.commit();
	}
	public static String getActionIds(Context context){
		SharedPreferences sp = context.getSharedPreferences("actionPre",
				context.MODE_PRIVATE);
		// Returns "" when nothing has been saved.
		String ids = sp.getString("taskId", "");
		return ids;
	}
}
