/*
 * Collects an out-of-office proof (address, coordinates, a remark and up to nine photos) and
 * submits it. The starting location comes from intent extras and can be replaced by picking one in
 * QXLocation. Photos are captured into Constant.PATH. On submit with photos, BitmapThreedTask
 * processes them on a worker thread and reports to handler; handler uploads the files and
 * UploadHttpController reports to uploadHandler; uploadHandler turns the returned URLs into imgs
 * and calls getOutData. getOutData posts the signOut request and, on SUCCESS, opens
 * WorkSignOutSucceed_ and finishes. Without photos, getOutData is called directly with null.
 */
package com.quarebex.bchat.Work;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.view.HorizontalListView;
import com.quarebex.bchat.HttpController.UploadHttpController;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.Other.WorkPicScrollNotice;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SharedPreferencesUtils;
import com.quarebex.bchat.Work.Adapter.SimpleImageViewAdapter;
import com.quarebex.bchat.utils.BitmapThreedTask;
import com.quarebex.bchat.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外出页面
 * 
 */
@SuppressLint("HandlerLeak")
@EActivity(R.layout.work_sign_out_layout)
public class WorkSignOutActivity extends ParentActivity {

	private SimpleImageViewAdapter pictureAdapter;
	@ViewById
	TextView actionbar_title;
	@ViewById
	Button sign_top_btn_right;
	@ViewById
	HorizontalListView hlv_photo;
	@ViewById
	EditText et_prove_body;
	@ViewById
	RelativeLayout layout_address;
	@ViewById
	TextView tv_add_hint,tv_photo_hint;

	/**
	 * Request codes that route each activity result to its own handler method.
	 */
	private static final int IMAGE_PHOTOGRAPH_RETURN = 1;
	private static final int BAIDU_MAP = 2;
	private static final int DEL_IMAGE_PHOTO = 3;

	private String title;
	/**
	 * Overwritten with a new name on each capture. onPhotoGraphResult reads it, so it always
	 * refers to the latest capture.
	 */
	private String imageFilePath = "temp.jpg";

	/**
	 * Processed photo files, refilled each time handler receives a result.
	 */
	public List<File> listImageFiles = new ArrayList<File>();

	/**
	* 经度
	*/
	private double dyLong = 0;

	/**
	* 纬度
	*/
	private double dyLat = 0;

	/**
	 * Local paths of captured photos. The picture adapter, the nine-photo limit and the preview
	 * screen all share this list.
	 */
	private ArrayList<String> imagePathList = new ArrayList<String>();


	@AfterViews
	void initView() {
		actionbar_title.setText("外出证明");
		sign_top_btn_right.setText("提交");
		// Coordinates default to 0 when the extras are missing.
		title = getIntent().getStringExtra("outAddress");
		dyLong = getIntent().getDoubleExtra("outLongitude", 0);
		dyLat = getIntent().getDoubleExtra("outLatitude", 0);
		tv_add_hint.setText(title);
		layout_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkSignOutActivity.this, QXLocation.class);
				startActivityForResult(intent, BAIDU_MAP);
			}
		});
	}

	@OnActivityResult(IMAGE_PHOTOGRAPH_RETURN)
	void onPhotoGraphResult(int resultCode, Intent data) {
		// This returns only when the capture did not succeed. Otherwise the check below decides
		// whether a photo is added.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera was told to write to this path in OnClickPhotoGraph. The isFile check skips
		// the case where no file was written.
		String path = Constant.PATH + imageFilePath;
		File file = new File(path);
		if (file.isFile()) {
			imagePathList.add(path);
			setPictureAdapter();
		}
	}

	@OnActivityResult(BAIDU_MAP)
	void onBaiDuResult(int resultCode, Intent data) {
		// No result data, for example after backing out of the picker, keeps the previous address
		// and coordinates.
		if(data!=null){
			title = data.getStringExtra("LOC");
			dyLong = data.getDoubleExtra("dyLong", 0);
			dyLat = data.getDoubleExtra("dyLat", 0);
			tv_add_hint.setText(title);
		}
	}

	@OnActivityResult(DEL_IMAGE_PHOTO)
	void onDelPhotoResult(int resultCode, Intent data) {
		// The preview screen returns the remaining paths after any deletions. A new adapter is
		// built because the list reference itself changes.
		imagePathList = data.getExtras().getStringArrayList("file");
		pictureAdapter = new SimpleImageViewAdapter(this, imagePathList);
		hlv_photo.setAdapter(pictureAdapter);
	}

	private void setPictureAdapter() {
		// The first photo hides the hint, shows the strip and attaches the click handler; later
		// photos only refresh the adapter.
		if (pictureAdapter == null) {
			tv_photo_hint.setVisibility(View.GONE);
			hlv_photo.setVisibility(View.VISIBLE);
			pictureAdapter = new SimpleImageViewAdapter(this, imagePathList);
			hlv_photo.setAdapter(pictureAdapter);
			hlv_photo.setOnItemClickListener(new ImageClick());
		} else {
			pictureAdapter.notifyDataSetChanged();
		}

		// After more than three photos, the guide screen opens on every addition until the
		// "workpicguide" value reads "true".
		if (imagePathList != null && imagePathList.size() > 3 && !"true".equals(GetServiceData("workpicguide"))) {
			jump(WorkPicScrollNotice.class);
		}
	}

	/**
	* 向服务端提交外出信息
	* @param  imgs 外出照片
	*/
	private void getOutData(final JSONArray imgs) {
		String companyId = "";

		/** 获取自身id */
		String strUserId = "";
		if (app != null && app.getUserInfo() != null && app.getUserInfo().result != null && app.getUserInfo().result.loginResultInfo != null) {
			strUserId = app.getUserInfo().result.loginResultInfo.userId;
			companyId = app.getUserInfo().result.loginResultInfo.companyId;
		}

		// Falls back to the stored company id when the login info gives none or "0".
		if (TextUtils.isEmpty(companyId) || companyId.equals("0")) {
			companyId = getCompanyId("CompanyId");
		}


		JSONObject jsonObj = new JSONObject();
		JSONObject signOutDto = new JSONObject();

		final long l;
		// Uses the "replyTime" value from the "SignIn" preferences, or the current time if none is
		// stored. It is final so the response callback can pass it on.
		String ShareTime = new SharedPreferencesUtils(WorkSignOutActivity.this, "SignIn").getValue("replyTime");
		if (ShareTime == null) {
			l = System.currentTimeMillis();
		} else {
			l = Long.parseLong(ShareTime);
		}

		/** 参数 */
		try {
			signOutDto.put("signId", "");
			signOutDto.put("empId", strUserId);
			signOutDto.put("companyId", companyId);
			signOutDto.put("signOutTime", l);
			signOutDto.put("signProofId", "");
			signOutDto.put("longitude", dyLong);
			signOutDto.put("latitude", dyLat);
			signOutDto.put("address", title);
			signOutDto.put("remark", et_prove_body.getText().toString());
			// When there are no photos imgs is null, and JSONObject.put with a null value leaves
			// the "imgs" key out.
			signOutDto.put("imgs", imgs);
			jsonObj.put("signOutDto", signOutDto);

			jsonObj.put("userId", strUserId);
			String UMengId = app.mPushAgent.getRegistrationId();
			// An empty registration id falls back to the stored "UMengId" value.
			if (TextUtils.isEmpty(UMengId) ) {
				UMengId = GetServiceData("UMengId");
			}
			jsonObj.put("deviceUuid", UMengId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		loadingShow(WorkSignOutActivity.this, "网络请求中...");
		aq.post(Constant.Sign_URL, "application/json", getEntity("signOut", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(this)  {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				// The loading dialog is closed first so that every path below ends it.
				loadingCancel();
				// Unlike the other screens' checks, only HTTP 200 with a body is accepted here.
				if (status.getCode() != 200 || json == null ) {
					MyToast(WorkSignOutActivity.this, getResources().getString(R.string.network_error));
					return;
				}
				try {
					String resultStatus = json.getJSONObject("result").getString("status");
					// Any other status leaves the user on this page with no message.
					if ("SUCCESS".equals(resultStatus)) {

						Intent intent = new Intent(WorkSignOutActivity.this, WorkSignOutSucceed_.class);
						intent.putExtra("signOutTime", l);
						intent.putExtra("address", title);
						intent.putExtra("signId", 0);
						intent.putExtra("longitude", dyLong);
						intent.putExtra("latitude", dyLat);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	public void OnClickPhotoGraph(View view) {
		// Captures are capped at nine photos.
		if (imagePathList.size() >= 9) {
			MyToast(WorkSignOutActivity.this, "最多只能拍9张照片");
		} else {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The file name is the current time to the second, so each capture gets its own file.
			imageFilePath = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
			Uri imageUri = Uri.fromFile(new File(Constant.PATH, imageFilePath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, IMAGE_PHOTOGRAPH_RETURN);
		}
	}

	public void OnClickTopLeft(View view) {
		finish();
	}

	public void OnClickTopRight(View view) {
		if (et_prove_body.getText().toString() == null || et_prove_body.getText().toString().equals("") ) {
			CustomDialog dialog = new CustomDialog("还是写点什么告诉老板你去哪儿了吧", "我知道了");
			dialog.setCancelable(false);
			dialog.show(getFragmentManager(),"");
			dialog.setOnDialogSingleClickListener(new CustomDialog.OnDialogSingleClickListener() {

				@Override
				public void onButtonClick() {

				}
			});
		} else if ( imagePathList == null || imagePathList.size() == 0 ) {
			getOutData(null);
		} else {
			// This dialog stays open until the upload fails or the signOut response arrives.
			loadingShow(WorkSignOutActivity.this, "图片正在处理中...");
			BitmapThreedTask bitmapThreedTask = new BitmapThreedTask();
			bitmapThreedTask . new LoadlocalBitmapThread(WorkSignOutActivity.this, imagePathList, handler).start();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// The processing thread posts an ArrayList<File> as the message object.
			ArrayList<File> callBacklist = (ArrayList<File>) msg.obj;
			listImageFiles.clear();
			for (int i = 0; i < callBacklist.size(); i++) {
				File file = new File(callBacklist.get(i), "");
				listImageFiles.add(file);
			}
			// Uploads under the "sign" type; the result arrives on uploadHandler.
			UploadHttpController.getInstance().postResources(listImageFiles, "sign", uploadHandler);
		};
	};

	Handler uploadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			UploadHttpController.UploadEntity uploadEntity = (UploadHttpController.UploadEntity) msg.obj;
			// On success, each returned picture URL becomes an element of the imgs array sent to
			// the server.
			if (uploadEntity.success) {
				JSONArray imgs = new JSONArray();
				for (String strImg : uploadEntity.picUrls) {
					imgs.put(strImg);
				}
				getOutData(imgs);
			} else {
				loadingCancel();
				MyToast(WorkSignOutActivity.this, getResources().getString(R.string.network_error));
			}
		};
	};

	class ImageClick implements AdapterView.OnItemClickListener {

    	@Override
    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    		if (imagePathList == null || imagePathList.size() == 0) {
    			return;
    		}
    		
    		ArrayList<String> arrayList = new ArrayList<String>();
    		for (String string : imagePathList) {
    			arrayList.add("file://"+string);
    		}

    		Intent intent = new Intent(WorkSignOutActivity.this, LookBigImageActivity.class);
    		intent.putStringArrayListExtra("urlLists", arrayList);
    		intent.putExtra("position", arg2);
    		intent.putExtra("IM", "CreatePirture");
    		// Started with DEL_IMAGE_PHOTO so that the list returned replaces imagePathList in
    		// onDelPhotoResult.
    		startActivityForResult(intent, DEL_IMAGE_PHOTO);
    	}
    }
}
