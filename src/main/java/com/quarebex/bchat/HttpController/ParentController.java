/*
 * Base for the HTTP controllers. It wraps request parameters in a JSON-RPC 2.0 body carrying an
 * auth value from App, and reads optional JSON fields with fallback defaults. It also holds one
 * loading dialog per controller instance. Subclasses call loadingShow before posting and
 * loadingCancel in the response callback.
 */
package com.quarebex.bchat.HttpController;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quarebex.bchat.App;
import com.quarebex.bchat.LoadingDialog;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentController {

	/**
	 * Builds {"method", "id": "1", "jsonrpc": "2.0", "params", "auth"} and encodes it as UTF-8.
	 * For example, "user.getInfoById" with {"userId": 5} is sent with App's AUTH value.
	 */
	public StringEntity getEntity(String method, JSONObject jObj) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("method", method);
			jsonObj.put("id", "1");
			jsonObj.put("jsonrpc", "2.0");
			jsonObj.put("params", jObj);
			// These company and account methods send accountToken instead of AUTH, e.g.
			// "user.joinCompany" gets accountToken.
			if (method.equals("user.gotoCompanyById") || method.equals("user.getRelatedCompanyList")
					|| method.equals("user.buildCompany") || method.equals("user.joinCompany")
					|| method.equals("user.findMyPassword") || method.equals("user.companyCheckExist")
					|| method.equals("user.cancelCompanyVerifyV13") || method.equals("user.resetCompanyVerifyV13")
					|| method.equals("user.getInfosByScanQRCode") || method.equals("user.joinCompany4QRCode")
					|| method.equals("user.getJoinedCompanyList")) {
				jsonObj.put("auth", App.getInstance().accountToken);

			} else {
				jsonObj.put("auth", App.getInstance().AUTH);
			}

			System.out.println(method);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObj.toString(), "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}

		return entity;
	}
	
	/**
	 * Same envelope built with fastjson. Its list leaves out "user.getJoinedCompanyList", so that
	 * method gets AUTH here but accountToken from getEntity.
	 */
	public StringEntity getFastJsonEntity(String method, com.alibaba.fastjson.JSONObject jsonObject){
		com.alibaba.fastjson.JSONObject jsonObj = new com.alibaba.fastjson.JSONObject();
		jsonObj.put("method", method);
		jsonObj.put("id", "1");
		jsonObj.put("jsonrpc", "2.0");
		jsonObj.put("params", jsonObject);
		if (method.equals("user.gotoCompanyById") || method.equals("user.getRelatedCompanyList")
				|| method.equals("user.buildCompany") || method.equals("user.joinCompany")
				|| method.equals("user.findMyPassword") || method.equals("user.companyCheckExist")
				|| method.equals("user.cancelCompanyVerifyV13") || method.equals("user.resetCompanyVerifyV13")
				|| method.equals("user.getInfosByScanQRCode") || method.equals("user.joinCompany4QRCode")) {
			jsonObj.put("auth", App.getInstance().accountToken);

		} else {
			jsonObj.put("auth", App.getInstance().AUTH);
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObj.toString(), "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}

		return entity;
	}
	
	/**
	 * 上传文件
	 */
	public JSONObject getFileEntity(String method, JSONObject jObj) {
		// Returns the envelope as a JSONObject instead of an entity. Its id is the number 1 rather
		// than the string "1", and auth is always AUTH.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("method", method);
			jsonObj.put("id", 1);
			jsonObj.put("jsonrpc", "2.0");
			jsonObj.put("params", jObj);
			jsonObj.put("auth", App.getInstance().AUTH);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	public String getFTPURL() {
		// Needs the logged-in user info to be loaded, since every link in this field chain is
		// dereferenced.
		String uploadUrl = App.getInstance().getUserInfo().result.loginResultInfo.uploadInfos.uploadUrl;
		// A null or empty configured URL falls back to the built-in upload address.
		if(TextUtils.isEmpty(uploadUrl)){
			uploadUrl = "http://ftp1.upload.example/files/phoneFileUpload";
		}	
		return uploadUrl;
	}

	/**
	 * true gives "1" and false gives "0". A missing key, or a value getBoolean rejects, gives
	 * null.
	 */
	public String isEmptyBoolean(JSONObject obj, String str) {
		if (obj.has(str)) {
			try {
				boolean jsonBoolean = obj.getBoolean(str);
				if (jsonBoolean) {
					return "1";
				} else {
					return "0";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * A missing key gives null. getString returns numbers and booleans in their text form, e.g. 5
	 * becomes "5".
	 */
	public String isEmpty(JSONObject obj, String str) {
		if (obj.has(str)) {
			try {
				return obj.getString(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 0 is returned both for a missing key and for a stored 0, so callers cannot tell the two
	 * apart.
	 */
	public long isEmptyLong(JSONObject obj, String str) {
		if (obj.has(str)) {
			try {
				return obj.getLong(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * The value is read as an int and widened to long, so a number outside int range does not come
	 * back intact.
	 */
	public long isEmptyInt(JSONObject obj, String str) {
		if (obj.has(str)) {
			try {
				return obj.getInt(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Returns boxed 0.0 when the key is missing or not numeric.
	 */
	public Double isEmptyDouble(JSONObject obj, String str) {
		if (obj.has(str)) {
			try {
				return obj.getDouble(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0.0;
	}

	public void MyToast(Context context, CharSequence text) {
		Toast m_toast;
		m_toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		m_toast.show();
	}

	/**
	 * One dialog per controller instance. Subclasses are reached through getInstance, so all their
	 * requests share it.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * A dialog that is still showing is kept, so repeated calls do not stack dialogs. With a null
	 * context the dialog is created but not shown.
	 */
	public void loadingShow(Context context) {
		if (loadingDialog != null) {
			if (!loadingDialog.isShowing()) {
				loadingDialog = new LoadingDialog(context);
				loadingDialog.show();
			}
		} else {
			loadingDialog = new LoadingDialog(context);
			if (context != null) {
				loadingDialog.show();
			}
		}
	}

	/**
	 * Same as the one-argument form with custom text, but it shows the new dialog even when
	 * context is null.
	 */
	public void loadingShow(Context context, String content) {
		if (loadingDialog != null) {
			if (!loadingDialog.isShowing()) {
				loadingDialog = new LoadingDialog(context, content);
				loadingDialog.show();
			}
		} else {
			loadingDialog = new LoadingDialog(context, content);
			loadingDialog.show();
		}
	}

	/**
	 * The reference is kept after cancelling. isLoading then reports false, and the next
	 * loadingShow builds a new dialog.
	 */
	public void loadingCancel() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	public boolean isLoading() {
		if (loadingDialog != null) {
			return loadingDialog.isShowing();
		} else {
			return false;
		}
	}

}
