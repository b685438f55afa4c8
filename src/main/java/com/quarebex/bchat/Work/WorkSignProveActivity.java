/*
 * Collects an attendance proof: the location text passed in when the screen opens, up to 9 camera
 * photos and a typed remark. Pressing submit does not upload anything here; it broadcasts
 * "signclick" with the photo paths and remark, then waits for a "SignProve" broadcast. That reply
 * closes the loading indicator and either shows a failure toast or opens the sign-in or sign-out
 * result screen and closes this one. The photo list is shared by the adapter, the camera result,
 * the submit action and the big-image viewer, which can hand back a shortened list. Leaving by the
 * back button or the back key returns RESULT_OK with "back" set to true.
 */
package com.quarebex.bchat.Work;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.view.HorizontalListView;
import com.quarebex.bchat.HttpController.UploadHttpController;
import com.quarebex.bchat.HttpController.WorkSignController;
import com.quarebex.bchat.Interfaces.WorkSignAttendanceOutCallBack;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.AttendanceSignEntitiy;
import com.quarebex.bchat.SeiviceReturn.WorkSignAttendaceOutEntity;
import com.quarebex.bchat.Work.Adapter.SimpleImageViewAdapter;
import com.quarebex.bchat.Work.TaskCenter.TaskPicScrollNotice;
import com.quarebex.bchat.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.work_sign_prove_layout)
public class WorkSignProveActivity extends ParentActivity {

	@ViewById(R.id.actionbar_title)
	TextView actionbarTitle;
	@ViewById(R.id.sign_top_ib_left)
	ImageButton signTopIbLeft;
	@ViewById(R.id.sign_top_btn_right)
	Button signTopBtnRight;
	@ViewById(R.id.work_sign_loaction_hint_tv)
	TextView workSignLoactionHintTv;
	@ViewById(R.id.et_prove_body)
	EditText etProveBody;
	@ViewById(R.id.ib_photo)
	Button ibPhoto;
	@ViewById(R.id.tv_photo_hint)
	TextView tvPhotoHint;
	@ViewById(R.id.hlv_photo)
	HorizontalListView hlvPhoto;

	public final int REQUESTCODE = 1;
	private static final int BAIDU_MAP = 2;
	private static final int DEL_IMAGE_PHOTO = 3;
	/**
	 * Name of the photo most recently requested from the camera. Case 2 sets it just before
	 * launching the camera, and onResult joins it to Constant.PATH, so the two must stay in step.
	 */
	private String imageFilePath = "temp.jpg";
	/**
	 * Absolute photo paths in capture order. The adapter built in setPictureAdapter holds this
	 * same list, so adding to it and notifying is enough to refresh the strip.
	 */
	private ArrayList<String> imagePathList = new ArrayList<String>();
	private SimpleImageViewAdapter pictureAdapter;// 图片

	private ReceiveBroadCast receiveBroadCast;

	@AfterViews
	void initView() {
		actionbarTitle.setText("考勤证明");
		signTopBtnRight.setText("提交");
		// The receiver gets the submit outcome; it is registered here and unregistered in
		// onDestroy.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SignProve");
		registerReceiver(receiveBroadCast, intentFilter);

		// A missing or empty "workSignAdd" extra is replaced by a prompt asking the user to locate
		// again.
		loactionName = getIntent().getStringExtra("workSignAdd");
		if (loactionName == null || loactionName.equals(""))
			loactionName = "无法获取您的位置信息，请重新定位!";
		signTopIbLeft.setOnClickListener(new WorkSignOnClick(0));
		signTopBtnRight.setOnClickListener(new WorkSignOnClick(1));
		ibPhoto.setOnClickListener(new WorkSignOnClick(2));
		initShowData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiveBroadCast);
	}

	/** 初始化数据 */
	private void initShowData() {
		workSignLoactionHintTv.setText(loactionName);
	}

	@OnActivityResult(REQUESTCODE)
	void onResult(int resultCode, Intent data) {
		// Only a confirmed capture adds a path, for example Constant.PATH + "20150105_031530.jpg".
		if (resultCode == RESULT_OK) {
			String path = Constant.PATH + imageFilePath;
			imagePathList.add(path);
			setPictureAdapter();
		}
	}

	@OnActivityResult(DEL_IMAGE_PHOTO)
	void onDelPhotoResult(int resultCode, Intent data) {
		// The viewer returns its own list under "file", so the adapter is rebuilt around that new
		// list object.
		imagePathList = data.getExtras().getStringArrayList("file");
		pictureAdapter = new SimpleImageViewAdapter(this, imagePathList);
		hlvPhoto.setAdapter(pictureAdapter);
	}

	/** 在百度地图里面选择了位置 */
	@OnActivityResult(BAIDU_MAP)
	void onBaiDuResult(int resultCode, Intent data) {
		// A missing coordinate defaults to 0 and is stored as the text "0.0".
		loactionName = data.getStringExtra("LOC");
		dyLong = String.valueOf(data.getDoubleExtra("dyLong", 0));
		dyLat = String.valueOf(data.getDoubleExtra("dyLat", 0));
		workSignLoactionHintTv.setText(loactionName);
	}

	/** 设置图片适配器，并且显示 */
	private void setPictureAdapter() {
		// On the first photo, the hint is hidden, the strip is shown and the adapter and click
		// listener are attached once. Later photos only need a notify, because the adapter holds
		// the same list.
		if (pictureAdapter == null) {
			tvPhotoHint.setVisibility(View.GONE);
			hlvPhoto.setVisibility(View.VISIBLE);
			pictureAdapter = new SimpleImageViewAdapter(this, imagePathList);
			hlvPhoto.setAdapter(pictureAdapter);
			hlvPhoto.setOnItemClickListener(new ImageClick());
		} else {
			pictureAdapter.notifyDataSetChanged();
		}
		// From the fourth photo on, the scroll guide opens unless the stored "taskpicguide" value
		// is "true".
		if (imagePathList != null && imagePathList.size() > 3) {
			String guideString = GetServiceData("taskpicguide");
			if (!"true".equals(guideString)) {
				jump(TaskPicScrollNotice.class);
			}
		}

	}

	private void showDialog(String content) {
		CustomDialog dialog = new CustomDialog(content, "确定");
		dialog.show(getFragmentManager(), "WorkSign");
	}

	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be an UploadEntity. On failure, loading is cancelled and a network
			// error is shown. On success, the uploaded picture URLs go with the built record to
			// attendanceAttest.
			UploadHttpController.UploadEntity uploadEntity = (UploadHttpController.UploadEntity) msg.obj;
			if (!uploadEntity.success) {
				loadingCancel();
				MyToast(WorkSignProveActivity.this,
						getResources().getString(R.string.network_error));
				return;
			}
			AttendanceSignEntitiy attendanceSignEntitiy = getAttendanceSignData();
			WorkSignController.getInstance(WorkSignProveActivity.this)
					.attendanceAttest(aq, attendanceSignEntitiy,
							uploadEntity.picUrls,
							new WorkSignAttendanceOut());
		}
	};

	public class ReceiveBroadCast extends BroadcastReceiver {
		/** Called when the BroadcastReceiver is receiving an Intent broadcast. */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the loading indicator shown by submit.
			loadingCancel();
			// The received intent is reused, so the result screen gets all of its extras. A "type"
			// of 0 or missing opens the sign-in result screen; any other value opens the sign-out
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (!intent.getStringExtra("status").equals("SUCCESS")) {
				MyToast(WorkSignProveActivity.this, "提交失败了！");
			} else {
				if (intent.getIntExtra("type", 0) == 0) {
					intent.setClass(WorkSignProveActivity.this,
							WorkSignResultInActivity_.class);
				} else {
					intent.setClass(WorkSignProveActivity.this,
							WorkSignResultExitActivity_.class);
				}
				startActivity(intent);
				finish();
			}
		}
	}

	/** 页面按钮的点击监听 */
	class WorkSignOnClick implements View.OnClickListener {
		/**
		 * 0 is back, 1 is submit, 2 is the camera and 3 is the location picker.
		 */
		int number;

		public WorkSignOnClick(int number) {
			this.number = number;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (number) {
			case 0:
				intent = new Intent();
				intent.putExtra("back", true);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 1:
				// Submitting needs at least one photo.
				if (imagePathList.size() == 0) {
					showDialog("总得拍点什么证明下您在公司吧~");
					return;
				}
				String remark = etProveBody.getText().toString().trim();
				// Stays visible until ReceiveBroadCast gets the "SignProve" reply.
				loadingShow(WorkSignProveActivity.this);
				/*
				 * 发送广播，由接收方上传证明
				 */
				intent = new Intent();
				intent.putStringArrayListExtra("proveImageList", imagePathList);
				intent.putExtra("proveRemark", remark);
				intent.setAction("signclick");
				sendBroadcast(intent);

				break;
			case 2:
				// Nine photos is the limit.
				if (imagePathList.size() >= 9)
					MyToast(WorkSignProveActivity.this, "最多只能拍9张照片");
				else {
					try {
						intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The name comes from the current time with "hh" (12-hour), for example
						// "20150105_031530.jpg".
						imageFilePath = DateFormat.format(
								"yyyyMMdd_hhmmss",
								Calendar.getInstance(Locale.CHINA))
								+ ".jpg";
						// The camera writes the full image to this file, so onResult ignores the
						// returned data.
						Uri imageUri = Uri.fromFile(new File(Constant.PATH,
								imageFilePath));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, REQUESTCODE);
					} catch (ActivityNotFoundException e) {
						MyToast(getApplicationContext(), "系统拒绝使用照相机！");
					}
				}
				break;
			case 3:// 定位地址的点击事件
				intent = new Intent(WorkSignProveActivity.this, QXLocation.class);
				startActivityForResult(intent, BAIDU_MAP);
				break;
			}
		}
	}

	class ImageClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (imagePathList == null || imagePathList.size() == 0)
				return;
			// 字符串构造成：file://地址的形式
			ArrayList<String> urlLists = new ArrayList<String>();
			for (String pastURL : imagePathList) {
				String newURL = "file://" + pastURL;
				urlLists.add(newURL);
			}
			Intent intent = new Intent(WorkSignProveActivity.this,
					LookBigImageActivity.class);
			intent.putStringArrayListExtra("urlLists", urlLists);
			intent.putExtra("position", position);
			intent.putExtra("IM", "CreatePirture");
			WorkSignProveActivity.this.startActivityForResult(intent,
					DEL_IMAGE_PHOTO);
		}

	}

	/** 考勤证明的返回 */
	class WorkSignAttendanceOut implements WorkSignAttendanceOutCallBack {

		@Override
		public void attendanceSuccess() {

		}

		@Override
		public void attendanceOutIble(WorkSignAttendaceOutEntity outEntity) {

		}

	}

	/**
	 * Coordinates as text from the map picker result; they stay empty until that result arrives.
	 */
	private String dyLong = "";
	private String dyLat = "";
	/**
	 * Builds the record sent alongside the uploaded picture URLs, filling each field from the
	 * literal values below.
	 */
	private AttendanceSignEntitiy getAttendanceSignData() {
		AttendanceSignEntitiy attendanceSignEntitiy = new AttendanceSignEntitiy();
		attendanceSignEntitiy.setUserId(2043l);// user端id
		attendanceSignEntitiy.setId("");
		attendanceSignEntitiy.setCompanyId(11l);// companyId
		attendanceSignEntitiy.setAddress("上海徐汇区");// 加签到地址
		attendanceSignEntitiy.setSignAddressId(1l);// 加签到地址 id
		attendanceSignEntitiy.setSignLongitude(1231.11);// 加签到地址经度
		attendanceSignEntitiy.setSignLatitude(1231.11);// 加签到地址纬度

		attendanceSignEntitiy.setSignTimeScheduleId(1l);// 签到日程id
		attendanceSignEntitiy.setOffsetTime(1231321l);// 签到地址相对于日程时间偏移分钟数
		attendanceSignEntitiy.setTargetDay(1420453193l);// 当天零点unix时间戳
		attendanceSignEntitiy.setType(0);
		attendanceSignEntitiy.setSignTime(1420453193l);// 实际打卡时间时间戳
		attendanceSignEntitiy.setEmpId(2303l);// 员工id
		attendanceSignEntitiy.setSignPolicyId(12l);// 班次id
		attendanceSignEntitiy.setStatus(3);
		attendanceSignEntitiy.setSyncType(0);// 同步来源
		attendanceSignEntitiy.setWorkingHours(12345l);// 工作时长
		attendanceSignEntitiy.setRemark("我现在在上班的路上");// 备注
		attendanceSignEntitiy.setSignInTimeSetting(3456789l);// 上班签到时间戳
		attendanceSignEntitiy.setSignOutTimeSetting(3456789l);// 下班签到时间戳

		return attendanceSignEntitiy;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event behaves like the back button and sets "back" to true;
		// repeated events fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("back", true);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Text shown in the location hint; set from the launch extra and replaced by the map picker
	 * result.
	 */
	private String loactionName;
	private long workSignLongitude;
	private long workSignLatitude;
	private BDLocation bDLocation;

}
