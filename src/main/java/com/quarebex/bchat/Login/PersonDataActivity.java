/*
 * Loads the current user's profile through PersonDataContrller, shows it, and lets the user change
 * each field. Taps on name, job, phone, email or sex open PersonDataEditActivity with the
 * serialized user info; a birthday is picked in a date dialog and sent straight to
 * updatePresonData. A new avatar goes from the camera or a gallery pick to the system crop screen,
 * is saved as a JPEG at a fixed path, and is handed by a Handler message to uploadFile. Every
 * controller reply lands in PersonDataCallBack: uploads and updates trigger a fresh load, and each
 * load stores userInfoEntity and then either redraws the screen or, when finishFalg is set,
 * returns the data and closes. Most actions do nothing until a load has filled userInfoEntity.
 */
package com.quarebex.bchat.Login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.HttpController.PersonDataContrller;
import com.quarebex.bchat.Interfaces.PresonDataInterfaces;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.FileUploadState;
import com.quarebex.bchat.SeiviceReturn.UserInfoEntity;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CircleImageView;
import com.quarebex.bchat.widget.ShowPhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 个人信息页
 *
 */
public class PersonDataActivity extends ParentActivity {
	public boolean isEdit = false;

	private TextView personDataBirthdayTv, personDataSexTv, personDataNameTv,
			personDataJobTv, personDataPhoneTv, personDataEmailTv;

	private CircleImageView personDataHeadCiv;
	private ShowPhotoView personDataShowSpv;

	/**
	 * Last profile received from getPresonData; null until the first callback, so every action
	 * checks the whole result.userInfos chain before using it.
	 */
	public UserInfoEntity userInfoEntity;

	//头像处理
	private File sdCard;
	/**
	 * Created in initData; it only reacts to CROP_PIC messages, whose obj is the saved avatar path
	 * to upload.
	 */
	private Handler handler;
	/**
	 * Request codes for startActivityForResult; CROP_PIC is also reused as the what of the handler
	 * message that starts the upload.
	 */
	private final static int CAMERA_TAKE = 1, CAMERA_SELECT = 2, CROP_PIC = 3,
			EDIT_PERSON = 4;
	/**
	 * File name of the last camera shot, set in startRequestCamera and read back in
	 * onActivityResult to rebuild the photo path, so it must be set before the camera returns.
	 */
	public String name;
	/**
	 * Labels shown for the server sex codes "0" and "1".
	 */
	private final String MAN = "男", WOMAN = "女";
	private final static char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();
	/**
	 * Every cropped avatar is written to this one file, replacing the previous one.
	 */
	private String head_pic = "head_pic.jpg";

	private boolean finishFalg = false; //获取数据后是否直接返回结果并关闭


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_data_act);
		aq.id(R.id.actionbar_title).text("个人信息");
		// Views and the handler are set up before the load starts, because its callback writes
		// into the views.
		initView();
		initData();

		getPersonDatas();
	}

	public void initView() {
		ImageButton personDataBackIv = (ImageButton) findViewById(R.id.white_top_ib_left);
		personDataBirthdayTv = (TextView) findViewById(R.id.person_data_birthday_tv);
		personDataSexTv = (TextView) findViewById(R.id.person_data_sex_tv);
		personDataNameTv = (TextView) findViewById(R.id.person_data_name_tv);
		personDataJobTv = (TextView) findViewById(R.id.person_data_job_tv);
		personDataPhoneTv = (TextView) findViewById(R.id.person_data_phone_tv);
		personDataEmailTv = (TextView) findViewById(R.id.person_data_email_tv);

		RelativeLayout personDataHeadRl = (RelativeLayout) findViewById(R.id.person_data_head_rl);
		personDataShowSpv = (ShowPhotoView) findViewById(R.id.person_data_show_spv);
		personDataHeadCiv = (CircleImageView) findViewById(R.id.person_data_head_civ);
		// The popup's callbacks decide between the camera and the gallery picker.
		personDataShowSpv.setPopupShowListener(new PersonDataOnPopupWindow());
		
		// Each listener carries an index that onClick switches on: 0 back, 1 avatar chooser, 2 to
		// 5 and 7 edit screens, 6 birthday dialog, 8 large avatar view.
		personDataBackIv.setOnClickListener(new PersonDataOnClickListener(0));
		personDataHeadRl.setOnClickListener(new PersonDataOnClickListener(1));
		personDataNameTv.setOnClickListener(new PersonDataOnClickListener(2));
		personDataJobTv.setOnClickListener(new PersonDataOnClickListener(3));
		personDataPhoneTv.setOnClickListener(new PersonDataOnClickListener(4));
		personDataEmailTv.setOnClickListener(new PersonDataOnClickListener(5));
		personDataBirthdayTv.setOnClickListener(new PersonDataOnClickListener(
				6));
		personDataSexTv.setOnClickListener(new PersonDataOnClickListener(7));
		// 跳转到大图查看页面
		personDataHeadCiv.setOnClickListener(new PersonDataOnClickListener(8));
	}

	public void initData() {
		sdCard = new File(Constant.PATH_HEAD, head_pic);
		// dispatchMessage is overridden directly and then hands off to handleMessage; only
		// CROP_PIC does anything.
		handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case CROP_PIC:
					String picPath = (String) msg.obj;
					PersonDataContrller.getInstance(PersonDataActivity.this)
							.uploadFile(aq, picPath,
									new PersonDataCallBack());
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 获取个人数据
	 */
	private void getPersonDatas() {
		// The reply arrives in PersonDataCallBack.getPresonDataIble.
		PersonDataContrller.getInstance(PersonDataActivity.this).getPresonData(
				aq, new PersonDataCallBack());
	}

	/**
	 * 更新个人数据
	 */
	private void updatePersonDatas(String birthday) {
		// Only reached from showPicker, which has already checked that a profile is loaded. The
		// current designer and email are sent with the new birthday, while the other positions are
		// passed as null. The reply goes to updatePresonDataIble, which reloads the profile.
		UserInfoEntity.Result.UserInfo userInfoes = userInfoEntity.result.userInfos;
		PersonDataContrller.getInstance(PersonDataActivity.this)
				.updatePresonData(aq, userInfoes, null, userInfoes.designer,
						birthday, null, null, userInfoes.email,
						new PersonDataCallBack());
	}

	class PersonDataOnClickListener implements View.OnClickListener {
		int number;

		public PersonDataOnClickListener(int number) {
			this.number = number;
		}

		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:// 返回
				finish();
				break;
			case 1:// 弹出头像选择框
				if (userInfoEntity == null || userInfoEntity.result == null
						|| userInfoEntity.result.userInfos == null) {
					return;
				}
				// A popup that is already open is not shown again; the keyboard is hidden first so
				// it does not cover the popup.
				if (!personDataShowSpv.isChoiceShow()) {
					HideSoftKeyboard();
					personDataShowSpv.showChoicePop();
				}
				break;
			case 2:// 姓名修改跳转
				// The personType passed on is 1 name, 2 job, 3 phone, 4 email, 5 sex.
				intentJump(1);
				break;
			case 3:// 职业修改跳转
				intentJump(2);
				break;
			case 4:// 电话修改跳转
				intentJump(3);
				break;
			case 5:// 邮箱修改跳转
				intentJump(4);
				break;
			case 6:// 生日修改
				showPicker();
				break;
			case 7:// 性别修改跳转
				intentJump(5);
				break;
			case 8:// 头像大图查看
				if (userInfoEntity == null || userInfoEntity.result == null
						|| userInfoEntity.result.userInfos == null) {
					return;
				}
				UserInfoEntity.Result.UserInfo userInfoes = userInfoEntity.result.userInfos;
				Intent intent = new Intent(PersonDataActivity.this,
						LookBigImageActivity.class);
				ArrayList<String> urlLists = new ArrayList<String>();
				// The viewer gets a one-item list holding the large-size URL and starts at
				// position 0.
				urlLists.add(Utils.GetBigURL(userInfoes.userIcon));
				intent.putExtra("urlLists", urlLists);
				intent.putExtra("position", 0);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Passes the loaded UserInfo and a personType to the edit screen under EDIT_PERSON.
	 * onActivityResult has no EDIT_PERSON case, so a RESULT_OK reply does nothing there, and any
	 * other result code reloads the profile.
	 */
	public void intentJump(int type) {
		Intent intent = new Intent(PersonDataActivity.this,
				PersonDataEditActivity.class);
		Bundle mBundle = new Bundle();
		if (userInfoEntity == null || userInfoEntity.result == null
				|| userInfoEntity.result.userInfos == null) {
			return;
		}
		mBundle.putSerializable("userInfoObject",
				userInfoEntity.result.userInfos);
		intent.putExtras(mBundle);
		intent.putExtra("personType", type);
		startActivityForResult(intent, EDIT_PERSON);
	}

	/**
	 * 显示数据
	 */
	private void showData() {
		if (userInfoEntity == null || userInfoEntity.result == null
				|| userInfoEntity.result.userInfos == null) {
			return;
		}
		UserInfoEntity.Result.UserInfo userInfoes = userInfoEntity.result.userInfos;
		// 头像
		ImageLoader.getInstance().displayImage(userInfoes.userIcon,
				personDataHeadCiv);

		System.out.println("头像：" + userInfoes.userIcon);

		// 昵称
		personDataNameTv.setText(userInfoes.userAlias);
		// 职业
		personDataJobTv.setText(userInfoes.designer);
		// 所属部门
		if (!userInfoes.departmentName.equals("未分配部门员工"))
			aq.id(R.id.tvDepartment).text(userInfoes.departmentName);
		// 生日
		personDataBirthdayTv.setText(userInfoes.birthday);
		// 性别
		if (userInfoes.sex.equals("0")) {
			personDataSexTv.setText(MAN);
		} else if (userInfoes.sex.equals("1")) {
			personDataSexTv.setText(WOMAN);
		}
		// 电话
		personDataPhoneTv.setText(userInfoes.iphoneNumber);
		// 邮箱
		personDataEmailTv.setText(userInfoes.email);
	}
	
	/**
	 * Sends the loaded UserInfo back with result code 23 and closes; it needs userInfoEntity to be
	 * loaded.
	 */
	private void setResult(){
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("userInfoObject",
				userInfoEntity.result.userInfos);
		intent.putExtras(mBundle);
		setResult(23, intent);
		finish();
	}

	class PersonDataOnPopupWindow implements ShowPhotoView.OnPopupWindow {
		@Override
		public void startRequestCamera() {
			personDataShowSpv.closeChoicePop();
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The name comes from the current time and is kept in the field, because the
				// camera result carries no path.
				name = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";
				// EXTRA_OUTPUT makes the camera write the full image to this file, not into the
				// result intent.
				Uri imageUri = Uri.fromFile(new File(Constant.PATH_HEAD, name));
				// 指定照相机拍照后照片存储的路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, CAMERA_TAKE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void startRequestImage() {
			personDataShowSpv.closeChoicePop();
			Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getIntent.setType("image/*");
			Intent pickIntent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickIntent.setType("image/*");
			// The chooser offers GET_CONTENT first and PICK as an extra choice; both return a
			// content URI in data.getData().
			Intent chooserIntent = Intent.createChooser(getIntent,
					"Select Image");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Intent[] { pickIntent });
			startActivityForResult(chooserIntent, CAMERA_SELECT);
		}

		@Override
		public void closePopupWindow() {
			personDataShowSpv.closeChoicePop();
		}
	}

	/**
	 * 生日选择器
	 */
	private void showPicker() {
		if (userInfoEntity == null || userInfoEntity.result == null
				|| userInfoEntity.result.userInfos == null) {
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("请选择生日");
		View view = LayoutInflater.from(this).inflate(
				R.layout.data_picker_dialog, null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		// The dialog is 85% of the screen width; on a 1080 px wide screen that is 918 px.
		lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
		dialogWindow.setAttributes(lp);
		dialog.show();
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datePicker);
		UserInfoEntity.Result.UserInfo userInfoes = userInfoEntity.result.userInfos;
		// The birthday is expected as year-month-day separated by "-"; the month is reduced by one
		// because DatePicker months start at 0, so "1990-5-7" becomes updateDate(1990, 4, 7).
		if (userInfoes.birthday != null && !userInfoes.birthday.equals("")) {
			String[] date = userInfoes.birthday.split("-");
			datePicker.updateDate(Integer.parseInt(date[0]),
					Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
		}
		Button closebtn = (Button) view.findViewById(R.id.closeBtn);
		closebtn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				if (null != datePicker) {
					// nowCalen is tomorrow at the current time; calen is the chosen day, built
					// slightly later. A date is accepted only if tomorrow is after it. Today
					// passes, because calen is today; picking tomorrow fails, because calen's time
					// is a few milliseconds later than nowCalen's.
					Calendar nowCalen = Calendar.getInstance();
					nowCalen.set(Calendar.DAY_OF_MONTH,
							nowCalen.get(Calendar.DAY_OF_MONTH) + 1);// 当前日期
					Calendar calen = Calendar.getInstance();
					calen.set(Calendar.YEAR, datePicker.getYear());
					calen.set(Calendar.MONTH, datePicker.getMonth());
					calen.set(Calendar.DATE, datePicker.getDayOfMonth());
					if (nowCalen.after(calen)) {
						// Shown and sent without zero padding, for example 1990-5-7, matching the
						// format parsed above.
						personDataBirthdayTv.setText(datePicker.getYear() + "-"
								+ (datePicker.getMonth() + 1) + "-"
								+ datePicker.getDayOfMonth());
						updatePersonDatas(datePicker.getYear() + "-"
								+ (datePicker.getMonth() + 1) + "-"
								+ datePicker.getDayOfMonth());
						dialog.dismiss();
					} else {
						MyToast(PersonDataActivity.this, "暂未开启穿越到未来的功能");
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK goes on to the switch; a cancel or any other result code reloads the
		// profile.
		if (resultCode == RESULT_OK) {
			Uri uri;
			switch (requestCode) {
			case CAMERA_TAKE:// 拍照获取
			{
				// Rebuilt from name, because the camera wrote the photo to that file.
				String path = Constant.PATH_HEAD + "/" + name;
				File file = new File(path);
				uri = Uri.fromFile(file);
				startPhotoZoom(uri);
				break;
			}
			case CAMERA_SELECT:// 弹出选择器获取
			{
				if (data != null) {
					uri = data.getData();
					startPhotoZoom(uri);
				}
				break;
			}
			// 处理头像剪裁
			case CROP_PIC:
				// With return-data set, the crop screen returns the bitmap in the "data" extra. It
				// is written as a quality-100 JPEG over sdCard. dealPic runs whenever data is
				// non-null, even if extras is null.
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						if (photo == null) {
							MyToast(PersonDataActivity.this, "头像保存失败");
							return;
						}
						try {
							FileOutputStream outStream = new FileOutputStream(
									sdCard);
							photo.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
							outStream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							MyToast(PersonDataActivity.this, "头像保存失败");
							return;
						} catch (IOException e) {
							e.printStackTrace();
							MyToast(PersonDataActivity.this, "头像保存失败");
							return;
						}
					}
					String headpath = Constant.PATH_HEAD + "/" + head_pic;
					dealPic(headpath);
				}
				break;
			}
		} else {
			getPersonDatas();
		}
	}

	/**
	 * 裁剪头像
	 *
	 */
	private void startPhotoZoom(Uri uri) {
		try {
			// Asks the crop screen for a 1:1 square of 150 by 150 pixels returned inline. If no
			// app handles the action, the exception is caught and a toast asks the user to check
			// the camera.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1); // 设置裁剪框的比例为1：1
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 150); // 输出的尺寸
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CROP_PIC);
		} catch (Exception e) {
			Toast.makeText(this, "请检查相机功能是否正常", 1000).show();
			e.printStackTrace();
		}
	}

	/**
	 * Posts the path to the handler as a CROP_PIC message; the handler then starts the upload.
	 */
	private void dealPic(String path) {
		Message message = new Message();
		message.obj = path;
		message.what = CROP_PIC;
		handler.sendMessage(message);
	}

	/**
	 * One callback type serves the load, upload and update requests.
	 */
	class PersonDataCallBack implements PresonDataInterfaces {
		@Override
		public void getPresonDataIble(UserInfoEntity userInfo) {
			userInfoEntity = userInfo;
			//需要直接返回结果时不再刷新界面
			if(finishFalg){
				setResult();
				return;
			}
			
			showData();
			
		}

		/**
		 * 图片上传成功
		 */
		@Override
		public void presonDataIble(FileUploadState uploadState) {
			// The app's cached login icon URL changes only when the whole upload result chain is
			// non-null; the profile reloads either way.
			if(uploadState != null && uploadState.result != null
					&& uploadState.result.updateResult != null)
				app.getUserInfo().result.loginResultInfo.userIconUrl = uploadState.result.updateResult.iconUrl;

			getPersonDatas();
		}

		@Override
		public void updatePresonDataIble() {
			// Reloads so the screen shows the values stored on the server after the update.
			getPersonDatas();
		}

	}

}
