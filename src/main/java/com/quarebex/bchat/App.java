/*
 * Sets up the whole app process and holds its shared state. At start-up it configures the image
 * loaders and cache folders and registers with the Umeng push service, whose click handler routes
 * a notification to a screen by its numeric code. It keeps the logged-in user and its tokens,
 * which decide whether stored values go to a per-user preferences file or the shared one. It also
 * caches the contact and group lists and media messages, and lazily opens the static greenDAO
 * database session that the data layer shares. Call setUserInfo or getUserInfo before saving
 * per-user values, or they land in the shared file.
 */
package com.quarebex.bchat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.quarebex.bchat.Login.CheckIn;
import com.quarebex.bchat.Message.model.IMChatMessageDetail;
import com.quarebex.bchat.Other.GroupCallDetail;
import com.quarebex.bchat.SeiviceReturn.PushMessageEntity;
import com.quarebex.bchat.SeiviceReturn.QXContactFriendsEntity;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.SeiviceReturn.ReturnUserloginV13;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;
import com.quarebex.bchat.Work.Schedule.ScheduleDetail;
import com.quarebex.bchat.Work.TaskCenter.TaskCenter_;
import com.quarebex.bchat.Work.TaskCenter.TaskDetailActivity;
import com.quarebex.bchat.Work.TaskCenter.TaskScheduleAct;
import com.quarebex.bchat.calendar.CalendarActivity;
import com.quarebex.bchat.db.DaoMaster;
import com.quarebex.bchat.db.DaoSession;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.utils.Utils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class App extends Application {
	/**
	 * Assigned in onCreate; getAppResources dereferences it, so static callers must run after the
	 * application has been created.
	 */
	private static App instance;
	/**
	 * AUTH and accountToken are copied from loginResultInfo by setUserInfo, and by getUserInfo
	 * when it rebuilds the user from stored JSON.
	 */
	public String AUTH = "";
	public String accountToken = "";
	/**
	 * Null until setUserInfo or getUserInfo fills it; checkServiceData reads it to pick the
	 * preferences file name.
	 */
	private ReturnUserlogin userInfo = null;
	/**
	 * Rebuilt by getAllUserInfos whenever the contact count or database name changes.
	 */
	public List<QXContactFriendsEntity.Friends> alluserInfo = null;// 通讯录
	/**
	 * Loaded from the database on the first getAllIMGroupList call and reused for as long as the
	 * field stays non-null.
	 */
	public List<DBImGroupInfoEntity> allGroupList = null;
	public boolean IsLogin;
	public String CurrMode = "";// 登录模式

	// 通讯录 讨论组 等数据库
	private static DaoSession daoSession;
	/**
	 * Static, so the database handle outlives any one caller; opened on demand by getDaoMaster and
	 * getDaoSession and released by changeDaoMaster or deleteDaoMaster.
	 */
	private static DaoMaster daoMaster;

	// 这边运用推送

	public PushAgent mPushAgent;
	public String strService = "";
	public boolean IsDown = false;
	public static long starTime;

	private Main mainActivity;

	public Main getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * In-memory store of chat media messages keyed by message id, shared through the static field.
	 */
	private static HashMap<String, IMChatMessageDetail> rMediaMsgList = new HashMap<String, IMChatMessageDetail>();

	public void init() {
		// Installs UnCeHandler as the default handler for uncaught exceptions on every thread that
		// has no handler of its own.
		UnCeHandler catchExcep = new UnCeHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(catchExcep);
	}

	private ArrayList<Activity> mList = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void exit() {
		// Finishes each activity registered through addActivity, skipping null entries.
		for (Activity activity : mList) {
			if (activity != null)
				activity.finish();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化图片处理控件
		initImageLoaderConfiguration();
		IsLogin = false;
		// 图片缓存
		File cacheDir = new File(Constant.PATH);
		// AQuery bitmap caching goes to Constant.PATH, the same base folder the Universal Image
		// Loader disk cache uses.
		AQUtility.setCacheDir(cacheDir);
		// 确保文件下载目录存在
		File aFile = null;
		aFile = new File(Constant.PATH_FILE);
		if (!aFile.exists()) {
			// The toast appears only when the download folder is missing and mkdirs fails.
			if (!aFile.mkdirs()) {
				Toast.makeText(
						this.getApplicationContext(),
						"Path to file could not be created",
						Toast.LENGTH_SHORT).show();
			}
		}
		instance = this;

		// 集成推送
		mPushAgent = PushAgent.getInstance(this);
		// 注册推送服务
		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String arg0) {
				// The registration id is stored under "UMengId", which checkServiceData always
				// keeps in the shared "ServiceData" file, whether or not a user is logged in.
				if (!TextUtils.isEmpty(arg0)) {
					SaveServiceData("UMengId", arg0);
				}
			}
		});

		// Both handlers are attached before onAppStart so that messages arriving from the start
		// are handled by this class.
		mPushAgent.setMessageHandler(messageHandler);
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		mPushAgent.setMergeNotificaiton(false);
		mPushAgent.onAppStart();

	}

	// 保存一份服务器信息到本地
	public void SaveServiceData(String where, String Data) {
		// checkServiceData picks the file name; mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sharedatab = getSharedPreferences(checkServiceData(where),
				0);
		SharedPreferences.Editor sharedatab_editor = sharedatab.edit();
		sharedatab_editor.putString(where, Data);
		// commit writes synchronously, so a GetServiceData call made right after sees the value.
		sharedatab_editor.commit();
	}

	// 使用UmengMessageHandler来处理推送消息。
	// dealWithCustomMessage 处理自定义消息。
	// getNotification 处理原生通知，返回通知对象。
	UmengMessageHandler messageHandler = new UmengMessageHandler() {
		@Override
		public void dealWithCustomMessage(final Context context, final UMessage msg) {
			// The custom message is not shown; only a click is reported to UTrack, posted onto the
			// main looper.
			new Handler(getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							UTrack.getInstance(getApplicationContext())
									.trackMsgClick(msg);
						}
					});
		}

		@Override
		public Notification getNotification(Context context, UMessage msg) {
			// Title and text come from the push message; the notification uses the Umeng default
			// icons and dismisses itself when tapped.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(),
							R.drawable.umeng_push_notification_default_large_icon))
					.setSmallIcon(
							R.drawable.umeng_push_notification_default_small_icon)
					.setTicker(msg.text)
					.setContentTitle(msg.title)
					.setContentText(msg.text)
					.setAutoCancel(true)
					.setDefaults(
							Notification.DEFAULT_ALL);
			Notification mNotification = builder.build();
			// Replacing defaults after build leaves only the default sound and drops the vibration
			// and lights that DEFAULT_ALL had added.
			mNotification.defaults = Notification.DEFAULT_SOUND;
			return mNotification;
		}
	};

	/**
	 * 响应用户点击通知后的行为。
	 */
	UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
		@Override
		public void dealWithCustomAction(Context context, UMessage msg) {
			// Only clicks carrying a non-empty custom JSON payload are routed; others do nothing
			// here.
			if (!TextUtils.isEmpty(msg.custom)) {
				goMsgCustom(context, msg);
			}
		}
	};

	// 点击栏目通知处理
	private void goMsgCustom(Context context, UMessage msg) {
		PushMessageEntity pEntity = new Gson().fromJson(msg.custom,
				PushMessageEntity.class);
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 开启的线程程序进行判断
		PackageInfo pi;
		try {
			// Looks up this app's own package; if that fails, the stack trace is printed and
			// nothing is opened.
			pi = getPackageManager().getPackageInfo("com.quarebex.bchat", 0);
			if (pi != null) {
				boolean isNull = true;
				List<ActivityManager.RunningTaskInfo> appList3 = mActivityManager
						.getRunningTasks(1000);
				// Every running task whose base activity is CheckIn calls chooseIntent, which
				// opens the screen for the push.
				for (ActivityManager.RunningTaskInfo running : appList3) {
					if (running.baseActivity.getClassName().equals(
							"com.quarebex.bchat.Login.CheckIn")) {
						isNull = false;
						chooseIntent(context, msg);
					}
				}
				// 如果程序被杀了
				if (isNull) {
					// When no such task exists, only the login screen is started and the push
					// payload is not passed on; NEW_TASK is needed because the start comes from a
					// non-activity context.
					Intent cIntent = new Intent(this, CheckIn.class);
					cIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(cIntent);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void chooseIntent(Context context, UMessage msg) {
		PushMessageEntity mMsg = new Gson().fromJson(msg.custom,
				PushMessageEntity.class);

		Intent intent = null;
		// Routes by code: 310–325 open TaskScheduleAct, 341 and 346 open TaskCenter_ with the
		// code, other 300–499 open TaskDetailActivity, 530 opens CalendarActivity, other 500–599
		// open ScheduleDetail, and 700–799 open GroupCallDetail. For example, 315 opens
		// TaskScheduleAct, while 250 or 600 leaves intent null.
		if (mMsg.code >= 300 && mMsg.code < 500) {
			if (mMsg.code >= 310 && mMsg.code <= 325) {
				intent = new Intent(context, TaskScheduleAct.class);
				// payload.id must be a decimal number here; Long.parseLong throws
				// NumberFormatException otherwise, and the exception is not caught on this path.
				intent.putExtra("taskId", Long.parseLong(mMsg.payload.id));
			} else if (mMsg.code == 341) {
				intent = new Intent(context, TaskCenter_.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("code", 341);
			}  else if (mMsg.code == 346) {
				intent = new Intent(context, TaskCenter_.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("code", 346);
			} else {
				intent = new Intent(context, TaskDetailActivity.class);
				intent.putExtra("taskId", Long.parseLong(mMsg.payload.id));
			}
		} else if (mMsg.code >= 500 && mMsg.code < 600) {
			if (mMsg.code == 530) {
				intent = new Intent(context, CalendarActivity.class);
			} else {
				intent = new Intent(context, ScheduleDetail.class);
				// Unlike the task screens, the schedule id is passed as the raw string.
				intent.putExtra("scheduleId", mMsg.payload.id);
			}
		} else if (mMsg.code >= 700 && mMsg.code < 800) {
			intent = new Intent(context, GroupCallDetail.class);
			if (!TextUtils.isEmpty(mMsg.payload.custom)) {
				intent.putExtra("userIcon", mMsg.payload.custom);
			} else {// 推送没有头像时使用当前用户头像
				// Falls back to the logged-in user's icon, so getUserInfo must return a filled
				// user at this point.
				intent.putExtra("userIcon", getUserInfo().result.loginResultInfo.userIconUrl);
			}

			intent.putExtra("qxReqRespId", mMsg.payload.id);
		}
		// 未知的推送类型不跳转
		if (intent == null) {
			return;
		}
		// setFlags replaces any flags set earlier, leaving NEW_TASK plus REORDER_TO_FRONT, which
		// brings an existing instance of the activity forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	// 取消通知
	public void cancelNotification() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, not just push ones.
		notiManager.cancelAll();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Clears the AQuery bitmap cache, then the image loader's memory and disk caches, so
		// images are downloaded again afterwards.
		BitmapAjaxCallback.clearCache();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	public static App getInstance() {
		if (instance == null) {
			instance = new App();
		}
		return instance;
	}

	public String getAppUserId() {
		String AppUserId = "";
		// Prefers the cached user; otherwise getUserInfo may load the user from preferences. The
		// result is an empty string when neither source yields a user.
		if (userInfo != null && userInfo.result != null
				&& userInfo.result.loginResultInfo != null
				&& userInfo.result.loginResultInfo.userId != null) {
			AppUserId = userInfo.result.loginResultInfo.userId;
		} else if (getUserInfo() != null) {
			AppUserId = getUserInfo().result.loginResultInfo.userId;
		}
		return AppUserId;
	}

	public static Resources getAppResources() {
		return instance.getResources();
	}

	/**
	 * Example: with userId "u1" and companyId "c2", key "UserInfo" maps to file
	 * "ServiceData_u1_c2", while "UMengId" or "CheckInPass" stay in "ServiceData". With no user,
	 * or when the checks throw (for example when result is null), the shared "ServiceData" name is
	 * returned.
	 */
	public String checkServiceData(String where) {
		String ServiceData = "ServiceData";
		try {
			if (userInfo != null
					&& !TextUtils
							.isEmpty(userInfo.result.loginResultInfo.userId)
					&& !TextUtils
							.isEmpty(userInfo.result.loginResultInfo.companyId)
					&& !where.equals("CheckInUser")
					&& !where.equals("CheckInPass")
					&& !where.equals("isFirstRun")
					&& !where.equals("UMengId")
					&& !where.equals("currentMode")
					&& !where.equals("UserReadyLoginCompanyId")) {
				ServiceData = "ServiceData_" + userInfo.result.loginResultInfo.userId + "_" + userInfo.result.loginResultInfo.companyId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ServiceData;
	}

	// 读取一份服务器信息到本地
	public String GetServiceData(String where) {
		SharedPreferences sharedatab = getSharedPreferences(checkServiceData(where),
				0);
		// Returns null when the key was never saved in the selected file.
		return sharedatab.getString(where, null);
	}

	// 删除一份服务器数据
	public void DeleteServiceData(String where) {
		SharedPreferences sharedatab = getSharedPreferences(checkServiceData(where),
				0);
		SharedPreferences.Editor sharedatab_editor = sharedatab.edit();
		sharedatab_editor.remove(where);
		sharedatab_editor.commit();
	}

	// 第一次登录下载用户信息做以后每次登录判断使用 以后根据这个把下面信息填充到界面
	public ReturnUserlogin getUserInfo() {
		// First source: a ReturnUserlogin object in the "CheckIn" preferences, stored under
		// "UserInfoBean" followed by the saved phone.
		SharedPreferencesUtils ShareUtil = new SharedPreferencesUtils(this,
				"CheckIn");
		ReturnUserlogin userInfobean = null;
		if (ShareUtil.getValue("phone") != null) {
			userInfobean = ShareUtil.getObject(
					"UserInfoBean" + ShareUtil.getValue("phone").toString(),
					ReturnUserlogin.class);
		}

		// Priority is the cached field, then the CheckIn bean, then the "UserInfo" JSON. That JSON
		// is read from the shared file, since userInfo is still null while checkServiceData runs.
		if (userInfo == null && userInfobean == null) {
			String str = GetServiceData("UserInfo");
			if (!TextUtils.isEmpty(str)) {
				ReturnUserloginV13 data = new Gson().fromJson(str.toString(),
						ReturnUserloginV13.class);
				// JSON with a phone in userConfigInfos is read as the V13 login format; any other
				// JSON is read as a join result and converted from its loginInfo.
				if (data != null && data.result != null
						&& data.result.loginResultInfo != null &&
						data.result.loginResultInfo.userConfigInfos.phone != null) {
					userInfo = Utils.ReturnUserloginV132ReturnUserlogin(data,
							str.toString());
				} else {
					ReturnjoinResult.Result result = new Gson().fromJson(
							str, ReturnjoinResult.Result.class);
					userInfo = Utils.ReturnUserloginV133ReturnUserlogin( result.loginInfo );
				}
				AUTH = userInfo.result.loginResultInfo.tokenId;
				accountToken = userInfo.result.loginResultInfo.accountToken;
			}
		} else if (userInfo == null) {
			// On this path AUTH and accountToken keep their previous values, because only the JSON
			// path and setUserInfo refresh them.
			userInfo = userInfobean;
		}
		return userInfo;
	}

	// 保存一些用户信息
	public void setUserInfo(ReturnUserlogin userInfo) {
		// A null argument is ignored and the previous user stays cached.
		if (userInfo != null) {
			this.userInfo = userInfo;
			this.AUTH = userInfo.result.loginResultInfo.tokenId;
			this.accountToken = userInfo.result.loginResultInfo.accountToken;
		}
	}

	// 数据库通讯录获取
	public List<DBContactsEntity> getContactsData() {
		DBContactsBiz dbBiz = DBContactsBiz.getInstance(getApplicationContext());
		return dbBiz.loadAllData();
	}
	public List<DBContactsEntity>getContactsData1(){
		DBContactsBiz dbBiz = DBContactsBiz.getInstance(getApplicationContext());
		return dbBiz.loadAllData1();
	}


	/**
	 * -1 together with a null alluserInfo makes the first getAllUserInfos call build the list.
	 */
	private int alluserInfoCount = -1;
	private String alluserInfoDatabase = null;

	// 通讯录 (联系人表) 转成选人画面用的 Friends 列表; 联系人条数或数据库换了才重新读取
	public List<QXContactFriendsEntity.Friends> getAllUserInfos() {
		int count = DBContactsBiz.getInstance(getApplicationContext()).getCount();
		// Example: 120 cached contacts and 121 in the table trigger a rebuild, as does switching
		// Constant.DATABASE_NAME; an edit that keeps the count the same returns the cached list.
		if (alluserInfo == null || count != alluserInfoCount
				|| !TextUtils.equals(alluserInfoDatabase, Constant.DATABASE_NAME)) {
			List<QXContactFriendsEntity.Friends> friends = new ArrayList<QXContactFriendsEntity.Friends>();
			for (DBContactsEntity contact : getContactsData()) {
				QXContactFriendsEntity.Friends friend = new QXContactFriendsEntity.Friends();
				// A null friend id stays null; otherwise the id is turned into its decimal string.
				friend.friendId = contact.getFriendId() == null ? null : String
						.valueOf(contact.getFriendId());
				friend.userName = contact.getUserName();
				friend.userAlias = contact.getUserAlias();
				friend.iconUrl = contact.getIconUrl();
				friend.voipAccount = contact.getVoipAccount();
				friend.phone = contact.getPhone();
				friend.email = contact.getEmail();
				friend.designer = contact.getDesigner();
				friend.departmentName = contact.getDepartmentName();
				friend.sortLetters = contact.getSortLetters();
				friends.add(friend);
			}
			alluserInfo = friends;
			alluserInfoCount = count;
			alluserInfoDatabase = Constant.DATABASE_NAME;
		}
		return alluserInfo;
	}

	// 数据库通讯录指定通讯录
	public DBContactsEntity getContactsData(String id) {
		DBContactsBiz dbBiz = DBContactsBiz.getInstance(getApplicationContext());
		return dbBiz.loadFriendVoipAccount(id);
	}

	// 数据库讨论组获取 之前的保存的一些数据信息 这边一次获取
	public List<DBImGroupInfoEntity> getAllIMGroupList() {
		if (allGroupList == null) {
			// Loaded once; later calls return the same list even if the table changes.
			allGroupList = DBImGroupInfoEntitybiz.getInstance(this).loadData();
		}
		return allGroupList;
	}

	public int getVersionCode() {
		// Stays 1 when the package lookup fails.
		int versionCode = 1;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public IMChatMessageDetail getMediaData(String id) {
		// A null id returns null without touching the map.
		if (id != null)
			return rMediaMsgList.get(id);
		else
			return null;
	}

	public void putMediaData(String id, IMChatMessageDetail obj) {
		// Pairs with a null id or null message are dropped; an existing id is overwritten.
		if (id != null && obj != null)
			rMediaMsgList.put(id, obj);
	}

	public void removeMediaData(String id) {
		if (id != null)
			rMediaMsgList.remove(id);
	}

	public HashMap<String, IMChatMessageDetail> getMediaMsgList() {
		// Returns the static map itself, so callers' changes affect every later get, put or
		// remove.
		return rMediaMsgList;
	}

	// 全局配置
	private void initImageLoaderConfiguration() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), Constant.PATH);

		Context context = getApplicationContext();

		DisplayImageOptions options = getDefaultDisplayImageOptionsBuilder()
				.build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context);

		// Three download threads at one step below normal priority.
		builder.threadPoolSize(3);
		builder.threadPriority(Thread.NORM_PRIORITY - 1);

		// Keeps only one decoded size per image URI in the memory cache.
		builder.denyCacheImageMultipleSizesInMemory();
		builder.discCache(new UnlimitedDiscCache(cacheDir));
		// Disk cache files are named from the hash code of the image URI, with no size limit on
		// the folder.
		builder.discCacheFileNameGenerator(new HashCodeFileNameGenerator());
		builder.imageDownloader(new BaseImageDownloader(context));
		builder.imageDecoder(new BaseImageDecoder(true));
		builder.defaultDisplayImageOptions(options);

		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);
	}

	public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
		DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();

		// person_none is shown while loading, for an empty URI and on failure.
		displayImageOptionsBuilder.showStubImage(R.drawable.person_none);
		displayImageOptionsBuilder.showImageForEmptyUri(R.drawable.person_none);
		displayImageOptionsBuilder.showImageOnFail(R.drawable.person_none);
		displayImageOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
		// RGB_565 uses 2 bytes per pixel instead of 4, e.g. a 200×200 avatar takes 80,000 bytes
		// rather than 160,000.
		displayImageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		displayImageOptionsBuilder.displayer(new SimpleBitmapDisplayer());
		// new Handler() binds to the calling thread's looper, so this builder must be created on a
		// thread with a looper, such as the main thread in onCreate.
		displayImageOptionsBuilder.handler(new Handler());
		displayImageOptionsBuilder.cacheInMemory(true);
		displayImageOptionsBuilder.cacheOnDisc(true);
		displayImageOptionsBuilder.cacheOnDisk(true);
		displayImageOptionsBuilder.considerExifParams(true);

		return displayImageOptionsBuilder;
	}

	public void finishActivity() {
		// Ends the process at once; no activity or application callbacks are guaranteed to run.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public static void changeDaoMaster(Context context) {
		if (daoSession != null) {
			// Closes the open database and clears both static references, so the next
			// getDaoSession opens Constant.DATABASE_NAME again, for example after it has switched
			// to another user's database.
			daoSession.getDatabase().close();
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
					context, "zzz", null);
			daoMaster = null;
			daoSession = null;
		}
	}

	public static void deleteDaoMaster(Context context) {
		if (daoSession == null) {
			// Opens the session first if needed, so the close below always has a database.
			getDaoSession(context);
		}
		daoSession.getDatabase().close();
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
				context, Constant.DATABASE_NAME, null);
		// For greenDAO's DevOpenHelper, onUpgrade drops and recreates all tables, emptying the
		// database whatever the version numbers.
		helper.onUpgrade(helper.getWritableDatabase(), 6, 6);
		daoMaster = null;
		daoSession = null;
	}

	public static DaoMaster getDaoMaster(Context context) {
		// Opens Constant.DATABASE_NAME writable on first use and keeps that master until it is
		// cleared by changeDaoMaster or deleteDaoMaster.
		if (daoMaster == null) {
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,
					Constant.DATABASE_NAME, null);
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}

	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			// A single session is created and shared until one of the reset methods clears it.
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	public void setServiceClientString(String strService) {
		this.strService = strService;
	}

	public static boolean isActive = false;

	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// Finds this package's process: any importance other than foreground counts as background.
		// Returns false when the process is not in the list.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					// 当前应用处于后台
					return true;
				} else {
					// 当前应用处于前台
					return false;
				}
			}
		}
		return false;
	}
}
