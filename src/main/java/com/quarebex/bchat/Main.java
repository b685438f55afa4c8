/*
 * Hosts the signed-in home screen: it shows today's task, schedule, sign-in and work-circle
 * summary, a company switcher, a quick-create popup and a sliding side menu. onCreate copies the
 * SDK server config asset, starts the contacts sync and reports activity, then initView wires
 * views and the network receiver, and initData binds CService and registers mReceiver. Broadcasts
 * from the service drive the unread badge, forced quits, group membership changes, contact
 * refreshes and alarm reminders. onResume refetches the work summary and company list each time.
 * mMyService and listenerOrganization are shared with onItemClick and onDestroy, which together
 * decide whether the IM logout and service unbind still need to happen.
 */
package com.quarebex.bchat;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Contacts.ContactsActivity;
import com.quarebex.bchat.HttpController.ActionController;
import com.quarebex.bchat.HttpController.ActiveController;
import com.quarebex.bchat.HttpController.CompanyRelatedController;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Interfaces.MainCompanyCallBack;
import com.quarebex.bchat.Login.PersonDataActivity;
import com.quarebex.bchat.Message.InitSdk.IMChattingHelper;
import com.quarebex.bchat.Message.MessageListActivity;
import com.quarebex.bchat.Message.model.IMConversation;
import com.quarebex.bchat.Other.AppCenterActivity;
import com.quarebex.bchat.Other.CorChange;
import com.quarebex.bchat.Other.CrmWebView;
import com.quarebex.bchat.Other.GroupCall;
import com.quarebex.bchat.Other.GroupCallAdd;
import com.quarebex.bchat.Other.Setting;
import com.quarebex.bchat.SeiviceReturn.MainCompanyEntity;
import com.quarebex.bchat.SeiviceReturn.MessageEntity;
import com.quarebex.bchat.SeiviceReturn.ReturnSearch;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.SeiviceReturn.ScheduleNoticeEntity;
import com.quarebex.bchat.SeiviceReturn.UserInfoEntity;
import com.quarebex.bchat.Work.ReleaseNew;
import com.quarebex.bchat.Work.Schedule.ScheduleNew;
import com.quarebex.bchat.Work.Schedule.SchedulesToday;
import com.quarebex.bchat.Work.TaskCenter.TaskCenter_;
import com.quarebex.bchat.Work.TaskCenter.TaskNew;
import com.quarebex.bchat.Work.TaskCenter.TaskTodayActivity;
import com.quarebex.bchat.Work.WorkGroupActivity;
import com.quarebex.bchat.Work.WorkSign_;
import com.quarebex.bchat.calendar.CalendarActivity;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.db.biz.DBImGroupMemberEntitybiz;
import com.quarebex.bchat.db.biz.DbActionBiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.FileTools;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.PreferenceUtil;
import com.quarebex.bchat.utils.TaskReceiverSave;
import com.quarebex.bchat.utils.TimeUtils;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.utils.VersionUtil;
import com.quarebex.bchat.widget.ShowCompanyPopwindow;
import com.quarebex.bchat.widget.ShowMenuChoose;
import com.quarebex.bchat.widget.SlidingMenu;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.update.UmengUpdateAgent;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the click listener for every tile and as the callback target of both the quick-create
 * popup (menuChoose) and the company list popup (companyPopwindow).
 */
public class Main extends ParentActivity implements View.OnClickListener,
		ShowMenuChoose.OnPopupWindow, ShowCompanyPopwindow.OnPopupWindow {
	/**
	 * Its checked state mirrors whether the quick-create popup is showing; unchecking it closes
	 * the popup through menuCheckChange.
	 */
	private CheckBox cbShowMenu;
	private ShowMenuChoose menuChoose;
	/**
	 * Filled in by CCPServiceConnection once binding completes, so it stays null until then and
	 * again after a disconnect or unbind; mReceiver refreshes the badge only while it is set.
	 */
	private CService mMyService = null;
	/**
	 * Created with the activity so the same instance can be passed to both bindService and
	 * unbindService.
	 */
	private CCPServiceConnection mServiceConnection = new CCPServiceConnection();
	/**
	 * Created with the activity so the instance registered in initView is the one unregistered in
	 * onDestroy.
	 */
	private ConnectionChangeReceiver networkReceiver = new ConnectionChangeReceiver();
	private ImageButton rigthMsg;
	private NotificationManager manager;
	private String UMengId;
	private ReturnSearch workEntity;
	private SlidingMenu mMenu;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Evaluated once when the activity object is built; userDataInfosBack uses the value as a
	 * preference key.
	 */
	private String checkServiceData = App.getInstance().checkServiceData(
			"isContactsDownload");
	/**
	 * Set just before the contacts sync starts; userDataInfosBack subtracts it from the end time
	 * to log how long the sync took.
	 */
	private long begin;
	private ShowCompanyPopwindow companyPopwindow;
	/**
	 * Keeps the last currentNew flag from the company list so onClose can restore the matching
	 * indicator icon.
	 */
	private boolean companyNew = false;

	private TextView tv_company;

	/**
	 * Stays 0 normally; onItemClick sets it to 1 after it has already logged out of IM and unbound
	 * the service, so onDestroy does not repeat those steps.
	 */
	private int listenerOrganization = 0;

	/**
	 * Registration result is ignored; the device id is read from the push agent in initData
	 * instead.
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {// 友盟推送回调
		@Override
		public void onRegistered(String registrationId) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("TAG", "onCreateMain");
		setContentView(R.layout.main_act);
		// Target path inside the app's private data directory where the bundled server config is
		// written on every create.
		String fileDir = "/data/data/" + getPackageName()
				+ "/ECSDK_Msg" + "/sdk_server_config";
		// initView runs before the asset copy and initData, so tv_company exists before the
		// network receiver registered at its end can touch it.
		initView();
		// A failed copy is only logged; startup continues with whatever file is already there.
		try {
			FileTools.writeFile1(fileDir, getResources().getAssets()
					.open("sdk_server_config.xml"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The push agent may not be set up, so enabling it is skipped when it is null.
		if (app.mPushAgent != null) {
			app.mPushAgent.enable();
		}
		begin = System.currentTimeMillis();// 获取开始时间
		// Starts the contacts download; MainContactsBack marks completion and logs the elapsed
		// time since begin.
		ContactsController.getInstance(this).selAllUserInfos(aq, this, "Main",
				new MainContactsBack());
		// The action list is fetched only when the local action table is empty, e.g. on the first
		// launch after install.
		if (0 == DbActionBiz.getInstance().getCount()) {
			ActionController.getInstance().getActionList(this, aq, null);
		}
		// Reads the login info without null checks, so user info must already be loaded when this
		// activity is created.
		ReturnUserlogin.Result.LoginResultInfo resultInfo = app.getUserInfo().result.loginResultInfo;
		ActiveController.getInstance().addActive(this, aq, resultInfo.agencyId,
				resultInfo.companyId, resultInfo.userId, null);
		initData();

	}

	private void initView() {

		RelativeLayout rlTask = (RelativeLayout) findViewById(R.id.rlTask);

		RelativeLayout rlSchedule = (RelativeLayout) findViewById(R.id.rlSchedule);

		RelativeLayout rlSignIn = (RelativeLayout) findViewById(R.id.rlSignIn);

		RelativeLayout rlGroup = (RelativeLayout) findViewById(R.id.rlGroup);

		RelativeLayout rlMyWork = (RelativeLayout) findViewById(R.id.rlMyWork);
		RelativeLayout rlPhone = (RelativeLayout) findViewById(R.id.rlPhone);

		RelativeLayout rlComChange = (RelativeLayout) findViewById(R.id.rlComChange);

		RelativeLayout rlSetting = (RelativeLayout) findViewById(R.id.rlSetting);
		RelativeLayout rlAppQuarebex = (RelativeLayout) findViewById(R.id.rlAppQuarebex);
		RelativeLayout rlService = (RelativeLayout) findViewById(R.id.rlService);

		// The view with id tvDate shows the current company name and doubles as the switcher's tap
		// target.
		tv_company = (TextView) findViewById(R.id.tvDate);
		if (App.getInstance().getUserInfo().result.loginResultInfo.companyName != null) {
			tv_company.setText(App.getInstance().getUserInfo().result.loginResultInfo.companyName);
		} else {
			tv_company.setText("");
		}
		companyPopwindow = (ShowCompanyPopwindow) this
				.findViewById(R.id.companyPopwindow);
		companyPopwindow.setPopupShowListener(this);
		// No arrow icon is shown until loadCompanyList or a tap sets one through setTextDrawable.
		tv_company.setCompoundDrawables(null, null, null, null);
		// Three states: an open popup is closed; a loaded list is shown with the up arrow;
		// otherwise the list is fetched with show=true so the callback opens it once loaded.
		tv_company.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (companyPopwindow.isShowing()) {
					companyPopwindow.closePopwindow();
				} else if (companyPopwindow.isLoadFinish()) {
					companyPopwindow.showPopwindow();
					setTextDrawable(R.drawable.isselect_up);
				} else {
					loadCompanyList(true);
				}
			}
		});
		rlMyWork.setOnClickListener(this);
		rlPhone.setOnClickListener(this);

		rlComChange.setOnClickListener(this);

		rlSetting.setOnClickListener(this);
		rlAppQuarebex.setOnClickListener(this);
		rlService.setOnClickListener(this);

		// body layout start.
		LinearLayout llTodayTask = (LinearLayout) findViewById(R.id.llTodayTask);
		// The body tiles below share onClick, which first closes the sliding menu if it is open.
		llTodayTask.setOnClickListener(this);

		LinearLayout llTodaySchedules = (LinearLayout) findViewById(R.id.llTodaySchedules);
		llTodaySchedules.setOnClickListener(this);

		LinearLayout llTodayMessage = (LinearLayout) findViewById(R.id.llTodayMessage);
		llTodayMessage.setOnClickListener(this);

		LinearLayout llGroupCall = (LinearLayout) findViewById(R.id.llGroupCall);
		llGroupCall.setOnClickListener(this);
		// body layout end.

		cbShowMenu = (CheckBox) findViewById(R.id.cbShowMenu);

		cbShowMenu.setOnCheckedChangeListener(menuCheckChange);

		menuChoose = (ShowMenuChoose) findViewById(R.id.menuChoose);
		menuChoose.setPopupShowListener(this);
		// rightInfo
		rigthMsg = (ImageButton) findViewById(R.id.two_top_ib_right);
		rigthMsg.setImageResource(R.drawable.main_msg);
		rigthMsg.setOnClickListener(this);
		ImageButton leftMenu = (ImageButton) findViewById(R.id.two_top_ib_left);
		leftMenu.setImageResource(R.drawable.actionbar_left);
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);

		ImageView ivHeader = (ImageView) findViewById(R.id.ivHeader);

		rlTask.setOnClickListener(this);
		rlSchedule.setOnClickListener(this);
		rlSignIn.setOnClickListener(this);
		rlGroup.setOnClickListener(this);

		ivHeader.setOnClickListener(this);
		// Receiver
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered for connectivity changes here and unregistered in onDestroy.
		registerReceiver(networkReceiver, filter);
	}

	private void initData() {
		// 设置标题
		((AQuery) (aq.id(R.id.actionbar_title))).text("企信");
		// Kept in a field; notifications elsewhere are cancelled through their own
		// NotificationManager lookups.
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Every level of the login result is null-checked before the header fields are filled.
		if (app != null && app.getUserInfo() != null
				&& app.getUserInfo().result != null
				&& app.getUserInfo().result.loginResultInfo != null) {
			ReturnUserlogin.Result.LoginResultInfo resultInfo = app.getUserInfo().result.loginResultInfo;

			if (!(TextUtils.isEmpty(resultInfo.userIconUrl)))
				((AQuery) aq.id(R.id.ivHeader))
						.image(resultInfo.userIconUrl);
			if ((!(TextUtils.isEmpty(resultInfo.userName)))) {
				((AQuery) aq.id(R.id.tvName)).text(resultInfo.userName);
			}
			if (!(TextUtils.isEmpty(resultInfo.companyName))) {
				((AQuery) aq.id(R.id.tvCompany)).text(resultInfo.companyName);
			}
		}
		((AQuery) aq.id(R.id.tvVersion)).text(VersionUtil
				.getVersion(getApplicationContext()));

		// Binding is asynchronous; mMyService is only set later in
		// CCPServiceConnection.onServiceConnected.
		bindService(new Intent(this, CService.class), mServiceConnection,
				BIND_AUTO_CREATE);
		// 设置广播收到消息
		IntentFilter filter = new IntentFilter();
		// Each action added here is dispatched by the string comparisons in mReceiver.onReceive.
		filter.addAction("com.quarebex.bchat.cservice.useronlinemsg");
		filter.addAction("com.quarebex.bchat.cservice.receivemsg");
		filter.addAction("com.quarebex.bchat.cservice.updateonemsg");
		filter.addAction("com.quarebex.bchat.cservice.updategroupmsg");
		filter.addAction("com.quarebex.bchat.cservice.updateusermsg");
		// addScheduleNotice broadcasts this same action, so reminders it sends arrive back in
		// mReceiver.
		filter.addAction("android.alarm.task.action");
		filter.addAction("com.quarebex.bchat.cservice.receivegroupnoticemessage");
		filter.addAction("com.quarebex.bchat.cservice._sdk_init");
		registerReceiver(mReceiver, filter);
		// Lets the update check download over mobile data as well as Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);// 设置下载是是否是wifi模式
		UmengUpdateAgent.update(this);
		// The push device id is cached in service data; only when nothing is cached is it read
		// from the push agent, saved, and sent to the server through reLogin.
		UMengId = GetServiceData("UMengId");
		if (TextUtils.isEmpty(UMengId)) {
			UMengId = app.mPushAgent.getRegistrationId();
			if (!TextUtils.isEmpty(UMengId)) {
				SaveServiceData("UMengId", UMengId);
				reLogin(app.mPushAgent.getRegistrationId());
			}
		}
	}

	/**
	 * Binds CService again with the same connection object used by initData.
	 */
	public void bindService() {
		bindService(new Intent(this, CService.class), mServiceConnection,
				BIND_AUTO_CREATE);
	}

	/**
	 * Opens or closes the sliding side menu, depending on its current state.
	 */
	public void OnClickTopLeft(View view) {
		mMenu.toggle();
	}

	/**
	 * Receives the bound CService; the binder is expected to be CService.MyBinder.
	 */
	class CCPServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMyService = ((CService.MyBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The client reference is cleared on the service before this activity drops its own
			// reference.
			mMyService.setServiceClient(null);
			mMyService = null;
		}

	}

	/**
	 * For the body tiles, a tap while the sliding menu is open only closes the menu and does not
	 * navigate; the side menu entries navigate directly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.two_top_ib_right:// 消息
			jump(MessageListActivity.class);
			break;
		case R.id.ivHeader: {// 头像
			Intent intent = new Intent(this, PersonDataActivity.class);
			// Request code 55 is handled in onActivityResult to refresh the side menu header.
			startActivityForResult(intent, 55);
		}

			break;
		// body layout start.
		case R.id.llTodayTask:// 今日任务
			if (mMenu.isOpen()) {
				mMenu.closeMenu();
				break;
			}
			jump(TaskTodayActivity.class);
			break;
		case R.id.llTodaySchedules:// 今日日程
			if (mMenu.isOpen()) {
				mMenu.closeMenu();
				break;
			}
			jump(SchedulesToday.class);
			break;
		case R.id.llTodayMessage://拨打电话
			if (mMenu.isOpen()) {
				mMenu.closeMenu();
				break;
			}
			jump(GroupCall.class);
			break;
		case R.id.rlTask:// 任务 rlTask
			if (mMenu.isOpen()) {
				mMenu.closeMenu();
				break;
			}
			jump(TaskCenter_.class);
			break;
		case R.id.rlSchedule:// 日程 rlSchedule
			if (mMenu.isOpen()) {
				mMenu.closeMenu();
				break;
			}
			jump(CalendarActivity.class);
			break;
		case R.id.rlSignIn:// 签到 rlSignIn
			if (mMenu.isOpen()) {
				mMenu.closeMenu();
				break;
			}
			jump(WorkSign_.class);
			break;
		case R.id.rlGroup:// 工作圈 rlGroup
			if (mMenu.isOpen()) {
				mMenu.closeMenu();
				break;
			}
			jump(WorkGroupActivity.class);
			break;
		// The user id is parsed into an int extra; any failure, such as a non-numeric id, is
		// swallowed and the tap does nothing.
		case R.id.rlMyWork: // 我的工作
			try {
				Intent dyInt = new Intent(this, WorkGroupActivity.class);
				dyInt.putExtra("trgetUserId", Integer
						.parseInt(app.getUserInfo().result.loginResultInfo.userId));
				startActivity(dyInt);
			} catch (Exception e) {
			}
			break;
		case R.id.rlPhone: // 我的企信
			jump(ContactsActivity.class);
			break;
		case R.id.llGroupCall: // 拨打电话
			if (mMenu.isOpen()) {
				mMenu.closeMenu();
				break;
			}
			jump(GroupCallAdd.class);
			break;
		// Logs out of the IM SDK and uninitializes it before opening the company change screen,
		// and hands this activity to the app.
		case R.id.rlComChange: {// 公司切换
			ECDevice.logout(new ECDevice.OnLogoutListener() {
				@Override
				public void onLogout() {
				}
			});
			ECDevice.unInitial();
			app.setMainActivity(this);
			Intent intent = new Intent(this, CorChange.class);
			intent.putExtra("changeToken", true);
			startActivity(intent);
		}
			break;
		case R.id.rlAppQuarebex: { // 应用中心
			jump(AppCenterActivity.class);
		}
			break;
		// Opens the support page in a web view, passing the auth token, user id and company id as
		// query parameters.
		case R.id.rlService:
			jump("http://kf.example/kfcenter/index.php?act=index&op=kfcenter&auth_token="
					+ app.AUTH + "&user_id=" + app.getAppUserId()
					+ "&company_id=" + app.getUserInfo().result.loginResultInfo.companyId, "客服中心");
			break;
		case R.id.rlSetting: { // 设置
			Intent intent = new Intent(this, Setting.class);
			// Request code 58 lets onActivityResult reset the message icon when the settings
			// screen clears messages.
			startActivityForResult(intent, 58);
		}
			break;
		case R.id.rlQuit: // 退出
			onQuit(0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 50 comes from onGroups; a successful post returns 100 and opens the work circle.
		case 50:// 新建工作圈返回
			// ReleaseNew returns 100 after a successful post.
			if (resultCode == 100) {
				jump(WorkGroupActivity.class);
			}
			break;
		// Request 51 comes from onNewSchedule.
		case 51:// 新建日程返回, 进入日程中心
			if (resultCode == RESULT_OK) {
				jump(CalendarActivity.class);
			}
			break;
		// Request 53 comes from onNewTask.
		case 53:// 新建任务返回
			if (resultCode == RESULT_OK) {
				jump(TaskCenter_.class);
			}
			break;
		// Only result code 23 carries the edited profile, as a serializable extra named
		// userInfoObject.
		case 55:// 刷新个人信息
			if (resultCode == 23) {
				UserInfoEntity.Result.UserInfo mUserInfo = (UserInfoEntity.Result.UserInfo) data.getSerializableExtra("userInfoObject");
				updateUserInfo(mUserInfo);
			}
			break;
		case 58: { // 设置界面返回
			// data can be null when settings finishes without setting a result.
			if (null != data) {
				Boolean isclear = data.getBooleanExtra("isclear", false);
				if (isclear) {
					rigthMsg.setImageResource(R.drawable.main_msg);
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the popup in step with the checkbox; it shows the popup only if it is hidden and
	 * closes it only if it is showing, so repeated state changes do nothing.
	 */
	CompoundButton.OnCheckedChangeListener menuCheckChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				if (!menuChoose.isChoiceShow()) {
					String userId = app.getUserInfo().result.loginResultInfo.userId;
					menuChoose.showChoicePop(aq, userId);
				}
			} else {
				if (menuChoose.isChoiceShow()) {
					menuChoose.closeChoicePop();
				}
			}
		}
	};

	/**
	 * cancel() first unchecks the menu checkbox, which closes the popup; the ReleaseNew result
	 * comes back under request code 50.
	 */
	@Override
	public void onGroups() {
		cancel();
		Intent intent = new Intent(this, ReleaseNew.class);
		intent.putExtra("type", 6);
		try {
			startActivityForResult(intent, 50);
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "Call ReleaseNew failed", ex);
		}
	}

	@Override
	public void onNewTask() {
		cancel();
		Intent intent = new Intent(this, TaskNew.class);
		try {
			startActivityForResult(intent, 53);
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "Call TaskNew failed", ex);
		}
	}

	@Override
	public void onNewSchedule() {
		cancel();
		Intent intent = new Intent(this, ScheduleNew.class);
		startActivityForResult(intent, 51);
	}

	@Override
	public void onSignIn() {
		cancel();
		jump(WorkSign_.class);
	}

	@Override
	public void onCrm() {
		cancel();
		Intent intent = new Intent(this, CrmWebView.class);
		intent.putExtra("URL", "http://crm.example/c.php?m=Crm&c=Index&");
		startActivity(intent);
	}

	/**
	 * Handles every action registered in initData, one branch per action string.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The badge is refreshed only after the service is bound; any error from the unread
			// query is logged and the icon is left unchanged.
			if (action.equals("com.quarebex.bchat.cservice.receivemsg")) {
				if (mMyService != null) {
					try {
						// 检测IM是否有未读消息
						boolean IsIm = CCPSqliteManager.getInstance()
								.queryIMUnread();
						if (IsIm) {
							rigthMsg.setImageResource(R.drawable.main_msg_new);

						} else {
							rigthMsg.setImageResource(R.drawable.main_msg);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals("com.quarebex.bchat.cservice.useronlinemsg")) {
				onQuit(1);
			} else if (action.equals("com.quarebex.bchat.cservice._sdk_init")) {
				MyToast(Main.this, "IM初始化异常，建议重新登录");
			} else if (action.equals("com.quarebex.bchat.cservice.receivegroupnoticemessage")) {
				int msgType = intent.getIntExtra("msg", 0);
				String OwerNameVoip = intent.getStringExtra("owerName");
				String myNameVoip = intent.getStringExtra("myName");
				String groupName = intent.getStringExtra("groupName");
				String groupId = intent.getStringExtra("groupId");
				int voipaccount = 0;
				if (msgType == 1) {
					NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// The notification id is the numeric tail of groupId: for a 10-character id
					// the last 8 characters are used, e.g. "1234567890" gives 34567890; for 8
					// characters or fewer the last 7 are used. groupId must therefore be at least
					// 7 characters long and its tail numeric.
					if (groupId.length() > 8) {
						voipaccount = Integer.valueOf(groupId.substring(
								groupId.length() - 8, groupId.length()));
					} else {
						voipaccount = Integer.valueOf(groupId.substring(
								groupId.length() - 7, groupId.length()));
					}
					notiManager.cancel(voipaccount);

					// The toast names the owner only when the owner's voip account is found in
					// local contacts; the local member rows are deleted either way.
					DBContactsEntity dEntity = DBContactsBiz.getInstance(Main.this).loadFriendVoipAccount(OwerNameVoip);
					DBImGroupMemberEntitybiz.getInstance(Main.this).deleteDataImGroupId(groupId);
					if (dEntity != null) {
						MyToast(Main.this, "[" + groupName + "]已被群主 ["
								+ dEntity.getUserAlias() + "] 解散");
					}
				} else if (msgType == 2) {
					// Asks the IM helper to fetch the group details again.
					IMChattingHelper.getInstance(Main.this).groupDetails(groupId);
				} else if (msgType == 3) {
					// Cancels the group's notification and deletes only the removed member's row.
					NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					if (groupId.length() > 8) {
						voipaccount = Integer.valueOf(groupId.substring(
								groupId.length() - 8, groupId.length()));
					} else {
						voipaccount = Integer.valueOf(groupId.substring(
								groupId.length() - 7, groupId.length()));
					}
					notiManager.cancel(voipaccount);

					DBImGroupMemberEntitybiz.getInstance(Main.this)
							.deleteDataImVoipAndGroupId(groupId, myNameVoip);
				} else if (msgType == 4) {
					String myVoip = app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
					// Compares the removed voip account with the current user's own account to
					// decide between leaving the whole group and dropping one member.
					if (myVoip.equals(myNameVoip)) {
						NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						if (groupId.length() > 8) {
							voipaccount = Integer.valueOf(groupId.substring(
									groupId.length() - 8, groupId.length()));
						} else {
							voipaccount = Integer.valueOf(groupId.substring(
									groupId.length() - 7, groupId.length()));
						}
						notiManager.cancel(voipaccount);

						// When the broadcast carries an empty owner, the owner is taken from the
						// cached group info, if any.
						if ("".equals(OwerNameVoip)) {
							if (null != DBImGroupInfoEntitybiz.getInstance(
									Main.this).loadData(groupId)) {
								OwerNameVoip = DBImGroupInfoEntitybiz
										.getInstance(Main.this)
										.loadData(groupId).getOwner();
							}
						}
						DBContactsEntity dEntity = DBContactsBiz.getInstance(Main.this).loadFriendVoipAccount(OwerNameVoip);
						if (dEntity != null) {
							MyToast(Main.this, "您已被群主['" + dEntity.getUserAlias()
									+ "']移出" + groupName);
						}
						DBImGroupMemberEntitybiz.getInstance(Main.this).deleteDataImGroupId(groupId);
					} else {
						DBImGroupMemberEntitybiz.getInstance(Main.this).deleteDataImVoipAndGroupId(groupId, myNameVoip);
					}
				} else if (msgType == 5) {
					// The new member row is saved with isLoad false.
					DBImGroupMemberEntity gMemberEntity = new DBImGroupMemberEntity();
					gMemberEntity.setImGroupId(groupId);
					gMemberEntity.setVoipAccount(myNameVoip);
					gMemberEntity.setIsLoad(false);
					DBImGroupMemberEntitybiz.getInstance(Main.this).saveData(
							gMemberEntity);
				} else if (msgType == 6) {// 群名修改
					// The conversation title and the cached group info are both updated to the new
					// name; a database error on the conversation is only logged.
					IMConversation conversation = new IMConversation();
					conversation.setMY_NAME(groupName);
					conversation.setId(groupId);
					try {
						CCPSqliteManager.getInstance().updateGroupIMMessageByID(
								conversation);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					DBImGroupInfoEntitybiz.getInstance(Main.this)
							.updateDataImGroupId(groupId, groupName);
				}
			} else if (action.equals("com.quarebex.bchat.cservice.updateonemsg")) {
				String msg = intent.getStringExtra("msg");
				updateOneMsg(msg);
			} else if (action.equals("com.quarebex.bchat.cservice.updategroupmsg")) {
				// group messages need no handling here
			} else if (action.equals("com.quarebex.bchat.cservice.updateusermsg")) {
				ContactsController.getInstance(Main.this).selAllUserInfos(aq,
						Main.this, "", new MainContactsBack());
			} else if (action.equals("android.alarm.task.action")) {
				String noticeMsg = intent.getStringExtra("noticeMsg");
				String noticeTimeStr = intent.getStringExtra("noticeTimeStr");
				ArrayList<String> noticeArray = intent
						.getStringArrayListExtra("noticeArray");
				// A reminder fires only when a time string and at least one weekday are present.
				if ((!TextUtils.isEmpty(noticeTimeStr)) && noticeArray.size() != 0) {
					String noticeHour = noticeTimeStr.split(":")[0];
					String noticeMinute = noticeTimeStr.split(":")[1];
					Calendar cal = Calendar.getInstance();// 当前日期
					// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so currWeek-1 maps Sunday to
					// "0" and Monday to "1" for comparison with the stored weekdays.
					int currWeek = cal.get(Calendar.DAY_OF_WEEK);// 当前周
					int currHour = cal.get(Calendar.HOUR_OF_DAY);// 当前小时
					int currMinute = cal.get(Calendar.MINUTE);// 当前分钟
					for (String day : noticeArray) {
						// The parts are compared as unpadded strings: "9:5" matches 09:05 because
						// currHour+"" is "9", but "09:05" never matches.
						if (day.equals(currWeek - 1 + "")
								&& noticeHour.equals(currHour + "")
								&& noticeMinute.equals(currMinute + "")) {// 判断当前时间是否和设置时间相同
							Toast.makeText(context, noticeMsg, Toast.LENGTH_SHORT).show();

							// Plays the bundled incoming.ogg asset; the descriptor is closed once
							// the player has its data source.
							AssetManager assets = context.getAssets();
							AssetFileDescriptor fileDescriptor;
							try {
								fileDescriptor = assets.openFd("incoming.ogg");
								mediaPlayer = new MediaPlayer();
								mediaPlayer.setDataSource( fileDescriptor.getFileDescriptor(),
														  fileDescriptor.getStartOffset(),
														  fileDescriptor.getLength());
								fileDescriptor.close();
								mediaPlayer.prepare();
								mediaPlayer.start();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Each player releases itself when playback completes, since the
							// mediaPlayer field is overwritten by the next reminder.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
						}
					}
				}
			}
		}
	};

	/**
	 * Posts task.allScheduleNotice with an empty body and passes the parsed result to setNotice
	 * only on HTTP 200 with a body.
	 */
	private void showNotice() {
		org.json.JSONObject jsonObj = new org.json.JSONObject();
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("task.allScheduleNotice", jsonObj),
				org.json.JSONObject.class,
				new BaseAjaxCallback<org.json.JSONObject>(this) {
					@Override
					public void myCallback(String url, org.json.JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							ScheduleNoticeEntity noticeEntity = new Gson()
									.fromJson(json.toString(),
											ScheduleNoticeEntity.class);
							setNotice(noticeEntity);
						}
					}
				});
	}

	/**
	 * Works only when the response holds at least one new task; the tasks are persisted through
	 * TaskReceiverSave before reminders are broadcast.
	 */
	private void setNotice(ScheduleNoticeEntity noticeEntity) {
		if (noticeEntity != null && noticeEntity.result != null
				&& noticeEntity.result.scheduleInfo != null
				&& noticeEntity.result.scheduleInfo.taskNew != null
				&& noticeEntity.result.scheduleInfo.taskNew.size() > 0) {
			TaskReceiverSave.saveAction(this,
					noticeEntity.result.scheduleInfo.taskNew);
			String savedActionId = TaskReceiverSave.getActionIds(this);
			addScheduleNotice(noticeEntity.result.scheduleInfo.taskNew,
					savedActionId);
		}
	}

	/**
	 * Sends one broadcast per task with its weekdays, time string and title; mReceiver receives
	 * these under the alarm action and matches them against the current time.
	 */
	private void addScheduleNotice(
			List<ScheduleNoticeEntity.Result.ScheduleInfo.TaskNew> taskNews,
			String savedActionId) {
		savedActionId.split(",");
		for (ScheduleNoticeEntity.Result.ScheduleInfo.TaskNew taskNew : taskNews) {
			Intent intent = new Intent("android.alarm.task.action");
			intent.putExtra("action", "android.alarm." + taskNew.taskId
					+ ".action");
			intent.putStringArrayListExtra("noticeArray",
					taskNew.scheduleNoticeArray);
			intent.putExtra("noticeTimeStr", taskNew.noticeTimeStr);
			intent.putExtra("noticeMsg", taskNew.taskTitle);
			sendBroadcast(intent);
		}
	}

	/**
	 * Unchecking the checkbox fires menuCheckChange, which closes the quick-create popup.
	 */
	@Override
	public void cancel() {
		if (cbShowMenu.isChecked()) {
			cbShowMenu.setChecked(false);
		}
	}

	/**
	 * Posts dynamics.work with an empty body on every resume; on HTTP 200 with a body it stores
	 * the parsed result in workEntity and redraws the summary.
	 */
	private void getWork() {
		org.json.JSONObject jsonObj = new org.json.JSONObject();
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("dynamics.work", jsonObj),
				org.json.JSONObject.class,
				new BaseAjaxCallback<org.json.JSONObject>(this) {
					@Override
					public void myCallback(String url, org.json.JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {
							Log.d(TAG, json.toString());
							workEntity = new Gson().fromJson(
									json.toString(),
									com.quarebex.bchat.SeiviceReturn.ReturnSearch.class);
							showData();
						}
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void showData() {
		if (workEntity != null && workEntity.result != null) {
			// Without today's counts all three counters show "0"; a null reqRespNum alone also
			// shows "0".
			if (workEntity.result.todayCountResult != null) {
				ReturnSearch.Result.ToadyCount toadyCount = workEntity.result.todayCountResult;
				((AQuery) aq.id(R.id.tvTasks))
						.text(toadyCount.taskNum);
				((AQuery) aq.id(R.id.tvSchedules))
						.text(toadyCount.scheduleNum);
				if (toadyCount.reqRespNum != null) {
					((AQuery) aq.id(R.id.tvActions))
							.text(toadyCount.reqRespNum);
				} else {
					((AQuery) aq.id(R.id.tvActions)).text("0");
				}
			} else {
				((AQuery) aq.id(R.id.tvTasks))
						.text("0");
				((AQuery) aq.id(R.id.tvSchedules))
						.text("0");
				((AQuery) aq.id(R.id.tvActions))
						.text("0");
			}
			// rlTaskUnRead
			if (workEntity.result.taskCenter != null) {
				ReturnSearch.Result.TaskCenter taskCenter = workEntity.result.taskCenter;
				// The task unread badge is hidden when the count is null or "0".
				if (taskCenter.unReadCount == null || taskCenter.unReadCount.equals("0")) {
					((AQuery) aq.id(R.id.tvTaskUnRead))
							.invisible();
				} else {
					((AQuery) aq.id(R.id.tvTaskUnRead))
							.visible();
					((AQuery) aq.id(R.id.tvTaskUnRead))
							.text(taskCenter.unReadCount);
				}
			}
			// 签到

			if (workEntity.result.workConfirm != null
					&& !TextUtils.isEmpty(workEntity.result.workConfirm.dateSec)
					&& !workEntity.result.workConfirm.dateSec.equals("0")) {
				// A missing type stays -1, which falls through to an empty sign-in label.
				int type = -1;
				// Formats the stored timestamp as month-day hour:minute, e.g. "03-07 08:45", and
				// the type then adds the sign-in, sign-out or out-of-office word.
				String workConfirm = TimeUtils.longToString(Long.parseLong(workEntity.result.workConfirm.dateSec), "MM-dd HH:mm");
				if (!TextUtils.isEmpty(workEntity.result.workConfirm.type)) {
					type = Integer.parseInt(workEntity.result.workConfirm.type);
				}
				switch (type) {
				case 0:
					workConfirm += " 签到";
					break;
				case 1:
					workConfirm += " 签退";
					break;
				case 2:
					workConfirm += " 外出";
					break;
				}
				// Only types 0, 1 and 2 show the formatted time; any other type clears the label.
				if (type == 0 || type == 1 || type == 2) {
					((AQuery) aq.id(R.id.tvSignIn))
							.text(workConfirm);
				} else {
					((AQuery) aq.id(R.id.tvSignIn))
							.text("");
				}
			} else {
				((AQuery) aq.id(R.id.tvSignIn))
						.text("今日未签到");
			}

			((AQuery) aq.id(R.id.ivHeadFrameLayout))
					.gone();
			((AQuery) aq.id(R.id.rlGroupUnRead))
					.gone();
			((AQuery) aq.id(R.id.rlGroupUnReadNone))
					.visible();
			// The default state, set just above, hides both the avatar and the count and shows the
			// empty view; a non-zero newsNumber shows the count, otherwise a non-empty iconUrl
			// shows the avatar. With neither, the default stays.
			if (workEntity.result.workWorld != null) {
				ReturnSearch.Result.WorkWorld workWorld = workEntity.result.workWorld;
				if (workWorld.newsNumber != 0) {
					((AQuery) aq.id(R.id.rlGroupUnRead))
							.visible();
					((AQuery) aq.id(R.id.rlGroupUnRead))
							.text(Integer.toString(workWorld.newsNumber));
					((AQuery) aq.id(R.id.ivHeadFrameLayout))
							.gone();
					((AQuery) aq.id(R.id.rlGroupUnReadNone))
							.gone();
				} else if (!TextUtils.isEmpty(workWorld.iconUrl)) {
					((AQuery) aq.id(R.id.ivHeadFrameLayout))
							.visible();
					((AQuery) aq.id(R.id.ivHead)).image(workWorld.iconUrl);
					((AQuery) aq.id(R.id.rlGroupUnRead))
							.gone();
					((AQuery) aq.id(R.id.rlGroupUnReadNone))
							.gone();
				}
			}
		}
	}

	/**
	 * Runs the getprop shell command and returns the first line of its output, or null when
	 * reading fails or the output is empty.
	 */
	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()),1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			Log.e(TAG, "Unable to read sysprop " + propName, ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}

	/**
	 * Receives the results of the contacts sync started in onCreate and on user-update broadcasts,
	 * and of the single-contact refresh in updateOneMsg.
	 */
	class MainContactsBack implements ContactsUserCallBack {

		@Override
		public void userDataInfosBack() {
			// Marks the contacts as downloaded under the key computed when the activity was built,
			// then logs the elapsed sync time.
			PreferenceUtil.putString(checkServiceData, "1");
			long end = System.currentTimeMillis();// 获取结束时间
			System.out.println("一共运行了" + (end - begin) + "毫秒");
			loadingCancel();
		}

		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {
			PreferenceUtil.putString("isContactsDownload", "1");
			DBContactsEntity loadFriendId = DBContactsBiz.getInstance(Main.this).loadFriendId(contactsEntity.getFriendId());
			LogUtil.LuoYiLog().i(String.valueOf(loadFriendId));
			if (!contactsEntity.getPhone().equals(
					app.getUserInfo().result.loginResultInfo.phone)) {
				boolean isNew = true;
				for (DBContactsEntity sub : app.getContactsData()) {
					if (sub.getPhone().equals(contactsEntity.getPhone())) {
						IMConversation iSession = new IMConversation();
						iSession.setFRIEND_NAME(contactsEntity.getUserAlias());
						iSession.setFRIEND_HEADER_URL(contactsEntity.getIconUrl());
						iSession.setId(contactsEntity.getVoipAccount());
						try {
							CCPSqliteManager.getInstance().updateOneIMMessageByID(iSession);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						isNew = false;
						break;
					}
				}
				// Tells mReceiver to recheck the unread badge.
				Intent intent = new Intent("com.quarebex.bchat.cservice.receivemsg");
				sendBroadcast(intent);
				ComponentName cn = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
						.getRunningTasks(1).get(0).topActivity;
				// If the top activity's class name contains "Tab1", the message list is opened.
				if (cn.getClassName().contains("Tab1")) {
					jump(MessageListActivity.class);
				}
				if (isNew) {
					app.getContactsData().add(0, contactsEntity);
				}
			} else {
				// 我的信息更新
				app.getUserInfo().result.loginResultInfo.companyName = contactsEntity
						.getDepartmentName();
				app.getUserInfo().result.loginResultInfo.userName = contactsEntity
						.getUserAlias();
				app.getUserInfo().result.loginResultInfo.email = contactsEntity
						.getEmail();
				app.getUserInfo().result.loginResultInfo.department = contactsEntity
						.getDepartmentName();
				app.getUserInfo().result.loginResultInfo.departmentId = String
						.valueOf(contactsEntity.getDepartmentId());
				app.getUserInfo().result.loginResultInfo.userIconUrl = contactsEntity
						.getIconUrl();

				IMConversation iSession = new IMConversation();
				iSession.setFRIEND_NAME(contactsEntity.getUserAlias());
				iSession.setFRIEND_HEADER_URL(contactsEntity.getIconUrl());
				iSession.setId(contactsEntity.getVoipAccount());
				try {
					CCPSqliteManager.getInstance().updateOneIMMessageByID(iSession);
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void organizationBack() {
		}

	}

	/**
	 * The offline banner appears only when mobile and Wi-Fi info both exist, neither is connected
	 * and Ethernet is not connected. If either info is null, e.g. on a device without mobile data,
	 * the screen is treated as online.
	 */
	class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo NetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if ((mobNetInfo != null && wifiNetInfo != null)
					&& !mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
				if (NetInfo != null && NetInfo.isConnected()) {
					tv_company.setVisibility(View.VISIBLE);
					((AQuery) aq.id(R.id.layoutwifi))
							.visibility(View.GONE);
				} else {
					tv_company.setVisibility(View.GONE);
					((AQuery) aq.id(R.id.layoutwifi))
							.visibility(View.VISIBLE);
				}
			} else {
				tv_company.setVisibility(View.VISIBLE);
				((AQuery) aq.id(R.id.layoutwifi))
						.visibility(View.GONE);
			}
		}
	}

	/**
	 * Counts connecting networks as online, as well as connected ones.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

	/**
	 * Dispatches on system message type: 2 refreshes one contact by voip account, 3 increments the
	 * actions counter, and 4 ends the session when the message's token equals the current auth
	 * token.
	 */
	private void updateOneMsg(String json) {
		MessageEntity mMessageEntity = new Gson().fromJson(json, MessageEntity.class);
		if (mMessageEntity != null && mMessageEntity.systemMessage != null) {
			switch (mMessageEntity.systemMessage.type) {
			case 2:
				DBContactsEntity dEntity = DBContactsBiz.getInstance(this)
						.loadFriendId(mMessageEntity.systemMessage.body.userid);
				if (dEntity != null) {
					ContactsController.getInstance(this).updateOneInfo(aq,
							dEntity.getVoipAccount(), (new MainContactsBack()));
				}
				break;
			case 3:
				updateGroupCall();
				break;
			case 4:
				if (mMessageEntity.systemMessage.body.token.equals(app.AUTH)) {
					// In the background the forced logout is deferred: IsDown is set and the code
					// and message are stored in preferences; in the foreground onQuit runs at once
					// with code 4.
					if (isBackground(this)) {
						app.IsDown = true;
						PreferenceUtil
								.putInt("DOEN_CODE",
										mMessageEntity.systemMessage.body.code);
						PreferenceUtil
								.putString("DOEN_MSG",
										mMessageEntity.systemMessage.body.msg);
					} else {
						onQuit(4, mMessageEntity.systemMessage.body.code,
								mMessageEntity.systemMessage.body.msg);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Finds this app's process and reports true only for IMPORTANCE_BACKGROUND; any other
	 * importance counts as foreground, and a missing process returns false.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("后台", appProcess.processName);
					return true;
				} else {
					Log.i("前台", appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped after a company switch, because onItemClick has already logged out of IM and
		// unbound the service.
		if (listenerOrganization == 0) {
			ECDevice.logout(new ECDevice.OnLogoutListener() {
				@Override
				public void onLogout() {

				}
			});
			ECDevice.unInitial();
			if (mMyService != null) {
				mMyService.setServiceClient(null);
				mMyService = null;
				unbindService(mServiceConnection);
			}
		}
		// Both receivers are created with the activity and registered during create, so both are
		// unregistered here.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// Each resume refreshes the unread badge, the work summary, the company list without
		// opening it, and the header.
		super.onResume();
		Log.e("TAG", "onResumeMain");
		try {
			// 检测IM是否有未读消息
			boolean IsIm = CCPSqliteManager.getInstance().queryIMUnread();
			if (IsIm) {
				rigthMsg.setImageResource(R.drawable.main_msg_new);

			} else {
				rigthMsg.setImageResource(R.drawable.main_msg);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getWork();
		loadCompanyList(false);
		if (app != null
				&& app.getUserInfo() != null
				&& app.getUserInfo().result != null
				&& app.getUserInfo().result.loginResultInfo != null) {
			ReturnUserlogin.Result.LoginResultInfo resultInfo = app.getUserInfo().result.loginResultInfo;
			if (!(TextUtils.isEmpty(resultInfo.userIconUrl))) {
				// The default avatar path is loaded as it is; any other avatar is swapped for its
				// large version through Utils.GetBigURL.
				if (resultInfo.userIconUrl
						.endsWith("/pub/person.png")) {
					((AQuery) aq.id(R.id.ivHeader)).image(resultInfo.userIconUrl);
				} else {
					((AQuery) aq.id(R.id.ivHeader)).image(Utils.GetBigURL(resultInfo.userIconUrl));
				}
			}
			if (!(TextUtils.isEmpty(resultInfo.userName))) {
				((AQuery) aq.id(R.id.tvName)).text(resultInfo.userName);
			}
			if (!(TextUtils.isEmpty(resultInfo.companyName))) {
				((AQuery) aq.id(R.id.tvCompany)).text(resultInfo.companyName);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the quick-create popup if it is open; otherwise it sends the user to the
		// home screen instead of finishing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (menuChoose.isChoiceShow()) {
				menuChoose.closeChoicePop();
				return true;
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		        intent.addCategory(Intent.CATEGORY_HOME);
		        startActivity(intent);
		        return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateUserInfo(UserInfoEntity.Result.UserInfo mUserInfo) {
		if (mUserInfo != null) {
			// Falls back to the original icon URL when no large version can be derived.
			String url_big = Utils.GetBigURL(mUserInfo.userIcon);
			if (url_big == null) {
				((AQuery) aq.id(R.id.sm_header)).image(mUserInfo.userIcon);
			} else {
				((AQuery) aq.id(R.id.sm_header)).image(url_big);
			}
			((AQuery) aq.id(R.id.sm_header_name)).text(mUserInfo.userAlias);
		}
	}

	private void updateGroupCall() {
		// Adds one to the displayed actions count, treating empty text as 0, e.g. "3" becomes "4".
		String string = ((AQuery) aq.id(R.id.tvActions)).getText()
				.toString();
		if (TextUtils.isEmpty(string))
			string = "0";
		int num = Integer.parseInt(string);
		num++;
		((AQuery) aq.id(R.id.tvActions)).text(Integer.toString(num));
	}

	public void reLogin(String UMengId) {
		org.json.JSONObject jsonObj = new org.json.JSONObject();
		// Re-sends the login with the stored credentials and the new push device id; a successful
		// response is not processed, and a failure shows the network error toast.
		String username = GetServiceData("CheckInUser");
		String pass = GetServiceData("CheckInPass");
		try {
			jsonObj.put("username", username);
			jsonObj.put("password", pass);
			jsonObj.put("deviceUuid", UMengId);
			jsonObj.put("type", "android");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("user.login", jsonObj), org.json.JSONObject.class,
				new BaseAjaxCallback<org.json.JSONObject>(this) {
					private ReturnUserlogin login;

					@Override
					public void myCallback(String url, org.json.JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == 200 && json != null) {

						} else {
							MyToast(Main.this,
									getResources().getString(
											R.string.network_error));
						}
					}

				});
	}

	/**
	 * Fills the company popup, sets the indicator icon from currentNew, and opens the popup with
	 * the up arrow only when show is true.
	 */
	private void loadCompanyList(final boolean show) {
		CompanyRelatedController.getInstance().getJoinedCompanyList(this, aq,
				new MainCompanyCallBack() {
					@Override
					public void callBack(List<MainCompanyEntity> list,
							boolean currentNew) {
						companyPopwindow.setListDate(list);
						companyNew = currentNew;
						if (currentNew) {
							setTextDrawable(R.drawable.msg_voice_palyhint);
						} else {
							setTextDrawable(R.drawable.iv_task_state2);
						}
						if (show) {
							companyPopwindow.showPopwindow();
							setTextDrawable(R.drawable.isselect_up);
						}
					}

				});
	}

	private void setTextDrawable(int drawableId) {
		// setCompoundDrawables uses the drawable's bounds, so they are set from its minimum size
		// first or the icon would not appear.
		Drawable drawable = getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_company.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void onItemClick(MainCompanyEntity entity) {
		// When the service is not connected the unbind is still attempted, and the
		// IllegalArgumentException thrown if it was never bound is only logged.
		if (mMyService != null) {
			mMyService.setServiceClient(null);
			mMyService = null;
			unbindService(mServiceConnection);
		} else {
			try {
				unbindService(mServiceConnection);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		ECDevice.logout(new ECDevice.OnLogoutListener() {
			@Override
			public void onLogout() {

			}
		});
		// Marks the switch as underway so onDestroy does not log out or unbind a second time.
		listenerOrganization = 1;
		ECDevice.unInitial();

		// Switches to the chosen company by id, passing its status and apply id.
		CompanyRelatedController.getInstance().gotoCompanyById(this, aq,
				entity.getCompanyId() + "", entity.getStatus(),
				entity.getApplyId() + "");
	}

	@Override
	public void onClose() {
		if (companyNew) {
			setTextDrawable(R.drawable.msg_voice_palyhint);
		} else {
			setTextDrawable(R.drawable.iv_task_state2);

		}
	}
}
