/*
 * Fetches one task's details from the server with an AQuery POST, turns the response into a
 * DBTaskDetailEntity and stores it, plus its picture URLs, in the local database, then tells a
 * TaskDetailInterFaces listener the outcome (0 or -11). getTaskData sends the request, and its
 * callback hands the "result" object to getJSONData, which saves pictures and reads each field
 * present. The remaining methods turn JSON arrays or delimited strings into string lists and join
 * lists back into comma-separated text.
 */
package com.quarebex.bchat.HttpController;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.TaskDetailInterFaces;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBTaskDetailEntity;
import com.quarebex.bchat.db.bean.DBTaskPictureEntity;
import com.quarebex.bchat.db.biz.DBTaskDetailBiz;
import com.quarebex.bchat.db.biz.DbTaskPictureBiz;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as a process-wide instance through getInstance; appContext is its only state and is what
 * the callback and the database helpers use.
 */
public class TaskDetailController extends ParentController {
	private static TaskDetailController instance = null;
	private Context appContext;

	/**
	 * Synchronized so concurrent first calls create one instance; the context from the first call
	 * is kept, and cx on later calls is ignored.
	 */
	public synchronized static TaskDetailController getInstance(Context cx) {
		if (instance == null) {
			instance = new TaskDetailController(cx);
		}
		return instance;
	}

	public TaskDetailController(Context cx) {
		this.appContext = cx;
	}

	/**
	 * 获取任务详情
	 * 
	 * @param aq
	 * @param context
	 * @param taskDetailEntity
	 * @param userId
	 * @param taskId
	 * @param classMark
	 *            ："WorkGroup"代表是工作圈点击项列表的选择跳入查看
	 * @param taskDetailInterFaces
	 */
	public void getTaskData(AQuery aq, final Activity context,
			final DBTaskDetailEntity taskDetailEntity, long userId,
			long taskId, String classMark,
			final TaskDetailInterFaces taskDetailInterFaces) {
		// Request parameters sent to the server; viewType is always 1 here.
		final JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userId);
			jsonObj.put("taskId", taskId);
			jsonObj.put("viewType", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only an exact "WorkGroup" classMark switches to getTaskInfoToDyc; null, empty or any
		// other text uses getTaskInfo.
		String taskMethod = "getTaskInfo";// 默认接口
		if (classMark != null && !classMark.equals("")
				&& classMark.equals("WorkGroup")) {// 工作圈使用单独的接口
			taskMethod = "getTaskInfoToDyc";
		}
		if (taskDetailEntity == null) {
			loadingShow(context, "正在获取任务详情数据...");// 故本地数据有值再去获取网络数据详细，无需要“正在加载”弹框了
		}
		// The body is built by getEntity from taskMethod and jsonObj, and the reply is parsed as a
		// JSONObject before myCallback runs.
		aq.post(Constant.TASK_URL, "application/json", getEntity(taskMethod,
				jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(appContext) {
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						// Runs on every reply, so a dialog opened above is closed whether the call
						// succeeded or not.
						loadingCancel();
						// Only HTTP 200 with a parsed body counts as success; any other code or a
						// null body shows the network error toast and the listener is not called.
						if (status.getCode() == 200 && json != null) {// 数据请求成功
							try {
								// 得到数据体转字符串后再解析
								String taskDetailStr = json
										.getJSONObject("result").toString();
								// If parsing throws, the catches below only print the stack trace,
								// so neither saveData nor the listener runs.
								DBTaskDetailEntity jsonDataEntity = getJSONData(taskDetailStr);
								DBTaskDetailBiz.getInstance(appContext)
										.saveData(jsonDataEntity);
								if (jsonDataEntity == null) {
									// -11 means the server marked the result status as ERROR.
									taskDetailInterFaces.taskDetailIble(-11);
								} else {
									taskDetailInterFaces.taskDetailIble(0);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// 不用判断是门那一种报错，都先提示网络故障的错误
							MyToast(appContext,appContext.getResources().getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * 解析任务详情，图片数据保存本地
	 * 
	 * @param taskDetailStr
	 * @return
	 */
	private DBTaskDetailEntity getJSONData(String taskDetailStr) throws JSONException {
		DBTaskDetailEntity taskDetailEntity = new DBTaskDetailEntity();
		try {
			// This "status" is read on the result object, not on its "data" object, whose own
			// "status" field is the task status read further down.
			JSONObject object = new JSONObject(taskDetailStr);
			//有错就返回中断获取
			if (!object.isNull("status")
					&& object.getString("status").equals("ERROR")) {
				MyToast(appContext, "获取任务详情失败");
				taskDetailEntity = null;
			} else {
				// getJSONObject throws JSONException when "data" is missing, which reaches the
				// caller.
				JSONObject jsonObject = object.getJSONObject("data");

				if (!jsonObject.isNull("iconUrls")) {
					List<DBTaskPictureEntity> dbTaskPictureEntities = new ArrayList<DBTaskPictureEntity>();
					JSONArray arrayPic = jsonObject.getJSONArray("iconUrls");
					int length = arrayPic.length();
					for (int i = 0; i < length; i++) {
						DBTaskPictureEntity pictureEntity = new DBTaskPictureEntity();
						// Every picture row takes the taskId from the same data object, so a data
						// object with iconUrls but no taskId throws here.
						pictureEntity.setTaskId(Long.valueOf(jsonObject
								.getString("taskId")));
						pictureEntity.setIconUrl(arrayPic.getString(i));
						dbTaskPictureEntities.add(pictureEntity);
					}
					// Pictures are saved before the other fields are read, so they stay stored
					// even if a later field fails to parse and the entity is dropped.
					DbTaskPictureBiz.getInstance(App.getInstance())
							.saveDataLists(dbTaskPictureEntities);
				}

				if (!jsonObject.isNull("shareValue")) {
					taskDetailEntity.setShareValue(jsonObject
							.getString("shareValue"));
				}
				if (!jsonObject.isNull("taskDesc")) {
					taskDetailEntity.setTaskDesc(jsonObject
							.getString("taskDesc"));
				}
				if (!jsonObject.isNull("scheduleNotice")) {
					taskDetailEntity.setScheduleNotice(jsonObject
							.getString("scheduleNotice"));
				}
				if (!jsonObject.isNull("taskCreateTime")) {
					// Numeric fields are read as strings and parsed; a non-numeric value makes
					// Long.valueOf throw NumberFormatException, which the JSONException handling
					// here and in the callback does not catch.
					taskDetailEntity.setTaskCreateTime(Long
							.valueOf(jsonObject.getString("taskCreateTime")));
				}
				if (!jsonObject.isNull("noticeTime")) {
					taskDetailEntity.setNoticeTime(Long.valueOf(jsonObject
							.getString("noticeTime")));
				}
				if (!jsonObject.isNull("taskAuditorId")) {
					taskDetailEntity.setTaskAuditorId(jsonObject
							.getString("taskAuditorId"));
				}
				if (!jsonObject.isNull("taskStartTime")) {
					taskDetailEntity.setTaskStartTime(Long.valueOf(jsonObject
							.getString("taskStartTime")));
				}
				if (!jsonObject.isNull("taskHanderId")) {
					taskDetailEntity.setTaskHanderId(jsonObject
							.getString("taskHanderId"));
				}
				if (!jsonObject.isNull("priority")) {
					taskDetailEntity.setPriority(jsonObject
							.getString("priority"));
				}
				if (!jsonObject.isNull("recordUrl")) {
					taskDetailEntity.setRecordUrl(jsonObject
							.getString("recordUrl"));
				}
				if (!jsonObject.isNull("createId")) {
					taskDetailEntity.setCreateId(Long.valueOf(jsonObject
							.getString("createId")));
				}
				if (!jsonObject.isNull("taskId")) {
					taskDetailEntity.setTaskId(Long.valueOf(jsonObject
							.getString("taskId")));
				}
				if (!jsonObject.isNull("isVerified")) {
					taskDetailEntity.setIsVerified(jsonObject
							.getString("isVerified"));
				}
				if (!jsonObject.isNull("status")) {
					taskDetailEntity.setStatus(jsonObject.getString("status"));
				}
				if (!jsonObject.isNull("percentage")) {
					// Parsed as a Double, so "0.5" becomes 0.5.
					taskDetailEntity.setPercentage(Double.valueOf(jsonObject
							.getString("percentage")));
				}
				if (!jsonObject.isNull("scheduleNoticeArray")) {
					taskDetailEntity.setScheduleNoticeArray(jsonObject
							.getString("scheduleNoticeArray"));
				}
				if (!jsonObject.isNull("taskDeadLine")) {
					taskDetailEntity.setTaskDeadLine(Long.valueOf(jsonObject
							.getString("taskDeadLine")));
				}
				if (!jsonObject.isNull("taskRole")) {
					taskDetailEntity
							.setTaskRole(jsonObject.getString("taskRole"));
				}
				if (!jsonObject.isNull("taskMemberList")) {
					taskDetailEntity.setTaskMemberList(jsonObject
							.getString("taskMemberList"));
				}
				if (!jsonObject.isNull("taskTitle")) {
					taskDetailEntity.setTaskTitle(jsonObject
							.getString("taskTitle"));
				}
				if (!jsonObject.isNull("taskCompleteTime")) {
					taskDetailEntity.setTaskCompleteTime(Long
							.valueOf(jsonObject.getString("taskCompleteTime")));
				}
				if (!jsonObject.isNull("noticeTimeStr")) {
					taskDetailEntity.setNoticeTimeStr(jsonObject
							.getString("noticeTimeStr"));
				}
				if (!jsonObject.isNull("noticeRate")) {
					taskDetailEntity.setNoticeRate(jsonObject
							.getString("noticeRate"));
				}
				if (!jsonObject.isNull("isShare")) {
					taskDetailEntity.setIsShare(jsonObject.getString("isShare"));
				}
				if (!jsonObject.isNull("shareType")) {
					taskDetailEntity.setShareType(jsonObject
							.getString("shareType"));
				}
				if (!jsonObject.isNull("voiceTime")) {
					taskDetailEntity.setVoiceTime(jsonObject
							.getString("voiceTime"));
				}

			}
		} catch (JSONException e) {
			// A JSONException goes to the caller, so a partly parsed entity is neither saved nor
			// reported.
			throw e;
		}
		return taskDetailEntity;
	}

	/**
	 * 根据共享人字符串数组的json
	 * 
	 * @param listData
	 * @return
	 */
	public List<String> getListData(String listData) {
		// Returns an empty list, never null, when listData is not a JSON array.
		List<String> arrayList = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(listData);

			for (int i = 0; i < jsonArray.length(); i++) {
				// Elements go through toString, so non-string values come out as text: [1,"a"]
				// gives ["1","a"].
				String string = (String) jsonArray.get(i)
						.toString();
				arrayList.add(string);
			}
			return arrayList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * 根据共享人字符串数组的json
	 * 
	 * @param listData
	 * @return
	 */
	public ArrayList<String> getArrayListData(String listData) {
		ArrayList<String> arrayList = null;
		// Unlike getListData, null or empty input gives null, while malformed JSON still gives an
		// empty list.
		if (TextUtils.isEmpty(listData)) {
			arrayList = null;
		} else {
			arrayList = new ArrayList<String>();
			try {
				JSONArray jsonArray = new JSONArray(listData);
				for (int i = 0; i < jsonArray.length(); i++) {
					String string = (String) jsonArray.get(i)
							.toString();
					arrayList.add(string);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return arrayList;
	}

	/**
	 * 把以逗号分隔字符串转为数组 为空或者长度为0的话直接返回null
	 * 
	 * @param str
	 *            字符串内容
	 * @param splitChar
	 *            分割的字符串
	 * @return
	 */
	public List<String> parseStr2List(String str, String splitChar) {
		List<String> result = null;
		// Null, empty or whitespace-only input returns null without splitting.
		if (str != null && !str.equals("") && str.trim().length() > 0) {
			if (splitChar == null) {
				splitChar = ",";
			}
			// A blank separator such as " " is kept untrimmed, since trimming it would leave an
			// empty pattern.
			if (splitChar.trim().length() > 0) {
				splitChar = splitChar.trim();
			}
			result = new ArrayList<String>();
			// String.split treats splitChar as a regular expression, so characters like "." or "|"
			// act as regex syntax, not literal separators.
			String[] arr = str.split(splitChar);
			for (String temp : arr) {
				// Blank pieces are dropped and each kept piece is trimmed: "a, b,,c" with ","
				// gives ["a","b","c"].
				if (temp != null && temp.trim().length() > 0
						&& !temp.trim().equals(splitChar)) {
					result.add(temp.trim());
				}
			}

			// Input made only of separators, such as ",,,", ends with an empty list and so returns
			// null.
			if (result == null || result.isEmpty()) {
				result = null;
			}

		}
		return result;
	}

	/**
	 * 把字符串列表转为以逗号分隔的字符串 列表为null的话直接返回null
	 * 
	 * @param stringList
	 * @return
	 */
	public static String listToString(List<String> stringList) {
		// A null list gives null, an empty list gives "", and ["a","b"] gives "a,b".
		if (stringList != null) {
			StringBuilder result = new StringBuilder();
			boolean flag = false;
			for (String string : stringList) {
				if (flag) {
					result.append(",");
				} else {
					flag = true;
				}
				// Elements are appended unescaped, so one containing a comma splits into several
				// when read back by parseStr2List, and a null element is written as "null".
				result.append(string);
			}
			return result.toString();
		}
		return null;
	}
}
