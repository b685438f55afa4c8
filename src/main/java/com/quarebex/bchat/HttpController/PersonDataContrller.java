/*
 * Wraps three user-profile requests, each sent through a caller-supplied AQuery: a file upload, a
 * profile fetch and a profile update. Each one parses the JSON reply with Gson into a response
 * entity and passes it to the matching PresonDataInterfaces method. When the status is not 200 or
 * the body is null, it shows the network_error toast instead. Upload and update show the shared
 * LoadingDialog before sending and cancel it first in the callback, while the fetch shows none;
 * getInstance must run first so the dialog exists.
 */
package com.quarebex.bchat.HttpController;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.PresonDataInterfaces;
import com.quarebex.bchat.LoadingDialog;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.FileUploadState;
import com.quarebex.bchat.SeiviceReturn.UserInfoEntity;
import com.quarebex.bchat.SeiviceReturn.UserInfoUpdateEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDataContrller extends ParentController {
	private static PersonDataContrller instance = null;
	/**
	 * Set only in the constructor, so through getInstance it stays the context of the first
	 * caller; every callback's toasts and resource lookups use it.
	 */
	private Context appContext;
	/**
	 * Static and rebuilt on every getInstance call, even when the instance already exists, so it
	 * always belongs to the latest caller's context.
	 */
	private static LoadingDialog dialog;

	public static synchronized PersonDataContrller getInstance(Context context) {
		if (instance == null) {
			instance = new PersonDataContrller(context);
		}
		dialog = new LoadingDialog(context);
		return instance;
	}

	public PersonDataContrller(Context context) {
		this.appContext = context;
	}

	/** ****************
	 * 上传文件
	 * 
	 * @param aq
	 * @param filepath
	 ******************/
	public void uploadFile(AQuery aq, String filepath,
			final PresonDataInterfaces presonDataInterfaces) {
		// Captured locally so the callback cancels the same dialog it showed, even if a later
		// getInstance call has replaced the static field in the meantime.
		final LoadingDialog shownDialog = dialog;
		shownDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		File file = new File(filepath);
		params.put("file", file);
		params.put("moudle ", "user/pic");
		JSONObject jsonObjec = new JSONObject();
		params.put("jsonrpc",
				getFileEntity("user.upDateUserIcon", jsonObjec));
		aq.ajax(getFTPURL(), params, JSONObject.class,
				new BaseAjaxCallback<JSONObject>(appContext) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						shownDialog.cancel();
						// Success needs both HTTP 200 and a parsed body; in any other case the
						// method only toasts and presonDataIble is not called.
						if (status.getCode() == 200 && json != null) {
							Gson gson = new Gson();
							FileUploadState myjson = gson.fromJson(
									json.toString(), FileUploadState.class);
							presonDataInterfaces.presonDataIble(myjson);
						} else {
							MyToast(appContext,
									appContext.getResources().getString(
											R.string.network_error));
						}

					}
				});
	}

	public void getPresonData(AQuery aq,
			final PresonDataInterfaces presonDataInterfaces) {
		JSONObject jsonObj = new JSONObject();
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("user.getUserInfos", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(appContext) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							Gson gson = new Gson();
							UserInfoEntity myjson = gson.fromJson(
									json.toString(), UserInfoEntity.class);
							presonDataInterfaces.getPresonDataIble(myjson);
						} else {
							MyToast(appContext,
									appContext.getResources().getString(
											R.string.network_error));
						}

					}
				});
	}

	public void updatePresonData(AQuery aq,
			UserInfoEntity.Result.UserInfo userInfoes, String userAlias, String designer,
			String birthday, String sex, String iphoneNumber, String email,
			final PresonDataInterfaces presonDataInterfaces) {
		
		// Blank or null inputs fall back to the current profile values for these four fields only.
		// designer and email are sent exactly as passed, empty included, and userIcon always comes
		// from userInfoes.
		if(TextUtils.isEmpty(userAlias)){
			userAlias = userInfoes.userAlias;
		}
		if(TextUtils.isEmpty(birthday)){
			birthday = userInfoes.birthday;
		}
		if(TextUtils.isEmpty(sex)){
			sex = userInfoes.sex;
		}
		
		if(TextUtils.isEmpty(iphoneNumber)){
			iphoneNumber = userInfoes.iphoneNumber;
		}
		JSONObject jsonObj = new JSONObject();
		JSONObject userInfos = new JSONObject();
		try {
			userInfos.put("userIcon", userInfoes.userIcon);
			userInfos.put("userAlias", userAlias);
			userInfos.put("designer", designer);
			userInfos.put("birthday", birthday);
			userInfos.put("sex", sex);
			userInfos.put("iphoneNumber", iphoneNumber);
			userInfos.put("email", email);
			jsonObj.put("userInfos", userInfos);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final LoadingDialog shownDialog = dialog;
		shownDialog.show();
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("user.updateUserInfo", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(appContext) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						shownDialog.cancel();
						if (status.getCode() == 200 && json != null) {

							Gson gson = new Gson();
							UserInfoUpdateEntity userInfoUpdateEntity = gson
									.fromJson(json.toString(),
											UserInfoUpdateEntity.class);

							// A reply missing result or userInfoUpdateResult ends here with
							// neither a toast nor a callback.
							if (userInfoUpdateEntity != null
									&& userInfoUpdateEntity.result != null
									&& userInfoUpdateEntity.result.userInfoUpdateResult != null) {
								UserInfoUpdateEntity.Result.UpdateResult userInfoUpdateResult = userInfoUpdateEntity.result.userInfoUpdateResult;
								// Only the string "1" counts as success; any other value shows a
								// failure toast and skips updatePresonDataIble.
								if (userInfoUpdateResult.success.equals("1")) {
									presonDataInterfaces.updatePresonDataIble();
								} else {
									MyToast(appContext, "修改失败！");
								}
							}
						} else {
							MyToast(appContext,
									appContext.getResources().getString(
											R.string.network_error));
						}

					}
				});
	}

}
