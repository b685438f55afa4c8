/*
 * Runs one chat screen, either with a single contact or with a group whose id starts with "g": it
 * lists the stored messages and sends new text, image, file, video and voice messages. onCreate
 * reads the peer id from the Intent, builds the list and adapter, binds CService and loads history
 * from CCPSqliteManager through IMListyncTask. Incoming messages reach the activity through the
 * ServiceClient callbacks and broadcasts, then pass through the handler, which starts further
 * loads that append to the shared arrayList. Sends go through the bound CService; the new item is
 * then appended to arrayList and written to the database, and a later send result updates its
 * state. MessageFooter drives recording through MessageHistoryChattingLinstener, and the proximity
 * sensor moves voice playback between speaker and earpiece.
 */
package com.quarebex.bchat.Message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarebex.bchat.App;
import com.quarebex.bchat.CService;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Message.InitSdk.HelpnNoticeUtil;
import com.quarebex.bchat.Message.InitSdk.ImgInfo;
import com.quarebex.bchat.Message.InitSdk.ImgInfoSqlManager;
import com.quarebex.bchat.Message.model.IMChatMessageDetail;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.Work.WorkSendFriendActivity;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.db.biz.DBImGroupMemberEntitybiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.FileUtils;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.PictureUtil;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.utils.WindowDisplay;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.CircleImageView;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.EmoticonUtil;
import com.quarebex.bchat.widget.ListViewDailog;
import com.quarebex.bchat.widget.MessageFooter;
import com.quarebex.bchat.widget.choosepic.ImageDialogActivity;
import com.quarebex.bchat.widget.choosepic.ImgFileListActivity;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessage.Type;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 信息聊天历史
 */
public class MessageHistory extends ParentActivity implements CService.ServiceClient, SensorEventListener,ListViewDailog.OnDialogItemClickListener {
	public static String TAG = MessageHistory.class.getSimpleName();
	public static HashMap<String, Boolean> VoiceMessage = new HashMap<String, Boolean>();

	/**
	 * Read from the taskTo extra. Together with ToListMsg it decides whether Back and the top-left
	 * button also reopen MessageListActivity after App exits.
	 */
	private boolean taskTo;
	/**
	 * Peer id for this chat; a leading "g" marks a group throughout this class. It can change at
	 * runtime when MessageAdd returns a new group id through ResultAddMember.
	 */
	private String mFRIEND_VOIP_ID;
	private String mName;
	/**
	 * Adapter over arrayList. The same list object is shared with IMListyncTask, the send paths
	 * and the send-status callback.
	 */
	private MessageHistoryAdapter mMessageHistoryAdapter;
	/**
	 * Banner shown under the header while a voice clip plays through the speaker; pop1 is the
	 * full-screen overlay used while it plays through the earpiece. Both are created in initView,
	 * and releaseqixinAnim dismisses them, so that method must not run before initView.
	 */
	private PopupWindow pop;
	private PopupWindow pop1;
	private Toast mRecordTipsToast;
	private CCPTextView actionbarTitle;
	private File vStore;
	private View head_view;
	private ListView messageChatLv;
	
	private AudioManager audioManager;
	private Sensor mSensor;
	private SensorManager mSensorManager;

	private int width;
	private boolean ToListMsg;
	/**
	 * Name of the voice file being recorded, relative to getVoicePathName(). Set in onRecordInit
	 * and read when the recording ends.
	 */
	private String fileName;
	private ImageView mqixinAnimImage;

	/**
	 * Backing list for the adapter. Every change here must be followed by a notify call on
	 * mMessageHistoryAdapter before the list view draws again.
	 */
	private ArrayList<IMChatMessageDetail> arrayList;

	/**
	 * Set when MessageAdd is opened. onRestart then clears the list and reloads the history once,
	 * and resets this flag.
	 */
	private boolean ToSelctImg = false;
	public static final int REQUEST_CODE_SELECT_FILE = 12;
	public static final int REQUEST_CODE_TAKE_PICTURE = 16;
	public static final int CAMERA_RECORD_ACTIVITY = 13;
	/**
	 * Lower bound compared against recodeTime, but only when isRecordAndSend is false.
	 */
	private static final int MIX_TIME = 500;
	public static final int CHAT_MODE_IM_POINT = 1;
	public static final int CHAT_MODE_IM_GROUP = 2;

	public static final int TONE_LENGTH_MS = 200;
	public static final int RECORD_NO = 0;
	public static final int RECORD_ING = 1;
	public static final int RECORD_ED = 2;
	/**
	 * Voice ECMessage prepared by startVoiceRecording. doProcesOperationRecordOver fills in its
	 * duration, sends it and copies its id to the list item.
	 */
	private ECMessage message;

	private long recodeTime = 0;
	/**
	 * Index of the failed message the user chose to resend. MessageHistoryListener sets it before
	 * the confirm dialog appears, and reSendImMessage reads it.
	 */
	public int mPosition = -1;
	/**
	 * Only RECORD_NO and RECORD_ING are assigned in this class. onRecordInit sets RECORD_ING and
	 * doProcesOperationRecordOver returns it to RECORD_NO. The end handlers and the timer loop act
	 * only while it is RECORD_ING.
	 */
	private int mRecordState = RECORD_NO;
	private AnimationDrawable mqixinAnimation = null;
	/**
	 * The value -1 means the recording timer has not started. readyOperation resets it, and the
	 * first promptRecordTime call stores the start time.
	 */
	private long computationTime = -1;
	/**
	 * Chooses the stream the volume keys adjust (voice call when true, music when false). Its
	 * inverse is passed to playVoice as the speaker flag.
	 */
	private boolean isEarpiece = false;
	/**
	 * True while a voice clip plays. onSensorChanged acts only when it is set.
	 */
	private boolean isPalyVoice = false;
	/**
	 * While true, only a measured length of 0 counts as too short. MIX_TIME applies only when it
	 * is false.
	 */
	private boolean isRecordAndSend = true;

	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or onDestroy. Each
	 * send path checks it and sends nothing when it is null.
	 */
	private CService mMyService = null;
	private CCPServiceConnection mServiceConnection = new CCPServiceConnection();
	private MessageFooter mChatFooter = null;

	/**
	 * Forwarded content from the Intent. It is sent once after binding and then set to empty, so a
	 * rebind in onRestart does not send it again.
	 */
	private String picturePath = "";
	/**
	 * Text that the service connection sends automatically into a group chat.
	 */
	private String PrefixString = null;

	private int mode = 0;

	/**
	 * Request code for the image pickers. Result code 10 carries the chosen paths in the "file"
	 * extra.
	 */
	private static final int CAMERA_SELECT = 5;
	/**
	 * Every batch of picked paths is appended here; the list is never cleared.
	 */
	private List<String> listImage = new ArrayList<String>();
	private ListViewDailog listDailog;
	/**
	 * Text or image path remembered by a long-press, used later by onItemClick to forward or copy.
	 */
	private String copyContect;
	/** 相机拍摄的照片路径 **/
	private String mCurrentPhotoPath;

	/**
	 * The order of calls matters. initView must run before bindService and IMListyncTask because
	 * both read mFRIEND_VOIP_ID, and initResourceRefs creates mChatFooter, which the other
	 * callbacks check. The receiver registered here is unregistered in onDestroy, and the
	 * proximity sensor fetched here is registered only in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_history);
		EmoticonUtil.initEmoji();
		AudioInit();
		Intent intent = getIntent();
		App.getInstance().addActivity(MessageHistory.this);
		taskTo = intent.getBooleanExtra("taskTo", false);
		ToListMsg = intent.getBooleanExtra("ToListMsg", false);
		initView(intent);
		// Binding with BIND_AUTO_CREATE starts the service if needed. Once connected,
		// CCPServiceConnection registers this activity as the service's client.
		bindService(new Intent(MessageHistory.this, CService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);
		// Loads the whole session on a background thread. The results are appended to arrayList in
		// onPostExecute.
		new IMListyncTask().execute(mFRIEND_VOIP_ID);

		initResourceRefs();
		// Handles two actions: a new-message broadcast that reloads the whole list, and group
		// notices that change the header button or the title.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quarebex.bchat.cservice.receivegroupnoticemessage");
		filter.addAction("com.quarebex.bchat.cservice.receivemsg");
		registerReceiver(mReceiver, filter);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on a device that has no proximity sensor.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	/**
	 * 初始化页面的方法 MessageHistory
	 */
	private void initView(Intent intent) {
		// 是自己登入的账号
		if (app.getUserInfo() != null) {
			// Stays null when no user is logged in. Most sending and rendering paths below read
			// mLoginResultInfo, so they expect a logged-in user.
			mLoginResultInfo = app.getUserInfo().result.loginResultInfo;
		}
		mFRIEND_VOIP_ID = intent.getStringExtra("VOIP_ID");
		mName = intent.getStringExtra("name");
		picturePath = intent.getStringExtra("picturePath");
		PrefixString = intent.getStringExtra("PrefixString");
		mode = intent.getIntExtra("MODE", 0);
		actionbarTitle = (CCPTextView) findViewById(R.id.actionbar_title);
		messageChatLv = (ListView) findViewById(R.id.message_history_chat_lv);
		head_view = (View) findViewById(R.id.head_background_bg);
		// Any touch on the message list switches the footer to mode 5. Returning false lets the
		// list still scroll and deliver clicks.
		messageChatLv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (mChatFooter != null) {
					mChatFooter.setMode(5);
				}
				return false;
			}
		});
		// An empty name, but not a null one, is replaced by the group name stored for this id.
		if ("".equals(mName)) {
			DBImGroupInfoEntity dEntity = DBImGroupInfoEntitybiz
					.getInstance(MessageHistory.this).loadData(mFRIEND_VOIP_ID);
			if (dEntity != null) {
				mName = dEntity.getGroupName();
			}
		}
		actionbarTitle.setText(mName);
		button = (ImageButton) findViewById(R.id.two_top_ib_right);
		button.setVisibility(View.VISIBLE);
		int chatForm = 0;
		// A group chat shows the group button only when the local account is a stored member of
		// that group. A single chat always shows the contact button. chatForm tells the adapter
		// whether to show sender names.
		if (mFRIEND_VOIP_ID.startsWith("g")) {
			DBImGroupMemberEntity gMemberEntity = DBImGroupMemberEntitybiz.getInstance(this).loadData(mFRIEND_VOIP_ID, mLoginResultInfo.imSubaccountInfo.voipAccount);
			if (gMemberEntity != null) {
				button.setImageResource(R.drawable.message_duoren_green);
			} else {
				button.setVisibility(View.INVISIBLE);
			}
			chatForm = CHAT_MODE_IM_GROUP;
		} else {
			button.setImageResource(R.drawable.message_danren_green);
			chatForm = CHAT_MODE_IM_POINT;
		}
		arrayList = new ArrayList<IMChatMessageDetail>();
		// Sent and received images are drawn with a corner radius of 16.
		DisplayImageOptions	mDisplayImageOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(16)).build();
		mMessageHistoryAdapter = new MessageHistoryAdapter(MessageHistory.this, arrayList, chatForm, mDisplayImageOptions);
		messageChatLv.setAdapter(mMessageHistoryAdapter);
		// ALWAYS_SCROLL keeps the list at the newest message whenever items are added.
		messageChatLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		newPopupWid();
		newPopupWid1();
	}

	@Override
	protected void onResume() {
		// Proximity updates arrive only while the activity is in the foreground; onPause
		// unregisters the listener.
		mSensorManager.registerListener(this, mSensor,SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	/**
	 * 回到最前面的方法
	 * 
	 */
	@Override
	protected void onRestart() {
		// The service is bound again each time the activity comes back, and onServiceConnected
		// registers this activity as the client again.
		super.onRestart();
		bindService(new Intent(this, CService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
		// On return from MessageAdd the list is cleared before the reload, because IMListyncTask
		// appends rather than replaces.
		if (ToSelctImg == true) {
			ToSelctImg = false;
			if (arrayList != null) {
				arrayList.clear();
				mMessageHistoryAdapter.notifyDataSetChanged();
			}
			new IMListyncTask().execute(mFRIEND_VOIP_ID);
		}

		// The id of the notification to cancel comes from the tail digits of the peer id. For
		// example, "g12345678" (9 characters) gives 12345678. A group id of 8 characters or fewer
		// uses its last 7, and a single-chat id uses its last 8. Integer.valueOf throws
		// NumberFormatException if those characters are not digits.
		if (mFRIEND_VOIP_ID != null) {
			NotificationManager notiManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String gorupId = mFRIEND_VOIP_ID;
			int voipaccount;
			if (gorupId.startsWith("g")) {
				if (gorupId.length() > 8) {
					voipaccount = Integer.valueOf(gorupId.substring(gorupId.length() - 8, gorupId.length()));
				} else {
					voipaccount = Integer.valueOf(gorupId.substring(gorupId.length() - 7, gorupId.length()));
				}
			} else {
				voipaccount = Integer.valueOf(mFRIEND_VOIP_ID.substring(mFRIEND_VOIP_ID.length() - 8, mFRIEND_VOIP_ID.length()));
			}
			notiManager.cancel(voipaccount);
		}
	}

	@Override
	protected void onPause() {
		// Stops proximity updates, closes the soft keyboard and ends any recording in progress,
		// which is sent or cancelled according to the footer's cancel flag. It also stops any
		// voice playback, so nothing keeps recording or playing while the screen is hidden.
		mSensorManager.unregisterListener(this);
		super.onPause();
		// 关闭软键盘
		HideSoftKeyboard();
		if (mChatFooter != null) {
			handleMotionEventActionUp(mChatFooter.isqixinRecordCancle());
		}
		releaseqixinAnim();
	}

	/**
	 * 销毁的方法
	 * 
	 */
	@Override
	protected void onDestroy() {
		// The service's client is cleared before unbinding so the service no longer calls into
		// this destroyed activity.
		super.onDestroy();
		if (app != null) {
			app.setServiceClientString("");
		}

		if (mMyService != null) {
			mMyService.setServiceClient(null);
		}
		mMyService = null;
		unbindService(mServiceConnection);

		// mMyService is already null here, so a recording in progress is only finished locally,
		// without a stop or cancel call to the service.
		try {
			if (mChatFooter != null) {
				handleMotionEventActionUp(mChatFooter.isqixinRecordCancle());
			}
			releaseqixinAnim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mChatFooter != null) {
			mChatFooter.onDistory();
			mChatFooter = null;
		}
		// Audio resources are released, and the receiver registered in onCreate is unregistered
		// last.
		AudioDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * 其他页面返回结果的处理方法
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 comes from MessageAdd: result 25 empties the list, 24 closes the chat, and
		// any other result goes to ResultAddMember. For other nonzero requests, a non-OK camera
		// result deletes the temporary photo and returns. Any other request with null data returns
		// before the switch.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11 && resultCode == 25) {
			arrayList.clear();
			mMessageHistoryAdapter.notifyDataSetChanged();
		} else if (requestCode == 11 && resultCode == 24) {
			finish();
		} else {
			if (requestCode != 0) {
				Log.d(TAG, "onActivityResult: requestCode=" + requestCode
						+ ", resultCode=" + resultCode + ", data=" + data);
				if (requestCode == 11) {
					ResultAddMember(requestCode, resultCode, data);
					return;
				}
				if (requestCode == REQUEST_CODE_TAKE_PICTURE && requestCode != REQUEST_CODE_SELECT_FILE) {
					if (resultCode != RESULT_OK) {
						Log.d(TAG, "resultCode != RESULT_OK");
						// 拍摄照片失败或取消拍照后删除临时文件
						if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
							PictureUtil.deleteTempFile(mCurrentPhotoPath);
						}
						return;
					}
				} else if (data == null) {
					Log.d(TAG, "data == null ?");
					return;
				}
			}
			switch (requestCode) {
			case CAMERA_SELECT:
				// Result code 10 with a "file" list comes from the image pickers. Each path is
				// turned into an ImgInfo in the background and then sent as an image.
				if (resultCode == 10 && data != null) {
					List<String> listImageAdd 	 = data.getExtras().getStringArrayList("file");
					if (listImageAdd != null && listImageAdd.size() > 0) {
						listImage.addAll(data.getExtras().getStringArrayList("file"));
						for (int i = 0; i < listImageAdd.size(); i++) {
							new ChattingAsyncTask().execute(listImageAdd.get(i));
						}
					}
				}
				break;
			case REQUEST_CODE_SELECT_FILE:
				// Both the name and the path must be present, or nothing is sent.
				String fileNames = "";
				String filePaths = "";
				if (data.hasExtra("file_name")) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						fileNames = extras.getString("file_name");
					}
				}
				if (data.hasExtra("file_url")) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						filePaths = extras.getString("file_url");
					}
				}
				if (!TextUtils.isEmpty(filePaths) && !TextUtils.isEmpty(fileNames)) {
					sendFileMessage(filePaths, fileNames);
				}
				break;
			case CAMERA_RECORD_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					try {
						// The recorded video is copied in 1 KB chunks to a new file from
						// Utils.TackVideoFilePath and sent as a file. An IOException shows a
						// failure toast instead.
						File tmpFile = Utils.TackVideoFilePath();
						try (AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(data.getData(), "r");
								FileInputStream fis = videoAsset.createInputStream();
								FileOutputStream fos = new FileOutputStream(tmpFile)) {
							byte[] buf = new byte[1024];
							int len;
							while ((len = fis.read(buf)) > 0) {
								fos.write(buf, 0, len);
							}
						}
						String	fileName = tmpFile.getName();
						String	filePath = tmpFile.getAbsolutePath();
						if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
							sendFileMessage(filePath, fileName);
						}
					} catch (IOException io) {
						io.printStackTrace();
						Toast.makeText(this, R.string.toast_send_group_message_failed, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				// mCurrentPhotoPath is set by createImageFile before the camera starts. It is
				// empty only if that step never ran.
				if (TextUtils.isEmpty(mCurrentPhotoPath)) {
					Toast.makeText(this, "图片处理失败！;", Toast.LENGTH_LONG).show();
					return;
				}
				// Only RESULT_OK reaches this point, since a non-OK camera result returned
				// earlier. The photo is added to the gallery and then sent like a picked image.
				if (resultCode == RESULT_OK) {
					// 将图片添加到图库
					PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
				} else {
					// 拍摄照片失败或取消拍照后删除临时文件
					PictureUtil.deleteTempFile(mCurrentPhotoPath);
				}
				if (mCurrentPhotoPath != null) {
					new ChattingAsyncTask().execute(mCurrentPhotoPath);
				} else {
					Toast toast = Toast.makeText(this, "请先点击拍照按钮拍摄照片", Toast.LENGTH_SHORT);
					toast.show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * IM消息发送图片方法
	 * 
	 */
	public void handleSendImageMessage(ImgInfo imgInfo) {
		// ImgInfo holds only the file name of the large image. The full path is rebuilt under
		// FileUtils.getImagePathName(), and nothing is sent if that file is missing.
		String fileName = imgInfo.getBigImgPath();
		String fileUrl  = FileUtils.getImagePathName() + "/" + fileName;
		File file 		= new File(fileUrl);
		if (file.exists()) {
			sendFileMessage(fileUrl, fileName);
		}
	}

	/**
	 * IM消息发送文件方法 MessageHistory
	 * 
	 */
	public void sendFileMessage(String filePaths, String fileNames) {
		// An empty path shows a toast and sends nothing. Otherwise the item starts as type 2 and
		// is sent as IMAGE; an "amr" or "arm" extension turns it into type 3 sent as VOICE, with
		// its duration measured from the file. A non-empty id from the service marks the item
		// state 1, and the item is appended and stored. An empty id only marks state 2, and the
		// item is neither shown nor stored.
		if (TextUtils.isEmpty(filePaths)) {
			Toast.makeText(this, R.string.toast_file_exist, Toast.LENGTH_SHORT).show();
		} else {
			Type type = Type.IMAGE;
			File mFile = null;
			if (!TextUtils.isEmpty(fileNames)) {
				mFile = new File(filePaths);
			}
			IMChatMessageDetail chatMessageDetail = IMChatMessageDetail.getGroupItemMessage(
					2, 0, mFRIEND_VOIP_ID);
			if (chatMessageDetail != null) {
				chatMessageDetail.setMessageType(2);
				chatMessageDetail.setMessageContent(fileNames);
				chatMessageDetail.setFilePath(filePaths);
				String extensionName = FileUtils.getExtensionName(fileNames); 
				chatMessageDetail.setCurDate(Utils.getDateCreate());
				if ("amr".equals(extensionName) || "arm".equals(extensionName)) { // 语音
					chatMessageDetail.setMessageType(3);
					type = Type.VOICE;
					int duration = FileUtils.calculateVoiceTime(filePaths);
					chatMessageDetail.setDuration(duration);
				}
				chatMessageDetail.setFileExt(extensionName);

				if (mMyService != null) {
					// The file length is passed with the path and type. The returned id is what
					// onSendMessageComplete later matches against this item.
					String uniqueID = mMyService.SendFileAttachMessage(filePaths, type, mFile.length());
					chatMessageDetail.setMessageId(uniqueID);
					// In a group, the local user is the sender and the group is the receiver. In a
					// single chat, the sender fields hold the friend and the receive fields hold
					// the local user, the same as in the other send paths of this class.
					if (mFRIEND_VOIP_ID.startsWith("g")) {
						chatMessageDetail.setSender_name(mLoginResultInfo.userName);
						chatMessageDetail.setSender_header_url(mLoginResultInfo.userIconUrl);
						chatMessageDetail.setSender_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
						chatMessageDetail.setReceive_name(mName);
						chatMessageDetail.setReceive_voip_id(mFRIEND_VOIP_ID);
					} else {
						chatMessageDetail.setSender_name(mName);
						chatMessageDetail.setSender_header_url(mMyService.getReceiverInfo().usericon);
						chatMessageDetail.setSender_voip_id(mFRIEND_VOIP_ID);
						chatMessageDetail.setReceive_name(mLoginResultInfo.userName);
						chatMessageDetail.setReceive_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
					}
					// The IM server ip from the login info is stored as the item's user data.
					chatMessageDetail.setUserData(mLoginResultInfo.imServerInfo.ip);
					if (!TextUtils.isEmpty(uniqueID)) {
						chatMessageDetail.setImState(1);
						chatMessageDetail.setMessageId(uniqueID);
						arrayList.add(chatMessageDetail);
						notifyMessageHistoryDateChange();
						try {
							CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						chatMessageDetail.setImState(2);
					}
				}
			}
		}
	}

	/**
	 * IM消息发送文本方法
	 * 
	 */
	private void sendTextMessage(String text) {
		// Reached only through ChattingTextAsyncTask, for forwarded text. A text of 2000
		// characters or more is rejected while 1999 is accepted, and there is no whitespace-only
		// check. The item is shown and stored even when the service returns an empty id; in that
		// case its message id is simply not set.
		if (text.length() >= 2000) {
			MyToast(MessageHistory.this, "发送失败，原因输入字符超长，请分段发送！");
		} else {
			if (mMyService != null) {
				IMChatMessageDetail chatMessageDetail = IMChatMessageDetail.getGroupItemMessage(
						1, 0, mFRIEND_VOIP_ID);
				chatMessageDetail.setMessageContent(text);
				chatMessageDetail.setCurDate(Utils.getDateCreate());
				String uniqueID = "";
				if (mMyService != null) {
					uniqueID = mMyService.SendTextMessage(text);
				}
				if (!TextUtils.isEmpty(uniqueID)) {
					chatMessageDetail.setMessageId(uniqueID);
				}
				if (mFRIEND_VOIP_ID.startsWith("g")) {
					chatMessageDetail.setSender_name(mLoginResultInfo.userName);
					chatMessageDetail.setSender_header_url(mLoginResultInfo.userIconUrl);
					chatMessageDetail.setSender_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
					chatMessageDetail.setReceive_name(mName);
					chatMessageDetail.setReceive_voip_id(mFRIEND_VOIP_ID);
				} else {
					chatMessageDetail.setSender_name(mName);
					chatMessageDetail.setSender_header_url(mMyService.getReceiverInfo().usericon);
					chatMessageDetail.setSender_voip_id(mFRIEND_VOIP_ID);
					chatMessageDetail.setReceive_name(mLoginResultInfo.userName);
					chatMessageDetail.setReceive_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
				}
				arrayList.add(chatMessageDetail);
				notifyMessageHistoryDateChange();
				try {
					CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys change the stream by a seventh of its maximum, with a minimum step of 1.
		// A maximum of 15 gives steps of 2, and a maximum of 5 gives 0, which is raised to 1. Back
		// exits through App; when the chat was opened from neither a task nor the message list, it
		// also reopens MessageListActivity. Back then continues into the default branch, so the
		// returned value comes from super.onKeyDown.
		Log.d(TAG, "isEarpiece :" + this.isEarpiece);
		boolean handled = true;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int streamType = !this.isEarpiece ? AudioManager.STREAM_MUSIC
				: AudioManager.STREAM_VOICE_CALL;
		int maxVolumeqixinCall = mAudioManager.getStreamMaxVolume(streamType);
		int index = maxVolumeqixinCall / 7;
		if (index == 0) {
			index = 1;
		}
		int currentVolume = mAudioManager.getStreamVolume(streamType);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.setStreamVolume(streamType, currentVolume + index,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.setStreamVolume(streamType, currentVolume - index,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_BACK:
			if (taskTo == false && ToListMsg == false) {
				App.getInstance().exit();
				Intent intent = new Intent(this, MessageListActivity.class);
				startActivity(intent);
			} else {
				App.getInstance().exit();
			}
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void initResourceRefs() {
		// The layout listener compares the root view's full height with the visible window frame.
		// A gap above 100 pixels is taken as the soft keyboard being open and is recorded in
		// showInput.
		final View activityRootView = (View) findViewById(R.id.im_root);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean showInput = false;
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);
						int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
						if (heightDiff > 100) {
							showInput = true;
							if (heightDiff < 100) {
								mChatFooter.setMode(1);
							}
						} else {
							if (showInput) {
								showInput = false;
							}
						}
					}
				});
		// The footer is connected to MessageHistoryChattingLinstener, which routes recording,
		// sending and picking actions back into this activity.
		mChatFooter = (MessageFooter) findViewById(R.id.nav_footer);
		mChatFooter.setOnChattingLinstener(new MessageHistoryChattingLinstener());
	}

	/**
	 * Returns null when the telephony service is unavailable; otherwise it returns whatever
	 * getDeviceId reports.
	 */
	public String getDeviceId_2() {
		String szImei = null;
		TelephonyManager local_mTelephonyManager = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		if (local_mTelephonyManager != null) {
			szImei = local_mTelephonyManager.getDeviceId();
		}
		return szImei;
	}

	/**
	 * Returns null when the Wi-Fi service, its connection info or the MAC string is unavailable.
	 */
	public String getMacAddress() {
		String nud_str = null;
		WifiManager local_mWifiManager = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
		if (local_mWifiManager != null) {
			WifiInfo local_mWifiInfo = local_mWifiManager.getConnectionInfo();
			if (local_mWifiInfo != null && local_mWifiInfo.getMacAddress() != null) {
				nud_str = local_mWifiInfo.getMacAddress();
			}
		}
		return nud_str;
	}

	/**
	 * IM消息刷新重绘UI方法
	 * 
	 */
	public void UpdateUI(IMChatMessageDetail chatMessageDetail) {
		/** 群聊通知消息 **/
		if (chatMessageDetail.getMessageType() >= 6) {
			// This method runs on the handler's thread for each accepted incoming message. Group
			// notices (type 6 and above) always reload this session. A message that carries an id
			// uses the two-argument task, which loads only new messages; one without an id loads
			// the whole session. In both cases the results are appended to arrayList.
			if (TextUtils.isEmpty(chatMessageDetail.getMessageId())) {
				new IMListyncTask().execute(mFRIEND_VOIP_ID);
			} else {
				new IMListyncTask().execute(mFRIEND_VOIP_ID, chatMessageDetail
						.getMessageId());
			}
		} else if (!chatMessageDetail.getReceive_voip_id().startsWith("g")) {
			/** 点对点单聊模式 **/
			if (!TextUtils.isEmpty(chatMessageDetail.getSender_name())
					&& chatMessageDetail.getSender_voip_id().equals(mFRIEND_VOIP_ID)) {
				// A single-chat message reloads only if it has a sender name and comes from this
				// friend.
				if (TextUtils.isEmpty(chatMessageDetail.getMessageId())) {
					new IMListyncTask().execute(mFRIEND_VOIP_ID);
				} else {
					new IMListyncTask().execute(mFRIEND_VOIP_ID, chatMessageDetail.getMessageId());
				}
			}
		} else {
			/** 群聊模式 **/
			if (!TextUtils.isEmpty(chatMessageDetail.getSender_name())
					&& chatMessageDetail.getReceive_voip_id().equals(mFRIEND_VOIP_ID)) {
				// A group message reloads only if it has a sender name and is addressed to this
				// group.
				if (TextUtils.isEmpty(chatMessageDetail.getMessageId())) {
					new IMListyncTask().execute(mFRIEND_VOIP_ID);
				} else {
					new IMListyncTask().execute(mFRIEND_VOIP_ID, chatMessageDetail.getMessageId());
				}
			}
		}
	}

	/**
	 * Leaves vStore unchanged and shows a toast when external storage is not mounted or the
	 * directory cannot be created.
	 */
	private void initFileStore() {
		final String media_state = Environment.getExternalStorageState();
		if (!media_state.equals(Environment.MEDIA_MOUNTED)) {
			Toast toast_to_write = Toast.makeText(getApplicationContext(),"media_ejected",Toast.LENGTH_LONG);
			toast_to_write.show();
		} else {
			File fileStoreDirectory = new File(Constant.PATH_FILE);
			if (!fileStoreDirectory.exists()
					&& !fileStoreDirectory.mkdirs()) {
				Toast toast_to_write = Toast.makeText(getApplicationContext(),"Path to file could not be created",Toast.LENGTH_SHORT);
				toast_to_write.show();
			} else {
				vStore = fileStoreDirectory;
			}
		}
	}

	/**
	 * Creates the directory on first use, and again if it was deleted. It can return null when
	 * creation fails.
	 */
	public File getVoiceStore() {
		if (vStore == null || !vStore.exists()) {
			initFileStore();
		}
		return vStore;
	}

	@Override
	public void onComplete(ECError error) {
	}

	public void showToastMessage(ECError e) {
	}

	/**
	 * 抬起结束方法 MessageHistory
	 */
	private void handleMotionEventActionUp(boolean doCancle) {
		// Does nothing unless a recording is in progress. The service is told to cancel or stop
		// first, so the recording has ended before doProcesOperationRecordOver measures the file.
		if (mRecordState == RECORD_ING) {
			if (mMyService != null) {
				if (doCancle) {
					mMyService.cancelVoiceRecording();
				} else {
					mMyService.stopVoiceRecording();
				}
			}
			doProcesOperationRecordOver(doCancle);
			Log.d(TAG, "handleMotionEventActionUp");
		}
	}

	/**
	 * 语音停止请求 MessageHistory
	 * 
	 */
	private void doProcesOperationRecordOver(boolean isCancleSend) {
		// A recording counts as too short when its measured length is 0, or when isRecordAndSend
		// is false and the length is under MIX_TIME (500). The state goes back to RECORD_NO before
		// any UI work, so a second end event, such as the timeout callback arriving after the
		// button is released, finds RECORD_NO and does nothing. A too-short recording that was not
		// cancelled only shows the footer's too-short popup and is not sent.
		if (mRecordState == RECORD_ING) {
			boolean isVoiceToShort = false;
			if (fileName != null && mMyService != null) {
				recodeTime = FileUtils.calculateVoiceTime(getVoicePathName() + "/" + fileName);
				if (recodeTime == 0l) {
					isVoiceToShort = true;
				}
				if (isRecordAndSend == false && recodeTime < MIX_TIME) {
					isVoiceToShort = true;
				}
			} else {
				isVoiceToShort = true;
			}
			mRecordState = RECORD_NO;
			if (mChatFooter != null) {
				if (isVoiceToShort && !isCancleSend) { // 语音太短恢复显示界面
					mChatFooter.tooShortPopuWindow();
					return;
				} else {
					mChatFooter.removePopuWindow();
				}
			}
			if (!isCancleSend) {
				// The voice item is built as type 3 and sent through the prepared ECMessage with
				// the rounded duration. The local copy is stored first and appended to the list
				// only if the insert does not throw.
				IMChatMessageDetail chatMessageDetail = IMChatMessageDetail.getGroupItemMessage(3, 1, mFRIEND_VOIP_ID);
				chatMessageDetail.setFilePath(getVoicePathName() + "/" + fileName);
				if (mMyService != null && message != null) {
					ECVoiceMessageBody messageBody = (ECVoiceMessageBody) message.getBody();
					messageBody.setDuration(Math.round(recodeTime));
					mMyService.sendECMessage(message);
					chatMessageDetail.setDuration(Math.round(recodeTime));
				}
				// This is the message prepared by startVoiceRecording; its id lets
				// onSendMessageComplete find this item later.
				chatMessageDetail.setMessageId(message.getMsgId());
				String extensionName = FileUtils.getExtensionName(fileName); 
				chatMessageDetail.setFileExt(extensionName);
				if (mFRIEND_VOIP_ID.startsWith("g")) {
					chatMessageDetail.setSender_name(mLoginResultInfo.userName);
					chatMessageDetail.setSender_header_url(mLoginResultInfo.userIconUrl);
					chatMessageDetail.setSender_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
					chatMessageDetail.setReceive_name(mName);
					chatMessageDetail.setReceive_voip_id(mFRIEND_VOIP_ID);
				} else {
					chatMessageDetail.setSender_name(mName);
					chatMessageDetail.setSender_header_url(mMyService.getReceiverInfo().usericon);
					chatMessageDetail.setSender_voip_id(mFRIEND_VOIP_ID);
					chatMessageDetail.setReceive_name(mLoginResultInfo.userName);
					chatMessageDetail.setReceive_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
				}
				try {
					CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
					arrayList.add(chatMessageDetail);
					notifyMessageHistoryDateChange();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// recodeTime is reset on every call, including calls made when no recording was active.
		recodeTime = 0;
	}

	/**
	 * IM重显界面 MessageHistory
	 * 
	 */
	private void notifyMessageHistoryDateChange() {
		// Posts to the UI thread, so it can be called from service or SDK callbacks. After the
		// refresh it scrolls to the last row.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMessageHistoryAdapter.notifyDataSetChanged();
				mMessageHistoryAdapter.notifyDataSetInvalidated();
				messageChatLv.setSelection(mMessageHistoryAdapter.getCount());
			}
		});
	}

	/**
	 * 获取语音文件目录 MessageHistory
	 * 
	 */
	public static File getVoicePathName() {
		// Returns the Constant.PATH_FILE directory, creating it if needed, or null when it cannot
		// be created. getVoiceStore uses the same directory.
		File saveDirectory = new File(Constant.PATH_FILE);
		if (!saveDirectory.exists()) {
			if (!saveDirectory.mkdirs()) {
				Log.e(TAG, "Path to file could not be created");
				saveDirectory = null;
			}
		}
		return saveDirectory;

	}

	/**
	 * 开始录音 MessageHistory
	 * 
	 */
	public void startVoiceRecording(String fileName) {
		// Needs mMyService to be non-null; both callers check this first. It builds an outgoing
		// VOICE ECMessage from the logged-in account to this peer, with a body that points at
		// fileName in the voice directory and has duration 0, and asks the SDK to record into it.
		// The message is kept in a field so the end of the recording can set the duration and send
		// it.
		ECChatManager	device  = mMyService.getDevice();
		message 				= ECMessage.createECMessage(Type.VOICE);
		message.setForm(app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount);
		message.setTo(mFRIEND_VOIP_ID);
		message.setSessionId(mFRIEND_VOIP_ID);
		message.setDirection(ECMessage.Direction.SEND);
		message.setUserData("ext=amr");
		message.setMsgTime(System.currentTimeMillis());
		ECVoiceMessageBody messageBody 	= new ECVoiceMessageBody(new File(getVoicePathName(), fileName),0);
		message.setBody(messageBody);
		try {
			device.startVoiceRecording(message,new ECChatManager.OnRecordTimeoutListener() {
					@Override
					public void onComplete(ECError error) {
					}
					@Override
					public void onRecordingTimeOut(long dration) {
						doProcesOperationRecordOver(false);
					}
					@Override
					public void onRecordingAmplitude(double dration) {
						// Level updates are ignored unless the footer exists and recording is
						// still in progress.
						if (mChatFooter != null && mRecordState == RECORD_ING) {
							mChatFooter.displayAmplitude(dration);
						}
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回 MessageHistory 按钮
	 * 
	 */
	public void OnClickTopLeft(View v) {
		// Uses the same exit logic as the Back key.
		if (taskTo == false && ToListMsg == false) {
			App.getInstance().exit();
			Intent intent = new Intent(this, MessageListActivity.class);
			startActivity(intent);
		} else {
			App.getInstance().exit();
		}
	}

	/**
	 * 右上角按钮，打开 MessageAdd
	 * 
	 */
	public void OnClickTopRight(View v) {
		// The button is disabled while Utils.onFastClick decides; a rejected fast click re-enables
		// it and does nothing else. Opening MessageAdd sets ToSelctImg so onRestart reloads the
		// list, and the result comes back as request 11.
		v.setClickable(false);
		if (!Utils.onFastClick()) {
			v.setClickable(true);
			return;
		}
		ToSelctImg = true;
		Intent intent = new Intent(this, MessageAdd.class);
		intent.putExtra("FRIEND_VOIP_ID", mFRIEND_VOIP_ID);
		v.setClickable(true);
		startActivityForResult(intent, 11);
	}

	/**
	 * 如果大于50秒提示显示剩余时间 MessageHistory
	 * 
	 */
	private boolean promptRecordTime() {
		// Called every 200 ms through handler message 31 while recording, and the first call
		// stores the start time. Between 50 s and 60 s of elapsed time it shows the remaining
		// whole seconds: 53,500 ms elapsed gives (60000-53500)/1000 = 6. The toast is created
		// once, with a vibration, and afterwards only its text is updated. It returns false only
		// after more than 60,000 ms, which ends the timer loop; it does not stop the recording
		// itself.
		if (computationTime == -1) {
			computationTime = SystemClock.elapsedRealtime();
		}
		long period = SystemClock.elapsedRealtime() - computationTime;
		boolean keepRecording = false;
		if (period >= 50000 && period <= 60000) {
			if (mRecordTipsToast == null) {
				vibrate(50);
				int duration = (int) ((60000 - period) / 1000);
				Log.i(TAG, "The remaining recording time :" + duration);
				mRecordTipsToast = Toast.makeText(
						getApplicationContext(),
						getString(R.string.chatting_rcd_time_limit, duration),
						Toast.LENGTH_SHORT);
			}
			if (mRecordTipsToast != null) {
				int duration = (int) ((60000 - period) / 1000);
				Log.i(TAG, "The remaining recording time :" + duration);
				mRecordTipsToast.setText(getString(
						R.string.chatting_rcd_time_limit, duration));
				mRecordTipsToast.show();
			}
			keepRecording = true;
		} else {
			if (period < 60000) {
				keepRecording = true;
			} else {
				keepRecording = false;
			}
		}

		return keepRecording;
	}

	/**
	 * Shows a toast and returns false when the file does not exist.
	 */
	boolean isLocalAmr(String url) {
		File file = new File(url);
		boolean exist = true;
		if (file.exists() == false) {
			exist = false;
			Toast toast_to_write = Toast.makeText(this,
					R.string.toast_local_voice_file_does_not_exist,
					Toast.LENGTH_SHORT);
			toast_to_write.show();
		}
		return exist;
	}

	/**
	 * 播放语音及动画 MessageHistory
	 * 
	 */
	public void ViewPlayAnim(final ImageView iView, String path, final int position) {
		// Acts as a toggle: while CCPAudioManager is playing, any tap stops playback and resets
		// the animation. Otherwise, for an existing local file and a bound service, the animation
		// is chosen by which side's ImageView was tapped. The clip then plays through the speaker
		// unless isEarpiece is set, the playing flag is set in memory and through SaveServiceData,
		// and the animation starts.
		if (!CCPAudioManager.getInstance().isPlaying()) {
			try {
				if (!TextUtils.isEmpty(path) && isLocalAmr(path)
						&& mMyService != null) {
					if (iView.getId() == R.id.voice_chat_recd_tv_l) {
						iView.setImageResource(R.drawable.message_voice_play_from);
					} else {
						iView.setImageResource(R.drawable.message_voice_play_to);
					}
					mqixinAnimation = (AnimationDrawable) iView.getDrawable();
					mqixinAnimImage = iView;
					CCPAudioManager.getInstance().playVoice(path, !this.isEarpiece);
					isPalyVoice = true;
					SaveServiceData("isPalyVoice", "true");
					mqixinAnimation.start();
					// When playback completes, the listener stops the player, dismisses both
					// popups, restores MODE_NORMAL and puts back the still image for that side.
					CCPAudioManager.getInstance().setOnVoicePlayCompletionListener(new CCPAudioManager.OnVoicePlayCompletionListener() {
							@Override
							public void OnVoicePlayCompletion() {
								CCPAudioManager.getInstance().stop();
								isPalyVoice = false;
								pop.dismiss();
								pop1.dismiss();
								audioManager.setMode(AudioManager.MODE_NORMAL);
								if (mqixinAnimation != null) {
									mqixinAnimation.stop();
									if (mqixinAnimImage.getId() == R.id.voice_chat_recd_tv_l) {
										mqixinAnimImage.setImageResource(R.drawable.message_voice_from_playing_s3);
									} else if (mqixinAnimImage.getId() == R.id.voice_chat_recd_tv_r) {
										mqixinAnimImage.setImageResource(R.drawable.message_voice_to_playing_s3);
									}
									mqixinAnimation = null;
									mqixinAnimImage = null;
								}
							}
						});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			releaseqixinAnim();
		}
	}

	/**
	 * 语音播放完毕结束动画 MessageHistory
	 * 
	 */
	private void releaseqixinAnim() {
		// Can be called when nothing is playing. The popups are always dismissed, the animation
		// and its image are reset only if one is active, and CCPAudioManager.stop is always
		// called.
		pop.dismiss();
		pop1.dismiss();
		if (mqixinAnimation != null) {
			mqixinAnimation.stop();
			isPalyVoice = false;
			SaveServiceData("isPalyVoice", "false");
			if (mqixinAnimImage.getId() == R.id.voice_chat_recd_tv_l) {
				mqixinAnimImage.setImageResource(R.drawable.message_voice_from_playing_s3);
			} else if (mqixinAnimImage.getId() == R.id.voice_chat_recd_tv_r) {
				mqixinAnimImage.setImageResource(R.drawable.message_voice_to_playing_s3);
			}
			mqixinAnimation 	= null;
			mqixinAnimImage 	= null;
		}
		CCPAudioManager.getInstance().stop();
	}

	/**
	 * Resets the recording timer and the tip toast. It then plays a beep, stops it after
	 * TONE_LENGTH_MS (200 ms) through a delayed handler post, and vibrates for 50.
	 */
	private void readyOperation() {
		computationTime = -1;
		mRecordTipsToast = null;
		playTone(ToneGenerator.TONE_PROP_BEEP, TONE_LENGTH_MS);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopTone();
			}
		}, TONE_LENGTH_MS);
		vibrate(50);
	}

	/**
	 * 打开相机方法 MessageHistory
	 * 
	 */
	private void takePicture() {
		// The camera writes straight into the file from createImageFile through EXTRA_OUTPUT,
		// which is why that path is kept in mCurrentPhotoPath. If building the file throws, the
		// camera is not opened.
		Intent takePictureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f = createImageFile();
			takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建照片文件方法 MessageHistory
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Builds the name from a fixed prefix and a yyyyMMdd_HHmmss timestamp inside the album
		// directory. Only the path is recorded here; the file itself is not created.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = simpleDateFormat.format(new Date());
		String imageFileName = "quarebex_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * 添加成员页面返回结果处理 MessageHistory
	 * 
	 */
	private void ResultAddMember(int requestCode, int resultCode, Intent data) {
		// A cancel or missing data may still carry a new group name, which updates the title.
		// Result 11 switches this screen to the group id returned in GroupID and shows that
		// group's stored name.
		if (data == null || resultCode == Activity.RESULT_CANCELED) {
			if (data != null && !TextUtils.isEmpty(data.getStringExtra("groupName"))) {
				mName = data.getStringExtra("groupName");
				actionbarTitle.setText(mName);
			}
			return;
		} else {
			if (resultCode == 11) {
				mFRIEND_VOIP_ID = data.getStringExtra("GroupID");
				DBImGroupInfoEntity dbEntity = DBImGroupInfoEntitybiz.getInstance(MessageHistory.this).loadData(mFRIEND_VOIP_ID);
				if (dbEntity != null) {
					actionbarTitle.setText(dbEntity.getGroupName());
				}
			}
		}
	}

	/**
	 * 弹窗选择视频 MessageHistory
	 * 
	 */
	public void chatVideoDialog() {
		// Option 0 opens the system video recorder with a 60-second limit and returns as
		// CAMERA_RECORD_ACTIVITY. Option 1 opens FileBrowserActivity to pick any file. Both
		// options need mounted external storage.
		new AlertDialog.Builder(MessageHistory.this).setItems(
				R.array.chatvideo_select_item,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Toast.makeText(MessageHistory.this.getApplicationContext(),
									R.string.sdcard_not_file_trans_disable,
									Toast.LENGTH_SHORT).show();
						} else {
							if (which == 0) {
								intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE); // action为"android.media.action.VIDEO_CAPTURE"
								intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
								startActivityForResult(intent,CAMERA_RECORD_ACTIVITY);
							} else if (which == 1) {
								intent = new Intent(MessageHistory.this,FileBrowserActivity.class);
								startActivityForResult(intent,REQUEST_CODE_SELECT_FILE);
							}
						}
					}
				}).setTitle(R.string.dialog_list_item_title).create().show();
	}
	
	/**
	 * The item is read at mPosition, which MessageHistoryListener sets to the same index as
	 * position, and is then removed. Types 1, 2 and 3 are resent as text, as an IMAGE attachment
	 * and as a voice file. On failure the item goes back to its old index with state 2. On success
	 * its old database row is deleted, and it gets the new id, a new date and state 0. It is then
	 * stored again and moves to the end of the list.
	 */
	private void reSendImMessage(int position) {
		if (mMessageHistoryAdapter != null && mMessageHistoryAdapter.getItem(position) != null) {
			String uniqueID 	= null;
			IMChatMessageDetail	chatMessageDetail = arrayList.get(mPosition);
			arrayList.remove(position);
			try {
				if (mMyService != null) {
					if (chatMessageDetail.getMessageType() == 1) { // 文本
						uniqueID = mMyService.SendTextMessage(chatMessageDetail.getMessageContent());
					} else if (chatMessageDetail.getMessageType() == 2) { // 文件
						File mFile = null;
						String sendFileName = chatMessageDetail.getMessageContent();
						String sendFilePath = chatMessageDetail.getFilePath();
						if (!TextUtils.isEmpty(sendFileName)) {
							mFile = new File(sendFilePath);
						}
						uniqueID = mMyService.SendFileAttachMessage(sendFilePath, Type.IMAGE, mFile.length());
					} else if (chatMessageDetail.getMessageType() == 3) { // 语音
						uniqueID = mMyService.SendtVoiceRecording(chatMessageDetail.getFilePath());
					}
					if (TextUtils.isEmpty(uniqueID)) { // 发送不成功
						MyToast(MessageHistory.this,getString(R.string.toast_send_group_message_failed));
						chatMessageDetail.setImState(2);
						arrayList.add(position, chatMessageDetail);
						mMessageHistoryAdapter.notifyDataSetChanged();
					} else {
						CCPSqliteManager.getInstance().deleteIMMessageByMessageId(chatMessageDetail.getMessageId());
						chatMessageDetail.setMessageId(uniqueID);
						chatMessageDetail.setCurDate(Utils.getDateCreate());
						chatMessageDetail.setImState(0);
						CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
						arrayList.add(chatMessageDetail);
						mMessageHistoryAdapter.notifyDataSetChanged();
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles the SDK send result. Error code 200 marks the matching item state 1, and any other
	 * code marks it state 2, which shows the resend icon. The search starts at the newest item and
	 * stops at the first id match; a message that is not in the list only triggers a redraw. The
	 * method is synchronized on the activity, so overlapping callbacks update states one at a
	 * time.
	 */
	@Override
	public synchronized void onSendMessageComplete(ECError error, ECMessage message) {
		int sendType = 2;
		if (error.errorCode == 200) {
			sendType = 1;
		} else if (error.errorCode == 580008) {
			sendType = 2;
		} else {
			sendType = 2;
		}
		for (int i = arrayList.size() - 1; i >= 0; i--) {
			IMChatMessageDetail mIMSub = arrayList.get(i);
			if (message.getMsgId().equals(mIMSub.getMessageId())) {
				mIMSub.setImState(sendType);
				break;
			}
		}
		mMessageHistoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void onProgress(int total, int progress) {
	}

	@Override
	public void onDownloadMessageComplete(ECError error, ECMessage msg) {
		showToastMessage(error);
		// The pending download is looked up in App by the name of the file it downloads to, the
		// key CService stores it under. It is removed afterwards whether or not it belongs to this
		// chat.
		String name = new File(((ECFileMessageBody) msg.getBody()).getLocalUrl()).getName();
		IMChatMessageDetail rMediaInfo = App.getInstance().getMediaData(name);
		try {
			if (rMediaInfo != null && !TextUtils.isEmpty(rMediaInfo.getSessionId())
					&& rMediaInfo.getSessionId().equals(mFRIEND_VOIP_ID)) {
				if (TextUtils.isEmpty(rMediaInfo.getMessageId())) {
					new IMListyncTask().execute(mFRIEND_VOIP_ID);
				} else {
					new IMListyncTask().execute(mFRIEND_VOIP_ID,rMediaInfo.getMessageId());
				}
				mMessageHistoryAdapter.notifyDataSetChanged();
				mMessageHistoryAdapter.notifyDataSetInvalidated();
			}
			App.getInstance().removeMediaData(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnReceivedMessage(IMChatMessageDetail chatMessageDetail) {
		// Filters incoming messages to this chat and hands them to the handler as what 0, so
		// UpdateUI runs on the main looper the handler was created on. Notices of type 6 and above
		// are always passed on.
		if (chatMessageDetail.getMessageType() >= 6) { 
			/** 成员操作信息群聊通知 **/
			Message msg = Message.obtain();
			msg.obj = chatMessageDetail;
			msg.what = 0;
			this.handler.sendMessage(msg);
		} else if (!chatMessageDetail.getReceive_voip_id().startsWith("g")) {
			/** 判断你是单聊状态 **/
			Log.d(TAG,	"UI 个人：" + chatMessageDetail.getSender_name() + "receiver:"+ chatMessageDetail.getReceive_name());
			// A single-chat message must come from this friend; the account comparison ignores
			// case.
			if (chatMessageDetail.getSender_voip_id().equalsIgnoreCase(mFRIEND_VOIP_ID)) {
				Message msg = Message.obtain();
				msg.obj = chatMessageDetail;
				msg.what = 0;
				this.handler.sendMessage(msg);
			}
		} else {
			/** 判断你是群组发送 **/
			if (chatMessageDetail.getReceive_voip_id().equalsIgnoreCase(mFRIEND_VOIP_ID)) {
				Log.d(TAG,"UI 群组：" + chatMessageDetail.getSender_name() + "receiver:"+ chatMessageDetail.getReceive_name());
				Message msg = Message.obtain();
				msg.obj = chatMessageDetail;
				msg.what = 0;
				this.handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 从数据库加载当前会话的消息
	 */
	class IMListyncTask extends AsyncTask<String, Void, ArrayList<IMChatMessageDetail>> {
		/**
		 * Takes the session id and, optionally, a second argument whose value is never read. With
		 * two arguments it loads only the session's new messages and marks them read. With one it
		 * first updates the session's send status, marks the session read and loads the whole
		 * session. Errors are printed and produce null, which onPostExecute ignores.
		 */
		@Override
		protected ArrayList<IMChatMessageDetail> doInBackground(String... params) {
			if (params != null && params.length > 0) {
				try {
					if (params.length > 1) { 
						ArrayList<IMChatMessageDetail> list = CCPSqliteManager
								.getInstance().queryNewIMMessagesBySessionId(
										params[0]);
						CCPSqliteManager.getInstance()
								.updateIMMessageUnreadStatusToRead(list,
										1);
						return list;
					} else {
						CCPSqliteManager.getInstance().updateIMMessageSendStatusByMessageId1(mFRIEND_VOIP_ID);
						CCPSqliteManager.getInstance().updateIMMessageUnreadStatusToReadBySessionId(mFRIEND_VOIP_ID, 1);
						return CCPSqliteManager.getInstance().queryIMMessagesBySessionId(params[0]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<IMChatMessageDetail> result) {
			super.onPostExecute(result);
			if (result == null || result.isEmpty()) {
				return;
			}
			// Results are appended and never replace arrayList, so callers that want a fresh list
			// clear it first. If any loaded message has an empty sender name, message 73 is posted
			// once to this activity's handler.
			boolean isUNKOWN_PREFIXSTRING = false;
			for (IMChatMessageDetail imCMessageDetail : result) {
				if (!isUNKOWN_PREFIXSTRING
						&& "".equals(imCMessageDetail.getSender_name())) {
					isUNKOWN_PREFIXSTRING = true;
				}
				arrayList.add(imCMessageDetail);
			}
			mMessageHistoryAdapter.notifyDataSetChanged();
			messageChatLv.setSelection(mMessageHistoryAdapter.getCount());
			if (isUNKOWN_PREFIXSTRING) {
				Message msg = Message.obtain(MessageHistory.this.handler);
				msg.what = 73;
				msg.sendToTarget();
			}
		}
	}
	
	/**
	 * 距离传感器切换听筒与扬声器播放 MessageHistory
	 * 
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Reacts only while a voice clip plays. A reading equal to the sensor's maximum range
		// counts as nothing near the phone: unless audio is already in normal mode, the speaker
		// banner appears under the header and audio returns to MODE_NORMAL. Any other reading
		// shows the full-screen overlay and switches to MODE_IN_CALL, which sends playback to the
		// earpiece.
		if (isPalyVoice) {
			float range = event.values[0];
			if (range == mSensor.getMaximumRange()) {
				if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
					pop1.dismiss();
					pop.showAsDropDown(head_view);
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
			} else {
				pop.dismiss();
				pop1.showAtLocation(head_view, Gravity.CENTER, 0, 0);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	/**
	 * 语音播放提示弹窗 MessageHistory
	 * 
	 */
	private void newPopupWid() {
		// The banner height follows the screen width cached in width1: below 540 it is 88, above
		// 720 it is 120, and otherwise 98, so a screen 720 wide gets 98. The empty BitmapDrawable
		// background lets touches outside the popup dismiss it. Because it is not focusable, it
		// takes no input away from the chat.
		View view = LayoutInflater.from(MessageHistory.this).inflate(R.layout.msg_voice_play_hint,null);
		if (width1 == 0) {
			width1 = WindowDisplay.WindowW(this);
		}
		if (width1 < 540) {
			pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,88, false);
		} else if (width1 > 720) {
			pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,120, false);
		} else {
			pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,98, false);
		}
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(false);
	}

	/**
	 * 听筒播放时的全屏提示弹窗 MessageHistory
	 * 
	 */
	private void newPopupWid1() {
		// Full-screen overlay shown while playback goes to the earpiece, with the same background
		// and focus settings as the banner.
		View view = LayoutInflater.from(MessageHistory.this).inflate(R.layout.msg_voice_play_hint1,null);
		pop1 = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		pop1.setBackgroundDrawable(new BitmapDrawable());
		pop1.setOutsideTouchable(true);
		pop1.setFocusable(false);
	}

	/**
	 * Renders every message in one shared row layout by showing and hiding its parts. ImState 3 is
	 * a received message on the left, ImState 4 a group notice in the centre, and any other state
	 * the user's own message on the right with a progress or error icon. chatForm decides whether
	 * sender names are shown. Click and long-click listeners are created on every bind and carry
	 * the item they were made for.
	 */
	class MessageHistoryAdapter extends ArrayAdapter<IMChatMessageDetail> {
		LayoutInflater mInflater;
		private DisplayImageOptions options;
		
		private int chatForm;
		/**
		 * Counts clicks on text bubbles across all rows. Every second click opens the full-text
		 * screen and resets the count.
		 */
		private int mkeyTime;

		/**
		 * This constructor leaves chatForm at 0, so neither name rule in getView applies, and
		 * options stays null.
		 */
		public MessageHistoryAdapter(Context context,ArrayList<IMChatMessageDetail> iChatMsg) {
			super(context, 0, iChatMsg);
			mInflater = getLayoutInflater();
		}

		public MessageHistoryAdapter(Context context,ArrayList<IMChatMessageDetail> iChatMsg, int chatForm, DisplayImageOptions options) {
			super(context, 0, iChatMsg);
			mInflater 			= getLayoutInflater();
			this.chatForm 		= chatForm;
			this.options 		= options;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupMsgHolder holder = null;
			// A row is inflated when there is no recycled view or the view carries no holder. The
			// error icon's click listener is attached only at that point; the icon's tag is
			// refreshed on every bind.
			if (convertView == null || convertView.getTag() == null) {
				convertView 		= mInflater.inflate(R.layout.message_list_item_voice_mseeage, null);
				holder 				= new GroupMsgHolder();
				convertView.setTag(holder);
				holder.voiceAvatarLeftIv 	= (CircleImageView) convertView.findViewById(R.id.voice_chat_avatar_left_iv);
				holder.voiceAvatarRightIv 	= (CircleImageView) convertView.findViewById(R.id.voice_chat_avatar_right_iv);
				holder.voiceLeftLayout 		= (LinearLayout) convertView.findViewById(R.id.voice_item_left_layout);
				holder.voiceRightLayout 	= (RelativeLayout) convertView.findViewById(R.id.voice_item_right_layout);
				holder.voiceTimeTv 			= (TextView) convertView.findViewById(R.id.voice_chat_time_tv);
				holder.groupNoticeTv 		= (TextView) convertView.findViewById(R.id.voice_chat_notice_tv);
				holder.voiceNameLelftTv 	= (TextView) convertView.findViewById(R.id.voice_chat_name_lelft_tv);
				holder.voiceNameRightTv 	= (TextView) convertView.findViewById(R.id.voice_chat_name_right_tv);
				holder.gqixinChatLyLeft 	= (LinearLayout) convertView.findViewById(R.id.voice_chat_ly_l);
				holder.gIMChatLyLeft 		= (LinearLayout) convertView.findViewById(R.id.im_chat_ly);
				holder.gqixinChatLyRight 	= (LinearLayout) convertView.findViewById(R.id.voice_chat_ly_r);
				holder.gIMChatLyRight 		= (LinearLayout) convertView.findViewById(R.id.im_chat_ly_r);
				holder.voiceImgHint 		= (ImageView) convertView.findViewById(R.id.iv_voice_img_hint);
				holder.ivSendPic 			= (ImageView) convertView.findViewById(R.id.ivSendPic);
				holder.ivVideoSend 			= (ImageView) convertView.findViewById(R.id.ivVideoSend);
				holder.ivVideoReceive 		= (ImageView) convertView.findViewById(R.id.ivVideoReceive);
				holder.ivReceivePic 		= (ImageView) convertView.findViewById(R.id.ivReceivePic);
				holder.imFileIconL 			= (ImageView) convertView.findViewById(R.id.im_chatting_file_icon_l);
				holder.imFileIconR 			= (ImageView) convertView.findViewById(R.id.im_chatting_file_icon);
				holder.imFileNameLeft 		= (CCPTextView) convertView.findViewById(R.id.file_name_left);
				holder.imFileNameRight 		= (CCPTextView) convertView.findViewById(R.id.file_name_right);
				holder.rProBar 				= (ProgressBar) convertView.findViewById(R.id.voice_sending_r);
				holder.lDuration 			= (TextView) convertView.findViewById(R.id.voice_content_len_l);
				holder.rDuration 			= (TextView) convertView.findViewById(R.id.voice_content_len_r);
				holder.vChatContentFrom 	= (ImageView) convertView.findViewById(R.id.voice_chat_recd_tv_l);
				holder.vChatContentTo 		= (ImageView) convertView.findViewById(R.id.voice_chat_recd_tv_r);
				holder.gLayoutChatLeftBg 	= (LinearLayout) convertView.findViewById(R.id.voice_chat_ly_l_bg);
				holder.gLayoutChatRightBg 	= (LinearLayout) convertView.findViewById(R.id.voice_chat_ly_r_bg);
				holder.vErrorIcon 			= (ImageView) convertView.findViewById(R.id.error_Icon);
				holder.vErrorIcon.setOnClickListener(new MessageHistoryListener());
			} else {
				holder = (GroupMsgHolder) convertView.getTag();
			}
			IMChatMessageDetail item = null;
			try {
				item = (IMChatMessageDetail) getItem(position);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (item != null) {
				// The notice view's tag records which message the row currently shows.
				// GroupMembersListener checks it before writing text into a row that may have been
				// recycled.
				holder.groupNoticeTv.setTag(item.getMessageId());
				if (item.getImState() == 3) {
					holder.voiceLeftLayout.setVisibility(View.VISIBLE);
					holder.voiceRightLayout.setVisibility(View.GONE);
					holder.groupNoticeTv.setVisibility(View.GONE);
					String groupSender = item.getSender_name();
					// A missing sender name, including the text "null", is filled from the contact
					// list by voip account and saved, so later loads already have it.
					if ("".equals(groupSender) || "null".equals(groupSender) || groupSender == null) {
						for (DBContactsEntity friend : app.getContactsData1()) {
							if (friend.getVoipAccount().equals(item.getSender_voip_id())) {
								item.setSender_name(friend.getUserAlias());
								item.setSender_header_url(friend.getIconUrl());
								item.setSender_voip_id(friend.getVoipAccount());
								try {
									CCPSqliteManager.getInstance().updateOneIMDetailMessageByID(item);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}
					ImageLoader.getInstance().displayImage(item.getSender_header_url(), holder.voiceAvatarLeftIv);
					holder.voiceAvatarLeftIv.setVisibility(View.VISIBLE);
					holder.voiceAvatarLeftIv.setTag(item.getSender_voip_id());
					holder.voiceAvatarLeftIv
							.setOnClickListener(new HistoryAdapterClickListener(
									0));
					holder.voiceAvatarLeftIv
							.setOnLongClickListener(new HistoryAdapterLongClickListener(
									0));
					if (chatForm == MessageHistory.CHAT_MODE_IM_POINT) {
						holder.voiceNameLelftTv.setVisibility(View.GONE);
					} else if (chatForm == MessageHistory.CHAT_MODE_IM_GROUP) {
						holder.voiceNameLelftTv.setVisibility(View.VISIBLE);
						holder.voiceNameLelftTv.setText(item.getSender_name());
					}
					if (item.getMessageType() == 3) {
						holder.gqixinChatLyLeft.setVisibility(View.VISIBLE);
						if (item.getIsReadSound() == 1) {
							holder.voiceImgHint.setVisibility(View.GONE);
						} else {
							holder.voiceImgHint.setVisibility(View.VISIBLE);
						}
						holder.gIMChatLyLeft.setVisibility(View.GONE);
						holder.voiceTimeTv.setVisibility(View.VISIBLE);
						int duration = 0;
						// A stored duration of 0 is measured from the file when the service is
						// bound. The bubble width grows with the duration through WindowDisplay.
						if (item.getDuration() == 0) {
							if (mMyService != null) {
								duration = FileUtils.calculateVoiceTime(item.getFilePath());
							}
						} else {
							duration = item.getDuration();
						}
						if (duration != 0) {
							holder.lDuration.setText(duration + "''");
							width = WindowDisplay.setLinearLayoutWH(
									MessageHistory.this,
									holder.gLayoutChatLeftBg, duration);
						} else {
							holder.lDuration.setText(duration + "''");
							width = WindowDisplay.setLinearLayoutWH(
									MessageHistory.this,
									holder.gLayoutChatLeftBg, duration);
						}
						// Listener type 2 marks the voice as listened and plays it with the
						// left-side animation.
						holder.gLayoutChatLeftBg
								.setOnClickListener(new HistoryAdapterClickListener(
										2, item, holder, position));
					} else {
						holder.gqixinChatLyLeft.setVisibility(View.GONE);
						holder.gIMChatLyLeft.setVisibility(View.VISIBLE);
						holder.voiceTimeTv.setVisibility(View.VISIBLE);
						if (item.getMessageType() == 1) {// 显示文字
							String content = item.getMessageContent();
							holder.imFileNameLeft.setEmojiText(content);
							holder.imFileIconL.setVisibility(View.GONE);

							holder.imFileNameLeft
									.setOnLongClickListener(new HistoryAdapterLongClickListener(
											1, content));
							holder.imFileNameLeft
									.setOnClickListener(new HistoryAdapterClickListener(
											4, item));
						} else if (item.getMessageType() == 2) {// 显示文件
							holder.imFileIconL.setVisibility(View.VISIBLE);
							holder.imFileNameLeft
									.setOnClickListener(new HistoryAdapterClickListener(
											4, item));
							holder.imFileNameLeft.setEmojiText(item
									.getMessageContent());
						}
						// An mp4 whose thumbnail can be read shows as a picture with a video mark.
						// A png, jpg or jpeg shows the image, loaded from the remote URL for
						// received items. Any other file shows its name.
						if ("mp4".equals(item.getFileExt())) {
							Bitmap createVideoThumbnail = FileUtils
									.createVideoThumbnail(item.getFilePath());
							if (createVideoThumbnail != null) {
								holder.imFileNameLeft
										.setVisibility(View.GONE);
								holder.imFileIconL
										.setVisibility(View.GONE);
								holder.ivReceivePic.setVisibility(View.VISIBLE);
								holder.ivVideoReceive
										.setVisibility(View.VISIBLE);
								holder.ivReceivePic
										.setImageBitmap(createVideoThumbnail);
							}
						} else if ("png".equalsIgnoreCase(item.getFileExt())
								|| "jpg".equalsIgnoreCase(item.getFileExt())
								|| "jpeg".equalsIgnoreCase(item.getFileExt())) {
							holder.ivReceivePic
									.setOnClickListener(new HistoryAdapterClickListener(
											4, item));
							holder.ivReceivePic
									.setOnLongClickListener(new HistoryAdapterLongClickListener(
											2, item.getFilePath()));
							holder.imFileNameLeft.setVisibility(View.GONE);
							holder.imFileIconL.setVisibility(View.GONE);
							holder.ivReceivePic.setVisibility(View.VISIBLE);
							holder.ivVideoReceive.setVisibility(View.GONE);
							if (item.getImState() == 3) {
								ImageLoader.getInstance().displayImage(
										item.getFileUrl(), holder.ivReceivePic,
										options);
							} else {
								ImageLoader.getInstance().displayImage(
										item.getFilePath(), holder.ivReceivePic);
							}
						} else {
							holder.ivVideoReceive.setVisibility(View.GONE);
							holder.imFileNameLeft.setVisibility(View.VISIBLE);
							holder.ivReceivePic.setVisibility(View.GONE);
						}
					}
				} else if (item.getImState() == 4) {
					holder.voiceLeftLayout.setVisibility(View.GONE);
					holder.voiceRightLayout.setVisibility(View.GONE);
					holder.voiceTimeTv.setVisibility(View.VISIBLE);
					holder.groupNoticeTv.setVisibility(View.VISIBLE);
					// For type 6 the stored row is read again by id. While its content still
					// equals the session id, the text has not been composed yet: it is built from
					// the group members and written back. After that the content differs, so later
					// binds take the else branch and show the stored text.
					if (item.getMessageType() == 6) {
						IMChatMessageDetail iDetail = CCPSqliteManager
								.getInstance().queryNewIMMessagesId(
										item.getMessageId());
						if (item.getSessionId().equals(
								iDetail.getMessageContent())) {
							DBContactsEntity contactsEntity1 = DBContactsBiz
									.getInstance(MessageHistory.this)
									.loadFriendVoipAccount(
											item.getSender_voip_id());
							// When the sender is not a known contact, the row is hidden and the
							// contact is fetched. MainContactsBack then clears and reloads the
							// list, so the row is rebuilt once the contact is known.
							if (contactsEntity1 == null) {
								ContactsController.getInstance(
										MessageHistory.this).updateOneInfo(aq,
										item.getSender_voip_id(),
										new MainContactsBack());
								holder.groupNoticeTv.setVisibility(View.GONE);
								holder.voiceTimeTv.setVisibility(View.GONE);
							} else {
								String VoipImID = app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
								ArrayList<DBImGroupMemberEntity> dbEntities = DBImGroupMemberEntitybiz
										.getInstance(MessageHistory.this)
										.loadDataAll(item.getSessionId());
								// When no members are stored locally, the row stays hidden and the
								// members are queried from the SDK. GroupMembersListener fills in
								// the text later if the row still shows this message.
								if (dbEntities.size() == 0) {
									holder.groupNoticeTv
											.setVisibility(View.GONE);
									if (ECDevice.getECGroupManager() != null) {
										ECDevice.getECGroupManager()
												.queryGroupMembers(
														item.getSessionId(),
														new GroupMembersListener(
																item.getSender_voip_id(),
																item.getMessageId(),
																holder.groupNoticeTv));
									}
								} else {
									String MessageContent = HelpnNoticeUtil
											.getInstance(MessageHistory.this)
											.palyContactString(dbEntities,
													VoipImID);
									if (MessageContent != null
											&& !"".equals(MessageContent)
											&& !"null".equals(MessageContent)) {
										// The last character of the composed string is dropped
										// before it is shown and stored.
										MessageContent = MessageContent
												.substring(
														0,
														MessageContent.length() - 1);
										holder.groupNoticeTv
												.setText(MessageContent);
										try {
											CCPSqliteManager
													.getInstance()
													.updateIMMessageContext(
															item.getMessageId(),
															MessageContent);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}
							}
						} else {
							if (item.getMessageContent() != null
									&& !"".equals(item.getMessageContent())
									&& !"null".equals(item.getMessageContent())) {
								holder.groupNoticeTv.setText(iDetail
										.getMessageContent());
							}
						}
					} else if (item.getMessageType() == 9) { // 解散群聊
						// Dissolved-group notice: the text combines the group name from
						// receive_name with the sender's alias, and is stored in place of the
						// session id.
						if (item.getSessionId()
								.equals(item.getMessageContent())) {
							DBContactsEntity contactsEntity1 = DBContactsBiz
									.getInstance(MessageHistory.this)
									.loadFriendVoipAccount(
											item.getSender_voip_id());
							if (contactsEntity1 == null) {
								ContactsController.getInstance(
										MessageHistory.this).updateOneInfo(aq,
										item.getSender_voip_id(),
										new MainContactsBack());
								holder.groupNoticeTv.setVisibility(View.GONE);
								holder.voiceTimeTv.setVisibility(View.GONE);
							} else {
								String MessageContent = "["
										+ item.getReceive_name() + "]"
										+ "已被群主 ["
										+ contactsEntity1.getUserAlias()
										+ "] 解散";
								if (MessageContent != null
										&& !"".equals(MessageContent)
										&& !"null".equals(MessageContent)) {
									holder.groupNoticeTv
											.setText(MessageContent);
									try {
										CCPSqliteManager
												.getInstance()
												.updateIMMessageContext(
														item.getMessageId(),
														MessageContent);
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							if (item.getMessageContent() != null
									&& !"".equals(item.getMessageContent())
									&& !"null".equals(item.getMessageContent())) {
								holder.groupNoticeTv.setText(item
										.getMessageContent());
							}
						}
					} else if (item.getMessageType() == 10) { // 被移除出群聊
						// Removal notice about receive_voip_id. If that account is the local user,
						// the text names the group owner; an unknown owner is fetched first, and a
						// group that is not stored gets a generic text. For any other member the
						// text says that member left.
						if (item.getSessionId()
								.equals(item.getMessageContent())) {
							DBContactsEntity contactsEntity1 = DBContactsBiz
									.getInstance(MessageHistory.this)
									.loadFriendVoipAccount(
											item.getReceive_voip_id());
							if (contactsEntity1 == null) {
								ContactsController.getInstance(
										MessageHistory.this).updateOneInfo(aq,
										item.getReceive_voip_id(),
										new MainContactsBack());
								holder.groupNoticeTv.setVisibility(View.GONE);
								holder.voiceTimeTv.setVisibility(View.GONE);
							} else {
								String VoipImID = app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
								if (VoipImID == null || "".equals(VoipImID)) {
									holder.groupNoticeTv
											.setVisibility(View.GONE);
									holder.voiceTimeTv.setVisibility(View.GONE);
								} else {
									String MessageContent = "";
									if (VoipImID.equals(item
											.getReceive_voip_id())) {
										DBImGroupInfoEntity dEntity = DBImGroupInfoEntitybiz
												.getInstance(
														MessageHistory.this)
												.loadData(item.getSessionId());
										if (dEntity != null) { // 通过群主的信息
											DBContactsEntity cEntity = DBContactsBiz
													.getInstance(
															MessageHistory.this)
													.loadFriendVoipAccount(
															dEntity.getOwner());
											if (cEntity != null) {
												MessageContent = "群主"
														+ cEntity
																.getUserAlias()
														+ "将您移除出了群聊";
											} else {
												ContactsController
														.getInstance(
																MessageHistory.this)
														.updateOneInfo(
																aq,
																dEntity.getOwner(),
																new MainContactsBack());
												holder.groupNoticeTv
														.setVisibility(View.GONE);
												holder.voiceTimeTv
														.setVisibility(View.GONE);
											}
										} else {
											MessageContent = "群主将您移除出了群聊";
										}
									} else {
										MessageContent = contactsEntity1
												.getUserAlias() + "离开群聊";
									}
									if (MessageContent != null
											&& !"".equals(MessageContent)
											&& !"null".equals(MessageContent)) {
										holder.groupNoticeTv
												.setText(MessageContent);
										try {
											CCPSqliteManager
													.getInstance()
													.updateIMMessageContext(
															item.getMessageId(),
															MessageContent);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}
							}
						} else {
							if (item.getMessageContent() != null
									&& !"".equals(item.getMessageContent())
									&& !"null".equals(item.getMessageContent())) {
								holder.groupNoticeTv.setText(item
										.getMessageContent());
							}
						}
					} else if (item.getMessageType() == 11) { // 成员离开
						// Member-left notice built from the alias of receive_voip_id, or hidden
						// while that contact is fetched.
						if (item.getSessionId()
								.equals(item.getMessageContent())) {
							DBContactsEntity contactsEntity1 = DBContactsBiz
									.getInstance(MessageHistory.this)
									.loadFriendVoipAccount(
											item.getReceive_voip_id());
							if (contactsEntity1 == null) {
								ContactsController.getInstance(
										MessageHistory.this).updateOneInfo(aq,
										item.getReceive_voip_id(),
										new MainContactsBack());
								holder.groupNoticeTv.setVisibility(View.GONE);
								holder.voiceTimeTv.setVisibility(View.GONE);
							} else {
								String MessageContent = contactsEntity1
										.getUserAlias() + "离开了群聊";
								if (MessageContent != null
										&& !"".equals(MessageContent)
										&& !"null".equals(MessageContent)) {
									holder.groupNoticeTv
											.setText(MessageContent);
									try {
										CCPSqliteManager
												.getInstance()
												.updateIMMessageContext(
														item.getMessageId(),
														MessageContent);
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							if (item.getMessageContent() != null
									&& !"".equals(item.getMessageContent())
									&& !"null".equals(item.getMessageContent())) {
								holder.groupNoticeTv.setText(item
										.getMessageContent());
							}
						}
					} else if (item.getMessageType() == 12) {
						// Types 12 and 8 show their stored content unchanged.
						holder.groupNoticeTv
								.setText(item.getMessageContent());
					} else if (item.getMessageType() == 8) {
						holder.groupNoticeTv
								.setText(item.getMessageContent());
					} else if (item.getMessageType() == 7) {// 邀请加入群聊
						// Invitation notice: the invited member and the group owner must both be
						// known contacts, and each missing one is fetched while the row stays
						// hidden. The text is the owner's alias followed by the invitee's. If the
						// group itself is not stored, the row is hidden.
						if (item.getReceive_voip_id().equals(
								item.getMessageContent())) {
							DBContactsEntity contactsEntity = DBContactsBiz
									.getInstance(MessageHistory.this)
									.loadFriendVoipAccount(
											item.getReceive_voip_id());
							DBImGroupInfoEntity dbEntity = DBImGroupInfoEntitybiz
									.getInstance(MessageHistory.this)
									.loadData(item.getSessionId());
							if (dbEntity != null) {
								DBContactsEntity contactsEntity1 = DBContactsBiz
										.getInstance(MessageHistory.this)
										.loadFriendVoipAccount(
												dbEntity.getOwner());
								if (contactsEntity == null) {
									ContactsController.getInstance(
											MessageHistory.this).updateOneInfo(
											aq, item.getReceive_voip_id(),
											new MainContactsBack());
									holder.groupNoticeTv.setVisibility(View.GONE);
									holder.voiceTimeTv.setVisibility(View.GONE);
								} else if (contactsEntity1 == null) {
									ContactsController.getInstance(
											MessageHistory.this).updateOneInfo(
											aq, dbEntity.getOwner(),
											new MainContactsBack());
									holder.groupNoticeTv.setVisibility(View.GONE);
									holder.voiceTimeTv.setVisibility(View.GONE);
								} else {
									String MessageContent = "";
									StringBuilder cBuilder = new StringBuilder();
									if (contactsEntity1 != null) {
										cBuilder.append(contactsEntity1
												.getUserAlias() + "邀请");
									}
									if (contactsEntity != null) {
										cBuilder.append(contactsEntity
												.getUserAlias() + "加入了群聊");
										MessageContent = cBuilder.toString();
									}
									if (MessageContent != null
											&& !"".equals(MessageContent)
											&& !"null".equals(MessageContent)) {
										holder.groupNoticeTv
												.setText(MessageContent);
										try {
											CCPSqliteManager
													.getInstance()
													.updateIMMessageContext(
															item.getMessageId(),
															MessageContent);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								holder.groupNoticeTv.setVisibility(View.GONE);
							}
						} else {
							if (item.getMessageContent() != null
									&& !"".equals(item.getMessageContent())
									&& !"null".equals(item.getMessageContent())) {
								holder.groupNoticeTv.setText(item
										.getMessageContent());
							}
						}
					}
				} else {
					// Own messages use the login's avatar and name. The avatar's tag is the local
					// account, so a click or long-press resolves it like any contact.
					holder.voiceLeftLayout.setVisibility(View.GONE);
					holder.groupNoticeTv.setVisibility(View.GONE);
					holder.voiceRightLayout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							mLoginResultInfo.userIconUrl,
							holder.voiceAvatarRightIv);
					holder.voiceAvatarRightIv.setVisibility(View.VISIBLE);
					holder.voiceAvatarRightIv
							.setTag(mLoginResultInfo.imSubaccountInfo.voipAccount);
					holder.voiceAvatarRightIv
							.setOnClickListener(new HistoryAdapterClickListener(
									0));
					holder.voiceAvatarRightIv
							.setOnLongClickListener(new HistoryAdapterLongClickListener(
									0));
					if (chatForm == MessageHistory.CHAT_MODE_IM_POINT) {
						holder.voiceNameRightTv.setVisibility(View.GONE);
					} else if (chatForm == MessageHistory.CHAT_MODE_IM_GROUP) {
						holder.voiceNameRightTv.setVisibility(View.VISIBLE);
						holder.voiceNameRightTv
								.setText(app.getUserInfo().result.loginResultInfo.userName);
					}
					if (item.getMessageType() == 3) {
						holder.gqixinChatLyRight.setVisibility(View.VISIBLE);
						holder.gIMChatLyRight.setVisibility(View.GONE);
						holder.voiceTimeTv.setVisibility(View.VISIBLE);
						{
							int duration = 0;
							if (item.getDuration() == 0) {
								if (mMyService != null) {
									duration = FileUtils
											.calculateVoiceTime(item
													.getFilePath());
								}
							} else {
								duration = item.getDuration();
							}
							// A right-side voice with duration 0 keeps whatever duration text and
							// width the recycled row had.
							if (duration != 0) {
								holder.rDuration.setText(duration + "''");
								width = WindowDisplay.setLinearLayoutWH(
										MessageHistory.this,
										holder.gLayoutChatRightBg, duration);
							}
						}
						holder.gqixinChatLyRight
								.setOnClickListener(new HistoryAdapterClickListener(
										3, item, holder, position));
					} else {
						holder.gqixinChatLyRight.setVisibility(View.GONE);
						holder.gIMChatLyRight.setVisibility(View.VISIBLE);
						holder.voiceTimeTv.setVisibility(View.VISIBLE);
						if (item.getMessageType() == 1) {// 显示文字
							String content = item.getMessageContent();
							holder.imFileNameRight.setEmojiText(content);
							holder.imFileIconR.setVisibility(View.GONE);
							holder.imFileNameRight
									.setOnLongClickListener(new HistoryAdapterLongClickListener(
											1, content));
							holder.imFileNameRight
									.setOnClickListener(new HistoryAdapterClickListener(
											4, item));
							holder.rProBar.setVisibility(View.INVISIBLE);
						} else if (item.getMessageType() == 2) {// 显示文件
							holder.imFileIconR.setVisibility(View.VISIBLE);
							holder.imFileNameRight.setEmojiText(item
									.getMessageContent());
							holder.imFileNameRight
									.setOnClickListener(new HistoryAdapterClickListener(
											4, item));
						}
					}
					System.out.println("发送状态："+item.getImState());
					// Send state 0 shows the progress bar, 1 hides both indicators, and 2 shows
					// the error icon tagged with this position for MessageHistoryListener. Any
					// other value leaves both indicators as the recycled row had them.
					if (item.getImState() == 0) {
						holder.rProBar.setVisibility(View.VISIBLE);
						holder.vErrorIcon.setVisibility(View.GONE);
					} else if (item.getImState() == 1) {
						holder.rProBar.setVisibility(View.INVISIBLE);
						holder.vErrorIcon.setVisibility(View.GONE);
					} else if (item.getImState() == 2) {
						holder.vErrorIcon.setVisibility(View.VISIBLE);
						holder.rProBar.setVisibility(View.INVISIBLE);
						holder.vErrorIcon.setTag(position);
					}
					if ("mp4".equals(item.getFileExt())) {
						Bitmap createVideoThumbnail = FileUtils
								.createVideoThumbnail(item.getFilePath());
						if (createVideoThumbnail != null) {
							holder.imFileNameRight.setVisibility(View.GONE);
							holder.imFileIconR.setVisibility(View.GONE);
							holder.ivSendPic.setVisibility(View.VISIBLE);
							holder.ivVideoSend.setVisibility(View.VISIBLE);
							holder.ivSendPic
									.setImageBitmap(createVideoThumbnail);
						}
					} else if ("png".equalsIgnoreCase(item.getFileExt())
							|| "jpg".equalsIgnoreCase(item.getFileExt())
							|| "jpeg".equalsIgnoreCase(item.getFileExt())) {
						holder.ivSendPic
								.setOnClickListener(new HistoryAdapterClickListener(
										4, item));
						holder.ivSendPic
								.setOnLongClickListener(new HistoryAdapterLongClickListener(
										2, item.getFilePath()));
						holder.imFileNameRight.setVisibility(View.GONE);
						holder.imFileIconR.setVisibility(View.GONE);
						holder.ivSendPic.setVisibility(View.VISIBLE);
						holder.ivVideoSend.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(
								"file://" + item.getFilePath(),
								holder.ivSendPic, options);
					} else {
						holder.imFileNameRight.setVisibility(View.VISIBLE);
						holder.ivSendPic.setVisibility(View.GONE);
						holder.ivVideoSend.setVisibility(View.GONE);
					}
				}
				// A time header appears when this item's time label differs from the previous
				// item's and is not the fixed label checked below. Otherwise the header is hidden
				// when getMessageItemDate reports a distance from 0 to 4, and shown for larger
				// distances or for the first row, which reports -1.
				String strTime 	= TimeCalculate.getMessageTime(MessageHistory.this, item.getCurDate());
				boolean isShow 	= true; // true 显示 false 不显示
				if (position >= 1) {
					IMChatMessageDetail preItem = (IMChatMessageDetail) getItem(position - 1);
					String strTime2 = TimeCalculate.getMessageTime(MessageHistory.this, preItem.getCurDate());
					if (strTime.equals(strTime2)) {
						isShow = false;
					}
				}
				if (!strTime.equals("刚刚") && isShow) {
					holder.voiceTimeTv.setVisibility(View.VISIBLE);
					holder.voiceTimeTv.setText(TimeCalculate.getDateTime(item.getCurDate()));
				} else {
					if (getMessageItemDate(position, item) != -1 && getMessageItemDate(position, item) < 5) {
						holder.voiceTimeTv.setVisibility(View.GONE);
					} else {
						holder.voiceTimeTv.setVisibility(View.VISIBLE);
						holder.voiceTimeTv.setText(TimeCalculate.getDateTime(item.getCurDate()));
					}
				}
			}
			return convertView;
		}

		/**
		 * Returns -1 for the first row. For any other row it returns TimeCalculate.getDistanceTime
		 * applied to both dates from character 14 onward, so curDate must be at least 14
		 * characters long.
		 */
		public int getMessageItemDate(int position, IMChatMessageDetail item) {
			int distanceTime = -1;
			if (position != 0) {
				IMChatMessageDetail messageDetail = (IMChatMessageDetail) getItem(position - 1);
				String messageDate = messageDetail.getCurDate().substring(14, messageDetail.getCurDate().length());
				String itemDate = item.getCurDate().substring(14, item.getCurDate().length());
				distanceTime = TimeCalculate.getDistanceTime(itemDate, messageDate);
				System.out.println("distanceTime:" + distanceTime);
			}
			return distanceTime;
		}

		/**
		 * number selects the action: 0 for an avatar, 2 for a received voice, 3 for an own voice,
		 * and 4 for a file, image or text. Each action uses the constructor that fills the fields
		 * it reads.
		 */
		class HistoryAdapterClickListener implements View.OnClickListener {
			private int number;
			private IMChatMessageDetail item;
			private int position;
			private GroupMsgHolder holder;

			public HistoryAdapterClickListener(int number) {
				this.number = number;
			}

			public HistoryAdapterClickListener(int number,
					IMChatMessageDetail item) {
				this.number = number;
				this.item = item;
			}

			public HistoryAdapterClickListener(int number,
					IMChatMessageDetail item, GroupMsgHolder holder, int position) {
				this.number = number;
				this.item = item;
				this.holder = holder;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (this.number) {
				case 0:
					// The avatar's tag holds its voip account. The first matching contact opens
					// PersonalInfoActivity when its delete flag is "0", and shows a dialog
					// otherwise. An unknown account does nothing.
					String voipAccount = (String) v.getTag();
					for (DBContactsEntity friend : app.getContactsData()) {
						if (friend.getVoipAccount() != null && friend.getVoipAccount().equals(voipAccount)) {
							if ("0".equals(friend.getIsDelete())) {
								Intent intent = new Intent(MessageHistory.this,PersonalInfoActivity.class);
								intent.putExtra("friendId", friend.getFriendId());
								startActivity(intent);
							} else {
								CustomDialog customDialog = new CustomDialog("该用户已离职", "确定");
								customDialog.show(getFragmentManager(),"taskDetailDialog");
							}
							break;
						}
					}
					break;
				case 2:
					try {
						// Marks the voice as listened both in the database and on the list item,
						// so the unread dot stays hidden on later binds.
						CCPSqliteManager.getInstance().updateIMMessageUnreadStatusToReadSound(item.getMessageId(), 1);
						for (int i = 0; i < arrayList.size(); i++) {
							IMChatMessageDetail iMessageDetail = arrayList.get(i);
							if (iMessageDetail.getMessageType() == 3
									&& iMessageDetail.getMessageId() == item
											.getMessageId()) {
								arrayList.remove(i);
								iMessageDetail
										.setIsReadSound(1);
								arrayList.add(i, iMessageDetail);
							}
						}
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					holder.voiceImgHint.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(item.getFilePath())
							&& new File(item.getFilePath()).exists()) {
						ViewPlayAnim(holder.vChatContentFrom,
								item.getFilePath(), this.position);
					} else {
						Toast.makeText(MessageHistory.this.getApplicationContext(),R.string.media_ejected, Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					if (!TextUtils.isEmpty(item.getFilePath())
							&& new File(item.getFilePath()).exists()) {
						ViewPlayAnim(holder.vChatContentTo,
								item.getFilePath(), this.position);
					} else {
						Toast.makeText(MessageHistory.this.getApplicationContext(),R.string.media_ejected, Toast.LENGTH_LONG).show();
					}
					break;
				case 4:
					LogUtil.LuoYiLog().i("发送视频文件及其他文件");
					// A non-empty path that FileUtils.isPic accepts opens the image viewer over
					// all pictures in this session; other files do nothing here. An empty path
					// means a text bubble, which the double-click counter handles.
					if (item.getFilePath() != null
							&& !item.getFilePath().equals("")) {
						if (FileUtils.isPic(item.getFilePath())) {
							String Path;
							if (item.getImState() == 3) {
								Path = item.getFileUrl();
							} else {
								Path = item.getFilePath();
							}
							int index 						= 0;
							ArrayList<IMChatMessageDetail>	strPath = CCPSqliteManager.getInstance().queryIMMessagesBySessionIdPicture(mFRIEND_VOIP_ID);
							Intent intent 					= new Intent(MessageHistory.this,LookBigImageActivity.class);
							ArrayList<String>				urlList = new ArrayList<String>();
							for (int i = 0; i < strPath.size(); i++) {
								if (strPath.get(i).getImState() == 3) {
									if (Path.equals(strPath.get(i).getFileUrl())) {
										index = i;
									}
									urlList.add(strPath.get(i).getFileUrl());
								} else {
									if (Path.equals(strPath.get(i).getFilePath())) {
										index = i;
									}
									urlList.add("file://"+ strPath.get(i).getFilePath());
								}
							}
							intent.putExtra("urlLists", urlList);
							intent.putExtra("position", index);
							intent.putExtra("IM", "MessageHistory");
							startActivity(intent);
						}
					} else {
						mkeyTime = mkeyTime + 1;
						if (mkeyTime == 2) {
							LogUtil.LuoYiLog().i("显示文字");
							Intent intent = new Intent(MessageHistory.this, MessageTextShowActivity.class);
							intent.putExtra("MessageTextShow", item.getMessageContent());
							startActivity(intent);
							overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
							mkeyTime = 0;
						}
					}
					break;
				}
			}
		}

		class HistoryAdapterLongClickListener implements View.OnLongClickListener {
			private int operType;
			private IMChatMessageDetail item;
			private String content;

			public HistoryAdapterLongClickListener(int operType) {
				this.operType = operType;
			}

			public HistoryAdapterLongClickListener(int operType, String content) {
				this.operType = operType;
				this.content = content;
			}

			public HistoryAdapterLongClickListener(int operType,IMChatMessageDetail item) {
				this.operType = operType;
				this.item = item;
			}

			@Override
			public boolean onLongClick(View v) {
				switch (this.operType) {
				case 0:
					String voipAccount = (String) v.getTag();
					// setEditText is called for every contact whose account matches the avatar's
					// tag.
					for (DBContactsEntity friend : app.getContactsData1()) {
						if (friend.getVoipAccount().equals(voipAccount)) {
							mChatFooter.setEditText("@" + friend.getUserAlias() + " "); // 记录点击@对象
						}
					}
					break;
				case 1:
					copyContect 	= content;
					listDailog 		= new ListViewDailog(MessageHistory.this,new String[] { "转发", "复制" });
					listDailog.show(getFragmentManager(), "");
					listDailog.setOnItemClickListener(MessageHistory.this);
					break;
				case 2:
					copyContect 	= content;
					listDailog 		= new ListViewDailog(MessageHistory.this,new String[] { "转发" });
					listDailog.show(getFragmentManager(), "");
					listDailog.setOnItemClickListener(MessageHistory.this);
					break;
				}
				return true;
			}
		}

		/**
		 * Cached child views of one inflated row, kept as the row's tag so recycled rows skip the
		 * findViewById lookups.
		 */
		class GroupMsgHolder {
			LinearLayout gLayoutChatLeftBg;
			LinearLayout gLayoutChatRightBg;
			CircleImageView voiceAvatarRightIv;
			CircleImageView voiceAvatarLeftIv;
			LinearLayout voiceLeftLayout;
			RelativeLayout voiceRightLayout;
			TextView voiceTimeTv;
			TextView groupNoticeTv;
			TextView voiceNameLelftTv;
			TextView voiceNameRightTv;
			ImageView vErrorIcon;
			ProgressBar rProBar;

			ImageView voiceImgHint;
			LinearLayout gqixinChatLyLeft;
			LinearLayout gqixinChatLyRight;
			LinearLayout gIMChatLyLeft;
			LinearLayout gIMChatLyRight;
			ImageView vChatContentFrom;
			ImageView vChatContentTo;
			ImageView ivSendPic;
			ImageView ivVideoSend;
			ImageView ivVideoReceive;
			ImageView ivReceivePic;
			ImageView imFileIconL;
			CCPTextView imFileNameLeft;
			ImageView imFileIconR;
			CCPTextView imFileNameRight;
			TextView lDuration;
			TextView rDuration;
		}
	}

	/**
	 * After a missing contact has been fetched, the whole list is cleared and reloaded so notice
	 * rows can be composed with the new contact. The other callbacks do nothing.
	 */
	class MainContactsBack implements ContactsUserCallBack {
		@Override
		public void organizationBack() {
		}

		@Override
		public void userDataInfosBack() {
		}

		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {
			arrayList.clear();
			mMessageHistoryAdapter.notifyDataSetChanged();
			new IMListyncTask().execute(mFRIEND_VOIP_ID);
		}
	}

	class MessageHistoryChattingLinstener implements MessageFooter.OnChattingLinstener {
		@Override
		public void onRecordInit() {
			Log.e(TAG, "onRecordInit");
			// Ignored while already recording. Otherwise it stops any playback, beeps and
			// vibrates, shows the recording dialog sized to the space above the footer, and names
			// the file after the start time in milliseconds plus ".amr". Recording starts only if
			// the service is bound. If it is not, the state stays RECORD_ING until release, and
			// the release then treats the recording as too short.
			if (mRecordState != RECORD_ING) {
				mRecordState = RECORD_ING;
				releaseqixinAnim();
				readyOperation();
				mChatFooter.showVoiceDialog(MessageHistory.this.findViewById(R.id.im_root).getHeight() - mChatFooter.getHeight());
				long recordStartTime = System.currentTimeMillis();
				fileName = FileUtils.md5(String.valueOf(System.currentTimeMillis())) + ".amr";
				fileName = recordStartTime + ".amr";
				if (mMyService != null) {
					startVoiceRecording(fileName);
				}
			}
		}

		@Override
		public void onRecordStart() {
			Log.e(TAG, "onRecordStart");
			// Restarts the 200 ms timer loop driven by handler message 31. Removing pending
			// messages first keeps only one loop running.
			handler.removeMessages(31);
			handler.sendEmptyMessageDelayed(31, 200);
		}

		@Override
		public void onRecordCancle() {
			Log.e(TAG, "onRecordCancle");
			handleMotionEventActionUp(true);
		}

		@Override
		public void onRecordOver() {
			handleMotionEventActionUp(false);
		}

		@Override
		public boolean onSendTextMesage(String text) {
			// Returns true only when the message was handed to the service, shown and stored.
			// Empty text, text of 2000 characters or more and whitespace-only text are rejected
			// with a toast. Without a bound service nothing happens and false is returned.
			boolean sent = false;
			if (!TextUtils.isEmpty(text)) {
				if (text.length() >= 2000) {
					MyToast(MessageHistory.this, "发送失败，原因输入字符超长，请分段发送！");
				} else if ("".equals(text.trim())) {
					MyToast(MessageHistory.this,"发送失败，不能只发送空字符！");
				} else {
					if (mMyService != null) {
						IMChatMessageDetail chatMessageDetail = IMChatMessageDetail.getGroupItemMessage(1, 0, mFRIEND_VOIP_ID);
						chatMessageDetail.setMessageContent(text);
						chatMessageDetail.setCurDate(Utils.getDateCreate());
						String uniqueID = "";
						if (mMyService != null) {
							uniqueID = mMyService.SendTextMessage(text);
						}
						if (!TextUtils.isEmpty(uniqueID)) {
							chatMessageDetail.setMessageId(uniqueID);
						}
						if (mFRIEND_VOIP_ID.startsWith("g")) {
							chatMessageDetail.setSender_name(mLoginResultInfo.userName);
							chatMessageDetail.setSender_header_url(mLoginResultInfo.userIconUrl);
							chatMessageDetail.setSender_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
							chatMessageDetail.setReceive_name(mName);
							chatMessageDetail.setReceive_voip_id(mFRIEND_VOIP_ID);
						} else {
							chatMessageDetail.setSender_name(mName);
							chatMessageDetail.setSender_header_url(mMyService.getReceiverInfo().usericon);
							chatMessageDetail.setSender_voip_id(mFRIEND_VOIP_ID);
							chatMessageDetail.setReceive_name(mLoginResultInfo.userName);
							chatMessageDetail.setReceive_voip_id(mLoginResultInfo.imSubaccountInfo.voipAccount);
						}
						arrayList.add(chatMessageDetail);
						notifyMessageHistoryDateChange();
						try {
							CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						sent = true;
					}
				}
			}
			return sent;
		}

		@Override
		public void onTakePhoto() {
			// A camera photo needs mounted external storage; otherwise only a toast is shown.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(MessageHistory.this.getApplicationContext(),
						R.string.sdcard_not_file_trans_disable, Toast.LENGTH_SHORT).show();
			} else {
				takePicture();
			}
		}

		/**
		 * Opens the album picker with chatImage 2. The picked paths come back under CAMERA_SELECT.
		 */
		@Override
		public void onChoosePic() {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(MessageHistory.this.getApplicationContext(),
						R.string.sdcard_not_file_trans_disable, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(MessageHistory.this,ImgFileListActivity.class);
				intent.putExtra("chatImage", 2);
				startActivityForResult(intent, CAMERA_SELECT);
			}
		}

		@Override
		public void onIntentPicture() {
			// Starts ImageDialogActivity with an empty list; its result also arrives as
			// CAMERA_SELECT.
			List<String> listImage = new ArrayList<String>();
			Intent intent = new Intent(MessageHistory.this,ImageDialogActivity.class);
			intent.putStringArrayListExtra("listImage",(ArrayList<String>) listImage);
			intent.putExtra("ImStr", "MessageHistory");
			intent.putExtra("picInt", 2);
			startActivityForResult(intent, CAMERA_SELECT);
		}

		@Override
		public void onSelectVideo() {
			Log.e(TAG, "onSelectVideo");
			chatVideoDialog();
		}

		/**
		 * Opens the file browser when external storage is mounted. The chosen name and path come
		 * back as REQUEST_CODE_SELECT_FILE.
		 */
		@Override
		public void onSelectLocalFile() {
			Intent intent = null;
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(MessageHistory.this.getApplicationContext(),
						R.string.sdcard_not_file_trans_disable, Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent(MessageHistory.this,FileBrowserActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
			}
		}
	}

	/**
	 * Turns a picture path into an ImgInfo in the background, using the GIF variant for paths
	 * ending in ".gif". The result is then sent on the main thread through handleSendImageMessage.
	 */
	public class ChattingAsyncTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			if (((String) params[0]).endsWith(".gif")) {
				ImgInfo imgInfo = ImgInfoSqlManager.getInstance()
						.createGIFImgInfo((String) params[0]);
				return imgInfo;
			} else {
				ImgInfo imgInfo = ImgInfoSqlManager.getInstance()
						.createImgInfo((String) params[0]);
				return imgInfo;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof ImgInfo) {
				ImgInfo imgInfo = (ImgInfo) result;
				handleSendImageMessage(imgInfo);
			}
		}
	}

	/**
	 * Only moves sendTextMessage into onPostExecute on the main thread; the background step
	 * returns the text unchanged.
	 */
	public class ChattingTextAsyncTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String message = (String) params[0];
			return message;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof String) {
				sendTextMessage((String) result);
			}
		}
	}

	/**
	 * Registers this activity as the service's client and tells the service the current peer, as a
	 * group id or a friend id depending on the "g" prefix. A group chat with a PrefixString sends
	 * it as text each time the connection is made.
	 */
	class CCPServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMyService = ((CService.MyBinder) service).getService();
			mMyService.setServiceClient(MessageHistory.this);
			app.setServiceClientString("MessageHistory");
			if (mFRIEND_VOIP_ID.startsWith("g")) {
				mMyService.SetGroup_VOIP_ID(mFRIEND_VOIP_ID);
				if (PrefixString != null && PrefixString.length() > 0) {
					MessageHistoryChattingLinstener linstener = new MessageHistoryChattingLinstener();
					linstener.onSendTextMesage(PrefixString);
				}
			} else {
				mMyService.setFRIEND_VOIP_ID(mFRIEND_VOIP_ID);
			}
			// A forwarded picturePath is sent once the service is bound: one that names an existing
			// file is sent as an image; any other non-empty value is sent as text.
			if (!"".equals(picturePath) && picturePath != null) {
				if (FileUtils.checkFile(picturePath)) {
					new ChattingAsyncTask().execute(picturePath);
				} else {
					new ChattingTextAsyncTask().execute(picturePath);
				}
				picturePath = "";
			}
		}

		/**
		 * After a disconnect the service reference is dropped, so sends do nothing until the next
		 * bind.
		 */
		public void onServiceDisconnected(ComponentName name) {
			mMyService.setServiceClient(null);
			mMyService = null;
		}
	};

	/**
	 * 点击发送失败图标，提示重发消息 MessageHistory
	 * 
	 */
	class MessageHistoryListener implements View.OnClickListener {
		/**
		 * The error icon's tag is the row position set in getView. It is stored in mPosition, and
		 * a confirm dialog follows whose right button resends that message. Exceptions, such as a
		 * missing tag, are printed and ignored.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.error_Icon:
				try {
					Integer position = (Integer) v.getTag();
					if (mMessageHistoryAdapter == null
							|| mMessageHistoryAdapter.getItem(position) == null) {
						return;
					} else {
						mPosition = position;
						CustomDialog dialog = new CustomDialog("确认重发该消息？", "取消","确定");
						dialog.setCancelable(false);
						dialog.show(getFragmentManager(), "");
						dialog.setOnDialogClickListener(new DialogListener(
								mPosition));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * IM成员点击重发消息 MessageHistory
	 * 
	 */
	class DialogListener implements CustomDialog.OnDialogClickListener {
		/**
		 * Holds the position to resend. Only the right button acts; the left one just closes the
		 * dialog.
		 */
		int position;

		public DialogListener(int position) {
			this.position = position;
		}

		@Override
		public void onButtonLeftClick() {
		}

		@Override
		public void onButtonRightClick() {
			reSendImMessage(position);
		}
	}

	/**
	 * 查询群成员后显示群通知 MessageHistory
	 * 
	 */
	class GroupMembersListener implements ECGroupManager.OnQueryGroupMembersListener {
		/**
		 * Finishes a type 6 notice when the members had to be queried from the SDK. Each member
		 * becomes an entity, the one matching ownerVoip is flagged as loaded, and HelpnNoticeUtil
		 * composes the text. The last character is dropped, and the text is shown only if the
		 * TextView's tag still equals this message id. It is stored whether or not it was shown,
		 * and a null member list does nothing.
		 */
		private String ownerVoip;
		private String messageId;
		private TextView tv_not;

		private GroupMembersListener(String voip, String messageId,TextView notice) {
			this.ownerVoip = voip;
			this.tv_not = notice;
			this.messageId = messageId;
		}

		@Override
		public void onComplete(ECError error) {
		}

		@Override
		public void onQueryGroupMembersComplete(ECError error,
				List<ECGroupMember> members) {
			if (members != null) {
				List<DBImGroupMemberEntity> list = new ArrayList<DBImGroupMemberEntity>();
				for (ECGroupMember member : members) {
					DBImGroupMemberEntity gMemberEntity = new DBImGroupMemberEntity();
					gMemberEntity.setImGroupId(member.getBelong());
					gMemberEntity.setVoipAccount(member.getVoipAccount());
					if (ownerVoip.equals(member.getVoipAccount())) {
						gMemberEntity.setIsLoad(true);
					} else {
						gMemberEntity.setIsLoad(false);
					}
					list.add(gMemberEntity);
				}
				String MessageContent = HelpnNoticeUtil.getInstance(
						MessageHistory.this).palyContactString(list, ownerVoip);
				if (MessageContent != null && !"".equals(MessageContent)
						&& !"null".equals(MessageContent)) {
					MessageContent = MessageContent.substring(0,
							MessageContent.length() - 1);
					if (TextUtils.equals(messageId, (String) tv_not.getTag())) {
						tv_not.setVisibility(View.VISIBLE);
						tv_not.setText(MessageContent);
					}
					try {
						CCPSqliteManager.getInstance().updateIMMessageContext(messageId,MessageContent);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	private ImageButton button;
	/**
	 * Login details of the current user, set in initView. Used for the sender or receiver fields
	 * and for the avatar and name on the user's own messages.
	 */
	private ReturnUserlogin.Result.LoginResultInfo mLoginResultInfo;
	/** 录音计时提示及收到消息后刷新界面 **/
	private Handler handler = new Handler() {
		// Created with the activity on the main thread, so its messages run there. Message 31 is
		// the recording timer: it posts itself again every 200 ms while promptRecordTime returns
		// true and recording continues. Message 0 carries an incoming IMChatMessageDetail to
		// UpdateUI.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.LuoYiLog().i("进了Handler里面了吗？");
			Bundle obj = null;
			if (msg.obj instanceof Bundle) {
				obj = (Bundle) msg.obj;
			}
			switch (msg.what) {
			case 31:
				if (promptRecordTime() && mRecordState == RECORD_ING) {
					sendEmptyMessageDelayed(31, 200);
				}
				break;
			case 0:
				IMChatMessageDetail chatMessageDetail = (IMChatMessageDetail) msg.obj;
				UpdateUI(chatMessageDetail);
				break;
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context arg0, Intent arg1) {
			String action = arg1.getAction();
			// A new-message broadcast clears the list and reloads the whole session.
			if (action.equals("com.quarebex.bchat.cservice.receivemsg")) {
				arrayList.clear();
				mMessageHistoryAdapter.notifyDataSetChanged();
				new IMListyncTask().execute(mFRIEND_VOIP_ID);
			} else if (action.equals("com.quarebex.bchat.cservice.receivegroupnoticemessage")) {
				int msg = arg1.getIntExtra("msg", 0);
				String myNameVoip = arg1.getStringExtra("myName");
				String groupName = arg1.getStringExtra("groupName");
				String groupId = arg1.getStringExtra("groupId");
				// For this group only: msg 1 hides the right button, 2 shows it, 4 hides it when
				// the removed member is the local user, and 6 renames the group.
				if (msg == 1 && mFRIEND_VOIP_ID.equals(groupId)) {
					button.setVisibility(View.INVISIBLE);
				} else if (msg == 2) {
					if (groupId.equals(mFRIEND_VOIP_ID)) {
						button.setVisibility(View.VISIBLE);
						button.setImageResource(R.drawable.message_duoren_green);
					}
				} else if (msg == 4) {
					String myVoip = app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
					if (myVoip.equals(myNameVoip) && mFRIEND_VOIP_ID.equals(groupId)) {
						button.setVisibility(View.INVISIBLE);
					}
				} else if (msg == 6) { // 更新群聊名称
					if (mFRIEND_VOIP_ID.equals(groupId)) {
						mName = groupName;
						actionbarTitle.setText(mName);
					}
				}
			}
		}
	};

	/**
	 * Screen width cached by newPopupWid; 0 means it has not been measured yet.
	 */
	private int width1 = 0;

	/**
	 * Entry 0 forwards the remembered text or image path through Constant.PHOTOURL to
	 * WorkSendFriendActivity, along with this session id. Entry 1 copies it to the clipboard. The
	 * image long-press dialog lists only entry 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (position == 0) {
			Constant.PHOTOURL  = copyContect;
			Intent intent      = new Intent(this,WorkSendFriendActivity.class);
			intent.putExtra("SESSIONID", mFRIEND_VOIP_ID);
			startActivity(intent);
			listDailog.dismiss();
		} else if (position == 1) {
			listDailog.dismiss();
			Utils.copyToClipBoard(this, copyContect);
		}
	}
}
