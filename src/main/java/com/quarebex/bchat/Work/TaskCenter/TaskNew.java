/*
 * Lets the user compose a new task, or edit an existing one when the intent carries a non-zero
 * taskId. The title goes with either a voice recording or a text description, held on a two-page
 * pager. Leader, members, auditor, times and share range come back from child screens through
 * startActivityForResult and are read in onActivityResult. On submit, submitAdd gathers the
 * recording and picture files, an upload runs through two Handlers, and addSet posts a createTask
 * or updateTask JSON body. For new tasks, NewTaskCache keeps a draft that is saved while typing
 * and on cancel, and offered for reload at start. checkState and checkCanSave refresh the
 * indicator icons and the save-button colour after each change.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.view.HorizontalListView;
import com.quarebex.bchat.HttpController.TaskDetailController;
import com.quarebex.bchat.HttpController.UploadHttpController;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.TaskDetailInterFaces;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.AuditorUser;
import com.quarebex.bchat.SeiviceReturn.ShareResult;
import com.quarebex.bchat.Work.Adapter.SimpleImageViewAdapter;
import com.quarebex.bchat.Work.Adapter.ViewPagerAdapter;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;
import com.quarebex.bchat.Work.Schedule.ShareRange;
import com.quarebex.bchat.Work.draft.NewTaskCache;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBTaskDetailEntity;
import com.quarebex.bchat.db.bean.DBTaskPictureEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBTaskDetailBiz;
import com.quarebex.bchat.db.biz.DbTaskPictureBiz;
import com.quarebex.bchat.utils.BitmapThreedTask;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.TaskState;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.utils.WindowDisplay;
import com.quarebex.bchat.widget.CCPEditText;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.DensityUtil;
import com.quarebex.bchat.widget.RecordView;
import com.quarebex.bchat.widget.ScrollableViewPager;
import com.quarebex.bchat.widget.choosepic.ImageDialogActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 新任务
 */
public class TaskNew extends ParentActivity implements RecordView.OnRecordListener {

	/**
	 * Page 0 is the RecordView and page 1 is the text input view, so a page index here always
	 * means voice (0) or text (1).
	 */
	private ScrollableViewPager vpState;
	private TextView tvCancel, tvSave, tvPeopleNum, tvIndex1, tvIndex2, tvIndex3;
	private RecordView recordView;
	private ViewPagerAdapter pagerAdapter;
	private CCPEditText etTitle, et_content;
	private LinearLayout llBottom;
	private CheckBox cbEmergency;
	private ImageView ivNotice, ivTime, ivPeople, ivShare;
	/**
	 * Leader list; only element 0 is ever read as the task handler.
	 */
	private ArrayList<DBContactsEntity> addfriends1;
	/**
	 * Member list; it can hold repeated entries, so counting and the people screen go through a
	 * de-duplicating copy first.
	 */
	private ArrayList<DBContactsEntity> addfriends2;
	private HorizontalListView picsListView;
	private SimpleImageViewAdapter addPictureAdapter;
	
	/**
	 * These values match the literal result codes 20 and 21 that onActivityResult switches on.
	 */
	public static final int TASK_PEOPLE = 20;// 参与人的返回码
	public static final int TASK_TIME = 21;// 设置开始结束时间的返回码
	private String noticeTimeStr;
	/**
	 * 0 means a new task; any other value means editing, which locks pictures, priority, content
	 * input and pager swiping, and sends member changes as add/delete diffs instead of a full
	 * list.
	 */
	private Long taskId = 0L;
	private int noticeTime = 1;
	private DBTaskDetailEntity taskDetailEntity;
	/**
	 * Parsed from the task's comma-separated action list; it decides whether the people screen
	 * opens editable.
	 */
	private ArrayList<String> actionList;
	private ShareResult taskShareResult;
	private AuditorUser auditorUser;
	/**
	 * Formatted time strings; before sending or caching they go through
	 * ScheduleTimeUtils.timeToTimestamp and are multiplied by 1000.
	 */
	private String taskStartTime;
	private String taskEndTime;
	/**
	 * Set in submitAdd from the recording path and read again in addSet to choose between voice
	 * and text, so addSet depends on submitAdd having run first.
	 */
	private File file;
	/**
	 * Defaults of 0 and 1 stay in effect until the time screen or loaded task data replaces them.
	 */
	private int scheduleNotice = 0;
	private int noticeRate = 1;
	private ArrayList<String> leaderList;
	private ArrayList<String> taskMembersList;
	private ArrayList<String> scheduleNoticeArray;
	
	private ImageButton addImageBtn;

	/**
	 * initView must run before initData, because initData writes into the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_task_new_act);
		initView();
		initData();
	}

	private void initView() {
		vpState = (ScrollableViewPager) findViewById(R.id.vpState);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvSave = (TextView) findViewById(R.id.tvSave);
		tvPeopleNum = (TextView) findViewById(R.id.tvPeopleNum);
		cbEmergency = (CheckBox) findViewById(R.id.cbEmergency);
		ivTime = (ImageView) findViewById(R.id.ivTime);
		ivNotice = (ImageView) findViewById(R.id.ivNotice);
		ivPeople = (ImageView) findViewById(R.id.ivPeople);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		tvIndex1 = (TextView) findViewById(R.id.tvIndex1);
		tvIndex2 = (TextView) findViewById(R.id.tvIndex2);
		tvIndex3 = (TextView) findViewById(R.id.tvIndex3);
		
		picsListView = (HorizontalListView) findViewById(R.id.PicsListView);
		addImageBtn = (ImageButton)findViewById(R.id.add_iamge);

		etTitle = (CCPEditText) findViewById(R.id.etTitle);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		// The RecordView is built in code and added to the pager ahead of the inflated text view;
		// that list order fixes the page indexes used by onPageSelected and by clicks 6 and 8.
		recordView = new RecordView(this);// 加载语音控件
		recordView.setRecordListener(this);
		View inputView = LayoutInflater.from(this).inflate(
				R.layout.task_input_view, null);// 加载文字输入控件
		et_content = (CCPEditText) inputView.findViewById(R.id.et_content);
		List<View> views = new ArrayList<View>();
		views.add(recordView);
		views.add(inputView);
		pagerAdapter = new ViewPagerAdapter(views);
		vpState.setAdapter(pagerAdapter);
		vpState.setOnPageChangeListener(new TaskNewPageChangeListener());
		// Each listener gets a number that onClick switches on: 0 cancel, 1 save, 2 time, 3
		// people, 4 share, 5 urgent, 6 voice page, 8 text page, 9 add picture. Number 7 (tvIndex2)
		// has no case and does nothing.
		tvCancel.setOnClickListener(new TaskNewClickListener(0));
		tvSave.setOnClickListener(new TaskNewClickListener(1));
		ivTime.setOnClickListener(new TaskNewClickListener(2));
		ivPeople.setOnClickListener(new TaskNewClickListener(3));
		ivShare.setOnClickListener(new TaskNewClickListener(4));
		cbEmergency.setOnClickListener(new TaskNewClickListener(5));
		tvIndex1.setOnClickListener(new TaskNewClickListener(6));
		tvIndex2.setOnClickListener(new TaskNewClickListener(7));
		tvIndex3.setOnClickListener(new TaskNewClickListener(8));
		addImageBtn.setOnClickListener(new TaskNewClickListener(9));
		et_content.addTextChangedListener(new TaskNewTextWatcher());
		etTitle.addTextChangedListener(new TaskNewTextWatcher());// 标题控件监听
		
		picsListView.setOnItemClickListener(new ImageClick());
		
		// Thumbnails are square and a quarter of the window width after 62dp is removed. For
		// example, if 62dp comes to 186px, a 1080px window gives (1080 − 186) / 4 = 223px.
		int windowWidth = WindowDisplay.getWindowWidth(this);
		int picWidth = (windowWidth - DensityUtil.dip2px(this, 62))/4;
		
		addImageBtn.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picWidth));
		
		
	}
	
	/**
	 * Opens the large-image viewer on the tapped picture. It is started with CAMERA_SELECT, so a
	 * return with result code CAMERA_TAKE replaces the whole picture list in onActivityResult.
	 */
	class ImageClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (imagePathList == null || imagePathList.size() == 0) {
				return;
			}
			ArrayList<String> arrayList = new ArrayList<String>();
			for (String imagePath : imagePathList) {
				if (!TextUtils.isEmpty(imagePath) && imagePath.startsWith("http")) {
					arrayList.add(imagePath);
				}else{
					arrayList.add("file://" + imagePath);
				}
			}
			Intent intent = new Intent(TaskNew.this, LookBigImageActivity.class);
			intent.putStringArrayListExtra("urlLists", arrayList);
			intent.putExtra("position",position);
			intent.putExtra("IM", "CreatePirture");
			startActivityForResult(intent, CAMERA_SELECT);
		}
		
	}

	class TaskNewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The middle label always names the current mode and a side label names the other.
			// Switching to voice while text exists asks whether to drop the text.
			if (position == 0) {
				tvIndex1.setVisibility(View.INVISIBLE);
				tvIndex2.setTextColor(getResources().getColor(R.color.be3c));
				tvIndex2.setText("语音");
				tvIndex3.setVisibility(View.VISIBLE);
				tvIndex3.setText("文字");
				tvIndex3.setTextColor(getResources()
						.getColor(R.color.a8e8e8e));
				if (!TextUtils.isEmpty(et_content.getText().toString())) {
					showDialog("切换至语音将放弃文字内容，\n是否继续？", AllDialogListener.RECORD);
				}
			} else {
				tvIndex1.setVisibility(View.VISIBLE);
				tvIndex1.setText("语音");
				tvIndex1.setTextColor(getResources()
						.getColor(R.color.a8e8e8e));
				tvIndex2.setText("文字");
				tvIndex2.setTextColor(getResources()
						.getColor(R.color.be3c));
				tvIndex3.setVisibility(View.INVISIBLE);
				// Playback is paused before leaving the voice page. The discard dialog appears
				// only when a recording file actually exists on disk.
				recordView.onPause();// 暂停在播放的语音
				if (!TextUtils.isEmpty(recordView.getRecordPath())) {
					File f = new File(recordView.getRecordPath());
					if (f.isFile()) {
						showDialog("切换至文字输入将放弃语音内容，\n是否继续？", AllDialogListener.TEXT);
					}
				}
			}

		}
	}

	/**
	 * The dialog cannot be dismissed with Back, so one of the two buttons must be chosen. Its
	 * fragment tag is the dialog type number as a string.
	 */
	private void showDialog(String content, int dialogType) {
		CustomDialog dialog = new CustomDialog(content, "取消", "确定");
		dialog.setCancelable(false);// 不能用“返回键”取消
		dialog.show(getFragmentManager(), dialogType + "");
		dialog.setOnDialogClickListener(new AllDialogListener(dialogType));
	}

	/**
	 * The left button undoes or discards and the right button confirms, depending on type. For
	 * RECORD and TEXT, left returns to the previous page and right erases the other content. For
	 * LOADCACHE, left deletes the draft and right loads it. For SAVECACHE, left deletes the draft
	 * and right saves it, and both then close the screen.
	 */
	class AllDialogListener implements CustomDialog.OnDialogClickListener {

		private static final int RECORD = 1;
		private static final int TEXT = 2;
		private static final int LOADCACHE = 3;
		private static final int SAVECACHE = 4;
		private int type = 0;

		public AllDialogListener(int type) {
			this.type = type;
		}

		@Override
		public void onButtonLeftClick() {
			switch (type) {
			case RECORD:
				vpState.setCurrentItem(1);
				break;
			case TEXT:
				vpState.setCurrentItem(0);
				break;
			// Removing the cache here keeps the same draft from being offered again on the next
			// new task.
			case LOADCACHE:
				NewTaskCache.removeCache(TaskNew.this);
				break;
			case SAVECACHE:
				NewTaskCache.removeCache(TaskNew.this);
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onButtonRightClick() {
			switch (type) {
			case RECORD:
				et_content.setText("");
				break;
			case TEXT:
				recordView.deleteRecord();
				break;
			case LOADCACHE:
				showTaskData();
				break;
			case SAVECACHE:
				saveDraftData();
				finish();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 点击事件
	 */
	class TaskNewClickListener implements View.OnClickListener {

		int number;

		public TaskNewClickListener(int number) {
			this.number = number;

		}

		@Override
		public void onClick(View v) {
			// The whole switch runs only when Utils.onFastClick() returns true.
			if(Utils.onFastClick())
			switch (number) {
			case 0:// 取消
				quitSave();
				break;
			case 1:// 保存
				// Validation runs here to show the first missing field, and runs again in addSet
				// after uploading.
				if (checkSubData()) {
					submitAdd();
				}
				break;
			// The screen receives the current time settings as its starting values. It is started
			// with request code 10, but its data is read in onActivityResult under result code 21.
			case 2:// 选择时间
				Intent intentT = new Intent(TaskNew.this,
						NTaskSetTime.class);
				if (!TextUtils.isEmpty(taskStartTime)) {
					intentT.putExtra("taskStartTime", taskStartTime);// 开始时间
				}
				if (!TextUtils.isEmpty(taskEndTime)) {
					intentT.putExtra("taskEndTime", taskEndTime);// 截止时间
				}
				if (!TextUtils.isEmpty(noticeTimeStr)) {
					intentT.putExtra("noticeTimeStr", noticeTimeStr);// 提醒时间
				}
				intentT.putExtra("taskId", taskId);
				intentT.putExtra("noticeTime", noticeTime);// 提醒时间
				intentT.putExtra("scheduleNotice", scheduleNotice);// 日程提醒
				intentT.putExtra("noticeRate", noticeRate);// 提醒频率
				intentT.putStringArrayListExtra("scheduleNoticeArray",
						scheduleNoticeArray);// 日程提醒 传数组
				startActivityForResult(intentT, 10);
				break;
			// Leader and member contacts are turned into ID lists, and members are de-duplicated
			// first. People chosen there come back under result code 20.
			case 3:// 人员设置
				ArrayList<String> leaderEntity = DBContactsBiz.getInstance(
						TaskNew.this).getFriendIdEntity(addfriends1);
				ArrayList<String> taskMembersEntity = DBContactsBiz.getInstance(
						TaskNew.this).getFriendIdEntity(getTaskMemberList(addfriends2));
				Intent intentP = new Intent(TaskNew.this,
						NTaskPeople.class);
				intentP.putStringArrayListExtra("leader", leaderEntity);
				if (auditorUser != null) {
					intentP.putExtra("auditorUser", auditorUser);
				}
				// Editing is allowed when no action list is loaded (a new task or a draft) or when
				// the list contains the EDIT action code.
				if (actionList != null) {
					if (actionList
							.contains(TaskState.TaskActionList.EDIT.nCode)) {
						intentP.putExtra("canEdit", true);
					} else {
						intentP.putExtra("canEdit", false);
					}
				}else{
					intentP.putExtra("canEdit", true);
				}

				intentP.putExtra("taskId", taskId);
				intentP.putStringArrayListExtra("taskMembers",
						taskMembersEntity);
				startActivityForResult(intentP, 11);
				break;
			// Started with request code 12, the same number as CAMERA_SELECT. Its data is read
			// under result code 54.
			case 4:// 分享
				Intent intent = new Intent(TaskNew.this,
						ShareRange.class);
				if (taskShareResult != null) {
					intent.putExtra("shareResult", taskShareResult);
				}
				intent.putExtra("taskId", taskId);
				startActivityForResult(intent, 12);
				break;
			case 5:// 紧急任务
				if (cbEmergency.isChecked()) {
					MyToast(TaskNew.this, "紧急任务");
				}

				break;
			case 6:// 语音
				vpState.setCurrentItem(0);
				break;
			case 8:// 文字
				vpState.setCurrentItem(1);
				break;
				
			case 9:// 添加图片
				
				// Pictures of an existing task cannot be changed, and at most MAXIMAGE (9)
				// pictures are allowed in total.
				if (taskId != 0) {
					MyToast(TaskNew.this, "图片不可以修改哦~");
					return;
				}
				
				if (imagePathList.size()>=MAXIMAGE) {
					MyToast(TaskNew.this, "一次最多发布"+MAXIMAGE+"张图片");
					return ;
				}
				// The current list goes to the chooser so it can show what is already picked. Its
				// result comes back under CAMERA_SELECT.
				Intent intentpic = new Intent(TaskNew.this,ImageDialogActivity.class);
				intentpic.putExtra("picInt", MAXIMAGE);
				intentpic.putExtra("IM", "CreatePirture");
				intentpic.putStringArrayListExtra("listImage", imagePathList);
				startActivityForResult(intentpic, 12);
				
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 关闭任务
	 */
	private void closeAct() {
		// Publishes the member list before clearing the draft, then returns RESULT_OK so the
		// caller can refresh.
		saveTaskMember();
		NewTaskCache.removeCache(this);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 保存任务中的人员信息
	 */
	private void saveTaskMember() {
		// Runs only when leader, members and auditor are all set. It makes sure the leader and the
		// auditor are among the members before storing them in Constant.taskFriends. IDs are
		// compared as strings. Example: members [5,6], leader 7, auditor "8" that is found in
		// contacts give [5,6,7,8].
		if (addfriends2 != null && addfriends2.size() != 0
				&& addfriends1 != null && addfriends1.size() != 0
				&& auditorUser != null) {
			Boolean include1 = false;
			for (int i = 0; i < addfriends2.size(); i++) {
				if (String.valueOf(addfriends2.get(i).getFriendId()).equals(
						String.valueOf(addfriends1.get(0).getFriendId()))) {
					include1 = true;
				}
			}
			if (!include1) {// 负责人一定要在成员之中
				addfriends2.add(addfriends1.get(0));
			}

			Boolean includeAuditor = false;
			for (int i = 0; i < addfriends2.size(); i++) {
				if (auditorUser.friendId != null
						&& String.valueOf(addfriends2.get(i).getFriendId())
								.equals(auditorUser.friendId)) {
					includeAuditor = true;
					break;
				}
			}
			// The auditor is added only if its ID appears in app.getContactsData(); otherwise the
			// list is stored without it.
			if (!includeAuditor && app.getContactsData() != null) {
				for (DBContactsEntity friend : app.getContactsData()) {
					if (auditorUser.friendId != null
							&& String.valueOf(friend.getFriendId()).equals(auditorUser.friendId)) {
						addfriends2.add(friend);
						break;
					}
				}
			}

			Constant.taskFriends = addfriends2;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first switch uses the result code to tell which child screen answered (20 people, 21
		// time, 54 share). The second uses the request code for camera and picture results. A null
		// intent for 20 or 54 returns early and skips both the rest of the method and super.
		switch (resultCode) {
		case 20:// 人员设置返回数据
			if (data != null) {
				leaderList = data.getStringArrayListExtra("leader");
				addfriends1 = DBContactsBiz.getInstance(TaskNew.this)
						.getFriendObject(leaderList);
				taskMembersList = data.getStringArrayListExtra("taskMembers");
				addfriends2 = DBContactsBiz.getInstance(TaskNew.this)
						.getFriendObject(taskMembersList);
				auditorUser = (AuditorUser) data.getSerializableExtra("auditorUser");

				// After the new member list replaces addfriends2, the edit path recomputes the
				// add/delete diff against the task's original members.
				if (taskId != 0) {// 修改时获取删除或者要增加的用户
					getChangeMembers();
				}
				checkCanSave();
			} else {
				return;
			}
			break;
		case 21:// 时间设置
			taskStartTime = data.getExtras()
					.getString("taskStartTime");
			taskEndTime = data.getExtras().getString(
					"taskEndTime");
			noticeTime = data.getExtras().getInt("noticeTime");
			scheduleNotice = data.getExtras().getInt("scheduleNotice");
			noticeRate = data.getExtras().getInt("noticeRate", 1);
			noticeTimeStr = data.getExtras().getString("noticeTimeStr");
			scheduleNoticeArray = data.getExtras().getStringArrayList(
					"scheduleNoticeArray");
			checkCanSave();
			break;
		case 54:// 分享
			if (data != null) {
				taskShareResult = (ShareResult) data.getExtras().getSerializable(
						"shareResult");
				LogUtil.LuoYiLog().i("shareResult:" + taskShareResult.toString());
				checkCanSave();
			} else {
				return;
			}
			break;

		default:
			break;
		}
		switch (requestCode) {
		// The photo is expected at Constant.PATH + "temp.jpg". If the intent is present but has no
		// "output" extra, the result is ignored. The picture is added only when the file exists.
		case CAMERA_TAKE:// 拍照
			if (data != null) {
				String s = data.getStringExtra("output");

				if (s == null) {
					return;// 获取返回data为空的情况
				}
			}
			String selectPhotoPath = Constant.PATH + imageFilePath;
			File f = new File(selectPhotoPath);
			if (f.isFile()) {
				showImage(selectPhotoPath);
			}

			break;

		case CAMERA_SELECT:// 添加图库

			if (data != null) {
				// Result code 11 comes from the viewer after deletions and carries the full
				// remaining list. That list replaces the field, so a new adapter must be bound to
				// the new list object.
				if (resultCode == CAMERA_TAKE) {//删除图片
					List<String> listImageAdd = data.getExtras().getStringArrayList("file");
					imagePathList= (ArrayList<String>)listImageAdd;
					addPictureAdapter = new SimpleImageViewAdapter(TaskNew.this,imagePathList);
					picsListView.setAdapter(addPictureAdapter);
				}else{
					ArrayList<String> list= data.getExtras().getStringArrayList("file");
					if (list != null && list.size() > 0) {
						// New picks are added all or none. For example, 7 existing plus 3 picked
						// is 10, which is over 9, so none are added and a toast is shown.
						if (imagePathList.size() + list.size() <=MAXIMAGE ) {
							imagePathList.addAll(list);
						}else{
							MyToast(TaskNew.this, "一次最多发布"+MAXIMAGE+"张图片");
						}
					}
					setPictureAdapter();
				}

			} else {
				return;
			}

			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 新添加的adapter
	private void setPictureAdapter() {
		// The adapter is created once over imagePathList. Later updates rely on
		// notifyDataSetChanged, which only works while the field still points to that same list
		// object.
		if (addPictureAdapter == null) {
			addPictureAdapter = new SimpleImageViewAdapter(TaskNew.this,
					imagePathList);
			picsListView.setAdapter(addPictureAdapter);
		}else{
			addPictureAdapter.notifyDataSetChanged();
		}
		
		// A one-time guide screen opens when more than 3 pictures are shown and the stored
		// "taskpicguide" value is not "true".
		if (imagePathList != null && imagePathList.size() > 3 && !"true".equals(GetServiceData("taskpicguide"))) {
			jump(TaskPicScrollNotice.class);
		}
	}
	
	private void showImage(String imageFilePath) {
		if (imagePathList == null) {
			imagePathList = new ArrayList<String>();
		}
		
		// A camera photo is refused with a toast once the limit is reached; otherwise it is
		// appended and the list refreshed.
		if (imagePathList.size() >= MAXIMAGE) {
			MyToast(TaskNew.this, "一次最多发布"+MAXIMAGE+"张图片");
		}else{
			imagePathList.add(imageFilePath);
			// 适配器更新
			setPictureAdapter();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the indicators after returning from any child screen.
		checkState();

	}

	/**
	 * 修改时获取删除或者要增加的用户
	 */
	private JSONArray addArray;
	/**
	 * addArray and deleteArray hold the member diff that addSet sends when editing. If they were
	 * never computed, addSet sends empty arrays.
	 */
	private JSONArray deleteArray;
	/**
	 * Captured on the first diff only, because getChangeMembers overwrites the entity's member
	 * list with the kept IDs. Later diffs still compare against the members the task started with.
	 */
	private ArrayList<String> originMemberList;

	/**
	 * Compares the members first stored on the task with the current selection. Example: stored [1,2,3]
	 * and selected [2,3,4] give addArray [4] and deleteArray [1], and the stored list becomes "[2,
	 * 3]".
	 */
	private void getChangeMembers() {
		List<String> sameDetail = new ArrayList<String>();
		List<DBContactsEntity> sameFriends = new ArrayList<DBContactsEntity>();
		if (originMemberList == null) {
			originMemberList = getStringData(taskDetailEntity.getTaskMemberList());
		}
		ArrayList<String> taskMemberList = new ArrayList<String>(originMemberList);
		for (String userEntity : taskMemberList) {
			for (DBContactsEntity contactsEntity : addfriends2) {
				if (String.valueOf(userEntity).equals(String.valueOf(contactsEntity.getFriendId()))) {
					sameDetail.add(userEntity);
					sameFriends.add(contactsEntity);
				}
			}
		}
		addArray = new JSONArray();
		// Matched contacts are removed so that only newly added ones are written to addArray, then
		// added back. addfriends2 keeps the same entries, with the matched ones moved to the end.
		addfriends2.removeAll(sameFriends);
		if (addfriends2.size() > 0) {
			for (DBContactsEntity friend : addfriends2) {
				addArray.put(friend.getFriendId());
			}
		}
		addfriends2.addAll(sameFriends);// 恢复成一开始设置的状态
		deleteArray = new JSONArray();
		// IDs left in the stored list after removing matches are the removed members.
		taskMemberList.removeAll(sameDetail);
		if (taskMemberList.size() > 0) {
			for (String userEntity : taskMemberList) {
				deleteArray.put(userEntity);
			}
		}

		taskDetailEntity.setTaskMemberList(String.valueOf(sameDetail));
	}

	/**
	 * 去除重复的元素
	 *
	 * @param list
	 * @return
	 */
	public List<DBContactsEntity> getNewList(List<DBContactsEntity> list) {
		// Keeps the first occurrence of each entry and preserves order. Duplicates are judged by
		// equals through List.contains.
		List<DBContactsEntity> newList = new ArrayList<DBContactsEntity>();
		for (int i = 0; i < list.size(); i++) {
			DBContactsEntity obj = list.get(i);
			if (!newList.contains(obj)) {
				newList.add(obj);
			}
		}
		return newList;
	}

	/**
	 * 去除重复的元素
	 *
	 * @param list
	 * @return
	 */
	public ArrayList<DBContactsEntity> getTaskMemberList(
			ArrayList<DBContactsEntity> list) {
		// Works the same way as getNewList but returns an ArrayList, which
		// DBContactsBiz.getFriendIdEntity takes.
		ArrayList<DBContactsEntity> newList = new ArrayList<DBContactsEntity>();
		for (int i = 0; i < list.size(); i++) {
			DBContactsEntity obj = list.get(i);
			if (!newList.contains(obj)) {
				newList.add(obj);
			}
		}
		return newList;

	}

	/**
	 * 验证设置的状态
	 */
	private void checkState() {
		// The time icon shows "set" and the notice icon appears only when both start and end time
		// are present.
		if (!TextUtils.isEmpty(taskStartTime)
				&& !TextUtils.isEmpty(taskEndTime)) {
			ivTime.setImageResource(R.drawable.iv_time_have);
			ivNotice.setVisibility(View.VISIBLE);
		} else {
			ivTime.setImageResource(R.drawable.iv_time_none);
			ivNotice.setVisibility(View.GONE);
		}

		// Members stored on the task being edited are appended on every call, including each
		// onResume. addfriends2 can gather repeats, which getNewList removes before counting. A
		// new task's draft fills addfriends2 in showTaskData only, so its members are not sent twice.
		if (taskDetailEntity != null && taskId != 0) {
			// 获取任务中的人员数
			List<String> taskMemberList = TaskDetailController.getInstance(this)
					.getArrayListData(taskDetailEntity.getTaskMemberList());
			if (taskMemberList != null && taskMemberList.size() > 0) {
				for (int i = 0; i < taskMemberList.size(); i++) {
					DBContactsEntity contactsEntity = DBContactsBiz.getInstance(
							TaskNew.this).loadFriendId(
							Long.valueOf(taskMemberList.get(i)));
					addfriends2.add(contactsEntity);
				}
			}

		}

		// The count is taken on a de-duplicated copy, so repeated entries in addfriends2 do not
		// inflate it.
		List<DBContactsEntity> taskMember = getNewList(addfriends2);
		if (addfriends1 == null || addfriends1.size() == 0 || taskMember == null
				|| taskMember.size() == 0 || auditorUser == null) {// 任务人数
			ivPeople.setImageResource(R.drawable.iv_people_none);
			tvPeopleNum.setVisibility(View.GONE);
		} else {
			ivPeople.setImageResource(R.drawable.iv_people_have);
			tvPeopleNum.setVisibility(View.VISIBLE);

			// The shown number is members + 2 (leader and auditor) minus overlaps, where isLap
			// counts leader-in-members, auditor-in-members and leader equal to auditor. Any
			// exception here is printed and the count gathered so far is used.
			int isLap = 0;// 重叠人员数
			try {
				for (int i = 0; i < taskMember.size(); i++) {
					// 判断submitter是否和参与人重叠
					if (addfriends1.size() > 0
							&& String
									.valueOf(taskMember.get(i).getFriendId())
									.equals(String.valueOf(addfriends1.get(0)
											.getFriendId()))) {
						isLap++;
					}

					// 判断auditor是否和参与人重叠
					if (auditorUser.friendId != null
							&& String.valueOf(taskMember.get(i).getFriendId())
									.equals(auditorUser.friendId)) {
						isLap++;
					}
				}

				// 判断auditor和submitter是否重叠
				if (addfriends1.size() > 0
						&& auditorUser.friendId != null
						&& String
								.valueOf(addfriends1.get(0).getFriendId())
								.equals(auditorUser.friendId)) {
					isLap++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Example: members {1,2,3}, leader 1, auditor 1 give isLap 3. It is capped at 2, so 3
			// + 2 − 2 = 3, the true number of distinct people.
			if (isLap > 2) {// 特殊情况
				isLap = 2;
			}

			tvPeopleNum.setText(String.valueOf(taskMember.size() + 2
					- isLap));// +submitter和auditor
		}

		// The share icon shows "set" only when a type is present and is not "0".
		if (taskShareResult == null
				|| TextUtils.isEmpty(taskShareResult.type)
				|| taskShareResult.type.equals("0")) {
			ivShare.setImageResource(R.drawable.iv_share_none);
		} else {
			ivShare.setImageResource(R.drawable.iv_share_have);
		}
	}

	/**
	 * 截取json字符串成list
	 *
	 * @param data
	 * @return
	 */
	public ArrayList<String> getStringData(String data) {
		// Parses a stored list string into IDs using TaskDetailController.
		return TaskDetailController.getInstance(this).getArrayListData(data);
	}

	/**
	 * 转化成json字符串
	 *
	 * @param data
	 * @return
	 */
	public String getListStrData(List<String> data) {
		// Formats a list for the draft cache using TaskDetailController.listToString.
		TaskDetailController.getInstance(this);
		return TaskDetailController.listToString(data);
	}

	/**
	 * Holds local file paths and remote http URLs together. ImageClick and the upload step handle
	 * both kinds.
	 */
	private ArrayList<String> imagePathList = new ArrayList<String>();
	/**
	 * Rebuilt on every submit: the recording, if any, goes first, followed by the image files
	 * returned from the background thread.
	 */
	private List<File> fileList = new ArrayList<File>();

	private void initData() {
		// The lists start empty and never null here, so later .size() calls on them do not need
		// null checks.
		addfriends1 = new ArrayList<DBContactsEntity>();
		addfriends2 = new ArrayList<DBContactsEntity>();
		scheduleNoticeArray = new ArrayList<String>();
		taskId = getIntent().getLongExtra("taskId", 0);
		// A leave request prefills the title with a fixed word and skips both loading a task and
		// offering a draft.
		Boolean AskLeave = getIntent().getBooleanExtra("AskLeave", false);
		imagePathList.clear();
		if (taskId != 0) {
			tvSave.setText("保存");
		} else {
			tvSave.setText("提交");
		}
		if (AskLeave) {
			etTitle.setText("请假");
			etTitle.setEnabled(true);
		}else
			if (taskId != 0) {// 获取任务详情
			// Editing makes the description read-only, stops pager swiping, hides the bottom bar
			// and hides the recording delete button.
			et_content.setKeyListener(null);
			vpState.setScrollble(false);
			llBottom.setVisibility(View.GONE);
			recordView.hiddenDel(true);
			// A local copy of the task is used when present. Otherwise the server is asked, and
			// TaskNewCallBack reloads it from the database afterwards.
			taskDetailEntity = DBTaskDetailBiz.getInstance(TaskNew.this)
					.loadTaskId(taskId);
			if (taskDetailEntity != null) {
				showTaskData();
			} else {
				String userId = app.getUserInfo().result.loginResultInfo.userId;
				TaskDetailController.getInstance(this).getTaskData(aq, this,
						null,Long.valueOf(userId), taskId, null, new TaskNewCallBack());// 加载任务详情
			}
		} else {
			// The draft dialog is offered only when the cached entity has a non-zero task ID; a
			// zero ID returns without asking.
			taskDetailEntity = NewTaskCache.getCache(this);// 验证是否有缓存的数据
			if (!(taskDetailEntity.getTaskId() != 0)) {
				return;
			}
			if (taskDetailEntity != null && !taskDetailEntity.equals("")) {
				showDialog("是否加载草稿内容", AllDialogListener.LOADCACHE);
			}
		}
	}

	/**
	 * 加载任务数据
	 */
	private void showTaskData() {

		// Fills every field from taskDetailEntity, which is either an existing task or a cached
		// draft, and then refreshes the indicators.
		actionList = (ArrayList<String>) TaskDetailController.getInstance(this).parseStr2List(taskDetailEntity.getActionList(), ",");
		if (!TextUtils.isEmpty(taskDetailEntity.getTaskTitle())) {
			etTitle.setEmojiText(taskDetailEntity.getTaskTitle());
		}
		scheduleNoticeArray = getStringData(taskDetailEntity.getScheduleNoticeArray());
		// Priority 2 means urgent, matching the 2 and 1 that addSet and saveDraftData write.
		if (Integer.valueOf(taskDetailEntity.getPriority()) == 2) {
			cbEmergency.setChecked(true);
		} else {
			cbEmergency.setChecked(false);
		}
		// An existing task's priority cannot be changed, so the checkbox is dimmed and disabled.
		if (taskId != 0) {
			cbEmergency.setAlpha(0.5f);
			cbEmergency.setEnabled(false);
		}
		// Timestamps of 0 mean unset and leave the time strings empty.
		if (taskDetailEntity.getTaskStartTime() != 0) {
			taskStartTime = ScheduleTimeUtils.timestampToTime(taskDetailEntity.getTaskStartTime());
		}
		if (taskDetailEntity.getTaskDeadLine() != 0) {
			taskEndTime = ScheduleTimeUtils.timestampToTime(taskDetailEntity.getTaskDeadLine());
		}
		noticeTime = Integer.valueOf(taskDetailEntity.getNoticeTime()+"");

		if (!TextUtils.isEmpty(taskDetailEntity.getScheduleNotice()) && !"null".equals(taskDetailEntity.getScheduleNotice())) {
			scheduleNotice = Integer.valueOf(taskDetailEntity.getScheduleNotice());
		}
		if (!TextUtils.isEmpty(taskDetailEntity.getNoticeRate()) && !"null".equals(taskDetailEntity.getNoticeRate())) {
			noticeRate = Integer.valueOf(taskDetailEntity.getNoticeRate());
		}
		noticeTimeStr = taskDetailEntity.getNoticeTimeStr();

		// The handler contact is built from the stored alias and ID rather than looked up, so it
		// carries only those two fields.
		DBContactsEntity friendHandler = new DBContactsEntity();
		if (taskDetailEntity.getTaskHander() != null) {
			friendHandler.setUserAlias(taskDetailEntity.getTaskHander());
		}
		if (taskDetailEntity.getTaskHanderId() != null
				&& !taskDetailEntity.getTaskHanderId().equals("")) {
			friendHandler
					.setFriendId(Long.valueOf(taskDetailEntity.getTaskHanderId()));
		}
		addfriends1.add(friendHandler);

		List<String> taskMemberId = TaskDetailController.getInstance(this).getArrayListData(taskDetailEntity.getTaskMemberList());

		// 显示任务参与人
		addfriends2.clear();
		// Each member ID is looked up in the contacts database, and the result goes into
		// addfriends2 as returned.
		if (taskMemberId != null && taskMemberId.size() > 0) {
			for (int i = 0; i < taskMemberId.size(); i++) {
				DBContactsEntity contactsEntity = DBContactsBiz.getInstance(this).loadFriendId(
						Long.valueOf(taskMemberId.get(i)));
				addfriends2.add(contactsEntity);
			}
		}

		// The auditor's ID is kept even when the contact is not found locally; alias and icon are
		// filled only when the contact exists.
		auditorUser = new AuditorUser();
		if (!TextUtils.isEmpty(taskDetailEntity.getTaskAuditorId())) {
			DBContactsEntity contactsEntity = DBContactsBiz.getInstance(TaskNew.this)
					.loadFriendId(Long.valueOf(taskDetailEntity.getTaskAuditorId()));
			auditorUser.friendId = taskDetailEntity.getTaskAuditorId();
			if (contactsEntity != null) {
				auditorUser.userAlias = contactsEntity.getUserAlias();
				auditorUser.iconUrl = contactsEntity.getIconUrl();
			}
		}

		// If both a recording and a description exist, the text page is selected last and ends up
		// showing.
		if (!TextUtils.isEmpty(taskDetailEntity.getRecordUrl())) {// 录音路径
			recordView.setPlayPath(taskDetailEntity.getRecordUrl(), Integer.valueOf(taskDetailEntity.getVoiceTime()));
			vpState.setCurrentItem(0);
		}
		if (!TextUtils.isEmpty(taskDetailEntity.getTaskDesc())) {
			et_content.setEmojiText(taskDetailEntity.getTaskDesc());
			vpState.setCurrentItem(1);
		}

		// 保存分享数据
		taskShareResult = new ShareResult();
		// Each shared user ID is parsed as an int before widening to Long, so the stored values
		// must fit in 32 bits.
		taskShareResult.type = String.valueOf(taskDetailEntity.getShareType());
		taskShareResult.isShare = String.valueOf(taskDetailEntity.getIsShare());
		taskShareResult.shareUserList = new ArrayList<>();
		ArrayList<String> shareValueList = getStringData(taskDetailEntity.getShareValue());
		if (shareValueList != null && shareValueList.size() > 0) {
			for (int i = 0; i < shareValueList.size(); i++) {
				taskShareResult.shareUserList.add(Long.valueOf(Integer.parseInt(shareValueList.get(i))));
			}
		}

		// Draft image paths are comma-separated. Without them, an edited task shows the icon URLs
		// from its picture table.
		if (!TextUtils.isEmpty(taskDetailEntity.getImagePaths())) {
			ArrayList<String> cacheImageList = (ArrayList<String>) TaskDetailController.getInstance(this).parseStr2List(taskDetailEntity.getImagePaths(), ",");
			if (cacheImageList != null && cacheImageList.size() > 0) {
				imagePathList.clear();
				imagePathList.addAll(cacheImageList);
				setPictureAdapter();
			}
		} else {
		 	if (taskId != 0) {
		 		ArrayList<DBTaskPictureEntity> dbTaskPictureEntities = DbTaskPictureBiz.getInstance(this).loadAllData(taskId+"");
		 		if (dbTaskPictureEntities != null && dbTaskPictureEntities.size() > 0) {
		 			for(DBTaskPictureEntity entity : dbTaskPictureEntities) {
		 				if (!TextUtils.isEmpty(entity.getIconUrl())) {
		 					imagePathList.add(entity.getIconUrl());
		 				}
		 			}
		 			setPictureAdapter();
		 		}
		 	}
		}

		// Indicators and save colour are refreshed only after every field is loaded, since both
		// read that state.
		checkState();
		checkCanSave();// 验证提交按钮是否可点击

	}

	class TaskNewCallBack implements TaskDetailInterFaces {// 获取任务详情回调

		@Override
		public void updateReadIble() {

		}

		@Override
		public void taskDetailIble(int status) {
			// The status is not examined; the task is re-read from the database, and nothing is
			// shown if it is still missing.
			taskDetailEntity = DBTaskDetailBiz.getInstance(TaskNew.this).loadTaskId(taskId);
			if (taskDetailEntity != null) {
				showTaskData();
			}
		}
	}

	/**
	 * 点击提交时显示加载模式
	 */
	private void submitAdd() {
		// The file list is cleared so a second submit does not resend files from an earlier
		// attempt.
		fileList.clear();
		file = new File(recordView.getRecordPath());
		// An existing recording file with a length of 0 is rejected before the loading indicator
		// appears.
		if (file.isFile()) {// 录音保存
			if (recordView.getRecordTime() == 0) {
				MyToast(TaskNew.this, "语音不能为空！");
				return;
			}
			fileList.add(file);
		}
		loadingShow(this);// 显示加载

		// Pictures go to a background thread whose message returns files to handler. Without
		// pictures the request starts directly.
		if (imagePathList != null && imagePathList.size() > 0) {
			BitmapThreedTask.LoadlocalBitmapThread loadlocalBitmap = new BitmapThreedTask().new LoadlocalBitmapThread(
					TaskNew.this, imagePathList, handler);
			loadlocalBitmap.start();

		} else {
			httpReauest();
		}
	}

	/**
	 * Receives the File list from the picture thread, appends it after any recording, and
	 * continues with the upload. It is created on the main thread, so this runs on the UI thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ArrayList<File> list1 = (ArrayList<File>) msg.obj;
			for (int i = 0; i < list1.size(); i++) {
				File file = new File(list1.get(i), "");
				fileList.add(file);
			}
			httpReauest();
		};
	};

	/**
	 * 11 and 12 are also the request codes used for the people and share screens, so those returns
	 * pass through the same requestCode cases.
	 */
	private static final int CAMERA_TAKE = 11;
	private static final int CAMERA_SELECT = 12;
	private String imageFilePath = "temp.jpg";
	/**
	 * Upper bound on pictures per task; the chooser also receives it as "picInt".
	 */
	private int MAXIMAGE = 9;

	/**
	 * With files, the upload result arrives in uploadHandler. Without files, addSet runs directly
	 * with no recording URL and no picture URLs.
	 */
	private void httpReauest() {
		if (fileList != null && fileList.size() > 0) {
			UploadHttpController.getInstance().postResources(fileList,"task.schedule", uploadHandler);
		} else {
			addSet("", null);// 没有录音文件时 录音及图片均为空
		}
	}

	Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			UploadHttpController.UploadEntity uploadEntity = (UploadHttpController.UploadEntity) msg.obj;
			// A failed upload hides the loading indicator and stops. On success, the uploaded
			// voice and picture URLs are passed on.
			if (!uploadEntity.success) {
				loadingCancel();
				MyToast(TaskNew.this,getResources().getString(R.string.network_error));
			} else {
				addSet(uploadEntity.voiceUrl, uploadEntity.picUrls);
			}
		};
	};

	/**
	 * 保存事件
	 * @param recordUrl
	 *            录音路径
	 */
	@SuppressWarnings("deprecation")
	public void addSet(String recordUrl, List<String> picUrls) {
		// The task JSON goes into "taskDto" inside an outer object. Create requests add company
		// and department at both levels; updates send taskId instead.
		String taskTitle = etTitle.getText().toString().trim();// 标题
		String content = et_content.getText().toString().trim();// 内容

		// Fields are checked again because the upload happens between the click and this point.
		if (!checkSubData()) {
			loadingCancel();
		} else {
			org.json.JSONObject jsonTask = new org.json.JSONObject();
			org.json.JSONObject jsonObj = new org.json.JSONObject();
			try {
				jsonObj.put("userId",
						Long.valueOf(App.getInstance().getUserInfo().result.loginResultInfo.userId));
				if (taskId != 0) {
					jsonObj.put("taskId", taskId);
				} else {
					jsonObj.put("companyId",Long.valueOf(App.getInstance().getUserInfo().result.loginResultInfo.companyId));
					jsonObj.put("departmentId",Long.valueOf(App.getInstance().getUserInfo().result.loginResultInfo.departmentId));
				}

				jsonObj.put("taskTitle", taskTitle);

				// The handler comes from the first leader entry, falling back to the loaded task's
				// handler ID.
				if (addfriends1 != null && addfriends1.size() > 0) {
					jsonObj.put("taskHanderId", addfriends1.get(0).getFriendId());// 负责人id
				} else {
					jsonObj.put("taskHanderId",Long.valueOf(taskDetailEntity.getTaskHanderId()));
				}
				if (addfriends2 != null) {
					// A new task sends the full member list. An edit sends only the diff computed
					// in getChangeMembers.
					if (taskId == 0) {
						JSONArray arr = new JSONArray();
						for (DBContactsEntity friend : addfriends2) {
							arr.put(friend.getFriendId());
						}
						jsonObj.put("taskMemberArray", arr);// 参与人数组

					} else {
						if (addArray == null) {
							addArray = new JSONArray();
						}
						if (deleteArray == null) {
							deleteArray = new JSONArray();
						}
						jsonObj.put("taskAddMemberArray", addArray);// 增加的参与人数组
						jsonObj.put("taskDeleteMemberArray", deleteArray);// 删除的参与人数组
					}
				} else {// 日程传内容
					if (scheduleNoticeArray == null
							|| scheduleNoticeArray.size() == 0) {
					} else {
						JSONArray arr = new JSONArray();
						for (String noticeItem : scheduleNoticeArray) {
							arr.put(noticeItem);
						}
						jsonObj.put("scheduleNoticeArray", arr);
					}
				}

				if (picUrls != null && picUrls.size() > 0) {
					int length = picUrls.size();
					JSONArray array = new JSONArray();
					for (int i = 0; i < length; i++) {
						array.put(picUrls.get(i));
					}
					jsonObj.put("iconUrls", array);
				}

				if (auditorUser != null) {
					jsonObj.put("taskAuditorId",
							Long.valueOf(auditorUser.friendId));
				}
				// Time strings become second timestamps that are multiplied by 1000, the same
				// conversion saveDraftData uses.
				jsonObj.put("taskStartTime",
						ScheduleTimeUtils.timeToTimestamp(taskStartTime) * 1000);// 开始时间
				jsonObj.put("taskEndTime",
						ScheduleTimeUtils.timeToTimestamp(taskEndTime) * 1000);// 截止时间

				jsonObj.put("scheduleNotice", scheduleNotice);// 日程提醒
				jsonObj.put("noticeRate", noticeRate);// 提醒频率
				jsonObj.put("noticeTimeStr", noticeTimeStr);
				jsonObj.put("noticeTime", noticeTime);// 提醒时间
				int isUrgent;// 紧急关键字
				if (cbEmergency.isChecked()) {
					isUrgent = 2;
				} else {
					isUrgent = 1;
				}
				jsonObj.put("priority", isUrgent);

				// A recording takes priority: when a local file exists, the description is sent
				// empty with the recording length. Otherwise voiceTime is 0 and the text is sent.
				if (file.isFile()) {// 语音记录
					jsonObj.put("taskDesc", "");
					jsonObj.put("voiceTime", (long)recordView.getRecordTime());

				} else {
					jsonObj.put("voiceTime", 0L);// 语音时长
					jsonObj.put("taskDesc", content);// 任务描述

				}

				// recordUrl is "" when no files were uploaded, and in that case the field is left
				// out.
				if (!recordUrl.equals("")) {
					jsonObj.put("recordUrl", recordUrl);// 语音的url
				}

				// Without share settings, an empty user list and share type 0 are sent.
				if (taskShareResult != null) {
					JSONArray arr = new JSONArray();
					for (long userid : taskShareResult.shareUserList) {
						arr.put(userid);
					}
					jsonObj.put("shareUserList", arr);
					if (taskShareResult.type != null
							&& !taskShareResult.type.equals("")) {
						jsonObj.put("shareType",
								Integer.valueOf(taskShareResult.type));// 分享类型
					}

					jsonObj.put("isShare", taskShareResult.isShare);// 是否分享
				} else {
					jsonObj.put("shareUserList", new JSONArray());
					jsonObj.put("shareType", 0);// 分享类型
				}

				jsonTask.put("taskDto", jsonObj);

				jsonTask.put("userId",
						Long.valueOf(App.getInstance().getUserInfo().result.loginResultInfo.userId));

				StringEntity entity;
				// The outer object and the "updateTask" or "createTask" name are packed into one
				// entity by getEntity and posted to TASK_URL.
				if (taskId != 0) {
					entity = getEntity("updateTask",jsonTask);
				} else {
					jsonTask.put("companyId",
							Long.valueOf(App.getInstance().getUserInfo().result.loginResultInfo.companyId));
					jsonTask.put("departmentId",Long.valueOf(App.getInstance().getUserInfo().result.loginResultInfo.departmentId));
					entity = getEntity("createTask",jsonTask);
				}

				LogUtil.LuoYiLog().i("----" + entity.toString());

				aq.post(Constant.TASK_URL, "application/json",
						entity, org.json.JSONObject.class, new BaseAjaxCallback<org.json.JSONObject>(
								TaskNew.this) {

					@Override
					public void myCallback(String url, org.json.JSONObject json,
							AjaxStatus status) {

						loadingCancel();
						LogUtil.LuoYiLog().i("任务创建json:" + json);
						tvSave.setClickable(true);
						// Only a 200 response with a body counts, and a result status of "ERROR"
						// keeps the screen open. If reading that status throws JSONException, it
						// is printed and closeAct still runs.
						if (status.getCode() == 200 && json != null) {
							try {
								if (json.getJSONObject("result").get("status").equals("ERROR")){
									MyToast(TaskNew.this,"创建失败");
									return;
								}
							}  catch (JSONException e) {
								e.printStackTrace();
							}

							closeAct();
						} else {
							MyToast(TaskNew.this,
									getResources().getString(
											R.string.network_error));
						}

					}
				});

			} catch (Exception e1) {
				// Any exception while building the body only hides the loading indicator, with no
				// message shown.
				loadingCancel();
			}
		}

	}

	/**
	 * 文字输入框监听
	 */
	class TaskNewTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// The save colour follows every keystroke in both fields.
			checkCanSave();
			// Drafts are kept only for taskId 0. The title and content share this watcher and
			// save at lengths 10, 20, 30 and so on.
			if (taskId == 0) {// 发布才能保存缓存
				if (!TextUtils.isEmpty(s) && (s.length() % 10 == 0)) {// 每隔10个字保存一次
					saveDraftData();// 保存草稿
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		recordView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pending messages from the picture thread or the upload are dropped, so their handlers do
		// not act on a destroyed screen.
		recordView.onDestroy();
		handler.removeCallbacksAndMessages(null);
		uploadHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 点击取消
	 */
	private void quitSave() {
		// Edits to existing tasks, and screens with nothing entered, close at once. Otherwise the
		// user chooses whether to keep a draft.
		if (taskId != 0 || !canAlertSave()) {
			finish();
		} else {// 当前存在内容
			showDialog("目前有编辑的内容，是否存草稿", AllDialogListener.SAVECACHE);
		}
	}

	/**
	 * 保存草稿
	 */
	public void saveDraftData() {

		// Captures the whole form into NewTaskCache, using the same priority and millisecond time
		// rules as addSet; unset times are stored as 0.
		int priority;// 紧急关键字
		if (cbEmergency.isChecked()) {
			priority = 2;
		} else {
			priority = 1;
		}
		long taskStartTimeLong = 0;
		if (!TextUtils.isEmpty(taskStartTime)) {
			taskStartTimeLong = ScheduleTimeUtils
					.timeToTimestamp(taskStartTime) * 1000;
		}
		LogUtil.LuoYiLog().i(
				"开始时间:" + taskStartTimeLong + "--taskStartTime:"
						+ taskStartTime);
		long taskEndTimeLong = 0;
		if (!TextUtils.isEmpty(taskEndTime)) {
			taskEndTimeLong = ScheduleTimeUtils.timeToTimestamp(taskEndTime) * 1000;
		}
		LogUtil.LuoYiLog().i("结束时间:" + taskEndTimeLong + "--taskEndTime:" + taskEndTime);

		// 分享
		String type = "";
		String isShare = "";
		String shareUserList = "";
		// The share user list is stored through its toString form, e.g. "[3, 4]".
		if (taskShareResult != null) {
			type = taskShareResult.type;
			isShare = taskShareResult.isShare;
			shareUserList = taskShareResult.shareUserList + "";
		}

		String taskHanderId = "";
		String taskAuditorIconUrl = "";
		String taskAuditorName = "";
		if (auditorUser != null) {
			taskHanderId = auditorUser.friendId;
			taskAuditorIconUrl = auditorUser.iconUrl;
			taskAuditorName = auditorUser.userAlias;
		}
		String title = etTitle.getText().toString().trim();// 标题
		String content = et_content.getText().toString().trim();// 内容
		ArrayList<String> leaderList = DBContactsBiz.getInstance(TaskNew.this).getFriendIdEntity(addfriends1);
		String leader = getListStrData(leaderList);
		// 任务人
		ArrayList<String> friendIdEntity = DBContactsBiz.getInstance(this).getFriendIdEntity(addfriends2);
		// Member and schedule-notice lists are wrapped in brackets, while the leader and image
		// lists are stored without them.
		String taskMembers = "[" +getListStrData(friendIdEntity)+"]";

		String scheduleNoticeList = "[" + getListStrData(scheduleNoticeArray) + "]";
		// 图片
		String imagePaths = getListStrData(imagePathList);
		// 语音
		int recordTime = recordView.getRecordTime();
		// A missing recording path is stored as an empty string.
		String recordPath = recordView.getRecordPath();
		if (TextUtils.isEmpty(recordPath)) {
			recordPath = "";
		}

		NewTaskCache.saveTaskCache(TaskNew.this, title, leader, taskMembers,
				scheduleNoticeList, taskHanderId, taskStartTimeLong,
				taskEndTimeLong,
				scheduleNotice + "", noticeRate + "",
				noticeTimeStr, Long.valueOf(noticeTime + ""), priority + "",
				String.valueOf(recordTime), content, type, isShare,
				taskAuditorIconUrl, taskAuditorName, shareUserList, recordPath,
				imagePaths);

	}

	/**
	 * 验证提交的数据
	 */
	private boolean checkSubData() {
		// Checks run in a fixed order and only the first failure is shown: title, both times,
		// leader and auditor, then description or voice.
		boolean flag = false;
		String title = etTitle.getText().toString().trim();// 标题
		String content = et_content.getText().toString().trim();// 内容
		if (TextUtils.isEmpty(title)) {
			MyToast(TaskNew.this, "请输入任务标题");
		} else if (TextUtils.isEmpty(taskStartTime)
				|| TextUtils.isEmpty(taskEndTime)) {
			MyToast(TaskNew.this, "请选择开始或截止时间");

		}  else if (addfriends1.size() == 0
				|| TextUtils.isEmpty(auditorUser.friendId)) {
			MyToast(TaskNew.this, "请设置人员");

		} else {
			File file = new File(recordView.getRecordPath());// 进行录音btn限制
			// Passes when there is text or a local recording file. For a loaded task, a non-empty
			// record path also passes even without a local file.
			if ((taskDetailEntity == null || TextUtils.isEmpty(recordView.getRecordPath()))
					&& TextUtils.isEmpty(content) && !file.isFile()) {
				MyToast(TaskNew.this, "描述或语音不能为空！");
			} else {
				flag = true;
			}

		}

		return flag;
	}

	/**
	 * 验证当前是否有保存的数据
	 * @return
	 */
	private boolean canAlertSave() {
		// 现在页面有编辑内容时
		String title = etTitle.getText().toString().trim();// 标题
		String content = et_content.getText().toString().trim();// 内容
		File f = new File(recordView.getRecordPath());// 先获取语音
		// Any one entered item counts as content worth a draft, including the urgent flag, a time
		// range, leader plus members, share users or pictures.
		if (cbEmergency.isChecked()
				|| !TextUtils.isEmpty(title)
				|| !TextUtils.isEmpty(content)
				|| f.isFile()
				|| (!TextUtils.isEmpty(taskStartTime) && !TextUtils
				.isEmpty(taskEndTime)) || (addfriends1.size() != 0 && addfriends2.size() != 0)
				|| (taskShareResult != null && taskShareResult.shareUserList.size() != 0)
				|| (imagePathList != null && imagePathList.size() != 0)) {
			return true;
		}
		return false;
	}

	/**
	 * 验证提交按钮是否可点击
	 */
	private void checkCanSave() {
		// Only the text colour changes; clicks still go through checkSubData. This check needs
		// members and a start time, but not an end time or an auditor.
		String title = etTitle.getText().toString().trim();// 标题
		String content = et_content.getText().toString().trim();// 内容
		File f = new File(recordView.getRecordPath());// 先获取语音
		if (TextUtils.isEmpty(title)
				|| ((TextUtils.isEmpty(content) && !f.isFile()) && TextUtils
				.isEmpty(recordView.getRecordPath()))
				|| TextUtils.isEmpty(taskStartTime)
				|| addfriends1.size() == 0 || addfriends2.size() == 0) {
			tvSave.setTextColor(getResources().getColor(R.color.b0b0b0));
		} else {
			tvSave.setTextColor(getResources().getColor(R.color.be3c));
		}
	}

	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is handled, and it goes through the same draft prompt as the
		// cancel button; repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 重写此方法处理保存
			quitSave();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void OnRecordEnd() {
		// Recording ending or deletion changes whether a voice file exists, so the save colour is
		// refreshed.
		checkCanSave();
	}

	@Override
	public void OnRecordDelete() {
		checkCanSave();
	}

}
