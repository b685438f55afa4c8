/*
 * Android screen for posting a progress update on a task, made of a description given either as a
 * voice recording or as text, plus up to nine pictures. Sending runs as a chain: send() checks the
 * text or voice, pictures are processed on a background thread that reports to handler, all files
 * are uploaded to uploadHandler, and addTaskInteraction posts the final JSON. Each step starts the
 * next from its callback. A draft is kept through TaskAddScheduleCache: it is offered when the
 * screen opens, saved as the user types, and offered for saving on back. Every dialog carries an
 * integer tag that AllDialogListener uses to pick its action.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.view.HorizontalListView;
import com.quarebex.bchat.HttpController.UploadHttpController;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.TaskAddScheduleEntity;
import com.quarebex.bchat.Work.Adapter.SimpleImageViewAdapter;
import com.quarebex.bchat.Work.Adapter.ViewPagerAdapter;
import com.quarebex.bchat.utils.BitmapThreedTask;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务发布进度
 */
public class TaskAddSchedule extends ParentActivity implements View.OnClickListener
{
	/**
	 * onActivityResult handles only CAMERA_TAKE and CAMERA_SELECT.
	 */
	public static final int CAMERA_TAKE = 1;// 调用相机拍照
	public static final int CAMERA_SELECT = 2;// 图片选择页面
	public final static int REQUEST_CODE_TAKE_PICTURE = 4;
    public final static int REQUEST_CODE_SELECT_CONTACT = 5;//请选择联系人
	public final static int REQUEST_WORK_SIGN_LOCATION = 6;// 地图位置选取

	/**
	 * Local paths of the chosen pictures, shown in picsListView. showDetail and the code-11 picker
	 * result replace the list object instead of editing it.
	 */
	private ArrayList<String> imagePathList = new ArrayList<>();
	/**
	 * Files for the current send. send() clears it and adds the voice file first, then handler
	 * appends the processed pictures.
	 */
	private List<File> upFiles = new ArrayList<>();
	/**
	 * File name joined to Constant.PATH when reading back a camera result.
	 */
	private String imageFilePath = "temp.jpg";// 图片保存的路径

	private ImageButton addImageBtn;
	private HorizontalListView picsListView;
	private ViewPagerAdapter pagerAdapter;
	private ScrollableViewPager vpState;
	private SimpleImageViewAdapter addPictureAdapter;
	private TextView tvIndex1, tvIndex2, tvIndex3, tvSend;
	/**
	 * Picture limit, checked before opening the picker, when merging picker results and when
	 * adding a camera photo.
	 */
	private int MAXIMAGE = 9;// 限制图片张数

	private CCPEditText et_content;
	private RecordView recordView;
	private InputMethodManager imm;

	/**
	 * Sent as "taskId" in every interaction request, and 0 when the intent has no such extra.
	 */
	private long taskId;
	private TaskAddScheduleEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_add_schedule);
		initView();
		initData();
	}

	private void initView()
	{
		aq.id(R.id.actionbar_title).text("发布进度");
		tvSend = (TextView) findViewById(R.id.back_top_tv_right);
		tvSend.setOnClickListener(this);
		tvSend.setText("发布");

		vpState = (ScrollableViewPager) findViewById(R.id.vpState);
		tvIndex1 = (TextView) findViewById(R.id.tvIndex1);
		tvIndex2 = (TextView) findViewById(R.id.tvIndex2);
		tvIndex3 = (TextView) findViewById(R.id.tvIndex3);
		tvIndex1.setOnClickListener(this);
		tvIndex2.setOnClickListener(this);
		tvIndex3.setOnClickListener(this);

		picsListView = (HorizontalListView) findViewById(R.id.PicsListView);
		picsListView.setOnItemClickListener(new ImageClick());
		addImageBtn = (ImageButton) findViewById(R.id.add_iamge);
		addImageBtn.setOnClickListener(this);
		// Square cell size: the screen width minus 62dp, split into four. For example, on a
		// 1080px-wide screen where 62dp is 186px, (1080 - 186) / 4 = 223px.
		int picWidth = (WindowDisplay.getWindowWidth(this) - DensityUtil.dip2px(this, 62)) / 4;
		addImageBtn.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picWidth));

		View inputView = LayoutInflater.from(this).inflate(R.layout.task_input_view, null);
		et_content = (CCPEditText) inputView.findViewById(R.id.et_content);
		recordView = new RecordView(this);

		// Page indexes are fixed at 0 for voice and 1 for text; onClick, showDetail,
		// onPageSelected and the dialogs all rely on this order.
		List<View> views = new ArrayList<>();
		// 顺序 语音 文字
		views.add(recordView);
		views.add(inputView);
		pagerAdapter = new ViewPagerAdapter(views);
		vpState.setAdapter(pagerAdapter);
		vpState.setOnPageChangeListener(pageChangeListener);
	}

	private void initData()
	{
		taskId = getIntent().getLongExtra("taskId", 0);
		imagePathList.clear();
		imm = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Must run after imm and the views exist, because accepting the draft fills et_content and
		// recordView.
		loadTaskAddCache();

		et_content.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Checks the total length, not the typed count, so lengths 10, 20, 30… each
				// trigger a save, whether reached by typing or by deleting. A length of 15 does
				// not.
				if (!TextUtils.isEmpty(s) && s.length() % 10 == 0)
				{
					// 每输入10个字符自动保存一次数据
					saveTaskScheduleCache();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	private void setPictureAdapter()
	{
		if (addPictureAdapter == null)
		{
			addPictureAdapter = new SimpleImageViewAdapter(this, imagePathList);
			picsListView.setAdapter(addPictureAdapter);
		}
		else
		{
			addPictureAdapter.notifyDataSetChanged();
		}
		// Opens the picture-scroll guide once there are more than three pictures, unless the
		// "taskpicguide" service value is "true".
		if (imagePathList != null && imagePathList.size() > 3
				&& !"true".equals(GetServiceData("taskpicguide")))
		{
			jump(TaskPicScrollNotice.class);
		}
	}

	/**
	 * 保存任务进度数据
	 */
	private void saveTaskScheduleCache()
	{
		String content = et_content.getText().toString().trim();
		// Stores the trimmed text, the recording path and time, and the picture paths in the
		// single draft slot.
		TaskAddScheduleCache.saveCache(content, recordView.getRecordPath(), recordView.getRecordTime(),
				imagePathList);
	}

	/**
	 * 获取任务进度数据
	 */
	private void loadTaskAddCache()
	{
		String cache = TaskAddScheduleCache.getCache();
		if (!TextUtils.isEmpty(cache))
		{
			// Tag 3 (LOADCACHE): the left button deletes the draft and the right button parses it
			// into the form.
			showDialog("是否加载草稿内容", 3);
		}
	}

	/**
	 * 返回保存缓存
	 */
	private void backSaveCache()
	{
		if (canAlertSave())
		{
			// Tag 4 (SAVECACHE): both buttons finish the screen. The left one first deletes the
			// draft and the right one first saves it.
			showDialog("目前有编辑的内容，是否存草稿", 4);
		}
		else finish();
	}

	private void showDialog(String content, int tag)
	{
		CustomDialog dialog = new CustomDialog(content, "取消", "确定");
		// Not cancelable, so the screen only moves on after one of the two buttons runs its tag's
		// action.
		dialog.setCancelable(false);
		dialog.show(getFragmentManager(), tag + "");
		dialog.setOnDialogClickListener(new AllDialogListener(tag));
	}

	/**
	 * 是否有录制文字，或语音或注制图片
	 *
	 * @return
	 */
	private boolean canAlertSave()
	{
		String content = et_content.getText().toString().trim();
		File file = new File(recordView.getRecordPath());
		// && binds tighter than ||, so this is true when there is trimmed text, when a recording
		// file exists, or when at least one picture is listed.
		return !TextUtils.isEmpty(content) || file.isFile() || imagePathList != null && imagePathList.size() > 0;
	}

	private void showDetail(TaskAddScheduleEntity entity)
	{
		if (entity.getPicUrls() != null && entity.getPicUrls().size() > 0)
		{
			imagePathList = (ArrayList<String>) entity.getPicUrls();
			setPictureAdapter();
		}

		// Voice takes priority. A draft with a voice path and a positive time opens the voice
		// page, and its text is restored only when it has no voice.
		if (!TextUtils.isEmpty(entity.getVedioUrl()) && entity.getVoiceTime() > 0)
		{
			vpState.setCurrentItem(0);
			// The long voice time is turned into an int by going through its string form.
			recordView.setPlayPath(entity.getVedioUrl(), Integer.parseInt(entity.getVoiceTime() + ""));
		}
		else if (!TextUtils.isEmpty(entity.getContent()))
		{
			vpState.setCurrentItem(1);
			et_content.setEmojiText(entity.getContent());
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tvIndex1:
				vpState.setCurrentItem(0);
				break;
			case R.id.tvIndex3:
				vpState.setCurrentItem(1);
				break;
			case R.id.add_iamge:// 添加图片
				// The picker receives the limit and the current list so it can show what is
				// already chosen.
				if (imagePathList.size() >= MAXIMAGE)
				{
					MyToast(this, "一次最多发布" + MAXIMAGE + "张图片");
				}
				else
				{
					Intent intentpic = new Intent(this, ImageDialogActivity.class);

					intentpic.putExtra("picInt", MAXIMAGE);
					intentpic.putStringArrayListExtra("listImage", imagePathList);
					startActivityForResult(intentpic, CAMERA_SELECT);
				}
				break;
			case R.id.back_top_tv_right:
				// The send only starts when Utils.onFastClick() returns true.
				if (Utils.onFastClick())
				{
					hiddenSoft();
					send();
				}
				break;
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hiddenSoft()
	{
		et_content.clearFocus();
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

	/**
	 * The top-left back action goes through the same draft prompt as the hardware back key.
	 */
	public void OnClickTopLeft(View view)
	{
		backSaveCache();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bln = false;
		// Only the first back event (repeat count 0) is consumed and prompts about the draft.
		// Repeats of a held key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			bln = true;
			backSaveCache();
		}
		else
		{
			bln = super.onKeyDown(keyCode, event);
		}
		return bln;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case CAMERA_TAKE:
				// 相机
				if (resultCode == RESULT_OK)
				{
					String soursePath = Constant.PATH + imageFilePath;
					File file = new File(soursePath);
					if (file.isFile())
					{
						showImage(soursePath);
					}
				}
				break;
			case CAMERA_SELECT:// 图片选择
			{
				if (data != null)
				{
					// Result code 11 replaces the whole list and rebuilds the adapter. Any other
					// code appends the returned paths only if the total stays within MAXIMAGE, so
					// 7 existing plus 3 returned makes 10 and nothing is added. The picker and the
					// big-image viewer both return under CAMERA_SELECT.
					if (resultCode == 11)
					{
						List<String> listImageAdd = data.getExtras().getStringArrayList("file");
						imagePathList = (ArrayList<String>) listImageAdd;
						addPictureAdapter = new SimpleImageViewAdapter(this, imagePathList);
						picsListView.setAdapter(addPictureAdapter);
					}
					else
					{
						ArrayList<String> list = data.getExtras().getStringArrayList("file");
						if (list != null && list.size() > 0)
						{
							if (imagePathList.size() + list.size() <= MAXIMAGE)
							{
								imagePathList.addAll(list);
							}
							else
							{
								MyToast(this, "一次最多发布" + MAXIMAGE + "张图片");
							}

						}
						setPictureAdapter();
					}
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}

	private void showImage(String imageFilePath)
	{
		if (imagePathList == null)
		{
			imagePathList = new ArrayList<>();
		}
		if (imagePathList.size() >= MAXIMAGE)
		{
			MyToast(this, "一次最多只能发布" + MAXIMAGE + "张图片");
		}
		else
		{
			imagePathList.add(imageFilePath);
			setPictureAdapter();
		}
	}

	private void send()
	{
		upFiles.clear();
		String progressText = et_content.getText().toString().trim();
		File file = new File(recordView.getRecordPath());
		// At least one of trimmed text or an existing recording file is required.
		if (TextUtils.isEmpty(progressText) && !file.isFile())
		{
			MyToast(this, "描述或语音不能为空！");
		}
		else
		{
			MediaPlayer mp = null;
			try
			{
				// MediaPlayer is used only to read the recording's length. The finally block
				// releases it on every path, including the early return.
				mp = MediaPlayer.create(this, Uri.parse(recordView.getRecordPath()));
				if (file.isFile())
				{
					// Rejects a recording that cannot be opened or whose duration is 0 ms. This
					// happens before loadingShow, so no loading state is left open.
					if (mp == null || (mp != null && (mp.getDuration() / 1000.0) == 0))
					{
						MyToast(this, "语音不能为空！");
						return;
					}
					upFiles.add(file);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (mp != null)
				{
					mp.release();
				}
			}
			// Loading is dismissed by the request callback, by a failed upload, or by httpReauest
			// when there is nothing to send.
			loadingShow(this);
			if (imagePathList != null && imagePathList.size() > 0)
			{
				// Pictures go through the background thread first; its result arrives in handler,
				// which then calls httpReauest.
				new BitmapThreedTask().new LoadlocalBitmapThread(this, imagePathList, handler).start();
			}
			else
			{
				httpReauest();
			}
		}
	}

	private void httpReauest()
	{
		String content = et_content.getText().toString().trim();
		// Any files are uploaded first, and uploadHandler then posts the interaction with the
		// returned URLs. A text-only update is posted at once.
		if (upFiles != null && upFiles.size() > 0)
		{
			UploadHttpController.getInstance().postResources(upFiles, "task.schedule", uploadHandler);
		}
		else if (!TextUtils.isEmpty(content))//文字
		{
			addTaskInteraction(content, null, null);
		}
		else
		{
			loadingCancel();
		}
	}

	/**
	 * 任务互动创建、回复
	 *
	 * @param scduContent 内容
	 * @param picUrls     图片
	 * @param voiceUrl    音频
	 */
	private void addTaskInteraction(String scduContent, List<String> picUrls, String voiceUrl)
	{
		// Body shape: {"interactionDto": {taskId, optional picUrls, then either voiceUrl with
		// voiceTime or scduContent}}. When a voice URL is present the text is not sent.
		JSONObject jsonObj = new JSONObject();
		JSONObject obj = new JSONObject();
		try
		{
			jsonObj.put("taskId", taskId);
			if (picUrls != null && picUrls.size() > 0)
			{
				JSONArray array = new JSONArray();
				for (int i = 0, length = picUrls.size(); i < length; i++)
				{
					array.put(picUrls.get(i));
				}
				jsonObj.put("picUrls", array);
			}
			if (!TextUtils.isEmpty(voiceUrl))
			{
				jsonObj.put("voiceUrl", voiceUrl);
				jsonObj.put("voiceTime", recordView.getRecordTime());
			}
			else
			{
				jsonObj.put("scduContent", scduContent);
			}
			obj.put("interactionDto", jsonObj);
			aq.progress(R.id.progress).post(Constant.TASK_URL, "application/json",
					getEntity("addTaskInteraction", obj), JSONObject.class,
					new BaseAjaxCallback<JSONObject>(this)
					{
						@Override
						public void myCallback(String url, JSONObject json, AjaxStatus status)
						{
							loadingCancel();
							tvSend.setClickable(true);
							// Success needs HTTP 200 and a non-null body. It clears the draft,
							// returns result code 1 to the caller and closes the screen.
							if (status.getCode() == 200 && json != null)
							{
								TaskAddScheduleCache.removeCache();
								TaskAddSchedule.this.setResult(1);
								finish();
							}
							else
							{
								MyToast(TaskAddSchedule.this, getResources().getString(R.string.network_error));
							}
						}
					});
		}
		catch (Exception e)
		{
		}

	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int position)
		{

			// Voice page: tvIndex2 becomes the highlighted title and tvIndex3 the tab to text. If
			// text exists, tag 1 (RECORD) asks before it is dropped: the left button returns to
			// the text page and the right button clears the text.
			if (position == 0)
			{
				tvIndex1.setVisibility(View.INVISIBLE);
				tvIndex2.setTextColor(getResources().getColor(R.color.be3c));
				tvIndex2.setText("语音");
				tvIndex3.setVisibility(View.VISIBLE);
				tvIndex3.setText("文字");
				tvIndex3.setTextColor(getResources().getColor(R.color.a8e8e8e));
				if (!TextUtils.isEmpty(et_content.getText().toString()))
				{
					showDialog("切换至语音将放弃文字内容，\n是否继续？", 1);
				}
			}
			else
			{
				tvIndex1.setVisibility(View.VISIBLE);
				tvIndex1.setText("语音");
				tvIndex1.setTextColor(getResources().getColor(R.color.a8e8e8e));
				tvIndex2.setText("文字");
				tvIndex2.setTextColor(getResources().getColor(R.color.be3c));
				tvIndex3.setVisibility(View.INVISIBLE);
				// The record view is paused before leaving the voice page.
				recordView.onPause();
				// If a recording file exists, tag 2 (TEXT) asks before it is dropped: the left
				// button returns to the voice page and the right button deletes the recording.
				if (!TextUtils.isEmpty(recordView.getRecordPath())
						&& new File(recordView.getRecordPath()).isFile())
				{
					showDialog("切换至文字输入将放弃语音内容，\n是否继续？", 2);// 放弃音频
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}
	};

	/**
	 * 选择相应的图片
	 */
	class ImageClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			if (imagePathList != null && imagePathList.size() != 0)
			{
				// 点击查看图片,跳至bigImage
				ArrayList<String> arrayList = new ArrayList<>();
				for (String string : imagePathList)
				{
					arrayList.add("file://" + string);
				}
				Intent intent = new Intent(TaskAddSchedule.this, LookBigImageActivity.class);
				intent.putStringArrayListExtra("urlLists", arrayList);
				intent.putExtra("position", position);
				intent.putExtra("IM", "CreatePirture");
				startActivityForResult(intent, CAMERA_SELECT);
				return;
			}
			else
			{
				return;
			}
		}
	}

	/**
	 * 图片处理完成后加入上传文件列表并提交
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// The background thread's processed picture files arrive in msg.obj as an
			// ArrayList<File>.
			ArrayList<File> callBacklist = (ArrayList<File>) msg.obj;
			for (int i = 0; i < callBacklist.size(); i++)
			{
				File file = new File(callBacklist.get(i), "");
				upFiles.add(file);
			}
			// upFiles now holds the voice file, if any, followed by the pictures.
			httpReauest();
		}
	};

	Handler uploadHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			UploadHttpController.UploadEntity entity = (UploadHttpController.UploadEntity) msg.obj;
			// On failure loading is dismissed and a network error is shown. On success the
			// returned picUrls and voiceUrl go into the interaction request.
			if (!entity.success)
			{
				loadingCancel();
				MyToast(TaskAddSchedule.this,
						TaskAddSchedule.this.getResources().getString(R.string.network_error));
			}
			else
			{
				addTaskInteraction(et_content.getText().toString().trim(), entity.picUrls, entity.voiceUrl);
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		// Pending messages are dropped so that late thread or upload results never touch a
		// destroyed screen.
		handler.removeCallbacksAndMessages(null);
		uploadHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	class AllDialogListener implements CustomDialog.OnDialogClickListener
	{
		/**
		 * Values match the tags given to showDialog: 1 comes from switching to voice, 2 from
		 * switching to text, 3 from opening the screen and 4 from leaving.
		 */
		private static final int RECORD = 1;
		private static final int TEXT = 2;
		private static final int LOADCACHE = 3;
		private static final int SAVECACHE = 4;
		private int type = 0;

		public AllDialogListener(int type)
		{
			this.type = type;
		}

		@Override
		public void onButtonLeftClick()
		{
			switch (type)
			{
				case RECORD:
					vpState.setCurrentItem(1);
					break;
				case TEXT:
					vpState.setCurrentItem(0);
					break;
				case LOADCACHE:
					TaskAddScheduleCache.removeCache();
					break;
				case SAVECACHE:
					// Leaving without saving also deletes any draft saved earlier by the
					// auto-save.
					TaskAddScheduleCache.removeCache();
					finish();
					break;
			}
		}

		@Override
		public void onButtonRightClick()
		{
			switch (type)
			{
				case RECORD:
					et_content.setText("");
					break;
				case TEXT:
					recordView.deleteRecord();
					break;
				case LOADCACHE:
					try
					{
						// Reads the "result" object that saveCache wrote and maps it with Gson. A
						// parse error is printed and the form stays as it is.
						JSONObject jsonObject = new JSONObject(TaskAddScheduleCache.getCache());
						entity = new Gson().fromJson(jsonObject.getJSONObject("result").toString(),
								TaskAddScheduleEntity.class);
						if (entity != null)
						{
							showDetail(entity);
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case SAVECACHE:
					saveTaskScheduleCache();
					finish();
					break;
			}
		}
	}
}
