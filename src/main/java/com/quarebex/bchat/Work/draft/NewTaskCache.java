/*
 * Keeps one task draft in a SharedPreferences file whose name comes from
 * App.checkServiceData(Constant.TASKCACHE). saveTaskCache writes each argument under a key of the
 * same name, getCache reads every key back into a new DBTaskDetailEntity, and removeCache deletes
 * them. The three methods share that file and those key names, so a key added or renamed in one
 * must change in the others. A saved draft is marked by taskId 1, while a missing draft reads back
 * with defaults.
 */
package com.quarebex.bchat.Work.draft;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.db.bean.DBTaskDetailEntity;
import com.quarebex.bchat.utils.LogUtil;

/**
 * 任务缓存
 * */
public class NewTaskCache {
	
	/**
	 * Computed once when the class first loads, so App.getInstance() must be ready by then, and
	 * the file name then stays fixed for the process.
	 */
	private static String CHECKSERVICEDATA = App.getInstance()
			.checkServiceData(Constant.TASKCACHE);
	
	public static void saveTaskCache(Context context,String taskTitle, String taskHanderId, String taskMemberList,  String scheduleNoticeArray,
			String taskAuditorId ,long taskStartTime , long taskDeadLine, 
			String scheduleNotice , String noticeRate , String noticeTimeStr , long noticeTime , String priority , 
			String voiceTime , String taskDesc , String shareType , String isShare , String taskAuditorIconUrl , String taskAuditorName
			, String shareValue, String recordUrl , String imagePaths){
		LogUtil.LuoYiLog().i("任务缓存：" + CHECKSERVICEDATA);
		// Mode 0 is Context.MODE_PRIVATE, and the same file name is used in every method here.
		SharedPreferences sharePre = context.getSharedPreferences(CHECKSERVICEDATA, 0);  
		Editor editor = sharePre.edit();  
		
		
		// Always 1, so after a save getCache reports taskId 1, and 0 when nothing is stored.
		editor.putLong("taskId", 1);
		editor.putString("taskTitle", taskTitle);
		editor.putString("taskHanderId", taskHanderId);
		editor.putString("taskMemberList", taskMemberList);
		editor.putString("scheduleNoticeArray", scheduleNoticeArray);
		editor.putString("taskAuditorId", taskAuditorId);
		editor.putLong("taskStartTime", taskStartTime);
		editor.putLong("taskDeadLine", taskDeadLine);
		editor.putString("scheduleNotice", scheduleNotice);
		editor.putString("noticeRate", noticeRate);
		editor.putString("noticeTimeStr", noticeTimeStr);
		editor.putLong("noticeTime", noticeTime);
		editor.putString("priority", priority);
		editor.putString("voiceTime", voiceTime);
		editor.putString("taskDesc", taskDesc);
		editor.putString("shareType", shareType);
		editor.putString("isShare", isShare);
		editor.putString("taskAuditorIconUrl", taskAuditorIconUrl);
		editor.putString("taskAuditorName", taskAuditorName);
		editor.putString("shareValue", shareValue);
		editor.putString("recordUrl", recordUrl);
		editor.putString("imagePaths", imagePaths);
		// commit writes before returning, on the calling thread; its boolean result is not
		// checked.
		editor.commit();
	}
	
	/**
	 * Missing keys get defaults: an empty string for text, 0 for times and taskId, and "0" for
	 * isShare. For example, before any save the entity has taskId 0 and taskDeadLine 0.
	 */
	public static DBTaskDetailEntity getCache(Context context){
		DBTaskDetailEntity dbTaskDetailEntity = new DBTaskDetailEntity();  
		
		SharedPreferences sharePre = context.getSharedPreferences(CHECKSERVICEDATA, 0);  
		dbTaskDetailEntity.setTaskId(sharePre.getLong("taskId", 0));
		dbTaskDetailEntity.setTaskTitle(sharePre.getString("taskTitle", ""));
		dbTaskDetailEntity.setTaskHanderId(sharePre.getString("taskHanderId", ""));
		dbTaskDetailEntity.setTaskMemberList(sharePre.getString("taskMemberList", ""));
		dbTaskDetailEntity.setScheduleNoticeArray(sharePre.getString("scheduleNoticeArray", ""));
		dbTaskDetailEntity.setTaskAuditorId(sharePre.getString("taskAuditorId", ""));
		dbTaskDetailEntity.setTaskStartTime(sharePre.getLong("taskStartTime", 0));
		dbTaskDetailEntity.setTaskDeadLine(sharePre.getLong("taskDeadLine", 0));
		dbTaskDetailEntity.setScheduleNotice(sharePre.getString("scheduleNotice", ""));
		dbTaskDetailEntity.setNoticeRate(sharePre.getString("noticeRate", ""));
		dbTaskDetailEntity.setNoticeTimeStr(sharePre.getString("noticeTimeStr", ""));
		dbTaskDetailEntity.setNoticeTime(sharePre.getLong("noticeTime", 0));
		dbTaskDetailEntity.setPriority(sharePre.getString("priority", ""));
		dbTaskDetailEntity.setVoiceTime(sharePre.getString("voiceTime", ""));
		dbTaskDetailEntity.setTaskDesc(sharePre.getString("taskDesc", ""));
		dbTaskDetailEntity.setShareType(sharePre.getString("shareType", ""));
		// Defaults to "0" rather than empty, unlike the other text fields.
		dbTaskDetailEntity.setIsShare(sharePre.getString("isShare", "0"));
		dbTaskDetailEntity.setTaskAuditorIconUrl(sharePre.getString("taskAuditorIconUrl", ""));
		dbTaskDetailEntity.setTaskAuditorName(sharePre.getString("taskAuditorName", ""));
		dbTaskDetailEntity.setShareValue(sharePre.getString("shareValue", ""));
		dbTaskDetailEntity.setRecordUrl(sharePre.getString("recordUrl", ""));
		dbTaskDetailEntity.setImagePaths(sharePre.getString("imagePaths", ""));
		
		return dbTaskDetailEntity;
	}
	
	public static void removeCache(Context context) {
		SharedPreferences sharePre = context.getSharedPreferences(CHECKSERVICEDATA, 0); 
		Editor editor = sharePre.edit();
		
		// Keys are removed one by one, so anything else in the same file stays, and removing an
		// absent key has no effect.
		editor.remove("taskId");
		editor.remove("taskTitle");
		editor.remove("taskTitle");
		editor.remove("taskHanderId");
		editor.remove("taskMemberList");
		editor.remove("scheduleNoticeArray");
		editor.remove("taskAuditorId");
		editor.remove("taskStartTime");
		editor.remove("taskDeadLine");
		editor.remove("scheduleNotice");
		editor.remove("noticeRate");
		editor.remove("noticeTimeStr");
		editor.remove("noticeTime");
		editor.remove("priority");
		editor.remove("voiceTime");
		editor.remove("taskDesc");
		editor.remove("shareType");
		editor.remove("isShare");
		editor.remove("taskAuditorIconUrl");
		editor.remove("taskAuditorName");
		editor.remove("shareValue");
		editor.remove("recordUrl");
		editor.remove("imagePaths");
		
		// None of the removals apply until this commit.
		editor.commit();
	}
}
