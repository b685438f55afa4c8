/*
 * Runs the compose screen for a new work-circle post with text, @mentions of contacts, up to
 * picInt pictures and an optional location, or, when started with type 7, for sharing an
 * attendance result through SignShareController. Every toolbar and grid click goes through
 * ReleaseOnClickListener with a numbered action, and each picker the actions open reports back
 * through onActivityResult by request code. listImage holds picture paths plus a trailing "add"
 * placeholder, while listImageFiles gets the matching File objects later, from a background thread
 * through handler. Submitting a post builds a JSON-RPC body, sends it with the files as one
 * multipart POST, and on success returns the server result to the caller.
 */
package com.quarebex.bchat.Work;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.HttpController.SignShareController;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignShareEntity;
import com.quarebex.bchat.Work.Adapter.ReleaseNewGridViewAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.utils.BitmapThreedTask;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.AppPanel;
import com.quarebex.bchat.widget.CCPEditText;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.EmojiGrid;
import com.quarebex.bchat.widget.EmoticonUtil;
import com.quarebex.bchat.widget.choosepic.ImageDialogActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;

//新建工作圈
public class ReleaseNew extends ParentActivity implements EmojiGrid.OnEmojiItemClickListener {

	public final static int REQUEST_CODE_SELECT_CONTACT = 5;
	public final static int REQUEST_CODE_TAKE_PICTURE = 4;
	private static final int CAMERA_TAKE = 1; // 拍照添加图片的请求码
	private static final int CAMERA_SELECT = 2; // 本地添加图片的请求码
	private static final int CROP_PIC = 3;
	/**
	 * Contacts last returned by the contact picker; getCCPStr reads it to tell which typed words
	 * are selected aliases, and it stays null until the first pick.
	 */
	private ArrayList<DBContactsEntity> listNew = null;
	/**
	 * Picture paths shown in the grid, with the placeholder string "add" kept as the last entry by
	 * initToolData, so a list holding only the placeholder has a size of 1.
	 */
	private ArrayList<String> listImage = new ArrayList<String>();
	/**
	 * Files sent with the post, appended asynchronously by handler once the background loader
	 * finishes, so right after a pick they can lag behind listImage.
	 */
	public List<File> listImageFiles = new ArrayList<File>();
	private ImageView workGroupKeyboardIv;
	private ImageView workGroupEmojiIv;
	private Button workGroupDetermineBtn;
	private CCPEditText ccpEditText;
	private InputMethodManager imm;
	private AppPanel mAppPanel;
	private LinearLayout filePanel;
	private CustomDialog customDialog;
	public final static int REQUEST_WORK_SIGN_LOCATION = 6;
	private GridView workGroupNewPictureGv;
	/**
	 * Static, so it is shared by all instances and outlives one; it holds the free text typed
	 * beside the mentions across a contact-picker round trip, and onDestroy resets it.
	 */
	public static String SAVEWORKGROUPTEXT = "";
	private String userId;
	private int type;
	private TextView actionbar_title;
	private String imageFilePath = "temp.jpg";
	/**
	 * Set once a location comes back; it switches the post from type "1" to type "5" with title
	 * and coordinates.
	 */
	private Boolean isWorkSign = false;
	private LinearLayout signLayout;
	private TextView signDesTextView;
	private SignShareEntity shareEntity;
	private TextView signTimeTextView;
	private double dyLong = 0.0, dyLat = 0.0;
	private String title = "";
	/**
	 * Maximum number of pictures per post, passed to the image picker and used in the limit
	 * messages.
	 */
	private int picInt = 9;
	/**
	 * Text fragments written into the editor in order, each mention stored as "@" + alias + three
	 * spaces, with the saved free text appended last by showEditText.
	 */
	private ArrayList<String> userAliasList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_group_new);
		EmoticonUtil.initEmoji();
		initView();
	}

	private void initView() {
		signLayout = (LinearLayout) findViewById(R.id.work_group_signin);
		signDesTextView = (TextView) findViewById(R.id.signin_des);
		signTimeTextView = (TextView) findViewById(R.id.signin_time);
		ccpEditText = (CCPEditText) findViewById(R.id.work_group_new_content_cet);
		ImageButton workGroupBackIbtn = (ImageButton) findViewById(R.id.sign_top_ib_left);
		workGroupEmojiIv = (ImageView) findViewById(R.id.work_group_emoji_iv);
		workGroupKeyboardIv = (ImageView) findViewById(R.id.work_group_keyboard_iv);
		ImageView workGroupCallIv = (ImageView) findViewById(R.id.work_group_call_iv);
		ImageView workGroupPictureIv = (ImageView) findViewById(R.id.work_group_picture_iv);
		ImageView workGroupLocationIv = (ImageView) findViewById(R.id.work_group_location_iv);
		mAppPanel = (AppPanel) findViewById(R.id.chatting_app_panel);
		filePanel = (LinearLayout) findViewById(R.id.file_panel);
		imm = (InputMethodManager) ccpEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		workGroupDetermineBtn = (Button) findViewById(R.id.sign_top_btn_right);
		workGroupDetermineBtn.setText("确定");
		actionbar_title = (TextView) this.findViewById(R.id.actionbar_title);
		workGroupNewPictureGv = (GridView) this.findViewById(R.id.work_group_new_picture_gv);
		mAppPanel.setOnEmojiItemClickListener(this);
		workGroupEmojiIv.setOnClickListener(new ReleaseOnClickListener(0));
		workGroupKeyboardIv.setOnClickListener(new ReleaseOnClickListener(1));
		ccpEditText.setOnClickListener(new ReleaseOnClickListener(2));
		workGroupDetermineBtn.setOnClickListener(new ReleaseOnClickListener(3));
		workGroupCallIv.setOnClickListener(new ReleaseOnClickListener(4));
		workGroupPictureIv.setOnClickListener(new ReleaseOnClickListener(5));
		workGroupLocationIv.setOnClickListener(new ReleaseOnClickListener(6));
		workGroupBackIbtn.setOnClickListener(new ReleaseOnClickListener(7));
		Intent intent = getIntent();
		// Without a "type" extra the screen behaves as a plain post (6); types 1, 2 and 3 only
		// change the title.
		type = intent.getIntExtra("type", 6);
		switch (type) {
		case 6:
			actionbar_title.setText("发布动态");
			break;
		case 1:
			actionbar_title.setText("创建文档");
			break;
		case 2:
			actionbar_title.setText("创建图片");
			break;
		case 3:
			actionbar_title.setText("创建问答");
			break;
		// Attendance share: the share entity comes from the intent and is drawn into signLayout,
		// which also makes the empty-post check in the submit action pass.
		case 7:
			actionbar_title.setText("考勤分享");
			workGroupDetermineBtn.setText("分享");
			shareEntity = (SignShareEntity) intent.getSerializableExtra("shareEntity");
			aq.id(R.id.button4).gone();
			signLayout.setVisibility(View.VISIBLE);
			SignShareController.getInstance(this, aq).signShare(signLayout, signDesTextView, signTimeTextView,
					shareEntity);
			break;
		}
		userId = app.getUserInfo().result.loginResultInfo.userId;
		initToolData();
		// initToolData runs first, so the grid starts with just the placeholder entry.
		workGroupNewPictureGv.setAdapter(new ReleaseNewGridViewAdapter(this, listImage, new ReleaseAdapterClick()));
	}

	/**
	 * Routes grid item clicks into the same numbered actions as the toolbar, using the number the
	 * adapter passes.
	 */
	class ReleaseAdapterClick implements ReleaseNewGridViewAdapter.GridItemClickHelp {
		@Override
		public void onClick(View v, int number) {
			new ReleaseOnClickListener(number).onClick(v);
		}
	}

	/**
	 * One listener class for all buttons: 0 emoji panel, 1 and 2 keyboard, 3 submit, 4 mention
	 * picker, 5 picture picker, 6 location, 7 back.
	 */
	class ReleaseOnClickListener implements View.OnClickListener {
		int number;

		public ReleaseOnClickListener(int number) {
			super();
			this.number = number;
		}

		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:
				setMode(1);
				break;
			case 1:
				setMode(2);
				break;
			case 2:
				setMode(2);
				break;
			case 3:
				// The submit only goes ahead when Utils.onFastClick returns true.
				if (Utils.onFastClick()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ccpEditText.getWindowToken(), 0);
					String str = ccpEditText.getText().toString().trim();
					// Blocks an empty plain post: no text, no picture beyond the "add" placeholder
					// (size under 2) and no location or share card shown.
					if ((type == 6) && ((str == null) || str.equals("")) && getCcpEditText().equals("")
							&& (listImage.size() < 2) && (signLayout.getVisibility() == View.GONE)) {
						MyToast(ReleaseNew.this, "还是写点什么吧!");
						return;
					}
					// Only types 7 and 6 submit anything; for types 1 to 3 this action just hides
					// the keyboard.
					if (type == 7) {
						WorkSignResultShare(shareEntity);
					} else if (type == 6) {
						setCreateDyData();
					}

				}
				break;
			case 4:
				ArrayList<DBContactsEntity> ccpFriends = null;
				// Aliases already in the text become preselected ids in the picker; as a side
				// effect getCCPStr stores the non-mention text in SAVEWORKGROUPTEXT.
				if ((ccpEditText.getText().toString() != null) && !ccpEditText.getText().toString().equals("")) {
					ccpFriends = getCCPStr(ccpEditText.getText().toString());
				}
				ArrayList<String> friendIdEntity = DBContactsBiz.getInstance(ReleaseNew.this).getFriendIdEntity(
						ccpFriends);
				if (ccpEditText.getText().toString().equals("")) {
					SAVEWORKGROUPTEXT = "";
				}
				Intent intent = new Intent(ReleaseNew.this, SelectContactsActivity.class);
				intent.putStringArrayListExtra("addfriendsId", friendIdEntity);
				intent.putExtra("activityname", "ReleaseNew");
				try {
					startActivityForResult(intent, 11);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "Call SelectContacts failed", e);
				}
				// Cleared here so the result for request code 11 rebuilds the mention list from
				// scratch.
				userAliasList.clear();
				break;
			case 5:
				// The placeholder is taken out before the count check and the picker launch, and
				// onActivityResult puts it back.
				removeToolData();
				if (listImage.size() >= picInt) {
					MyToast(ReleaseNew.this, "一次最多只能发布" + picInt + "张图片");
				} else {
					Intent intentImage = new Intent(ReleaseNew.this, ImageDialogActivity.class);
					intentImage.putExtra("picInt", picInt);
					intentImage.putStringArrayListExtra("listImage", listImage);
					startActivityForResult(intentImage, CAMERA_SELECT);
				}
				HideSoftKeyboard();
				break;
			case 6:
				// Returns through REQUEST_WORK_SIGN_LOCATION with "LOC", "dyLong" and "dyLat"
				// extras.
				Intent locationIntent = new Intent(ReleaseNew.this, QXLocation.class);
				startActivityForResult(locationIntent, REQUEST_WORK_SIGN_LOCATION);
				break;
			case 7:
				finishHint();
				break;
			}
		}

	}

	public String getCcpEditText() {
		return ccpEditText.getText().toString().trim();
	}

	public String getTokenId() {
		return app.AUTH;
	}

	public void finishHint() {
		// Leaves at once only when there is no text and listImage holds at most the placeholder;
		// otherwise the dialog's right button leaves.
		if (getCcpEditText().equals("") && (listImage.size() <= 1)) {
			outActivity();
		} else {
			customDialog = new CustomDialog("确定退出此次编辑？", "取消", "确定");
			customDialog.show(getFragmentManager(), "taskDetailDialog");
			customDialog.setOnDialogClickListener(new ReleaseNewCallBack());
		}
	}

	class ReleaseNewCallBack implements CustomDialog.OnDialogClickListener {
		@Override
		public void onButtonLeftClick() {
			customDialog.dismiss();
		}

		@Override
		public void onButtonRightClick() {
			outActivity();
			customDialog.dismiss();
		}
	}

	public void outActivity() {
		Intent intent = new Intent();
		// Result code 0 tells the caller nothing was published; a successful post returns 100
		// instead.
		setResult(0, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_TAKE:
			// A returned intent without an "output" extra is ignored; otherwise the photo is read
			// from the fixed path Constant.PATH + imageFilePath.
			if (null != data) {
				if (data.getStringExtra("output") == null) {
					break;
				}
			}
			String listImageStr = Constant.PATH + imageFilePath;
			ArrayList<String> listImageList = new ArrayList<String>();
			listImageList.add(listImageStr);
			showImage(listImageList);
			break;
		case CAMERA_SELECT:
			// Result code 10 means new pictures were added, and showImage appends them and
			// restores the placeholder.
			if (resultCode == 10) {
				if (data != null) {
					List<String> listImageAdd = data.getExtras().getStringArrayList("file");
					showImage(listImageAdd);
				}
				break;
			} else if (resultCode == 11) {
				if (data != null) {
					List<String> listImageAdd = data.getExtras().getStringArrayList("file");
					listImage = (ArrayList<String>) listImageAdd;
					removeToolData();
					List<String> removeindexList = data.getExtras().getStringArrayList("removeindex");
					// Indexes are applied in the order given, each against the list as already
					// shortened by earlier removals.
					for (int i = 0; i < removeindexList.size(); i++) {
						int postion = Integer.valueOf(removeindexList.get(i)).intValue();
						listImageFiles.remove(postion);
					}
					initToolData();
					workGroupNewPictureGv.setAdapter(new ReleaseNewGridViewAdapter(ReleaseNew.this, listImage,
							new ReleaseAdapterClick()));
				}
				break;
			}
			// Any other result code (for example a cancel) only restores the placeholder removed
			// before the picker opened and rebuilds the grid.
			initToolData();
			workGroupNewPictureGv
					.setAdapter(new ReleaseNewGridViewAdapter(ReleaseNew.this, listImage, new ReleaseAdapterClick()));
			break;
		case CROP_PIC:
			break;
		case REQUEST_WORK_SIGN_LOCATION:
			// Reuses the sign card to show the place name and hides its time line, which is only
			// used for attendance shares.
			if (resultCode == RESULT_OK) {
				isWorkSign = true;
				title = data.getStringExtra("LOC");
				dyLong = data.getDoubleExtra("dyLong", 0.0);
				dyLat = data.getDoubleExtra("dyLat", 0.0);
				signLayout.setVisibility(View.VISIBLE);
				signTimeTextView.setVisibility(View.GONE);
				signDesTextView.setText(title);
			}
			break;
		// Request code 11 is the contact picker started by action 4: the text is rebuilt as
		// mentions, skipping the user's own id and aliases already listed, followed by the saved
		// free text.
		case 11:
			if (null != data) {
				ArrayList<String> listExtra = (ArrayList<String>) data.getStringArrayListExtra("selectFriendId");
				listNew = DBContactsBiz.getInstance(ReleaseNew.this).getFriendObject(listExtra);
				if (null != listNew) {
					ccpEditText.setText("");
					for (int i = 0; i < listNew.size(); i++) {
						if (!userId.equals(String.valueOf(listNew.get(i).getFriendId()))
								&& !userAliasList.contains("@" + listNew.get(i).getUserAlias() + "   ")
								&& (listNew != null)) {
							userAliasList.add("@" + listNew.get(i).getUserAlias() + "   ");
						}
					}
					showEditText();
				}
			}
			break;
		}
	}

	public void showEditText() {
		// Null saved text becomes empty, so the appended last entry is never null.
		String releaseF = SAVEWORKGROUPTEXT;
		if (releaseF == null || releaseF.equals("")) {
			releaseF = "";
		}
		userAliasList.add(releaseF);
		for (int i = 0; i < userAliasList.size(); i++) {
			ccpEditText.setEmojiText(userAliasList.get(i).toString());
		}
	}

	/**
	 * 邀请提醒
	 * 
	 * @param strs
	 * @return
	 */
	public ArrayList<DBContactsEntity> getCCPStr(String strs) {
		ArrayList<DBContactsEntity> friendList = new ArrayList<DBContactsEntity>();
		List<String> getList = new ArrayList<String>();
		// For example "Ann   hi" becomes "@Ann   hi   " and, since every '@' and space is a
		// delimiter, yields the tokens "Ann" and "hi"; with Ann in listNew, "hi" is saved and
		// Ann's entity returned.
		String str = "@" + strs + "   ";
		String split = "@   ";
		StringTokenizer token = new StringTokenizer(str, split);
		while (token.hasMoreTokens()) {
			getList.add(token.nextToken());
		}
		String getListStr = null;
		// Every token that is not a selected alias is kept, joined by a space, as the text typed
		// beside the mentions.
		for (int i = 0; i < getList.size(); i++) {
			if (listNew == null || !getFriendFalg(getList.get(i))) {
				getListStr = getListStr == null ? getList.get(i) : getListStr + " " + getList.get(i);
			}
		}
		boolean friendFalg = false;
		if (getListStr != null && listNew != null) {
			friendFalg = getFriendFalg(getListStr);
		}
		// The free text holds no selected alias, so it is kept to put back after the mentions
		// (null when there is none, which showEditText reads as empty).
		if (!friendFalg) {
			SAVEWORKGROUPTEXT = getListStr;
		} else {
			// The joined free text is itself a selected alias, so no separate text is kept.
			if (SAVEWORKGROUPTEXT != null && !SAVEWORKGROUPTEXT.equals("")) {
				SAVEWORKGROUPTEXT = "";
			}
		}

		// A contact is added once for each token matching its alias, so an alias typed twice adds
		// it twice.
		if (listNew != null) {
			for (int i = 0; i < listNew.size(); i++) {
				for (int j = 0; j < getList.size(); j++) {
					if (getList.get(j).equals(listNew.get(i).getUserAlias())) {
						friendList.add(listNew.get(i));
					}
				}
			}
		} else {
			return friendList;
		}
		return friendList;
	}

	public boolean getFriendFalg(String getListStr) {
		// Compares the whole string against each alias in listNew, which callers must have checked
		// is not null.
		for (int j = 0; j < listNew.size(); j++) {
			if (getListStr.equals(listNew.get(j).getUserAlias())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 显示图片
	 * 
	 * @param imageFileList
	 */
	private void showImage(List<String> imageFileList) {
		if (listImage == null) {
			listImage = new ArrayList<String>();
		}
		// With picInt 9 this rejects only when 11 or more entries are already held; the size of
		// the incoming list is not part of the check.
		if ((listImage.size() + 1) > (picInt + 2)) {
			MyToast(this, "一次最多只能发布" + picInt + "张图片");
			return;
		} else {
			listImage.addAll(imageFileList);
			removeToolData();
			loadingShow(this, "图片正在处理中...");
			// 使用线程加载本地图片信息
			(new BitmapThreedTask()).new LoadlocalBitmapThread(ReleaseNew.this, imageFileList, handler).start();
			initToolData();
			workGroupNewPictureGv
					.setAdapter(new ReleaseNewGridViewAdapter(ReleaseNew.this, listImage, new ReleaseAdapterClick()));
			return;
		}
	}

	/**
	 * Created on the UI thread, so messages are handled there; msg.obj must be an ArrayList of
	 * File.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			loadingCancel();
			ArrayList<File> callBacklist = (ArrayList<File>) msg.obj;
			for (int i = 0; i < callBacklist.size(); i++) {
				File file = new File(callBacklist.get(i), "");
				LogUtil.LuoYiLog().i("图片大小:" + BitmapThreedTask.formatFileSize(file));
				listImageFiles.add(file);
			}
		}
	};

	public void removeToolData() {
		// Removes the "add" placeholder, if present, so counts and pickers see only real paths.
		if (listImage.contains("add")) {
			listImage.remove("add");
		}
	}

	public void initToolData() {
		ArrayList<String> toolList = new ArrayList<String>();
		toolList.add(0, "add");
		// Adds the placeholder at the end only when it is absent, so repeated calls never
		// duplicate it.
		if ((listImage != null) && (!listImage.containsAll(toolList))) {
			listImage.addAll(listImage.size(), toolList);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and goes through the same exit check as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishHint();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mode 5 closes the panels and the keyboard whenever the screen leaves the foreground.
		setMode(5);
	}

	@Override
	protected void onDestroy() {
		setMode(5);
		// The field is static, so without this reset the next compose screen would pick up old
		// free text.
		SAVEWORKGROUPTEXT = "";
		super.onDestroy();
	}

	@Override
	public void onEmojiItemClick(int emojiid, String emojiName) {
		ccpEditText.setEmojiText(emojiName);
	}

	@Override
	public void onEmojiDelClick() {
		// A full key press, down then up, on the editor's input connection, so the editor handles
		// it like a real delete key.
		ccpEditText.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		ccpEditText.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

	}

	/**
	 * 复位多媒体工具栏
	 */
	private void resetFooter() {
		workGroupEmojiIv.setVisibility(View.VISIBLE);
		workGroupKeyboardIv.setVisibility(View.GONE);
		// Each panel is hidden only if it is showing, and the emoji and keyboard icons go back to
		// their default pair.
		if (mAppPanel.isPanelVisible()) {
			mAppPanel.setVisibility(View.GONE);
		}
		if (filePanel.getVisibility() == View.VISIBLE) {
			filePanel.setVisibility(View.GONE);
		}
	}

	private void showInput() {
		ccpEditText.setVisibility(View.VISIBLE);
		ccpEditText.requestFocus();
	}

	/**
	 * 设置多媒体面板模式
	 * 
	 * @param mode
	 */
	public void setMode(int mode) {

		// Modes 0 and 2 behave the same; modes other than 0, 1, 2 and 5 do nothing.
		switch (mode) {
		case 0:
			resetFooter();
			ccpEditText.requestFocus();
			imm.showSoftInput(ccpEditText, InputMethodManager.SHOW_FORCED);
			break;
		// Emoji mode: the keyboard is hidden, the emoji panel takes its place, and the icon flips
		// to the keyboard for switching back.
		case 1:
			imm.hideSoftInputFromWindow(ccpEditText.getWindowToken(), 0);
			filePanel.setVisibility(View.GONE);
			if (!mAppPanel.isPanelVisible()) {
				mAppPanel.swicthToPanel(AppPanel.APP_PANEL_NAME_DEFAULT);
				mAppPanel.setVisibility(View.VISIBLE);
			}
			workGroupEmojiIv.setVisibility(View.GONE);
			workGroupKeyboardIv.setVisibility(View.VISIBLE);
			ccpEditText.setVisibility(View.VISIBLE);
			showInput();
			break;
		case 2:
			resetFooter();
			ccpEditText.requestFocus();
			imm.showSoftInput(ccpEditText, InputMethodManager.SHOW_FORCED);
			break;
		// Closing mode, used by onPause and onDestroy.
		case 5:
			resetFooter();
			imm.hideSoftInputFromWindow(ccpEditText.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 分享考勤回调请求
	 * 
	 * @param shareEntity
	 */
	private void WorkSignResultShare(SignShareEntity shareEntity) {
		// The share sends the trimmed text and whatever files have finished loading so far.
		SignShareController.getInstance(this, aq).shareSign(shareEntity, getCcpEditText(), listImageFiles);
	}

	/**
	 * 发布图文动态
	 */
	private void setCreateDyData() {
		org.json.JSONObject rootJson = new org.json.JSONObject();
		org.json.JSONObject paramsJson = new org.json.JSONObject();
		org.json.JSONObject dynJson = new org.json.JSONObject();
		try {
			dynJson.put("dyContent", getCcpEditText());
			// A chosen location turns the post into type "5" carrying title and coordinates as
			// strings; otherwise it is type "1".
			if (isWorkSign) {
				dynJson.put("dyTitle", title);
				dynJson.put("type", "5");
				dynJson.put("dyLong", dyLong + "");
				dynJson.put("dyLat", dyLat + "");
			} else {
				dynJson.put("type", "1");
			}
			paramsJson.put("dyn", dynJson);
			// JSON-RPC 2.0 envelope for "dynamics.cdy", with the auth token; if building it
			// throws, the trace is printed and the request is still sent with whatever was added.
			rootJson.put("method", "dynamics.cdy");
			rootJson.put("id", "1");
			rootJson.put("jsonrpc", "2.0");
			rootJson.put("params", paramsJson);
			rootJson.put("auth", getTokenId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		MultipartEntityBuilder entity = MultipartEntityBuilder.create();
		ContentType contentType = ContentType.create("text/plain", "UTF-8");
		entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		entity.addTextBody("moudle", "work/dynamic/image", contentType);
		// The JSON travels as a UTF-8 text part beside the "moudle" part, not as the request body.
		entity.addTextBody("jsonrpc", rootJson.toString(), contentType);
		// One "file" part for each loaded picture, all under the same name.
		for (File file : listImageFiles) {
			entity.addBinaryBody("file", file);
		}
		// 往任意对象里附带一个Apache HTTP POST Parameter
		params.put("%entity", entity.build());
		loadingShow(this);
		aq.ajax(getFTPURL(), params, org.json.JSONObject.class, new BaseAjaxCallback<org.json.JSONObject>(this) {
			@Override
			public void myCallback(String url, org.json.JSONObject json, AjaxStatus status) {
				LogUtil.LuoYiLog().i("发布动态返回结果：" + json);
				loadingCancel();
				// A 200 status with a JSON body is required; anything else shows the network error
				// string.
				if (status.getCode() == 200 && json != null) {
					if (json != null) {
						try {
							// A missing "result" object throws JSONException and shows the upload
							// failure message.
							String resultJson = json.getJSONObject("result").toString();
							if (resultJson != null && resultJson.length() > 0) {
								for (int i = 0; i < listImageFiles.size(); i++) {
									try {
										File f = listImageFiles.get(i);
										// Only files whose names start with "small_" are deleted;
										// deletion errors are ignored, and the list is cleared
										// either way.
										if (f.getName().startsWith("small_")) {
											f.delete();
										}
									} catch (Exception e) {
									}
								}
								listImageFiles.clear();
								Intent intent = new Intent();
								intent.putExtra("QxDynDetailEntity", resultJson);
								// Result code 100 carries the server result as a JSON string under
								// "QxDynDetailEntity".
								ReleaseNew.this.setResult(100, intent);
								ReleaseNew.this.finish();
							} else {
								MyToast(ReleaseNew.this, "上传服务器失败.");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast(ReleaseNew.this, "上传服务器失败.");
						}
					}
				} else {
					MyToast(ReleaseNew.this, ReleaseNew.this.getResources().getString(R.string.network_error));
				}
			}
		});
	}

}
