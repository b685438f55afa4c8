/*
 * Runs the IM connection as a sticky service and routes every message through the local message
 * store. onCreate and onStartCommand call initSdk, which initialises ECDevice and then logs in
 * with the IM sub-account from the app login result. The connection result comes back to
 * mConnectListener. Outgoing messages are built from FRIEND_VOIP_ID and sent through the chat
 * manager, and mSendListener writes back their status. Incoming messages and group notices are
 * turned into IMChatMessageDetail rows and stored. The bound page's mServiceClient and
 * FRIEND_VOIP_ID then decide whether a row goes straight to that page or out as a broadcast plus a
 * notification.
 */
package com.quarebex.bchat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.Message.InitSdk.IMChattingHelper;
import com.quarebex.bchat.Message.model.IMChatMessageDetail;
import com.quarebex.bchat.SeiviceReturn.MessageEntity;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.FileUtils;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * IM 服务: 用登录返回的 imSubaccountInfo 登录 IM (ECSDK), 发送消息并把最终状态写回消息库,
 * 接收消息和群通知存入消息库 (CCPSqliteManager), 再通知绑定的页面 (ServiceClient) 或发出
 * com.quarebex.bchat.cservice.* 广播, 并在不在聊天页面时发通知栏提醒.
 */
public class CService extends Service {
	public static String TAG = CService.class.getSimpleName();

	/**
	 * Id of the notification channel. notifyMessage creates this channel on Android O and later if
	 * it is not there yet.
	 */
	private static final String CHANNEL_ID = "im_message";
	/**
	 * Pattern that formatDate uses for the dateCreated and curDate strings of received messages.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The same binder is returned to every bind, and getService hands the page this instance so it
	 * can call the service directly.
	 */
	private final MyBinder mBinder = new MyBinder();
	/**
	 * Set by the bound page through setServiceClient and cleared in onDestroy. While it is null,
	 * page callbacks are skipped and received chat messages go out as broadcasts and
	 * notifications.
	 */
	private ServiceClient mServiceClient;
	/**
	 * Set in onCreate. It supplies the login result, the pending media map, the current page name
	 * and the do-not-disturb setting.
	 */
	private App app;
	/** 当前聊天对象: 对方的 voip 账号或群组 id ("g" 开头) */
	private String FRIEND_VOIP_ID;
	/**
	 * Replaced with a new object on each session change, so anyone holding the old instance keeps
	 * the old values.
	 */
	private ReceiverInfo mReceiverInfo = new ReceiverInfo();
	/** IM 正在初始化 (等 onInitialized) */
	private boolean mInitializing;

	/**
	 * Local binder whose only job is to return the running service object.
	 */
	public class MyBinder extends Binder {
		public CService getService() {
			return CService.this;
		}
	}

	/**
	 * 绑定的聊天页面
	 */
	public interface ServiceClient {
		/**
		 * Called for both success and failure, after the send status has already been written to
		 * the message store.
		 */
		void onSendMessageComplete(ECError error, ECMessage message);

		/**
		 * Shared by uploads and downloads. The message id the SDK reports is not passed on, only
		 * the byte counts.
		 */
		void onProgress(int total, int progress);

		/**
		 * Forwarded before the pending media entry is removed from App.
		 */
		void onDownloadMessageComplete(ECError error, ECMessage message);

		/**
		 * Receives stored group notices whatever session is open. Chat messages arrive here only
		 * when they belong to the open session and the sender name is known (see deliver).
		 */
		void OnReceivedMessage(IMChatMessageDetail chatMessageDetail);

		/**
		 * Called by mConnectListener whenever the SDK reports a non-null error, in any connection
		 * state.
		 */
		void onComplete(ECError error);
	}

	/**
	 * 当前聊天对象的信息 (单聊为联系人, 群聊为群组)
	 */
	public static class ReceiverInfo {
		/**
		 * The session id: the friend's voip account or the group id.
		 */
		public String voipAccount;
		/**
		 * Contact alias or group name from the local DB. Stays null when no row is found.
		 */
		public String username;
		public String usericon;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = App.getInstance();
		// Login starts as soon as the service exists. If it does not leave a chat manager behind,
		// a later onStartCommand tries again.
		initSdk();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Retries on each start unless an initialisation is still waiting for its callback or the
		// SDK already has a chat manager.
		if (!mInitializing && ECDevice.getECChatManager() == null) {
			initSdk();
		}
		// Sticky, so the system recreates the service after killing it, which runs onCreate and
		// initSdk again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mServiceClient = null;
		ECDevice.setOnChatReceiveListener(null);
		ECDevice.setOnDeviceConnectListener(null);
		// Listeners are cleared before logout so later SDK callbacks no longer reach this service.
		// The null argument means no logout callback is wanted.
		ECDevice.logout(null);
	}

	public void setServiceClient(ServiceClient client) {
		// Only one client is kept at a time; a later call replaces the earlier page's callbacks.
		mServiceClient = client;
	}

	/****************************************************
	 * 登录
	 ****************************************************/
	private ReturnUserlogin.Result.LoginResultInfo loginInfo() {
		// Null until the user has logged in to the app server, and no IM credentials exist before
		// that.
		ReturnUserlogin userInfo = app.getUserInfo();
		if (userInfo == null || userInfo.result == null) {
			return null;
		}
		return userInfo.result.loginResultInfo;
	}

	private String myVoip() {
		ReturnUserlogin.Result.LoginResultInfo info = loginInfo();
		// This device's own IM account. It is the sender of outgoing messages and the default
		// member in group notices, and it is null before app login.
		return info == null ? null : info.imSubaccountInfo.voipAccount;
	}

	private void initSdk() {
		// BROADCAST_SDK_INIT is sent on each path where IM cannot start: no app login, failed
		// initialisation, params that fail validation, or a failed connection.
		if (loginInfo() == null) {
			sendBroadcast(new Intent(Constant.BROADCAST_SDK_INIT));
			return;
		}
		// Initialisation is done only once; if it has already happened, login runs directly.
		if (ECDevice.isInitialized()) {
			login();
		} else {
			// Keeps onStartCommand from starting a second initialisation while this one waits for
			// its callback. Both callbacks clear the flag so a later start can retry.
			mInitializing = true;
			ECDevice.initial(this, new ECDevice.InitListener() {
				@Override
				public void onInitialized() {
					mInitializing = false;
					login();
				}

				@Override
				public void onError(Exception exception) {
					mInitializing = false;
					Log.e(TAG, "IM init failed", exception);
					sendBroadcast(new Intent(Constant.BROADCAST_SDK_INIT));
				}
			});
		}
	}

	private void login() {
		ReturnUserlogin.Result.LoginResultInfo info = loginInfo();
		if (info == null) {
			sendBroadcast(new Intent(Constant.BROADCAST_SDK_INIT));
			return;
		}
		// Listeners are registered before login so that the connection state and messages arriving
		// right after login are caught.
		ECDevice.setOnDeviceConnectListener(mConnectListener);
		ECDevice.setOnChatReceiveListener(mChatReceiveListener);
		ECInitParams params = ECInitParams.createParams();
		// Credentials come from the login result: sub-account id and password, plus the app id as
		// the app key.
		params.setUserid(info.imSubaccountInfo.voipAccount);
		params.setPwd(info.imSubaccountInfo.voipPsw);
		params.setAppKey(info.imAccountInfo.appId);
		// If validate rejects the params, the SDK login is never called.
		if (!params.validate()) {
			sendBroadcast(new Intent(Constant.BROADCAST_SDK_INIT));
			return;
		}
		// The outcome arrives later through mConnectListener, not as a return value.
		ECDevice.login(params);
	}

	private ECDevice.OnECDeviceConnectListener mConnectListener = new ECDevice.OnECDeviceConnectListener() {
		@Override
		public void onConnectState(ECDevice.ECConnectState state, ECError error) {
			Log.d(TAG, "IM connect state " + state + " " + error);
			// Only a failed state triggers broadcasts; all other states are only logged.
			if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
				// Being kicked off gets its own broadcast so the UI can tell it apart from other
				// connection failures.
				if (error != null && error.errorCode == ECError.KICKED_OFF) {
					// 账号在别处登录
					sendBroadcast(new Intent(Constant.BROADCAST_USER_ONLINE_MSG));
				} else {
					sendBroadcast(new Intent(Constant.BROADCAST_SDK_INIT));
				}
			}
			// Any state that carries an error is passed to the bound page, whether it is a failure
			// or not.
			if (mServiceClient != null && error != null) {
				mServiceClient.onComplete(error);
			}
		}
	};

	/****************************************************
	 * 聊天对象
	 ****************************************************/
	public String getFRIEND_VOIP_ID() {
		return FRIEND_VOIP_ID;
	}

	/** 单聊对象 */
	public void setFRIEND_VOIP_ID(String voip) {
		// The same field drives sending (newMessage) and the routing of received messages
		// (deliver). Null or empty means no open chat, and every send method then returns null.
		FRIEND_VOIP_ID = voip;
		mReceiverInfo = new ReceiverInfo();
		mReceiverInfo.voipAccount = voip;
		if (!TextUtils.isEmpty(voip)) {
			DBContactsEntity contactsEntity = DBContactsBiz.getInstance(this).loadFriendVoipAccount(voip);
			if (contactsEntity != null) {
				mReceiverInfo.username = contactsEntity.getUserAlias();
				mReceiverInfo.usericon = contactsEntity.getIconUrl();
			}
		}
	}

	/** 群聊对象 */
	public void SetGroup_VOIP_ID(String groupId) {
		// Group ids share this field with friend accounts; elsewhere they are told apart by a
		// leading "g".
		FRIEND_VOIP_ID = groupId;
		mReceiverInfo = new ReceiverInfo();
		mReceiverInfo.voipAccount = groupId;
		if (!TextUtils.isEmpty(groupId)) {
			DBImGroupInfoEntity infoEntity = DBImGroupInfoEntitybiz.getInstance(this).loadData(groupId);
			if (infoEntity != null) {
				mReceiverInfo.username = infoEntity.getGroupName();
				mReceiverInfo.usericon = infoEntity.getGroupIconUrl();
			}
		}
	}

	public ReceiverInfo getReceiverInfo() {
		return mReceiverInfo;
	}

	/****************************************************
	 * 发送
	 ****************************************************/
	private ECMessage newMessage(ECMessage.Type type) {
		// With no open session there is no address, so no message is built.
		if (TextUtils.isEmpty(FRIEND_VOIP_ID)) {
			return null;
		}
		ECMessage message = ECMessage.createECMessage(type);
		// setForm sets the sender to this account, which is null before app login.
		message.setForm(myVoip());
		message.setTo(FRIEND_VOIP_ID);
		// The session id is the peer or group id, the same key that received messages of that chat
		// are stored under.
		message.setSessionId(FRIEND_VOIP_ID);
		message.setDirection(ECMessage.Direction.SEND);
		message.setMsgTime(System.currentTimeMillis());
		return message;
	}

	/**
	 * 发送消息, 返回消息 id (未登录时为 null)
	 */
	private String send(ECMessage message) {
		// With no chat manager (not logged in), the message is dropped, not queued.
		ECChatManager manager = ECDevice.getECChatManager();
		if (message == null || manager == null) {
			return null;
		}
		// The send result arrives asynchronously at mSendListener; the returned id lets the caller
		// match it up.
		manager.sendMessage(message, mSendListener);
		return message.getMsgId();
	}

	public String SendTextMessage(String text) {
		ECMessage message = newMessage(ECMessage.Type.TXT);
		if (message == null) {
			return null;
		}
		message.setBody(new ECTextMessageBody(text));
		return send(message);
	}

	public String SendFileAttachMessage(String path, ECMessage.Type type, long len) {
		ECMessage message = newMessage(type);
		if (message == null || TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		ECFileMessageBody body;
		if (type == ECMessage.Type.VOICE) {
			// Only voice bodies carry a duration, which is computed from the file. Images and
			// other files carry just the file.
			body = new ECVoiceMessageBody(file, FileUtils.calculateVoiceTime(path));
		} else if (type == ECMessage.Type.IMAGE) {
			body = new ECImageMessageBody(file);
		} else {
			body = new ECFileMessageBody(file);
		}
		// The length comes from the caller and is not read from the file here.
		body.setLength(len);
		// The file extension is sent in userData as "ext=" followed by what FileUtils returns for
		// the path.
		message.setUserData("ext=" + FileUtils.getExtensionName(path));
		message.setBody(body);
		return send(message);
	}

	/** 重发语音 */
	public String SendtVoiceRecording(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// A resend reads the size from the file itself; File.length gives 0 for a missing file.
		return SendFileAttachMessage(path, ECMessage.Type.VOICE, new File(path).length());
	}

	/** 发送页面自己建好的消息 (录音) */
	public void sendECMessage(ECMessage message) {
		if (send(message) == null) {
			Log.e(TAG, "IM not logged in, message not sent");
		}
	}

	/**
	 * Null before IM login, so callers must check.
	 */
	public ECChatManager getDevice() {
		return ECDevice.getECChatManager();
	}

	public void stopVoiceRecording() {
		ECChatManager manager = ECDevice.getECChatManager();
		if (manager != null) {
			manager.stopVoiceRecording();
		}
	}

	public void cancelVoiceRecording() {
		ECChatManager manager = ECDevice.getECChatManager();
		if (manager != null) {
			manager.cancelVoiceRecording();
		}
	}

	private ECChatManager.OnSendMessageListener mSendListener = new ECChatManager.OnSendMessageListener() {
		@Override
		public void onSendMessageComplete(ECError error, ECMessage message) {
			// 发送结果写回消息库: 1 成功, 2 失败
			int sendStatus = error.errorCode == ECError.SUCCESS ? 1 : 2;
			try {
				// The status is written before the page is told, so a page that reloads from the
				// DB already sees the final status. A DB error is only logged, and the page is
				// still called.
				CCPSqliteManager.getInstance().updateIMMessageSendStatusByMessageId(message.getMsgId(), sendStatus);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (mServiceClient != null) {
				mServiceClient.onSendMessageComplete(error, message);
			}
		}

		@Override
		public void onProgress(String msgId, int totalByte, int progressByte) {
			if (mServiceClient != null) {
				// Upload progress reaches the page only as byte counts.
				mServiceClient.onProgress(totalByte, progressByte);
			}
		}
	};

	/****************************************************
	 * 接收
	 ****************************************************/
	private OnChatReceiveListener mChatReceiveListener = new OnChatReceiveListener() {
		@Override
		public void onReceivedMessage(ECMessage msg) {
			handleReceivedMessage(msg);
		}

		@Override
		public void onReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
			handleGroupNotice(notice);
		}
	};

	private static String formatDate(long time) {
		// SimpleDateFormat is not thread-safe, so a new one is built for each call.
		return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date(time));
	}

	/** 系统消息: 内容为 {"systemMessage":{...}} 的文本 */
	private static boolean isSystemMessage(String text) {
		// Cheap checks run first, so ordinary chat text is never parsed as JSON. For example,
		// "hello" fails startsWith, and "{}" fails the contains check.
		if (text == null || !text.trim().startsWith("{") || !text.contains("systemMessage")) {
			return false;
		}
		try {
			// True only when the systemMessage field deserialises to non-null; malformed JSON
			// counts as ordinary text.
			MessageEntity entity = new Gson().fromJson(text, MessageEntity.class);
			return entity != null && entity.systemMessage != null;
		} catch (JsonSyntaxException e) {
			return false;
		}
	}

	private void handleReceivedMessage(final ECMessage msg) {
		ReturnUserlogin.Result.LoginResultInfo info = loginInfo();
		// Drops messages that have no sender or that arrive before app login, when there is no own
		// account to file them under.
		if (msg == null || info == null || TextUtils.isEmpty(msg.getForm())) {
			return;
		}
		if (msg.getBody() instanceof ECTextMessageBody) {
			String text = ((ECTextMessageBody) msg.getBody()).getMessage();
			// System messages skip storage and notification entirely; only the raw JSON text is
			// broadcast.
			if (isSystemMessage(text)) {
				Intent intent = new Intent(Constant.BROADCAST_UPDATEONE_MSG);
				intent.putExtra("msg", text);
				sendBroadcast(intent);
				return;
			}
		}
		String from = msg.getForm();
		// A message to "g12" is stored under session "g12". A message to a user account is stored
		// under the sender's account.
		final boolean isGroup = msg.getTo() != null && msg.getTo().startsWith("g");
		final IMChatMessageDetail detail = new IMChatMessageDetail();
		// A random id is used when the SDK gives none, so the row still has a key.
		detail.setMessageId(TextUtils.isEmpty(msg.getMsgId()) ? UUID.randomUUID().toString() : msg.getMsgId());
		detail.setSessionId(isGroup ? msg.getTo() : from);
		detail.setReadStatus(IMChatMessageDetail.STATE_UNREAD);
		detail.setImState(IMChatMessageDetail.STATE_IM_RECEIVE);
		// A server time of zero or less falls back to the current time.
		String date = formatDate(msg.getMsgTime() > 0 ? msg.getMsgTime() : System.currentTimeMillis());
		detail.setDateCreated(date);
		detail.setCurDate(date);
		detail.setUserData(msg.getUserData());
		detail.setSender_voip_id(from);
		// The sender's alias and icon come from the local contact DB.
		DBContactsEntity sender = DBContactsBiz.getInstance(this).loadFriendVoipAccount(from);
		if (sender != null) {
			detail.setSender_name(sender.getUserAlias());
			detail.setSender_header_url(sender.getIconUrl());
		} else {
			// 不认识的发送人: 让主页重新同步通讯录
			detail.setSender_name("");
			// The empty name also keeps deliver from handing the message directly to the open
			// page.
			sendBroadcast(new Intent(Constant.BROADCAST_UPDATEUSER_MSG));
		}

		// Stays null for text; for attachments, deliver uses it to start the download.
		ECFileMessageBody fileBody = null;
		if (msg.getBody() instanceof ECTextMessageBody) {
			detail.setMessageType(IMChatMessageDetail.TYPE_MSG_TEXT);
			detail.setMessageContent(((ECTextMessageBody) msg.getBody()).getMessage());
		} else if (msg.getBody() instanceof ECFileMessageBody) {
			fileBody = (ECFileMessageBody) msg.getBody();
			String fileName = fileBody.getFileName();
			if (TextUtils.isEmpty(fileName)) {
				fileName = detail.getMessageId();
			}
			// Only the last path part of the sender's name is kept: "a/b/c.png" becomes "c.png"
			// inside PATH_FILE. A missing, "." or ".." name becomes a random UUID.
			fileName = new File(fileName).getName();
			if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
				fileName = UUID.randomUUID().toString();
			}
			File target = localFile(fileName);
			// The SDK downloads to this path, and the same path is stored in the row so the page
			// can find the file.
			fileBody.setLocalUrl(target.getAbsolutePath());
			detail.setMessageContent(fileName);
			detail.setFileUrl(fileBody.getRemoteUrl());
			detail.setFilePath(target.getAbsolutePath());
			detail.setFileExt(FileUtils.getExtensionName(fileName));
			if (fileBody instanceof ECVoiceMessageBody) {
				detail.setMessageType(IMChatMessageDetail.TYPE_MSG_VOICE);
				// Voice rows also keep the duration; images and other files share TYPE_MSG_FILE.
				detail.setDuration(((ECVoiceMessageBody) fileBody).getDuration());
			} else {
				detail.setMessageType(IMChatMessageDetail.TYPE_MSG_FILE);
			}
		} else {
			// Any other body type is ignored: nothing is stored, shown or notified.
			return;
		}

		final ECFileMessageBody downloadBody = fileBody;
		if (isGroup) {
			detail.setReceive_voip_id(msg.getTo());
			// This may finish asynchronously: deliver runs inside the callback, possibly after a
			// network query for the group detail.
			withGroupName(msg.getTo(), new GroupNameListener() {
				@Override
				public void onGroupName(String groupName) {
					detail.setReceive_name(groupName);
					deliver(detail, msg, downloadBody);
				}
			});
		} else {
			detail.setReceive_voip_id(info.imSubaccountInfo.voipAccount);
			// In a single chat, the receiver is this account, named by the app user name or, if
			// that is empty, by the voip account.
			detail.setReceive_name(TextUtils.isEmpty(info.userName) ? info.imSubaccountInfo.voipAccount : info.userName);
			deliver(detail, msg, downloadBody);
		}
	}

	private File localFile(String fileName) {
		File dir = new File(Constant.PATH_FILE);
		if (!dir.exists()) {
			// Creates the media directory on first use.
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		if (file.exists()) {
			// A name clash gets the current milliseconds as prefix ("c.png" becomes
			// "<millis>_c.png"); the new name is not checked again.
			file = new File(dir, System.currentTimeMillis() + "_" + fileName);
		}
		return file;
	}

	/**
	 * withGroupName calls it once on each of its own paths, using the group id when no name is
	 * found.
	 */
	interface GroupNameListener {
		void onGroupName(String groupName);
	}

	/**
	 * 群名称: 本地有就用本地的, 否则向 IM 查询群详情 (同时把群和成员存到本地)
	 */
	private void withGroupName(final String groupId, final GroupNameListener listener) {
		// A stored, non-empty group name is used without asking the SDK.
		DBImGroupInfoEntity infoEntity = DBImGroupInfoEntitybiz.getInstance(this).loadData(groupId);
		if (infoEntity != null && !TextUtils.isEmpty(infoEntity.getGroupName())) {
			listener.onGroupName(infoEntity.getGroupName());
			return;
		}
		ECGroupManager manager = ECDevice.getECGroupManager();
		if (manager == null) {
			// Not logged in, so the id serves as the name right away.
			listener.onGroupName(groupId);
			return;
		}
		manager.getGroupDetail(groupId, new ECGroupManager.OnGetGroupDetailListener() {
			@Override
			public void onGetGroupDetailComplete(ECError error, ECGroup group) {
				// A reply without a name counts as a failure, and the group id is used instead.
				if (error.errorCode == ECError.SUCCESS && group != null && !TextUtils.isEmpty(group.getName())) {
					// Syncing the group into the local DB and broadcasting lets group lists
					// refresh before the message is delivered.
					IMChattingHelper.getInstance(CService.this).groupDetails(groupId);
					sendBroadcast(new Intent(Constant.BROADCAST_UPDATEGROUP_MSG));
					listener.onGroupName(group.getName());
				} else {
					listener.onGroupName(groupId);
				}
			}

			@Override
			public void onComplete(ECError error) {
			}
		});
	}

	/**
	 * 存入消息库, 交给正在看这个会话的页面, 否则广播并提醒; 有附件时下载
	 */
	private void deliver(IMChatMessageDetail detail, ECMessage msg, ECFileMessageBody fileBody) {
		try {
			// Storing comes first: if the insert fails, the message is not shown, broadcast,
			// notified or downloaded.
			CCPSqliteManager.getInstance().insertIMMessage(detail);
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		// 正在看这个会话的页面自己加载新消息 (发送人有名字时); 否则广播, 页面重新加载
		if (mServiceClient != null && detail.getSessionId().equals(FRIEND_VOIP_ID)
				&& !TextUtils.isEmpty(detail.getSender_name())) {
			mServiceClient.OnReceivedMessage(detail);
		} else {
			sendBroadcast(new Intent(Constant.BROADCAST_RECEIVE_MSG));
			// Notifications are raised only on this path, and notifyMessage applies its own page
			// and do-not-disturb checks.
			notifyMessage(detail);
		}
		if (fileBody != null) {
			ECChatManager manager = ECDevice.getECChatManager();
			if (manager != null) {
				// The pending download is keyed by the local file name, the same key the download
				// listener removes.
				app.putMediaData(new File(fileBody.getLocalUrl()).getName(), detail);
				manager.downloadMediaMessage(msg, mDownloadListener);
			}
		}
	}

	private ECChatManager.OnDownloadMessageListener mDownloadListener = new ECChatManager.OnDownloadMessageListener() {
		@Override
		public void onDownloadMessageComplete(ECError error, ECMessage message) {
			if (mServiceClient != null) {
				mServiceClient.onDownloadMessageComplete(error, message);
			}
			// The same file-name key as in deliver; it is removed whether the download succeeded
			// or failed.
			ECFileMessageBody body = (ECFileMessageBody) message.getBody();
			app.removeMediaData(new File(body.getLocalUrl()).getName());
		}

		@Override
		public void onProgress(String msgId, int totalByte, int progressByte) {
			// Download progress is forwarded the same way as upload progress, without the message
			// id.
			if (mServiceClient != null) {
				mServiceClient.onProgress(totalByte, progressByte);
			}
		}
	};

	/****************************************************
	 * 群通知
	 ****************************************************/
	private void handleGroupNotice(ECGroupNoticeMessage notice) {
		String myVoip = myVoip();
		// A notice needs a group id and an own account; the account fills the member when the
		// notice names none.
		if (notice == null || myVoip == null || TextUtils.isEmpty(notice.getGroupId())) {
			return;
		}
		String groupId = notice.getGroupId();
		String groupName = notice.getGroupName();
		if (TextUtils.isEmpty(groupName)) {
			DBImGroupInfoEntity infoEntity = DBImGroupInfoEntitybiz.getInstance(this).loadData(groupId);
			// Name order: the notice's own name, then the local DB, then the group id.
			groupName = infoEntity != null ? infoEntity.getGroupName() : groupId;
		}
		String admin = notice.getAdmin() == null ? "" : notice.getAdmin();
		String member = TextUtils.isEmpty(notice.getMember()) ? myVoip : notice.getMember();
		// msg: 广播给页面的通知类型; noticeType: 存入消息库的类型 (0 不存)
		int msg;
		int noticeType;
		// Each handled type gets a broadcast code from 1 to 6, and only MODIFY_GROUP stores no
		// row. Any other type returns with nothing stored or broadcast.
		switch (notice.getType()) {
		case DISMISS:
			msg = 1;
			noticeType = IMChatMessageDetail.TYPE_NOTICE_DISSOLVED;
			break;
		case INVITE:
			msg = 2;
			noticeType = IMChatMessageDetail.TYPE_NOTICE_INVITED;
			break;
		case QUIT:
			msg = 3;
			noticeType = IMChatMessageDetail.TYPE_NOTICE_QUIT;
			break;
		case REMOVE_MEMBER:
			msg = 4;
			noticeType = IMChatMessageDetail.TYPE_NOTICE_REMOVED;
			break;
		case JOIN:
			msg = 5;
			noticeType = IMChatMessageDetail.TYPE_NOTICE_JOINED;
			break;
		case MODIFY_GROUP:
			msg = 6;
			noticeType = 0;
			break;
		default:
			return;
		}

		if (noticeType != 0) {
			// Builds the notice row with a new random id, the notice type and the group id.
			IMChatMessageDetail detail = IMChatMessageDetail.getGroupItemNoticeMessageReceived(
					UUID.randomUUID().toString(), noticeType, groupId);
			detail.setSender_voip_id(admin);
			detail.setReceive_name(groupName);
			// 页面第一次显示时按联系人生成通知文字: 在那之前内容是会话 id (加入通知是加入者)
			if (noticeType == IMChatMessageDetail.TYPE_NOTICE_JOINED) {
				// For a join, both the receiver and the content are the member who joined.
				detail.setReceive_voip_id(member);
				detail.setMessageContent(member);
			} else if (noticeType == IMChatMessageDetail.TYPE_NOTICE_REMOVED
					|| noticeType == IMChatMessageDetail.TYPE_NOTICE_QUIT) {
				detail.setReceive_voip_id(member);
				detail.setMessageContent(groupId);
			} else {
				// Dissolved and invited notices concern this account itself.
				detail.setReceive_voip_id(myVoip);
				detail.setMessageContent(groupId);
			}
			// userData keeps the creation time that the helper set as curDate.
			detail.setUserData(detail.getCurDate());
			try {
				CCPSqliteManager.getInstance().insertIMMessage(detail);
			} catch (SQLException e) {
				// A failed insert is only logged; the page and the broadcast are still notified.
				e.printStackTrace();
			}
			if (mServiceClient != null) {
				// Unlike chat messages, stored notices go to any bound page, whatever session it
				// shows.
				mServiceClient.OnReceivedMessage(detail);
			}
		}

		// Sent for every handled type, including MODIFY_GROUP, which stores nothing.
		Intent intent = new Intent(Constant.BROADCAST_RECEIVEGROUPNOTICEMESSAGE);
		intent.putExtra("msg", msg);
		intent.putExtra("owerName", admin);
		intent.putExtra("myName", member);
		intent.putExtra("groupName", groupName);
		intent.putExtra("groupId", groupId);
		sendBroadcast(intent);
	}

	/****************************************************
	 * 通知栏提醒
	 ****************************************************/
	/**
	 * 通知 id: 单聊为账号后 8 位, 群组 id 长于 8 位取后 8 位, 否则后 7 位 (与页面取消通知时一致)
	 */
	private static int notificationId(String sessionId) {
		try {
			// For example, "g1234567" (8 chars) gives "1234567", "g123456789" gives "23456789",
			// and a numeric account gives its last 8 digits. A non-numeric tail, or a group id
			// shorter than 7 chars, throws and falls back to hashCode.
			if (sessionId.startsWith("g") && sessionId.length() <= 8) {
				return Integer.valueOf(sessionId.substring(sessionId.length() - 7));
			}
			return Integer.valueOf(sessionId.substring(Math.max(0, sessionId.length() - 8)));
		} catch (RuntimeException e) {
			return sessionId.hashCode();
		}
	}

	private void notifyMessage(IMChatMessageDetail detail) {
		// 正在看消息页面时不提醒; 设置了消息免打扰的会话不提醒
		if ("MessageHistory".equals(app.strService)) {
			return;
		}
		// The setting is one string that is searched for the session id as a substring.
		String doNotDisturb = app.GetServiceData("MessageIDDoNotDisturb");
		if (doNotDisturb != null && doNotDisturb.contains(detail.getSessionId())) {
			return;
		}
		boolean isGroup = detail.getSessionId().startsWith("g");
		String senderName = TextUtils.isEmpty(detail.getSender_name()) ? detail.getSender_voip_id() : detail.getSender_name();
		// Group notifications are titled with the group name, single chats with the sender.
		String title = isGroup ? detail.getReceive_name() : senderName;
		String content;
		switch (detail.getMessageType()) {
		case IMChatMessageDetail.TYPE_MSG_TEXT:
			content = detail.getMessageContent();
			break;
		case IMChatMessageDetail.TYPE_MSG_VOICE:
			content = "[语音]";
			break;
		default:
			// Images and files share a message type; FileUtils.isPic on the stored file name picks
			// the label.
			content = FileUtils.isPic(detail.getMessageContent()) ? "[图片]" : "[文件]";
			break;
		}
		if (isGroup) {
			// Group text reads "<sender>:<content>".
			content = senderName + ":" + content;
		}

		Intent intent = new Intent(this, MessageHistory.class);
		// MessageHistory opens this session from the VOIP_ID and name extras.
		intent.putExtra("VOIP_ID", detail.getSessionId());
		intent.putExtra("name", isGroup ? detail.getReceive_name() : senderName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The per-session id is also the PendingIntent request code, so each session has its own
		// intent and a new message replaces that session's notification.
		int id = notificationId(detail.getSessionId());
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Android 12 and later reject PendingIntents that have no mutability flag.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, flags);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel is created once; later calls find it.
			if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
						NotificationManager.IMPORTANCE_DEFAULT));
			}
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
			// Before Android O the sound is set on the notification; from O on, the channel's
			// importance decides it.
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		notificationManager.notify(id, builder.build());
	}
}
