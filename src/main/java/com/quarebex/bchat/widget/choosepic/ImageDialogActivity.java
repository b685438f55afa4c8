/*
 * Lets the user pick images up to a total limit `picInt`, counting paths already passed in
 * `listImage`. Picks can come from a grid of local images, a full image browser, or a new camera
 * shot. Chosen paths go back as a "file" string list with result code 10. `onCreate` reads the
 * extras and wires the three buttons, then starts a background thread that collects local image
 * paths and posts to `handler`, which builds the grid adapter. Grid taps keep `filelist` and
 * `listImage` in step, so the limit check and button label stay current.
 */
package com.quarebex.bchat.widget.choosepic;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 图片选择
 * 
 */
public class ImageDialogActivity extends ParentActivity {
	private final static int IMAGE_PHOTOGRAPH_RETURN = 1;// 拍照
	private final static int IMAGE_PRITURE_RETURN = 2;// 图片列表

	private GridView imageDialogPictureGv;
	// 选择
	private TextView imageDialogSelectTv;
	// 文件
	private FileTraversal fileTraversal;
	// 文件路径
	private ArrayList<String> filelist;
	// 文件内容
	private ArrayList<String> filecontentList;
	/**
	 * Name, relative to `Constant.PATH`, of the pending camera photo. It gets a fresh timestamp
	 * name before each capture and is saved in the instance state, so the result can still be
	 * found if the activity was recreated while the camera ran.
	 */
	private String imageFilePath = "temp.jpg";

	/**
	 * Paths chosen before this screen plus grid picks; its size against `picInt` gates every new
	 * pick.
	 */
	private ArrayList<String> listImage;

	private int picInt;

	/**
	 * Remaining slots, `picInt - listImage.size()`, recomputed after each toggle; for example, 9
	 * allowed with 3 passed in gives 6.
	 */
	private int iamgeSize;

	/**
	 * Remaining slots at launch; it is never updated and only appears in limit messages.
	 */
	private int imageNumber;

	/**
	 * When it equals "MessageHistory", the button reads "send" instead of "select".
	 */
	private String iMStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("imageFilePath") != null) {
			imageFilePath = savedInstanceState.getString("imageFilePath");
		}
		setContentView(R.layout.image_dialog_activity);

		Intent intent = getIntent();
		listImage = intent.getStringArrayListExtra("listImage");
		picInt = intent.getIntExtra("picInt", 0);
		iMStr = intent.getStringExtra("ImStr");
		iamgeSize = picInt - listImage.size();
		imageNumber = iamgeSize;
		filelist = new ArrayList<String>();
		filecontentList = new ArrayList<String>();
		// A failed broadcast is caught and only printed, so startup continues.
		Intent musicIntent = new Intent("android.intent.action.MEDIA_MOUNTED");
		try {
			sendBroadcast(musicIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 初始化
		initView();
		// Started after `initView`, so the grid view exists when the handler's message arrives.
		new initShowThread().start();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageFilePath", imageFilePath);
	}

	private void initView() {
		// 列表
		imageDialogPictureGv = (GridView) findViewById(R.id.image_dialog_picture_gv);
		imageDialogSelectTv = (TextView) findViewById(R.id.image_dialog_select_tv);
		// 图片列表
		TextView imageDialogPictureSelectTv = (TextView) findViewById(R.id.image_dialog_picture_select_tv);
		// 取消
		TextView imageDialogCancelTv = (TextView) findViewById(R.id.image_dialog_cancel_tv);
		// 选择
		imageDialogSelectTv.setOnClickListener(new ImageDialogOnClick(0));
		// 图片列表
		imageDialogPictureSelectTv.setOnClickListener(new ImageDialogOnClick(1));
		// 取消
		imageDialogCancelTv.setOnClickListener(new ImageDialogOnClick(2));
	}

	// 拍照取消，获取图片路径
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case IMAGE_PHOTOGRAPH_RETURN:// 拍照
			// Only a cancelled capture is skipped. Only a file that actually exists at the path set
			// before launch is returned.
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			String path = Constant.PATH + imageFilePath;
			File file = new File(path);
			if (file.isFile()) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(path);
				LogUtil.LuoYiLog().i("path:" + path);
				resultFileList(list);
			}
			break;
		case IMAGE_PRITURE_RETURN:// 图片列表
			// 10 matches the code that `resultFileList` sets. The browser's picks are merged with
			// the grid picks so both are returned.
			if (resultCode == 10) {
				if (data != null) {
					ArrayList<String> list = data.getExtras()
							.getStringArrayList("file");
					list.addAll(filelist);
					resultFileList(list);
				}
			}
			break;
		}
	}

	// 获取文件聊表，返回
	private void resultFileList(ArrayList<String> list) {
		// Every successful exit uses this: the paths under "file", result code 10, then the screen
		// closes.
		Intent intent = new Intent();
		intent.putStringArrayListExtra("file", list);
		setResult(10, intent);
		finish();
	}

	// 初始化加载图片列表
	class initShowThread extends Thread {
		public void run() {
			// Runs off the main thread; the file scan does not block the UI, and views are only
			// touched later in `handler`.
			List<File> local = new Util(ImageDialogActivity.this)
					.LocalImgFileListForNumber(60);
			for(int i = 0; i < local.size() ; i++ ){
				filecontentList.add(local.get(i).toString());
			}
			if (filecontentList != null) {
				handler.sendEmptyMessage(0);
			}
			super.run();
		};
	}

	// 设置图片列表适配器
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ImgsAdapter imgsAdapter = new ImgsAdapter(ImageDialogActivity.this,
					filecontentList, new ImageDialogItemClick());
			imageDialogPictureGv.setAdapter(imgsAdapter);
		};
	};

	// 图片选择
	class ImageDialogItemClick implements ImgsAdapter.OnItemClickClass {
		@SuppressLint("ResourceAsColor")
		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox,
				HashMap<Integer, Boolean> mSelectMap) {
			// 复选框获取到的路径
			String filapath = filecontentList.get(Position);
			// Unchecking frees a slot by removing the path from both lists.
			if (checkBox.isChecked() == true) {
				checkBox.setChecked(false);
				filelist.remove(filapath);
				listImage.remove(filapath);
				iamgeSize = picInt - listImage.size();
			} else {
				// Checks the limit before checking the box; for example, with `picInt` 9 and 9
				// paths held, the toast shows and nothing changes.
				if (listImage.size() < picInt) {
					checkBox.setChecked(true);
					filelist.add(filapath);
					listImage.add(filapath);
					iamgeSize = picInt - listImage.size();
				} else {
					Toast.makeText(getApplicationContext(), "本次最多只能选择" + imageNumber + "张图片", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// With no grid picks, the button falls back to taking a photo, matching `onClick` case
			// 0.
			if (filelist.size() > 0) {
				imageDialogSelectTv.setTextColor(getResources().getColor(
						R.color.be3c));
				if (iMStr != null && !iMStr.equals("") && iMStr.equals("MessageHistory")) {
					imageDialogSelectTv.setText("发送（" + filelist.size() + "张）");
				} else {
					imageDialogSelectTv.setText("选择（" + filelist.size() + "张）");
				}
			} else {
				imageDialogSelectTv.setTextColor(getResources().getColor(
						R.color.a3c3c3c));
				imageDialogSelectTv.setText("拍照");
			}
			// Stores the final box state for this position in the adapter's map.
			mSelectMap.put(Position, checkBox.isChecked());
		}
	}

	class ImageDialogOnClick implements View.OnClickListener {
		/**
		 * 0 means select or shoot, 1 means open the browser, and 2 means cancel.
		 */
		int number;

		public ImageDialogOnClick(int number) {
			this.number = number;
		}

		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:// 完成选择，未选图片时拍照
				if (filelist.size() > 0) {
					resultFileList(filelist);
				} else {
					if (listImage.size() < picInt) {
						try {
							Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The name is stored in the field before launch, so `onActivityResult`
							// and `onSaveInstanceState` refer to the same file.
							imageFilePath = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
							Uri imageUri = Uri.fromFile(new File( Constant.PATH, imageFilePath));
							intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
							startActivityForResult(intent, IMAGE_PHOTOGRAPH_RETURN);
						} catch (ActivityNotFoundException e) {
							MyToast(getApplicationContext(), "系统拒绝使用照相机！");
						}
					} else {
						MyToast(ImageDialogActivity.this, "最多只能选择9张图片");
					}
				}
				break;
			case 1:// 图片列表
				if (listImage.size() < picInt) {
					Intent intent = new Intent(ImageDialogActivity.this, ImgFileListActivity.class);
					// Passes only the remaining slot count, so the browser can enforce the same
					// total.
					intent.putExtra("chatImage", iamgeSize);
					startActivityForResult(intent, IMAGE_PRITURE_RETURN);
				} else {
					MyToast(ImageDialogActivity.this, "本次最多只能选择" + imageNumber + "张图片");
				}
				break;
			case 2:// 取消
				finish();
				break;
			}
		}
	}
}
