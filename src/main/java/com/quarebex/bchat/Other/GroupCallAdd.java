/*
 * A screen for writing and sending a group announcement. A three-item Gallery sets the category
 * `type` (positions 0..2 map to 1..3), an edit text holds the content, and
 * `SelectContactsActivity` supplies the recipients. While the user types, the text, type and
 * members are kept as a URI-encoded JSON draft under the key "GroupCallAdd". On start, an existing
 * draft can be restored through a dialog, and on back the user is asked whether to save changes.
 * `StartYHBY` posts the announcement, and on success it returns the server's ReqRepResult JSON to
 * the caller and deletes the draft.
 */
package com.quarebex.bchat.Other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxReqRespEntity;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.widget.CCPEditText;
import com.quarebex.bchat.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupCallAdd extends ParentActivity implements View.OnClickListener {
	private CCPEditText editText1;
	private Gallery gallery;
	/**
	 * Defaults to 2, the middle Gallery item; the value goes into both the draft and the request,
	 * and a restored draft uses type - 1 as the Gallery position.
	 */
	private int type = 2;
	private String typeStr = "通知";
	private BaseAdapter adapter;
	/**
	 * -1 means no item has been highlighted yet, so there is no previous image to put back.
	 */
	private int oldPosition = -1;
	private int[] normalImages = { R.drawable.groupcall_icon_1_u,
			R.drawable.groupcall_icon_2_u, R.drawable.groupcall_icon_3_u };
	private int[] selectedImages = { R.drawable.groupcall_icon_1,
			R.drawable.groupcall_icon_2, R.drawable.groupcall_icon_3 };
	/**
	 * Starts with the same values as normalImages; the selection listener swaps one entry to its
	 * selected image, and the adapter draws from this array.
	 */
	private int[] currentImages = { R.drawable.groupcall_icon_1_u,
			R.drawable.groupcall_icon_2_u, R.drawable.groupcall_icon_3_u };
	/**
	 * Stays null until contacts are picked or a draft with members is restored; OnSend refuses to
	 * post while it is null or empty.
	 */
	private ArrayList<DBContactsEntity> addfriends;
	private CustomDialog customDialog;
	/**
	 * The encoded draft as read at creation; OnBack compares against it to skip the save prompt
	 * when nothing changed.
	 */
	private String saveStr;
	private ScrollView scrollView;
	private QxReqRespEntity mEntity;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_group_call_add);
		aq.id(R.id.actionbar_title).text("公告通知"); // 标题
		aq.id(R.id.back_top_tv_right).text("发布"); // 发布
		TextView tvInvite = (TextView) findViewById(R.id.back_top_tv_right);
		tvInvite.setOnClickListener(this);

		// 滑动时隐藏输入法
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					HideSoftKeyboard();
				}
				// Returning false leaves the event to the ScrollView, so scrolling still works
				// after the keyboard is hidden.
				return false;
			}
		});

		gallery = (Gallery) findViewById(R.id.gallery);
		adapter = new GalleryAdpter();
		gallery.setAdapter(adapter);

		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				/*
				 * 1. 根据选中的位置改变选中位置的图片源 2. 改变原来选中位置的图片源
				 * 3.oldPosition保存这一次选中的position 4.更新adapter
				 */
				if (oldPosition != -1) {
					// Example: moving from position 1 to 2 resets currentImages[1] to its normal
					// image, then the next line sets currentImages[2] to its selected image.
					currentImages[oldPosition] = normalImages[oldPosition];
				}

				currentImages[position] = selectedImages[position];
				oldPosition = position;
				// Without this the Gallery keeps showing the old images, because getView only
				// reads currentImages when views are rebuilt.
				adapter.notifyDataSetChanged();
				switch (position) {
				case 0:
					type = 1;
					typeStr = "会议";
					aq.id(R.id.iv_1).visibility(View.INVISIBLE);
					aq.id(R.id.iv_3).visibility(View.VISIBLE);
					break;
				case 1:
					type = 2;
					typeStr = "通知";
					aq.id(R.id.iv_1).visibility(View.VISIBLE);
					aq.id(R.id.iv_3).visibility(View.VISIBLE);
					break;
				case 2:
					type = 3;
					typeStr = "活动";
					aq.id(R.id.iv_1).visibility(View.VISIBLE);
					aq.id(R.id.iv_3).visibility(View.INVISIBLE);
					break;

				default:
					type = 1;
					typeStr = "通知";
					aq.id(R.id.iv_1).visibility(View.VISIBLE);
					aq.id(R.id.iv_3).visibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// 当没有选中的东西的时候

			}
		};
		gallery.setOnItemSelectedListener(listener);

		// A non-null draft opens the restore dialog in mode 0, and that dialog sets the Gallery
		// selection; otherwise the middle item is selected here.
		saveStr = GetServiceData("GroupCallAdd");

		if (saveStr != null) {
			customDialog = new CustomDialog("是否加载草稿", "取消", "确定");
			customDialog.setOnDialogClickListener(new CroupOnDialogClickListener(
					0));
			customDialog.show(getFragmentManager(), "GroupCallAdd");
		} else {
			gallery.setSelection(1);
		}

		editText1 = (CCPEditText) findViewById(R.id.editText1);
		// Lets the multi-line edit text scroll its own content inside the outer ScrollView.
		editText1.setOnTouchListener(new scrollOnTouchListener());
		HideSoftKeyboard();
		editText1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every change, so the stored draft always holds the current text together
				// with the type and members at that moment.
				OnEditStrSave(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/*
	 * 保存已编辑的字符串
	 */
	private void OnEditStrSave(String s) {
		// Emptying the text removes the draft instead of storing one with no content.
		if (TextUtils.isEmpty(s)) {
			DeleteServiceData("GroupCallAdd");
		} else {
			org.json.JSONObject jsonObj = new org.json.JSONObject();
			try {
				jsonObj.put("type", type);
				jsonObj.put("content", s);
				if (addfriends != null && addfriends.size() > 0) {
					JSONArray arr = new JSONArray();
					for (DBContactsEntity friend : addfriends) {
						// Members are stored by VoIP account, and restoring matches them back
						// against app.getContactsData().
						arr.put(friend.getVoipAccount());
					}
					jsonObj.put("members", arr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Encoded with Uri.encode, and the restore path undoes it with Uri.decode before Gson
			// parses it.
			SaveServiceData("GroupCallAdd", Uri.encode(jsonObj.toString()));

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top_tv_right:// 发布
			OnSend();
			break;
		default:
			break;
		}
	}

	/*
	 * 顶部左边的按钮
	 */
	private void OnBack() {
		// Empty text discards any draft and closes without asking.
		if (TextUtils.isEmpty(aq.id(R.id.editText1).getEditable().toString())) {
			DeleteServiceData("GroupCallAdd");
			finish();
		} else {
			org.json.JSONObject jsonObj = new org.json.JSONObject();
			try {
				jsonObj.put("type", type);
				jsonObj.put("content",
						aq.id(R.id.editText1).getEditable().toString());
				if (addfriends != null && addfriends.size() > 0) {
					JSONArray arr = new JSONArray();
					for (DBContactsEntity friend : addfriends) {
						arr.put(friend.getVoipAccount());
					}
					jsonObj.put("members", arr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String newStr = Uri.encode(jsonObj.toString());
			// If the rebuilt draft matches the one loaded at start, the activity closes without a
			// prompt; any difference opens the save dialog in mode 1.
			if (saveStr != null && saveStr.equals(newStr)) {
				finish();
			} else {
				customDialog = new CustomDialog("你还未保存，是否要保存", "不保存",
						"保存");
				customDialog
						.setOnDialogClickListener(new CroupOnDialogClickListener(
								1, newStr));
				customDialog.show(getFragmentManager(), "GroupCallAdd");
			}
		}
	}

	public void OnClickTopLeft(View v) {
		OnBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event counts, so holding Back does not open the dialog more than
		// once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			OnBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void OnClickTopRight(View v) {

	}

	/*
	 * 发布
	 */
	private void OnSend() {
		// Whitespace-only text is rejected by the trim check, while the 10000-character limit is
		// checked on the untrimmed text.
		if (aq.id(R.id.editText1).getEditable().toString() == null
				|| aq.id(R.id.editText1).getEditable().toString().trim()
						.length() == 0) {
			MyToast(this, "发布内容不能为空");
			return;
		} else if (aq.id(R.id.editText1).getEditable().toString().length() > 10000) {
			MyToast(this, "发布内容不能超出10000字");
			return;
		} else if (addfriends == null || addfriends.isEmpty()) {
			MyToast(this, "请选择联系人");
			return;
		}
		StartYHBY();
	}

	/*
	 * 邀请好友
	 */
	public void OnOK(View v) {
		ArrayList<String> friendIdEntity = DBContactsBiz.getInstance(this)
				.getFriendIdEntity(addfriends);

		Intent intent = new Intent(this, SelectContactsActivity.class);
		if (addfriends != null && addfriends.size() > 0) {
			// Passes the current members so the picker can start with them already chosen.
			intent.putStringArrayListExtra("addfriendsId", friendIdEntity);
		}
		intent.putExtra("activityname", "GroupCallAdd");
		try {
			// Request code 11 is the one handled in onActivityResult.
			startActivityForResult(intent, 11);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "Call SelectContacts failed", e);
		}
	}

	/*
	 * 邀请好友返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 11:
			// A null result, for example when the picker is closed without a reply, leaves the
			// current selection unchanged.
			if (data != null) {
				ArrayList<String> listExtra = data
						.getStringArrayListExtra("selectFriendId");
				ArrayList<DBContactsEntity> newFriends = DBContactsBiz
						.getInstance(this).getFriendObject(listExtra);

				if (newFriends != null) {
					// An empty list still replaces the selection and shows "0人", so OnSend will
					// then ask for contacts.
					if (newFriends.size() < 1) {
						MyToast(this, "您还没选人哟！");
					}
					addfriends = newFriends;
					aq.id(R.id.tv_task_member_num)
							.text(addfriends.size() + "人");
				} else {
					MyToast(this, "未选择联系人");
				}
			}

			break;

		default:
			break;
		}

	}

	/*
	 * 网络请求
	 */
	private void StartYHBY() {
		loadingShow(this);
		org.json.JSONObject jsonObj = new org.json.JSONObject();
		try {
			jsonObj.put("type", type);
			jsonObj.put("content",
					aq.id(R.id.editText1).getEditable().toString());
			JSONArray arr = new JSONArray();
			// The logged-in user is left out of userIds by comparing their userId string with each
			// friendId.
			for (DBContactsEntity friend : addfriends) {
				if (!app.getUserInfo().result.loginResultInfo.userId
						.equals(String.valueOf(friend.getFriendId()))) {
					arr.put(friend.getFriendId());
				}
			}
			jsonObj.put("userIds", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sends the JSON body under the method name "user.createReqRepV131", wrapped by getEntity
		// and posted to Constant.BASE_URL.
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.createReqRepV131", jsonObj), org.json.JSONObject.class,
				new BaseAjaxCallback<org.json.JSONObject>(this) {

					@Override
					public void myCallback(String url, org.json.JSONObject json,
							AjaxStatus status) {
						// The loading indicator is cancelled before any parsing, so a parse
						// failure leaves the screen open with an error message.
						loadingCancel();
						// Only an HTTP 200 with a non-null body is parsed; anything else shows the
						// network error toast.
						if (status.getCode() == 200 && json != null) {
							Log.d(TAG, json.toString());
							try {
								String str = json.getJSONObject("result")
										.getJSONObject("ReqRepResult")
										.toString();
								// 获取该条实体
								mEntity = new Gson().fromJson(str,
										QxReqRespEntity.class);
								// A response without rqrpId shows no toast and keeps the screen
								// open with its draft.
								if (mEntity != null && mEntity.rqrpId != null) {
									Intent intent = new Intent();
									intent.putExtra("addGroupCall", str);
									// Result code 69 hands the raw ReqRepResult JSON back to the
									// caller.
									setResult(69, intent);

									// 清除草稿
									DeleteServiceData("GroupCallAdd");
									MyToast(GroupCallAdd.this, getResources()
											.getString(R.string.group_call_add_ok));
									finish();
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								MyToast(GroupCallAdd.this, getResources()
										.getString(R.string.network_error));
							} catch (JSONException e) {
								e.printStackTrace();
								MyToast(GroupCallAdd.this, getResources()
										.getString(R.string.network_error));
							}
						} else {
							MyToast(GroupCallAdd.this, getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * Builds a new ImageView for each call instead of reusing convertView; getItem and getItemId
	 * are not used for selection.
	 */
	class GalleryAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return currentImages.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(GroupCallAdd.this);
			imageView.setImageResource(currentImages[position]);
			imageView.setPadding(10, 0, 10, 0);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			return imageView;
		}

	}

	/*
	 * 通告草稿
	 */
	public class GroupCallAddEntity {

		/**
		 * Gson fills these fields from the draft keys type, content and members written by
		 * OnEditStrSave and OnBack.
		 */
		public int type;
		public String content;
		public List<String> members;
	}

	class CroupOnDialogClickListener implements CustomDialog.OnDialogClickListener {

		/**
		 * 0 means the restore-draft prompt and 1 means the save-on-exit prompt; each button
		 * switches on it.
		 */
		private int number;
		private String newStr;

		public CroupOnDialogClickListener(int number) {
			this.number = number;
		}

		public CroupOnDialogClickListener(int number, String newStr) {
			this.newStr = newStr;
			this.number = number;
		}

		@Override
		public void onButtonLeftClick() {
			switch (number) {
			case 0:
				// Declining a restore deletes the draft and falls back to the middle category.
				DeleteServiceData("GroupCallAdd");
				gallery.setSelection(1);
				customDialog.dismiss();
				break;
			case 1:
				DeleteServiceData("GroupCallAdd");
				customDialog.dismiss();
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onButtonRightClick() {
			switch (number) {
			case 0:
				customDialog.dismiss();
				// Decodes saveStr, the draft read at creation, before Gson parses it.
				String draftStr = Uri.decode(saveStr);
				GroupCallAddEntity mCallAddEntity = new Gson().fromJson(draftStr,
						GroupCallAddEntity.class);
				
				
				// Draft types 1..3 become Gallery positions 0..2.
				gallery.setSelection(mCallAddEntity.type - 1);
				if (mCallAddEntity.members != null
						&& mCallAddEntity.members.size() > 0) {
					addfriends = new ArrayList<DBContactsEntity>();
					for (String friend : mCallAddEntity.members) {
						for (DBContactsEntity sub : app
								.getContactsData()) {
							
							// Accounts with no match in the contacts list are dropped from
							// addfriends, but the count label below still shows the number of
							// entries in the draft.
							if (sub.getVoipAccount().equals(friend)) {
								addfriends.add(sub);
								break;
							}
						}
					}
					aq.id(R.id.tv_task_member_num).text(
							mCallAddEntity.members.size()
									+ "人");
				}
				// Set after the members, so the draft that the text change saves keeps them.
				aq.id(R.id.editText1).text(mCallAddEntity.content);
				break;
			case 1:
				// newStr is already URI-encoded, so it is stored as is.
				SaveServiceData("GroupCallAdd", newStr);
				customDialog.dismiss();
				finish();
				break;
			default:
				break;
			}
		}

	}

	class scrollOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While the finger is down, the ScrollView is stopped from taking the touch so the
			// edit text can scroll; lifting the finger gives control back.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				scrollView.requestDisallowInterceptTouchEvent(false);
			} else {
				scrollView.requestDisallowInterceptTouchEvent(true);
			}
			return false;
		}

	}
}
