/*
 * Lets a user join an existing organization by name or by invite code, or register a new one, and
 * then switches the app over to that organization's data. A submit click reads the text field and
 * posts a company-exists check. The parsed reply is kept in the data field, and startConfig picks
 * one of five dialog ids from it. The shared dialogClickListener maps the positive button to
 * buildCompany for an unregistered name or to addCompany for a joinable one; both post to the
 * server and, on success, either return RESULT_OK to a caller that passed activityname "CorChange"
 * or open Main. The type field, set by the radio group, steers every step.
 */
package com.quarebex.bchat.Login;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.Company;
import com.quarebex.bchat.SeiviceReturn.ReturnCompanyIsExists;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.QuarebexAlertDialog;
import com.quarebex.bchat.zxing.qrcodescan.QrCodeActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class CreateCompany extends ParentActivity {
	/**
	 * Dialog ids passed to showDialog and switched on in dialogClickListener; CHECK and UNCHECK
	 * both mean the organization is full, and they differ by whether it is certified.
	 */
	public static final int CHECK = 0;
	public static final int UNCHECK = 1;
	public static final int UNFULL = 2;
	public static final int UNREGISTER = 3;
	public static final int JOIN = 4;
	
    private TextView create_textView1;
    private TextView qrcode_textview;
    private TextView add_web_text;
	/**
	 * Holds the activityname extra. The success callbacks skip replacing the stored login whenever
	 * it is non-empty, and return RESULT_OK instead of opening Main only when it equals
	 * "CorChange".
	 */
	private String CorChange;
	/**
	 * Push registration id sent as deviceUuid; falls back to a stored value when the push agent
	 * has none yet.
	 */
	private String UMengId;
	/**
	 * Last company-exists reply; startConfig and addCompany read it, so they must run only after
	 * checkCompanyIsExists has filled it.
	 */
	private ReturnCompanyIsExists data;
	private String company = "";
	private ReturnUserlogin login;
	private EditText edittext;
	/**
	 * "1" means the field holds an organization name and "2" an invite code; the value is sent as
	 * the check request's type.
	 */
	private String type = "1";
	public static final int GET_COMPANY = 10;
	/**
	 * Becomes 72 once a result from the review screen (request code 72) has arrived; back
	 * navigation then hands 72 to the caller as the result code.
	 */
	private int REQUESTCODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_create_company);
		((AQuery) aq.id(R.id.actionbar_title)).text("加入组织");
		
		add_web_text = (TextView) findViewById(R.id.add_web_text);
		add_web_text.setText(Html.fromHtml("<font color='#6c6c6c'>遇到困难？</font><font color='#258cf5'>找我解决</font>"));  //添加常见问题的链接
		add_web_text.setOnClickListener(LinkOnclick);
		
		create_textView1 = (TextView) findViewById(R.id.create_textView1); 	 	    
		qrcode_textview = (TextView) findViewById(R.id.qrcode_textview);
		qrcode_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump(QrCodeActivity.class);
			}
		});
		
		UMengId = app.mPushAgent.getRegistrationId();
		if (TextUtils.isEmpty(UMengId)) {
			UMengId = GetServiceData("UMengId");
		}

		Intent intent = getIntent();
		CorChange = intent.getStringExtra("activityname");

		if (CorChange != null && CorChange.equals("CorChange")) {
			((AQuery) aq.id(R.id.create_button1)).text("加  入");
		}
		edittext = (EditText)findViewById(R.id.login_create_et);
		
		
		// The field opens the company picker only while name mode is checked; in invite-code mode
		// a click does nothing extra and the code is typed.
		edittext.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				if(aq.id(R.id.radio0).isChecked()) {
					Intent intent = new Intent(CreateCompany.this, SelectCompanyAct.class);
					startActivityForResult(intent, GET_COMPANY);
				}
			}
		});
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each switch clears the field so text typed in one mode is not sent in the other;
				// any id other than radio1 falls back to name mode.
				switch (checkedId) {
				case R.id.radio1:
					type = "2";
					create_textView1.setText("请输入组织邀请码，如果加入失败请联系组织的管理员邀请您加入");
					aq.id(R.id.login_create_et).getEditText().setHint("输入邀请码");
					edittext.setText("");
					break;
				case R.id.radio0:
				default:
					type = "1";
					aq.id(R.id.login_create_et).getEditText().setHint("输入组织名称");
					create_textView1.setText("请输入要加入的组织名称，如果加入失败请联系组织的管理员邀请您加入");
					edittext.setText("");
					break;
				}
			}
		});
	}

	public void oncreateclick(View v) {
		// Proceeds only when Utils.onFastClick returns true; otherwise the click is dropped.
		if (Utils.onFastClick()) {
			// 检测组织名称
			company = edittext.getText().toString();
			// The empty check uses the untrimmed text, so whitespace-only input passes here and is
			// trimmed only when the request is built.
			if (TextUtils.isEmpty(company)) {
				if (type.equals("1")) {
					MyToast(CreateCompany.this, "公司名不能为空！");
				} else {
					MyToast(CreateCompany.this, "邀请码不能为空！");
				}
			} else {
				checkCompanyIsExists();
			}
		}
	}

	// 获取到数据后开始配置界面
	public void startConfig() {
		// For an invite code, anything but isExists "1", including a missing result, is reported
		// as a wrong code and stops here.
		if (type.equals("2")) {
			if (data.result == null || data.result.isExists == null
					|| !data.result.isExists.equals("1")) {
				MyToast(CreateCompany.this, "邀请码错误 , 请重新输入！");
				return ;
			}
		}
		if (data.result == null) {
			MyToast(CreateCompany.this, "服务器无响应");
			return ;
		}
		QuarebexAlertDialog dialog = new QuarebexAlertDialog(CreateCompany.this);
		// In code mode the ternary yields true, so the unregistered branch applies only to names.
		// For example, type "1" with isExists "0" makes the condition true: a 10-character name
		// shows the register prompt, while a 26-character name gets the length toast instead.
		if (!(type.equals("2") ? true : "1".equals(data.result.isExists))) {
			if (company.length() > 25) {
				MyToast(CreateCompany.this, "公司名不正确，公司名最长25个字符！");
				return;
			}
			dialog.showDialog(UNREGISTER, "公司未注册,您是否注册该公司？", "确定",
					"取消");
		} else if ("1".equals(data.result.isJoin)) {
			dialog.showDialog(JOIN, "已经加入过该公司!", "确定");
		} else if (data.result.isFull != null
				&& data.result.isFull.equals("1")) {
			if (data.result.isChecked != null
					&& data.result.isChecked.equals("1")) {
				dialog.showDialog(
						CHECK,
						"抱歉，您要加入的组织授权人数已达上限，请联系组织管理员进行处理", "确定");
			} else {
				dialog.showDialog(
						UNCHECK,
						"抱歉，您要加入的组织授权人数已达上限，请通过认证后获得更多人数授权",
						"确定", "去认证");
			}
		} else {
			dialog.showDialog(UNFULL, "您是否加入该公司?", "确定", "取消");
		}
		// Button clicks report the id that was given to showDialog, so the listener can tell the
		// five cases apart.
		dialog.setDialogClickListener(new dialogClickListener());
	}

	// 新建自己的公司
	public void buildCompany() {
		// Builds the user.buildCompany request from the untrimmed company text and the device id;
		// a JSON error is only logged.
		org.json.JSONObject jsonObj = new org.json.JSONObject();
		new JSONArray();
		try {
			jsonObj.put("companyName", company);
			jsonObj.put("deviceUuid", UMengId);
			jsonObj.put("type", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadingShow(CreateCompany.this);
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.buildCompany", jsonObj), org.json.JSONObject.class, new BaseAjaxCallback<org.json.JSONObject>(CreateCompany.this) {
			@Override
			public void myCallback(String url, org.json.JSONObject json,
					AjaxStatus status) {
				loadingCancel();
		        if (status.getCode() == 200 && json != null) {
					try {	        	
		                Gson gson = new Gson();
		                // The reply's result.operationResult.loginInfo is mapped to a JoinResult;
		                // a missing key throws JSONException and shows the no-response toast.
		                ReturnjoinResult.Result.JoinResult data = gson.fromJson(
		                        json.getJSONObject("result")
		                                .getJSONObject("operationResult")
		                                .getJSONObject("loginInfo").toString(),
		                        ReturnjoinResult.Result.JoinResult.class);
		                if (data != null) {
		                    // When no activityname was passed, the new login is converted and
		                    // stored. The per-user database switches to userId_companyId (user 12
		                    // in company 5 uses "12_5") unless the id is empty or "0".
		                    if (TextUtils.isEmpty(CorChange)) {
		                        ReturnUserlogin login = Utils.ReturnUserloginV133ReturnUserlogin(data);
		                        String companyId = login.result.loginResultInfo.companyId;
		                        if (!TextUtils.isEmpty(companyId) && !companyId.equals("0")) {
		                            Constant.DATABASE_NAME = login.result.loginResultInfo.userId
		                                    + "_" + companyId;
		                            App.changeDaoMaster(CreateCompany.this);
		                            SaveCompanyId("CompanyId", companyId);
		                        }
		                        setUserInfo(login);
		                    }         
		                    // A caller that passed "CorChange" gets RESULT_OK; otherwise Main
		                    // opens, and this screen closes even if Main cannot be started.
		                    if (CorChange != null && CorChange.equals("CorChange")) {
		                        setResult(RESULT_OK);
		                        finish();
		                    } else {
		                        Intent intent = new Intent(CreateCompany.this,
		                                Main.class);
		                        try {
		                            startActivity(intent);
		                        } catch (ActivityNotFoundException e) {
		                        }
		                        finish();
		                    }
		                }
					} catch (JsonSyntaxException e) {
						MyToast(CreateCompany.this, "服务器无响应");
						e.printStackTrace();
					} catch (JSONException e) {
						MyToast(CreateCompany.this, "服务器无响应");
						e.printStackTrace();
					}
		        }else{
		        	MyToast(CreateCompany.this, getResources().getString(R.string.network_error));
		        }
			}
		});
	}

	// 认证或者不认证加入公司
	private void addCompany(final ReturnCompanyIsExists entity) {
		loadingShow(CreateCompany.this);
		org.json.JSONObject jsonObj = new org.json.JSONObject();
		try {
			// companyId and isCheck come from the data field; dialogClickListener passes that same
			// field as entity.
			jsonObj.put("companyId", data.result.companyId);
			jsonObj.put("isCheck", data.result.isChecked);
			jsonObj.put("type", "android");
			jsonObj.put("deviceUuid", UMengId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("user.joinCompany", jsonObj),
				org.json.JSONObject.class, new BaseAjaxCallback<org.json.JSONObject>(
						CreateCompany.this) {
					@Override
					public void myCallback(String url, org.json.JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							try {
								String companyId;
								// A certified organization ("1") needs approval: the applyinfo
								// block is handed to WebAudit, opened with request code 72, and
								// this screen stays open. Otherwise the reply carries loginInfo
								// and the flow matches buildCompany's success path.
								if ("1".equals(entity.result.isChecked)) {
									Gson gson = new Gson();
									ReturnjoinResult.Result.ApplyInfo applyInfo = gson
											.fromJson(
													json.getJSONObject("result")
															.getJSONObject(
																	"operationResult")
															.getJSONObject(
																	"applyinfo")
															.toString(),
													ReturnjoinResult.Result.ApplyInfo.class);
									Intent intent = new Intent(
											CreateCompany.this, WebAudit.class);
									if(CorChange != null){
										intent.putExtra("activityname", CorChange);
									}
									intent.putExtra("applyStatus",
											entity.result.isChecked);
									intent.putExtra("ApplyInfo", applyInfo);
									try {
										startActivityForResult(intent, 72);
									} catch (ActivityNotFoundException e) {
										Log.e(TAG, "Call WebAudit failed", e);
									}
								} else {
						            Gson gson = new Gson();
						            ReturnjoinResult.Result.JoinResult data = gson.fromJson(
						                    json.getJSONObject("result")
						                            .getJSONObject("operationResult")
						                            .getJSONObject("loginInfo").toString(),
						                    ReturnjoinResult.Result.JoinResult.class);
						            if (TextUtils.isEmpty(CorChange)) {
						                ReturnUserlogin login = Utils.ReturnUserloginV133ReturnUserlogin(data);
						                companyId = login.result.loginResultInfo.companyId;
						                if (!TextUtils.isEmpty(companyId) && !companyId.equals("0")) {
						                    Constant.DATABASE_NAME = login.result.loginResultInfo.userId
						                            + "_" + companyId;
						                    App.changeDaoMaster(CreateCompany.this);
						
						                    SaveCompanyId("CompanyId", companyId);
						                }
						                setUserInfo(login);
						            }
									if (CorChange != null && CorChange.equals("CorChange")) {
										setResult(RESULT_OK);
										finish();
									} else {
										Intent intent = new Intent(
												CreateCompany.this, Main.class);
										try {
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
										}
										finish();
									}
								}
							} catch (JsonSyntaxException e) {
								MyToast(CreateCompany.this, "服务器无响应");
								e.printStackTrace();
							} catch (JSONException e) {
								MyToast(CreateCompany.this, "服务器无响应");
								e.printStackTrace();
							}
						}else{
							MyToast(CreateCompany.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}

	// 监听对话框点击响应
	class dialogClickListener implements QuarebexAlertDialog.DialogClickListener {
		@Override
		public void onPositive(DialogInterface dialog, int clickId) {
			// UNREGISTER registers the typed name and UNFULL joins; the full and already-joined
			// ids only close the dialog.
			switch (clickId) {
			case UNCHECK:
				dialog.dismiss();
				break;
			case UNREGISTER:
				buildCompany();
				break;
			case JOIN:
				dialog.dismiss();
				break;
			case CHECK:
				dialog.dismiss();
				break;
			case UNFULL:
				addCompany(data);
				break;
			default:
				break;
			}
		}

		@Override
		public void onNegative(DialogInterface dialog, int clickId) {
			// Only UNCHECK acts on the second button, opening the certification help page; other
			// ids do nothing here.
			switch (clickId) {
			case UNCHECK:
				jump("http://help.example/support/index.php?act=certification",
						"如何认证");
				break;
			default:
				break;
			}
		}
	}

	public void OnClickTopLeft(View v) {
		// Once the review screen has returned, closing passes 72 to the caller as the result code.
		if (REQUESTCODE == 72)
			setResult(REQUESTCODE);
		finish();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 从审核页返回过后，按返回键时把请求码回传给上一页
        if (keyCode == KeyEvent.KEYCODE_BACK && REQUESTCODE == 72) {
        	setResult(REQUESTCODE);
        	finish();
    		return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	private void checkCompanyIsExists() {
		loadingShow(CreateCompany.this);
		org.json.JSONObject jsonObj = new org.json.JSONObject();
		try {
			// One endpoint handles both lookups; the mode and the trimmed text are sent together.
			if(type.equals("2"))
				jsonObj.put("type", "2");
			else
				jsonObj.put("type", "1");
			jsonObj.put("companyName", company.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.companyCheckExist", jsonObj), org.json.JSONObject.class, new BaseAjaxCallback<org.json.JSONObject>(CreateCompany.this) {
			@Override
			public void myCallback(String url, org.json.JSONObject json,
					AjaxStatus status) {
				loadingCancel();
				if (status.getCode() == 200 && json != null) {
					System.out.println(json.toString());
					// The whole reply is mapped into the data field before startConfig reads it; a
					// non-200 status or null body leaves data unchanged and shows a network-error
					// toast.
					data = new Gson().fromJson(json.toString(),
							ReturnCompanyIsExists.class);
					startConfig();
				}else{
					MyToast(CreateCompany.this, getResources().getString(R.string.network_error));
				}
			}
		});
	}

	View.OnClickListener LinkOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jump("http://help.example/support/index.php?act=trouble", "疑难解答");
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data){
		switch(resultCode) {
		case GET_COMPANY:
			// A null intent returns early, skipping the request-code check and the super call
			// below.
			if(data == null) {
				return ;
			}
			// The picker's Company extra supplies the name shown in the field.
			Company company = (Company) data.getExtras().getSerializable("Company");
			edittext.setText(company.companyName);
			break;
		default:
			break;
		}
		// Remembering request 72 changes how OnClickTopLeft and the back key close the screen.
		if(requestCode == 72) {
			REQUESTCODE = 72;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Holder for a created company's numeric id and name.
	 */
	public class createCompanyResult {
		public long companyId;
		public String companyName;
	}
}
