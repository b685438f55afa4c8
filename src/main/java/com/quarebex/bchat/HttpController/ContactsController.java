/*
 * Fetches contact and department data from the server as JSON-RPC posts through AQuery, parses the
 * replies with org.json, stores them through DBContactsBiz and DBOrganizationBiz, and then
 * notifies a callback. Request bodies come from the inherited getEntity. The loading dialog comes
 * from the inherited loadingShow and loadingCancel. The full contact list goes getContactJsonData,
 * then filledData, then saveDataLists, then userDataInfosBack. Single-user refreshes go
 * getContactsSelfData, then saveData, then userDataSelfBack. The department tree goes through
 * getOrganizationJSONObject and then organizationBack. One shared instance holds the context and
 * the timing field.
 */
package com.quarebex.bchat.HttpController;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Interfaces.MsgListSelCallBack;
import com.quarebex.bchat.Message.model.IMConversation;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.topinyin.CharacterParser;
import com.quarebex.bchat.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人通讯录
 * 
 */
public class ContactsController extends ParentController {
	/**
	 * Used for database access, toasts and each BaseAjaxCallback. Through getInstance it stays
	 * whatever context the first caller passed.
	 */
	private Context context;
	/**
	 * Set when a contact response arrives and read only to print how long parsing and saving took.
	 * Being an instance field on a shared object, overlapping requests overwrite each other's
	 * start time.
	 */
	private long begin;

	private static ContactsController instance = null;

	/**
	 * Lazily creates the shared instance under the class lock. Later calls ignore their context
	 * argument. The constructor is public, so separate instances can still be made.
	 */
	public static synchronized ContactsController getInstance(Context context) {
		if (instance == null) {
			instance = new ContactsController(context);
		}
		return instance;
	}

	public ContactsController(Context context) {
		this.context = context;
	}

	/**
	 * 获取所有的用户信息
	 * 
	 * @param activityStr
	 *            父类页面的字符串
	 */
	public void selAllUserInfos(AQuery aq, final Activity activity, final String activityStr,
			final ContactsUserCallBack contactsCallBack) {
		// activityStr must be non-null, since equals is called on it. An empty string skips the
		// dialog.
		if (!activityStr.equals("")) {
			// Only the "Main" caller gets a dialog and, further down, a cleared contacts table.
			// Other callers add the parsed rows to whatever is stored.
			if (activityStr.equals("Main")) {
				// Contacts are deleted only after a response that parses, so a failed request keeps
				// the stored table.
				loadingShow(activity, "正在获取通讯录，请稍后...");

			}
		}
		// No params are sent; getEntity attaches the AUTH value because this method is not in its
		// accountToken list.
		JSONObject jsonObj = new JSONObject();

		aq.post(Constant.BASE_URL, "application/json", getEntity("user.SelFriendMemberList", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(context) {

					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						// Runs on every outcome. When no dialog was ever created this does
						// nothing, and it cancels whatever dialog this shared controller last
						// showed.
						loadingCancel();
						LogUtil.LuoYiLog().i("通讯录：" + json);
						if (status.getCode() == 200 && json != null) {
							begin = System.currentTimeMillis();
							try {
								// The friends array is turned back into text because
								// getContactJsonData takes a string and parses it again.
								String newStr = json.getJSONObject("result").getJSONArray("friends").toString();
								List<DBContactsEntity> contactJsonData = getContactJsonData(newStr);
								if (activityStr.equals("Main"))
									DBContactsBiz.getInstance(activity).deleteAllNote();
								// getContactJsonData never returns null; on bad input it returns
								// the entries parsed before the failure, possibly none.
								LogUtil.LuoYiLog().i("通讯录总人数：" + contactJsonData.size());
								if (contactJsonData != null && contactJsonData.size() > 0) {
									// An empty list skips the save, so for "Main" an empty friends
									// array leaves the table emptied.
									contactJsonData = filledData(contactJsonData);
									DBContactsBiz.getInstance(context).saveDataLists(contactJsonData);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								return;
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							// The measured span covers parsing, sorting letters and the database
							// writes.
							long end = System.currentTimeMillis();
							System.out.println("解析数据一共运行了" + (end - begin) + "毫秒");
							// Called after a 200 response whose result and friends were read.
							// Parse errors skip the callback. Network failures show a toast and
							// skip the callback.
							if (contactsCallBack != null)
								contactsCallBack.userDataInfosBack();
						} else {
							// A non-200 status or a body that is not JSON shows a toast and never
							// reaches the callback.
							Toast.makeText(context, context.getResources().getString(R.string.network_error),
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}

	/**
	 * 刷新一个人的接口
	 */
	public void getUserOneInfo(AQuery aq, long userId, final ContactsUserCallBack contactsCallBack) {
		// Params are {"userId": id}, posted as user.getInfoById.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.getInfoById", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(context) {

					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							LogUtil.LuoYiLog().i("getUserOneInfo:  " + json.toString());
							try {
								// Expects result.info to be an object. It is serialised and parsed
								// again by getContactsSelfData.
								JSONObject obj = json.getJSONObject("result").getJSONObject("info");
								DBContactsEntity dbContactsEntity = getContactsSelfData(obj.toString());
								// The row is saved before the callback. contactsCallBack has no
								// null check here, so callers must pass one.
								DBContactsBiz.getInstance(context).saveData(dbContactsEntity);
								contactsCallBack.userDataSelfBack(dbContactsEntity);
							} catch (JsonSyntaxException e) {
								// Parse failures are only logged: no toast, no save, no callback.
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(context, context.getResources().getString(R.string.network_error),
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}

	/**
	 * 刷新一个人的接口 根据imid
	 */
	public void updateOneInfo(AQuery aq, String voipaccount, final ContactsUserCallBack contactsCallBack) {
		// The server method takes a list of IM ids; this sends a list of one, e.g. {"imIds":
		// [voipaccount]}.
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try {
			jsonArr.put(voipaccount);
					jsonObj.put("imIds", jsonArr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.getUserInfoByImid", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(context) {

					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							LogUtil.LuoYiLog().i("updateOneInfo:  " + json.toString());
							try {
								// Only the first entry of userInfos is used. An empty array makes
								// get(0) throw JSONException, which is logged with no callback.
								JSONObject jObject = (JSONObject) json.getJSONObject("result").getJSONArray("userInfos").get(0);
								DBContactsEntity dbContactsEntity = getContactsSelfData(jObject.toString());
								DBContactsBiz.getInstance(context).saveData(dbContactsEntity);
								contactsCallBack.userDataSelfBack(dbContactsEntity);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.network_error),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	/**
	 *  更新陌生人的消息接口
	 */
	public void updateOneInfos(AQuery aq, String voipImId,final IMConversation iMConversation, final ContactsUserCallBack contactsCallBack,final MsgListSelCallBack mListSelCallBack) {
		// Same request as updateOneInfo, but an empty reply is handled instead of thrown.
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try {
			jsonArr.put(voipImId);
					jsonObj.put("imIds", jsonArr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.getUserInfoByImid", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(context) {

					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							LogUtil.LuoYiLog().i("updateOneInfo:  " + json.toString());
							try {
								JSONArray newStr =json.getJSONObject("result").getJSONArray("userInfos");
								// An empty userInfos array is detected by its text form. It means
								// the sender is unknown to the server.
								if("[]".equals(newStr.toString())){
									try {
										// Removes the stored IM message with this conversation's
										// message id. A SQLException is logged and the
										// conversation callback still fires.
										CCPSqliteManager.getInstance().deleteIMMessageByMessageId(iMConversation.getMsgId());
									} catch (SQLException e) {
										e.printStackTrace();
									}
									// For an unknown sender the conversation goes to
									// mListSelCallBack and contactsCallBack is not called.
									mListSelCallBack.userDataIMConversation(iMConversation);
								}else{
								// A known sender is handled exactly as in updateOneInfo: first
								// entry parsed, saved, then passed to contactsCallBack.
								JSONObject jObject = (JSONObject) newStr.get(0);
								DBContactsEntity dbContactsEntity = getContactsSelfData(jObject.toString());
								DBContactsBiz.getInstance(context).saveData(dbContactsEntity);
								contactsCallBack.userDataSelfBack(dbContactsEntity);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.network_error),
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}
	
	/**
	 * 获取组织架构数据
	 */
	public void getOrganizationalStructureData(AQuery aq, final Activity activity,final ContactsUserCallBack contactsCallBack) {
		// Shows the dialog without custom text. It is cancelled first thing in the callback.
		loadingShow(activity);
		JSONObject jsonObj = new JSONObject();
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.getDepartmentMemberList", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(context) {

					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						loadingCancel();
						 if (status.getCode() == 200 && json != null) {
							try {
								// The whole result object is serialised and parsed again by
								// getOrganizationJSONObject.
								String newdepartment =json.getJSONObject("result").toString();
								// Old departments are removed only after a 200 response that is read
								// whole, so a failed request or a malformed response keeps the stored tree.
								getOrganizationJSONObject(newdepartment);
								// Reached only if getOrganizationJSONObject returns without
								// throwing. A non-numeric department id raises
								// NumberFormatException from Long.valueOf, which is caught below
								// and also skips this callback.
								contactsCallBack.organizationBack();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.network_error),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	/**
	 * 解析组织架构数据
	 */
	public void  getOrganizationJSONObject(String newdepartment) throws JSONException {
		// Rows are gathered in memory and written only after the loop ends. Any exception inside
		// the loop therefore leaves the table as it was.
		List<DBOrganizationEntity> rows = new ArrayList<DBOrganizationEntity>();
		JSONObject jsonObject = new JSONObject(newdepartment);
			// A result without organizeList, or with it null, leaves rows empty. The table is then
			// still cleared below and nothing is saved.
			if (!jsonObject.isNull("organizeList")) {
			JSONArray jsonArray = jsonObject.getJSONArray("organizeList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					DBOrganizationEntity organizationEntity = new DBOrganizationEntity();
					// The id is read as text and parsed with Long.valueOf, e.g. "12" becomes 12.
					// The same text is reused as each child's parent id.
					String departmentId = object.getString("departmentId");
					organizationEntity.setDepartmentId(Long.valueOf(departmentId));
					organizationEntity.setDepartmentName(object.getString("departmentName"));
						// Top-level departments are saved with no parentDepId.
						rows.add(organizationEntity);
					
					// Every department must carry subOrganizeList. A missing one throws, and
					// nothing is stored.
					JSONArray jsonArray2 = object.getJSONArray("subOrganizeList");
					// Reads exactly two levels. A subOrganizeList inside a child department is not
					// read.
					for(int j=0;j<jsonArray2.length();j++){
						JSONObject object2 = jsonArray2.getJSONObject(j);
						DBOrganizationEntity organization = new DBOrganizationEntity();
						organization.setDepartmentId(Long.valueOf(object2.getString("departmentId")));
						organization.setDepartmentName(object2.getString("departmentName"));
						// The parent link is stored as the raw string, not the parsed number. A
						// parent id of "012" gives the parent 12 but children a parentDepId of
						// "012".
						organization.setParentDepId(departmentId);
						rows.add(organization);
					}
			
				}
			}
		// Every stored department is deleted, then each row is saved one call at a time in list
		// order: parents, each followed by its children.
		DBOrganizationBiz.getInstance(context).deleteAllData();
		for (DBOrganizationEntity row : rows) {
			DBOrganizationBiz.getInstance(context).saveData(row);
		}
	}
	
	


	/**
	 * 解析数据
	 */
	public List<DBContactsEntity> getContactJsonData(String jsonStr) {
		// Maps each element of the array to one DBContactsEntity. A key that is absent or JSON
		// null leaves that field unset.
		JSONObject jsonObject;
		List<DBContactsEntity> workGroupBeanList = new ArrayList<DBContactsEntity>();
		JSONArray jsonArray;

		try {
			jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = (JSONObject) jsonArray.get(i);
				DBContactsEntity contactsBean = new DBContactsEntity();

				if (!jsonObject.isNull("userId")) {
					// Long.valueOf throws NumberFormatException for a non-numeric id. That
					// exception is not caught in this method.
					contactsBean.setUserId(Long.valueOf(jsonObject.getString("userId")));
				}
				if (!jsonObject.isNull("userName")) {
					contactsBean.setUserName(jsonObject.getString("userName"));
				}
				if (!jsonObject.isNull("userAlias")) {
					contactsBean.setUserAlias(jsonObject.getString("userAlias"));
				}
				if (!jsonObject.isNull("friendName")) {
					contactsBean.setFriendName(jsonObject.getString("friendName"));
				}
				if (!jsonObject.isNull("iconUrl")) {
					contactsBean.setIconUrl(jsonObject.getString("iconUrl"));
				}
				if (!jsonObject.isNull("phone")) {
					contactsBean.setPhone(jsonObject.getString("phone"));
				}
				if (!jsonObject.isNull("email")) {
					contactsBean.setEmail(jsonObject.getString("email"));
				}
				if (!jsonObject.isNull("sex")) {
					contactsBean.setSex(jsonObject.getString("sex"));
				}
				if (!jsonObject.isNull("departmentId")) {
					contactsBean.setDepartmentId(Long.valueOf(jsonObject.getString("departmentId")));
				}
				if (!jsonObject.isNull("designer")) {
					contactsBean.setDesigner(jsonObject.getString("designer"));
				}
				if (!jsonObject.isNull("voipAccount")) {
					// A non-empty voipAccount is kept. An empty one falls back to imId. imId is
					// only consulted when the voipAccount key exists and is not null, e.g.
					// {"voipAccount": "", "imId": "x"} gives "x", while an entry with only imId
					// gets no account.
					if(!"".equals(jsonObject.getString("voipAccount")) && jsonObject.getString("voipAccount") !=null){
						contactsBean.setVoipAccount(jsonObject.getString("voipAccount"));
					}else if(!jsonObject.isNull("imId")){
					contactsBean.setVoipAccount(jsonObject.getString("imId"));
					}
				}
				if (!jsonObject.isNull("friendId")) {
					contactsBean.setFriendId(Long.valueOf(jsonObject.getString("friendId")));
				}
				if (!jsonObject.isNull("departmentName")) {
					contactsBean.setDepartmentName(jsonObject.getString("departmentName"));
				}
				if (!jsonObject.isNull("sortLetters")) {
					// A server-sent value here is overwritten by filledData when the list comes
					// from selAllUserInfos.
					contactsBean.setSortLetters(jsonObject.getString("sortLetters"));
				}
				if (!jsonObject.isNull("parentDepId")) {
					contactsBean.setParentDepId(jsonObject.getString("parentDepId"));
				}
				if (!jsonObject.isNull("roleId")) {
					contactsBean.setRoleId(jsonObject.getString("roleId"));
				}
				if (!jsonObject.isNull("isDelete")) {
					contactsBean.setIsDelete(jsonObject.getString("isDelete"));
				}
				workGroupBeanList.add(contactsBean);
			}

			return workGroupBeanList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException. The list then holds the entries completed before the
		// failing element.
		return workGroupBeanList;
	}

	/**
	 * 联系人自己的数据
	 */
	public DBContactsEntity getContactsSelfData(String jsonStr) {
		// Same field mapping as getContactJsonData for a single object, without sortLetters. An
		// entity is always returned; on a JSONException it keeps only the fields set before the
		// failure.
		JSONObject object;
		DBContactsEntity contactsEntity = new DBContactsEntity();
		try {
			object = new JSONObject(jsonStr);
			if (!object.isNull("sex")) {
				contactsEntity.setSex(object.getString("sex"));
			}
			if (!object.isNull("phone")) {
				contactsEntity.setPhone(object.getString("phone"));
			}

			if (!object.isNull("designer")) {
				contactsEntity.setDesigner(object.getString("designer"));
			}
			if (!object.isNull("iconUrl")) {
				contactsEntity.setIconUrl(object.getString("iconUrl"));
			}
			if (!object.isNull("voipAccount")) {
				// Same fallback as in getContactJsonData: an empty voipAccount is replaced by imId
				// when imId is present.
				if(!"".equals(object.getString("voipAccount")) && object.getString("voipAccount") !=null){
					contactsEntity.setVoipAccount(object.getString("voipAccount"));
				}else if(!object.isNull("imId")){
				contactsEntity.setVoipAccount(object.getString("imId"));
				}
			}
			if (!object.isNull("userAlias")) {
				contactsEntity.setUserAlias(object.getString("userAlias"));
			}
			if (!object.isNull("departmentName")) {
				contactsEntity.setDepartmentName(object.getString("departmentName"));
			}
			if (!object.isNull("friendName")) {
				contactsEntity.setFriendName(object.getString("friendName"));
			}
			if (!object.isNull("friendId")) {
				contactsEntity.setFriendId(Long.valueOf(object.getString("friendId")));
			}
			if (!object.isNull("email")) {
				contactsEntity.setEmail(object.getString("email"));
			}
			if (!object.isNull("userId")) {
				contactsEntity.setUserId(Long.valueOf(object.getString("userId")));
			}
			if (!object.isNull("userName")) {
				contactsEntity.setUserName(object.getString("userName"));
			}
			if (!object.isNull("departmentId")) {
				contactsEntity.setDepartmentId(Long.valueOf(object.getString("departmentId")));
			}
			if (!object.isNull("parentDepId")) {
				contactsEntity.setParentDepId(object.getString("parentDepId"));
			}
			if (!object.isNull("roleId")) {
				contactsEntity.setRoleId(object.getString("roleId"));
			}
			if (!object.isNull("isDelete")) {
				contactsEntity.setIsDelete(object.getString("isDelete"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return contactsEntity;
	}

	// 按备注名拼音首字母设置排序字母
	public List<DBContactsEntity> filledData(List<DBContactsEntity> date) {
		// Changes the given entities in place and returns the same list.
		for (int i = 0; i < date.size(); i++) {
			// Sorting uses the pinyin of userAlias, not userName or friendName.
			String pinyin = CharacterParser.getInstance().getSelling(date.get(i).getUserAlias());
			if (pinyin.length() > 0) {
				// Only the first pinyin character counts. A pinyin starting "zhang" gives "Z"; one
				// starting with a digit or symbol fails the A-Z test and gets "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					date.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					date.get(i).setSortLetters("#");
				}
			} else {
				// An alias with no pinyin at all is grouped under "#".
				date.get(i).setSortLetters("#");
			}

		}
		return date;

	}

}
