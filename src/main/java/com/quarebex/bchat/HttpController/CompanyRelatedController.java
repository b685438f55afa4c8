/*
 * Sends company-related JSON requests through AQuery and turns the replies into screen changes or
 * callbacks: checking a scanned QR code, entering or applying to a company, joining a company from
 * a QR code, and listing the other companies the account has joined. Each public method builds a
 * JSON body, posts it to Constant.BASE_URL under a named operation via getEntity, and handles the
 * reply in a BaseAjaxCallback. Successful company entry writes shared state
 * (Constant.DATABASE_NAME, Constant.FTP_URL, App user info, saved service data) before starting
 * Main. Failures go through Error, which resumes the scanner when the context is the QR scan
 * screen.
 */
package com.quarebex.bchat.HttpController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.MainCompanyCallBack;
import com.quarebex.bchat.Interfaces.QrcodeCallback;
import com.quarebex.bchat.Login.WebAudit;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.Other.ControllerHelper;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.MainCompanyEntity;
import com.quarebex.bchat.SeiviceReturn.QrcodeEntity;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.zxing.qrcodescan.QrCodeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业相关控制器
 * 
 */
public class CompanyRelatedController extends ParentController {

	/**
	 * Shared controller, created on the first getInstance call and reused afterwards.
	 */
	private static CompanyRelatedController instance;

	public static CompanyRelatedController getInstance() {
		if (instance == null) {
			instance = new CompanyRelatedController();
		}
		return instance;
	}

	/**
	 * 扫描二维码后
	 * 
	 * @param mContext
	 * @param aq
	 * @param companyid
	 * @param departmentid
	 * @param qrcode
	 * @param qrCallback
	 */
	public void getInfosByScanQRCode(final Context mContext, AQuery aq,
			final String companyid, final String departmentid,
			final String qrcode, final QrcodeCallback qrCallback) {
		// loadingCancel is called on every path of the callback below, so this indicator is closed
		// whether the code is invalid, parsing fails or the request fails.
		loadingShow(mContext, "扫描中");
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("companyId", companyid);
			jsonObj.put("departmentId", departmentid);
			jsonObj.put("qrCode", qrcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// JSONException while filling the body is only printed, so the request is still sent with
		// whatever fields were set.
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"user.getInfosByScanQRCode", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(mContext) {

					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						// A reply counts as usable only with HTTP 200 and a non-null body;
						// anything else goes to the else branch.
						if (status.getCode() == 200 && json != null) {
							QrcodeEntity entity = new QrcodeEntity();
							try {
								JSONObject result = json
										.getJSONObject("result");
								// Matches only when "success" holds the string "0"; the cast below
								// requires mContext to be a QrCodeActivity.
								if ("0".equals(result.get("success"))) {
									loadingCancel();
									((QrCodeActivity) mContext)
											.showDialog("您的二维码无效");
									return;
								}
								entity.setCompanyId(companyid);
								entity.setDepartmentid(departmentid);
								// The entity is filled from the top-level result first, and
								// company details are added only when companyInfos is present and
								// not null.
								entity.setQrCodeStatus(isEmpty(result,
										"qrCodeStatus"));
								entity.setApplyStatus(isEmpty(result,
										"applyStatus"));
								entity.setApplyId(isEmpty(result, "applyId"));
								// Without companyInfos, the company and department names and the
								// isCheck, isExists, isJoin and isFull flags stay unset, and the
								// entity is still passed to the callback.
								if (!result.isNull("companyInfos")) {
									JSONObject companyInfos = result
											.getJSONObject("companyInfos");
									entity.setCompanyName(isEmpty(companyInfos,
											"companyName"));
									entity.setDepartmentName(isEmpty(
											companyInfos, "departmentName"));
									entity.setIsCheck(isEmpty(companyInfos,
											"isCheck"));
									entity.setIsExists(isEmpty(companyInfos,
											"isExists"));
									entity.setIsJoin(isEmpty(companyInfos,
											"isJoin"));
									entity.setIsFull(isEmpty(companyInfos,
											"isFull"));
								}
							} catch (JSONException e) {
								// On a malformed reply the callback is not invoked, and Error
								// resumes the scanner preview if mContext is the scan screen.
								loadingCancel();
								Error(mContext);

								e.printStackTrace();
								return;
							}
							// This runs only when the response was parsed without a
							// JSONException.
							loadingCancel();
							qrCallback.qrcodeCallback(entity);
						} else {
							// 如果返回码不是200，继续扫一扫
							loadingCancel();
							MyToast(context, context.getResources().getString(
									R.string.network_error));
							((QrCodeActivity) mContext).continuePreview();
						}
					}
				});
	}

	/**
	 * 跳转公司
	 * 
	 * @param mContext
	 * @param companyId
	 */
	public void gotoCompanyById(final Context mContext, AQuery aq,
			final String companyId, final String applyStatus,
			final String applyId) {
		// The push registration id is sent as deviceUuid; when it is empty, the value saved under
		// "UMengId" is used instead.
		String UMengId = App.getInstance().mPushAgent.getRegistrationId();
		if (TextUtils.isEmpty(UMengId))
			UMengId = App.getInstance().GetServiceData("UMengId");
		// With no applyStatus, no request is made; the loading indicator is closed and the network
		// error is shown right away.
		if (TextUtils.isEmpty(applyStatus)) {
			loadingCancel();
			Error(mContext);
		} else {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("companyId", companyId);
				jsonObj.put("status", applyStatus);
				jsonObj.put("applyId", applyId);
				jsonObj.put("deviceUuid", UMengId);
				jsonObj.put("type", "android");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The progress view with id R.id.progress is attached to this request in addition to
			// loadingShow.
			loadingShow(mContext);
			aq.progress(R.id.progress).post(Constant.BASE_URL, "application/json", getEntity(
					"user.gotoCompanyById", jsonObj), JSONObject.class,
					new BaseAjaxCallback<JSONObject>(mContext) {

						@Override
						public void myCallback(String url, JSONObject json,
								AjaxStatus status) {
							// The indicator is closed first, so every branch below runs with it
							// already dismissed.
							loadingCancel();
							if (status.getCode() == 200 && json != null) {
								try {
									// applyStatus picks the branch: 0 logs into the company, 1
									// opens the audit page, and any other number does nothing.
									int TAG = Integer.parseInt(applyStatus);
									String operationResult = json
											.getJSONObject("result")
											.getJSONObject("operationResult")
											.toString();
									ReturnjoinResult.Result data = new Gson()
											.fromJson(operationResult,
													ReturnjoinResult.Result.class);
									switch (TAG) {
									case 0:
										if (data != null) {
											// The loginInfo from the reply is converted to a
											// ReturnUserlogin, and nothing changes unless
											// CheckLogin accepts it.
											ReturnUserlogin login = Utils.ReturnUserloginV133ReturnUserlogin(data.loginInfo);
											if (ControllerHelper.getInstance(
													mContext).CheckLogin(login)) {
												ControllerHelper.getInstance(
														mContext).clearData();
												// FTP_URL is replaced only when the reply carries a
												// non-empty upload URL; otherwise the previous value
												// stays.
												if (!TextUtils
														.isEmpty(login.result.loginResultInfo.uploadInfos.uploadUrl))
													Constant.FTP_URL = login.result.loginResultInfo.uploadInfos.uploadUrl;
												String companyId = login.result.loginResultInfo.companyId;
												// A company id of "0" or empty leaves DATABASE_NAME
												// and the saved CompanyId unchanged.
												if (!TextUtils
														.isEmpty(companyId)
														&& !companyId
																.equals("0")) {
													// Example: userId "34" and companyId "12" give
													// DATABASE_NAME "34_12".
													Constant.DATABASE_NAME = login.result.loginResultInfo.userId
															+ "_" + companyId;
													ControllerHelper
															.getInstance(
																	mContext)
															.SaveCompanyId(
																	"CompanyId",
																	companyId);
												}
												App.getInstance().setUserInfo(
														login);
												ControllerHelper.getInstance(
														mContext)
														.SaveServiceData(
																"UserInfo",
																operationResult);
												// Any running main activity is finished before the
												// new Main is started, so only one remains.
												if (App.getInstance()
														.getMainActivity() != null)
													App.getInstance()
															.getMainActivity()
															.finish();
												// These calls run after DATABASE_NAME and the user
												// info above have been updated.
												CCPSqliteManager
														.getInstance();
												App.getInstance()
														.changeDaoMaster(
																mContext);
												// FLAG_ACTIVITY_CLEAR_TOP is set here, and the
												// calling screen is finished; the cast requires
												// mContext to be an Activity.
												Intent intent = new Intent(
														mContext, Main.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												mContext.startActivity(intent);
												((Activity) mContext).finish();
											} else
												Error(mContext);
										}
										break;
									// Under review: WebAudit receives applyStatus "1" and the
									// applyinfo object from the reply.
									case 1:
										// 审核中
										Intent intent = new Intent(mContext,
												WebAudit.class);
										intent.putExtra("applyStatus", "1");
										intent.putExtra("ApplyInfo",
												data.applyinfo);
										mContext.startActivity(intent);
										break;
									default:
										break;
									}
								} catch (JsonSyntaxException e) {
									Error(mContext);
									e.printStackTrace();
								} catch (JSONException e) {
									Error(mContext);
									e.printStackTrace();
								}
							} else {
								// On a failed request, a Main context also calls bindService after
								// the error is shown.
								Error(mContext);
								if(mContext instanceof Main)
									((Main) mContext).bindService();
							}
						}
					});
		}
	}

	/**
	 * Shared failure handler: when the context is the QR scan screen, scanning resumes before the
	 * network error message is shown.
	 */
	private void Error(Context context) {
		if (context instanceof QrCodeActivity) {
			((QrCodeActivity) context).continuePreview();
		}
		MyToast(context, context.getResources()
				.getString(R.string.network_error));
	}

	/**
	 * 加入公司
	 * 
	 * @param mContext
	 * @param aq
	 * @param companyid
	 * @param departmentid
	 * @param isCheck
	 */
	public void joinCompanyAndDepart(final Context mContext, AQuery aq,
			final String companyid, final String departmentid,
			final String isCheck) {
		// Unlike the other methods, this one shows no loading indicator of its own.
		String UMengId = App.getInstance().mPushAgent.getRegistrationId();
		if (TextUtils.isEmpty(UMengId))
			UMengId = App.getInstance().GetServiceData("UMengId");
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("companyId", companyid);
			jsonObj.put("departmentId", departmentid);
			jsonObj.put("isCheck", isCheck);
			jsonObj.put("deviceUuid", UMengId);
			jsonObj.put("type", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The join request uses the same deviceUuid fallback as gotoCompanyById.
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"user.joinCompany4QRCode", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(mContext) {

					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							try {
								// When isCheck is "1", the join needs approval, so the reply's
								// applyinfo goes to WebAudit; any other value logs straight into
								// the company.
								if ("1".equals(isCheck)) {
									ReturnjoinResult.Result.ApplyInfo applyInfo = new Gson().fromJson(
											json.getJSONObject("result")
													.getJSONObject(
															"operationResult")
													.getJSONObject("applyinfo")
													.toString(),
											ReturnjoinResult.Result.ApplyInfo.class);
									Intent intent = new Intent(mContext,
											WebAudit.class);
									intent.putExtra("applyStatus", isCheck);
									intent.putExtra("ApplyInfo", applyInfo);
									mContext.startActivity(intent);
								} else {
									// The whole operationResult is kept as a string so that it can
									// be saved under "UserInfo" below.
									String operationResult = json
											.getJSONObject("result")
											.getJSONObject("operationResult")
											.toString();
									String loginInfo = json
											.getJSONObject("result")
											.getJSONObject("operationResult")
											.getJSONObject("loginInfo")
											.toString();
									ReturnjoinResult.Result.JoinResult data = new Gson().fromJson(
											loginInfo, ReturnjoinResult.Result.JoinResult.class);
									// loginInfo is parsed as a JoinResult and converted, without
									// the CheckLogin step that gotoCompanyById uses.
									ReturnUserlogin login = Utils.ReturnUserloginV133ReturnUserlogin(data);
									String companyId = login.result.loginResultInfo.companyId;
									// The same rule as in gotoCompanyById: an empty id or "0"
									// leaves the database name and saved CompanyId unchanged.
									if (!TextUtils.isEmpty(companyId)
											&& !companyId.equals("0")) {
										Constant.DATABASE_NAME = login.result.loginResultInfo.userId
												+ "_" + companyId;
										ControllerHelper.getInstance(mContext)
												.SaveCompanyId("CompanyId",
														companyId);
									}
									App.getInstance().setUserInfo(login);
									ControllerHelper.getInstance(mContext)
											.SaveServiceData("UserInfo",
													operationResult);
									// Main is started without extra flags; the calling screen is
									// finished, so mContext must be an Activity.
									Intent intent = new Intent(mContext,
											Main.class);
									mContext.startActivity(intent);
									((Activity) mContext).finish();
								}
							} catch (JsonSyntaxException e1) {
								Error(mContext);
								e1.printStackTrace();
							} catch (JSONException e1) {
								Error(mContext);
								e1.printStackTrace();
							}
						} else {
							MyToast(context, context.getResources().getString(
									R.string.network_error));
						}
					}
				});
	}

	/**
	 * 获取账号已加入的公司信息
	 * 
	 * @param mContext
	 * @param back
	 */
	public void getJoinedCompanyList(final Context mContext, AQuery aq,
			final MainCompanyCallBack back) {
		// The request body is an empty JSON object; the operation name alone selects the data.
		loadingShow(mContext);
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"user.getJoinedCompanyList", new JSONObject()),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(mContext) {

					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {

						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							try {
								JSONArray companyList = json.getJSONObject(
										"result")
										.getJSONArray("companyList");
								List<MainCompanyEntity> list = new ArrayList<MainCompanyEntity>();
								boolean currentNew = false;
								// Stays empty when any link in the App user info chain is null, so
								// in that case no company is filtered out below.
								String currentCompanyId = "";
								if (App.getInstance() != null
										&& App.getInstance().getUserInfo() != null
										&& App.getInstance().getUserInfo().result != null
										&& App.getInstance().getUserInfo().result.loginResultInfo != null)
									currentCompanyId = App.getInstance()
											.getUserInfo().result.loginResultInfo.companyId;
								// Each entry is read field by field; a missing or mistyped field
								// throws JSONException, and the catch then drops the whole list.
								for (int i = 0; i < companyList.length(); i++) {
									MainCompanyEntity entity = new MainCompanyEntity();
									String companyId = companyList
											.getJSONObject(i).getString(
													"companyId");
									// Entries with an empty companyId are skipped before any other
									// field is read.
									if (!TextUtils.isEmpty(companyId)) {
										int remindCount = companyList
												.getJSONObject(i).getInt(
														"remindCount");
										entity.setApplyId(companyList
												.getJSONObject(i).getInt(
														"applyId"));
										entity.setCompanyId(Long
												.parseLong(companyId));
										entity.setCompanyName(companyList
												.getJSONObject(i).getString(
														"companyName"));
										entity.setCompanyStatus(companyList
												.getJSONObject(i).getInt(
														"companyStatus"));
										entity.setIsChecked(companyList
												.getJSONObject(i).getString(
														"isChecked"));
										entity.setRemindCount(remindCount);
										entity.setStatus(companyList
												.getJSONObject(i).getString(
														"status"));
										// The current company is left out. Example: current "5",
										// entries 5 (remind 3), 7 (remind 0), 9 (remind 2) give
										// list [7, 9] and currentNew true, because of company 9.
										if (!companyId.equals(currentCompanyId)) {
											list.add(entity);
											if (remindCount > 0)
												currentNew = true;
										}
									}
								}
								// The callback is not invoked when no other company remains, so
								// the caller gets nothing rather than an empty list.
								if (list.size() > 0)
									back.callBack(list, currentNew);
							} catch (JSONException e) {
								// A parse failure only shows the network error and does not reach
								// the callback.
								MyToast(context, context.getResources()
										.getString(R.string.network_error));
								e.printStackTrace();
							}
						} else {
							MyToast(context, context.getResources().getString(
									R.string.network_error));
						}
					}
				});
	}

}
