/*
 * Saves one schedule draft as JSON text in preferences under Constant.SCHEDULECACHE, reads it back
 * and deletes it. saveCache wraps the fields in an object under "result", percent-encodes the text
 * with Uri.encode and stores it through PreferenceUtil. getCache undoes the encoding and returns
 * the raw JSON for the caller to parse.
 */
package com.quarebex.bchat.Work.draft;

import android.net.Uri;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.utils.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作日程缓存
 * */
public class NewScheduleCache {
	
	/**保存缓存，json对象形式*/
	public static void saveCache(int priority, long startTime, long endTime, int noticeTime, ArrayList<DBContactsEntity> scheduleMemberArray,
			JSONArray cacheArray, String shareType, int cacheSelect, String cacheEdtieString, String scheduleReRord, int recordTime){
		// If building the JSON throws, this stays empty and is still stored below.
		String cache = "";
		
		try {
			JSONObject jsonContent = new JSONObject();
			JSONObject jsonObj = new JSONObject();
			
			jsonObj.put("priority", priority);
			
			// Zero means unset, so the key is left out; for example, startTime 0 with endTime 900
			// stores only endTime.
			if(startTime != 0){
				jsonObj.put("startTime", startTime);
			}
			
			if (endTime != 0) {
				jsonObj.put("endTime", endTime);
			}
			
			jsonObj.put("noticeTime", noticeTime);
			jsonObj.put("scheduleType", cacheSelect);
			jsonObj.put("scheduleDes", cacheEdtieString);
			
			// Members are written only for a non-null, non-empty list.
			if (scheduleMemberArray != null && scheduleMemberArray.size() > 0) {
				JSONArray arr = new JSONArray();
				for (DBContactsEntity friend : scheduleMemberArray) {
					JSONObject jsonMember;
					
					jsonMember = new JSONObject();
					jsonMember.put("iconUrl", friend.getIconUrl());
					jsonMember.put("friendName", friend.getUserAlias());
					jsonMember.put("friendId", friend.getFriendId());
					
					arr.put(jsonMember);
				}
				jsonObj.put("scheduleMemberArray", arr);
			}
			
			jsonObj.put("shareType", shareType);
			// Under org.json, a null cacheArray removes the key instead of storing null.
			jsonObj.put("shareValue", cacheArray);
			jsonObj.put("scheduleDes", cacheEdtieString);
			jsonObj.put("recordUrl", scheduleReRord);
			jsonObj.put("duration", recordTime);
			
			jsonContent.put("result", jsonObj);
			
			cache = jsonContent.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PreferenceUtil.putString(Constant.SCHEDULECACHE, Uri.encode(cache));
	}
	
	public static String getCache(){
		
		return Uri.decode(PreferenceUtil.getString(Constant.SCHEDULECACHE));
	}
	
	public static void removeCache() {
		PreferenceUtil.removeString(Constant.SCHEDULECACHE);
	}
}
