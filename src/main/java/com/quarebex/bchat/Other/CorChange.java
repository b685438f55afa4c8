/*
 * Lists the organizations the signed-in user belongs to and lets the user switch into one, leave
 * one, or open the audit page for a pending application. onCreate binds an empty list to
 * CompanyListAdapter and calls GetData, which first secures a push registration id through
 * checkUMengId and the handler, then posts user.getRelatedCompanyList and hands the array to
 * ShowUI. A tap calls gotoCompanyById, which either swaps the stored login and restarts Main
 * (status 0) or opens WebAudit. A long press runs a two-step leave dialog through exitCompany;
 * leaving the currently logged-in organization sets isMyCor, so back navigation then goes to
 * exitCorGoEnter instead of finish.
 */
package com.quarebex.bchat.Other;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quarebex.bchat.App;
import com.quarebex.bchat.CService;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Login.CheckIn;
import com.quarebex.bchat.Login.CreateCompany;
import com.quarebex.bchat.Login.WebAudit;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;
import com.quarebex.bchat.Work.draft.NewScheduleCache;
import com.quarebex.bchat.Work.draft.NewTaskCache;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.ExitCorDailog;
import com.quarebex.bchat.widget.ListViewDailog;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CorChange extends ParentActivity implements AdapterView.OnItemClickListener {
	/**
	 * Backing list shared by reference with mAdapter; ShowUI and cancelCompanyVerify change it in
	 * place so notifyDataSetChanged sees the new rows.
	 */
	private ArrayList<CorChangeEntity> allCorChangeEntity;
	private ListView ItemsListView;
	private TextView tvLink;
	private CompanyListAdapter mAdapter;
	private int position;
	/**
	 * Push registration id sent as deviceUuid; taken from the push agent, falling back to the
	 * value saved under "UMengId".
	 */
	private String UMengId;
	/**
	 * Row chosen by the last long press; exitCompany sends its companyId, and onButtonOkClick
	 * compares that id with the current login's company.
	 */
	private CorChangeEntity mCurrentEntity;
	/**
	 * True only after the server confirmed the exit; decides whether the dialog's OK button
	 * refreshes the list and checks isMyCor or just closes.
	 */
	private boolean isExitCorOk;
	/**
	 * Whether the password field is showing: false on the confirmation step, true on the password
	 * step.
	 */
	private boolean isEtVisib;
	private ExitCorDailog dialog;
	private String saveStr;
	/**
	 * Set when the organization just left is the one currently logged in; both back paths then
	 * call exitCorGoEnter.
	 */
	private boolean isMyCor;
	// Set once push registration has answered, so a missing id is asked for only once.
	private boolean registrationAnswered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_cor_change);
		aq.id(R.id.actionbar_title).text("组织切换");
		aq.id(R.id.two_top_ib_right).image(R.drawable.into_new_task);
		ItemsListView = (ListView) findViewById(R.id.listView1);
		ItemsListView.setOnItemClickListener(this);
		ItemsListView.setOnItemLongClickListener(longClickListener);
		tvLink = (TextView) findViewById(R.id.tvLink);
		tvLink.setOnClickListener(LinkOnclick);
		// The id can still be empty before registration finishes, hence the fallback to the stored
		// copy.
		UMengId = app.mPushAgent.getRegistrationId();
		if (TextUtils.isEmpty(UMengId)) {
			UMengId = GetServiceData("UMengId");
		}
		allCorChangeEntity = new ArrayList<CorChangeEntity>();
		mAdapter = new CompanyListAdapter(this, allCorChangeEntity);
		ItemsListView.setAdapter(mAdapter);
		// If no push id is known yet, this starts registration and the list request follows from
		// the handler.
		GetData();
	}

	/**
	 * Created as a field, so it is bound to the main looper and handleMessage runs on the UI
	 * thread. Message 0 comes from the registration callback; registrationAnswered is set before
	 * GetData so the second call goes straight to the list request even when the id is still
	 * empty, instead of registering again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingCancel();
				registrationAnswered = true;
				GetData();
				break;
			}
			super.handleMessage(msg);
		}
	};

	View.OnClickListener LinkOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jump("http://help.example/index.php?act=certification", "如何认证");
		}
	};

	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// The long-pressed row is read by list index; the organization marked "1" returns true
			// at once, consuming the press with no menu.
			mCurrentEntity = allCorChangeEntity.get(position);
			if ("1".equals(mCurrentEntity.isChecked)) {// 当前登录的组织不弹提示
				return true;
			}
			// 退出、取消
			String[] strList = new String[] { "退出组织",
					"取消" };
			final ListViewDailog listDailog = new ListViewDailog(CorChange.this,
					strList);
			listDailog.show(getFragmentManager(), "");
			listDailog
					.setOnItemClickListener(new ListViewDailog.OnDialogItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Item 0 is "leave organization"; item 1 ("cancel") only dismisses the
							// menu.
							switch (position) {
							case 0:
								isEtVisib = false;
								isExitCorOk = false;
								// A fresh dialog per attempt, with both flags reset above, so it
								// always opens on the confirmation step.
								dialog = new ExitCorDailog(
										CorChange.this,
										"退出组织后，您在该组织的所有资料将无法再操作，确定要退出吗？");
								dialog.setCancelable(false);
								dialog.show(getFragmentManager(), "");
								dialog.setOnButtonClickListener(new ExitCorDailog.OnButtonClickListener() {

									@Override
									public void onButtonRightClick() {
										// Two-step right button: the first press swaps the message
										// and reveals the password field, the second sends the
										// exit request if a password was typed; an empty field
										// only shows a toast and keeps the dialog open.
										if (isEtVisib) {
											if (dialog.getText() != null && !dialog.getText().equals("")) {
												exitCompany(dialog.getText());
												isEtVisib = false;// 还原密码提示框
											} else {
												MyToast(CorChange.this, "请输入密码");
											}
										} else {
											isEtVisib = true;
											dialog.setText("请输入登录密码");
											dialog.visibilityEditText(isEtVisib);
										}
									}

									@Override
									public void onButtonOkClick() {
										// Runs only after a successful exit: it resolves the
										// current company id from the login info, falling back to
										// the saved "CompanyId" when that is empty or "0",
										// refreshes the list, and sets isMyCor when the left
										// organization matches. After a failure the button just
										// closes the dialog.
										if (isExitCorOk) {
											String strId = ""; // 组织id
											if (app != null
													&& app.getUserInfo() != null
													&& app.getUserInfo().result != null
													&& app.getUserInfo().result.loginResultInfo != null) {
												strId = app.getUserInfo().result.loginResultInfo.companyId;
											}
											// "0" counts as no company, the same rule
											// gotoCompanyById uses before saving a company id.
											if (TextUtils.isEmpty(strId)
													|| strId.equals("0")) {
												strId = getCompanyId("CompanyId");
											}
											GetData();
											if (strId != null
													&& !strId.equals("")
													&& strId.equals(mCurrentEntity.companyId)) {
												isMyCor = true;
											} else {
												isMyCor = false;
											}
										}
										dialog.dismiss();
									}

									@Override
									public void onButtonLeftClick() {//取消
										dialog.dismiss();
									}

								});
								break;
							default:
								listDailog.dismiss();
								break;
							}
						}
					});

			return true;
		}

	};

	/**
	 * 退出公司
	 */

	public void exitCompany(String str) {
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try {
			if (mCurrentEntity != null && mCurrentEntity.companyId != null) {
				jsonObj.put("companyId", mCurrentEntity.companyId);
				jsonObj.put("password", str);
			} else {
				dialogExitCorFail("退出公司失败");
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Posts user.exitCompany; in the reply result.success "1" means the user left, and
		// otherwise result.message is shown as the failure text.
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("user.exitCompany", jsonObj), org.json.JSONObject.class,
				new BaseAjaxCallback<org.json.JSONObject>(this) {
					@Override
					public void myCallback(String url, org.json.JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							try {
								org.json.JSONObject result = json.getJSONObject("result");
								String success = result.getString("success");
								String strHint = result.getString("message");
								if (success.equals("1")) {
									// On success the same dialog switches to a result message,
									// hides the password field and button layout, and sets
									// isExitCorOk so the OK button performs the refresh.
									dialog.setText("已成功退出“" + mCurrentEntity.companyName + "”");
									dialog.visibilityEditText(isEtVisib);
									dialog.visibilityLayout(false);
									isExitCorOk = true;
								} else {
									dialogExitCorFail(strHint);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								dialogExitCorFail("退出公司失败");
							}
						} else {
							MyToast(CorChange.this, getResources().getString(R.string.network_error));
							dialogExitCorFail("网络异常，退出公司失败");
						}
					}
				});
	}
	
	/**
	 * Shows a failure hint in the open exit dialog and clears isExitCorOk, so its OK button only
	 * dismisses.
	 */
	public void dialogExitCorFail(String strHint) {
		dialog.setText(strHint);
		dialog.visibilityEditText(isEtVisib);
		dialog.visibilityLayout(false);
		isExitCorOk = false;
	}

	/**
	 * Posts user.cancelCompanyVerify for one application id; on HTTP 200 it removes mCurrentEntity
	 * from the shared list and redraws, without reading the reply body.
	 */
	private void cancelCompanyVerify(long applyId) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("applyId", applyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.progress(R.id.progress).post(Constant.BASE_URL,
				"application/json",
				getEntity("user.cancelCompanyVerify", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							MyToast(CorChange.this, "删除公司成功！");
							allCorChangeEntity.remove(mCurrentEntity);
							mAdapter.notifyDataSetChanged();
						} else {
							MyToast(
									CorChange.this,
									getResources().getString(
											R.string.network_error));
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 70 is CreateCompany from OnClickTopRight and refreshes only on RESULT_OK; any
		// result whose resultCode is 72 refreshes regardless of request code.
		if (requestCode == 70 && resultCode == RESULT_OK) {
			GetData();
		}
		if (resultCode == 72) {
			GetData();
		}
	}

	// 返回
	public void OnClickTopLeft(View v) {
		// After leaving the organization currently logged in, going back restarts check-in instead
		// of returning to stale screens.
		if (isMyCor) {
			exitCorGoEnter();
		} else {
			finish();
		}
	}

	public void OnClickTopRight(View v) {
		Intent intent = new Intent(this, CreateCompany.class);
		intent.putExtra("activityname", "CorChange");
		// Request code 70 is matched in onActivityResult to reload the list after a company is
		// created.
		startActivityForResult(intent, 70);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.position = position;
		CorChangeEntity mEntity = allCorChangeEntity.get(position);
		if (mEntity != null) {
			gotoCompanyById(mEntity);
		}
	}

	/**
	 * 检查友盟id是否获取
	 */
	private void checkUMengId() {
		// enable registers a callback; onRegistered saves a non-empty id and always sends message
		// 0, so GetData is re-entered even when registration returns no id.
		final PushAgent mPushAgent = PushAgent.getInstance(CorChange.this);
		mPushAgent.onAppStart();

		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String arg0) {
				if (!TextUtils.isEmpty(arg0)) {
					SaveServiceData("UMengId", arg0);
					UMengId = arg0;
				}
				handler.sendEmptyMessage(0);
			}
		});
		// The id is read again right away in case registration already finished; the callback
		// still arrives and triggers the list request.
		UMengId = app.mPushAgent.getRegistrationId();
		if (TextUtils.isEmpty(UMengId)) {
			UMengId = GetServiceData("UMengId");
		}
	}

	public void GetData() {
		// With no push id yet, registration starts first and the handler calls this method
		// again; after that answer the list is requested with whatever id is known.
		if (TextUtils.isEmpty(UMengId) && !registrationAnswered) {
			loadingShow(this);
			checkUMengId();
		} else {
			JSONObject jsonObj = new JSONObject();
			try {
				// deviceUuid may be empty here when registration answered without an id.
				jsonObj.put("deviceUuid", UMengId);
				jsonObj.put("type", "android");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			loadingShow(this);
			aq.post(Constant.BASE_URL, "application/json",
					getEntity("user.getRelatedCompanyList", jsonObj),
					JSONObject.class,
					new BaseAjaxCallback<JSONObject>(this) {
						@Override
						public void myCallback(String url, JSONObject json,
								AjaxStatus status) {
							loadingCancel();
							if (status.getCode() == 200 && json != null) {
								try {
									// The result.companyList array is turned back into a string so
									// ShowUI can parse it with Gson.
									String newStr = json.getJSONObject("result")
											.getJSONArray("companyList")
											.toString();
									if (newStr != null) {
										ShowUI(newStr);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								MyToast(
										CorChange.this,
										getResources().getString(
												R.string.network_error));
							}
						}
					});
		}
	}

	public void ShowUI(String json) {
		// Gson maps each array element by field name onto CorChangeEntity (applyId, companyId,
		// companyName, status, isChecked).
		ArrayList<CorChangeEntity> mNewList = new Gson().fromJson(json,
				new TypeToken<ArrayList<CorChangeEntity>>() {
				}.getType());
		if (mNewList != null && mNewList.size() >= 0) {
			// Cleared and refilled in place rather than replaced, because the adapter holds this
			// same list reference.
			allCorChangeEntity.clear();
			allCorChangeEntity.addAll(mNewList);
			mAdapter.notifyDataSetChanged();
			ItemsListView.setVisibility(View.VISIBLE);
		}
	}

	public void gotoCompanyById(final CorChangeEntity mEntity) {
		JSONObject jsonObj = new JSONObject();
		try {
			// Status and applyId go along with the company id, and the reply's operationResult
			// carries either loginInfo or applyinfo.
			jsonObj.put("companyId", mEntity.companyId);
			jsonObj.put("status", mEntity.status);
			jsonObj.put("applyId", mEntity.applyId);
			jsonObj.put("deviceUuid", UMengId);
			jsonObj.put("type", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadingShow(this);
		aq.progress(R.id.progress).post(Constant.BASE_URL,
				"application/json",
				getEntity("user.gotoCompanyById", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							try {
								String operationResult = json.getJSONObject(
										"result")
										.getJSONObject("operationResult")
										.toString();
								ReturnjoinResult.Result data = new Gson().fromJson(
										operationResult, ReturnjoinResult.Result.class);
								// The branch follows the status from the list row, not the reply:
								// 0 can log in, any other value opens the audit page.
								switch (mEntity.status) {
								case 0:// 可登陆到此公司
									if (data != null) {
										// The login reply is converted to ReturnUserlogin;
										// CheckLogin accepts it only when companyId, userId and
										// voipAccount are all non-empty, otherwise nothing
										// happens.
										ReturnUserlogin login = Utils.ReturnUserloginV133ReturnUserlogin(data.loginInfo);
										if (CheckLogin(login)) {
											// 清除上个登录用户的聊天记录
											clearData();
											// 保存FTP链接
											final String FTP = login.result.loginResultInfo.uploadInfos.uploadUrl;
											if (!TextUtils.isEmpty(FTP)) {
												Constant.FTP_URL = FTP;
											}
											String companyId = login.result.loginResultInfo.companyId;
											if (!TextUtils.isEmpty(companyId)
													&& !companyId.equals("0")) {
												// Per-user, per-company database name: userId 12
												// with companyId 34 gives "12_34". It is set before
												// changeDaoMaster is called below.
												Constant.DATABASE_NAME = login.result.loginResultInfo.userId
														+ "_" + companyId;
												SaveCompanyId("CompanyId",
														companyId);
											}
											setUserInfo(login);
											aq = new AQuery(CorChange.this);
											// The raw operationResult JSON is saved as "UserInfo"
											// along with the in-memory setUserInfo.
											SaveServiceData("UserInfo",
													operationResult);

											// The previous Main is finished and a new one started
											// with FLAG_ACTIVITY_CLEAR_TOP, then the storage
											// helpers run and this screen closes.
											if (app.getMainActivity() != null) {
												app.getMainActivity().finish();
											}
											Intent intent = new Intent(
													CorChange.this, Main.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											CCPSqliteManager.getInstance();
											App.changeDaoMaster(CorChange.this);
											finish();

										}
									}

									break;
								default:
									// Pending or rejected applications open WebAudit with the
									// reply's applyinfo; request 72 reloads the list on return.
									jumpToAudit(mEntity, data.applyinfo);
									break;
								}

							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							MyToast(
									CorChange.this,
									getResources().getString(
											R.string.network_error));
						}
					}

					
				});
	}

	/**
	 * Tears down the previous login's runtime state: notifications, CService, the sqlite manager,
	 * and the cached schedule and task drafts.
	 */
	private void clearData() {
		App.getInstance().cancelNotification();
		Intent i = new Intent();
		i.setClass(this, CService.class);
		stopService(i);
		CCPSqliteManager.getInstance().destroy();
		NewScheduleCache.removeCache();
		NewTaskCache.removeCache(this);
	}

	/**
	 * True only when companyId, userId and the voip sub-account are all non-empty.
	 */
	private boolean CheckLogin(ReturnUserlogin login) {
		if (TextUtils.isEmpty(login.result.loginResultInfo.companyId)
				|| TextUtils.isEmpty(login.result.loginResultInfo.userId)
				|| TextUtils.isEmpty(login.result.loginResultInfo.imSubaccountInfo.voipAccount)) {
			return false;
		} else {
			return true;
		}
	}

	private void jumpToAudit(final CorChangeEntity mEntity, ReturnjoinResult.Result.ApplyInfo info) {
		Intent intent = new Intent(CorChange.this, WebAudit.class);
		intent.putExtra("activityname", "CorChange");
		// Status is passed as a string extra; ApplyInfo is the object taken from the reply.
		intent.putExtra("applyStatus", mEntity.status + "");
		intent.putExtra("ApplyInfo", info);
		try {
			startActivityForResult(intent, 72);
		} catch (ActivityNotFoundException ex) {
			// If WebAudit cannot start, the failure is only logged and the list is left as it was.
			Log.e(TAG, "Call WebAudit failed", ex);
		}
	}

	/**
	 * Renders rows straight from the activity's shared list; getCount returns 0 when the list is
	 * null.
	 */
	public class CompanyListAdapter extends BaseAdapter {
		private Context context;
		private List<CorChangeEntity> companys;

		public CompanyListAdapter(Context context, List<CorChangeEntity> companys) {
			this.context = context;
			this.companys = companys;
		}

		@Override
		public int getCount() {
			return companys == null ? 0 : companys.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Row views are recycled: holder lookups happen once per inflated view and are reused
			// through the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.other_cor_change_select_item,
						null);
				holder.tvCompany = (TextView) convertView.findViewById(R.id.tvCompany);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CorChangeEntity company = companys.get(position);
			if (company != null) {
				holder.tvCompany.setText(company.companyName);
				// 登录的公司显示颜色
				if (app.getUserInfo() != null
						&& app.getUserInfo().result != null
						&& app.getUserInfo().result.loginResultInfo != null) {
					if (app.getUserInfo().result.loginResultInfo.companyId
							.equals(company.companyId))
						holder.tvCompany.setTextColor(getResources().getColor(
								R.color.be3c));
					else
						holder.tvCompany.setTextColor(getResources().getColor(
								R.color.a3c3c3c));
				}
				// isCheck
				if (company.isChecked != null && company.isChecked.equals("1")) {
					holder.imageView1.setVisibility(View.VISIBLE);
				} else {
					holder.imageView1.setVisibility(View.GONE);
				}
				// 0可登录、 1审核中、 2审核失败
				switch (company.status) {
				case 1:
					holder.textView2.setText("审核中");
					break;
				case 2:
					holder.textView2.setText("未通过");
					break;
				default:
					holder.textView2.setText("");
				}
			}

			return convertView;
		}

		private class ViewHolder {
			TextView tvCompany;
			ImageView imageView1;
			TextView textView2;
		}
	}

	/**
	 * Row model filled by Gson from companyList; status drives both the row label and the tap
	 * branch in gotoCompanyById.
	 */
	public class CorChangeEntity {
		public long applyId;
		public String companyId;
		public String companyName;
		public int status;
		public String isChecked;
	}

	public class Applyinfo {
		public long applyTime;
		public int companyId;
		public String companyName;
		public int departmentId;
		public String departmentName;
		public long applyId;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as OnClickTopLeft: re-check-in after leaving the
		// current organization, otherwise finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (isMyCor) {
				exitCorGoEnter();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//登陆的组织被删除 去重新登陆
	public void exitCorGoEnter(){
		// Stops CService, uninitializes the ECDevice SDK, saves "currentMode" as "recheckin",
		// opens CheckIn with FLAG_ACTIVITY_CLEAR_TOP and the "curentPage" extra, then destroys the
		// sqlite manager and cancels notifications.
		Intent i = new Intent();
		i.setClass(this, CService.class);
		stopService(i);
		ECDevice.unInitial();
		
		SaveServiceData("currentMode", "recheckin");

		Intent intent = new Intent(this, CheckIn.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("curentPage", "recheckin");
		startActivity(intent);
		CCPSqliteManager.getInstance().destroy();
		App.getInstance().cancelNotification();

	}
}
