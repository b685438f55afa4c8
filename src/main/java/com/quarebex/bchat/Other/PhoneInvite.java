/*
 * Lets the user fill in up to ten name-and-phone rows and send the phone numbers in one invitation
 * request. Each row added by addFriend has a matching PhoneFriend in phones, kept in the same
 * order as the child views of llFriends, and its text watchers write edits straight into that
 * object. Deleting a row removes both and renumbers the remaining labels. invite validates each
 * phone number, joins the numbers with commas and hands them to sendInvitation, which posts them
 * and clears all rows when the server reports success.
 */
package com.quarebex.bchat.Other;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.PhoneFriend;
import com.quarebex.bchat.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机邀请
 */

public class PhoneInvite extends ParentActivity implements View.OnClickListener {

	private ScrollView svFriend;
	private TextView tvInviteNums;
	private TextView tvAdd;
	private LinearLayout llFriends;

	private List<PhoneFriend> phones;
	// 邀请同事计次
	private int tabIndex = 0;
	// 最多邀请10个人
	private int maxNum = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_phone_invite);
		initView();
		initData();
	}

	private void initView() {
		((AQuery) aq.id(R.id.actionbar_title)).text("手机号邀请");
		((AQuery) aq.id(R.id.back_top_tv_right)).text("邀请");
		TextView tvInvite = (TextView) findViewById(R.id.back_top_tv_right);
		tvInvite.setOnClickListener(this);
		
		svFriend = (ScrollView) findViewById(R.id.svFriend);
		tvInviteNums = (TextView) findViewById(R.id.tvInviteNums);
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		llFriends = (LinearLayout) findViewById(R.id.llFriends);

		tvAdd.setOnClickListener(this);
	}

	private void initData() {
		phones = new ArrayList<PhoneFriend>();

		addFriend();
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAdd:

			addFriend();

			break;
		case R.id.back_top_tv_right:
			invite();
			break;
		}
	}

	/**
	 * 添加邀请同事
	 */
	private void addFriend() {
		// No row is added once phones holds maxNum entries. phones.size() is read before the null
		// check, so initData must create the list before the first call.
		if (phones.size() < maxNum && phones != null && llFriends != null) {

			final PhoneFriend phoneFriend = new PhoneFriend();
			tabIndex++;
			phoneFriend.tabName = "邀请同事" + tabIndex;

			phones.add(phoneFriend);

			final View view = LayoutInflater.from(PhoneInvite.this).inflate(R.layout.phone_invite_item, null);

			llFriends.addView(view);

			// Remaining count: with 3 rows this shows 10 - 3 = 7.
			tvInviteNums.setText("您还可以邀请" + (maxNum - phones.size()) + "位同事");

			TextView tvInviteWorker = (TextView) view.findViewById(R.id.tvInviteWorker);
			tvInviteWorker.setText(phoneFriend.tabName);
			LinearLayout llDel = (LinearLayout) view.findViewById(R.id.llDel);
			EditText etName = (EditText) view.findViewById(R.id.etName);
			EditText etPhone = (EditText) view.findViewById(R.id.etPhone);

			llDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					phones.remove(phoneFriend);
					llFriends.removeView(view);

					tvInviteNums.setText("您还可以邀请" + (maxNum - phones.size()) + "位同事");

					// Labels are renumbered 1..n from list order, which matches the child views
					// because both keep the same order. tabIndex drops by one so the next add
					// continues the sequence: deleting row 2 of 3 leaves labels 1 and 2, and the
					// next new row is labelled 3.
					tabIndex = tabIndex - 1;
					for (int i = 0; i < phones.size(); i++) {
						phones.get(i).tabName = "邀请同事" + (i + 1);

						View itemView = (View) llFriends.getChildAt(i);
						TextView textView = (TextView) itemView.findViewById(R.id.tvInviteWorker);
						textView.setText(phones.get(i).tabName);
					}
				}
			});

			etName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every edit is copied into this row's PhoneFriend, so invite reads phones
					// rather than the views.
					phoneFriend.name = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			etPhone.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					phoneFriend.phone = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// 滚动到底部
			svFriend.post(new Runnable() {
				@Override
				public void run() {
					// Runs through post so that it executes after layout and the measured height
					// includes the new row; it scrolls only when the content is taller than the
					// visible area.
					int off = llFriends.getMeasuredHeight() - svFriend.getHeight();
					if (off > 0) {
						svFriend.smoothScrollTo(0, off);
					}
				}
			});
		}
	}

	/**
	 * 邀请同事
	 */
	private void invite() {

		// 提示电话格式
		String phoneNum = "";
		Boolean PHONEERROR = false;
		// Stops at the first number that fails Utils.isPhoneNum and shows a toast. A number that
		// passes but is not exactly 11 characters sets PHONEERROR and ends the loop.
		for (PhoneFriend phoneFriend : phones) {
			if (!Utils.isPhoneNum(phoneFriend.phone)) { // 电话格式判断
				MyToast(PhoneInvite.this, "你输入的手机号码格式不正确，请重新输入");
				return;
			} else {
				if (!TextUtils.isEmpty(phoneFriend.phone) && phoneFriend.phone.length() == 11) {
					// Each accepted number gets a trailing comma, so numbers A and B give "A,B,",
					// and the last comma is cut before sending.
					phoneNum += phoneFriend.phone + ",";
				} else {
					PHONEERROR = true;
					MyToast(PhoneInvite.this, "请输入11位手机号");
					break;
				}
			}
		}

	 	// Sends only when every number passed and at least one was collected; with no rows
	 	// phoneNum stays empty and nothing is posted.
	 	if(PHONEERROR==false && !TextUtils.isEmpty(phoneNum) && phoneNum.length()>=2){
	 		phoneNum = phoneNum.substring(0, phoneNum.length() - 1);
	 		sendInvitation(phoneNum);
	 	}
	}

	/**
	 * 发送邀请
	 * @param phoneNum
	 */
	private void sendInvitation(String phoneNum) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneNum", phoneNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Posts JSON to Constant.BASE_URL under the method name "user.sendInvitationCode", using
		// the inherited aq and getEntity.
		aq.id(R.id.progress).post(Constant.BASE_URL, "application/json", getEntity("user.sendInvitationCode", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(PhoneInvite.this) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {

				// Status code -101 or a null body is reported as a network error, and nothing else
				// is read.
				if (status.getCode() == -101 || json == null) {
					MyToast(PhoneInvite.this,getResources().getString(R.string.network_error));
					return;
				}

				try {
					JSONObject resultObj = json.getJSONObject("result");

					JSONObject invitationResultObj = resultObj.getJSONObject("invitationResult");

					// 邀请成功
					if (invitationResultObj.getString("success").equals("1")) {

						MyToast(PhoneInvite.this, "邀请成功");
						// Views, list and counter are reset together to stay in step; no row
						// remains until the user taps add again.
						llFriends.removeAllViews();
						phones.clear();
						tabIndex = 0;
						tvInviteNums.setText("您还可以邀请" + (maxNum - phones.size()) + "位同事");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
