/*
 * Keeps one task draft as a single string in the "taskCache" SharedPreferences file. saveCache
 * builds a JSON object of the form {"result": {...}} from the task fields, URI-encodes it and
 * stores it under the key "cache", replacing any earlier draft. getCache decodes that string back
 * into JSON text. removeCache empties the whole preferences file. If building the JSON throws,
 * cache keeps its initial value and that value is stored instead.
 */
package com.quarebex.bchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.quarebex.bchat.SeiviceReturn.AuditorUser;
import com.quarebex.bchat.SeiviceReturn.QXContactFriendsEntity;
import com.quarebex.bchat.SeiviceReturn.ShareResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTaskCache {

	/**
	 * Stores the task draft as URI-encoded JSON in the "taskCache" preferences.
	 */
	
	public static void saveCache(Context context, int priority, long taskStartTimeLong,
			long taskEndTimeLong, int noticeTime,int scheduleNotice, int noticeRate, String noticeTimeStr,
			ArrayList<QXContactFriendsEntity.Friends> taskHander, AuditorUser auditor,
			ArrayList<QXContactFriendsEntity.Friends> taskMembers, ShareResult shareResult,
			String taskTitle,String taskDesc,String recordUrl,int voiceTime) {
		
		String cache = "";
		try {
			JSONObject mainObj = new JSONObject();
			JSONObject resultObj = new JSONObject();
			resultObj.put("priority", priority);
			// A time of 0 means unset, so the taskStartTime and taskDeadLine keys are left out
			// rather than stored as 0.
			if(taskStartTimeLong!=0){
				resultObj.put("taskStartTime", taskStartTimeLong);
			}
			if(taskEndTimeLong!=0){
				resultObj.put("taskDeadLine", taskEndTimeLong);
			}
			resultObj.put("noticeTime", noticeTime);
			
			resultObj.put("scheduleNotice", scheduleNotice);
			
			
			resultObj.put("noticeRate", noticeRate);
			// A null or empty noticeTimeStr leaves its key out.
			if(!TextUtils.isEmpty(noticeTimeStr)){
				resultObj.put("noticeTimeStr", noticeTimeStr);
			}
			// Only the first handler in the list is saved, as its alias and id.
			if (taskHander != null && taskHander.size()>0) {
				QXContactFriendsEntity.Friends hander = taskHander.get(0);
				resultObj.put("taskHander", hander.getUserAlias());
				resultObj.put("taskHanderId", hander.getFriendId());
			}

			if (auditor != null) {
				resultObj.put("taskAuditorName", auditor.userAlias);
				resultObj.put("taskAuditorId", auditor.friendId);
				resultObj.put("taskAuditorIconUrl", auditor.iconUrl);
			}
			if (taskMembers != null && taskMembers.size()>0) {
				JSONArray arr = new JSONArray();
				for (QXContactFriendsEntity.Friends member : taskMembers) {
					JSONObject memberObj = new JSONObject();
					memberObj.put("voipAccount", member.voipAccount);
					memberObj.put("userIcon", member.iconUrl);
					memberObj.put("userAlias", member.userAlias);
					memberObj.put("userId", member.friendId);
					arr.put(memberObj);
				}
				resultObj.put("taskMemberList", arr);
			}
			if(shareResult!=null){
				// type must parse as a decimal int; a NumberFormatException is not caught by the
				// JSONException handler below.
				resultObj.put("shareType", Integer.parseInt(shareResult.type));
				JSONArray arr = new JSONArray();
				// Each share user id is stored as a string, not as a number.
				for (Long shareVale : shareResult.shareUserList) {
					arr.put(String.valueOf(shareVale));
				}
				resultObj.put("shareValue", arr);
			}
			
			// With org.json, putting a null value removes the key, so null title, description or
			// record URL strings are absent from the saved object.
			resultObj.put("taskTitle", taskTitle);
			resultObj.put("taskDesc", taskDesc);
			resultObj.put("recordUrl", recordUrl);
			resultObj.put("voiceTime", voiceTime);
			mainObj.put("result", resultObj);
			cache = mainObj.toString();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		SharedPreferences sp = context.getSharedPreferences("taskCache",0);
		SharedPreferences.Editor editor = sp.edit();
		// Uri.encode percent-encodes the JSON text; getCache reverses this with Uri.decode.
		editor.putString("cache", Uri.encode(cache));
		editor.commit();

	}

	public static String getCache(Context context) {
		SharedPreferences sp = context.getSharedPreferences("taskCache",0);
		// Returns the decoded default, an empty string, when nothing has been saved.
		String cache = Uri.decode(sp.getString("cache", ""));
		return cache;
	}
	
	
	public static void removeCache(Context context){
		SharedPreferences sp = context.getSharedPreferences("taskCache",0);
		// clear() removes every key in "taskCache", not just "cache", and commit() writes
		// synchronously.
		sp.edit().clear().commit();
	}
}
