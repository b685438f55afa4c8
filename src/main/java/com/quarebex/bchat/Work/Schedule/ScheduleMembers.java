/*
 * Shows the participants of a schedule in a grid and hands the edited set back to the caller. The
 * caller passes contact ids under "friendSchedule", and initData turns them into contact entities
 * through DBContactsBiz. It places them after two blank placeholder entities, which lead the list
 * while canEdit is true. The adapter is built over the addfriends list, so delMember and the
 * request-11 result change what the grid shows. The confirm button converts the list back to ids
 * and returns them under the same key.
 */
package com.quarebex.bchat.Work.Schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.NTaskPeopleAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;

import java.util.ArrayList;

public class ScheduleMembers extends ParentActivity implements View.OnClickListener {
	private TextView ab_title, ab_right;
	private GridView gvMember;
	/**
	 * Never reassigned in the shown code, so every placeholder branch here runs.
	 */
	private boolean canEdit = true;
	private NTaskPeopleAdapter peopleAdapter;
	private ArrayList<DBContactsEntity> addfriends;
	/**
	 * The two placeholder entities, kept so the request-11 result can put the same instances back
	 * at the front of a new list.
	 */
	private ArrayList<DBContactsEntity> toolFriends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_schedule_members);
		initView();
		initData();
	}

	private void initView() {
		ab_title = (TextView) findViewById(R.id.actionbar_title);
		ab_right = (TextView) findViewById(R.id.back_top_tv_right);
		gvMember = (GridView) findViewById(R.id.gvMember);
		ab_title.setText("参与人员");
		ab_right.setText("确定");
		ab_right.setOnClickListener(this);

	}

	private void initData() {
		addfriends = new ArrayList<DBContactsEntity>();
		toolFriends = new ArrayList<DBContactsEntity>();
		if (canEdit) {
			// 可编辑时在列表前加入两个占位项
			for (int i = 0; i < 2; i++) {
				DBContactsEntity friends = new DBContactsEntity();
				// Each blank entity is inserted at index 0, giving two placeholders that carry no
				// contact data.
				toolFriends.add(0, friends);
			}
			if (!addfriends.containsAll(toolFriends)) {
				addfriends.addAll(0, toolFriends);
			}
		}
		ArrayList<String> listExtra = getIntent().getStringArrayListExtra("friendSchedule");
		ArrayList<DBContactsEntity> friends = DBContactsBiz.getInstance(this).getFriendObject(listExtra);
		if (friends != null && friends.size() > 0) {
			// The count comes from the loaded contacts alone, so three ids give a title showing 3,
			// not 5 with the placeholders.
			ab_title.setText("参与人员（" + friends.size() + "）");
			addfriends.addAll(friends);
		}
		// 配置人员gridview
		peopleAdapter = new NTaskPeopleAdapter(this, addfriends, canEdit);
		gvMember.setAdapter(peopleAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top_tv_right:
			// 点击确定,并返回固定格式的日程数据
			ArrayList<String> friendIdEntity = DBContactsBiz.getInstance(this).getFriendIdEntity(addfriends);
			Intent intent = new Intent();
			intent.putStringArrayListExtra("friendSchedule", friendIdEntity);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

	public void delMember(int postion) {
		// 从添加列表里移除
		addfriends.remove(postion);
		peopleAdapter.notifyDataSetChanged();
		if (canEdit) {
			ArrayList<DBContactsEntity> arrayLists = new ArrayList<DBContactsEntity>();
			for (int i = 0; i < addfriends.size(); i++) {
				if (!TextUtils.isEmpty(String.valueOf(addfriends.get(i).getFriendId()))) {
					arrayLists.add(addfriends.get(i));
				}
			}
			// Subtracts 2 for the placeholders added in initData: if the placeholders and three
			// contacts all pass the filter, the title shows 3.
			ab_title.setText("参与人员（" + (arrayLists.size() - 2) + "）");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 11:
			// 接收到群成员
			if (data != null) {
				ArrayList<String> listExtra = data.getStringArrayListExtra("selectFriendId");
				// Replaces the whole list with the new selection, so the adapter is rebuilt below
				// rather than just notified.
				addfriends = DBContactsBiz.getInstance(this).getFriendObject(listExtra);
				if (addfriends != null) {
					if (addfriends.size() > 0) {
						// Counted before the placeholders are prepended, so the number covers only
						// selected contacts.
						ab_title.setText("参与人员（" + addfriends.size() + "）");
					} else {
						ab_title.setText("参与人员");
					}
					if (canEdit && !addfriends.containsAll(toolFriends)) {
						addfriends.addAll(0, toolFriends);
					}
					peopleAdapter = new NTaskPeopleAdapter(this, addfriends, canEdit);
					gvMember.setAdapter(peopleAdapter);
				}
			}
			break;
		}
	}

	public void OnClickTopLeft(View v) {
		finish();
	}
}
