/*
 * Lets the user choose who a schedule item is shared with, and returns that choice as a
 * ShareResult. The list starts with three fixed rows: index 0 is the work circle, 1 is colleagues
 * and 2 is a department header. Departments fetched from the server follow them. The set* methods
 * keep each row's isSelect flag in step with shareResult.type, which is "1" for the work circle,
 * "2" for departments, "3" for picked colleagues and "0" after a reset. Colleagues are picked in
 * SelectContactsActivity and handled in onActivityResult. The confirm button returns shareResult
 * with result code 54.
 */
package com.quarebex.bchat.Work.Schedule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.DepartmentAll;
import com.quarebex.bchat.SeiviceReturn.MemberList;
import com.quarebex.bchat.SeiviceReturn.ShareResult;
import com.quarebex.bchat.Work.Adapter.ShareRangeAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShareRange extends ParentActivity {

	public static final int REQUEST_ADD_MATES = 2;
	private ListView shareRangeList;
	/**
	 * Zero means a new item. Any other value, including the 1 forced by the IsEdit extra, hides
	 * the confirm button, is passed to the adapter, and stops setWorkCheck from setting type "3".
	 */
	private long taskId;
	private ShareRangeAdapter adapter;
	private List<MemberList> memberList;
	private ShareResult shareResult;
	/**
	 * Colleagues currently chosen. Choosing the work circle or a department empties it.
	 */
	private ArrayList<DBContactsEntity> mWorkmate;
	private TextView abRightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharerange);
		shareRangeList = (ListView) findViewById(R.id.sharerange_list);
		((AQuery) aq.id(R.id.actionbar_title)).text("分享到");
		abRightText = (TextView) findViewById(R.id.back_top_tv_right);
		abRightText.setText("确定");
		abRightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareResult != null) {
					Intent intent = new Intent();
					intent.putExtra("shareResult", shareResult);
					setResult(54, intent);
					finish();
				}
			}
		});
		initDate();
	}

	private void initDate() {
		// An incoming ShareResult restores an earlier choice. parseJson re-applies it only after
		// departments arrive, because department rows need their indices first.
		shareResult = (ShareResult) getIntent().getSerializableExtra(
				"shareResult");
		taskId = getIntent().getLongExtra("taskId", 0);
		if (shareResult == null) {
			shareResult = new ShareResult();
		}
		if (taskId != 0) {
			abRightText.setVisibility(View.GONE);
		}
		if(getIntent().getBooleanExtra("IsEdit", false)){
			abRightText.setVisibility(View.GONE);
			taskId = 1l;
		}
		// The three fixed rows are added before the fetch because later code assumes departments
		// start at index 3.
		memberList = new ArrayList<MemberList>();
		adapter = new ShareRangeAdapter(this, memberList, taskId);
		shareRangeList.setAdapter(adapter);
		MemberList memGroup = new MemberList();
		memGroup.departmentName = "工作圈";
		memberList.add(memGroup);
		MemberList memWorkmate = new MemberList();
		memWorkmate.departmentName = "同事";
		memberList.add(memWorkmate);
		MemberList memDepart = new MemberList();
		memDepart.departmentName = "部门";
		memberList.add(memDepart);
		mWorkmate = new ArrayList<DBContactsEntity>();
		getDepartmentData();

	}
	

	private void getDepartmentData() {
		JSONObject jsonObj = new JSONObject();
		// Calls user.selAllDepartmentList with empty parameters. The reply is asynchronous, so
		// only the fixed rows show until it arrives.
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"user.selAllDepartmentList", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						// On failure only a toast appears, and the earlier ShareResult is not
						// re-applied.
						if (status.getCode() == AjaxStatus.NETWORK_ERROR
								|| json == null) {
							MyToast(ShareRange.this, getResources().getString(
									R.string.network_error));
						} else {
							parseJson(json);
						}
					}

				});
	}

	private void parseJson(JSONObject json) {
		Gson gson = new Gson();
		DepartmentAll departmentAll = gson.fromJson(json.toString(),
				DepartmentAll.class);
		// Departments are appended after the fixed rows, so zero-based department k of the reply
		// sits at index k + 3.
		memberList.addAll(departmentAll.result.memberList);
		adapter.notifyDataSetChanged();
		if (shareResult != null) {
			if (shareResult.type.equals("1")) {
				setGroup();
				mWorkmate.clear();
			} else if (shareResult.type.equals("2")) {
				// Each department whose id is in shareUserList is toggled on through setMenbers.
				// Because the type is already "2", setMenbers keeps the stored names and ids. For
				// example, ids 7 and 12 select the rows whose departmentId is 7 or 12.
				for (int i = 0; i < memberList.size(); i++) {
					for (int j = 0; j < shareResult.shareUserList.size(); j++) {
						if (memberList.get(i).departmentId == shareResult.shareUserList
								.get(j)) {
							setMenbers(i);
						}
					}
				}
				mWorkmate.clear();
			} else if (shareResult.type.equals("3")) {
				// Only friend ids are known here, so placeholder contacts holding just the id are
				// stored. setWorkmate later turns them into the id list it passes to the picker.
				int size = shareResult.shareUserList.size();
				for (int i = 0; i < size; i++) {
					DBContactsEntity friends = new DBContactsEntity();
					friends.setFriendId(shareResult.shareUserList.get(i));
					mWorkmate.add(friends);
				}
				setWorkCheck();
			}
		} else {
			shareResult = new ShareResult();
		}

	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	/**
	 * 选择工作圈
	 */
	public void setGroup() {
		if (mWorkmate.size() != 0) {
			mWorkmate.clear();
		}
		// Selects only row 0. The loop clears every row from index 1 except the header at index 2.
		MemberList memGroup = memberList.get(0);
		memGroup.isSelect = true;
		MemberList workmate = memberList.get(1);
		workmate.isSelect = false;
		for (int i = 1; i < memberList.size(); i++) {
			if (i != 2) {
				final MemberList member = memberList.get(i);
				member.isSelect = false;
			}
		}
		List<MemberList> members = new ArrayList<MemberList>();
		members.addAll(memberList);
		memberList.clear();
		memberList.addAll(members);
		adapter.notifyDataSetChanged();
		if (shareResult != null) {
			shareResult.type = "1";
			shareResult.selectName.clear();
			shareResult.selectName.add("工作圈");
			shareResult.shareUserList.clear();
			// The work-circle choice is stored as one name and the single id 9999.
			shareResult.shareUserList.add((long) 9999);

		}
	}

	/**
	 * 选择部门
	 */
	public void setMenbers(int position) {
		if (mWorkmate.size() != 0) {
			mWorkmate.clear();
		}
		// Toggles one row and clears rows 0 and 1. Each remove/add pair puts the same object back
		// at its own index, so the order is unchanged.
		MemberList memGroup = memberList.get(0);
		memGroup.isSelect = false;
		MemberList workmate = memberList.get(1);
		workmate.isSelect = false;
		MemberList member = memberList.get(position);
		member.isSelect = !member.isSelect;
		memberList.remove(0);
		memberList.add(0, memGroup);
		memberList.remove(1);
		memberList.add(1, workmate);
		memberList.remove(position);
		memberList.add(position, member);
		Log.e("memberList" + position, "Member" + memberList.toString());
		adapter.notifyDataSetChanged();
		// Names and ids are cleared only when switching from another type and are never added
		// here. parseJson relies on this to keep the restored ids.
		if (shareResult != null) {
			if (!shareResult.type.equals("2")) {
				shareResult.type = "2";
				shareResult.selectName.clear();
				shareResult.shareUserList.clear();
			}
		}

	}

	/**
	 * 选择部门
	 * 
	 * @param position
	 */
	public void setMenbers2(int position) {
		if (mWorkmate.size() != 0) {
			mWorkmate.clear();
		}
		MemberList memGroup = memberList.get(0);
		memGroup.isSelect = false;
		MemberList workmate = memberList.get(1);
		workmate.isSelect = false;
		MemberList member = memberList.get(position);
		member.isSelect = !member.isSelect;
		memberList.remove(0);
		memberList.add(0, memGroup);
		memberList.remove(1);
		memberList.add(1, workmate);
		memberList.remove(position);
		memberList.add(position, member);
		Log.e("memberList" + position, "Member" + memberList.toString());
		adapter.notifyDataSetChanged();
		if (shareResult != null) {
			if (!shareResult.type.equals("2")) {
				shareResult.type = "2";
				shareResult.selectName.clear();
				shareResult.shareUserList.clear();
			}
			// Unlike setMenbers, this keeps the names and ids in step with the toggle. The
			// contains checks prevent duplicates. Boxing the id to Long makes remove match by
			// value instead of treating it as an index.
			if (member.isSelect) {
				if (!shareResult.selectName.contains(member.departmentName)) {
					shareResult.selectName.add(member.departmentName);
				}
				if (!shareResult.shareUserList.contains(Long.valueOf(member.departmentId))) {
					shareResult.shareUserList.add(Long.valueOf(member.departmentId));
				}
			}else{
				if (shareResult.selectName.contains(member.departmentName)) {
					shareResult.selectName.remove(member.departmentName);
				}
				if (shareResult.shareUserList.contains(Long.valueOf(member.departmentId))) {
					shareResult.shareUserList.remove(Long.valueOf(member.departmentId));
				}
			}
		}

	}

	/**
	 * 选择同事
	 */
	public void setWorkmate() {
		// Marks the colleagues row before opening the picker. Colleagues already held are passed
		// as addfriendsId.
		setWorkCheck();
		Intent intent2 = new Intent(this, SelectContactsActivity.class);
		intent2.putExtra("activityname", "ShareRange");
		if (mWorkmate.size() != 0) {
			ArrayList<String> friendIdEntity = DBContactsBiz.getInstance(this).getFriendIdEntity(mWorkmate);
			intent2.putStringArrayListExtra("addfriendsId",friendIdEntity);
		}
		startActivityForResult(intent2, REQUEST_ADD_MATES);
	}

	private void setWorkCheck() {
		// Selects only the colleagues row. Departments from index 3 are deselected, and the list
		// is rebuilt with a new header row at index 2. The names and ids in shareResult are left
		// untouched.
		MemberList memGroup = memberList.get(0);
		memGroup.isSelect = false;
		MemberList workmate = memberList.get(1);
		workmate.isSelect = true;
		List<MemberList> allMember = new ArrayList<MemberList>();
		for (int i = 3; i < memberList.size(); i++) {
			final MemberList member = memberList.get(i);
			member.isSelect = false;
			allMember.add(member);
		}
		memberList.clear();
		memberList.add(memGroup);
		memberList.add(workmate);
		MemberList memDepart = new MemberList();
		memDepart.departmentName = "部门";
		memberList.add(memDepart);
		memberList.addAll(allMember);
		adapter.notifyDataSetChanged();
		// Only a new item switches the type to "3" here. Otherwise the type changes when the
		// picker returns colleagues.
		if (taskId == 0) {
			shareResult.type = "3";
		}
	}

	/**
	 * When the type is "3", returns the cached contacts whose friend id is in shareUserList. Any
	 * other type gives an empty list. A contact is added once per matching entry, so a repeated id
	 * adds it twice.
	 */
	public ArrayList<DBContactsEntity> getAllWorkers() {
		ArrayList<Long> shareUserList = shareResult.shareUserList;
		ArrayList<DBContactsEntity> allWorks = new ArrayList<DBContactsEntity>();
		if (shareResult.type.equals("3")) {
			List<DBContactsEntity> contactsData = app.getContactsData();
			for (DBContactsEntity sub : contactsData) {
				for (int i = 0; i < shareUserList.size(); i++) {
					if (Integer.parseInt(String.valueOf(sub.getFriendId())) == shareUserList.get(i)) {
						allWorks.add(sub);
					}
				}
			}
			return allWorks;
		} else {
			return allWorks;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_ADD_MATES:
			// With no data returned, the colleagues choice is undone only if no colleagues were
			// held. Otherwise the earlier selection stays.
			if (data == null) {
				if (mWorkmate == null || mWorkmate.size() == 0) {
					memberList.get(1).isSelect = false;
					resetShareRange();
					adapter.notifyDataSetChanged();
				}
			}else{
				ArrayList<String> listExtra = data.getStringArrayListExtra("selectFriendId");
				if(listExtra == null || listExtra.size() == 0){
					memberList.get(1).isSelect = false;
					if (mWorkmate != null) {
						mWorkmate.clear();
						resetShareRange();
					}
					adapter.notifyDataSetChanged();
				}else{
					// Ids are resolved to contacts, and shareResult is rebuilt as type "3" with
					// alias names and friend ids in the same order.
					ArrayList<DBContactsEntity> workmates = DBContactsBiz.getInstance(this).getFriendObject(listExtra);
					if (workmates != null) {
						mWorkmate.clear();
						mWorkmate.addAll(workmates);
						shareResult.selectName.clear();
						shareResult.shareUserList.clear();
						shareResult.type = "3";
						for (DBContactsEntity friend : workmates) {
							shareResult.selectName.add(friend.getUserAlias());
							shareResult.shareUserList.add(friend.getFriendId());
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Type "0" with empty lists marks that nothing is shared.
	 */
	private void resetShareRange() {
		if (shareResult != null) {
			shareResult.type = "0";
			shareResult.isShare = "";
			shareResult.selectName.clear();
			shareResult.shareUserList.clear();
		}
	}

}
