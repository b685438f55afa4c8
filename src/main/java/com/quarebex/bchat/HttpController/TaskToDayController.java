/*
 * Sends the app's task requests to Constant.TASK_URL as AQuery JSON posts, each wrapped by
 * getEntity under an operation name, and handles each reply in a BaseAjaxCallback. A reply with
 * code 200 and a non-null body goes to the caller's TaskTodayInterFaces listener; any other reply
 * shows a network-error toast. getToDayData sends the reply rows through getJsonTodayData, saves
 * the resulting DBTaskTodayEntity list with DBTaskTodayBiz, and only then reports the page size.
 * getJsonTodayData scales ten-digit timestamps to milliseconds, looks up the creator's alias among
 * contacts, and builds a comma-joined action list from DbActionBiz. It also deletes disabled tasks
 * from the local store instead of returning them.
 */
package com.quarebex.bchat.HttpController;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.TaskTodayInterFaces;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBActionEntity;
import com.quarebex.bchat.db.bean.DBTaskTodayEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBTaskTodayBiz;
import com.quarebex.bchat.db.biz.DbActionBiz;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskToDayController extends ParentController {
    /**
     * Context used for toasts, string resources, the DB helpers and every callback; the singleton
     * keeps the one passed on first creation.
     */
    private Context appContext;

    private static TaskToDayController instance = null;

/** 单例的Service实例 */
	public synchronized static TaskToDayController getInstance(Context context) {
		// Later calls with a different context still get the instance bound to the first context;
		// the public constructor can also create separate instances.
		if (instance == null) {
			instance = new TaskToDayController(context);
			
		}
		return instance;
	}

	public TaskToDayController(Context context) {
		appContext = context;
		
	}

	/**
	 * 获取列表的数据
	 */
	public void getToDayData(AQuery aq, int pageSize,long userId,long time,int opType, final TaskTodayInterFaces taskTodayInterFaces) {
		
		// A failing put is only printed, so the request is still sent with whatever keys were
		// added before it.
		final JSONObject jsonObj = new JSONObject();

		try {
			// The page number is fixed at 1; only pageSize and the updateTime/opType filter change
			// between calls.
			jsonObj.put("pageNo", 1);
			jsonObj.put("pageSize", pageSize);
			jsonObj.put("userId", userId);
			jsonObj.put("updateTime", time);
			jsonObj.put("opType", opType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// getEntity wraps jsonObj under the operation name; the callback runs later, when the
		// reply arrives.
		aq.post(Constant.TASK_URL, "application/json", getEntity("todayTask", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					try {
						// A reply without result.data throws here. The exception is printed and a
						// failure toast is shown; the listener is not called.
						String todayTaskStr = json.getJSONObject("result").getJSONObject("data").toString();
						JSONObject object = new JSONObject(todayTaskStr);
						// The data counts as success unless it carries a status equal to "ERROR";
						// data with no status at all is treated as success.
						if(object.isNull("status")||!object.getString("status").equals("ERROR")){
							int todayTaskpageSize = 0;
							if(!object.isNull("pageSize")){
								// Read as a string and then parsed, so both 20 and "20" give 20; a
								// reply without pageSize reports 0 to the listener.
								todayTaskpageSize = Integer.valueOf(object.getString("pageSize"));
							}
							
							List<DBTaskTodayEntity> todayData = getJsonTodayData(object);
							// The rows are saved before the listener is called, so the listener
							// can read them back from the local store.
							DBTaskTodayBiz.getInstance(appContext).saveDataLists(todayData);
							taskTodayInterFaces.todayTaskIble(todayTaskpageSize);
						}else{
							MyToast(appContext, "获取今日任务失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast(appContext, "获取今日任务失败");
					}	
				} else {
					MyToast(appContext,appContext.getResources().getString(R.string.network_error));
				}
			}
		});
	}

	/**
	 * 提交任务操作（opt 11），成功后回调 todayUpDateIble
	 */
	public void upDateList(long taskId,final TaskTodayInterFaces taskTodayInterFaces) {
		// The loading indicator is cancelled first thing in the callback, whatever the outcome.
		loadingShow(appContext);
		final JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("taskId", taskId);
			jsonObj.put("opt", 11);
			jsonObj.put("content", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Builds its own AQuery from appContext, while the other request methods use the AQuery
		// the caller passes in.
		AQuery aQuery = new AQuery(appContext);
		aQuery.post(Constant.TASK_URL, "application/json", getEntity("task.taskOpt", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				loadingCancel();
				if (status.getCode() == 200 && json != null) {
					
					// The reply body is not inspected; any 200 reply with a body counts as
					// success.
					taskTodayInterFaces.todayUpDateIble();
				} else {
					MyToast(appContext,appContext.getResources().getString(R.string.network_error));
				}
			}
		});
	}
	
	
	/** 停止任务 */
	public void stopTask(AQuery aq, App app, long taskId,String content,int taskState,final TaskTodayInterFaces taskTodayInterFaces) {
		
		final JSONObject jsonObj = new JSONObject();

		try {
			// The user id is read from the logged-in user's info as a string and converted to
			// Long.
			jsonObj.put("userId", Long.valueOf(app.getUserInfo().result.loginResultInfo.userId));
			jsonObj.put("taskId", taskId);
			jsonObj.put("stopContent", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.TASK_URL, "application/json", getEntity("stopTask", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					taskTodayInterFaces.todayUpDateIble();
					
				} else {
					MyToast(appContext,appContext.getResources().getString(R.string.network_error));
				}
			}
		});

	}
	
	/** 点击任务上的完成按钮 */
	public void doneTask(AQuery aq, App app, long taskId,String content,int taskState,final TaskTodayInterFaces taskTodayInterFaces) {
		
		final JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("userId", Long.valueOf(app.getUserInfo().result.loginResultInfo.userId));
			jsonObj.put("taskId", taskId);
			jsonObj.put("doneContent", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.TASK_URL, "application/json", getEntity("doneTask", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					taskTodayInterFaces.todayUpDateIble();
					
				} else {
					MyToast(appContext,appContext.getResources().getString(R.string.network_error));
				}
			}
		});

	}
	
	/** 设置延期 */
	public void delayTask(AQuery aq, App app, long taskId,long delayTime, String content,final TaskTodayInterFaces taskTodayInterFaces) {
		
		final JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("userId",Long.valueOf(app.getUserInfo().result.loginResultInfo.userId));
			jsonObj.put("taskId", taskId);
			// delayTime is sent exactly as the caller gives it; no unit conversion happens here.
			jsonObj.put("extensionTime", delayTime);
			jsonObj.put("extensionContent", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.TASK_URL, "application/json", getEntity("delayTask", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				if (status.getCode() == 200 && json != null) {
					taskTodayInterFaces.todayUpDateIble();
					
				} else {
					MyToast(appContext,appContext.getResources().getString(R.string.network_error));
				}
			}
		});
	}
	
	
	/**解析"今日任务"数据*/
	public List<DBTaskTodayEntity> getJsonTodayData(JSONObject object) {
		// A JSONException, including a reply without "rows", ends parsing and returns the rows
		// collected so far, which may be an empty list.
		List<DBTaskTodayEntity> dbTaskTodayEntities = new ArrayList<DBTaskTodayEntity>();
		try {
			JSONArray jsonArray = object.getJSONArray("rows");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				DBTaskTodayEntity dbTaskTodayEntity = new DBTaskTodayEntity();
				
				if(!jsonObject.isNull("auditer")){
					dbTaskTodayEntity.setAuditer(jsonObject.getString("auditer"));
				}
				if(!jsonObject.isNull("taskId")){
					// Parsed from the string form, so the id may arrive either as a JSON number or
					// as a numeric string.
					dbTaskTodayEntity.setTaskId(Long.parseLong(jsonObject.getString("taskId")));
				}
				
				if(!jsonObject.isNull("createTime")){
					dbTaskTodayEntity.setCreateTime(Long.parseLong(jsonObject.getString("createTime")));
				}
				
				if(!jsonObject.isNull("status")){
					dbTaskTodayEntity.setStatus(jsonObject.getString("status"));
				}
				
				if(!jsonObject.isNull("updateTime")){
					// A ten-digit value is read as seconds and scaled, e.g. "1500000000" becomes
					// 1500000000000; any other length is kept as milliseconds. The same rule is
					// applied to every time field below except createTime.
					if(jsonObject.getString("updateTime").length()==10){
						dbTaskTodayEntity.setUpdateTime(Long.parseLong(jsonObject.getString("updateTime"))*1000);
					}else{
						dbTaskTodayEntity.setUpdateTime(Long.parseLong(jsonObject.getString("updateTime")));
					}
				}
				
				if(!jsonObject.isNull("hander")){
					dbTaskTodayEntity.setHander(jsonObject.getString("hander"));
				}
				
				if(!jsonObject.isNull("creater")){
					dbTaskTodayEntity.setCreater(jsonObject.getString("creater"));
				}
				
				if(!jsonObject.isNull("delayDeadline")){
					if(jsonObject.getString("delayDeadline").length()==10){
						dbTaskTodayEntity.setDelayDeadline(Long.parseLong(jsonObject.getString("delayDeadline"))*1000);
					}else{
						dbTaskTodayEntity.setDelayDeadline(Long.parseLong(jsonObject.getString("delayDeadline")));
					}
				}
				
				if(!jsonObject.isNull("taskRole")){
					dbTaskTodayEntity.setTaskRole(jsonObject.getString("taskRole"));
				}
				
				if(!jsonObject.isNull("deadLine")){
					if(jsonObject.getString("deadLine").length()==10){
						dbTaskTodayEntity.setDeadLine(Long.parseLong(jsonObject.getString("deadLine"))*1000);
					}else{
						dbTaskTodayEntity.setDeadLine(Long.parseLong(jsonObject.getString("deadLine")));
					}
				}
				
				if(!jsonObject.isNull("startTime")){
					if(jsonObject.getString("startTime").length()==10){
						dbTaskTodayEntity.setStartTime(Long.parseLong(jsonObject.getString("startTime"))*1000);
					}else{
						dbTaskTodayEntity.setStartTime(Long.parseLong(jsonObject.getString("startTime")));
					}
				}
				
				if(!jsonObject.isNull("title")){
					dbTaskTodayEntity.setTitle(jsonObject.getString("title"));
				}
				
				if(!jsonObject.isNull("priority")){
					dbTaskTodayEntity.setPriority(jsonObject.getString("priority"));
				}
				
				if(!jsonObject.isNull("finishDesc")){
					dbTaskTodayEntity.setFinishDesc(jsonObject.getString("finishDesc"));
				}
				
				if(!jsonObject.isNull("nopassReason")){
					dbTaskTodayEntity.setNopassReason(jsonObject.getString("nopassReason"));
				}
				
				if(!jsonObject.isNull("disable")){
					// Boolean.valueOf yields true only for "true" in any letter case; every other
					// text gives false.
					dbTaskTodayEntity.setDisable(Boolean.valueOf(jsonObject.getString("disable")));
				}
				
				if(!jsonObject.isNull("delayReason")){
					dbTaskTodayEntity.setDelayReason(jsonObject.getString("delayReason"));
				}
				
				if(!jsonObject.isNull("completeTime")){
					if(jsonObject.getString("completeTime").length()==10){
						dbTaskTodayEntity.setCompleteTime(Long.parseLong(jsonObject.getString("completeTime"))*1000);
					}else{
						dbTaskTodayEntity.setCompleteTime(Long.parseLong(jsonObject.getString("completeTime")));
					}
				}
				
				if(!jsonObject.isNull("isRead")){
					dbTaskTodayEntity.setIsRead(Boolean.valueOf(jsonObject.getString("isRead")));
				}
				
				// A row without "creater" gets no creator alias. The creator's alias is set only
				// when that id is found among contacts.
				if(!jsonObject.isNull("creater") && DBContactsBiz.getInstance(App.getInstance()).loadFriendId(Long.valueOf(jsonArray.getJSONObject(i).getString("creater")))!=null){
					dbTaskTodayEntity.setCreatername(DBContactsBiz.getInstance(App.getInstance()).loadFriendId(Long.valueOf(jsonArray.getJSONObject(i).getString("creater"))).getUserAlias());
				}
				
				ArrayList<String> DbActionList = new ArrayList<String>();
				
				// Unlike the isNull checks above, has is true even for a JSON null. In that case
				// getJSONArray throws, and parsing stops with the rows already collected.
				if(jsonArray.getJSONObject(i).has("taskRole")){
					JSONArray actionArray = jsonArray.getJSONObject(i).getJSONArray("taskRole");
					// Replaces the value set earlier with the text of the whole role array.
					dbTaskTodayEntity.setTaskRole(jsonArray.getJSONObject(i).getString("taskRole"));
					//权限的组合
					for(int j=0;!jsonObject.isNull("status") && j<actionArray.length();j++){
						
						// Actions are looked up for each role against the row's status, and are
						// merged without duplicates. A row without "status" gets no looked-up actions.
						ArrayList<DBActionEntity>  tempAction = DbActionBiz.getInstance().loadAllData(jsonObject.getString("status"), actionArray.get(j).toString());
						for(int k=0;k<tempAction.size();k++){
							if(!DbActionList.contains(tempAction.get(k).getAction())){
								DbActionList.add(tempAction.get(k).getAction());
							}
						}

					}
					
					if(!jsonObject.isNull("creater") && !jsonObject.isNull("status")){
						String createrId = jsonObject.getString("creater");
						// When the logged-in user created the task and its status is "10", "111"
						// is appended after the looked-up actions, without a duplicate check.
						if(App.getInstance().getUserInfo().result.loginResultInfo.userId.equals(createrId)&&jsonObject.getString("status").equals("10")){
							DbActionList.add("111");
						}
					}
					// Joins the actions with commas, e.g. ["a","b","c"] becomes "a,b,c" and an
					// empty list becomes "". Rows without taskRole never reach setActionList.
					String tempActionlist  = "";
					for(int j=0;j<DbActionList.size();j++){
						if(j==DbActionList.size()-1){
							tempActionlist = tempActionlist+DbActionList.get(j);
						}else{
							tempActionlist = tempActionlist+DbActionList.get(j).toString()+",";
						}
					}
					dbTaskTodayEntity.setActionList(tempActionlist);
				}							
				// A deleted task leaves today's list instead of being kept.
				if (Boolean.TRUE.equals(dbTaskTodayEntity.getDisable())) {
					// The deletion happens during parsing, before getToDayData saves the remaining
					// rows.
					DBTaskTodayBiz.getInstance(appContext).deleteDataId(dbTaskTodayEntity.getTaskId());
				} else {
					dbTaskTodayEntities.add(dbTaskTodayEntity);
				}
			}
			return dbTaskTodayEntities;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dbTaskTodayEntities;
	}
	
	

	/**
	 * Turns JSON array text into the string form of each element, e.g. [1,"a"] gives "1" and "a".
	 * Text that is not a valid array yields an empty list.
	 */
	public List<String> getArrayListData(String listData) {
		List<String> dbTaskTodayEntities = new ArrayList<String>();
		try {
			JSONArray jsonArray = new  JSONArray(listData);
			for (int i = 0; i < jsonArray.length(); i++) {
				String string = jsonArray.get(i).toString();
				dbTaskTodayEntities.add(string);
			}
			return dbTaskTodayEntities;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dbTaskTodayEntities;
	}
}
