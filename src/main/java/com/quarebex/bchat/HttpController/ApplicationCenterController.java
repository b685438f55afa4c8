/*
 * Posts app-center requests to APP_URL. Each method builds a JSON body, sends it through getEntity
 * under an action name, and reports back through AppCallBack or a toast. The list queries turn
 * every result.data element into DBListUserApps or DBAppInfoDtos with Gson. The add and delete
 * calls report only success or failure. One shared instance keeps the Context it was built with
 * and uses it for callbacks, resources and toasts.
 */
package com.quarebex.bchat.HttpController;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.AppCallBack;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBAppInfoDtos;
import com.quarebex.bchat.db.bean.DBListUserApps;
import com.quarebex.bchat.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationCenterController extends ParentController {
	private static ApplicationCenterController instance = null;
	/**
	 * Set once in the constructor and never replaced, so it stays the first context passed to
	 * getInstance.
	 */
	private Context appContext;

	/**
	 * synchronized, so concurrent first calls build only one instance. Once it exists, the context
	 * argument is ignored.
	 */
	public synchronized static ApplicationCenterController getInstance(
			Context context) {

		if (instance == null) {
			instance = new ApplicationCenterController(context);
		}
		return instance;
	}

	public ApplicationCenterController(Context context) {
		this.appContext = context;
	}


	public void queryListCompanyApps(AQuery aq,Long userId,Long searchUserId,Long companyId){
		// Android's org.json drops a key when put is given null, so a null id leaves that key out
		// of the body.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userId);//登陆na用户id
			jsonObj.put("searchUserId", searchUserId);//查询用id
			jsonObj.put("companyId", companyId);//公司Id
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.APP_URL, "application/json",
				getEntity("listCompanyApps", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						LogUtil.LuoYiLog().i("查询公司的应用中心列表:" + json);
						if (status.getCode() == 200 && json != null) {
						} else {
							// A non-200 status or null body is reported only by this toast;
							// nothing is passed back to the caller.
							MyToast(appContext,
									appContext.getResources().getString(
											R.string.network_error));
						}
					}
				});
	}

	public void queryListDepartmentApps(AQuery aq,Long userId,Long departmentId){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userId);//登陆na用户id
			jsonObj.put("departmentId", departmentId);//部门Id
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.APP_URL, "application/json",
				getEntity("listDepartmentApps", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						LogUtil.LuoYiLog().i("查询部门的应用中心列表:" + json);
						if (status.getCode() == 200 && json != null) {
						} else {
							MyToast(appContext,
									appContext.getResources().getString(
											R.string.network_error));
						}
					}
				});
	}

	/**
	 * 查询我的应用列表
	 * @param aq
	 * @param userId
	 * @param searchUserId
	 * @param appCallBack
	 */
	public void queryListUserApps(AQuery aq,String userId,String searchUserId, final AppCallBack appCallBack){
		// The callback's flag tells the cases apart. false means the request failed. true with a
		// list means it was parsed. true with null means the reply could not be read as expected.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userId);//登陆na用户id
			jsonObj.put("searchUserId", searchUserId);//查询用id
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.APP_URL, "application/json",
				getEntity("listUserApps", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						LogUtil.LuoYiLog().i("查询用户的应用中心列表:" + json);
						if (status.getCode() == 200 && json != null) {
							try {
								List<DBListUserApps> myApplist = new ArrayList<DBListUserApps>();
								// A reply without a result object throws here and ends in
								// myAppBack(null, true).
								JSONObject str = json.getJSONObject("result");
								// An absent or JSON-null data gives an empty list with true, so
								// "no apps" stays distinct from a parse failure (null).
								if(!str.isNull("data")){
									JSONArray newStr = str.getJSONArray("data");
									for(int i = 0; i < newStr.length(); i++){
										// getString turns each array element back into JSON text,
										// and Gson maps that text onto DBListUserApps.
										myApplist.add(new Gson().fromJson(newStr.getString(i), DBListUserApps.class));
									}
								}
								appCallBack.myAppBack(myApplist, true);
							}catch (JSONException e){
								appCallBack.myAppBack(null , true);
								e.printStackTrace();
							}
						} else {
							appCallBack.myAppBack(null , false);
						}
					}
				});
	}

	/**
	 * 根据相应的应用id查询应用详情
	 * @param aq
	 * @param userId
	 * @param appCallBack
	 */
	public void querySearchAppInfos(AQuery aq,String userId, List<Long> appIds, final AppCallBack appCallBack){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userId);//登陆的用户id
			JSONArray arr=new JSONArray();
			// Ids are unboxed and sent as a JSON array in list order, so a list of 3 and 7 gives
			// "appIds":[3,7].
			for (long appIdsLong : appIds) {
				arr.put(appIdsLong);
			}
			jsonObj.put("appIds", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.APP_URL, "application/json",
				getEntity("searchAppInfos", jsonObj),
				org.json.JSONObject.class, new BaseAjaxCallback<org.json.JSONObject>(appContext) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						LogUtil.LuoYiLog().i("查询应用详情(1):" + json);
						if (status.getCode() == 200 && json != null) {
							try{
								List<DBAppInfoDtos>  applist = new ArrayList<DBAppInfoDtos>();
								JSONObject str = json.getJSONObject("result");
								// Unlike queryListUserApps, a missing data array throws here and
								// ends in searchAppBack(null, true), not an empty list.
								JSONArray newStr = str.getJSONArray("data");
								for(int i = 0; i < newStr.length(); i++){
									applist.add(new Gson().fromJson(newStr.getString(i), DBAppInfoDtos.class));
								}
								appCallBack.searchAppBack(applist, true);
							}catch (JSONException e){
								appCallBack.searchAppBack(null, true);
								e.printStackTrace();
							}
						} else {
							appCallBack.searchAppBack(null, false);
						}
					}
				});
	}

	/**
	 * 查询所有应用
	 * @param aq
	 * @param userId
	 * @param step
	 * @param appCallBack
	 */
	public void querySearchIncrementalAppInfos(AQuery aq,String userId,long updateTime,Integer step,Integer upOrDownTag,  final AppCallBack appCallBack){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userId);//登陆的用户id
			jsonObj.put("updateTime", updateTime);//更新时间
			jsonObj.put("step", step);//请求数据条数
			// The key is sent as "upOrdown", spelled differently from the parameter name.
			jsonObj.put("upOrdown", upOrDownTag);//分页标记
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.APP_URL, "application/json",
				getEntity("searchIncrementalAppInfos", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						LogUtil.LuoYiLog().i("查询所有应用:" + json);
						if (status.getCode() == 200 && json != null) {
							try {
								List<DBAppInfoDtos> applist = new ArrayList<DBAppInfoDtos>();
								JSONObject str = json.getJSONObject("result");
								// In this reply the list sits one level deeper, at
								// result.data.appInfoDtos. If any level is missing, the result is
								// appInfoBack(null, true).
								JSONObject newStr = str.getJSONObject("data");
								JSONArray arrayNewStr = newStr.getJSONArray("appInfoDtos");
								for (int i = 0; i < arrayNewStr.length(); i++) {
									applist.add(new Gson().fromJson(arrayNewStr.getString(i), DBAppInfoDtos.class));
								}
								appCallBack.appInfoBack(applist, true);
							}catch (JSONException e){
								appCallBack.appInfoBack(null, true);
								e.printStackTrace();
							}
						} else {
							appCallBack.appInfoBack(null, false);
						}
					}
				});
	}

	/**
	 * 把应用加入我的应用
	 * @param aq
	 * @param userId
	 * @param appCallBack
	 */
	public void addMyApps(AQuery aq,String userId,List<Long> appIds, final AppCallBack appCallBack){
		// The body has the same shape as in querySearchAppInfos: userId plus the appIds array in
		// list order.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userId);//登陆的用户id
			JSONArray arr=new JSONArray();
			for (long appIdsLong : appIds) {
				arr.put(appIdsLong);
			}
			jsonObj.put("appIds", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.APP_URL, "application/json",
				getEntity("addUserApps", jsonObj),
				org.json.JSONObject.class, new BaseAjaxCallback<org.json.JSONObject>(appContext) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						// The reply body is not read, so any 200 with a parseable JSON body counts
						// as success.
						if (status.getCode() == 200 && json != null) {
							appCallBack.addAppBack(true);
						} else {
							appCallBack.addAppBack(false);
						}
					}
				});
	}

	/**
	 * 根据应用id从我的应用删除
	 * @param aq
	 * @param userId
	 * @param appCallBack
	 */
	public void deleteDelayTask(AQuery aq,String userId,List<Long> appIds, final AppCallBack appCallBack){
		// Builds the same body as addMyApps; only the action name, "deleteUserApps", differs.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userId);//登陆的用户id
			JSONArray arr=new JSONArray();
			for (long appIdsLong : appIds) {
				arr.put(appIdsLong);
			}
			jsonObj.put("appIds", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.APP_URL, "application/json",
				getEntity("deleteUserApps", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						// As in addMyApps, success depends only on the status and on a body being
						// present.
						if (status.getCode() == 200 && json != null) {
							appCallBack.deleteAppBack(true);
						} else {
							appCallBack.deleteAppBack(false);
						}
					}
				});
	}
}
