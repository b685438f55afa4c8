/*
 * Sends attendance-policy requests as JSON posts to Constant.Sign_URL: read, create, update,
 * delete, address change, scope mapping and manager check. They go through a static AQuery and
 * Context that getInstance replaces on every call, so getInstance must run before each use. Write
 * operations call loadingShow before posting and loadingCancel first in the callback, then read
 * result.status; on "SUCCESS" they set REFRESH as the caller's result and finish that activity.
 * Read operations hand parsed data to a callback interface instead. A non-200 status or null body
 * shows the network_error toast.
 */
package com.quarebex.bchat.HttpController;

import android.app.Activity;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.CommonCallbackListener;
import com.quarebex.bchat.Interfaces.SignPolicyCallBack;
import com.quarebex.bchat.Interfaces.WorkSignMapOfRuleCallBack;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignRuleAdresses;
import com.quarebex.bchat.SeiviceReturn.SignRuleData;
import com.quarebex.bchat.SeiviceReturn.SignRuleLocations;
import com.quarebex.bchat.SeiviceReturn.SignRulePolicy;
import com.quarebex.bchat.SeiviceReturn.WorkSignPolicyEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignManagerController extends ParentController {

	private static AQuery aq;
	private static Context mContext;
	/**
	 * Result code passed to setResult on the requesting activity just before it is finished after
	 * a successful write.
	 */
	public static final int REFRESH = 291;

	private static SignManagerController instance;

	/**
	 * Each call replaces the shared context and AQuery used by every later request. Toasts
	 * therefore act on the most recent caller's screen, while finish() acts on the requesting one.
	 */
	public static SignManagerController getInstance(Context context,
			AQuery aQuery) {
		if (instance == null) {
			instance = new SignManagerController();
		}
		mContext = context;
		aq = aQuery;
		return instance;
	}

	/**
	 * 获取公司设置的考勤规则
	 * 
	 * @param callBack
	 */
	public void getCompanySignPolicy(final SignPolicyCallBack callBack) {
		JSONObject jsonObject = new JSONObject();

		aq.post(Constant.Sign_URL, "application/json",
				getEntity("getCompanySignPolicy", jsonObject),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(mContext) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						// callBack runs exactly once on every path. It gets the parsed
						// SignRulePolicy when result.status is SUCCESS, and null for any other
						// status, a malformed result, or a network failure (which also toasts).
						if (status.getCode() == 200 && json != null) {
							JSONObject object;
							try {
								object = json.getJSONObject("result");
								String code = object.getString("status");
								if ("SUCCESS".equals(code)) {
									Gson gson = new Gson();
									// Gson maps the whole result object, status field included,
									// onto SignRulePolicy.
									SignRulePolicy rulePolicy = gson.fromJson(
											object.toString(),
											SignRulePolicy.class);
									callBack.callback(rulePolicy);
								} else {
									callBack.callback(null);
								}
							} catch (JSONException e) {
								callBack.callback(null);
								e.printStackTrace();
							}
						} else {
							MyToast(mContext, mContext.getResources()
									.getString(R.string.network_error));
							callBack.callback(null);
						}
					}
				});
	}

	/**
	 * 设置Sign位置
	 */
	public void changeSignAddress(SignRuleData ruleData) {
		// Does nothing at all, not even a toast, when ruleData is null, has no addresses, or its
		// first address has a null locations list.
		if (ruleData != null) {
			if (ruleData.getAddresses() != null
					&& ruleData.getAddresses().size() != 0
					&& ruleData.getAddresses().get(0).getLocations() != null) {
				// Only the first address is sent; any further addresses in ruleData are left out
				// of the request.
				List<SignRuleLocations> locations = ruleData.getAddresses()
						.get(0).getLocations();
				JSONObject jsonObject = new JSONObject();
				JSONArray addressArray = new JSONArray();
				JSONObject addressJo = new JSONObject();
				JSONArray locationArray = new JSONArray();
				JSONObject locationObject = null;
				try {
					// Each location becomes one latitude/longitude/radius object; an empty list
					// still sends an empty locations array.
					for (SignRuleLocations location : locations) {
						locationObject = new JSONObject();
						locationObject.put("latitude", location.getLatitude());
						locationObject
								.put("longitude", location.getLongitude());
						locationObject.put("radius", location.getRadius());
						locationArray.put(locationObject);
					}

					addressJo.put("locations", locationArray);
					addressJo.put("name", ruleData.getAddresses().get(0)
							.getName());
					addressArray.put(addressJo);
					jsonObject.put("policyId", ruleData.getPolicyId());
					// Only a future effect time is kept; one at or before now is sent as 0. For
					// example, with the clock at 5000 ms, effectTime 8000 is sent as 8000, while
					// 5000 and 3000 both become 0.
					if (ruleData.getEffectTime() > System.currentTimeMillis()) {
						jsonObject.put("effectTime", ruleData.getEffectTime());
					}else{
						jsonObject.put("effectTime", 0);
					}
					jsonObject.put("addresses", addressArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Pinned here because mContext is static and a later getInstance call may replace
				// it before the reply arrives. setResult and finish must reach the activity that
				// made the request, so this context has to be an Activity.
				final Context callerContext = mContext;
				loadingShow(mContext);
				aq.post(Constant.Sign_URL, "application/json",
						getEntity("changeSignAddress", jsonObject),
						JSONObject.class, new BaseAjaxCallback<JSONObject>(
								mContext) {
							@Override
							public void myCallback(String url,
									JSONObject json, AjaxStatus status) {
								// Cancelled before any branch so the loading indicator closes on
								// success, failure and network error alike.
								loadingCancel();
								if (status.getCode() == 200 && json != null) {
									try {
										JSONObject jsonObject2 = json
												.getJSONObject("result");
										String code = jsonObject2
												.getString("status");
										if (code.equals("SUCCESS")) {
											// Toasts use whatever mContext is current when the
											// reply lands, which may differ from callerContext.
											MyToast(mContext, "考勤规则设置成功!");
											((Activity) callerContext)
													.setResult(REFRESH);
											((Activity) callerContext).finish();
										} else {
											MyToast(mContext, "考勤规则设置失败!");
										}
									} catch (JSONException e) {
										MyToast(mContext, "考勤规则设置失败!");
										e.printStackTrace();
									}
								} else {
									MyToast(mContext, mContext.getResources()
											.getString(R.string.network_error));
								}
							}
						});
			}
		}
	}

	/**
	 * 创建考勤规则
	 * 
	 * @param ruleData
	 * @param withCompany
	 * @param departmentIds
	 * @param userIds
	 */
	public void createSignPolicy(SignRuleData ruleData, boolean withCompany,
			List<Long> departmentIds, List<Long> userIds) {
		// fastjson serializes the whole SignRuleData bean into signPolicyDto, so every property it
		// exposes goes into the request.
		com.alibaba.fastjson.JSONObject dateObject = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject
				.toJSON(ruleData);
		com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
		object.put("signPolicyDto", dateObject);
		object.put("withCompany", withCompany);
		com.alibaba.fastjson.JSONArray departmentArray = new com.alibaba.fastjson.JSONArray();
		// Null id lists are sent as empty arrays rather than left out.
		if (departmentIds != null) {
			for (long departmentId : departmentIds) {
				departmentArray.add(departmentId);
			}
		}
		object.put("departmentIds", departmentArray);
		com.alibaba.fastjson.JSONArray userArray = new com.alibaba.fastjson.JSONArray();
		if (userIds != null) {
			for (long userId : userIds) {
				userArray.add(userId);
			}
		}
		object.put("userIds", userArray);

		final Context callerContext = mContext;
		loadingShow(mContext);
		// The fastjson object goes through getFastJsonEntity, while the org.json payloads
		// elsewhere use getEntity.
		aq.post(Constant.Sign_URL, "application/json",
				getFastJsonEntity("createSignPolicy", object),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(mContext) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							try {
								JSONObject jsonObject2 = json
										.getJSONObject("result");
								String code = jsonObject2.getString("status");
								if (code.equals("SUCCESS")) {
									MyToast(mContext, "创建考勤组成功!");
									((Activity) callerContext).setResult(REFRESH);
									((Activity) callerContext).finish();
								} else {
									MyToast(mContext, "创建考勤组失败!");
								}
							} catch (JSONException e) {
								MyToast(mContext, "创建考勤组失败!");
								e.printStackTrace();
							}
						} else {
							MyToast(mContext, mContext.getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * 修改考勤规则
	 * 
	 * @param ruleData
	 * @param withCompany
	 * @param departmentIds
	 * @param userIds
	 */
	public void updateSignPolicy(SignRuleData ruleData, boolean withCompany,
			List<Long> departmentIds, List<Long> userIds) {
		// Builds the same payload as createSignPolicy; only the RPC method name and the toast
		// texts differ.
		com.alibaba.fastjson.JSONObject dateObject = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject
				.toJSON(ruleData);
		com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
		object.put("signPolicyDto", dateObject);
		object.put("withCompany", withCompany);
		com.alibaba.fastjson.JSONArray departmentArray = new com.alibaba.fastjson.JSONArray();
		if (departmentIds != null) {
			for (long departmentId : departmentIds) {
				departmentArray.add(departmentId);
			}
		}
		object.put("departmentIds", departmentArray);
		com.alibaba.fastjson.JSONArray userArray = new com.alibaba.fastjson.JSONArray();
		if (userIds != null) {
			for (long userId : userIds) {
				userArray.add(userId);
			}
		}
		object.put("userIds", userArray);

		final Context callerContext = mContext;
		loadingShow(mContext);
		aq.post(Constant.Sign_URL, "application/json",
				getFastJsonEntity("updateSignPolicy", object),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(mContext) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							try {
								JSONObject jsonObject2 = json
										.getJSONObject("result");
								String code = jsonObject2.getString("status");
								if (code.equals("SUCCESS")) {
									MyToast(mContext, "考勤组修改成功!");
									((Activity) callerContext).setResult(REFRESH);
									((Activity) callerContext).finish();
								} else {
									MyToast(mContext, "考勤组修改失败!");
								}
							} catch (JSONException e) {
								MyToast(mContext, "考勤组修改失败!");
								e.printStackTrace();
							}
						} else {
							MyToast(mContext, mContext.getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * 删除考勤规则
	 * 
	 * @param policyId
	 */
	public void removeSignPolicy(long policyId) {
		JSONObject object = new JSONObject();
		try {
			object.put("policyId", policyId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		final Context callerContext = mContext;
		loadingShow(mContext);
		// On SUCCESS the requesting activity gets REFRESH and closes; a failed status or an
		// unreadable result keeps it open with a failure toast.
		aq.post(Constant.Sign_URL, "application/json",
				getEntity("removeSignPolicy", object), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(mContext) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							try {
								JSONObject jsonObject2 = json
										.getJSONObject("result");
								String code = jsonObject2.getString("status");
								if (code.equals("SUCCESS")) {
									MyToast(mContext, "删除成功!");
									((Activity) callerContext).setResult(REFRESH);
									((Activity) callerContext).finish();
								} else {
									MyToast(mContext, "删除失败!");
								}
							} catch (JSONException e) {
								MyToast(mContext, "删除失败!");
								e.printStackTrace();
							}
						} else {
							MyToast(mContext, mContext.getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * 设置适用范围
	 * 
	 * @param ruleData
	 * @param withCompany
	 * @param departmentIds
	 * @param userIds
	 */
	public void mapToSignPolicy(SignRuleData ruleData, boolean withCompany,
			List<Long> departmentIds, List<Long> userIds) {
		JSONObject object = new JSONObject();
		try {
			object.put("policyId", ruleData.getPolicyId());
			// Unlike changeSignAddress, effectTime is sent unchanged even when it lies in the
			// past.
			object.put("effectTime", ruleData.getEffectTime());
			object.put("withCompany", withCompany);
			JSONArray departmentArray = new JSONArray();
			if (departmentIds != null) {
				for (long departmentId : departmentIds) {
					departmentArray.put(departmentId);
				}
			}
			object.put("departmentIds", departmentArray);
			JSONArray userArray = new JSONArray();
			if (userIds != null) {
				for (long userId : userIds) {
					userArray.put(userId);
				}
			}
			object.put("userIds", userArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		final Context callerContext = mContext;
		loadingShow(mContext);
		aq.post(Constant.Sign_URL, "application/json",
				getEntity("mapToSignPolicy", object), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(mContext) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							try {
								JSONObject jsonObject2 = json
										.getJSONObject("result");
								String code = jsonObject2.getString("status");
								// A status other than SUCCESS ends silently: no toast, and the
								// activity stays open.
								if (code.equals("SUCCESS")) {
									((Activity) callerContext).setResult(REFRESH);
									((Activity) callerContext).finish();
								}
							} catch (JSONException e) {
								MyToast(mContext, "适用范围获取失败!");
								e.printStackTrace();
							}
						} else {
							MyToast(mContext, mContext.getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * 根据id获取当前id对应考勤规则的映射关系
	 * 
	 * @param policyIds
	 * @param policyId
	 * @param back
	 */
	public void getMappingsOfPolicys(List<Long> policyIds, final long policyId,
			final WorkSignMapOfRuleCallBack back) {
		JSONObject jsonObj = new JSONObject();
		JSONArray array = new JSONArray();
		// Mappings are requested for every id in policyIds, but the reply is filtered below down
		// to the single policyId.
		if (policyIds != null) {
			for (long id : policyIds) {
				array.put(id);
			}
		}
		try {
			jsonObj.put("policyIds", array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		loadingShow(mContext);
		aq.post(Constant.Sign_URL, "application/json",
				getEntity("getMappingsOfPolicys", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(mContext) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						// Defaults handed to back when the request fails or the reply has no data:
						// no company scope and two empty lists, never null.
						boolean withCompany = false;
						ArrayList<Long> departmentIds = new ArrayList<Long>();
						ArrayList<Long> userIds = new ArrayList<Long>();
						if (status.getCode() == 200 && json != null) {
							try {
								JSONObject object = json.getJSONObject("result");
								if (!object.isNull("data")) {
									List<WorkSignPolicyEntity> policyList = new ArrayList<WorkSignPolicyEntity>();
									JSONArray array = object
											.getJSONArray("data");
									// Each entry is appended before it is read, so
									// policyList.get(i) is the entity just parsed for array index
									// i.
									for (int i = 0; i < array.length(); i++) {
										JSONObject jo = array.getJSONObject(i);
										Gson gson = new Gson();
										WorkSignPolicyEntity entity = gson
												.fromJson(jo.toString(),
														WorkSignPolicyEntity.class);
										policyList.add(entity);
										// Entries for policyId are sorted by type: COMPANY sets
										// withCompany, DEPARTMENT and USER add objId to their
										// lists, and any other type is ignored. For example, with
										// policyId 5, entries (5, COMPANY), (5, USER, objId 7) and
										// (6, DEPARTMENT, objId 3) yield true, [], [7].
										if (policyId == policyList.get(i)
												.getPolicyId()) {
											if ("COMPANY"
													.equals(policyList.get(i)
															.getType())) {
												withCompany = true;
											} else if ("DEPARTMENT"
													.equals(policyList.get(i)
															.getType())) {
												departmentIds.add(policyList
														.get(i).getObjId());
											} else if ("USER"
													.equals(policyList.get(i)
															.getType())) {
												userIds.add(policyList.get(i)
														.getObjId());
											}
										}
									}
								}
							} catch (JSONException e) {
								// A parse error partway through still reaches back.callBack below,
								// carrying whatever was collected before it.
								e.printStackTrace();
							}
							back.callBack(withCompany, departmentIds, userIds);
						} else {
							MyToast(mContext, mContext.getResources()
									.getString(R.string.network_error));
							// back is also called on the network-failure path, so the caller gets
							// exactly one answer whatever the outcome.
							back.callBack(withCompany, departmentIds, userIds);
						}
					}
				});
	}

	/**
	 * 是否为考勤管理员
	 * 
	 * @param listener
	 */
	public void isSignManager(final CommonCallbackListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			// Reads companyId from the cached login result held by App, so that chain must already
			// be populated when this is called.
			jsonObj.put("companyId", App.getInstance().getUserInfo().result.loginResultInfo.companyId);
			jsonObj.put("userId", App.getInstance().getAppUserId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		loadingShow(mContext);
		aq.post(Constant.Sign_URL, "application/json", getEntity("isSignManager", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(mContext) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							try {
								JSONObject object = json.getJSONObject("result");
								String code = object.getString("status");
								// listener fires only when status is SUCCESS and data equals 1;
								// any other value, or a parse error, ends with no callback and no
								// toast.
								if("SUCCESS".equals(code)){
									int isSignManager = object.getInt("data");
									if (isSignManager == 1) {
										listener.callBack();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							MyToast(mContext, mContext.getResources().getString(R.string.network_error));
						}
					}
				});
	}
}
